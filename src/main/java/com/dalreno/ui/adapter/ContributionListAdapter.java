/*
 * Shows a list of contribution rows read from a Cursor, each with a state badge, a timestamp, the
 * content, a reply and an optional grid of picture thumbnails. swapCursor looks up the column
 * indexes that newView and bindView then use for every row. bindView fills the title part and then
 * the content part from the current cursor row. Rows without a cid can show a retry and delete
 * bar, whose clicks go to the OnItemActionListener along with the row's position. Parsed picture
 * lists are kept in an LRU cache so that scrolling does not parse the same JSON again.
 */
package com.dalreno.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.LruCache;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalreno.R;
import com.dalreno.manager.ContributeManager;
import com.dalreno.model.PictureInfo;
import com.dalreno.ui.util.ContributionViewsUtils;
import com.dalreno.ui.widget.OnItemActionListener;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The base CursorAdapter walks the cursor, calling newView for fresh row views and bindView for
 * every row shown.
 */
public class ContributionListAdapter extends CursorAdapter {
    /**
     * Action codes given to OnItemActionListener.onItemAction with the clicked row's position.
     */
    public static final int ACTION_RETRY = 0;
    public static final int ACTION_DELETE = 1;

    /**
     * Column indexes set in findColumnsIfNeeded. They stay 0 until a non-null cursor has been
     * swapped in, so binding needs swapCursor to run first.
     */
    private int mRowIDColumn;
    private int mCIDColumn;
    private int mTimestampColumn;
    private int mContentColumn;
    private int mPicturesColumn;
    private int mReplyColumn;
    private int mIsReplyColumn;
    private int mStateColumn;
    private int mFlagColumn;
    private int state;
    private Boolean isReply;

    private final LayoutInflater mInflater;
    /**
     * Parsed picture lists keyed by row _id and pictures value, holding at most 128 lists. Only
     * non-empty results are cached, so rows with no pictures are parsed again on every bind.
     */
    private final LruCache<String, List<PictureInfo>> mLruCache = new LruCache<String, List<PictureInfo>>(128);
    /**
     * May be null. Both click handlers check for null before calling it.
     */
    private OnItemActionListener mOnItemActionListener;

    /**
     * Starts with no cursor and flags 0, so rows only appear once swapCursor supplies data.
     */
    public ContributionListAdapter(Context context, OnItemActionListener listener) {
        super(context, null, 0);
        mInflater = LayoutInflater.from(context);
        mOnItemActionListener = listener;
    }

    /**
     * Column indexes are found before the base class swaps and notifies observers, so any bind
     * that follows reads the new cursor's layout.
     */
    @Override
    public Cursor swapCursor(Cursor c) {
        findColumnsIfNeeded(c);
        return super.swapCursor(c);
    }

