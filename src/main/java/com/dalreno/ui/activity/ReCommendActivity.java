/*
 * Shows a list of recommended users for the phone number saved in the current profile. onCreate
 * reads that phone number from the profiles SharedPreferences and calls getData. getData asks
 * RecommendAPI for the list, sending the default account's auth token and this activity as the
 * listener. onComplete keeps the response text in resultData, and setData parses it into
 * RecommendInfo entries, appends them to recommendList and binds a new RecommendAdapter to the
 * ListView. The adapter fills each row with nickname, mobile and head portrait, loading images
 * through the ImageLoader fields that belong to the outer activity.
 */
package com.dalreno.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.model.RecommendInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.RecommendAPI;
import com.dalreno.ui.preference.MyProfilePreference;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReCommendActivity extends BaseActivity implements
		RequestListener {

	private TextView mTvJiFen;
	private ListView mLvRecommend;

	private RecommendAdapter adapter;

	/**
	 * Every parsed response is appended here, and nothing in this class clears it, so a second
	 * response would add its entries after the first.
	 */
	private List<RecommendInfo> recommendList = new ArrayList<RecommendInfo>();

	// ImageLoader
	private ImageLoader mImageLoader;
	/**
	 * Written first by the adapter constructor (thumbnail preset) and again in getView each time a
	 * row is inflated, so displayImage uses whichever set of options was built last.
	 */
	private DisplayImageOptions mDisplayOptions;
	/**
	 * Static, so it is shared by all instances; getView sets it to the drawable that the row
	 * layout gives the icon before any image is loaded.
	 */
	public static Drawable drawable;

	private RequestListenerWrapper mRequestListener;

	SharedPreferences sharedPreferences;
	private String recommendPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);

		mTvJiFen = (TextView) findViewById(R.id.tv_jifen);
		mLvRecommend = (ListView) findViewById(R.id.lv_recommend);

		String prefsName = getString(R.string.prefs_profiles);
		String key = getString(R.string.pref_profiles_myprofile);

		sharedPreferences = getSharedPreferences(prefsName, MODE_PRIVATE);
		// The key comes from MyProfilePreference.getUsername applied to the profile key; when
		// nothing is stored, the empty string is sent to showRecommend as it is.
		recommendPhone = sharedPreferences.getString(
				MyProfilePreference.getUsername(key), "");

		getData();
	}

	/********************************************************************************
	 * 获得数据 展示
	 */
	private void getData() {
		AccountManager am = AccountManager.get(ReCommendActivity.this);
		AuthToken authToken = am.getAuthToken(am.getDefaultAccount());

		RecommendAPI api = new RecommendAPI(ReCommendActivity.this, authToken);
		// Wraps this activity as the listener, so the reply comes back through onComplete or
		// onException below.
		mRequestListener = new RequestListenerWrapper(this);
		api.showRecommend(recommendPhone, mRequestListener);
	}

	@Override
	public void onComplete(Object response) {
		Log.d("推荐返回信息：", response.toString());
		resultData = response.toString();
		setData();
	}

	@Override
	public void onException(RequestException e) {

	}

	private String resultData;

	private void setData() {
		// The anonymous TypeToken subclass keeps the generic List<RecommendInfo> type at runtime,
		// so fromJson can build typed elements instead of raw maps.
		Type type = new TypeToken<List<RecommendInfo>>() {
		}.getType();
		List<RecommendInfo> list = JSONUtils.fromJson(resultData,
				type);

		// When parsing gives null, no adapter is set and the ListView keeps whatever it showed
		// before (nothing on the first call).
		if (list != null) {
			final int size = list.size();
			for (int i = 0; i < size; i++) {
				RecommendInfo info = list.get(i);
				recommendList.add(info);
			}

			// The adapter is given recommendList itself, the same list instance, so it shows
			// exactly what has been accumulated.
			adapter = new RecommendAdapter(this, recommendList);
			mLvRecommend.setAdapter(adapter);

		}

	}

	/****************************************************************************
	 * Adapter
	 * 
	 */
	public class RecommendAdapter extends BaseAdapter {

		private List<RecommendInfo> listData;

		private Context mContext;

		/**
		 * Initialises the outer activity's loader and thumbnail display options, so these are
		 * ready before the first getView call.
		 */
		public RecommendAdapter(Context ctx, List<RecommendInfo> data) {
			this.listData = data;
			this.mContext = ctx;

			// init ImageLoader
			mImageLoader = ImageLoader.getInstance();
			mDisplayOptions = ImageUtils.DefaultBuilderFactory
					.createDisplayOptionsBuilder(ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL)
					.build();
		}

		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			// A position outside the list still throws from List.get; only a null list is handled.
			return listData == null ? null : listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its views are cached in a ViewHolder
			// through setTag, while a reused row just takes its holder back with getTag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_recommend_list_item, null, false);
				holder.ivRecommendIcon = (ImageView) convertView
						.findViewById(R.id.recommend_icon);

				drawable = holder.ivRecommendIcon.getDrawable();
				// The default background colour is used as the loading, empty-URI and failure
				// placeholder.
				Drawable imageBackgroundDefault = getResources().getDrawable(
						R.color.imageBackgroundDefault);
				// Rebuilding the options here replaces the thumbnail preset from the constructor;
				// from the first inflated row on, every row uses the placeholder options.
				mImageLoader = ImageLoader.getInstance();
				mDisplayOptions = ImageUtils.DefaultBuilderFactory
						.createDisplayOptionsBuilder()
						.showImageOnLoading(imageBackgroundDefault)
						.showImageForEmptyUri(imageBackgroundDefault)
						.showImageOnFail(imageBackgroundDefault).build();

				holder.tvRecommendNickName = (TextView) convertView
						.findViewById(R.id.recommend_nickname);
				holder.tvRecommendPhone = (TextView) convertView
						.findViewById(R.id.recommend_phone);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RecommendInfo info = listData.get(position);
			// A null entry leaves a recycled row showing the texts and image of whatever item it
			// showed before.
			if (info != null) {
				holder.tvRecommendNickName.setText(info.getNickName());
				holder.tvRecommendPhone.setText(info.getMobile());

				// Binding the URL to the recycled ImageView lets the loader show the placeholder
				// while the image loads and replace it once it arrives.
				mImageLoader.displayImage(info.getHeadPortrait(),
						holder.ivRecommendIcon, mDisplayOptions);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView ivRecommendIcon;
			TextView tvRecommendNickName;
			TextView tvRecommendPhone;

		}

	}

}
