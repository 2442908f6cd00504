/*
 * First registration step: takes a phone number and password, confirms the number, requests an SMS
 * verification code, then passes a RegisterInfo on to RegisterActivity_B. The register button runs
 * checkParams and shows a confirm dialog, whose buttons call back into onClick(DialogInterface,
 * int). The positive button shows a progress dialog and calls RegisterAPI.getSmsVerifyCode through
 * a RequestListenerWrapper. onComplete takes the SMS token out of the reply, fills mRegisterInfo
 * and starts step B; onException hides the progress and shows the error; cancelling the progress
 * dialog reaches onCancel, which cancels the request. The login button opens LoginActivity
 * instead.
 */
package com.dalreno.ui.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalreno.R;
import com.dalreno.model.RegisterInfo;
import com.dalreno.model.SMSVerificationContext;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.RegisterAPI;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.StringUtils;
import com.dalreno.util.UIUtils;

/**
 * <ul>
 * 注册Activity A
 * <li>获取手机号</li>
 * <li>获取密码</li>
 * <li>跳转到登录Activity</li>
 * <li>跳转到注册Activity B</li>
 * </ul>
 */
public class RegisterActivity extends BaseActivity implements
        View.OnClickListener, DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener, RequestListener {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    // 功能组件
    private EditText mUserNameEdit;
    private EditText mPasswordEdit;
    private Button mRegisterButton;
    private Button mLoginButton;

    // 控制变量
    private RequestListenerWrapper mRequestListener;
    /**
     * One instance per activity; each successful code request overwrites its mobile, password and
     * token before it is sent to step B as an intent extra.
     */
    private RegisterInfo mRegisterInfo = new RegisterInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_a);

        // support for up navigation
        ActionBarCompat.setHomeAsUpIndicator(this, R.drawable.menu_back);
        // configure the action bar
        ActionBarCompat.setLogo(this, R.drawable.slogan_2);
        ActionBarCompat.setTitle(this, null);
        ActionBarCompat.setSubtitle(this, null);

        mUserNameEdit = (EditText) findViewById(R.id.username);
        mPasswordEdit = (EditText) findViewById(R.id.password);
        mRegisterButton = (Button) findViewById(R.id.register);
        mRegisterButton.setOnClickListener(this);
        mLoginButton = (Button) findViewById(R.id.login);
        mLoginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register: {
                if (checkParams()) {
                    // get the user's phone number
                    String username = mUserNameEdit.getText().toString();
                    String password = mPasswordEdit.getText().toString();
                    // check whether need to verify the phone number
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Puts the phone number on the first line and the verification prompt on the
                    // next, joined by CRLF, so the user sees the exact number the code will go to.
                    String message = String.format(
                            "%s\r\n%s",
                            username,
                            getString(R.string.alert_message_verify_phone));
                    builder.setTitle(R.string.alert_title_verify_phone);
                    builder.setMessage(message);
                    // Both buttons report to this activity; only BUTTON_POSITIVE has a case in the
                    // dialog handler, so cancel just closes the dialog.
                    builder.setPositiveButton(R.string.confirm, this);
                    builder.setNegativeButton(R.string.cancel, this);
                    builder.show();
                }
                break;
            }
            case R.id.login: {
                startActivity(new Intent(this, LoginActivity.class));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Checks run in order: empty phone, then empty password, then phone format, so only the first
     * failure is shown as a toast and false is returned.
     */
    private boolean checkParams() {
        boolean checked = false;

        String username = mUserNameEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();

        if (TextUtils.isEmpty(username)) {
            UIUtils.showToast(this, R.string.toast_phone_not_null);
        } else if (TextUtils.isEmpty(password)) {
            UIUtils.showToast(this, R.string.toast_password_not_null);
        } else if (!StringUtils.isPhoneNumber(username)) {
            UIUtils.showToast(this, R.string.toast_input_phone_number);
        } else {
            checked = true;
        }

        return checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                // 显示进度对话框
                String title, message;
                title = getString(R.string.progress_title_verify_phone);
                message = getString(R.string.progress_message_verify_phone);
                // This activity is passed as the last argument; as an OnCancelListener, it lets
                // cancelling the progress dialog reach onCancel.
                showProgress(title, message, false, true, this);
                // 获取手机验证码
                RegisterAPI api = new RegisterAPI(this);
                String mobile = mUserNameEdit.getText().toString();
                // A new wrapper for each request, kept in a field so that onCancel can cancel this
                // exact request.
                mRequestListener = new RequestListenerWrapper(this);
                api.getSmsVerifyCode(mobile, mRequestListener);
                break;
            }
        }
    }

    @Override
    public void onComplete(Object response) {
        Intent intent = new Intent(this, RegisterActivity_B.class);
        // The SMS token from the reply must travel with the registration data to the later steps,
        // so it is copied into mRegisterInfo below.
        SMSVerificationContext smsVC = JSONUtils.fromJson(response.toString(),
                SMSVerificationContext.class);
        // Mobile and password are read from the fields again at completion, so step B gets what
        // the fields hold when the reply arrives.
        mRegisterInfo.setMobile(mUserNameEdit.getText().toString());
        mRegisterInfo.setPassword(mPasswordEdit.getText().toString());
        // set the token of SMS verification
        mRegisterInfo.setToken(smsVC.getToken());
        intent.putExtra(RegisterActivity_B.EXTRA_REGINFO, mRegisterInfo);
        startActivity(intent);
        // The progress dialog is dismissed only after step B has been started.
        dismissProgress();
    }

    @Override
    public void onException(RequestException e) {
        dismissProgress();

        UIUtils.showToast(this, e.getMessage());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels the pending code request through the wrapper that carries it, then drops the
        // reference so a new request starts with a new wrapper.
        mRequestListener.cancelRequest();
        mRequestListener = null;

        dialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home:
                // Up navigation: when onSupportNavigateUp cannot handle it, the activity finishes
                // and returns to the previous screen.
                if (!onSupportNavigateUp()) {
                    finish();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * just a demo to show a notification in statuses bar.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    private void showNotificationDemo(String smsContent) {
        Intent intent = new Intent(this, RegisterActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable._ic_launcher);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(smsContent);
        builder.setTicker(smsContent);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);

        NotificationManager nm = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        nm.notify(0, builder.getNotification());
    }
}
