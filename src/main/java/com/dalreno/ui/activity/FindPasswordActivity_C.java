/*
 * Final step of password recovery. It takes the FindPasswordInfo carried from
 * FindPasswordActivity_B and asks for the new password twice. After the user confirms in a dialog,
 * it submits the password through FindPasswordAPI.findPasswordEdit. On success, the reply and the
 * new password go to onRequestComplete, inherited from BaseLoginActivity. On failure, the error
 * message is shown and the flow restarts at FindPasswordActivity while this screen closes.
 */
package com.dalreno.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalreno.R;
import com.dalreno.model.FindPasswordInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.FindPasswordAPI;
import com.dalreno.util.UIUtils;

public class FindPasswordActivity_C extends BaseLoginActivity implements
		View.OnClickListener, DialogInterface.OnClickListener,
		RequestListener {
	private static final String TAG = FindPasswordActivity_C.class.getSimpleName();
	/**
	 * Same string as FindPasswordActivity_B.EXTRA_FPWINFO, which is the key B uses when starting
	 * this activity.
	 */
	public static final String EXTRA_FPWINFO = "com.dalreno.extra.fpwinfo";
	private EditText mNewpassword;
	private EditText mReNewpassword;
	private Button mCompleteButton;
	
	/**
	 * Arrives holding the mobile, token and verification code from the earlier steps. The new
	 * password is added just before submission.
	 */
	private FindPasswordInfo mFindPasswordInfo;
	/**
	 * Wraps this activity for the submit request started on the positive button.
	 */
	private RequestListenerWrapper mRequestListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword_c);
		
		this.mFindPasswordInfo = this.getIntent().getParcelableExtra(EXTRA_FPWINFO);
		this.mNewpassword = (EditText) this.findViewById(R.id.findpassword_newpassword);
		this.mReNewpassword = (EditText) this.findViewById(R.id.findpassword_renewpassword);
		this.mCompleteButton = (Button) this.findViewById(R.id.findpassword_complete);
		this.mCompleteButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.findpassword_complete:
            // The confirmation dialog appears only when both fields are filled and equal.
            if (this.checkParams()) {
            	 AlertDialog.Builder builder=new AlertDialog.Builder(this);
            	 builder.setMessage(R.string.alert_findpassword_Completion);
            	 builder.setPositiveButton(R.string.confirm, this);
                 builder.setNegativeButton(R.string.cancel, this);
                 builder.show();

            }
            break;
        default:
            break;
        }
		
	}
	/**
	 * Checks run in order: empty new password, empty repeat, then mismatch, so one toast names the
	 * first problem found. The comparison uses String.equals, which is exact and case-sensitive,
	 * so "abc" against "ABC" fails.
	 */
	private boolean checkParams() {
        boolean ret = false;
        String password = this.mNewpassword.getText().toString();
        String repassword = this.mReNewpassword.getText().toString();
        
        if (TextUtils.isEmpty(password)) {
            UIUtils.showToast(this, R.string.toast_newpassword_not_null);
        } else if (TextUtils.isEmpty(repassword)) {
            UIUtils.showToast(this, R.string.toast_renewpassword_not_null);
        } else if (!password.equals(repassword)) {
            UIUtils.showToast(this, R.string.find_password_equally);
        } else {
            ret = true;
        }
        return ret;
    }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
        	String title = "提示";
            String message = "正在提交新密码, 请稍候...";
            this.showProgress(title, message);
            this.mRequestListener = new RequestListenerWrapper(this);
            FindPasswordAPI api = new FindPasswordAPI(this);
            // Reads the repeat field, which matched the first field when checkParams passed before
            // the dialog was shown.
            this.mFindPasswordInfo.setNewPassword(this.mReNewpassword.getText().toString());
            // Sends the whole info, now including the new password. The reply returns to
            // onComplete or onException.
            api.findPasswordEdit(this.mFindPasswordInfo, this.mRequestListener);

            break;
        case DialogInterface.BUTTON_NEGATIVE:
            break;
        default:
            break;
        }
		
	}
	@Override
	public void onComplete(Object response) {
		// Progress is dismissed first. Then the raw response and the saved new password are handed
		// to the inherited onRequestComplete.
		this.dismissProgress();
	
	// 自动登录
        this.onRequestComplete(response, this.mFindPasswordInfo.getNewPassword());

    
	}
	@Override
    public void onException(RequestException e) {
        // The toast shows the request's own message before the screen changes.
        UIUtils.showToast(this, e.getMessage());
        this.dismissProgress();
        // The flow starts over at the phone-number step in a new FindPasswordActivity, and this
        // screen is finished so it is not returned to.
        Intent intent = new Intent(this, FindPasswordActivity.class);
        this.startActivity(intent);
        this.finish();

    }

}
