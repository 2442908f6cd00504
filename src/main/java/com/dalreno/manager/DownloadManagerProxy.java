/*
 * Bridges app broadcasts to the system DownloadManager. DownloadListener turns an ACTION_DOWNLOAD
 * broadcast that carries a URL, title and description into a download saved in the public
 * Downloads directory, named after the URL's last path segment. DownloadReceiver handles the
 * system completion broadcast: it queries that download and, if it succeeded, launches a viewer
 * for the file's MIME type. A further helper in DownloadReceiver builds a notification that opens
 * the same file.
 */
package com.dalreno.manager;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.dalreno.R;
import com.dalreno.util.CursorUtils;

public class DownloadManagerProxy {

    private static final String ACTION_SLASH = "com.dalreno.action.dm";
    private static final String EXTRA_SLASH = "com.dalreno.extra.dm";
    public static final String ACTION_DOWNLOAD = ACTION_SLASH + ".download";
    public static final String EXTRA_DOWNLOAD_URI = EXTRA_SLASH + ".url";
    public static final String EXTRA_DOWNLOAD_TITLE = EXTRA_SLASH + ".title";
    public static final String EXTRA_DOWNLOAD_DESC = EXTRA_SLASH + ".desc";

    /**
     * The system service is fetched from the given context on each call; nothing is cached.
     */
    private static DownloadManager getDownloadManager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static class DownloadListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_DOWNLOAD.equals(action)) {
                String uriString = intent.getStringExtra(EXTRA_DOWNLOAD_URI);
                String title = intent.getStringExtra(EXTRA_DOWNLOAD_TITLE);
                String description = intent.getStringExtra(EXTRA_DOWNLOAD_DESC);

                // Uri.parse throws on a null string, so the broadcast must carry
                // EXTRA_DOWNLOAD_URI.
                Uri uri = Uri.parse(uriString);
                String destFileName = uri.getLastPathSegment();
                DownloadManager downloadManager = getDownloadManager(context);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle(title);
                request.setDescription(description);

                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, destFileName);
                // Lets the media scanner index the saved file so media apps can list it.
                request.allowScanningByMediaScanner();
                downloadManager.enqueue(request);
            }
        }
    }

    public static class DownloadReceiver extends BroadcastReceiver {

        private int mNotificationId = 0;

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // -1 is the fallback when the broadcast carries no download id.
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                openDownloadedFile(context, downloadApkId);
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            }
        }

        /**
         * Looks the download up by id. Only for a successful download does it resolve the content
         * URI and stored MIME type and start an ACTION_VIEW activity, and the finally block closes
         * the cursor on every exit path.
         */
        private void openDownloadedFile(Context context, long downloadId) {
            DownloadManager dm = getDownloadManager(context);
            DownloadManager.Query query = null;
            Cursor cursor = null;
            try {
                query = new DownloadManager.Query().setFilterById(downloadId);
                cursor = dm.query(query);
                // A null or empty cursor, e.g. a download removed before the broadcast arrived, or a
                // download that did not succeed, ends without opening anything.
                if (cursor == null || !cursor.moveToFirst()
                        || CursorUtils.getIntOrThrow(cursor, DownloadManager.COLUMN_STATUS) != DownloadManager.STATUS_SUCCESSFUL) {
                    return;
                }
                Uri uri = dm.getUriForDownloadedFile(downloadId);
                String mimeType = CursorUtils.getStringOrThrow(cursor, DownloadManager.COLUMN_MEDIA_TYPE);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
                viewIntent.setDataAndType(uri, mimeType);
                // FLAG_ACTIVITY_NEW_TASK is required because an activity is started here from a
                // receiver context rather than an Activity.
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this type; the file stays in Downloads.
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Builds an auto-cancelling notification, titled with the download's title, that opens the
         * file through a PendingIntent. It reads the same cursor columns as openDownloadedFile and
         * returns early in the same way for a missing or unsuccessful download.
         */
        @SuppressWarnings("deprecation")
        private void notifyDownloadComplete(Context context, long downloadId) {
            DownloadManager dm = getDownloadManager(context);
            DownloadManager.Query query = null;
            Cursor cursor = null;
            try {
                query = new DownloadManager.Query().setFilterById(downloadId);
                cursor = dm.query(query);
                if (cursor == null || !cursor.moveToFirst()
                        || CursorUtils.getIntOrThrow(cursor, DownloadManager.COLUMN_STATUS) != DownloadManager.STATUS_SUCCESSFUL) {
                    return;
                }
                Uri uri = dm.getUriForDownloadedFile(downloadId);
                String mimeType = CursorUtils.getStringOrThrow(cursor, DownloadManager.COLUMN_MEDIA_TYPE);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
                viewIntent.setDataAndType(uri, mimeType);
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent
                // has its extras updated instead of a new one being created.
                int flag = PendingIntent.FLAG_UPDATE_CURRENT;
                String title = CursorUtils.getStringOrThrow(cursor, DownloadManager.COLUMN_TITLE);
                PendingIntent openIntent = PendingIntent.getActivity(context, 0, viewIntent, flag);

                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(R.drawable._ic_launcher);
                builder.setContentTitle(title);
                builder.setContentText(context.getString(R.string.download_complete));
                builder.setTicker(context.getString(R.string.download_complete));
                builder.setContentIntent(openIntent);
                builder.setAutoCancel(true);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id is fixed at 0, so a later completed download replaces the
                // earlier notification instead of adding another. getNotification is the
                // deprecated build call silenced by the annotation above.
                notificationManager.notify(0, builder.getNotification());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
