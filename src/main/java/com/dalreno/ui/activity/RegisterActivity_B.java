/*
 * Second registration step: receives the RegisterInfo from RegisterActivity, shows its phone
 * number and collects the SMS verification code. The complete button checks only that the code is
 * not empty, stores it in the RegisterInfo and forwards that object to RegisterActivity_Z; no
 * request is sent here. The switch text only shows a toast.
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
import com.dalreno.model.RegisterInfo;
import com.dalreno.util.UIUtils;

/**
 * <ul>
 * 注册Activity B
 * <li>接收注册信息</li>
 * <li>显示手机号</li>
 * <li>验证码输入EditText</li>
 * <li>验证检测</li>
 * <li>填写验证码后，跳转到注册Activity Z</li>
 * </ul>
 */
public class RegisterActivity_B extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RegisterActivity_B.class.getSimpleName();

    /**
     * Same string as RegisterActivity_Z.EXTRA_REGINFO; RegisterActivity puts the data under this
     * key.
     */
    public static final String EXTRA_REGINFO = "com.dalreno.extra.reginfo";

    // 功能组件
    private RegisterInfo mRegisterInfo;
    private TextView mPhoneNumberText;
    private TextView mSwitchText;
    private Button mCompleteButton;
    private EditText mVerificationCodeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_b);

        // configure the action bar
        ActionBarCompat.setLogo(this, R.drawable.slogan_2);
        ActionBarCompat.setTitle(this, null);
        ActionBarCompat.setSubtitle(this, null);

        // Filled by RegisterActivity, so the number shown is the one entered and confirmed there.
        mRegisterInfo = getIntent().getParcelableExtra(EXTRA_REGINFO);
        mPhoneNumberText = (TextView) findViewById(R.id.phone_number);
        mPhoneNumberText.setText(mRegisterInfo.getMobile());
        mSwitchText = (TextView) findViewById(R.id.register_switch);
        mSwitchText.setOnClickListener(this);
        mCompleteButton = (Button) findViewById(R.id.register_completion);
        mCompleteButton.setOnClickListener(this);
        mVerificationCodeEdit = (EditText) findViewById(R.id.verification_code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_switch:
                UIUtils.showToast(this, R.string.oops);
                break;
            case R.id.register_completion: {
                if (checkParams()) {
                    Intent intent = new Intent(this, RegisterActivity_Z.class);
                    // get the verification code if possible
                    mRegisterInfo.setVerifyCode(mVerificationCodeEdit.getText().toString());
                    intent.putExtra(RegisterActivity_Z.EXTRA_REGINFO, mRegisterInfo);
                    startActivity(intent);
                }
                break;
            }
            default:
                break;

        }
    }

    /**
     * Accepts any non-empty text; whether the code is correct is not checked on this screen.
     */
    private boolean checkParams() {
        boolean checked = false;
        String verifyCode = mVerificationCodeEdit.getText().toString();

        if (TextUtils.isEmpty(verifyCode)) {
            UIUtils.showToast(this, R.string.toast_verificationCodeNotNull);
        } else {
            checked = true;
        }

        return checked;
    }

}
