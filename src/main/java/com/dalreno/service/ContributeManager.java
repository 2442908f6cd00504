/*
 * Process-wide singleton that tracks which contribution rows are being uploaded and starts
 * AssistService for each new one. startContribute adds the row id parsed from the URI and
 * AssistService removes it through notifyContributeCompleted. The outcome reaches listeners as
 * ACTION_CONTRIBUTE_COMPLETED with EXTRA_RESULT.
 */
package com.dalreno.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ContributeManager {
    private static final String TAG = ContributeManager.class.getSimpleName();

    private static final String ACTION_SLASH = "com.dalreno.action.CONTRIBUTE_MANAGER";
    private static final String EXTRA_SLASH = "com.dalreno.extra.CONTRIBUTE_MANAGER";

    /**
     * This is the package-private action that AssistService checks in onHandleIntent.
     */
    static final String ACTION_CONTRIBUTE = ACTION_SLASH + ".CONTRIBUTE";

    public static final String ACTION_CONTRIBUTE_COMPLETED = ACTION_SLASH + ".CONTRIBUTE_COMPLETED";
    public static final String EXTRA_RESULT = EXTRA_SLASH + ".RESULT";

    /**
     * volatile together with the double-checked lock in getInstance publishes a single instance
     * across threads.
     */
    private static volatile ContributeManager sInstance;

    private Context mContext;
    private Set<Long> mContributeQueue;

    public static ContributeManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ContributeManager.class) {
                if (sInstance == null) {
                    sInstance = new ContributeManager(context);
                }
            }
        }
        return sInstance;
    }

    private ContributeManager(Context context) {
        // Only the application context is held, so the singleton does not keep a caller such as an
        // Activity alive.
        mContext = context.getApplicationContext();
        mContributeQueue = Collections.synchronizedSet(new HashSet<Long>());
    }

    public boolean isInContributeQueue(long rowId) {
        return mContributeQueue.contains(rowId);
    }

    public void startContribute(Uri uri) {
        if (uri == null) {
            Log.e(TAG, "The URI is null");
            return;
        }

        // The last path segment must parse as a long, for example ".../42" gives 42; a non-numeric
        // segment throws NumberFormatException.
        Long rowId = Long.valueOf(uri.getLastPathSegment());
        // A repeated request for a row that is still queued is dropped, so one row never has two
        // uploads started from here.
        if (mContributeQueue.contains(rowId)) {
            Log.w(TAG, "The URI is contributing: " + uri);
            return;
        }

        mContributeQueue.add(rowId);

        Intent intent = new Intent(mContext, AssistService.class);
        intent.setAction(ACTION_CONTRIBUTE);
        intent.setData(uri);
        mContext.startService(intent);
    }

    void notifyContributeCompleted(Uri uri) {
        Long rowId = Long.valueOf(uri.getLastPathSegment());
        // This is called from AssistService's worker thread; the synchronized set makes this
        // removal safe alongside calls from other threads.
        mContributeQueue.remove(rowId);
    }
}
