/*
 * Shows a paged list of MySquareTalkInfo posts and lets the user like, delete or report each one.
 * SquareTalkJoinFragment supplies the page loaders and the local cache to its base timeline
 * fragment, and MySquareTalkAdapter draws each row from the shared data list. Each like, delete or
 * report button builds a SquareTalkAPI call with the default account's token. A finished like or
 * delete calls onListRefresh, and so does every onResume. The adapter has to be created in
 * onActivityCreated before the base class asks for a LOADER_LOAD page, because that loader reads
 * the adapter's last item.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.content.LocalMySquareCache;
import com.dalreno.loader.MySquareTalkRequestLoader;
import com.dalreno.loader.NetworkRequestLoaderResult;
import com.dalreno.model.MySquareTalkInfo;
import com.dalreno.model.PictureInfo;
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

/**
 * A timeline fragment whose rows are MySquareTalkInfo entries; paging, refresh and the shared data
 * list come from BaseFeedsTimeLineFragment.
 */
public class SquareTalkJoinFragment extends
        BaseFeedsTimeLineFragment<MySquareTalkInfo> {

    private static final String TAG = SquareTalkJoinFragment.class
            .getSimpleName();

    /**
     * Set when a row is tapped and checked in onActivityResult, so a RESULT_OK with no prior tap
     * redraws nothing.
     */
    private MySquareTalkInfo mLastClickedSquareInfo;
    /**
     * Built in onActivityCreated; onCreatePageLoader and onListItemClick dereference it, so both
     * depend on that step having run.
     */
    private MySquareTalkAdapter mListAdapter;
    /**
     * Replaced by a new window on every tap of a row's expand button; the delete handler dismisses
     * whichever window was created last.
     */
    private PopupWindow popupWindow;
    /**
     * releaseId and memberId are static, so every instance of this fragment shares them. They hold
     * only the row whose menu or like button was touched last, and the delete and report handlers
     * read them when they fire.
     */
    private static long releaseId;
    private static String memberId;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must stay
     * even though it is empty.
     */
    public SquareTalkJoinFragment() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter wraps the list from getData(). It must exist before onCreatePageLoader runs
        // LOADER_LOAD, which reads it.
        mListAdapter = new MySquareTalkAdapter(getActivity(), getData());
        setListAdapter(mListAdapter);
    }

    @Override
    protected Loader<NetworkRequestLoaderResult<MySquareTalkInfo>> onCreatePageLoader(
            int direction, Bundle args) {
        Loader<NetworkRequestLoaderResult<MySquareTalkInfo>> loader;
        // LOADER_LOAD and LOADER_REFRESH get a MySquareTalkRequestLoader, and any other direction
        // goes to the base class.
        switch (direction) {
            case LOADER_LOAD:
                // Earlier page: load the items after the last one; an empty
                // list falls through to the default loader.
                int lastIndex = mListAdapter.getCount() - 1;
                if (lastIndex >= 0) {
                    MySquareTalkInfo mySquareTalkInfo = mListAdapter
                            .getItem(lastIndex);
                    // With 20 rows, lastIndex is 19 and the id of row 19 is passed as the third
                    // argument, so the next page is fetched relative to the oldest row shown.
                    loader = new MySquareTalkRequestLoader(getActivity(), 0,
                            mySquareTalkInfo.getId(), getDefaultPageCount());
                    break;
                }

            // The default label sits here so that LOADER_LOAD with an empty list falls through into it
            // and not into LOADER_REFRESH, which is still matched wherever it is placed.
            default:
                loader = super.onCreatePageLoader(direction, args);
                break;

            case LOADER_REFRESH:
                // Refresh passes 0 in both id slots, so it is not tied to any row on screen and
                // fetches the first page.
                loader = new MySquareTalkRequestLoader(getActivity(), 0, 0,
                        getDefaultPageCount());
                break;
        }
        return loader;
    }

    @Override
    protected SimpleCache<MySquareTalkInfo> getLocalCache() {
        // Returns the shared LocalMySquareCache instance for this context, which the base fragment
        // uses as its local store for these entries.
        return LocalMySquareCache.getInstance(getActivity());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Header and footer rows open nothing. The list position counts header views, so it is
        // shifted back by the header count before indexing the adapter.
        if (l.getAdapter().getItemViewType(position) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
            // With one header view, a tap at list position 3 becomes adapter index 2.
            position = position - l.getHeaderViewsCount();

            mLastClickedSquareInfo = mListAdapter.getItem(position);

            Intent intent = new Intent(getActivity(),
                    SquareTalkMyCommentActivity.class);

            // The whole tapped entry goes to SquareTalkMyCommentActivity as a JSON string, so that
            // activity needs no further lookup to show it.
            intent.putExtra("com.dalreno.extra.talks_my_comment_info",
                    JSONUtils.toJson(mLastClickedSquareInfo));
            startActivity(intent);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter is only redrawn from the data it already has; no loader is restarted here.
        if (Activity.RESULT_OK == resultCode && mLastClickedSquareInfo != null) {
            mListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * A SimpleCache stored under the name "square_my_square_talks" that serialises each entry to
     * JSON and parses it back, so fromString and toString must stay inverse to each other.
     */
    @SuppressWarnings("deprecation")
    private static class TalkCache extends SimpleCache<MySquareTalkInfo> {

        public TalkCache(Context context) {
            super(context, "square_my_square_talks");
        }

        @Override
        protected MySquareTalkInfo fromString(String content) {
            return JSONUtils.fromJson(content, MySquareTalkInfo.class);
        }

        @Override
        protected String toString(MySquareTalkInfo entry) {
            return JSONUtils.toJson(entry);
        }

    }

    /**
     * Static so the adapter can call it without a fragment reference; it hands the grid and the
     * list to ThumbnailGroupUtils.
     */
    public static void setPictureInfoList(GridLayout thumbnailGrp, List<PictureInfo> pictureInfos){
        ThumbnailGroupUtils.setPictureInfos(thumbnailGrp, pictureInfos);
    }

    /**
     * Inflates list_item_square_talk for each row and attaches the like and expand handlers that
     * call SquareTalkAPI.
     */
    private class MySquareTalkAdapter extends ArrayAdapter<MySquareTalkInfo> {

        private static final int ITEM_NEWS = 0;
        private static final int ITEM_HEADLINES = 1;

        private LayoutInflater mInflater;
        private ImageLoader mImageLoader;
        private DisplayImageOptions mDisplayOptions;

        MySquareTalkAdapter(Context context, List<MySquareTalkInfo> objects) {
            // The resource id is 0 because getView inflates its own layout and never relies on
            // ArrayAdapter's default view.
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
            mImageLoader = ImageLoader.getInstance();
            // Avatars are loaded with the thumbnail preset from ImageUtils, built once for all
            // rows.
            mDisplayOptions = ImageUtils.DefaultBuilderFactory
                    .createDisplayOptionsBuilder(ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL)
                    .build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A new row is inflated and given a ViewHolder only when the list has no recycled
            // view; a recycled view keeps the holder in its tag.
            if (convertView == null) {

                view = mInflater.inflate(R.layout.list_item_square_talk,
                        parent, false);

                view.setTag(new ViewHolder(view));
            } else {
                view = convertView;
            }


            // Declared final so the click listeners created below capture the entry this row is
            // currently bound to.
            final MySquareTalkInfo info = getItem(position);
            final ViewHolder holder = (ViewHolder) view.getTag();
            mImageLoader.displayImage(info.getHeadPortrait(),
                    holder.mSquareIcon, mDisplayOptions);
            holder.mSquareName.setText(info.getNickName());
            holder.mSquareDate.setText(info.getCreateDate());
            holder.mSquareContent.setText(info.getContent());



            // A count of 3 shows "3"; a count of 0 shows the text label instead of a zero.
            if (info.getFollowNum() != 0) {
                holder.mSquareZan.setText("" + info.getFollowNum());
            } else {
                holder.mSquareZan.setText("赞");
            }

            // Only a status of exactly 1 shows the liked icon here, whereas the like response
            // below treats any status above 0 as liked, so a status of 2 draws differently in the
            // two places.
            if (info.getFollowStatus() != 1) {
                holder.mSquareZanIcon.setImageResource(R.drawable.square_zan);
            } else {
                holder.mSquareZanIcon.setImageResource(R.drawable.square_zan_ok);
            }

            // The comment count uses the same rule as the like count: a number when it is
            // non-zero, the text label when it is 0.
            if (info.getReplyNum() != 0) {
                holder.mSquareComment.setText(info.getReplyNum() + "");
            } else {
                holder.mSquareComment.setText("评论");
            }



		        /* pictureInfo */
            List<PictureInfo> listPic = info.getPicLinkList();

            // Always a fresh list, empty when the entry has no picture list, so the grid never
            // receives null.
            List<PictureInfo> listPicArray = new ArrayList<PictureInfo>();
            if (listPic != null) {
                for (int i = 0; i < listPic.size(); i++) {
                    PictureInfo pictureInfo = listPic.get(i);
                    listPicArray.add(pictureInfo);
                }
            }

            // The stub is inflated only for rows that have pictures. A recycled row that
            // already has a grid still gets the list below, even an empty one.
            if (listPic != null && !listPic.isEmpty()) {
                holder.inflateThumbnailGrpStubIfNeeded();
            }
            // Still null for a row that has never shown pictures; once set, it stays for the life
            // of the recycled view.
            if (holder.mSquareThumbnailGroup != null) {
                setPictureInfoList(
                        holder.mSquareThumbnailGroup,
                        listPicArray);
            }

            // The listeners are set again on every bind, so a recycled row acts on its current
            // entry and not on the one it showed before.
            holder.mSquareZanLayout.setOnClickListener(new View.OnClickListener() {

                /*
                 * 点赞的按钮监听事件
                 */
                @Override
                public void onClick(View v) {

                    // The id is written to the shared static field before the request, and showZan
                    // reads it back from there.
                    releaseId = info.getId();
                    AccountManager am = AccountManager.get(getContext());
                    // The token comes from the default account at tap time, so a change of account
                    // takes effect on the next tap.
                    AuthToken authToken = am.getAuthToken(am
                            .getDefaultAccount());

                    SquareTalkAPI api = new SquareTalkAPI(getContext(),
                            authToken);

                    RequestListener zanListener = new RequestListener() {

                        @Override
                        public void onComplete(Object response) {
                            Log.d("请求点赞返回的信息：", response.toString());

                            // This local info holds the parsed like response and hides the row's
                            // entry of the same name inside this method.
                            SquareTalkZanInfo info = JSONUtils.fromJson(
                                    response.toString(),
                                    SquareTalkZanInfo.class);

                            int zanNum = info.getFollowNum();

                            int zanStatus = info.getFollowStatus();

                            // The row is updated from the response at once, and onListRefresh then
                            // reloads the list from the server.
                            if (zanNum != 0) {
                                holder.mSquareZan.setText(zanNum + "");
                            } else {
                                holder.mSquareZan.setText("赞");
                            }

                            if (zanStatus > 0) {

                                holder.mSquareZanIcon
                                        .setImageResource(R.drawable.square_zan_ok);
                            } else {
                                holder.mSquareZanIcon
                                        .setImageResource(R.drawable.square_zan);
                            }
                            onListRefresh();

                        }

                        @Override
                        public void onException(RequestException ex) {

                        }

                    };

                    RequestListenerWrapper zanRequestListener = new RequestListenerWrapper(
                            zanListener);

                    // The request runs through a RequestListenerWrapper around zanListener; a
                    // failure reaches the empty onException, so the row keeps its old state.
                    api.showZan(releaseId, 1, zanRequestListener);

                }

            });


        /*
         * 更多操作（删除/举报）按钮的监听事件
         */
            holder.mSquareExpand.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both statics are filled before the popup opens, so the delete and report
                    // handlers read this row's id and owner.
                    releaseId = info.getId();
                    memberId = info.getMemberId();
                    View popupView = mInflater.inflate(
                            R.layout.square_pop, null, false);
                    //创建Popupwindow的宽和高
                    popupWindow = new PopupWindow(popupView, 118, 69,
                            true);

                    // A transparent background keeps the popup's own layout visible while letting
                    // the window close when the user touches outside it.
                    ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
                    popupWindow.setBackgroundDrawable(cd);


                    int[] location = new int[2];
                    /*
                     * 获取View在屏幕中的绝对位置
                     */
                    v.getLocationOnScreen(location);

                    // The popup's top-left corner sits at the button's bottom-right corner: a
                    // 48x48 button at screen point (600, 300) puts it at (648, 348).
                    popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                            location[0] + v.getWidth(),
                            location[1] + v.getHeight());


                    /*
                     * 在popupwindow中放置控件，实现点击响应
                     */
                    LinearLayout delete = (LinearLayout) popupView
                            .findViewById(R.id.square_delete_layout);
                    LinearLayout report = (LinearLayout) popupView
                            .findViewById(R.id.square_report_layout);


                    AccountManager am = AccountManager.get(getContext());
                    AuthToken authToken = am.getAuthToken(am
                            .getDefaultAccount());


                    // Only one action is offered. If the row's member id matches the logged-in
                    // member, the user gets Delete; otherwise the user gets Report.
                    if (memberId.equals(authToken.getMemberId())) {
                        report.setVisibility(View.GONE);
                        /*
                         * 点击删除执行事件
                         */
                        delete.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The popup is closed before the confirmation dialog opens, so the
                                // two are never on screen together.
                                popupWindow.dismiss();
                                /*
                                 * 创建一个Dialog对话框提示用户确定删除
                                 */
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        getContext());
                                builder.setMessage("确定删除这条说说？");
                                builder.setTitle("删除提示");
                                builder.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();

                                                // The token is fetched again when the user confirms,
                                                // not reused from when the popup opened.
                                                AccountManager am = AccountManager
                                                        .get(getContext());
                                                AuthToken authToken = am
                                                        .getAuthToken(am
                                                                .getDefaultAccount());

                                                SquareTalkAPI api = new SquareTalkAPI(
                                                        getContext(), authToken);

                                                RequestListener deleteListener = new RequestListener() {

                                                    @Override
                                                    public void onComplete(
                                                            Object response) {

                                                        UIUtils.showToast(
                                                                getContext(),
                                                                "删除成功！");
                                                        // After the delete succeeds, a toast is shown and
                                                        // the list reloads, which removes the deleted row
                                                        // from the data.
                                                        onListRefresh();

                                                    }

                                                    @Override
                                                    public void onException(
                                                            RequestException ex) {

                                                    }

                                                };

                                                RequestListenerWrapper deleteRequestListener = new RequestListenerWrapper(
                                                        deleteListener);

                                                api.deleteTalk(releaseId,
                                                        deleteRequestListener);

                                            }
                                        });
                                // Cancel only closes the dialog; nothing is sent.
                                builder.setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();


                                /* 删除说说 结束 */
                            }
                        });
                    } else {
                        delete.setVisibility(View.GONE);
                        /*
                         * 点击举报执行事件
                         */
                        report.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Six reasons are listed, and the position of the one picked is
                                // sent as the reason code.
                                String[] arrayReport = {"泄露隐私", "人身攻击", "淫秽色情", "垃圾广告",
                                        "敏感信息", "其他"};

                                Dialog alertDialog = new AlertDialog.Builder(getContext())
                                        .setTitle("选择举报原因")
                                        .setItems(
                                                arrayReport,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {

                                                        AccountManager am = AccountManager
                                                                .get(getContext());
                                                        AuthToken authToken = am
                                                                .getAuthToken(am
                                                                        .getDefaultAccount());

                                                        SquareTalkAPI api = new SquareTalkAPI(
                                                                getContext(), authToken);

                                                        RequestListener reportListener = new RequestListener() {

                                                            @Override
                                                            public void onComplete(
                                                                    Object response) {

                                                                UIUtils.showToast(
                                                                        getContext(),
                                                                        "举报成功！");

                                                            }

                                                            @Override
                                                            public void onException(
                                                                    RequestException ex) {

                                                            }

                                                        };

                                                        RequestListenerWrapper reportRequestListener = new RequestListenerWrapper(
                                                                reportListener);

                                                        // The dialog's which index goes straight to
                                                        // reportTalk: picking the fourth reason sends 3. The
                                                        // list is not refreshed after a report.
                                                        api.reportTalk(releaseId, which,
                                                                reportRequestListener);

                                                    }
                                                }).create();
                                alertDialog.show();
                            }
                        });
                    }

                }
            });


            return view;
        }

        /**
         * Holds the row's child views, found once per inflated layout, so binding a recycled row
         * needs no further findViewById calls.
         */
        private final class ViewHolder {


            View mRootView;// 根view
            ImageView mSquareIcon;
            TextView mSquareName;
            TextView mSquareDate;
            TextView mSquareContent;
            LinearLayout mSquareZanLayout;
            ImageView mSquareExpand;
            TextView mSquareZan;
            ImageView mSquareZanIcon;
            TextView mSquareComment;

            // Note that ThumbnailGroup is a ViewStub in the layout.
            GridLayout mSquareThumbnailGroup;


            /**
             * The thumbnail grid is not looked up here; it stays null until
             * inflateThumbnailGrpStubIfNeeded runs for a row with pictures.
             */
            ViewHolder(View view) {
                mRootView = view;
                mSquareIcon = (ImageView) view.findViewById(R.id.square_icon);
                mSquareName = (TextView) view.findViewById(R.id.square_name);
                mSquareDate = (TextView) view.findViewById(R.id.square_date);
                mSquareContent = (TextView) view.findViewById(R.id.square_content);



                mSquareZanLayout = (LinearLayout) view
                        .findViewById(R.id.square_layout_zan);
                mSquareExpand = (ImageView) view.findViewById(R.id.bt_expand);
                mSquareZan = (TextView) view.findViewById(R.id.square_zan);
                mSquareZanIcon = (ImageView) view
                        .findViewById(R.id.square_zan_icon);
                mSquareComment = (TextView) view
                        .findViewById(R.id.square_comment);


            }

            public void inflateThumbnailGrpStubIfNeeded() {
                // The null check matters because an inflated ViewStub removes itself from the
                // layout, so a second lookup of the stub id would no longer find it.
                if (mSquareThumbnailGroup == null) {
                    ViewStub viewStub = (ViewStub) mRootView
                            .findViewById(R.id.square_stub_thumbnailGroup);
                    mSquareThumbnailGroup = (GridLayout) viewStub.inflate();
                }
            }


        }


    }



    /* 刷新界面 */
    @Override
    public void onResume() {
        // Every resume reloads the list, including a return from SquareTalkMyCommentActivity, so
        // changes made there appear without a manual refresh.
        super.onResume();
        onListRefresh();
    }

}
