/*
 * Shows a paged list of feed entries, newest id first, filled first from a local cache and then
 * from network requests. When the fragment is visible and its list is empty, a one-shot loader
 * reads the cache in the background. If the cache holds nothing, a pull request fetches the first
 * page. A pull-to-refresh replaces the list and writes each fetched entry to the cache. Reaching
 * the footer requests entries below the oldest id shown and appends them. One listener is kept per
 * request kind, so starting a new request cancels the old one of that kind, and both kinds report
 * back through onComplete or onException.
 */
package com.dalreno.deprecated;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalreno.Constants;
import com.dalreno.R;
import com.dalreno.loader.SimpleLoader;
import com.dalreno.model.ListEntry;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.ui.fragment.BaseFragment;
import com.dalreno.ui.widget.LoadMoreView;
import com.dalreno.util.SimpleCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * This fragment shows a feed in a list; ordered by id, newest first. The
 * majority of the code here is about paging and refreshing
 */
abstract class BaseFeedListFragment<T extends ListEntry> extends BaseFragment implements
        LoaderManager.LoaderCallbacks<WrapperList<T>>, Comparator<T>, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener,
        PullToRefreshBase.OnLastItemVisibleListener, LoadMoreView.OnLoadMoreListener, RequestListener {
    private static final String TAG = BaseFeedListFragment.class.getSimpleName();

    private static final String TAG_LOAD_FINISHED = "load_finished";

    // Content View Elements
    private TextView mEmptyView;
    protected PullToRefreshListView mListView;
    private LoadMoreView mLoadMoreView;

    private BaseFeedsAdapter<T> mListAdapter;

    /**
     * Holds at most one listener under REQUEST_PULL and one under REQUEST_LOAD, so they can be
     * cancelled on replacement, on refresh completion, or in onDestroy.
     */
    private SparseArray<RequestListenerWrapper> mRLs;

    // Local data cache to store local T data
    private SimpleCache<T> mLocalCache;

    // Request listeners
    private static final int REQUEST_PULL = 0;
    private static final int REQUEST_LOAD = 1;

    // Loader states
    private int mLoaderState = LOADER_STATE_NONE;
    /**
     * LOADER_DEFAULT is the loader id. The LOADER_STATE values track whether the cache loader has
     * not yet run (NONE) or has already delivered its result (FINISHED).
     */
    private static final int LOADER_DEFAULT = 0;
    private static final int LOADER_STATE_NONE = 0;
    private static final int LOADER_STATE_FINISHED = 2;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cache and adapter are created here because onCreateView hands the adapter to the
        // list.
        mRLs = new SparseArray<RequestListenerWrapper>(2);
        mLocalCache = createLocalCache();
        mListAdapter = createAdapter();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_content_ptr_d, container, false);

        mListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        mEmptyView = (TextView) rootView.findViewById(android.R.id.empty);

        mEmptyView.setText(R.string.prompt_pullToRefresh);
        mEmptyView.setVisibility(View.GONE);

        ListView listView = mListView.getRefreshableView();

        mLoadMoreView = new LoadMoreView(getActivity());
        mLoadMoreView.setOnLoadMoreListener(this);
        mLoadMoreView.setVisibility(View.GONE);
        // The load-more footer starts hidden and is added before setAdapter, so the list wraps the
        // adapter together with this footer.
        listView.addFooterView(mLoadMoreView);
        listView.setFooterDividersEnabled(false);

        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Also called from setUserVisibleHint, because either call may come first. Only a call
        // that finds both the view and visibility in place starts loading.
        startLoaderIfNeeded();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        startLoaderIfNeeded();
    }

    private void startLoaderIfNeeded() {
        // Skipped when the adapter already has items, so returning to a filled list does not
        // reload it. A null mListView means the view does not exist yet.
        if (getUserVisibleHint() && mListView != null && mListAdapter.isEmpty()) {
            if (mLoaderState != LOADER_STATE_FINISHED) {
                // Set the loader tag to prevent refreshing automatically
                mListView.setTag(new Object());
                mListView.setRefreshing();
            }
            // Once the state is FINISHED, the cache is never read again during this fragment's
            // life. Any later reload comes from pulls.
            if (mLoaderState == LOADER_STATE_NONE) {
                getLoaderManager().initLoader(LOADER_DEFAULT, null, this);
            }
        }
    }

    public Loader<WrapperList<T>> onCreateLoader(int id, Bundle args) {
        return new FeedLoader<T>(this);
    }

    public void onLoadFinished(Loader<WrapperList<T>> loader, WrapperList<T> data) {
        // Destroys the loader so its result is delivered only once. A later restart cannot replay
        // the cached list over newer data.
        getLoaderManager().destroyLoader(LOADER_DEFAULT);

        mLoaderState = LOADER_STATE_FINISHED;

        // Clearing the tag lets the next user pull reach onPull in onRefresh.
        mListView.setTag(null);

        // When the cache holds entries, they are shown and no network request is made until the
        // user pulls. An empty cache falls through to a first-page pull, with the refresh
        // indicator still showing.
        if (data != null && data.hasContent()) {
            mListAdapter.setNotifyOnChange(false);
            mListAdapter.clear();
            mListAdapter.addAll(data.getContent());
            mListAdapter.notifyDataSetChanged();
            // Call onRefreshComplete when the list has been refreshed.
            mListView.onRefreshComplete();
        } else {
            onPull();
        }
    }

    private void onPull() {
        // getSinceId always returns 0, and a maxId of 0 is passed, so a pull always asks for the
        // newest page.
        long sinceId = getSinceId();
        requestData(sinceId, 0L, true);
    }

    public void onLoaderReset(Loader<WrapperList<T>> loader) {
        mListAdapter.clear();
    }

    public void onRefresh(PullToRefreshBase refreshView) {
        mEmptyView.setVisibility(View.GONE);
        // A non-null tag means the refresh was started by startLoaderIfNeeded, so no network pull
        // is made. The tag is then cleared so later user pulls go through.
        if (mListView.getTag() == null) {
            onPull();
        }
        mListView.setTag(null);
    }

    public void onLastItemVisible() {
        // Only asks for more when the footer allows it. After onLoadMoreCompleted(true), no more
        // pages are requested automatically.
        if (mLoadMoreView.canLoadMore()) {
            onLoadMore();
        }
    }

    public void onLoadMore() {
        long sinceId = getSinceId();
        long maxId = getMaxId();
        requestData(sinceId, maxId, false);
    }

    /**
     * Fixed at 0, so no lower id bound is ever sent.
     */
    private long getSinceId() {
        return 0L;
    }

    /**
     * Returns the id of the last, and therefore oldest, item. Example: with items 30, 20, 10 it
     * returns 10. An empty list gives 0, the same as a pull.
     */
    private long getMaxId() {
        if (!mListAdapter.isEmpty()) {
            int lastPosition = mListAdapter.getCount() - 1;
            if (lastPosition >= 0) {
                return mListAdapter.getItem(lastPosition).getId();
            }
        }
        return 0L;
    }

    private void requestData(long sinceId, long maxId, boolean isInPullMode) {
        int requestId = isInPullMode ? REQUEST_PULL : REQUEST_LOAD;

        // A request of the same kind that is still running is cancelled, so only the newest one of
        // each kind stays active.
        RequestListenerWrapper requestListener = mRLs.get(requestId);
        if (requestListener != null) {
            // cancel the previous request of the same kind before starting a new one
            requestListener.cancelRequest();
        }

        ResponseParser<T> responseParser = createResponseParser();

        requestListener = new RequestListenerImpl<T>(this, responseParser, mLocalCache,
                isInPullMode);
        // SparseArray.append replaces the value when the key already exists, so each kind keeps
        // exactly one listener.
        mRLs.append(requestId, requestListener);

        // The page size must match the threshold in onComplete. The page is always the first because
        // paging goes by maxId.
        onRequestData(sinceId, maxId, Constants.PAGE_COUNT, Constants.PAGE_START, requestListener);
    }

    public void onComplete(Object response) {

        // The cast assumes the response is the WrapperList returned by
        // RequestListenerImpl.onPrepareComplete.
        WrapperList<T> wrapperList = (WrapperList<T>) response;
        int loadCount = 0;
        if (wrapperList != null && wrapperList.hasContent()) {
            List<T> list = wrapperList.getContent();
            loadCount = list.size();
            // Notifications are turned off while clearing and adding, so the list redraws once at
            // notifyDataSetChanged. A refresh in progress means this was a pull, so the old items
            // are replaced. Otherwise the page is appended.
            mListAdapter.setNotifyOnChange(false);
            if (mListView.isRefreshing()) {
                mListAdapter.clear();
            }
            mListAdapter.addAll(list);
            mListAdapter.notifyDataSetChanged();
        }

        // Example: with a PAGE_COUNT of 20, a response of 12 marks the end of the data, and a
        // response of exactly 20 leaves loading more open. A response that adds nothing to a
        // non-empty list also counts as the end.
        if (mListAdapter.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else if (loadCount < Constants.PAGE_COUNT) {
            // 已经加载完全部的数据
            mLoadMoreView.onLoadMoreCompleted(true);
        } else {
            // 有可能还有更多数据可以加载
            mLoadMoreView.onLoadMoreCompleted(false);
        }

        if (mListView.isRefreshing()) {
            // After a refresh the list holds new content, so any load-more still running is
            // cancelled before its page could be appended to the wrong list.
            RequestListenerWrapper requestListener = mRLs.get(REQUEST_LOAD);
            if (requestListener != null) {
                requestListener.cancelRequest();
            }
            mListView.onRefreshComplete();
        }
    }

    public void onException(RequestException e) {
        // On failure, an empty list shows the prompt. Otherwise the footer switches to manual mode
        // with a load-more label, so the user taps it to retry.
        if (mListAdapter.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mLoadMoreView.setManualLoadingMode(true);
            mLoadMoreView.setManualLoadingLabel(R.string.load_more);
        }
        if (mListView.isRefreshing()) {
            mListView.onRefreshComplete();
        }
    }

    public void onDestroy() {
        RequestListenerWrapper requestListener;
        // Goes through every key still stored, pull and load alike, and cancels each listener
        // before the fragment is torn down.
        for (int i = 0; i < mRLs.size(); i++) {
            requestListener = mRLs.get(mRLs.keyAt(i));
            if (requestListener != null) {
                requestListener.cancelRequest();
            }
        }
        super.onDestroy();
    }

    @Override
    public int compare(T lhs, T rhs) {
        Long _lhs = lhs.getId();
        Long _rhs = rhs.getId();
        return _rhs.compareTo(_lhs);
    }

    /**
     * Called from FeedLoader on a background thread. With a null or empty cache map, the returned
     * wrapper has no content set, so onLoadFinished goes on to a pull.
     */
    public WrapperList<T> loadLocalCache() {
        WrapperList<T> wrapperList = new WrapperList<T>();
        Map<Object, T> entryMap = mLocalCache.getAll();
        if (entryMap != null && !entryMap.isEmpty()) {
            wrapperList.setTotal(0);
            wrapperList.setContent(new ArrayList<T>(entryMap.values()));
            Collections.sort(wrapperList.getContent(), this);
        }
        return wrapperList;
    }

    /**
     * Turns a raw network response into a WrapperList. A new parser is made for each request.
     */
    interface ResponseParser<T> {
        public WrapperList<T> parse(Object response);
    }

    /**
     * Parses the response for the fragment. In pull mode it also stores each entry in the local
     * cache keyed by its id, overwriting any entry with the same id. Pages from load-more are
     * never cached.
     */
    static class RequestListenerImpl<T extends ListEntry> extends RequestListenerWrapper {
        private final ResponseParser<T> mResponseParser;
        private final SimpleCache<T> mLocalCache;
        private final boolean mIsInPullMode;

        RequestListenerImpl(RequestListener listener, ResponseParser<T> responseParser,
                SimpleCache<T> localCache, boolean isInPullMode) {
            super(listener);
            mResponseParser = responseParser;
            mLocalCache = localCache;
            mIsInPullMode = isInPullMode;
        }

        @Override
        protected Object onPrepareComplete(Object response) {
            WrapperList<T> list = mResponseParser.parse(response);
            if (mIsInPullMode && list != null && list.getContent() != null) {
                for (T entry : list.getContent()) {
                    mLocalCache.put(entry.getId(), entry);
                }
            }
            return list;
        }
    }

    /**
     * A loader whose background work is loadLocalCache on the fragment it was built for. The
     * constructor is private, so only the enclosing fragment class creates it.
     */
    static class FeedLoader<T> extends SimpleLoader<WrapperList<T>> {
        private BaseFeedListFragment mFragment;

        private FeedLoader(BaseFeedListFragment fragment) {
            super(fragment.getActivity());
            mFragment = fragment;
        }

        public WrapperList<T> loadInBackground() {
            return mFragment.loadLocalCache();
        }
    }

    /**
     * Passes 0 as the layout resource, so subclasses supply their own getView.
     */
    abstract static class BaseFeedsAdapter<T> extends ArrayAdapter<T> {
        protected BaseFeedsAdapter(Context context, List<T> objects) {
            super(context, 0, objects);
        }
    }

    /**
     * createAdapter and createLocalCache are called once, in onCreate. createResponseParser is
     * called on every request. onRequestData must report its result to the given listener.
     */
    protected abstract BaseFeedsAdapter<T> createAdapter();

    protected abstract SimpleCache<T> createLocalCache();

    protected abstract ResponseParser<T> createResponseParser();

    protected abstract void onRequestData(long sinceId, long maxId, int count, int page,
            RequestListener listener);

}
