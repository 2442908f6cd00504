/*
 * Wraps a subclass's load in loadInBackground and puts the outcome into a
 * NetworkRequestLoaderResult, so callers check isOK instead of catching the exception.
 */
package com.dalreno.loader;

import android.content.Context;

import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;

public abstract class AbstractNetworkRequestLoader<D> extends SimpleLoader<NetworkRequestLoaderResult<D>> {

    protected AbstractNetworkRequestLoader(Context context) {
        super(context);
    }

    @Override
    public NetworkRequestLoaderResult<D> loadInBackground() {
        NetworkRequestLoaderResult<D> result = new NetworkRequestLoaderResult<>();
        try {
            // Only RequestException is caught here. On failure data stays null and exception is
            // set, so isOK returns false.
            result.data = load();
        } catch (RequestException e) {
            e.printStackTrace();
            result.exception = e;
        }
        return result;
    }

    protected abstract WrapperList<D> load() throws RequestException;
}
