/*
 * Shows a paged feed of square talks in a list, where each row has a like toggle, reply count,
 * optional picture grid and a menu to delete or report the talk. The base feed fragment drives
 * paging: onCreatePageLoader returns a loader either for a fresh first page or for the page after
 * the last shown item, and getLocalCache names the on-device cache. SquareTalkAdapter binds rows
 * from getData(), the same list the fragment's talkList points to, so edits through talkList
 * appear in the adapter at once. Row buttons write the chosen talk's id into the static releaseId,
 * which the like, delete and report requests then read. Each resume refreshes the list and starts
 * a Baidu page statistic that onPause ends.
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
import com.dalreno.content.LocalSquareCache1;
import com.dalreno.loader.NetworkRequestLoaderResult;
import com.dalreno.loader.SquareTalkRequestLoader1;
import com.dalreno.model.PictureInfo;
import com.dalreno.model.SquareTalkInfo1;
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
 * Feed of square talks with a like toggle and a per-item popup to delete one's own talk or report
 * another's. Rows come from getData(), which the adapter and talkList share.
 */
public class SquareTalkFragment1 extends BaseFeedsTimeLineFragment<SquareTalkInfo1> {

    /**
     * Public tag used for the lifecycle log lines written in onResume and onPause.
     */
    public static final String STAT_TAG = "BaiduMobstat_SquareTalkFragment";
    private static final String TAG = SquareTalkFragment1.class.getSimpleName();

    private SquareTalkAdapter mListAdapter;
    /**
     * Set by onListItemClick to the tapped talk; onActivityResult returns early while it is still
     * null.
     */
    private SquareTalkInfo1 mLastClickedSquareInfo;

    /**
     * Static, so every instance of this fragment shares it. The like and menu buttons write the
     * tapped talk's id here. The like request reads it right away, while delete and report read it
     * only when the user confirms, so they use the talk whose button was tapped last.
     */
    private static long releaseId;
    /**
     * Author of the talk whose menu button was tapped last; compared with the signed-in member's
     * id to choose between the delete and report entries.
     */
    private static String memberId;
    private static int num;
    private static int status;
    private View v;
    /**
     * Assigned in the SquareTalkAdapter constructor to the adapter's backing list, so both refer
     * to the same list.
     */
    private List<SquareTalkInfo1> talkList;
    /**
     * Kept in a field so the delete handler can dismiss the popup before showing its confirm
     * dialog.
     */
    private PopupWindow popupWindow;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows are drawn without list dividers.
        getListView().setDivider(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter wraps getData(), the base class's list, rather than a copy, so the base
        // class's loads change what the adapter shows.
        mListAdapter = new SquareTalkAdapter(getActivity(), getData());
        setListAdapter(mListAdapter);
    }

    @Override
    protected Loader<NetworkRequestLoaderResult<SquareTalkInfo1>> onCreatePageLoader(int id, Bundle args) {
        Loader<NetworkRequestLoaderResult<SquareTalkInfo1>> loader;
        switch (id) {
            // refresh
            case LOADER_REFRESH: {
                // Fresh first page: the third argument is 0 here, where load-more passes the last
                // item's id, and the page size comes from getDefaultPageCount().
                loader = new SquareTalkRequestLoader1(getActivity(), 0L, 0L, getDefaultPageCount());
                break;
            }
            // load more, continuing after the last loaded item
            case LOADER_LOAD: {
                // The last adapter item serves as the cursor. Example: with 20 rows loaded, the
                // item at index 19 supplies its id, so the next page starts after it.
                int count = mListAdapter.getCount();
                int position = count - 1;
                // An empty adapter gives position -1, and with no item to continue from the base
                // class's loader is used.
                if (position >= 0) {
                    SquareTalkInfo1 info = mListAdapter.getItem(position);
                    loader = new SquareTalkRequestLoader1(getActivity(), 0L, info.getId(), getDefaultPageCount());
                }else {
                    loader = super.onCreatePageLoader(id, args);
                }
                break;
            }
            default:
                loader = super.onCreatePageLoader(id, args);
                break;
        }
        return loader;
    }

