/*
 * Wraps a RequestListener so results can be delivered on the thread that built the wrapper, and
 * dropped after cancelRequest. With runOnUiThread set, onComplete and onException post a message
 * to a Handler made in the constructor, and LocalHandler calls the wrapped listener later;
 * otherwise the listener is called directly on the caller's thread. Subclasses can transform the
 * response in onPrepareComplete or watch errors in onPrepareException; both run on the calling
 * thread before delivery.
 */
package com.dalreno.net;

import android.os.Handler;
import android.os.Message;

public class RequestListenerWrapper implements RequestListener {
    private static final int MSG_COMPLETE = 0;
    private static final int MSG_EXCEPTION = 1;

    private Handler mHandler;
    private volatile boolean mCanceled = false;
    private RequestListener mListener;
    private volatile boolean mRunOnUiThread;

    public RequestListenerWrapper(RequestListener listener, boolean runOnUiThread) {
        mListener = listener;
        // new Handler() binds to the constructing thread's Looper, so when runOnUiThread is true
        // the wrapper must be built on a thread that has one, usually the main thread; otherwise
        // construction throws.
        mHandler = runOnUiThread ? new LocalHandler() : null;
        mRunOnUiThread = runOnUiThread;
    }

    public RequestListenerWrapper(RequestListener listener) {
        this(listener, true);
    }

    @Override
    public final void onComplete(Object response) {
        // The prepare hook runs even after cancellation; only the delivery step checks the flag.
        Object _response = onPrepareComplete(response);
        if (mRunOnUiThread) {
            Message.obtain(mHandler, MSG_COMPLETE, _response).sendToTarget();
        } else {
            handleCompletion(_response);
        }
    }

    protected Object onPrepareComplete(Object response) {
        return response;
    }


    private void handleCompletion(Object response) {
        // Cancellation is checked at delivery time, so a result that arrives after cancelRequest
        // is dropped even though it was already prepared.
        if (mListener != null && !isCanceled()) {
            mListener.onComplete(response);
        }
    }

    @Override
    public final void onException(RequestException e) {
        onPrepareException(e);
        if (mRunOnUiThread) {
            Message.obtain(mHandler, MSG_EXCEPTION, e).sendToTarget();
        } else {
            handleException(e);
        }
    }

    protected void onPrepareException(RequestException e) {

    }

    private void handleException(RequestException e) {
        if (mListener != null && !isCanceled()) {
            mListener.onException(e);
        }
    }

    public synchronized void cancelRequest() {
        mCanceled = true;
        if (mRunOnUiThread) {
            // Removing queued messages drops results that were posted but not yet handled, and the
            // mCanceled flag blocks anything posted later.
            mHandler.removeMessages(MSG_COMPLETE);
            mHandler.removeMessages(MSG_EXCEPTION);
        }
    }

    public synchronized boolean isCanceled() {
        return mCanceled;
    }

    private class LocalHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // msg.what selects the callback; the casts match what onComplete and onException put
            // in msg.obj.
            switch (msg.what) {
                case MSG_COMPLETE:
                    handleCompletion(msg.obj);
                    break;
                case MSG_EXCEPTION:
                    handleException((RequestException) msg.obj);
                    break;
            }
        }
    }
}
