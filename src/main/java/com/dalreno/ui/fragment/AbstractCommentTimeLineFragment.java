/*
 * Drives paged loading of a comment list through two LoaderManager ids, one for refresh and one
 * for the next page, and turns each result into footer, refresh and empty-view state. A pull or
 * footer request starts the matching loader only after the previous loader of that kind has
 * completed. setRefreshing(false) and setLoadingFinished destroy that loader and mark it completed
 * again. Subclasses supply the loader, its arguments, the end-of-paging rule and the result
 * handling through the protected hooks.
 */
package com.dalreno.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.dalreno.R;
import com.dalreno.loader.DummyLoader;
import com.dalreno.loader.LoaderResult;
import com.dalreno.util.UIUtils;

public abstract class AbstractCommentTimeLineFragment<T extends LoaderResult> extends BaseCommentListFragment {
    private static final String TAG = AbstractCommentTimeLineFragment.class.getSimpleName();

    public final static int LOADER_REFRESH = -1;
    public final static int LOADER_LOAD = -2;

    /**
     * True when no refresh loader is outstanding; a refresh request while false is dropped, so a
     * repeated pull does not restart a running load.
     */
    private boolean mRefreshCompleted = true;
    private boolean mLoadCompleted = true;

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        // Shows the progress form of the empty view before refreshing, so the tap gets visible
        // feedback.
        setEmptyViewShown(true);

        onListRefresh();
    }

    private void initOrRestartLoader(int id) {
        Bundle args = onCreatePageLoaderArgs(id);

        // initLoader on an existing id would hand back its old result, so a loader already present
        // is restarted to run again with the new arguments.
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
        // Runs whether finished is true or false, so every page result frees the id for the next
        // request; a refresh result that calls this also cancels a page load still running.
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
        // A result has arrived, so the empty view switches from progress to its clickable text
        // form.
        setEmptyViewShown(true, false);

        int loaderId = loader.getId();
        switch (loaderId) {
            case LOADER_LOAD:
                if (data != null) {
                    if (data.isOK()) {
                        setLoadingFinished(shouldFinishPageLoading(loader, data));
                        onPageLoadFinished(loader, data);
                    } else {
                        UIUtils.showToast(getActivity(), R.string.load_failed);
                        // A failed page resets the footer and puts it in manual mode, so the next
                        // attempt waits for the user instead of firing again when the last row
                        // shows.
                        setLoadingFinished(false);
                        setLoadEnabled(true, false);
                        onPageLoadException(loader, data);
                    }
                } else {
                    setLoadingFinished(false);
                }
                break;
            case LOADER_REFRESH:
                // Runs before the data checks so the refresh id is freed even for null or failed
                // results.
                setRefreshing(false);
                if (data != null) {
                    if (data.isOK()) {
                        boolean shouldFinish = shouldFinishPageLoading(loader, data);
                        // A short refresh page marks paging finished only while the list is empty;
                        // with rows present and shouldFinish true, the footer state is left as it
                        // was.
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
        // The default false keeps the footer reset, so paging never ends unless a subclass
        // overrides this.
        return false;
    }

    protected void onPageLoadFinished(Loader<T> loader, T data) {

    }

    protected void onPageLoadException(Loader<T> loader, T data) {

    }
}