    @Override
    protected SimpleCache<SquareTalkInfo1> getLocalCache() {
        // The shared LocalSquareCache1 instance is returned, not the nested TalkCache.
        return LocalSquareCache1.getInstance(getActivity());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // header and footer rows are not clickable
        if (l.getAdapter().getItemViewType(position) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
            return;
        }

        // ListView positions count header rows, but the adapter's do not. Example: with one
        // header, tapping list position 3 opens adapter item 2.
        position -= l.getHeaderViewsCount();
        mLastClickedSquareInfo = mListAdapter.getItem(position);

        Intent intent = new Intent(getActivity(), SquareTalkCommentActivity.class);
        // The whole talk is serialized to JSON and passed as a string extra, so the comment screen
        // receives the talk's data without loading it again.
        intent.putExtra("com.dalreno.extra.talks_info", JSONUtils.toJson(mLastClickedSquareInfo));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || mLastClickedSquareInfo == null) {
            return;
        }
    }


    /**
     * Cache of talks keyed by the name "square_talks1", storing each entry as a JSON string and
     * parsing it back with the same JSONUtils helper.
     */
    private static class TalkCache extends SimpleCache<SquareTalkInfo1> {

        public TalkCache(Context cxt) {
            super(cxt, "square_talks1");
        }

        @Override
        protected SquareTalkInfo1 fromString(String content) {
            return JSONUtils.fromJson(content, SquareTalkInfo1.class);
        }

        @Override
        protected String toString(SquareTalkInfo1 entry) {
            return JSONUtils.toJson(entry);
        }
    }

    /**
     * Binds each talk to a list_item_square_talk row and wires that row's like and menu buttons.
     */
    private class SquareTalkAdapter extends ArrayAdapter<SquareTalkInfo1> {
        private static final int ITEM_NEWS = 0;
        private static final int ITEM_HEADLINES = 1;

        private LayoutInflater mInflater;
        private DisplayImageOptions mDisplayOptions;
        private ImageLoader mImageLoader;

        SquareTalkAdapter(Context context, List<SquareTalkInfo1> objects) {
            super(context, 0, objects);
            // Makes the fragment's talkList share the adapter's list, which the like handler
            // relies on when it changes counts in place.
            talkList = objects;
            mInflater = LayoutInflater.from(context);

            mImageLoader = ImageLoader.getInstance();
            // Avatars are loaded with the thumbnail display options from ImageUtils.
            mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
                    ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Only a new row is inflated and given a ViewHolder; a recycled row keeps its holder
            // in the tag and is rebound below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_square_talk, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }

            final SquareTalkInfo1 info = getItem(position);
            final ViewHolder holder = (ViewHolder) convertView.getTag();

            mImageLoader.displayImage(info.getHeadPortrait(), holder.mSquareIcon, mDisplayOptions);
            holder.mSquareName.setText(info.getNickName());
            holder.mSquareDate.setText(info.getCreateDate());
            holder.mSquareContent.setText(info.getContent());
            // A follow status of 0 shows the plain icon; any other value shows the liked icon.
            if(info.getFollowStatus() == 0) {
                holder.mSquareZanIcon.setImageResource(R.drawable.square_zan);
            }else {
                holder.mSquareZanIcon.setImageResource(R.drawable.square_zan_ok);
            }
            // A count of 0 shows a word label instead of the number, and the reply count below
            // follows the same rule.
            if(info.getFollowNum() != 0){
                holder.mSquareZan.setText(info.getFollowNum()+"");
            }else {
                holder.mSquareZan.setText("赞");
            }

            if(info.getReplyNum() != 0){
                holder.mSquareComment.setText(info.getReplyNum()+"");
            }else {
                holder.mSquareComment.setText("评论");
            }

            final List<PictureInfo> listPic = info.getPicLinkList();
            // The picture grid is inflated from its stub only when the talk has pictures; once
            // inflated it stays on that row view.
            if (listPic != null && !listPic.isEmpty()) {
                holder.inflateThumbnailGrpStubIfNeeded();
            }

            // A recycled row that already has a grid still gets the current talk's list, even when
            // it is null or empty, so the grid never keeps the previous talk's pictures.
            if (holder.mSquareThumbnailGroup != null) {
                SquareTalkFragment1.setPictureInfoList(holder.mSquareThumbnailGroup, listPic);
            }

            // A new listener is set on every bind, capturing this position's info and holder, so a
            // recycled row never acts on its previous talk.
            holder.mSquareZanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    releaseId = info.getId();
                    AccountManager am = AccountManager.get(getContext());
                    AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
                    // Without an auth token, no count changes and the login screen opens instead.
                    if(authToken != null){
                        // The count and icon change here before the request is sent; a failed request
                        // reloads the list, which brings back the server's state.
                        if(info.getFollowStatus() == 0){
                            // talkList is the same list the adapter was built on, so info is this
                            // element and reads the new count at once. Example: not liked, count
                            // 3, becomes liked with count 4 and label "4"; unliking from 1 gives 0
                            // and shows the word label.
                            talkList.get(position).setFollowNum(info.getFollowNum()+1);
                            talkList.get(position).setFollowStatus(1);
                            holder.mSquareZanIcon.setImageResource(R.drawable.square_zan_ok);
                            if(info.getFollowNum() != 0){
                                holder.mSquareZan.setText(info.getFollowNum()+"");
                            }else {
                                holder.mSquareZan.setText("赞");
                            }
                        }else {
                            // Unlike path: the count drops by one and the status returns to 0,
                            // which the icon and label then reflect.
                            talkList.get(position).setFollowNum(info.getFollowNum()-1);
                            talkList.get(position).setFollowStatus(0);
                            holder.mSquareZanIcon.setImageResource(R.drawable.square_zan);
                            if(info.getFollowNum() != 0){
                                holder.mSquareZan.setText(info.getFollowNum()+"");
                            }else {
                                holder.mSquareZan.setText("赞");
                            }
                        }
                        // The request is built after the row has been updated, so the new state
                        // shows before any server reply.
                        SquareTalkAPI api = new SquareTalkAPI(getContext(), authToken);
                        RequestListener zanListener = new RequestListener() {
                            @Override
                            public void onComplete(Object response) {
                                Log.d("请求点赞返回的信息：", response.toString());
                                SquareTalkZanInfo zanInfo = JSONUtils.fromJson(response.toString(), SquareTalkZanInfo.class);
                            }

                            @Override
                            public void onException(RequestException e) {
                                // the server's like state replaces the one toggled above
                                onListRefresh();
                            }
                        };
                        RequestListenerWrapper zanRequestListener = new RequestListenerWrapper(zanListener);
                        // releaseId was set at the start of this click, so it holds this row's
                        // talk id.
                        api.showZan(releaseId, 1, zanRequestListener);
                    }else{
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
            // Popup menu: delete one's own talk, or report someone else's.
            holder.mSquareExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountManager am = AccountManager.get(getContext());
                    AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
                    if(authToken != null){
                        releaseId = info.getId();
                        memberId = info.getMemberId();
                        View popupView = mInflater.inflate(R.layout.square_pop, null, false);
                        // Width 118 and height 69 in pixels; the final true makes the popup
                        // focusable so it takes key and touch focus.
                        popupWindow = new PopupWindow(popupView,118,69,true);
                        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
                        // A background drawable, here a transparent one, lets the popup close on
                        // outside touches and on back.
                        popupWindow.setBackgroundDrawable(cd);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        // With NO_GRAVITY the coordinates are screen offsets, placing the popup at
                        // the button's bottom-right corner. Example: a 48×48 button at (600, 300)
                        // puts the popup at (648, 348).
                        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth(), location[1] + v.getHeight());
                        final LinearLayout delete = (LinearLayout)popupView.findViewById(R.id.square_delete_layout);
                        final LinearLayout report = (LinearLayout)popupView.findViewById(R.id.square_report_layout);
                        // Only one entry stays visible: delete when the signed-in member wrote the
                        // talk, report otherwise.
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
                                            // The token is read again when the user confirms, not
                                            // reused from the menu tap.
                                            AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
                                            SquareTalkAPI api = new SquareTalkAPI(getContext(), authToken);
                                            RequestListener deleteListener = new RequestListener() {
                                                @Override
                                                public void onComplete(Object response) {
                                                    UIUtils.showToast(getContext(), "删除成功！");
                                                    // After a successful delete the list is reloaded
                                                    // from the server, which removes the deleted row.
                                                    onListRefresh();
                                                }

                                                @Override
                                                public void onException(RequestException e) {
                                                }
                                            };
                                            RequestListenerWrapper deleteRequestListener = new RequestListenerWrapper(deleteListener);
                                            // releaseId is read when the user confirms, so it
                                            // names the talk whose button was tapped most
                                            // recently.
                                            api.deleteTalk(releaseId, deleteRequestListener);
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
                                    // The order of these labels matters: the chosen item's index
                                    // is what the report request sends.
                                    String[] arrayReport = {"泄露隐私","人身攻击","淫秽色情","垃圾广告","敏感信息","其他"};
                                    Dialog alertDialog = new AlertDialog.Builder(getContext()).
                                            setTitle("选择举报原因").
                                            setItems(arrayReport, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    AccountManager am = AccountManager.get(getContext());
                                                    AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
                                                    SquareTalkAPI api = new SquareTalkAPI(getContext(), authToken);
                                                    RequestListener reportListener = new RequestListener() {
                                                        @Override
                                                        public void onComplete(Object response) {
                                                            UIUtils.showToast(getContext(), "举报成功！");
                                                        }

                                                        @Override
                                                        public void onException(RequestException e) {
                                                        }
                                                    };
                                                    RequestListenerWrapper reportRequestListener = new RequestListenerWrapper(reportListener);
                                                    // which is the index of the chosen reason, 0 to 5;
                                                    // picking the third label sends 2.
                                                    api.reportTalk(releaseId, which, reportRequestListener);
                                                }
                                            }).
                                            create();
                                    alertDialog.show();
                                }
                            });
                        }

                    }else{
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the row's child views, looked up once per inflated row, so rebinding skips
         * findViewById.
         */
        private final class ViewHolder {
            View mRootView;

            ImageView mSquareIcon;
            TextView mSquareName;
            TextView mSquareDate;
            TextView mSquareContent;
            LinearLayout mSquareZanLayout;
            ImageView mSquareExpand;
            TextView mSquareZan;
            ImageView mSquareZanIcon;
            TextView mSquareComment;

            GridLayout mSquareThumbnailGroup;


            ViewHolder(View view) {
                mRootView = view;

                mSquareIcon = (ImageView) view.findViewById(R.id.square_icon);
                mSquareName = (TextView) view.findViewById(R.id.square_name);
                mSquareDate = (TextView) view.findViewById(R.id.square_date);
                mSquareContent = (TextView) view.findViewById(R.id.square_content);
                mSquareZanLayout = (LinearLayout) view.findViewById(R.id.square_layout_zan);
                mSquareExpand = (ImageView) view.findViewById(R.id.bt_expand);
                mSquareZan = (TextView) view.findViewById(R.id.square_zan);
                mSquareZanIcon = (ImageView) view.findViewById(R.id.square_zan_icon);
                mSquareComment = (TextView) view.findViewById(R.id.square_comment);
            }

            /**
             * A ViewStub can be inflated only once and leaves the view tree afterwards, so the
             * null check prevents a second lookup and inflate on a recycled row.
             */
            public void inflateThumbnailGrpStubIfNeeded() {

                if (mSquareThumbnailGroup == null) {

                    ViewStub grpStub = (ViewStub) mRootView.findViewById(R.id.square_stub_thumbnailGroup);

                    mSquareThumbnailGroup = (GridLayout) grpStub.inflate();

                }
            }
        }
    }
    /**
     * Static helper that fills a thumbnail grid through ThumbnailGroupUtils; getView uses it for
     * each row's pictures.
     */
    public static void setPictureInfoList(GridLayout inGroup, List<PictureInfo> listPic) {

        ThumbnailGroupUtils.setPictureInfos(inGroup, listPic );

    }
    @Override
    public void onResume() {
        super.onResume();
        // The feed reloads on every resume, including when returning from the comment screen, so
        // reply counts and like state are current.
        onListRefresh();
        Log.w(STAT_TAG, "SquareTalkFragment.OnResume()");
        // Paired with onPageEnd in onPause under the same page name, so the statistics record how
        // long the feed was shown.
        StatService.onPageStart(getActivity(), "SquareTalkFragment");

    }
    @Override
    public void onPause() {
        Log.w(STAT_TAG, "SquareTalkFragment.onPause()");
        super.onPause();
        StatService.onPageEnd(getActivity(), "SquareTalkFragment");

    }



}
