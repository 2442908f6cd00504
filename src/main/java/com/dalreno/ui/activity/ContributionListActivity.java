/*
 * Shows the user's contributions as a card list backed by a cursor loader over the local
 * contributions provider, and fetches pages from the network to fill it. initDataSource registers
 * a local broadcast receiver and starts the loader; when the loader delivers an empty cursor,
 * onRefresh asks the API for the newest page. Scrolling to the end asks for the page after the
 * last row. Each request goes through a TimelineListener that parses the JSON and appends it to
 * the provider, and the result reaches onComplete or onException, which update the empty view,
 * pull-to-refresh state and load-more footer. Rows with no cid are pending uploads whose retry and
 * delete buttons call back into onItemAction.
 */
package com.dalreno.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalreno.Constants;
import com.dalreno.R;
import com.dalreno.account.AccountUtils;
import com.dalreno.account.AuthToken;
import com.dalreno.manager.ContributeManager;
import com.dalreno.model.ContributeStatus;
import com.dalreno.model.PictureInfo;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.ContributeAPI;
import com.dalreno.provider.StatusesContract;
import com.dalreno.provider.util.ContributionsUtils;
import com.dalreno.ui.util.ContributionViewsUtils;
import com.dalreno.ui.widget.LoadMoreView;
import com.dalreno.ui.widget.OnItemActionListener;
import com.dalreno.util.CursorUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.UIUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The activity is itself the callback for list clicks, row actions, pull-to-refresh, footer
 * paging, request results and the cursor loader, so all of these share the fields below.
 */
