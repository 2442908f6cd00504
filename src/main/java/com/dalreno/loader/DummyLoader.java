/*
 * Because its result is always null, SimpleLoader never caches it and forces a new load on every
 * start.
 */
package com.dalreno.loader;

import android.content.Context;

/**
 * Loads nothing: delivers a null result, asynchronously like any other load.
 */
public class DummyLoader<T> extends SimpleLoader<T> {

    public DummyLoader(Context context) {
        super(context);
    }

    @Override
    public T loadInBackground() {
        return null;
    }
}
