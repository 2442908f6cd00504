/*
 * Resolves app-specific cache and temporary directories. External storage is used only when the
 * caller prefers it, the media is mounted and write permission is granted; otherwise internal
 * storage is used. Every public getter runs through shouldUseExternalStorage and then
 * createFilesDirLocked, which creates the directory if it is absent. Overloads without
 * preferExternal pass true, and the overloads taking a type append that name, such as one of the
 * DIRECTORY_ constants, as a subdirectory of the base.
 */
package com.dalreno.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;

public class AppEnvironment {

    private static final String TAG = AppEnvironment.class.getSimpleName();
    /** 存放文件/缓存的目录。根据系统权限，可能会位于手机外存（sd卡）或者内存 继而选择外存优先 */
    public static final String DIRECTORY_CACHE = "cache";
    /** 临时目录 */
    private static final String DIRECTORY_TEMP = "temp";
    /** 存放图片缩略图的目录。 */
    public static final String DIRECTORY_THUMBNAILS = "thumbnails";
    /** 存放图片缓存文件数据的目录 */
    public static final String DIRECTORY_IMAGES_CACHE = "images_cache";
    /** 存放Web缓存文件的目录 */
    public static final String DIRECTORY_WEB_CACHE = "web_cache";
    /** 上传文件 默认存储路径 */
    public static final String DIRECTORY_UPLOAD_TEMP = "upload_temp";

    /**
     * Checked at runtime, because shouldUseExternalStorage falls back to internal storage when
     * this permission is not granted.
     */
    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * 获取/创建app文件/缓存的目录,如果外存不可用,存放到内存里面.
     */
    public static File getCacheDirectory(Context context, String type) {
        return getCacheDirectory(context, type, true);
    }

    /**
     * 获取/创建app文件/缓存的目录,如果外存不可用或不优先外存,存放到内存里面.
     */
    public static File getCacheDirectory(Context context, String type, boolean preferExternal) {
        File appCacheDir = getCacheDirectory(context, preferExternal);
        // The type subdirectory is created under the chosen base, e.g. type thumbnails on internal
        // storage gives cacheDir/thumbnails. A null return means it could neither be found nor
        // created.
        return createFilesDirLocked(new File(appCacheDir, type), true);
    }

    /**
     * 获取app文件/缓存的目录
     */
    public static File getCacheDirectory(Context context) {
        return getCacheDirectory(context, true);
    }

    /**
     * 获取app文件/缓存的目录
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        if (shouldUseExternalStorage(context, preferExternal)) {
            appCacheDir = context.getExternalCacheDir();
        } else {
            appCacheDir = context.getCacheDir();
        }
        return createFilesDirLocked(appCacheDir, true);
    }

    /**
     * 返回临时目录
     */
    public static File getTemporaryDirectory(Context context, String type) {
        return getTemporaryDirectory(context, type, true);
    }

    /**
     * 返回临时目录
     */
    public static File getTemporaryDirectory(Context context, String type, boolean preferExternal) {
        File tmpDir = getTemporaryDirectory(context, preferExternal);
        return createFilesDirLocked(new File(tmpDir, type), true);
    }

    /**
     * 临时目录
     */
    public static File getTemporaryDirectory(Context context) {
        return getTemporaryDirectory(context, true);
    }

    /**
     * 临时目录
     */
    public static File getTemporaryDirectory(Context context, boolean preferExternal) {
        File tmpDir = null;
        if (shouldUseExternalStorage(context, preferExternal)) {
            // External temp lives under the app's external files area, not its cache, while the
            // internal branch builds filesDir/temp by hand. Both then go through
            // createFilesDirLocked.
            tmpDir = context.getExternalFilesDir(DIRECTORY_TEMP);
        } else {
            tmpDir = new File(context.getFilesDir(), DIRECTORY_TEMP);
        }
        return createFilesDirLocked(tmpDir, true);
    }

    private static boolean shouldUseExternalStorage(Context context, boolean preferExternal) {
        // All three conditions must hold. Because of short-circuiting, a false preferExternal
        // skips the storage-state and permission checks entirely.
        return preferExternal && Environment.MEDIA_MOUNTED.equals(getExternalStorageStateCompat())
                && hasExternalStoragePermission(context);
    }

    /**
     * 检查外存权限
     */
    private static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取外存状态
     */
    private static String getExternalStorageStateCompat() {
        String externalStorageState = "";
        try {
            // A NullPointerException from the platform call is treated as an empty state. That
            // never equals MEDIA_MOUNTED, so internal storage is selected.
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            externalStorageState = "";
        }
        return externalStorageState;
    }

    /**
     * 同步创建存放app文件/缓存的文件目录
     */
    private static File createFilesDirLocked(File filesDir) {
        return createFilesDirLocked(filesDir, false);
    }

    private static File createFilesDirLocked(File filesDir, boolean nomedia) {
        // A directory that already exists is returned as is, with no .nomedia check.
        if (!filesDir.exists()) {
            if (!filesDir.mkdirs()) {
                // mkdirs can report false even when the directory now exists, so existence is
                // checked again before giving up. Only in that branch is a .nomedia file attempted
                // when nomedia is true, and a failure to create it is only logged.
                if (filesDir.exists()) {
                    if (nomedia) {
                        try {
                            new File(filesDir, ".nomedia").createNewFile();
                        } catch (IOException e) {
                            L.i("Can't create \".nomedia\" file in application external cache directory");
                        }
                    }
                } else {
                    Log.w(TAG, "Unable to create files subdir " + filesDir.getPath());
                    // Callers get null when the directory could not be created, and the public
                    // getters pass that null on.
                    filesDir = null;
                }
            }
        }
        return filesDir;
    }

}
