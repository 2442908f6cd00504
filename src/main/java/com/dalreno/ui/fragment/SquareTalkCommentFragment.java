/*
 * Shows one square talk as a header above a paged list of its comments. initData parses the talk
 * from the "cInfoJsonString" argument and fills the header. It also wires the like button and a
 * more menu, which either call SquareTalkAPI with the current auth token or open LoginActivity
 * when there is none. Comment pages come from SquareTalkCommentRequestLoader, scoped by releaseId,
 * through onCreatePageLoader. The adapter is built over getData() in onActivityCreated. The host
 * activity uses the callBack1 methods, refresh and setReplyTotal, to reload the list and update
 * the two reply counters.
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
import com.dalreno.model.PictureInfo;
import com.dalreno.model.SquareCommentInfo;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the comments of one talk, using the base timeline's paging and cache, and takes refresh
 * and reply-total calls from SquareTalkCommentActivity.
 */
public class SquareTalkCommentFragment extends BaseCommentTimeLineFragment<SquareCommentInfo>
	implements SquareTalkCommentActivity.callBack1
{
	private static final String	TAG	= SquareTalkCommentFragment.class.getSimpleName();

	/**
	 * The more-menu popup that is currently shown; it is replaced on each tap of mInfoExpand so
	 * the delete handler can dismiss it.
	 */
	private PopupWindow popupWindow;//popuWindow窗口的声明
	
	private SquareTalkCommentAdapter mListAdapter;

	/**
	 * Checked in onActivityResult to decide whether the list needs redrawing.
	 */
	private SquareCommentInfo		 mLastClickedSquareInfo;

	private TextView				   mSquareComment;
	private TextView				   mCommentNum;
	private LinearLayout               mInfoZanLayout;
	private ImageView                  mInfoExpand;
	private ImageView                  mInfoZanIcon;
	
	/**
	 * The talk parsed in initData; its member id decides between the delete and report menu
	 * entries.
	 */
	private SquareTalkInfo		       mTalksInfo;
	
	private ImageLoader   mImageLoader;
	private DisplayImageOptions mDisplayOptions;//显示图片的配置
	 private ImageView mInfoIcon;
     private TextView mInfoName;
     private TextView mInfoDate;
     private TextView mInfoContent;
     private TextView mInfoZan;
     
     /**
      * Stays null until the thumbnail ViewStub is inflated, which happens only for a talk with at
      * least one picture.
      */
     GridLayout mInfoThumbnailGroup;
     /**
      * The talk id, sent with every like, delete, report and comment-page request.
      */
     private long	 releaseId;
	 private View mHeaderView;
	
	/**
	 * 初始化View
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 使fragment参与ActionBar
		setHasOptionsMenu(true);
		//加载listHeadView
		mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.square_talk_info, null);
		// The header is added here, before the adapter is set in onActivityCreated, because older
		// ListView versions reject headers added after setAdapter.
		getListView().addHeaderView(mHeaderView);
		// init looks up views inside the inflated header mHeaderView, and initData writes to those
		// fields, so the order of these two calls matters.
		init();
		initData();
	}

	/**
	 * Caches the header's views in fields and sets up the image loader options that initData uses
	 * for the avatar.
	 */
	private void init(){
		mImageLoader = ImageLoader.getInstance();//初始化加载图片类
		mDisplayOptions =  ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
			ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();//图片加载时的显示配置
		mInfoIcon = (ImageView) mHeaderView.findViewById(R.id.info_square_icon);
		mInfoName = (TextView) mHeaderView.findViewById(R.id.info_square_name);
		mInfoDate = (TextView) mHeaderView.findViewById(R.id.info_square_date);
		mInfoContent = (TextView) mHeaderView.findViewById(R.id.square_content);
		mInfoZan = (TextView) mHeaderView.findViewById(R.id.info_square_zan);
		mInfoZanIcon = (ImageView) mHeaderView.findViewById(R.id.info_square_zan_icon);
		
		mSquareComment = (TextView) mHeaderView.findViewById(R.id.square_comment);
		//评论人数
		mCommentNum = (TextView) mHeaderView.findViewById(R.id.comment_num);
		//点赞布局
		mInfoZanLayout = (LinearLayout) mHeaderView.findViewById(R.id.info_square_layout_zan);
		
		mInfoExpand = (ImageView) mHeaderView.findViewById(R.id.info_square_bt_expand);
	}

	/**
	 * Copies the talk's fields into the header and attaches the click handlers for the like button
	 * and the more menu.
	 */
	private void initData() {
		Bundle args = getArguments();
		//获取话说相信信息
		String jsonInfo=args.getString("cInfoJsonString");
		mTalksInfo=JSONUtils.fromJson(jsonInfo,SquareTalkInfo.class);
		
		String infoName=mTalksInfo.getNickName();
		String infoDate=mTalksInfo.getCreateDate();
		String infoContent=mTalksInfo.getContent();
		releaseId = mTalksInfo.getId();
		// 设置点赞数
		if (mTalksInfo.getFollowNum() != 0) {
			mInfoZan.setText(mTalksInfo.getFollowNum()+"");
		} else {
			mInfoZan.setText("赞");
		}
		// 设置点赞状态
		if (mTalksInfo.getFollowStatus()==1) {
			mInfoZanIcon.setImageResource(R.drawable.square_zan_ok);
		} else {
			mInfoZanIcon.setImageResource(R.drawable.square_zan);
		}
		//设置评论回复次数
		if (mTalksInfo.getReplyNum() != 0) {
			mSquareComment.setText(mTalksInfo.getReplyNum()+"");
		} else {
			mSquareComment.setText("评论");
		}
		// 更新评论人数
		if (mTalksInfo.getReplyNum() != 0) {
			mCommentNum.setText(mTalksInfo.getReplyNum()+"");
		} else {
			mCommentNum.setText("0");
		}

		mImageLoader.displayImage(mTalksInfo.getHeadPortrait(), mInfoIcon, mDisplayOptions);
		mInfoName.setText(infoName);
		mInfoDate.setText(infoDate);
		mInfoContent.setText(infoContent);
		List<PictureInfo> listPic = mTalksInfo.getPicLinkList();
		// Builds a separate list holding the same pictures in the same order; that list is what
		// goes to the thumbnail group.
		List<PictureInfo> listPicArray = new ArrayList<PictureInfo>();

		if(listPic!=null){
			for(int j=0;j<listPic.size();j++){
				PictureInfo pictureInfo =listPic.get(j);
				listPicArray.add(pictureInfo);
			}
			// A null list skips the whole block, and an empty list leaves the stub uninflated, so
			// the null check below then skips setPictureInfoList.
			if (listPic != null && !listPic.isEmpty()) {
				// 加载部分图片
				inflateThumbnailGrpStubIfNeeded();
			}
			if (mInfoThumbnailGroup != null ) {
				setPictureInfoList(mInfoThumbnailGroup, listPicArray);
			}
		} 
		// The token is read on every tap, so a user who logs in after an earlier tap can like on
		// the next one.
		mInfoZanLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//添加点赞功能
				AccountManager am = AccountManager
						.get(getActivity());
				AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
				if (authToken != null) {
					SquareTalkAPI api = new SquareTalkAPI(getActivity(),
							authToken);
					// 设置请求监听器
					RequestListener listener = new RequestListener() {
						@Override
						public void onComplete(Object response) {
							Log.d("请求点赞返回的信息：", response.toString());
							SquareTalkZanInfo info = JSONUtils
									.fromJson(response.toString(),
											SquareTalkZanInfo.class);
							// The server's count and status replace the header values. Status 0
							// gives the plain icon and any other value gives the liked icon,
							// whereas initData shows the liked icon only for status 1.
							int zanNum=info.getFollowNum();
							int zanStatus=info.getFollowStatus();
							// 设置点赞数
							if (zanNum != 0) {
								mInfoZan.setText(zanNum + "");
							} else {
								mInfoZan.setText("赞");
							}
							// 设置点赞状态
							if (zanStatus==0) {
								mInfoZanIcon.setImageResource(R.drawable.square_zan);
							} else {
								mInfoZanIcon
										.setImageResource(R.drawable.square_zan_ok);
							}
						}
						// On failure the header keeps whatever it showed before the tap.
						@Override
						public void onException(RequestException e) {
							// TODO 处理异常信息
						}
					};
					RequestListenerWrapper mRequestListener = new RequestListenerWrapper(
							listener);
					// Sends the talk id and a fixed 1; the header updates only when onComplete
					// runs.
					api.showZan(releaseId, 1, mRequestListener);
				} else {
					// 未登陆 转向登陆
					startActivity(new Intent(getActivity(),
							LoginActivity.class));
				}
			}
		});
		
		//更多的点击回复监听器（实现里面的弹出框，删除或者举报）
		mInfoExpand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				AccountManager am = AccountManager
						.get(getActivity());
				AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
				// Without a token, no popup is built and the login screen opens instead.
				if (authToken != null){
					String memberId = mTalksInfo.getMemberId();
					// 获取该布局文件的实例
					final View popupWindowView = LayoutInflater.from(getActivity()).inflate(R.layout.square_pop, null,
							false);
					// 创建一个弹出窗口对象
					popupWindow = new PopupWindow(popupWindowView,
							118, 69, true);

					ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT); //设置PopuWindow弹出窗体可点击 
					popupWindow.setBackgroundDrawable(cd); //设置popupWindow 在弹窗外围点击取消弹窗 
					// 在按钮右下方显示PopupWindow
					 int[] location = new int[2];
					// showAtLocation with NO_GRAVITY takes screen coordinates for the popup's
					// top-left corner. A 48x48 view at (600,300) places the popup at (648,348),
					// just below and right of the button.
					v.getLocationOnScreen(location);
					 popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
							    (location[0]+v.getWidth()), location[1]+v.getHeight());
						// 处理布局中view的事件
					LinearLayout delete = (LinearLayout) popupWindowView.findViewById(R.id.square_delete_layout);
					LinearLayout report = (LinearLayout) popupWindowView.findViewById(R.id.square_report_layout);
					// The owner of the talk sees only the delete entry and everyone else sees only
					// report, so each popup offers a single action.
					if(memberId.equals(authToken.getMemberId())){
						report.setVisibility(View.GONE);
						delete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//删除该说说（弹出框)
								popupWindow.dismiss();
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setMessage("确定删除这条说说？");
								builder.setTitle("删除提示");
								// The token is read again here because the dialog can outlive the
								// state that existed when the popup opened.
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 隐藏dialog
										dialog.dismiss();
										// 请求删除该说说
										AccountManager am = AccountManager.get(getActivity());
										AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
										SquareTalkAPI api = new SquareTalkAPI(getActivity(), authToken);
										// 设置请求监听器
										RequestListener deleteListener = new RequestListener() {

											@Override
											public void onComplete(Object response) {
												UIUtils.showToast(getActivity(), "删除成功！");
												// A successful delete closes the host activity,
												// since the talk shown in the header no longer
												// exists.
												getActivity().finish();
											}

											@Override
											public void onException(RequestException e) {
												
											}
										};
										RequestListenerWrapper deleteRequestListener = new RequestListenerWrapper(deleteListener);
										api.deleteTalk( releaseId, deleteRequestListener);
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
						report.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The index of the chosen reason, from 0 to 5, is the value sent.
								// Picking the fourth entry sends 3.
								String[] arrayReport = {"泄露隐私", "人身攻击", "淫秽色情", "垃圾广告", "敏感信息", "其他"};
								Dialog alertDialog = new AlertDialog.Builder(getActivity()).
								        setTitle("选择举报原因").
								        setItems(arrayReport, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												AccountManager am = AccountManager.get(getActivity());
												AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
												SquareTalkAPI api = new SquareTalkAPI(getActivity(), authToken);
												// 设置请求监听器
												RequestListener reportListener = new RequestListener() {

													@Override
													public void onComplete(Object response) {
														UIUtils.showToast(getActivity(), "举报成功！");
													}

													@Override
													public void onException(RequestException e) {
														
													}
												};
												RequestListenerWrapper reportRequestListener = new RequestListenerWrapper(reportListener);
												// Only a successful report shows a toast; a failure
												// shows nothing.
												api.reportTalk(releaseId, which, reportRequestListener);
											}
										}).
								        create();
								alertDialog.show();
							}
						});
					}
				}else {
					// 未登陆 转向登陆
					startActivity(new Intent(getActivity(),
							LoginActivity.class));
				}

				
			}
		}); 
		
	}

	/**
	 * A ViewStub can be inflated only once and is removed from the layout afterwards, so the null
	 * check makes repeat calls reuse the group.
	 */
	public void inflateThumbnailGrpStubIfNeeded() {
		if (mInfoThumbnailGroup == null) {
			ViewStub viewStub = (ViewStub) mHeaderView.findViewById(R.id.square_stub_thumbnailGroup);
			mInfoThumbnailGroup = (GridLayout) viewStub.inflate();
		}
	}
	/**
	 * Fills the grid with thumbnails through ThumbnailGroupUtils.
	 */
	public static void setPictureInfoList(GridLayout gridLayout,
			List<PictureInfo> pictureInfos) {
		ThumbnailGroupUtils.setPictureInfos(gridLayout, pictureInfos);
	}
	/**
	 * Activity加载完毕之后调用
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 设置adapter
		mListAdapter = new SquareTalkCommentAdapter(getActivity(), getData());
		// 显示数据
		setListAdapter(mListAdapter);
	}

	/**
	 * 根据不同ID请求加载数据
	 */
	@Override
	protected Loader<NetworkRequestLoaderResult<SquareCommentInfo>> onCreatePageLoader(
			int id, Bundle args) {
		// Builds the loader for a page request, either restarting from the top or continuing after
		// the last loaded comment.
		Loader<NetworkRequestLoaderResult<SquareCommentInfo>> loader;
		switch (id) {
		case LOADER_REFRESH:
			// LOADER_REFRESH loads the first page, starting with both the offset and the cursor at 0
			// and scoped to this talk by releaseId.
			loader = new SquareTalkCommentRequestLoader(getActivity(), 0, 0,
					getDefaultPageCount(), releaseId);
			break;
			

		case LOADER_LOAD:
			// The LOADER_LOAD case breaks only when the list has items; on an empty list it falls
			// through to default, so paging past nothing is left to the base class.
			int lastPosition = mListAdapter.getCount() - 1;
			if (lastPosition >= 0) {
				SquareCommentInfo commentInfo = mListAdapter.getItem(lastPosition);
				// Paging passes the id of the last loaded comment where the refresh passes 0. If
				// the last row has id 8421, the loader gets 0, 8421, the page count and releaseId.
				loader = new SquareTalkCommentRequestLoader(getActivity(), 0,
						commentInfo.getId(), getDefaultPageCount(), releaseId);
				break;
			}
		default:
			loader = super.onCreatePageLoader(id, args);
			break;
		}

		return loader;
	}

	/**
	 * 点击items事件
	 */
	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled screen leaves the list as it
		// is.
		if (resultCode != Activity.RESULT_OK)
			return;
		if (mLastClickedSquareInfo != null) {
			// Redraws the rows from the current data without reloading anything.
			mListAdapter.notifyDataSetChanged();
		}
	}


	// /////////////////////////////////Adapter//////////////////////////////////

	private static class SquareTalkCommentAdapter extends
			ArrayAdapter<SquareCommentInfo> {
		private static final int ITEM_NEWS = 0;
		private static final int ITEM_HEADLINES = 1;

		private LayoutInflater mInflater;
		/**
		 * This is the same list object given to super, so its size always matches the rows the
		 * adapter shows.
		 */
		List<SquareCommentInfo> mList;
		
		//加载图片
		private ImageLoader  mImageLoader;
		private DisplayImageOptions mDisplayOptions;//显示图片的配置


		/**
		 * Resource id 0 is fine because getView inflates its own layout and never uses the
		 * ArrayAdapter default.
		 */
		SquareTalkCommentAdapter(Context context,
				List<SquareCommentInfo> objects) {
			super(context, 0, objects);
			mList = objects;
			mInflater = LayoutInflater.from(context);
			mImageLoader = ImageLoader.getInstance();//初始化加载图片类
			mDisplayOptions =  ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
					ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();//图片加载时的显示配置
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.info_comment_list_item, parent,
										false);
				// Each new row gets its holder once; recycled rows arrive with the holder already
				// in the tag.
				convertView.setTag(new ViewHolder(convertView));
			}

			SquareCommentInfo info = getItem(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			 mImageLoader.displayImage(info.getHeadPortrait(), holder.mSquareIcon, mDisplayOptions);//显示头像
		     holder.mSquareName.setText(info.getNickName()); 
		     holder.mSquareDate.setText(info.getCreateDate());
		     holder.mSquareContent.setText(info.getContent());
		     // Floor numbers count down from the list size. With 10 comments, position 0 shows
		     // "10楼" and position 9 shows "1楼", so the first row carries the highest number.
		     holder.mSquareLou.setText(mList.size()-position+"楼");

			return convertView;
		}

		/**
		 * Keeps the findViewById results for one info_comment_list_item row.
		 */
		private static class ViewHolder {
			//재활용을 위한 tag holder로쓰임
			View mRootView;
			ImageView mSquareIcon;
			TextView mSquareName;
			TextView mSquareDate;
			TextView mSquareContent;
			TextView mSquareLou;

			ViewHolder(View view) {
				mRootView = view;
				mSquareIcon = (ImageView) view.findViewById(R.id.item_comment_icon);
				mSquareName = (TextView) view.findViewById(R.id.item_comment_name);
				mSquareDate =(TextView) view.findViewById(R.id.item_comment_date);
				mSquareContent = (TextView) view.findViewById(R.id.item_comment_content);
				mSquareLou =(TextView) view.findViewById(R.id.item_comment_lou);
			}
		}
	}

	/**
	 * 返回本地缓存
	 * @return
	 */
	@Override
	protected SimpleCache<SquareCommentInfo> getLocalCache() {
		// The base timeline reads and writes comments through the shared LocalSquareCommentCache
		// bound to this activity.
		return LocalSquareCommentCache.getInstance(getActivity());
	}

	/**
	 * Keeps comments under the name "square_comments", with each entry stored as JSON text that
	 * JSONUtils converts back.
	 */
	private static class CommentCache extends SimpleCache<SquareCommentInfo> {

		public CommentCache(Context context) {
			super(context, "square_comments");
		}

		@Override
		protected SquareCommentInfo fromString(String content) {
			return JSONUtils.fromJson(content,
					SquareCommentInfo.class);
		}

		@Override
		protected String toString(SquareCommentInfo entry) {
			return JSONUtils.toJson(entry);
		}
	}

	@Override
	public void refresh() {
		// Called by the host activity and goes through the base class's refresh, which starts the
		// LOADER_REFRESH page.
		this.onListRefresh();
	}

	@Override
	public void setReplyTotal(int commentReplyNum) {
		// Both counters get the same number, and zero shows as "0" in each, unlike initData, which
		// shows placeholder text in mSquareComment.
		mSquareComment.setText(commentReplyNum+"");
		mCommentNum.setText(commentReplyNum+"");
	}

}
