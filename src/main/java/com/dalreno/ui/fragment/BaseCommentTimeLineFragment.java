/*
 * Fills a comment timeline first from a local cache and then from the network. A one-shot loader
 * on id 0 reads every cached entry, sorts the entries by descending id and copies them into mData.
 * When that loader finishes, it starts the parent's refresh loader. Later refresh and page results
 * replace or extend the same list, and after each change the adapter behind the list view is
 * notified if it is a BaseAdapter. Subclasses provide the cache through getLocalCache and the page
 * loaders through the parent's hooks.
 */
package com.dalreno.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.dalreno.Constants;
import com.dalreno.loader.BaseTimeLineLoader;
import com.dalreno.loader.NetworkRequestLoaderResult;
import com.dalreno.loader.SimpleLoader;
import com.dalreno.model.ListEntry;
import com.dalreno.model.WrapperList;
import com.dalreno.util.SimpleCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

abstract class BaseCommentTimeLineFragment<T extends ListEntry> extends AbstractCommentTimeLineFragment<NetworkRequestLoaderResult<T>>
        implements LoaderManager.LoaderCallbacks<WrapperList<T>>, Comparator<T> {
    private static final String TAG = BaseCommentTimeLineFragment.class.getSimpleName();

    /**
     * Id 0 keeps the cache loader apart from the parent's refresh (-1) and page (-2) loaders,
     * which share the same LoaderManager.
     */
    private final static int LOADER_DEFAULT = 0;

    private final static int LOADER_STATE_NONE = 0;
    private final static int LOADER_STATE_FINISHED = 0x2;

    private List<T> mData;
    /**
     * Moves from NONE to FINISHED when the cache load completes and never back, so the cache is
     * read at most once per fragment instance.
     */
    private int mLoaderState = LOADER_STATE_NONE;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        mData = new ArrayList<T>();
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        startLoaderIfNeeded();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        startLoaderIfNeeded();
    }

    private void startLoaderIfNeeded() {
        // Called from both onActivityCreated and setUserVisibleHint because either may be the one
        // that finds the fragment visible with a list view; the state check stops a later call
        // from reading the cache again.
        if (getUserVisibleHint() && getListView() != null && mLoaderState == LOADER_STATE_NONE) {
            getLoaderManager().initLoader(LOADER_DEFAULT, null, this);
        }
    }

    @Override
    public Loader<WrapperList<T>> onCreateLoader(int id, Bundle args) {
        return new FeedLoader<T>(this);
    }

    @Override
    public void onLoadFinished(Loader<WrapperList<T>> loader, WrapperList<T> data) {
        // Destroying the loader keeps the cache result from being delivered a second time.
        getLoaderManager().destroyLoader(LOADER_DEFAULT);
        mLoaderState = LOADER_STATE_FINISHED;

        if (data != null && data.hasContent()) {
            mData.clear();
            mData.addAll(data.getContent());
            notifyDataSetChanged();

            setEmptyViewShown(true, false);
            setRefreshing(true);
            // the list's setRefreshing() only shows the spinner
            onListRefresh();
        } else {
            // With an empty cache the network refresh starts at once, without cached rows or the
            // spinner.
            onListRefresh();
        }
    }

    @Override
    public void onLoaderReset(Loader<WrapperList<T>> loader) {
        mData.clear();
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        ListAdapter adapter = getListView().getAdapter();
        // The list has a footer view, so its adapter is a HeaderViewListAdapter that must be
        // unwrapped to reach the adapter that can be notified.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }

        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected boolean shouldFinishPageLoading(Loader<NetworkRequestLoaderResult<T>> loader, NetworkRequestLoaderResult<T> data) {
        // A null or empty result counts as the end of paging.
        boolean shouldFinish = true;

        WrapperList<T> result = data.data;
        if (result != null && result.hasContent()) {
            List<T> list = result.getContent();
            // Example: with getPageCount() of 20, a page of 20 entries keeps paging open and a
            // page of 12 ends it; content from any other loader type always ends paging.
            if (loader instanceof BaseTimeLineLoader) {
                // a full page means more entries may follow
                shouldFinish = ((BaseTimeLineLoader) loader).getPageCount() <= list.size() ? false : true;
            }
        }

        return shouldFinish;
    }

    @Override
    protected void onPageLoadFinished(Loader<NetworkRequestLoaderResult<T>> loader, NetworkRequestLoaderResult<T> data) {
        int loaderId = loader.getId();
        WrapperList<T> result = data.data;

        if (result != null && result.hasContent()) {
            // A refresh replaces the list, while a page load appends to it.
            if (loaderId == LOADER_REFRESH) {
                mData.clear();
            }
            mData.addAll(result.getContent());
            notifyDataSetChanged();
        }

        if (loaderId == LOADER_REFRESH) {
            // The parent ends paging after a short refresh only when the adapter is empty, but
            // this marks paging finished whenever the refresh page is short.
            if (shouldFinishPageLoading(loader, data)) {
                setLoadingFinished(true);
            }
        }
    }

    protected int getDefaultPageCount() {
        return Constants.PAGE_COUNT;
    }

    protected List<T> getData() {
        return mData;
    }

    public WrapperList<T> loadLocalCache() {
        WrapperList<T> wrapperList = new WrapperList<T>();
        // Runs on the loader's background thread, called from FeedLoader.
        Map<Object, T> statuses = getLocalCache().getAll();
        if (statuses != null && !statuses.isEmpty()) {
            wrapperList.setTotal(0);
            wrapperList.setContent(new ArrayList<T>(statuses.values()));
            // compare orders entries by descending id; for example, ids 3, 9 and 5 become 9, 5, 3.
            Collections.sort(wrapperList.getContent(), this);
        }
        return wrapperList;
    }

    @Override
    public int compare(T lhs, T rhs) {
        Long lhsId = lhs.getId();
        Long rhsId = rhs.getId();

        // The arguments are swapped so that larger ids sort first.
        return rhsId.compareTo(lhsId);
    }

    protected abstract SimpleCache<T> getLocalCache();

    private static class FeedLoader<T> extends SimpleLoader<WrapperList<T>> {
        private BaseCommentTimeLineFragment mFragment;

        private FeedLoader(BaseCommentTimeLineFragment fragment) {
            super(fragment.getActivity());
            mFragment = fragment;
        }

        @Override
        public WrapperList<T> loadInBackground() {
            // The loader holds the fragment and reads its cache on the background thread.
            return mFragment.loadLocalCache();
        }
    }
}
