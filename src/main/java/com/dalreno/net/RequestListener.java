/*
 * Callback pair: onComplete receives the response, and onException receives the failure.
 */
package com.dalreno.net;

public interface RequestListener {
    public abstract void onComplete(Object response);

    public abstract void onException(RequestException e);
}
