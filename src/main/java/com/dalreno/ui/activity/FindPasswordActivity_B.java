/*
 * Second step of password recovery. It receives the FindPasswordInfo built by
 * FindPasswordActivity, shows its mobile number and collects the verification code the user typed.
 * A non-empty code is stored in that same info object, which is then sent on to
 * FindPasswordActivity_C under that activity's key. The switch text only shows a toast. Leaving by
 * finish or by up navigation plays the left-in/right-out transition.
 */
package com.dalreno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalreno.R;
import com.dalreno.model.FindPasswordInfo;
import com.dalreno.util.UIUtils;

/**
 *找回密码界面
 *1.手机收到的验证码
 *2.输入验证码
 */
public class FindPasswordActivity_B extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = FindPasswordActivity_B.class.getSimpleName();
	/**
	 * Holds the same string as FindPasswordActivity_C.EXTRA_FPWINFO, so both steps read and write
	 * the info under one key.
	 */
	public static final String EXTRA_FPWINFO = "com.dalreno.extra.fpwinfo";
	private TextView mPhoneNumberText;
	private TextView mSwitchText;
	private Button mCompleteButton;
	private FindPasswordInfo mFindPasswordInfo;
	private EditText mVerificationCodeEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword_b);
		
		// The extra must be present: getMobile is called on it just below, so starting this
		// activity without it fails at that call.
		this.mFindPasswordInfo = this.getIntent().getParcelableExtra(EXTRA_FPWINFO);
		// 获取手机号码
		this.mPhoneNumberText = (TextView) this.findViewById(R.id.f_phone_number);
		this.mPhoneNumberText.setText(this.mFindPasswordInfo.getMobile());
		// 收不到验证码的按钮
		this.mSwitchText = (TextView) this.findViewById(R.id.findpassword_switch);
		this.mSwitchText.setOnClickListener(this);
		// 完成按钮
		this.mCompleteButton = (Button) this.findViewById(R.id.findpassword_completion);
		this.mCompleteButton.setOnClickListener(this);
		// 验证码文本框
		this.mVerificationCodeEdit = (EditText) this.findViewById(R.id.f_verification_code);
		
	}
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
	        case R.id.findpassword_completion:
	            if (this.checkParams()) {
	            	Intent intent = new Intent(this, FindPasswordActivity_C.class);
	            	// Only emptiness was checked, so the code is stored exactly as typed. This
	            	// activity is not finished and stays on the back stack.
	            	this.mFindPasswordInfo.setVerifyCode(this.mVerificationCodeEdit.getText().toString());
            		 intent.putExtra(FindPasswordActivity_C.EXTRA_FPWINFO, this.mFindPasswordInfo);
	                this.startActivity(intent);

	            }
	            break;
	          
	        case R.id.findpassword_switch:
	            UIUtils.showToast(this, R.string.oops);
	            break;
	        default:
	            break;
	        }
		
	}
	private boolean checkParams() {
        boolean ret = false;
        String verificationCode = this.mVerificationCodeEdit.getText()
                .toString();
        
        // Only an empty field is rejected with a toast. Any other text passes, including text made
        // only of spaces.
        if (TextUtils.isEmpty(verificationCode)) {
            UIUtils.showToast(this, R.string.toast_verificationCodeNotNull);
        } else {
            ret = true;
        }
        return ret;
    }
	 @Override
	    public void finish() {
	        super.finish();
	        // Runs after super.finish so the back transition replaces the default exit animation.
	        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
	    }

	    @Override
	    public boolean onSupportNavigateUp() {
	        // The same animation is applied after the superclass handles up navigation, and its
	        // result is returned unchanged.
	        boolean ret = super.onSupportNavigateUp();
	        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
	        return ret;
	    }
}
