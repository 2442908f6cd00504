/*
 * Holds a process-wide singleton for the private SharedPreferences file last_save_states, whose
 * key constants name a since row id and a max row id for contribution status. The preferences are
 * opened lazily by ensureSharedPreferences, not in the constructor.
 */
package com.dalreno.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存最近保存的一些状态</br> 例如最早贡献状态的说说/帖子。最晚贡献状态的说说/帖子。
 */
public class LastSavedStatesManager {

    private static final String PREFS_NAME = "last_save_states";
    private static final String PREF_CONTRIBUTION_STATUS_SINCE_ROW_ID = "contribution_status_since_row_id";
    private static final String PREF_CONTRIBUTION_STATUS_MAX_ROW_ID = "contribution_status_max_row_id";

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile LastSavedStatesManager sInstance;

    private Context mContext;
    private SharedPreferences mPrefs;

    public static LastSavedStatesManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LastSavedStatesManager.class) {
                if (sInstance == null) sInstance = new LastSavedStatesManager(context);
            }
        }
        return sInstance;
    }

    private LastSavedStatesManager(Context context) {
        // Only the application context is stored, since the instance outlives whichever caller
        // created it.
        mContext = context.getApplicationContext();
    }

    /**
     * The preferences are opened on first use, readable only by this app.
     */
    private void ensureSharedPreferences() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

}
