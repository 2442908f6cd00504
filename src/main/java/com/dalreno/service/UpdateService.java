/*
 * Fetches the latest version record through VersionAPI, parses it into VersionInfo, and compares
 * its versionCode with the installed package's code. When the server's code is higher, it posts a
 * notification, and tapping it sends a download broadcast carrying the file path, a title and a
 * memo. Network errors and package lookup errors are printed and swallowed, so a failed check
 * shows nothing.
 */
package com.dalreno.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalreno.R;
import com.dalreno.model.VersionInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.api.VersionAPI;
import com.dalreno.util.JSONUtils;

/**
 * 检查服务器上的最新版本
 * 若有更新的版本，向用户提供通知
 */
public class UpdateService extends IntentService {
    private static final String TAG = UpdateService.class.getSimpleName();

    public UpdateService() {
        super(UpdateService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only this action triggers a check; any other action does nothing.
        if ("com.dalreno.action.version.show_latest_version".equals(intent.getAction())) {
            showLatestVersionIfExisted();
        }
    }

    public void showLatestVersionIfExisted() {
        try {
            VersionInfo versionInfo = requestLatestVersionFromServer();
            // A null parse result skips the notification.
            if (versionInfo != null && isLatestVersion(versionInfo)) {
                notifyLatestVersionFound(versionInfo);
            }
        } catch (RequestException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private VersionInfo requestLatestVersionFromServer() throws RequestException {
        Object response = new VersionAPI(this).showLatestSync();
        return JSONUtils.fromJson(response.toString(), VersionInfo.class);
    }

    /**
     * Returns a fixed VersionInfo with versionCode 2 without making any network request.
     */
    private VersionInfo requestLatestVersionFromServerForTest() {
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setVersionCode(2);
        versionInfo.setVersionName("2.0.0");
        versionInfo.setPath("http://203.0.113.10:19132/app/upload/file/201503/e3c9c9de-9873-48be-9cef-f516ed852f06.apk");
        versionInfo.setMemo("测试");
        return versionInfo;
    }

    /**
     * 比较版本号，
     * 若服务器上的版本号大于本地版本号则返回true
     */
    private boolean isLatestVersion(VersionInfo versionInfo) throws PackageManager.NameNotFoundException {
        boolean newerFound = false;
        if (versionInfo != null) {
            final PackageManager pm = getPackageManager();
            // This looks up this app's own package; NameNotFoundException propagates to
            // showLatestVersionIfExisted.
            final PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
            // The comparison is strictly greater and uses only the code, not the name. For
            // example, server 2 against installed 1 notifies, while server 1 against installed 1
            // does not.
            if (versionInfo.getVersionCode() > packInfo.versionCode) {
                newerFound = true;
            }
        }
        return newerFound;
    }

    /**
     * 通过通知告知用户最新版本信息
     */
    private void notifyLatestVersionFound(VersionInfo versionInfo) {
        Intent intent = new Intent("com.dalreno.action.dm.download");

        intent.putExtra("com.dalreno.extra.dm.url", versionInfo.getPath());
        intent.putExtra("com.dalreno.extra.dm.title", getString(R.string.app_name) + " " + versionInfo.getVersionName());
        intent.putExtra("com.dalreno.extra.dm.desc", versionInfo.getMemo());

        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable._ic_launcher);
        builder.setContentTitle(getString(R.string.latest_version_found));
        builder.setContentText(versionInfo.getVersionName());
        builder.setTicker(getString(R.string.latest_version_found));
        // The fixed request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an existing
        // pending broadcast instead of creating a second one.
        builder.setContentIntent(PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setAutoCancel(true);

        final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 means a later find replaces the previous update notification instead of
        // adding another.
        nm.notify(0, builder.getNotification());
    }
}
