/*
 * Shows an event title taken from the "event_title" extra, and uses the shared ImageLoader to load
 * the image whose URI arrives in "event_sign_code". One background colour stands in for the
 * loading, empty-URI and failure states.
 */
package com.dalreno.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.util.ImageUtils;

public class MyEventInfoActivity extends BaseActivity {

	private Long activityId;

	private TextView mTvEventTitleInfo;

	private ImageView mIvErWeiMa;

	public static Drawable drawable;

	private ImageLoader mImageLoader;

	private DisplayImageOptions mDisplayOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_event_info);

		Intent intent = getIntent();
		// This falls back to 0 when the extra is missing.
		activityId = intent.getLongExtra("activity_id", 0);
		String eventTitle = intent.getStringExtra("event_title");
		String eventErWeiMa = intent.getStringExtra("event_sign_code");

		mTvEventTitleInfo = (TextView) findViewById(R.id.tvEventInfo);
		mIvErWeiMa = (ImageView) findViewById(R.id.ivErWeiMa);

		mTvEventTitleInfo.setText(eventTitle);

		// The static field keeps the layout's initial image.
		drawable = mIvErWeiMa.getDrawable();
		// A colour resource is read as a drawable, so a null, empty or failing URI leaves a flat
		// coloured area in place of the layout's image.
		Drawable imageBackgroundDefault = getResources().getDrawable(R.color.imageBackgroundDefault);

		mImageLoader = ImageLoader.getInstance();
		mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder()
				.showImageOnLoading(imageBackgroundDefault)
				.showImageForEmptyUri(imageBackgroundDefault)
				.showImageOnFail(imageBackgroundDefault).build();
		// The loader fetches the image in the background, and the placeholder stays until the
		// image arrives.
		mImageLoader.displayImage(eventErWeiMa, mIvErWeiMa, mDisplayOptions);


	}

}
