/*
 * Keeps an in-memory set of row ids being contributed and starts AssistService with
 * ACTION_CONTRIBUTE for each new one. startContribute adds the id before starting the service, and
 * notifyContributeCompleted removes it. So a second request for the same row is ignored until
 * completion is reported. The set lives only in the process-wide singleton and is lost with the
 * process.
 */
package com.dalreno.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dalreno.service.AssistService;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 贡献管理者.</br> 管理投稿队列并启动投稿服务
 *
 */
public class ContributeManager {

    private static final String ACTION_SLASH = "com.dalreno.action.CONTRIBUTE_MANAGER";
    private static final String EXTRA_SLASH = "com.dalreno.extra.CONTRIBUTE_MANAGER";
    private static final String TAG = ContributeManager.class.getSimpleName();

    /** 开始投稿 */
    public static final String ACTION_CONTRIBUTE = ACTION_SLASH + ".CONTRIBUTE";
    /** 投稿完成 */
    public static final String ACTION_CONTRIBUTE_COMPLETED = ACTION_SLASH + ".CONTRIBUTE_COMPLETED";

    public static final String EXTRA_RESULT = EXTRA_SLASH + ".RESULT";

    /**
     * volatile works with the double-checked lock in getInstance so other threads see a fully
     * constructed instance.
     */
    private static volatile ContributeManager sInstance;

    private Set<Long> mContributeQueue;
    private Context mContext;

    public static ContributeManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ContributeManager.class) {
                if (sInstance == null) sInstance = new ContributeManager(context);
            }
        }
        return sInstance;
    }

    private ContributeManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        this.mContext = context.getApplicationContext();
        // Wrapped so that each single add, remove and contains call is synchronized on the set.
        this.mContributeQueue = Collections.synchronizedSet(new HashSet<Long>());
    }

    public boolean isInContributeQueue(long rowId) {
        return mContributeQueue.contains(rowId);
    }

    /**
     * 开始投稿任务
     * 
     * @param uri
     */
    public void startContribute(Uri uri) {

        if (uri == null) {
            Log.e(TAG, "The URI is null");
            return;
        }

        // The URI must end in a numeric row id; a URI ending in /42 gives 42. Any other last
        // segment makes Long.valueOf throw NumberFormatException.
        Long rowId = Long.valueOf(uri.getLastPathSegment());

        if (mContributeQueue.contains(rowId)) {
            Log.w(TAG, "The URI is contributing: " + uri);
            return;
        }

        mContributeQueue.add(rowId);

        // start contribute service
        Intent intent = new Intent(mContext, AssistService.class);
        intent.setAction(ACTION_CONTRIBUTE);
        intent.setData(uri);
        mContext.startService(intent);
    }

    public void notifyContributeCompleted(Uri uri) {
        // Removing an id that is not queued does nothing. Unlike startContribute, this method does
        // not guard against a null uri.
        Long rowId = Long.valueOf(uri.getLastPathSegment());
        mContributeQueue.remove(rowId);
    }
}
