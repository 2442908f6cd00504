/*
 * Caches the last delivered result in mData. deliverResult stores it, onStartLoading replays it
 * and loads only when content changed or nothing is cached, and onReset drops it.
 */
package com.dalreno.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * An AsyncTaskLoader that starts loading when started and keeps its last result, which it hands
 * again on a later start instead of loading anew.
 */
public abstract class SimpleLoader<D> extends AsyncTaskLoader<D> {

    private D mData;

    public SimpleLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            return;
        }
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        // A null result counts as nothing cached, so a loader that returns null reloads on every
        // start.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
    }
}
