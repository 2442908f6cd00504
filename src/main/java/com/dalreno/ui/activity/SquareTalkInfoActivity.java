/*
 * Shows the details of one square talk that arrives as JSON in an intent extra. onCreate first
 * calls init to look up the views and the image loader, then parses the extra into a
 * SquareTalkInfo and fills in the name, date, content, like count and like icon. The avatar is
 * loaded asynchronously by the shared ImageLoader using thumbnail display options. Pictures, if
 * there are any, go into a GridLayout that is inflated from a ViewStub only when the list is
 * non-empty, and ThumbnailGroupUtils then fills that grid.
 */
package com.dalreno.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.model.PictureInfo;
import com.dalreno.model.SquareTalkInfo;
import com.dalreno.ui.util.ThumbnailGroupUtils;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

public class SquareTalkInfoActivity extends BaseActivity{

	/**
	 * Intent extra key whose value must be the talk serialized as JSON; onCreate parses it with
	 * JSONUtils into a SquareTalkInfo.
	 */
	public static final String EXTRA_TALK_INFO = "com.dalreno.extra.talks_info";
	
	private static final String TAG = SquareTalkInfoActivity.class.getSimpleName();

	private SquareTalkInfo mTalksInfo;
	private TextView mInfoName;
	private TextView mInfoDate;
	private TextView mInfoContent;
	private TextView mInfoZan;
	private ImageView mInfoIcon;
	private ImageView mInfoZanIcon;
	/**
	 * Stays null until inflateThumbnailGrpStubIfNeeded inflates the stub, so a talk without
	 * pictures never adds the grid to the layout.
	 */
	GridLayout mInfoThumbnailGroup;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_talk_info);
		
		// init must run before the fields are filled, because it assigns every view and the image
		// loader that the lines below use.
		init();
		
		String jsonString = getIntent().getStringExtra(EXTRA_TALK_INFO);
		Log.d("广场说说详情。。。。。。。。。。", jsonString);
		mTalksInfo = JSONUtils.fromJson(jsonString, SquareTalkInfo.class);
		
		String infoName = mTalksInfo.getNickName();
		String infoDate = mTalksInfo.getCreateDate();
		String infoContent = mTalksInfo.getContent();
		
		// A count of zero shows the label 赞 instead of a number; a count of 3 shows "3".
		if(mTalksInfo.getFollowNum() != 0){
			mInfoZan.setText("" + mTalksInfo.getFollowNum());
		}else{
			mInfoZan.setText("赞");
		}
		
		// Only status 1 selects the square_zan_ok drawable; every other value falls back to
		// square_zan.
		if(mTalksInfo.getFollowStatus() == 1){
			mInfoZanIcon.setImageResource(R.drawable.square_zan_ok);
		}else{
			mInfoZanIcon.setImageResource(R.drawable.square_zan);
		}
		
		mImageLoader.displayImage(mTalksInfo.getHeadPortrait(), mInfoIcon, mDisplayOptions);
		mInfoName.setText(infoName);
		mInfoDate.setText(infoDate);
		mInfoContent.setText(infoContent);
		
		//获取图片链接相应的数组
		List<PictureInfo> listPic = mTalksInfo.getPicLinkList();
		// The picture list is copied element by element into this new list, and the copy is what
		// gets handed to the grid.
		List<PictureInfo> listPicArray = new ArrayList<PictureInfo>();
		if(listPic != null){
			for (int j = 0; j < listPic.size(); j++) {
				PictureInfo pictureInfo = listPic.get(j);
				listPicArray.add(pictureInfo);
				
			}
			
			// An empty list skips inflation, so the grid stays null and setPictureInfoList below
			// is never reached.
			if (listPic != null && !listPic.isEmpty()) {
				inflateThumbnailGrpStubIfNeeded();
			}
			if (mInfoThumbnailGroup != null) {
				setPictureInfoList(mInfoThumbnailGroup, listPicArray);
			}
		}
	}
	
	private void init(){
		
		mImageLoader = ImageLoader.getInstance();
		mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
				ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();
		
		mInfoIcon = (ImageView)findViewById(R.id.info_square_icon);
		mInfoName = (TextView)findViewById(R.id.info_square_name);
		mInfoDate = (TextView)findViewById(R.id.info_square_date);
		mInfoContent = (TextView)findViewById(R.id.square_content);
		
		mInfoZan = (TextView)findViewById(R.id.info_square_zan);
		mInfoZanIcon = (ImageView)findViewById(R.id.info_square_zan_icon);
		
	}
	
	/**
	 * Inflates the stub at most once, because a later call finds the field already set. This
	 * matters because a ViewStub can be inflated only once and is replaced in the hierarchy by the
	 * view it inflates.
	 */
	public void inflateThumbnailGrpStubIfNeeded() {
		if (mInfoThumbnailGroup == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.square_stub_thumbnailGroup);
			mInfoThumbnailGroup = (GridLayout) viewStub.inflate();
		}
	}

	/**
	 * 设置图片
	 * 
	 * @param container
	 *            父容器
	 * @param pictureInfos
	 *            图片信息
	 */
	public static void setPictureInfoList(GridLayout container,
			List<PictureInfo> pictureInfos) {
		// Leaves the thumbnail layout of the container entirely to ThumbnailGroupUtils; the method
		// is static and uses no activity state.
		ThumbnailGroupUtils.setPictureInfos(container, pictureInfos);
	}
	
}