public class ContributionListActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnItemActionListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, LoadMoreView.OnLoadMoreListener,
        RequestListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = ContributionListActivity.class.getSimpleName();

    /**
     * Bundle key for the row id bound that getSinceRowId computes and onCreateLoader hands to
     * ContributionsUtils.createLoader.
     */
    private static final String ARG_SINCE_ROW_ID = "since_row_id";

    private Adapter mListAdapter;
    private PullToRefreshListView mWrapperListView;
    private View mEmptyView;
    private ProgressBar mEmptyProgress;
    private TextView mEmptyText;
    private LoadMoreView mLoadMoreView;

    /**
     * Listener of the latest request; requestTimeline calls cancelRequest on it before starting
     * another, so only one request is tracked at a time.
     */
    private RequestListenerWrapper mRequestListener;
    private TimelineListener mRefreshListener;
    private TimelineListener mLoadMoreListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initDataSource, because the loader callbacks and onRefresh use
        // the adapter, empty view and footer it creates.
        setContentView(R.layout.list_content_ptr);
        initViews();
        initDataSource();
    }

    private void initViews() {
        mWrapperListView = (PullToRefreshListView) findViewById(R.id.list);
        ListView listView = mWrapperListView.getRefreshableView();

        Resources resources = getResources();
        // A transparent divider with a small-margin height leaves a gap between cards rather than
        // a drawn line.
        listView.setDivider(resources.getDrawable(android.R.color.transparent));
        listView.setDividerHeight(resources.getDimensionPixelOffset(R.dimen.margin_small));

        // Default empty view
        mEmptyView = findViewById(android.R.id.empty);
        mEmptyProgress = (ProgressBar) mEmptyView.findViewById(R.id.progress);
        mEmptyText = (TextView) mEmptyView.findViewById(R.id.text);
        mEmptyText.setText(R.string.contributions_empty);
        mWrapperListView.setEmptyView(mEmptyView);

        // Footer view.
        mLoadMoreView = new LoadMoreView(this);
        mLoadMoreView.setOnLoadMoreListener(this);
        mLoadMoreView.setVisibility(View.GONE);
        listView.addFooterView(mLoadMoreView);

        mListAdapter = new Adapter(this, this);
        mWrapperListView.setAdapter(mListAdapter);
        mWrapperListView.setOnItemClickListener(this);
        mWrapperListView.setOnRefreshListener(this);
        mWrapperListView.setOnLastItemVisibleListener(this);
        // Pull-to-refresh stays off until the first load settles: onLoadFinished with rows or
        // onComplete on an empty list turns it on.
        mWrapperListView.setPullToRefreshEnabled(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position counts the wrapped ListView's header views, so their number is
        // subtracted to get the adapter index; with one header, position 1 is adapter item 0.
        ListView listView = mWrapperListView.getRefreshableView();
        int hdrViewCount = listView.getHeaderViewsCount();
        Cursor cursor = (Cursor) mListAdapter.getItem(position - hdrViewCount);
        // A null cid marks a row that is still pending upload (the adapter shows it as sending or
        // failed), so a click on it opens nothing.
        if (CursorUtils.isNullOrThrow(cursor, "cid")) {
            // unavailable, pending.
        } else {
            // The ContributeStatus is rebuilt from the cursor columns and sent to the detail
            // screen as JSON, with the pictures column parsed as a JSON list of PictureInfo.
            ContributeStatus status = new ContributeStatus();
            status.setStatus(CursorUtils.getIntOrThrow(cursor, "state"));
            status.setId(CursorUtils.getLongOrThrow(cursor, "cid"));
            status.setReleaseTime(CursorUtils.getStringOrThrow(cursor, "_timestamp"));
            status.setContent(CursorUtils.getStringOrThrow(cursor, "content"));
            status.setReply(CursorUtils.getStringOrThrow(cursor, "reply"));
            String pictures = CursorUtils.getStringOrThrow(cursor, "pictures");
            Type type = new TypeToken<List<PictureInfo>>() {
            }.getType();

            List<PictureInfo> picLinks = JSONUtils.fromJson(pictures, type);
            status.setPicLinkList(picLinks);

            Intent intent = new Intent(this, ContributionContentActivity.class);
            intent.putExtra("com.dalreno.extra.status_json", JSONUtils.toJson(status));
            // id is the adapter's row id, taken from the cursor's _id column.
            intent.putExtra(ContributionContentActivity.EXTRA_ROW_ID, id);

            startActivity(intent);
        }
    }

    @Override
    public void onItemAction(View view, int action, int position) {
        // position comes from cursor.getPosition at bind time, so it is already an adapter index
        // and getItemId returns that row's _id.
        long rowID = mListAdapter.getItemId(position);
        Uri uri = ContentUris.withAppendedId(StatusesContract.Contributions.CONTENT_URI, rowID);
        switch (action) {
            case Adapter.ACTION_DELETE: {
                ContentResolver resolver = getContentResolver();
                resolver.delete(uri, null, null);
                break;
            }
            // Retry hands the row's content URI to ContributeManager; the adapter has already
            // changed the row label to sending before calling here.
            case Adapter.ACTION_RETRY: {
                ContributeManager manager = ContributeManager.getInstance(this);
                manager.startContribute(uri);
                break;
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        onRefresh();
    }

    /**
     * True only when neither the empty-view spinner nor a pull-to-refresh is showing.
     */
    public boolean canRefresh() {
        return mEmptyProgress.getVisibility() != View.VISIBLE && !mWrapperListView.isRefreshing();
    }

    public void onRefresh() {
        // maxID 0 asks for the newest page, and max row id 0 matches the value initDataSource
        // gives getSinceRowId.
        requestTimeline(0, new TimelineListener(this, 0, this));
    }

    @Override
    public void onLastItemVisible() {
        // Reaching the end clears the manual mode set after a failed load-more, then loads the
        // next page if the footer allows it.
        if (mLoadMoreView.isInManualLoadingMode())
            mLoadMoreView.setManualLoadingMode(false);
        if (mLoadMoreView.canLoadMore())
            onLoadMore();
    }

    @Override
    public void onLoadMore() {
        // The last adapter row supplies the paging bounds: its cid becomes maxID for the API and
        // its _id the listener's max row id; an empty adapter requests nothing.
        int lastPos = mListAdapter.getCount() - 1;
        if (lastPos >= 0) {
            Cursor cursor = (Cursor) mListAdapter.getItem(lastPos);
            long maxID = CursorUtils.getLongOrThrow(cursor, "cid");
            long maxRowID = CursorUtils.getLongOrThrow(cursor, "_id");
            requestTimeline(maxID, new TimelineListener(this, maxRowID, this));
        }
    }

    private void requestTimeline(long maxID, RequestListenerWrapper listener) {
        if (mRequestListener != null) {
            mRequestListener.cancelRequest();
        }
        // A new ContributeAPI is built for each request using the default account's token.
        AuthToken token = AccountUtils.getDefaultAccountAuthToken(this);
        ContributeAPI api = new ContributeAPI(this, token);
        mRequestListener = listener;
        // The count matches the page size given to getSinceRowId.
        api.timeline(0, maxID, Constants.PAGE_COUNT, Constants.PAGE_START, mRequestListener);
    }

    @Override
    public void onComplete(Object response) {
        // Runs for refreshes and load-mores alike.
        UIUtils.showToast(this, R.string.load_succeeded);
        // An empty adapter after success means nothing came back, so pull-to-refresh is enabled
        // for a later retry, the spinner stops and the empty text is shown.
        if (mListAdapter.isEmpty()) {
            if (!mWrapperListView.isPullToRefreshEnabled())
                mWrapperListView.setPullToRefreshEnabled(true);
            mWrapperListView.onRefreshComplete();
            // Empty view
            mEmptyProgress.setVisibility(View.GONE);
            mEmptyText.setVisibility(View.VISIBLE);
            mEmptyText.setText(R.string.contributions_empty);
        } else {
            mWrapperListView.onRefreshComplete();
            // With rows present, only the refresh indicator and the footer's loading state need
            // ending.
            mLoadMoreView.onLoadMoreCompleted(false);
        }
    }

    @Override
    public void onException(RequestException e) {
        UIUtils.showToast(this, R.string.load_failed);
        e.printStackTrace();
        // On failure with no rows, the empty view shows contributions_empty_2 and becomes tappable
        // to retry.
        if (mListAdapter.isEmpty()) {
            mWrapperListView.onRefreshComplete();
            // empty view
            mEmptyProgress.setVisibility(View.GONE);
            mEmptyText.setVisibility(View.VISIBLE);
            mEmptyText.setText(R.string.contributions_empty_2);
            mEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener is removed and the view made unclickable before
                    // refreshing, so repeated taps cannot start several requests before a result
                    // comes back.
                    mEmptyView.setClickable(false);
                    mEmptyView.setOnClickListener(null);
                    // empty view
                    mEmptyProgress.setVisibility(View.VISIBLE);
                    mEmptyText.setVisibility(View.GONE);
                    onRefresh();
                }
            });
        } else {
            mWrapperListView.onRefreshComplete();
            // With rows present, the footer switches to manual mode; onLastItemVisible clears it
            // the next time the end is reached.
            mLoadMoreView.setManualLoadingMode(true);
        }
    }

    private void initDataSource() {
        try {
            // The receiver gets local contribute-completed broadcasts; because the filter lists a
            // data type, only intents carrying that contributions item MIME type match.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.dalreno.action.CONTRIBUTE_MANAGER.CONTRIBUTE_COMPLETED");
            filter.addDataType("vnd.android.cursor.item/vnd.com.dalreno.statusesstatuses_contributions");
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }
        // The arguments 0 and PAGE_COUNT are the same max row id and page size that
        // TimelineListener passes after a response.
        long sinceRowId = ContributionsUtils.getSinceRowId(this, 0, Constants.PAGE_COUNT);
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_SINCE_ROW_ID, sinceRowId);
        // Loader id 0; initLoader reuses an existing loader with that id, which then redelivers
        // its last cursor to onLoadFinished.
        getSupportLoaderManager().initLoader(0, arguments, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // initDataSource always puts this key; Bundle.getLong would return 0 if it were absent.
        long sinceRowId = args.getLong(ContributionListActivity.ARG_SINCE_ROW_ID);
        return ContributionsUtils.createLoader(this, sinceRowId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves closing the old cursor to the loader, which owns it.
        mListAdapter.swapCursor(data);
        // An empty local store triggers a network refresh, whose result arrives in onComplete or
        // onException.
        if (data.getCount() == 0) {
            onRefresh();
        } else {
            mWrapperListView.setPullToRefreshEnabled(true);
            if (mLoadMoreView.getVisibility() == View.GONE) {
                mLoadMoreView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so it never reads a cursor the loader is about to close.
        mListAdapter.swapCursor(null);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only failures are handled: rebinding makes pending rows check isInContributeQueue
            // again, so a failed one switches to the not-sent label with retry and delete.
            boolean succeeded = intent.getBooleanExtra("com.dalreno.extra.CONTRIBUTE_MANAGER.RESULT", false);
            if (!succeeded) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contribute_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add action opens the screen for writing a new contribution.
        if (item.getItemId() == R.id.action_add) {
            startActivity(new Intent(this, ContributionUpdateActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initDataSource.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Static, holding the activity only through a WeakReference, so a pending request does not
     * keep a destroyed activity alive; the application context and account are captured at
     * construction, so results are stored under the account that was current when the request
     * began.
     */
    private static class TimelineListener extends RequestListenerWrapper {
        private final Context mAppContext;
        private final String mCurrentAccount;
        private final long mMaxRowId;
        private WeakReference<ContributionListActivity> mActivityRef;

        private TimelineListener(ContributionListActivity activity, long maxRowId, RequestListener listener) {
            super(listener);
            mActivityRef = new WeakReference<>(activity);
            mAppContext = activity.getApplicationContext();
            mCurrentAccount = AccountUtils.getDefaultAccount(mAppContext);
            mMaxRowId = maxRowId;
        }

        @Override
        protected Object onPrepareComplete(Object response) {
            Type type = new TypeToken<WrapperList<ContributeStatus>>() {
            }.getType();
            // The response text is parsed as a WrapperList, and only a page with content is
            // appended to the provider under the captured account.
            WrapperList<ContributeStatus> timeline = JSONUtils.fromJson(response.toString(), type);
            if (timeline.hasContent()) {
                ContributionsUtils.append(mAppContext, timeline.getContent(), mCurrentAccount);
            }
            // Uses the same page size as initDataSource, with this request's max row id (0 for a
            // refresh).
            long sinceRowId = ContributionsUtils.getSinceRowId(mAppContext, mMaxRowId, Constants.PAGE_COUNT);
            ContributionListActivity activity = mActivityRef.get();
            if (activity != null) {
                Bundle arguments = new Bundle();
                arguments.putLong(ARG_SINCE_ROW_ID, sinceRowId);
            }
            return super.onPrepareComplete(response);
        }
    }

    /**
     * Column indexes are resolved once per cursor in swapCursor, and parsed picture lists are
     * cached by row, so bindView only reads columns and sets views.
     */
    private static class Adapter extends CursorAdapter {
        private int mRowIDColumn;
        private int mCIDColumn;
        private int mTimestampColumn;
        private int mContentColumn;
        private int mPicturesColumn;
        private int mStateColumn;
        private int mFlagColumn;

        /**
         * The default sizeOf counts entries, so the cache holds up to 128 parsed lists.
         */
        private final LruCache<String, List<PictureInfo>> mLruCache = new LruCache<>(128);

        /**
         * Action codes passed from the row buttons to onItemAction.
         */
        public static final int ACTION_RETRY = 0;
        public static final int ACTION_DELETE = 1;

        private final LayoutInflater mInflater;
        private OnItemActionListener mOnItemActionListener;

        public Adapter(Context context, OnItemActionListener onItemActionListener) {
            // No cursor and flags 0 mean no automatic requery or content observer; cursors arrive
            // only through swapCursor.
            super(context, null, 0);
            mInflater = LayoutInflater.from(context);
            mOnItemActionListener = onItemActionListener;
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            // Indexes are looked up before super.swapCursor, which notifies the list and can
            // trigger bindView with the new cursor.
            findColumnsIfNeeded(newCursor);
            return super.swapCursor(newCursor);
        }

        /**
         * A null cursor keeps the old indexes; getColumnIndexOrThrow throws
         * IllegalArgumentException if any listed column is missing.
         */
        private void findColumnsIfNeeded(Cursor cursor) {
            if (null != cursor) {
                mRowIDColumn = cursor.getColumnIndexOrThrow("_id");
                mCIDColumn = cursor.getColumnIndexOrThrow("cid");
                mTimestampColumn = cursor.getColumnIndexOrThrow("_timestamp");
                mContentColumn = cursor.getColumnIndexOrThrow("content");
                mPicturesColumn = cursor.getColumnIndexOrThrow("pictures");
                mStateColumn = cursor.getColumnIndexOrThrow("state");
                mFlagColumn = cursor.getColumnIndexOrThrow("flag");
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View convertView = mInflater.inflate(R.layout.list_item_contribute_status, parent, false);
            // The holder is stored as the view's tag so bindView reuses the view lookups instead
            // of repeating them.
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            bindTitleViews(context, cursor, holder);
            bindContentViews(context, cursor, holder);
        }

        private void bindTitleViews(Context context, Cursor cursor, final ViewHolder holder) {
            int state = cursor.getInt(mStateColumn);
            ContributionViewsUtils.setState(holder.stateImage, holder.stateText, state);

            String timestamp = cursor.getString(mTimestampColumn);
            ContributionViewsUtils.setTimestamp(holder.yearText, holder.monthdayText, holder.weekdayText, timestamp);

            // The position is captured at bind time for the button callbacks, which onItemAction
            // maps back to a row id.
            final int position = cursor.getPosition();
            long rowID = cursor.getLong(mRowIDColumn);
            // No cid means not yet stored on the server: a row still in ContributeManager's queue
            // reads as sending with no buttons, any other reads as not sent and gets retry and
            // delete.
            if (cursor.isNull(mCIDColumn)) {
                ContributeManager mgr = ContributeManager.getInstance(context);
                if (mgr.isInContributeQueue(rowID)) {
                    holder.stateText.setText(R.string.contribute_state_sending);
                    holder.setRetryAndMoreViewVisibilityIfExisted(View.GONE);
                } else {
                    holder.stateText.setText(R.string.contribute_state_sending_none);
                    holder.inflateRetryAndMoreViewIfNeeded();
                    holder.setRetryAndMoreViewVisibilityIfExisted(View.VISIBLE);
                    // Listeners are set again on every bind because recycled views move between
                    // rows and must report the current position.
                    holder.retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row switches to sending and hides its buttons at once, before
                            // the retry request is handed to the listener.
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
                // A server row hides the button container in case a recycled view had inflated it
                // for a pending row.
                holder.setRetryAndMoreViewVisibilityIfExisted(View.GONE);
            }
        }

        private void bindContentViews(Context context, Cursor cursor, ViewHolder holder) {
            String content = cursor.getString(mContentColumn);
            ContributionViewsUtils.setContent(holder.contentText, content);
            List<PictureInfo> pictureInfos = getThumbnailInfoList(cursor);
            if (null != pictureInfos && !pictureInfos.isEmpty()) {
                // The thumbnail stub is inflated once per view, on the first row with pictures; a
                // recycled view that has a group still gets setPictureInfoList for rows with an
                // empty or null list.
                holder.inflateThumbnailGrpStubIfNeeded();
            }
            if (holder.thumbnailGroup != null) {
                ContributionViewsUtils.setPictureInfoList(holder.thumbnailGroup, pictureInfos);
            }
        }

        private List<PictureInfo> getThumbnailInfoList(Cursor cursor) {
            // The key joins the row id and the raw pictures JSON, so changed JSON for the same row
            // misses the cache; row 42 with "[]" gives "42[]". Only non-empty lists are cached, so
            // empty or null results are parsed again on each bind.
            String key = cursor.getLong(mRowIDColumn) + cursor.getString(mPicturesColumn);
            List<PictureInfo> pictureInfos = mLruCache.get(key);
            if (pictureInfos == null) {
                Type type = new TypeToken<List<PictureInfo>>() {
                }.getType();

                String jsonStr = cursor.getString(mPicturesColumn);
                pictureInfos = JSONUtils.fromJson(jsonStr, type);
                if (pictureInfos != null && !pictureInfos.isEmpty())
                    mLruCache.put(key, pictureInfos);
            }
            return pictureInfos;
        }

        /**
         * Inner class holding one row's views; the retry container and thumbnail grid stay null
         * until their stubs are inflated.
         */
        private class ViewHolder {
            private final View rootView;
            ImageView stateImage;
            CheckedTextView stateText;
            TextView yearText, monthdayText, weekdayText;

            TextView contentText;

            GridLayout thumbnailGroup;

            View containerView;
            Button retryButton;
            Button deleteButton;

            ViewHolder(View view) {
                rootView = view;

                stateImage = (ImageView) view.findViewById(R.id.state);
                stateText = (CheckedTextView) view.findViewById(R.id.stateDesc);

                yearText = (TextView) view.findViewById(R.id.year);
                monthdayText = (TextView) view.findViewById(R.id.month_day);
                weekdayText = (TextView) view.findViewById(R.id.week_day);

                contentText = (TextView) view.findViewById(R.id.content);

            }

            /**
             * Does nothing until the retry stub has been inflated.
             */
            public void setRetryAndMoreViewVisibilityIfExisted(int visibility) {
                if (containerView != null) {
                    containerView.setVisibility(visibility);
                }
            }

            /**
             * A ViewStub can be inflated only once, so the null check makes later calls reuse the
             * inflated container and buttons.
             */
            public void inflateRetryAndMoreViewIfNeeded() {
                if (containerView == null) {
                    ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.stub_retry_and_more);
                    containerView = viewStub.inflate();
                    retryButton = (Button) containerView.findViewById(R.id.retry);
                    deleteButton = (Button) containerView.findViewById(R.id.delete);
                }
            }

            /**
             * Same single-inflation guard as for the retry stub, for the thumbnail grid.
             */
            public void inflateThumbnailGrpStubIfNeeded() {
                if (thumbnailGroup == null) {
                    ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.stub_thumbnailGroup);
                    thumbnailGroup = (GridLayout) viewStub.inflate();
                }
            }
        }
    }
}