    /**
     * Each getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks that column.
     * A null cursor keeps the indexes from before.
     */
    private void findColumnsIfNeeded(Cursor cursor) {
        if (cursor != null) {
            mRowIDColumn = cursor.getColumnIndexOrThrow("_id");
            mCIDColumn = cursor.getColumnIndexOrThrow("cid");
            mTimestampColumn = cursor.getColumnIndexOrThrow("_timestamp");
            mContentColumn = cursor.getColumnIndexOrThrow("content");
            mPicturesColumn = cursor.getColumnIndexOrThrow("pictures");
            mReplyColumn = cursor.getColumnIndexOrThrow("reply");
            mIsReplyColumn = cursor.getColumnIndexOrThrow("isReply");
            mStateColumn = cursor.getColumnIndexOrThrow("state");
            mFlagColumn = cursor.getColumnIndexOrThrow("flag");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Attaching is left to the list (false), while parent still supplies the layout params.
        View convertView = mInflater.inflate(R.layout.list_item_contribute_status, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached in newView, so recycled views reuse their looked-up and
        // stub-inflated children.
        ViewHolder holder = (ViewHolder) view.getTag();

        bindTitleViews(context, cursor, holder);
        bindContentViews(context, cursor, holder);

    }

    private void bindTitleViews(Context context, Cursor cursor, ViewHolder holder) {
        //设置稿件状态
        int state = cursor.getInt(mStateColumn);
        ContributionViewsUtils.setState(holder.stateImage, holder.stateText, state);

        // parseBoolean is true only for the text "true" in any case. A null or other value gives
        // false, and that row keeps the state from its column.
        Boolean isReply = Boolean.parseBoolean(cursor.getString(mIsReplyColumn));
        //设置是否回复
        if (isReply != null && isReply) {
            // When the row is marked as replied, 4 is passed in place of the stored state.
            state = 4;
            ContributionViewsUtils.setState(holder.stateImage, holder.stateText, state);
        } else {
            ContributionViewsUtils.setState(holder.stateImage, holder.stateText, state);
        }
        //设置投稿时间
        String timestamp = cursor.getString(mTimestampColumn);
        ContributionViewsUtils.setTimestamp(holder.yearText, holder.monthdayText, holder.weekdayText, timestamp);

        // Captured at bind time for the click handlers. Handlers are set again on every bind, so a
        // recycled view reports the row it now shows.
        final int position = cursor.getPosition();

        final long rowId = cursor.getLong(mRowIDColumn);
        // A null cid selects the unsent branch. The label reads sending while ContributeManager
        // still queues this row id. Otherwise the retry and delete bar is offered.
        if (cursor.isNull(mCIDColumn)) {
            if (ContributeManager.getInstance(context).isInContributeQueue(rowId)) {
                holder.stateText.setText(R.string.contribute_state_sending);
                holder.setRetryAndMoreViewVisibilityIfExisted(View.GONE);
            } else {
                holder.stateText.setText(R.string.contribute_state_sending_none);
                // The stub must be inflated before the buttons exist to receive listeners below.
                holder.inflateRetryAndMoreViewIfNeeded();
                holder.setRetryAndMoreViewVisibilityIfExisted(View.VISIBLE);

                holder.retryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The label and bar change at once on click, before the listener starts
                        // the retry.
                        holder.stateText.setText(R.string.contribute_state_sending);
                        holder.setRetryAndMoreViewVisibilityIfExisted(View.GONE);
                        if (mOnItemActionListener != null) {
                            mOnItemActionListener.onItemAction(v, ACTION_RETRY, position);
                        }
                    }
                });
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemActionListener != null) {
                            mOnItemActionListener.onItemAction(v, ACTION_DELETE, position);
                        }
                    }
                });
            }
        } else {
            // A recycled view may have shown the bar for an unsent row, so rows with a cid hide it
            // again.
            holder.setRetryAndMoreViewVisibilityIfExisted(View.GONE);
        }

    }

    private void bindContentViews(Context context, Cursor cursor, ViewHolder holder) {

        String content = cursor.getString(mContentColumn);
        ContributionViewsUtils.setContent(holder.contentText, content);

        String replyContent = cursor.getString(mReplyColumn);
        ContributionViewsUtils.setReply(holder.replyText, replyContent);

        // Comes from the cache or from parsing, and may be null or empty.
        List<PictureInfo> pictureInfos = getThumbnailInfoList(cursor);

        if (pictureInfos != null && !pictureInfos.isEmpty()) {
            // The grid stub is only inflated once a row has pictures, so text-only rows never
            // create it.
            holder.inflateThumbnailGrpStubIfNeeded();
        }

        // Once inflated for an earlier row, the grid stays, so a recycled view still gets this
        // row's list even when that list is null or empty.
        if (holder.thumbnailGroup != null) {
            ContributionViewsUtils.setPictureInfoList(holder.thumbnailGroup, pictureInfos);
        }
    }

    /**
     * The cache key is the _id with the pictures value, so a changed pictures value under the
     * same id is parsed again.
     */
    private List<PictureInfo> getThumbnailInfoList(Cursor cursor) {
        // The long is turned into text and joined to the JSON, e.g. id 12 with pictures "[...]"
        // gives the key "12[...]".
        String key = cursor.getLong(mRowIDColumn) + cursor.getString(mPicturesColumn);
        List<PictureInfo> pictureInfoList = mLruCache.get(key);
        if (pictureInfoList == null) {
            // The anonymous TypeToken subclass keeps the generic type List<PictureInfo>, which the
            // JSON parser needs to build PictureInfo elements.
            Type type = new TypeToken<List<PictureInfo>>() {
            }.getType();
            pictureInfoList = JSONUtils.fromJson(cursor.getString(mPicturesColumn), type);
            if (pictureInfoList != null && !pictureInfoList.isEmpty()) {
                mLruCache.put(key, pictureInfoList);
            }
        }
        return pictureInfoList;
    }

    /**
     * Caches one row's child views. The retry bar and thumbnail grid begin as null and are filled
     * from stubs on first use.
     */
    private class ViewHolder {

        ImageView stateImage;
        CheckedTextView stateText;
        TextView yearText;
        TextView monthdayText;
        TextView weekdayText;
        TextView contentText;
        TextView replyText;

        //inflated on demand from view stubs
        GridLayout thumbnailGroup;
        View containerView;
        Button retryButton;
        Button deleteButton;
        /**
         * Does nothing until the bar has been inflated, so hiding is safe to call on views that
         * never showed it.
         */
        public void setRetryAndMoreViewVisibilityIfExisted(int visibility) {
            if (containerView != null) {
                containerView.setVisibility(visibility);
            }
        }
        public void inflateRetryAndMoreViewIfNeeded() {
            if (containerView == null) {
                // A ViewStub can inflate only once and then leaves the hierarchy, so the null
                // check keeps this lookup from running again.
                ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.stub_retry_and_more);
                containerView = viewStub.inflate();
                retryButton = (Button) containerView.findViewById(R.id.retry);
                deleteButton = (Button) containerView.findViewById(R.id.delete);
            }
        }
        public void inflateThumbnailGrpStubIfNeeded() {
            if (thumbnailGroup == null) {
                ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.stub_thumbnailGroup);
                thumbnailGroup = (GridLayout) viewStub.inflate();
            }
        }

        /**
         * Kept so the stubs can be found later, after construction.
         */
        private final View rootView;

        ViewHolder(View view) {
            this.rootView = view;
            stateImage = (ImageView) view.findViewById(R.id.state);
            stateText = (CheckedTextView) view.findViewById(R.id.stateDesc);
            yearText = (TextView) view.findViewById(R.id.year);
            monthdayText = (TextView) view.findViewById(R.id.month_day);
            weekdayText = (TextView) view.findViewById(R.id.week_day);
            contentText = (TextView) view.findViewById(R.id.content);
            replyText = (TextView) view.findViewById(R.id.tvReply);
        }

    }
}
