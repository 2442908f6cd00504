/*
 * Runs paged list loading through two LoaderManager ids, refresh and next page, and maps each
 * result onto the list's refresh, load-more and empty-view state. Each kind of request starts a
 * loader only after the previous loader of that kind has completed. setRefreshing(false) and
 * setLoadingFinished destroy that loader and mark it completed again. Subclasses plug in the
 * loader, its arguments, the end-of-paging rule and the result handling through the protected
 * hooks, whose defaults return a DummyLoader and never end paging.
 */
package com.dalreno.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.dalreno.R;
import com.dalreno.loader.DummyLoader;
import com.dalreno.loader.LoaderResult;
import com.dalreno.util.UIUtils;

public abstract class AbstractTimeLineFragment<T extends LoaderResult> extends BaseListFragment {
    private static final String TAG = AbstractTimeLineFragment.class.getSimpleName();

    public final static int LOADER_REFRESH = -1;
    public final static int LOADER_LOAD = -2;

    private boolean mRefreshCompleted = true;
    /**
     * False while a page load is outstanding; onListLoad calls arriving then are ignored rather
     * than restarting the loader.
     */
    private boolean mLoadCompleted = true;

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        setEmptyViewShown(true);

        onListRefresh();
    }

    private void initOrRestartLoader(int id) {
        Bundle args = onCreatePageLoaderArgs(id);

        // An existing loader is restarted rather than initialised, because initLoader would reuse
        // it and redeliver its last result instead of loading again with the new arguments.
        if (getLoaderManager().getLoader(id) == null) {
            getLoaderManager().initLoader(id, args, mLoaderCallbacks);
        } else {
            getLoaderManager().restartLoader(id, args, mLoaderCallbacks);
        }
    }

    @Override
    protected void onListRefresh() {
        super.onListRefresh();
        if (mRefreshCompleted) {
            mRefreshCompleted = false;
            initOrRestartLoader(LOADER_REFRESH);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Only the false case frees the refresh id; turning the refreshing state on must not
        // cancel the loader it belongs to.
        if (!refreshing) {
            getLoaderManager().destroyLoader(LOADER_REFRESH);
            mRefreshCompleted = true;
        }
    }

    @Override
    protected void onListLoad() {
        super.onListLoad();
        if (mLoadCompleted) {
            mLoadCompleted = false;
            initOrRestartLoader(LOADER_LOAD);
        }
    }

    @Override
    public void setLoadingFinished(boolean finished) {
        super.setLoadingFinished(finished);
        // The loader is destroyed and the flag reset for both true and false, so a refresh result
        // that calls this also stops a page load in progress.
        getLoaderManager().destroyLoader(LOADER_LOAD);
        mLoadCompleted = true;
    }

    private LoaderManager.LoaderCallbacks mLoaderCallbacks = new LoaderManager.LoaderCallbacks<T>() {
        @Override
        public Loader<T> onCreateLoader(int id, Bundle args) {
            return callCreateLoaderCallback(id, args);
        }

        @Override
        public void onLoadFinished(Loader<T> loader, T data) {
            callLoadFinishedCallback(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<T> loader) {
        }
    };

    private Loader<T> callCreateLoaderCallback(int id, Bundle args) {
        return onCreatePageLoader(id, args);
    }

    private void callLoadFinishedCallback(Loader<T> loader, T data) {
        setEmptyViewShown(true, false);

        int loaderId = loader.getId();
        switch (loaderId) {
            case LOADER_LOAD:
                // A null page result only resets the footer state, with no toast and no hook call.
                if (data != null) {
                    if (data.isOK()) {
                        setLoadingFinished(shouldFinishPageLoading(loader, data));
                        onPageLoadFinished(loader, data);
                    } else {
                        UIUtils.showToast(getActivity(), R.string.load_failed);
                        setLoadingFinished(false);
                        // A failed page switches the footer to non-automatic loading, so the retry
                        // is not triggered again by itself.
                        setLoadEnabled(true, false);
                        onPageLoadException(loader, data);
                    }
                } else {
                    setLoadingFinished(false);
                }
                break;
            case LOADER_REFRESH:
                // Called before checking the data so the refresh id is released for null and
                // failed results as well.
                setRefreshing(false);
                if (data != null) {
                    if (data.isOK()) {
                        boolean shouldFinish = shouldFinishPageLoading(loader, data);
                        // With shouldFinish true, an empty adapter marks paging finished while a
                        // list that already has rows keeps its footer state; with shouldFinish
                        // false the footer is always reset so more pages can load.
                        if (shouldFinish && getListView().getAdapter().isEmpty()) {
                            setLoadingFinished(true);
                        } else if (!shouldFinish) {
                            setLoadingFinished(false);
                        }

                        onPageLoadFinished(loader, data);
                    } else {
                        UIUtils.showToast(getActivity(), R.string.load_failed);
                        onPageLoadException(loader, data);
                    }
                }
                break;
            default:
                // mLoaderCallbacks is private and only initOrRestartLoader registers it, always
                // with one of the two ids above.
                throw new IllegalArgumentException("Unknown load id: " + loader.getId());
        }
    }

    protected Bundle onCreatePageLoaderArgs(int id) {
        return null;
    }

    protected Loader<T> onCreatePageLoader(int id, Bundle args) {
        return new DummyLoader<T>(getActivity());
    }

    protected boolean shouldFinishPageLoading(Loader<T> loader, T data) {
        return false;
    }

    protected void onPageLoadFinished(Loader<T> loader, T data) {

    }

    protected void onPageLoadException(Loader<T> loader, T data) {

    }
}
