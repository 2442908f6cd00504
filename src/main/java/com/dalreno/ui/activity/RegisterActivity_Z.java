/*
 * Final registration step: picks and crops a portrait, takes a nickname, then sends the
 * registration. Tapping the portrait opens the picture picker; the picked picture goes to
 * startCrop, which launches a crop into a timestamped file under Pictures/teen and remembers it in
 * mPortraitFile. The complete button runs checkParams and a confirm dialog; on confirm, an
 * AsyncTask builds an upload copy of the portrait off the main thread, and onPostExecute sets
 * nickname and portrait on the RegisterInfo and calls RegisterAPI.register. onComplete hands the
 * reply and the stored password to BaseLoginActivity.onRequestComplete and deletes the upload
 * copy; onException passes the error to onRequestException.
 */
package com.dalreno.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalreno.R;
import com.dalreno.manager.AppEnvironment;
import com.dalreno.model.RegisterInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.RegisterAPI;
import com.dalreno.util.CursorUtils;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.UIUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <ul>
 * 注册Activity Z
 * <li>选取头像功能</li>
 * <li>完善个人资料</li>
 * <li>点击此按钮，完成注册</li>
 * <li>注册成功后，登录，并进入首页</li>
 * </ul>
 */
public class RegisterActivity_Z extends BaseLoginActivity implements
        View.OnClickListener, DialogInterface.OnClickListener,
        RequestListener {

    private static final String TAG = RegisterActivity_Z.class.getSimpleName();

    /**
     * Same value as RegisterActivity_B.EXTRA_REGINFO, under which step B puts the RegisterInfo.
     */
    public static final String EXTRA_REGINFO = "com.dalreno.extra.reginfo";

    /**
     * Request codes let onActivityResult tell the picker result from the crop result.
     */
    private static final int REQUEST_PICK_PORTRAIT = 0x0100;
    private static final int REQUEST_CROP = 0x0101;

    /**
     * Set when the crop is launched, before it returns; checkParams tests exists() because a crop
     * that never wrote leaves a path with no file.
     */
    private File mPortraitFile;
    /**
     * Kept only so that onComplete can delete the upload copy after the request.
     */
    private File mTempUploadPortraitFile;
    private ImageView mPortraitImage;
    private EditText mNicknameEdit;
    private Button mRegisterCompletionButton;

    // 控制变量
    private RegisterInfo mRegisterInfo;
    private RequestListenerWrapper mRequestListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_z);
        mRegisterInfo = getIntent().getParcelableExtra(EXTRA_REGINFO);

        // configure the action bar
        ActionBarCompat.setLogo(this, R.drawable.slogan_2);
        ActionBarCompat.setTitle(this, null);
        ActionBarCompat.setSubtitle(this, null);

        mPortraitImage = (ImageView) findViewById(R.id.portrait);
        mPortraitImage.setOnClickListener(this);
        mNicknameEdit = (EditText) findViewById(R.id.nickname);
        mRegisterCompletionButton = (Button) findViewById(R.id.register_completion);
        mRegisterCompletionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.portrait: {
                ImageUtils.pickPicture(this, REQUEST_PICK_PORTRAIT);
                break;
            }
            case R.id.register_completion: {
                // check the params
                if (checkParams()) {
                    // alert
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.alert_registerCompletion);
                    builder.setPositiveButton(R.string.confirm, this);
                    builder.setNegativeButton(R.string.cancel, this);
                    builder.show();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_PORTRAIT
                && resultCode == RESULT_OK) {
            Uri contentUri = ImageUtils.getPickedPicture(data);
            // startCrop returns null when it cannot create the folder; checkParams then reports
            // that no portrait was chosen.
            mPortraitFile = startCrop(contentUri);
        } else if (requestCode == REQUEST_CROP
                && resultCode == RESULT_OK) {
            if (resultCode == RESULT_OK) {
                if (mPortraitFile != null && mPortraitFile.exists()) {
                    mPortraitImage.setImageURI(Uri.fromFile(mPortraitFile));
                }
            } else {
                mPortraitFile = null;
            }
        }
    }

    /**
     * The upload copy keeps the portrait's file name but sits in the app's "upload_temp" temporary
     * directory, so the cropped original stays unchanged.
     */
    private File getTempUploadPortraitFile(File portraitFile) {
        File tempDir = AppEnvironment.getTemporaryDirectory(this, "upload_temp");
        return new File(tempDir, portraitFile.getName());
    }

    /**
     * Requests a 1:1 crop scaled to 640x640, written to outputFile instead of being returned as
     * data in the result intent ("return-data" false). The return value is the file that will be
     * written, or null, with no crop started, when there is no folder for it.
     */
    private File startCrop(Uri contentUri) {
        // With no output file, no crop is started and the caller gets null.
        File outputFile = getCropOutputFile();
        if (outputFile == null)
            return null;

        // Use gallery to crop picture
        final Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(contentUri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 640);
        cropIntent.putExtra("outputY", 640);
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("noFaceDetection", true);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));

        startActivityForResult(cropIntent, REQUEST_CROP);
        return outputFile;
    }

    /**
     * Builds Pictures/teen/REGIST_<yyyyMMdd_HHmmss>.JPG on external storage; the name has
     * one-second resolution, so two crops in the same second share a name.
     */
    private static File getCropOutputFile() {
        File outputFile;
        File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File teenDir = new File(pictureDir, "teen");
        // mkdirs runs only when the folder is missing; null is returned only when the folder is
        // missing and cannot be created.
        if (!teenDir.exists() && !teenDir.mkdirs()) {
            Log.d(TAG, "create directory failed >> " + teenDir);
            outputFile = null;
        } else {
            String timeStamp = new SimpleDateFormat(
                    "yyyyMMdd_HHmmss").format(new Date());
            outputFile = new File(teenDir, "REGIST_" + timeStamp + ".JPG");
        }

        return outputFile;
    }

    private static File fileFromContentUri(Context context, Uri contentUri) {
        File file = null;
        String[] projection = {MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri,
                projection, null, null, null);
        try {
            if (cursor.moveToNext()) {
                String filePath = CursorUtils.getStringOrThrow(cursor,
                        MediaStore.MediaColumns.DATA);
                file = new File(filePath);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return file;
    }

    /**
     * Checks run in order: no portrait chosen, portrait file missing, nickname empty after
     * trimming; the first failure shows its toast and returns false.
     */
    private boolean checkParams() {
        boolean checked = false;

        if (mPortraitFile == null) {
            UIUtils.showToast(this, R.string.toast_portraitNotSpecified);
        } else if (!mPortraitFile.exists()) {
            UIUtils.showToast(this, R.string.toast_portraitFileNotExisted);
        } else if (TextUtils.isEmpty(mNicknameEdit.getText().toString().trim())) {
            UIUtils.showToast(this, R.string.toast_nicknameNotSpecified);
        } else {
            checked = true;
        }

        return checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                // The progress dialog stays up until the build fails or the request returns to the
                // base class handlers.
                showProgress(R.string.prompt, R.string.prompt_registerCompletion);

                // async task to build the uploadable file
                new AsyncTask<File, Void, File>() {

                    @Override
                    protected File doInBackground(File... params) {
                        // Runs on a worker thread because decoding and re-encoding the image is
                        // slow; any exception ends with null, which onPostExecute treats as
                        // failure.
                        try {
                            File srcPortraitFile = params[0];
                            File outputFile = getTempUploadPortraitFile(srcPortraitFile);
                            // The file returned by buildImageToUpload replaces the requested path,
                            // and this returned file is the one used from then on.
                            outputFile = ImageUtils.buildImageToUpload(
                                    RegisterActivity_Z.this,
                                    Uri.fromFile(srcPortraitFile),
                                    outputFile);
                            return outputFile;
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(File outputFile) {
                        super.onPostExecute(outputFile);
                        // Runs on the UI thread, so the fields and the request below are set up
                        // there.
                        if (outputFile != null && outputFile.exists()) {
                            mTempUploadPortraitFile = outputFile;

                            mRequestListener = new RequestListenerWrapper(
                                    RegisterActivity_Z.this);
                            // Trimmed the same way checkParams checked it, so the name sent is the
                            // name that was validated.
                            mRegisterInfo.setNickName(mNicknameEdit.getText().toString().trim());
                            mRegisterInfo.setHeadPortrait(outputFile);

                            new RegisterAPI(RegisterActivity_Z.this).register(
                                    mRegisterInfo, mRequestListener);
                        } else {
                            dismissProgress();
                            UIUtils.showToast(RegisterActivity_Z.this,
                                    R.string.operate_fail);
                        }
                    }
                }.execute(mPortraitFile);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onComplete(Object response) {
        // The password kept since step A is passed along with the reply to the base class handler.
        onRequestComplete(response, mRegisterInfo.getPassword());

        // delete the temp upload portrait file if necessary
        if (mTempUploadPortraitFile != null) {
            // The result of the delete is only logged; a failed delete does not change the flow.
            if (mTempUploadPortraitFile.delete()) {
                Log.d(TAG, "delete the temp upload portrait file succeeded: "
                        + mTempUploadPortraitFile);
            } else {
                Log.d(TAG, "delete the temp upload portrait file failed: "
                        + mTempUploadPortraitFile);
            }
        }
    }

    @Override
    public void onException(RequestException e) {
        onRequestException(e);
    }
}
