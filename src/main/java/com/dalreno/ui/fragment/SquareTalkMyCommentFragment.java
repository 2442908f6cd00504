/*
 * Shows one square post as a list header with a paged list of its comments beneath it. The post
 * arrives as JSON in the fragment arguments and is parsed once in initData. That call fills the
 * header and stores releaseId. releaseId then drives the like, delete and report requests and is
 * passed to both page loaders. The header must be added in onViewCreated, before onActivityCreated
 * sets the adapter. The hosting activity calls back through callBack2 to reload the comments or
 * update the reply counters.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.content.LocalSquareCommentCache;
import com.dalreno.loader.NetworkRequestLoaderResult;
import com.dalreno.loader.SquareTalkCommentRequestLoader;
import com.dalreno.model.MySquareTalkInfo;
import com.dalreno.model.PictureInfo;
import com.dalreno.model.SquareCommentInfo;
import com.dalreno.model.SquareTalkZanInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.SquareTalkAPI;
import com.dalreno.ui.activity.SquareTalkMyCommentActivity;
import com.dalreno.ui.util.ThumbnailGroupUtils;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.SimpleCache;
import com.dalreno.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SquareTalkMyCommentFragment extends BaseCommentTimeLineFragment<SquareCommentInfo> implements SquareTalkMyCommentActivity.callBack2{

    /**
     * Stays null until inflateThumbnailGrpStubIfNeeded replaces the header's ViewStub, which
     * happens only for a post that has at least one picture.
     */
    GridLayout mInfoThumbnailGroup;

	private static final String TAG = SquareTalkMyCommentFragment.class.getSimpleName();
    private SquareCommentInfo mLastClickedSquareInfo;
    private SquareTalkCommentAdapter mListAdapter;
 
    private PopupWindow popupWindow;
    private ImageView mInfoIcon,mInfoExpand,mInfoZanIcon;
    private LinearLayout mInfoZanLayout;
    private TextView mInfoName,mInfoDate,mInfoContent,mInfoZan,mSquareComment,mCommentNum;
    /**
     * Id of the displayed post, taken from mTalksInfo in initData. Every request on the post and
     * both comment loaders depend on it, so it must be set before any of them run.
     */
    private long releaseId;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayOptions;
    private View mHeaderView;
    /**
     * The parsed post. Click handlers read it later, for example the expand popup compares its
     * member id with the current account.
     */
    private MySquareTalkInfo mTalksInfo;
    
    
    /**
     * init must run before initData, because initData writes into the header views that init looks
     * up. The header is added here, before onActivityCreated calls setListAdapter.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	setHasOptionsMenu(true);
    	// Inflating with a null root means the header's root layout params are not applied against
    	// the list.
    	mHeaderView=LayoutInflater.from(getActivity()).inflate(R.layout.square_talk_info, null);
    	getListView().addHeaderView(mHeaderView);
    	init();
    	initData();    	
    }

    private void init() {
    	mImageLoader = ImageLoader.getInstance();
        mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
                ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();
        mInfoIcon =(ImageView) mHeaderView.findViewById(R.id.info_square_icon);
        mInfoName =(TextView)mHeaderView.findViewById(R.id.info_square_name);
        mInfoDate =(TextView)mHeaderView.findViewById(R.id.info_square_date);
        mInfoContent =(TextView)mHeaderView.findViewById(R.id.square_content);
        mInfoZan =(TextView)mHeaderView.findViewById(R.id.info_square_zan);
        mInfoZanIcon=(ImageView)mHeaderView.findViewById(R.id.info_square_zan_icon);
        mSquareComment=(TextView)mHeaderView.findViewById(R.id.square_comment);
        mCommentNum=(TextView)mHeaderView.findViewById(R.id.comment_num);
        mInfoZanLayout=(LinearLayout)mHeaderView.findViewById(R.id.info_square_layout_zan);
        mInfoExpand =(ImageView)mHeaderView.findViewById(R.id.info_square_bt_expand);
	}

	/**
	 * Reads every header value from the post JSON, so the arguments must contain
	 * "myCommentString".
	 */
	private void initData() {
		String jsonInfo = getArguments().getString("myCommentString");
		mTalksInfo = JSONUtils.fromJson(jsonInfo,MySquareTalkInfo.class);
		String infoName = mTalksInfo.getNickName();
		String infoDate=mTalksInfo.getCreateDate();
		String infoContent=mTalksInfo.getContent();
		releaseId=mTalksInfo.getId();
		// A zero like count shows a fixed label instead of "0"; a count of 3 shows "3".
		if(mTalksInfo.getFollowNum()!=0){
			mInfoZan.setText(""+mTalksInfo.getFollowNum());
		}else{
		mInfoZan.setText("赞");
		}
		// Here only a status of exactly 1 shows the liked icon, while the like response handler
		// treats any positive status as liked.
		if(mTalksInfo.getFollowStatus()==1)
		{
			mInfoZanIcon.setImageResource(R.drawable.square_zan_ok);
		}else{
			mInfoZanIcon.setImageResource(R.drawable.square_zan);
		}
		// The reply count feeds two views. When it is zero, mSquareComment shows a fixed label and
		// mCommentNum shows "0".
		if(mTalksInfo.getReplyNum()!=0){
			mSquareComment.setText(""+mTalksInfo.getReplyNum());
		}else{
			mSquareComment.setText("评论");
		}
		
		if(mTalksInfo.getReplyNum()!=0){
			mCommentNum.setText(""+mTalksInfo.getReplyNum());
		}else{
			mCommentNum.setText("0");
		}
		
        
        mImageLoader.displayImage(mTalksInfo.getHeadPortrait(),mInfoIcon,mDisplayOptions);
        mInfoName.setText(infoName);
        mInfoDate.setText(infoDate);
        mInfoContent.setText(infoContent);
        
        // The pictures are copied into a new list before being handed to the thumbnail grid. A
        // null list leaves the stub uninflated and shows no grid.
        List<PictureInfo> listPic=mTalksInfo.getPicLinkList();
        List<PictureInfo> listPicArray=new ArrayList<PictureInfo>();
        if(listPic!=null){
        	for(int j=0;j<listPic.size();j++){
        		PictureInfo pictureInfo=listPic.get(j);
        		listPicArray.add(pictureInfo);
        	}
        	if (listPic != null && !listPic.isEmpty()) {
        		inflateThumbnailGrpStubIfNeeded();
        	}
        	// If the list is empty and the stub was never inflated, the grid is still null and
        	// this step is skipped.
        	if (mInfoThumbnailGroup != null) {
        		setPictureInfoList(mInfoThumbnailGroup, listPicArray);
        	}
        }  
        
        // Each tap sends a like request for releaseId. The header is updated only from the count
        // and status the server returns, so a failed request leaves the header as it was.
        mInfoZanLayout.setOnClickListener(new OnClickListener() {
			
			
			public void onClick(View v) {
		        // The account token is looked up on every tap rather than kept in a field.
		        AccountManager am = AccountManager.get(getActivity());
		        AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
		    	 SquareTalkAPI api = new SquareTalkAPI(getActivity(), authToken);
		         RequestListener listener = new RequestListener() {
		                 public void onComplete(Object response) {
		                	 Log.d("请求点赞返回的信息：",response.toString());
		                	 SquareTalkZanInfo info= JSONUtils.fromJson(response.toString(),SquareTalkZanInfo.class);
		                	 int zanNum=info.getFollowNum();
		                	 int zanStatus=info.getFollowStatus();
		                	 if(zanNum!=0){
		                		 mInfoZan.setText(""+zanNum);
		                	 }else{
		                		 mInfoZan.setText("赞");
		                	 }
		                	 if(zanStatus>0){
		                		 mInfoZanIcon.setImageResource(R.drawable.square_zan_ok);
		                	 }else{
		                		 mInfoZanIcon.setImageResource(R.drawable.square_zan);
		                	 }
		                 }

		                 public void onException(RequestException e) {
		                	
		                 }
		         };
			    
		         RequestListenerWrapper mRequestListener = new RequestListenerWrapper(listener);
		         api.showZan(releaseId,1,mRequestListener);
			}
		});
        
        // Each tap builds a new focusable popup sized 118 by 69 pixels, with Delete or Report
        // depending on who owns the post.
        mInfoExpand.setOnClickListener(new OnClickListener() {
			
			
			public void onClick(final View v) {
				final String memberId=mTalksInfo.getMemberId();
				View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.square_pop, null, false);
				popupWindow = new PopupWindow(popupView, 118, 69, true);
		        // Giving the popup a background drawable lets it be dismissed by touching outside
		        // it.
		        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		        popupWindow.setBackgroundDrawable(cd);
		        int []location=new int[2]; 
				v.getLocationOnScreen(location); 
		        // NO_GRAVITY places the popup's top-left corner at screen coordinates just past the
		        // anchor's bottom-right corner. For example, an anchor at (600, 300) that is 48x48
		        // puts the popup at (648, 348).
		        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]+v.getWidth(), location[1]+v.getHeight());
		        final LinearLayout delete=(LinearLayout)popupView.findViewById(R.id.square_delete_layout);
		        final LinearLayout report=(LinearLayout)popupView.findViewById(R.id.square_report_layout);
		        AccountManager am = AccountManager.get(getActivity());
			    AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
				// Only the post's author gets Delete, and everyone else gets only Report. The
				// choice is made by comparing the post's member id with the member id of the
				// default account's token.
				if(memberId.equals(authToken.getMemberId())){	
					//执行删除。删除的时候需要有相应的提示框
					report.setVisibility(View.GONE);
					delete.setOnClickListener(
							new OnClickListener() {									
							
							public void onClick(View v) {
								// The popup closes first, so only the confirmation dialog stays on
								// screen.
								popupWindow.dismiss();
								AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
								builder.setMessage("确定删除这条说说？");
								builder.setTitle("删除提示");
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										 AccountManager am = AccountManager.get(getActivity());
									     AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
								    	 SquareTalkAPI api = new SquareTalkAPI(getActivity(), authToken);
								         RequestListener deleteListener = new RequestListener() {
								                 // After a successful delete the hosting activity is
								                 // finished, since the post it shows no longer
								                 // exists.
								                 public void onComplete(Object response) {
								                	 UIUtils.showToast(getActivity(),"删除成功！");
								                	 getActivity().finish();
								                 }

								                 public void onException(RequestException e) {
								                	
								                 }
								         };
								         RequestListenerWrapper mDeleteRequestListener = new RequestListenerWrapper(deleteListener);
								         api.deleteTalk(releaseId,mDeleteRequestListener);
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}
						});
				}else{
					//执行举报
					delete.setVisibility(View.GONE);
					report.setOnClickListener(
							new OnClickListener() {
								
								public void onClick(View v) {
									// The index of the chosen item is sent as the report reason,
									// so reordering this array changes the reason sent to the
									// server.
									final String[] arrayReport=new String[]{"泄露隐私","人身攻击","淫秽色情","垃圾广告","敏感信息","其他"};
								    Dialog alertDialog=new AlertDialog.Builder(getActivity()).
								    setTitle("选择举报原因").
								    setItems(arrayReport, new DialogInterface.OnClickListener() {						
										
										public void onClick(DialogInterface dialog, int which) {
											
											 AccountManager am = AccountManager.get(getActivity());
										     AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
									    	 SquareTalkAPI api = new SquareTalkAPI(getActivity(), authToken);
									         RequestListener reportListener = new RequestListener() {
									                 public void onComplete(Object response) {
									                	 UIUtils.showToast(getActivity(),"举报成功！");
									                 }

									                 public void onException(RequestException e) {
									                	
									                 }
									         };
									         RequestListenerWrapper mReportRequestListener = new RequestListenerWrapper(reportListener);
									         api.reportTalk(releaseId, which, mReportRequestListener);
											}
										}).create();
								    alertDialog.show();
								}
							});
				}
			}
		});
}
   
	/**
	 * A ViewStub can be inflated only once and then leaves the hierarchy. Caching the inflated
	 * grid in the field keeps a second call from looking up the stub again.
	 */
	public void inflateThumbnailGrpStubIfNeeded() {
		if (mInfoThumbnailGroup == null) {
	        ViewStub viewStub = (ViewStub) mHeaderView.findViewById(R.id.square_stub_thumbnailGroup);
	        mInfoThumbnailGroup = (GridLayout) viewStub.inflate();
		}
	}
	
	/**
	 * Display the thumbnails with specified PictureInfo objects
	 * 
	 */
	public static void setPictureInfoList(GridLayout gridLayout,
			List<PictureInfo> pictureInfos) {
		// All thumbnail layout and loading is left to ThumbnailGroupUtils.
		ThumbnailGroupUtils.setPictureInfos(gridLayout, pictureInfos);
	}
    
    /**
     * The adapter is built on the list from getData(). ArrayAdapter keeps that list object rather
     * than a copy, so the adapter and its mList field share it.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListAdapter = new SquareTalkCommentAdapter(getActivity(),getData());
        setListAdapter(mListAdapter);
    }

	/**
	 * Creates the loader for a refresh, or for the next page of comments on this post after the
	 * last one shown.
	 */
	@Override
	protected Loader<NetworkRequestLoaderResult<SquareCommentInfo>> onCreatePageLoader(
			int id, Bundle args) {
		Loader<NetworkRequestLoaderResult<SquareCommentInfo>> loader = null;

		switch (id) {
		
		// LOADER_REFRESH loads the first page, with 0 in the slot where LOADER_LOAD passes a
		// comment id.
		case LOADER_REFRESH:
			loader = new SquareTalkCommentRequestLoader(getActivity(),
					0 , 0,
					getDefaultPageCount(),releaseId);
			
			break;
			
		case LOADER_LOAD: {
			
			// Paging uses the id of the last comment shown as a cursor. With 20 comments, position
			// 19 supplies that id. An empty list falls back to the base class loader.
			int lastPosition = mListAdapter.getCount() - 1;
			if (lastPosition >= 0) {
				SquareCommentInfo commentInfo = mListAdapter
						.getItem(lastPosition);
				loader = new SquareTalkCommentRequestLoader(getActivity(),
						0,
						commentInfo.getId(),
						getDefaultPageCount(),releaseId);
			} else {
				loader = super.onCreatePageLoader(id, args);
			}
			break;
		}

		default:
			loader = super.onCreatePageLoader(id, args);
			break;
		}

		return loader;
	};
	
	@Override
	protected SimpleCache<SquareCommentInfo> getLocalCache() {
		// Returns the shared LocalSquareCommentCache instance rather than a CommentCache.
		return LocalSquareCommentCache.getInstance(getActivity());
	}
		
	/**
	 * Stores each comment as JSON under the cache name "square_comments", using JSONUtils in both
	 * directions.
	 */
	private static class CommentCache extends SimpleCache<SquareCommentInfo> {
		public CommentCache(Context context) {
			super(context, "square_comments");
		}

		protected SquareCommentInfo fromString(String content) {
			return JSONUtils.fromJson(content, SquareCommentInfo.class);
		}

		protected String toString(SquareCommentInfo entry) {
			return JSONUtils.toJson(entry);
		}
	}
	
	
	public void onListItemClick(ListView listView, View v, int position, long id) {
    }
	
	/**
	 * A RESULT_OK result only redraws the rows, and only when mLastClickedSquareInfo is non-null.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (mLastClickedSquareInfo != null) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }
	
	/**
	 * Adapter for the comment rows. Each row shows the avatar, name, date, text and a floor
	 * number.
	 */
	private static class SquareTalkCommentAdapter extends ArrayAdapter<SquareCommentInfo> {
		private LayoutInflater mInflater;
		private final static int ITEM_NEWS = 0;
		private final static int ITEM_HEADLINES = 1;
		List<SquareCommentInfo> mList;
		private ImageLoader mImageLoader;
	    private DisplayImageOptions mDisplayOptions;

		SquareTalkCommentAdapter(Context context,
				List<SquareCommentInfo> objects) {
			super(context, 0, objects);
			// mList is the same list the ArrayAdapter holds, so its size matches getCount().
			mList=objects;
			mInflater = LayoutInflater.from(context);
			mImageLoader = ImageLoader.getInstance();
	        mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
	        		ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View view;
			// Rows are recycled. A new row stores its ViewHolder in the view tag, and a reused row
			// reads it back instead of repeating findViewById.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.info_comment_list_item, parent, false);
				viewHolder = new ViewHolder(view);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			
			SquareCommentInfo info = getItem(position);
		   
	        mImageLoader.displayImage(info.getHeadPortrait(),viewHolder.mSquareIcon,mDisplayOptions);
		    viewHolder.mSquareName.setText(info.getNickName());
		    viewHolder.mSquareDate.setText(info.getCreateDate());
		    viewHolder.mSquareContent.setText(info.getContent());
		    // Floors count down from the list size: with 5 comments, position 0 shows floor 5 and
		    // position 4 shows floor 1.
		    viewHolder.mSquareLou.setText((mList.size()-position)+"楼");
			return view;
		}
		
		private static class ViewHolder {
			View mRootView;
			ImageView mSquareIcon;
	        TextView mSquareName,mSquareDate,mSquareContent,mSquareLou;
			
			ViewHolder(View view) {
				mRootView = view;
				mSquareIcon=(ImageView)view.findViewById(R.id.item_comment_icon);
				mSquareName=(TextView)view.findViewById(R.id.item_comment_name);
				mSquareDate=(TextView)view.findViewById(R.id.item_comment_date);
				mSquareContent=(TextView)view.findViewById(R.id.item_comment_content);
				mSquareLou=(TextView)view.findViewById(R.id.item_comment_lou);
			}
		}
	}
	
	
	/**
	 * Entry point for the activity to reload the comments, passed on to the base class refresh.
	 */
	public void refresh() {
		onListRefresh();
	}

	
	/**
	 * Writes the count into both reply views. A zero shows "0" in both, unlike initData, which
	 * shows a label in mSquareComment.
	 */
	public void setReplyTotal(int commentReplyNum) {
		mSquareComment.setText(""+commentReplyNum);
		mCommentNum.setText(""+commentReplyNum);
		
	}
	

}
