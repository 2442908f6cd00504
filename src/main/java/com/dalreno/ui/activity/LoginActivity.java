/*
 * Runs the login screen: phone-and-password login through LoginAPI, and QQ or Sina Weibo login
 * through ShareSDK. A third-party click records the platform type and calls showUser. ShareSDK
 * then reports back through onComplete, onError or onCancel, and each posts a Message with arg1
 * set to 1, 2 or 3 to a main-thread handler. That handler dismisses the progress dialog and shows
 * a toast. On success, onComplete copies the platform user into mThirdLoginInfo, saves the avatar,
 * calls ThirdLoginAPI and passes the reply with its password to onRequestComplete, as the password
 * login does through onComplete(Object). ShareSDK is initialized in onCreate and stopped in
 * onDestroy.
 */
package com.dalreno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.dalreno.R;
import com.dalreno.manager.AppEnvironment;
import com.dalreno.model.RequestLoginInfo;
import com.dalreno.model.ThirdLoginInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.LoginAPI;
import com.dalreno.net.api.ThirdLoginAPI;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.StringUtils;
import com.dalreno.util.UIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * 登陆，点击 注册 按钮，跳至注册;点击 忘记密码，跳至找回密码activity
 *
 */
public class LoginActivity extends BaseLoginActivity implements View.OnClickListener,
        RequestListener, PlatformActionListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText mUserNameEdit;
    private EditText mPasswordEdit;
    private Button mLoginButton;//登录
    private TextView mRegisterButton;//注册
    private ImageView mIvQQLogin;
    private ImageView mIvWeiBoLogin;
    private TextView mRetrievePwdButton;//找回密码
    private RequestLoginInfo mRequestLoginInfo;//登录请求所需数据model
    private RequestListenerWrapper mRequestListener;//请求监听
    /**
     * LOGINSTATUS is static and shared by every instance. A click sets it to QQSTATUS or
     * WEIBOSTATUS, and the handler puts it back to 1000 on failure or cancel but not on success.
     */
    public static int QQSTATUS =1001;
    public static int WEIBOSTATUS=1002;
    public static int LOGINSTATUS = 1000;
    /**
     * Reused across attempts: onClick sets the type (0 for QQ, 2 for Weibo), and onComplete fills
     * in the icon URL, user name and user id.
     */
    private ThirdLoginInfo mThirdLoginInfo=new ThirdLoginInfo();
    private Handler handler;

    private File pictureFile;
    private static final String PICTURE_NAME = "userIcon.jpg";
    private File mTempUploadPortraitFile;
    private String imageUrl;
    int type = 0;

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_new);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        ShareSDK.initSDK(this);

        // Created in onCreate, so it is bound to the main thread's Looper; the ShareSDK callbacks
        // post here so toasts and dismissProgress run on the UI thread.
        handler=new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Platform plat = (Platform) msg.obj;
                dismissProgress();
                // msg.obj is read as the Platform and its name goes into each toast; an arg1 other
                // than 1, 2 or 3 only dismisses the progress dialog.
                switch(msg.arg1) {
                    case 1: {
                        // 成功
                        Toast.makeText(LoginActivity.this, plat.getName() + "授权成功", Toast.LENGTH_SHORT).show();
                    } break;
                    case 2: {
                        // 失败
                        Toast.makeText(LoginActivity.this, plat.getName() + "授权失败", Toast.LENGTH_SHORT).show();
                        LOGINSTATUS = 1000;
                    } break;
                    case 3: {
                        // 取消
                        Toast.makeText(LoginActivity.this, plat.getName() + "授权取消", Toast.LENGTH_SHORT).show();
                        LOGINSTATUS = 1000;
                    } break;
                }
            }
        };

        ActionBarCompat.setLogo(this,R.drawable.slogan_2);
        ActionBarCompat.setTitle(this, null);
        ActionBarCompat.setSubtitle(this, null);

        mUserNameEdit = (EditText)findViewById(R.id.username);
        mPasswordEdit = (EditText)findViewById(R.id.password);
        mLoginButton = (Button)findViewById(R.id.login);
        mLoginButton.setOnClickListener(this);
        mRegisterButton = (TextView) (findViewById(R.id.register));
        mRegisterButton.setOnClickListener(this);
        mRetrievePwdButton = (TextView) (findViewById(R.id.retrieve_password));
        mRetrievePwdButton.setOnClickListener(this);
        mIvQQLogin = (ImageView) findViewById(R.id.qq_login);
        mIvQQLogin.setOnClickListener(this);
        mIvWeiBoLogin =(ImageView) findViewById(R.id.weibo_login);
        mIvWeiBoLogin.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with initSDK in onCreate.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the superclass handles back, so the screen is closed whatever the
        // base activity does.
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.login:
                // checkParams shows the toast for the first invalid field and returns false, so no
                // request is sent.
                if (checkParams()) {
                    String phoneNumber = mUserNameEdit.getText().toString();
                    String password = mPasswordEdit.getText().toString();
                    // A new wrapper per attempt routes the result to onComplete(Object) or
                    // onException below.
                    mRequestListener = new RequestListenerWrapper(this);
                    showProgress(R.string.prompt, R.string.login);
                    new LoginAPI(LoginActivity.this).login(phoneNumber, password,mRequestListener);
                }
                break;
            case R.id.register:
                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.retrieve_password:
                intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.qq_login:
                showProgress("提示", "正在登录...");
                // The type is set before showUser so that onComplete sends the right platform to
                // ThirdLoginAPI.
                mThirdLoginInfo.setType(0);
                Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
                qq.setPlatformActionListener(this);
                // The result arrives later through the PlatformActionListener callbacks registered
                // on the line above.
                qq.showUser(null);
                LOGINSTATUS = QQSTATUS;
                break;
            case R.id.weibo_login:
                showProgress("提示", "正在登录...");
                mThirdLoginInfo.setType(2);
                Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                weibo.setPlatformActionListener(this);
                weibo.showUser(null);
                LOGINSTATUS = WEIBOSTATUS;
                break;
        }
    }


    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // The message starts as success and becomes failure (2) only if thirdLogin throws
        // RequestException.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.obj = plat;
        plat.getName();
        if (plat != null) {
            mThirdLoginInfo.setUserIcon(plat.getDb().getUserIcon());
            mThirdLoginInfo.setUserName(plat.getDb().getUserName());
            mThirdLoginInfo.setUserId(plat.getDb().getUserId());
        }

        //第三方登陆成功后，获取第三方账号头像
        String picturePath = null;
        // The avatar is saved only when external storage is mounted, at <storage>/<package
        // name>/download/userIcon.jpg. Otherwise picturePath stays null, nothing is uploaded from
        // this attempt, and mTempUploadPortraitFile keeps any value set by an earlier attempt.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String downloadDirPath = (Environment.getExternalStorageDirectory()).getAbsolutePath()+
                    "/"+this.getPackageName()+"/download";
            File pictureParent = new File(downloadDirPath);
            pictureFile = new File(pictureParent, PICTURE_NAME);
            if (!pictureParent.exists()) {
                pictureParent.mkdirs();
            }
            try{
                if(!pictureFile.exists()){
                    // The file is created up front, so the exists check below passes even if
                    // loadIcon fails to write it.
                    pictureFile.createNewFile();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            picturePath = pictureFile.getAbsolutePath();
            Log.e("picturePath ==>>", picturePath);
        }else{
            Log.e("change user icon ==>>", "there is not sdcard!");
        }
        if(picturePath != null && !picturePath.equals("")){
            // The returned bitmap is not used; only the file it writes matters here.
            loadIcon(picturePath);
            if (pictureFile != null && pictureFile.exists()) {
                Uri uri = Uri.fromFile(pictureFile);
                try {
                    // The upload copy keeps the name userIcon.jpg inside the upload_temp temporary
                    // directory.
                    File tempUploadPortraitFile = getTempUploadPortraitFile(pictureFile);
                    mTempUploadPortraitFile = ImageUtils.buildImageToUpload(this, uri, tempUploadPortraitFile);
                    Log.e("mTempUploadPortraitFile ==>>", mTempUploadPortraitFile+"");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // The call returns the server reply on this thread. The reply's JSON is parsed into
            // ThirdLoginInfo only to read the password that onRequestComplete expects, and the
            // whole reply object is passed on.
            Object object = new ThirdLoginAPI(this).thirdLogin(mThirdLoginInfo.getUserId(),
                    mThirdLoginInfo.getUserName(), mThirdLoginInfo.getType(),mTempUploadPortraitFile);
            ThirdLoginInfo loginInfo= JSONUtils.fromJson(object.toString(), ThirdLoginInfo.class);
            String password = loginInfo.getPassword();
            onRequestComplete(object,password);
        } catch (RequestException e) {
            e.printStackTrace();
            // The server refused the login: the failure is shown, not the success.
            msg.arg1 = 2;
        }
        // The message is posted after the login call has finished, so the toast reflects the
        // server result rather than only the platform authorization.
        handler.sendMessage(msg);
    }

    /**
     * 返回上传头像用的临时文件
     */
    private File getTempUploadPortraitFile(File portraitFile) {
        // The directory comes from AppEnvironment.getTemporaryDirectory under the name
        // upload_temp, and the file name is copied from the avatar file.
        File dir = AppEnvironment.getTemporaryDirectory(this, "upload_temp");
        return new File(dir, portraitFile.getName());
    }


    /**
     * Downloads the icon URL stored in mThirdLoginInfo, decodes it and writes it as a JPEG to
     * picturePath. Any exception along the way returns null; on success it returns the decoded
     * bitmap.
     */
    public Bitmap loadIcon(String picturePath) {
        Bitmap bm=null;
        try {
            imageUrl=mThirdLoginInfo.getUserIcon();
            Log.d("0000imageUrl", imageUrl);
            URL picUrl = new URL(imageUrl);
            // 获得连接
            InputStream in = picUrl.openStream();
            bm = BitmapFactory.decodeStream(in);
            in.close();
            FileOutputStream out = null;
            try {
                // Write bitmap to file as JPEG at full quality.
                out = new FileOutputStream(picturePath);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bm;
    }


    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Posts failure (2), so the handler shows the failure toast and resets LOGINSTATUS.
        throwable.printStackTrace();
        Message msg=new Message();
        msg.arg1 = 2;
        msg.obj = platform;
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Posts cancel (3), which also resets LOGINSTATUS.
        Message msg=new Message();
        msg.arg1 = 3;
        msg.obj = platform;
        handler.sendMessage(msg);
    }

    /**
     * Only initializes ShareSDK with the given context.
     */
    public void show(Context context){
        ShareSDK.initSDK(context);
    }

    /**
     * Checks run in a fixed order: empty phone, empty password, then phone format. Only the first
     * failure gets a toast.
     */
    private boolean checkParams() {
        boolean result = false;
        String phoneNumber = mUserNameEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            UIUtils.showToast(this, R.string.toast_phone_not_null);
        } else if (TextUtils.isEmpty(password)) {
            UIUtils.showToast(this, R.string.toast_password_not_null);
        } else if (!StringUtils.isPhoneNumber(phoneNumber)) {
            UIUtils.showToast(this, R.string.toast_input_phone_number);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onComplete(Object object) {
        // Password login: the password is reread from the field when the reply arrives and passed
        // with it to the base class.
        onRequestComplete(object, mPasswordEdit.getText().toString());
    }

    @Override
    public void onException(RequestException e) {
        // Request failures from the password login are handled entirely by the base class.
        onRequestException(e);
    }

}
