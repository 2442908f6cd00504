/*
 * Starts UpdateService with ACTION_SHOW_LATEST_VERSION. The other constants name an action and an
 * extra for when a latest version is found.
 */
package com.dalreno.manager;

import android.content.Context;
import android.content.Intent;

import com.dalreno.service.UpdateService;

/**
 * 版本升级控制者
 */
public class UpdateManager {

    private static final String ACTION_SLASH = "com.dalreno.action.version";
    private static final String EXTRA_SLASH = "com.dalreno.extra.version";
    /** 显示最新版本活动 */
    public static final String ACTION_SHOW_LATEST_VERSION = ACTION_SLASH + ".show_latest_version";
    /** 发现最新版本 */
    public static final String ACTION_LATEST_VERSION_FOUND = ACTION_SLASH + ".latest_version_found";

    public static final String EXTRA_LATEST_VERSION = EXTRA_SLASH + "latest_version";

    public static void showLatestVersion(Context context) {
        // The explicit component means only UpdateService receives this intent, and what gets
        // shown is decided there.
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction(ACTION_SHOW_LATEST_VERSION);
        context.startService(intent);
    }
}
