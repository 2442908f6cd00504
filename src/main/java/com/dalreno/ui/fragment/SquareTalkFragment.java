/*
 * Shows a paged feed of square talk posts and lets a logged-in user like them, open their
 * comments, delete their own posts or report other people's posts. The base timeline fragment
 * drives paging through onCreatePageLoader and reads its cache from getLocalCache, while the inner
 * adapter binds each post to a recycled row through a ViewHolder. The row's click handlers store
 * the post's id, and for the menu its author id, in the static fields releaseId and memberId
 * before they build any request. Every action first reads the default account's auth token and
 * opens LoginActivity when there is none. Deleting a post, a failed like and every onResume reload
 * the list through onListRefresh.
 */
package com.dalreno.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.content.LocalSquareCache;
import com.dalreno.loader.NetworkRequestLoaderResult;
import com.dalreno.loader.SquareTalkRequestLoader;
import com.dalreno.model.PictureInfo;
import com.dalreno.model.SquareTalkInfo;
import com.dalreno.model.SquareTalkZanInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.SquareTalkAPI;
import com.dalreno.ui.activity.LoginActivity;
import com.dalreno.ui.activity.SquareTalkCommentActivity;
import com.dalreno.ui.util.ThumbnailGroupUtils;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.SimpleCache;
import com.dalreno.util.UIUtils;

import java.util.List;

/**
 * The item type of the base timeline is SquareTalkInfo, so the loaders, the cache and the adapter
 * all deal in that one model.
 */
public class SquareTalkFragment extends BaseFeedsTimeLineFragment<SquareTalkInfo> {
	
	private static final String TAG = SquareTalkFragment.class.getSimpleName();

	/**
	 * The log tag used for the page start and page end calls to the Baidu statistics service in
	 * onResume and onPause.
	 */
	public static final String STAT_TAG = "BaiduMobstat_SquareTalkFragment";
	/**
	 * This is set on each row tap before the comment screen opens, so it always holds the last
	 * post the user tapped.
	 */
	private SquareTalkInfo mLastClickedSquareInfo;
	private SquareTalkAdapter mListAdapter = null;
	/**
	 * The adapter constructor fills this with the same list it hands to ArrayAdapter, so changes
	 * made through it show up in getItem and in the next bind.
	 */
	private List<SquareTalkInfo> talkList;
	
	/**
	 * These fields are static, so every instance of the fragment shares them, and a handler must
	 * set them just before it uses them.
	 */
	private static int status;
	private static int num ;
	/**
	 * This holds the id of the post last acted on. The like handler and the menu handler set it,
	 * and the like, delete and report requests read it.
	 */
	private static long releaseId;
	/**
	 * This holds the author of the post whose menu is open, and it is compared with the token's
	 * member id to choose between delete and report.
	 */
	private static String memberId;
	/**
	 * This holds the menu popup that is open at the moment, so the delete listener can close it
	 * before it shows the confirm dialog.
	 */
	private PopupWindow popupWindow;
	private View mView;
	private int sjsType=0;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		/**
		 * 默认隐藏分割线
		 */
		getListView().setDivider(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getData() is the base class's item list, so the loader results it stores are the rows
		// this adapter shows.
		mListAdapter = new SquareTalkAdapter(getActivity(), getData());
		setListAdapter(mListAdapter);
	}

