/*
 * Uploads queued contributions on the IntentService worker thread. ContributeManager starts it
 * with ACTION_CONTRIBUTE and a row URI. The service prepares a temporary directory, reads the
 * draft row, builds upload copies of its pictures in that directory, and posts the content and
 * images through ContributeAPI. It then writes the server's reply back into the row and sends the
 * result as a local broadcast. Temporary copies are deleted in a finally block whether or not the
 * upload succeeds.
 */
package com.dalreno.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dalreno.account.AccountUtils;
import com.dalreno.account.AuthToken;
import com.dalreno.manager.AppEnvironment;
import com.dalreno.manager.ContributeManager;
import com.dalreno.model.ContributeStatus;
import com.dalreno.model.PictureInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.api.ContributeAPI;
import com.dalreno.provider.StatusesContract;
import com.dalreno.util.CursorUtils;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AssistService extends IntentService {
    private static final String TAG = AssistService.class.getSimpleName();
    /**
     * Set by prepareWorkingDirectory before each contribution; addUploadImagesToListIfExisted
     * builds its temporary file paths inside it.
     */
    private File mWorkingDirectory;

    public AssistService() {
        super("AssistantService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            Log.w(TAG, "intent is null");
            return;
        }

        final String action = intent.getAction();
        if (ContributeManager.ACTION_CONTRIBUTE.equals(action)) {
            // This must run before contribute, because picture copies are written under
            // mWorkingDirectory.
            prepareWorkingDirectory();
            contribute(intent.getData());
        }
    }

    private void prepareWorkingDirectory() {
        mWorkingDirectory = AppEnvironment.getTemporaryDirectory(this, "upload_temp");
    }

    private void contribute(Uri uri) {
        ContentResolver cr = getContentResolver();
        ContributeManager cm = ContributeManager.getInstance(this);

        Cursor cursor = cr.query(uri, null, null, null, null);
        // 提取数据并上传/更新
        File[] uploadImages = null;
        try {
            // A missing row clears the queue entry but sends no completion broadcast.
            if (!cursor.moveToNext()) {
                cm.notifyContributeCompleted(uri);
                Log.w(TAG, "The URI is not existed: " + uri);
                return;
            }

            int flag = CursorUtils.getIntOrThrow(cursor, "flag");
            // 0 表示草稿
            if (flag != StatusesContract.Contributions.FLAG_LOCAL) {
                // Only drafts (FLAG_LOCAL) are uploaded. Other rows leave the queue without any
                // broadcast.
                cm.notifyContributeCompleted(uri);
                Log.w(TAG, "The URI is not a draft: " + uri);
                return;
            }

            String content = CursorUtils.getStringOrThrow(cursor, "content");
            String picturesJson = CursorUtils.getStringOrThrow(cursor, "pictures");

            // 构建要上传的图片
            uploadImages = imageFilesFromPictureInfoListJson(picturesJson);

            AuthToken authToken = AccountUtils.getDefaultAccountAuthToken(this);
            ContributeAPI api = new ContributeAPI(this, authToken);
            // 上传
            Object response = api.createSync(content, uploadImages);
            // The server's id, content, picture links and status replace the draft's values.
            // _timestamp is replaced only when the reply has a non-empty release time; otherwise
            // the local value is kept.
            ContributeStatus status = JSONUtils.fromJson(response.toString(), ContributeStatus.class);
            ContentValues values = new ContentValues();
            values.put("cid", status.getId());
            values.put("content",status.getContent());
            values.put("pictures", JSONUtils.toJson(status.getPicLinkList()));
            values.put("state", status.getStatus());
            if (!TextUtils.isEmpty(status.getReleaseTime())) {
                values.put("_timestamp", status.getReleaseTime());
            }
            // With no selection, the update targets the single row that the URI names.
            cr.update(uri, values, null, null);
            // 通知内容已经更改
            broadcastResult(uri, true);
        } catch (RequestException e) {
            // Only RequestException is reported as a failure; any other exception passes through
            // finally without a broadcast or queue removal.
            broadcastResult(uri, false);
        } finally {
            // Each file returned by ImageUtils.buildImageToUpload is deleted here on success and
            // on failure alike.
            cursor.close();
            if (uploadImages != null) {
                // 删除上传的临时图片
                for (File image : uploadImages) {
                    //noinspection ResultOfMethodCallIgnored
                    image.delete();
                }
            }
        }
    }

    /**
     * Parses the JSON list of PictureInfo and builds an upload file for each entry. It returns
     * null instead of an empty array when the JSON is empty, the list is empty, or no file was
     * produced. For example, three pictures where one build throws IOException give an array of
     * two files.
     */
    private File[] imageFilesFromPictureInfoListJson(String picturesJson) {
        if (TextUtils.isEmpty(picturesJson))
            return null;

        List<File> imageFileList = new ArrayList<>();

        // An anonymous TypeToken subclass captures the generic type List<PictureInfo>, so fromJson
        // can build a typed list.
        Type type = new TypeToken<List<PictureInfo>>() {
        }.getType();
        List<PictureInfo> piList = JSONUtils.fromJson(picturesJson, type);
        if (piList != null && !piList.isEmpty()) {
            for (PictureInfo info : piList) {
                Uri imageUri = Uri.parse(info.getSmallPicLink());
                addUploadImagesToListIfExisted(imageUri, imageFileList);
            }
        }

        if (!imageFileList.isEmpty()) {
            final File[] images = new File[imageFileList.size()];
            return imageFileList.toArray(images);
        }

        return null;
    }

    private void addUploadImagesToListIfExisted(Uri imageUri, List<File> imageFileList) {
        try {
            // The temporary file is named after the URI's last path segment, so two pictures with
            // the same last segment share one temporary path.
            File tmpFile = new File(mWorkingDirectory, imageUri.getLastPathSegment());
            File output = ImageUtils.buildImageToUpload(this, imageUri, tmpFile);
            if (output != null && output.exists()) {
                imageFileList.add(output);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void broadcastResult(Uri uri, boolean succeeded) {
        // The queue entry is cleared before sending, so isInContributeQueue already returns false
        // when a receiver handles the broadcast.
        ContributeManager.getInstance(this).notifyContributeCompleted(uri);
        Intent intent = new Intent(ContributeManager.ACTION_CONTRIBUTE_COMPLETED);
        intent.putExtra(ContributeManager.EXTRA_RESULT, succeeded);
        intent.setData(uri);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
