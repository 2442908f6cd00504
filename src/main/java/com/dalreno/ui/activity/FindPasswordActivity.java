/*
 * Collects a phone number, checks that it is not empty and that StringUtils accepts it as a phone
 * number, asks the user to confirm it in a dialog, then requests a verification code for it
 * through FindPasswordAPI. The activity implements the view-click, dialog-button, cancel and
 * request callbacks, so control comes back here at each stage. A successful reply is parsed for a
 * token. The token and the entered number are stored in a FindPasswordInfo and passed to
 * FindPasswordActivity_B as an intent extra. A failed request shows its error text instead.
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
import com.dalreno.model.FindPasswordInfo;
import com.dalreno.model.SMSVerificationContext;
import com.dalreno.model.UserEx;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.FindPasswordAPI;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.StringUtils;
import com.dalreno.util.UIUtils;

/*
 *步骤
 *1.输入手机号
 *获取验证手机号
 *返回验证码
 */

public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener, DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener, RequestListener {
	private static final String TAG = FindPasswordActivity.class.getSimpleName();
	private EditText mFindPasswordUsername;
	private Button mFindPasswordNextButton;
	/**
	 * Filled only in onComplete, then put into the intent for the next step.
	 */
	private FindPasswordInfo mFindPasswordInfo = new FindPasswordInfo();
	/**
	 * Set when the code request is sent. onCancel dereferences and then clears it, so it must be
	 * non-null whenever onCancel can run.
	 */
	private RequestListenerWrapper mRequestListener;

    UserEx user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_findpassword_a);
	        ActionBarCompat.setHomeAsUpIndicator(this, R.drawable.menu_back);
	        mFindPasswordUsername = (EditText) this
	                .findViewById(R.id.findpassword_username);
	        mFindPasswordNextButton = (Button) this
	                .findViewById(R.id.findpassword_next);
	        mFindPasswordNextButton.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpassword_next:
			// Only a number that passes checkParams reaches the confirmation dialog. On failure,
			// checkParams has already shown a toast.
			if (checkParams()) {
				String username = this.mFindPasswordUsername.getText().toString();
				 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            // The number sits on its own first line, followed by CRLF and then the
		            // localized verify prompt.
		            String message = username+"\r\n";
		            message += this.getString(R.string.alert_message_verify_phone);
		            builder.setTitle(R.string.alert_title_verify_phone);
		            builder.setMessage(message);
		            // Both buttons go to onClick(DialogInterface, int) in this activity, which
		            // acts only on the positive one.
		            builder.setPositiveButton(R.string.confirm, this);
		            builder.setNegativeButton(R.string.cancel, this);
		            builder.show();	}
			break;

		default:
			break;
		}

	}

	/**
	 * Checks run in order: empty text gives the not-null toast, and text that StringUtils rejects
	 * gives the input-phone toast. Only otherwise does it return true, so at most one toast shows
	 * per call.
	 */
	private boolean checkParams() {
		boolean ret = false;
		String username = this.mFindPasswordUsername.getText().toString();

		if (TextUtils.isEmpty(username)) {
            UIUtils.showToast(this, R.string.toast_phone_not_null);
        } else if (!StringUtils.isPhoneNumber(username)) {
            UIUtils.showToast(this, R.string.toast_input_phone_number);
        } else {
            ret = true;
        }
        return ret;
    }




	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
        	String title = this
                    .getString(R.string.progress_title_verify_phone);
            String message = this
                    .getString(R.string.progress_message_verify_phone);
            // The progress dialog is shown before the request starts and is dismissed in
            // onComplete or onException. This activity is passed along and implements
            // OnCancelListener.
            this.showProgress(title, message, false, true, this);
           FindPasswordAPI api=new FindPasswordAPI(this);
            // The number is read again from the field, not taken from the dialog text.
            String username = this.mFindPasswordUsername.getText()
                    .toString();
            // Each confirm creates a fresh wrapper around this activity, replacing any earlier
            // one.
            this.mRequestListener = new RequestListenerWrapper(this);
            api.getVerifyCode(username, this.mRequestListener);
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            break;
        default:
            break;
        }
	}

	@Override
	public void onComplete(Object response) {
		// 上一步成功，开启下一步的页面
		 Intent intent = new Intent(this, FindPasswordActivity_B.class);
		 // The response text is parsed as JSON into an SMSVerificationContext, and only its token
		 // is kept.
		 SMSVerificationContext smsVC = JSONUtils.fromJson(response.toString(),
				 SMSVerificationContext.class);
		 // Pairs the mobile in the field with the server token. FindPasswordActivity_B reads the
		 // info back under the same EXTRA_FPWINFO key.
		 this.mFindPasswordInfo.setMobile(this.mFindPasswordUsername.getText().toString());
		 this.mFindPasswordInfo.setToken(smsVC.getToken());
	        // 传递找回密码信息
		 intent.putExtra(FindPasswordActivity_B.EXTRA_FPWINFO, this.mFindPasswordInfo);
		 this.startActivity(intent);
		 // This activity is not finished, so it stays beneath the next step.
		 this.dismissProgress();
	}

	/**
	 * 测试短信通讯
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
    private void showNotificationDemo(String smsContent) {
        // With a fixed id of 0, each call replaces the previous notification rather than adding
        // another.
        int notifyId = 0;
        Intent intent = new Intent(this, FindPasswordActivity.class);
        // Tapping reopens this activity. FLAG_UPDATE_CURRENT reuses a matching PendingIntent and
        // updates its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable._ic_launcher);
        builder.setContentTitle(this.getString(R.string.app_name));
        builder.setContentText(smsContent);
        builder.setTicker(smsContent);
        builder.setContentIntent(contentIntent);
        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);
        NotificationManager nm = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification is the deprecated builder call, which is why the deprecation warning is
        // suppressed.
        nm.notify(notifyId, builder.getNotification());
    }
	@Override
    public void onException(RequestException e) {
        // The user stays on this screen and can press next again.
        this.dismissProgress();
        UIUtils.showToast(this, e.getMessage());
    }


	@Override
    public void onCancel(DialogInterface dialog) {
        // Assumes a request was started. mRequestListener is null before the first confirm, and it
        // is cleared again here after cancelling.
        this.mRequestListener.cancelRequest();
        this.mRequestListener = null;
        dialog.dismiss();
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // 重写actionbar事件，如果支持Navigate优先处理Navigate
        switch (id) {
        case android.R.id.home: {
            // Up navigation is tried first, and finish runs only when it returns false. For any
            // item, super.onOptionsItemSelected still runs and its result is returned.
            boolean ret = this.onSupportNavigateUp();
            if (!ret) {
                this.finish();
            }
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