	@Override
	protected Loader<NetworkRequestLoaderResult<SquareTalkInfo>> onCreatePageLoader(int id, Bundle args) {
		Loader<NetworkRequestLoaderResult<SquareTalkInfo>> loader = null;
		
		// LOADER_LOAD asks for the page after the loaded items, and LOADER_REFRESH reloads from
		// the start. Any other id is handled by the base class.
		switch (id) {
		case LOADER_LOAD:
			// next page, starting after the last loaded item
			int lastPosition = mListAdapter.getCount() - 1;
			// With 20 items loaded, lastPosition is 19 and the next page is keyed on item 19's id.
			// With an empty list it is -1, so the base loader is used.
			if(lastPosition >= 0 ){
				SquareTalkInfo message = mListAdapter.getItem(lastPosition);
				loader = new SquareTalkRequestLoader(getActivity(), 0, message.getId(), getDefaultPageCount());
				break;
			}
			loader = super.onCreatePageLoader(id, args);
			break;
		case LOADER_REFRESH:
			// first page
			loader = new SquareTalkRequestLoader(getActivity(), 0, 0, getDefaultPageCount());
			break;
		default:
			loader = super.onCreatePageLoader(id, args);
		}
		return loader;
	}
	
	@Override
	protected SimpleCache<SquareTalkInfo> getLocalCache() {
		// The base class reads its cache through this method, so the feed is cached in the shared
		// LocalSquareCache and not in the TalkCache class below.
		return LocalSquareCache.getInstance(getActivity());
	}

	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// header or footer views are not clickable items
		 if (l.getAdapter().getItemViewType(position) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
			 return;
		}
		// The list's positions count header rows, but the adapter's do not. With one header, a tap
		// at position 3 maps to adapter item 2.
		position = position - l.getHeaderViewsCount();
		
		mLastClickedSquareInfo = mListAdapter.getItem(position);
		
		Intent detailIntent = new Intent(getActivity(),SquareTalkCommentActivity.class);
		// The post goes to the comment screen as a JSON string, so that screen must parse the same
		// SquareTalkInfo model.
		detailIntent.putExtra("com.dalreno.extra.talks_info", JSONUtils.toJson(mLastClickedSquareInfo));
		startActivity(detailIntent);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			if(mLastClickedSquareInfo!=null){
			}
		}
	
	}
	
	/**
	 * A JSON-backed SimpleCache of posts under its own name. Each post is written with
	 * JSONUtils.toJson and read back with fromJson.
	 */
	private static class TalkCache extends SimpleCache<SquareTalkInfo> {

		public TalkCache(Context context) {
			super(context, "square_talks");
		}

		@Override
		protected SquareTalkInfo fromString(String content) {
			return JSONUtils.fromJson(content, SquareTalkInfo.class);
		}

		@Override
		protected String toString(SquareTalkInfo entry) {
			return JSONUtils.toJson(entry);
		}

	}

	/**
	 * 
	 * The adapter to show square talk list view item.
	 */
	private class SquareTalkAdapter extends ArrayAdapter<SquareTalkInfo> {

		private static final int ITEM_HEADLINES = 1;
		private static final int ITEM_NEWS = 0;
		private LayoutInflater mInflater;
		private ImageLoader mImageLoader;
		private DisplayImageOptions mDisplayOptions;
		
		/**
		 * The cached image loader and display options keep each bind from rebuilding its thumbnail
		 * settings.
		 */
		SquareTalkAdapter(Context context, List<SquareTalkInfo> objects) {
            super(context, 0, objects);
            talkList = objects;
            mInflater = LayoutInflater.from(context);
            mImageLoader = ImageLoader.getInstance();
            mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
                    ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		
            View view = null;
            // A new row is inflated only when no view can be recycled. In either case the
            // ViewHolder in the tag is reused to skip findViewById calls.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.list_item_square_talk, parent,
                        false);
                view.setTag(new ViewHolder(view));
            }else{
            	view = convertView;
            }
            final SquareTalkInfo info = getItem(position);
            
            final ViewHolder holder = (ViewHolder) view.getTag();

            /*
             * 头像
             */
            mImageLoader.displayImage(info.getHeadPortrait(),
            		holder.mSquareIcon, mDisplayOptions);
            
            /*
             * 姓名
             */
    		holder.mSquareName.setText(info.getNickName());
            /*
             * 时间日期
             */
    		holder.mSquareDate.setText(info.getCreateDate());
    		/*
    		 * 内容
    		 */
    		holder.mSquareContent.setText(info.getContent());
    		/*
    		 * 赞数
    		 */
    		if(info.getFollowNum()!=0){
    			// A count of zero shows the word "赞" in place of the number. The comment count
    			// below follows the same rule with "评论".
    			holder.mSquareZan.setText(""+info.getFollowNum());
    		}else{
    			holder.mSquareZan.setText("赞");
    		}
    		
    		/*
    		 * 赞icon
    		 */
    		if(info.getFollowStatus() == 0){
    			holder.mSquareZanIcon.setImageResource(R.drawable.square_zan);
    		}else{
    			holder.mSquareZanIcon.setImageResource(R.drawable.square_zan_ok);
    		}
    		/*
    		 * 评论
    		 */
    		if(info.getReplyNum() != 0){
    			holder.mSquareComment.setText(""+info.getReplyNum());
    		}else{
    			holder.mSquareComment.setText("评论");
    		}
    		/*
    		 * 图片
    		 */
    		List<PictureInfo> listPic = info.getPicLinkList();	
    		// The stub is inflated the first time a row has pictures. After that the holder keeps
    		// the grid for as long as the row view is recycled.
    		if(!(listPic == null || listPic.isEmpty())){
				holder.inflateThumbnailGrpStubIfNeeded();
			}
    		//只有当缩略图组已加载时才设置图片。
			if (holder.mSquareThumbnailGroup != null) {
				// The grid is refreshed whenever it exists. A recycled row that once showed
				// pictures therefore gets this post's list too, even when that list is null or
				// empty.
				setPictureInfoList(holder.mSquareThumbnailGroup,
						listPic);
			}
    		
    		/*
    		 * 单击赞后切换点赞状态和数字，并请求服务
    		 */
    		holder.mSquareZanLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This listener is attached again on every bind, so the position, info and
					// holder it captures always belong to the post now shown in this row.
					releaseId = info.getId();
					AccountManager am = AccountManager.get(getContext());
					AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
					// The UI changes at once, before the server answers. If the request fails, the
					// list is reloaded from the server.
					if(authToken!=null){
						if(info.getFollowStatus() == 0){
				    		// talkList.get(position) and info are the same object here, so the
				    		// text read from info right after this shows the new count. For
				    		// example, a count of 0 and status 0 become a count of 1, status 1 and
				    		// the text "1".
				    		talkList.get(position).setFollowNum(info.getFollowNum()+1);
				    		talkList.get(position).setFollowStatus(1);
				    		holder.mSquareZanIcon.setImageResource(R.drawable.square_zan_ok);
				    		if(info.getFollowNum()!=0){
				    			holder.mSquareZan.setText(""+info.getFollowNum());
				    		}else{
				    			holder.mSquareZan.setText("赞");
				    		}
				    	}else{
				    		// Unliking runs the other way: a count of 1 with status 1 becomes a
				    		// count of 0 with status 0, and the text goes back to "赞".
				    		talkList.get(position).setFollowNum(info.getFollowNum()-1);
				    		talkList.get(position).setFollowStatus(0);
				    		holder.mSquareZanIcon.setImageResource(R.drawable.square_zan);
				    		if(info.getFollowNum()!=0){
				    			holder.mSquareZan.setText(""+info.getFollowNum());
				    		}else{
				    			holder.mSquareZan.setText("赞");
				    		}
				    	}
						
						SquareTalkAPI api = new SquareTalkAPI(getContext(), authToken);
						RequestListener requestListener = new RequestListener() {

				            @Override
				            public void onComplete(Object response) {
			            		Log.d("请求点赞返回的信息：",response.toString());
			            		SquareTalkZanInfo zanInfo = JSONUtils.fromJson(response.toString(),SquareTalkZanInfo.class);
				            }

				            @Override
				            public void onException(RequestException e) {
				            	// the server's like state replaces the one toggled above
				            	onListRefresh();
				            }
				        };
				        RequestListenerWrapper requestListenerWrapper = 
				                new RequestListenerWrapper(requestListener);
				        
				       // The request sends the static releaseId set at the top of this handler,
				       // and not a value captured from the row.
				       api.showZan(releaseId ,1 ,requestListenerWrapper);
					}else
						startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			});
    		
    		// This opens a small popup menu beside the expand button with one action: delete for
    		// the user's own post or report for anyone else's.
    		holder.mSquareExpand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AccountManager am = AccountManager.get(getContext());
				AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
				if(authToken!=null){
					releaseId = info.getId();
					memberId = info.getMemberId();
					
				 	final View popupView = mInflater.inflate(R.layout.square_pop, null ,false);
				 	// The width and height are given in raw pixels. Passing true makes the popup
				 	// focusable, so it takes touches and can be closed by them.
				 	PopupWindow mPopupWindow = new PopupWindow(popupView , 118, 69 ,true);  
				 	// The popup is kept in a field so the delete listener below can dismiss
				 	// it.
				 	popupWindow = mPopupWindow;
				 	//设置PopupWindow的背景 
				 	ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
				 	mPopupWindow.setBackgroundDrawable(dw);
				 	
				 	int location[]=new int[2];//获取控件的坐标
				 	v.getLocationOnScreen(location);
				 	// NO_GRAVITY means the x and y are absolute screen coordinates. This puts the
				 	// popup's top-left at the button's bottom-right corner.
				 	mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]+v.getWidth(), location[1]+v.getHeight());  
				 	//删除
				 	final LinearLayout delete = (LinearLayout) popupView.findViewById(R.id.square_delete_layout);
				 	final LinearLayout report = (LinearLayout) popupView.findViewById(R.id.square_report_layout);
				 	// This compares the post's author with the logged-in member, which decides
				 	// whether the menu shows delete or report.
				 	if(memberId.equals(authToken.getMemberId())){
				 		report.setVisibility(View.GONE);
				 		delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());  
					        builder.setMessage("确定删除这条说说？");  
					        builder.setTitle("删除提示");  
					        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
					            @Override  
					            public void onClick(DialogInterface dialog, int which) {  
					                dialog.dismiss(); 
					                AccountManager am = AccountManager.get(getContext());
									// The token is read again when the user confirms, because this
									// callback runs later than the one that opened the menu.
									AuthToken authToken = am.getAuthToken(am.getDefaultAccount());			
									SquareTalkAPI api = new SquareTalkAPI(getContext(), authToken);
									RequestListener requestListener = new RequestListener() {

							            @Override
							            public void onComplete(Object response) {
						            		UIUtils.showToast(getContext(), "删除成功！");
						            		// After the server confirms the delete, the list is
						            		// reloaded so that the deleted post drops out of it.
						            		onListRefresh();
							            }
			
							            @Override
							            public void onException(RequestException e) {
							            }
							        };
							        RequestListenerWrapper requestListenerWrapper = 
							                new RequestListenerWrapper(requestListener);
							        
							       api.deleteTalk(releaseId ,requestListenerWrapper);
					            }  
					        });  
					        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
					            @Override  
					            public void onClick(DialogInterface dialog, int which) {  
					                dialog.dismiss();                  
					            }  
					        });  
					        builder.create().show();
						}
						});
				 	}else{
				 		delete.setVisibility(View.GONE);
				 		//举报
				 		report.setOnClickListener(new View.OnClickListener() {
				 			 @Override  
						        public void onClick(View v) { 
						            
						            // The index of the chosen item in this array is passed as
						            // which to reportTalk. It runs from 0 for the first reason to
						            // 5 for "其他".
						            final String[] arrayReport = new String[] {"泄露隐私" ,"人身攻击","淫秽色情","垃圾广告", "敏感信息", "其他"};  
						            Dialog alertDialog = new AlertDialog.Builder(getContext()).setTitle("选择举报原因").setItems(arrayReport,new DialogInterface.OnClickListener() {
						                                       
						                        @Override
						                        public void onClick(DialogInterface dialog, final int which) {
						                            AccountManager am = AccountManager.get(getContext());
													AuthToken authToken = am.getAuthToken(am.getDefaultAccount());			
													SquareTalkAPI api = new SquareTalkAPI(getContext(), authToken);
													RequestListener requestListener = new RequestListener() {

											            @Override
											            public void onComplete(Object response) {
										            		UIUtils.showToast(getContext(), "举报成功！");
											            }
							
											            @Override
											            public void onException(RequestException e) {
											            }
											        };
											        RequestListenerWrapper requestListenerWrapper = 
											                new RequestListenerWrapper(requestListener);
											        
											       api.reportTalk(releaseId,which,requestListenerWrapper);
				                        	}
				                       
				                    }).create();
				 			alertDialog.show();

						        }
				 		});
				 		
				 	}
				}else
					startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		});
		 return view;
	}

		/**
		 * The holder stores the row's child views once, at inflation. The thumbnail grid stays
		 * null until inflateThumbnailGrpStubIfNeeded runs.
		 */
		private final class ViewHolder {
			View mRootView;
            ImageView mSquareIcon;
            TextView mSquareComment;
            TextView mSquareName;
            TextView mSquareDate;
            TextView mSquareContent;
            TextView mSquareZan;
            ImageView mSquareZanIcon;
            ImageView mSquareExpand;
            LinearLayout mSquareZanLayout;
            GridLayout	mSquareThumbnailGroup;
            
            ViewHolder(View view) {
                mRootView = view;
				mSquareIcon = (ImageView) view.findViewById(R.id.square_icon);
				mSquareName = (TextView) view.findViewById(R.id.square_name);
				mSquareDate= (TextView) view.findViewById(R.id.square_date);
				mSquareContent = (TextView) view.findViewById(R.id.square_content);
				mSquareZanLayout = (LinearLayout) view.findViewById(R.id.square_layout_zan);
				mSquareExpand = (ImageView) view.findViewById(R.id.bt_expand);
				mSquareZan = (TextView) view.findViewById(R.id.square_zan);
				mSquareZanIcon = (ImageView) view.findViewById(R.id.square_zan_icon);
				mSquareComment = (TextView) view.findViewById(R.id.square_comment);
            }
            
            /**
			 * 打开缩略图的Stub
			 */
			public void inflateThumbnailGrpStubIfNeeded() {
				// A ViewStub can be inflated only once, so the null check keeps a recycled row
				// from inflating it again. After inflation the stub is no longer in the layout.
				if (mSquareThumbnailGroup == null) {
					ViewStub viewStub = (ViewStub) mRootView.findViewById(R.id.square_stub_thumbnailGroup);
					mSquareThumbnailGroup = (GridLayout) viewStub.inflate();
				}
			}

        }		
	}
	/**
	 * 设置说说图片的缩略图
	 */
public static void setPictureInfoList(GridLayout thumbnailGroup,List<PictureInfo> paths) {
		
		// The thumbnail layout is handed to ThumbnailGroupUtils, which decides how the pictures
		// fill the grid.
		ThumbnailGroupUtils.setPictureInfos(thumbnailGroup, paths);
	}
	
	/*
	 * 百度统计
	 */
	@Override
	public void onResume() { 
		super.onResume();
		// The list is reloaded every time the fragment comes back into view, so likes and comments
		// made on the comment screen show up here.
		onListRefresh();
		Log.w(STAT_TAG, "SquareTalkFragment.OnResume()");
		StatService.onPageStart(getActivity(), "SquareTalkFragment");
	}

	@Override
	public void onPause() {Log.w(STAT_TAG, "SquareTalkFragment.onPause()");
		super.onPause();
		// This page end pairs with the page start in onResume, so the statistics service can time
		// each visit.
		StatService.onPageEnd(getActivity(), "SquareTalkFragment");
	}
						 	 
}
