/*
 * Collects a sign-up for one event. The form is prefilled from the signupdata preferences,
 * checkParams validates the five fields, and FeedsAPI.joinSignUp sends them with the event id
 * received from the caller. Success and failure both reach this activity through a
 * RequestListenerWrapper, and each dismisses the progress dialog, sets a RESULT_OK intent carrying
 * eventStatus and eventResult, and finishes. On success the fields echoed back by the server are
 * saved, so the next form opens filled in.
 */
package com.dalreno.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalreno.R;
import com.dalreno.account.AccountUtils;
import com.dalreno.account.AuthToken;
import com.dalreno.model.EventSignUpInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.FeedsAPI;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.StringUtils;
import com.dalreno.util.UIUtils;

public class SignUpActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    private EditText mSignUpName;

    private EditText mSignUpSchool;

    private EditText mSignUpSheQu;

    private EditText mSignUpGuardianName;

    private EditText mSignUpGuardianPhone;

    private Button mBtSignUp;

    /**
     * Event id from the activityEventId extra; 0 when the extra is absent.
     */
    private long activityId;

    private EventSignUpInfo info;

    private String name;

    private String school;

    private String shequ;

    private String guardian;

    private String guardianMobile;

    /**
     * Event status passed back unchanged on failure and replaced by 1 on success.
     */
    private int activityStatus;

    /**
     * The sign* fields hold the last text read by checkParams and are what onClick sends, so
     * checkParams must run first.
     */
    String signName;

    String signSchool;

    String signSheQu;

    String signGuardianName;

    String signGuardianPhone;

    Intent signUpintent;

    /**
     * ProgressDialog 提示
     */
    private ProgressDialog mProgressDialog;

    /**
     * Request listener
     */
    private RequestListenerWrapper mRequestListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        initWidget();

        // 获取活动详情页面传过来的活动id
        Intent intent = getIntent();
        activityId = intent.getLongExtra("activityEventId", 0);
        activityStatus = intent.getIntExtra("activityEventStatus", 0);

        // 获取缓存在本地的报名数据
        SharedPreferences sharedPreferences = getSharedPreferences("signupdata", Context.MODE_PRIVATE);
        // Each key falls back to an empty string, so a first visit shows an empty form.
        name = sharedPreferences.getString("sName", "");
        school = sharedPreferences.getString("sSchool", "");
        shequ = sharedPreferences.getString("sSheQu", "");
        guardian = sharedPreferences.getString("sGuardian", "");
        guardianMobile = sharedPreferences.getString("sGuardianMobile", "");
        if (sharedPreferences != null) {
            mSignUpName.setText(name);
            mSignUpSchool.setText(school);
            mSignUpSheQu.setText(shequ);
            mSignUpGuardianName.setText(guardian);
            mSignUpGuardianPhone.setText(guardianMobile);
        }
    }

    private void initWidget() {
        mSignUpName = (EditText) findViewById(R.id.sign_name);
        mSignUpSchool = (EditText) findViewById(R.id.sign_school);
        mSignUpSheQu = (EditText) findViewById(R.id.sign_shequ);
        mSignUpGuardianName = (EditText) findViewById(R.id.sign_guardian_name);
        mSignUpGuardianPhone = (EditText) findViewById(R.id.sign_guardian_phone);
        mBtSignUp = (Button) findViewById(R.id.sign_bt);
        // The button is the only view wired to onClick; its id selects the sign-up branch.
        mBtSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.sign_bt:
            // A failed check has already shown its toast, so nothing is sent.
            if (checkParams()) {
                String message = getString(R.string.prompt_signUp);
                mProgressDialog = UIUtils.showProgress(this, null, message);
                // The request is sent with the default account's token; the progress dialog stays
                // up until onComplete or onException dismisses it.
                AuthToken authToken = AccountUtils.getDefaultAccountAuthToken(this);
                FeedsAPI api = new FeedsAPI(SignUpActivity.this, authToken);
                mRequestListener = new RequestListenerWrapper(this);
                api.joinSignUp(activityId, signName, signSchool, signSheQu, signGuardianName, signGuardianPhone,
                        mRequestListener);
            }

            break;

        default:
            break;
        }
    }

    @Override
    public void onComplete(Object response) {
        Log.d("\u62a5\u540d\u4fe1\u606f\uff1a", response.toString());
        String signUpData = response.toString();
        // The response is parsed as EventSignUpInfo, and its fields, not the typed text, are what
        // gets cached.
        info = JSONUtils.fromJson(signUpData, EventSignUpInfo.class);
        SharedPreferences signSharedPreferences = getSharedPreferences("signupdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = signSharedPreferences.edit();
        // 缓存报名数据
        editor.putString("sName", info.getName());
        editor.putString("sSchool", info.getSchool());
        editor.putString("sSheQu", info.getCommunity());
        editor.putString("sGuardian", info.getGuardian());
        editor.putString("sGuardianMobile", info.getGuardianMobile());
        // commit writes synchronously before finish, so the cache is saved by the time the caller
        // resumes.
        editor.commit();
        mProgressDialog.dismiss();
        // Success reports status 1 with result 0, so the caller receives eventStatus=1 and
        // eventResult=0.
        activityStatus = 1;
        int result = 0;
        signUpintent = new Intent(this, EventInfoActivity.class);
        signUpintent.putExtra("eventStatus", activityStatus);
        signUpintent.putExtra("eventResult", result);
        setResult(RESULT_OK, signUpintent);
        this.finish();

    }

    @Override
    public void onException(RequestException rae) {
        rae.printStackTrace();
        mProgressDialog.dismiss();
        // The caller shows the code: 102006 already signed up, any other a failure.
        signUpintent = new Intent(this, EventInfoActivity.class);
        signUpintent.putExtra("eventStatus", activityStatus);
        // The request error code becomes eventResult, while eventStatus keeps the value from the
        // launching intent.
        signUpintent.putExtra("eventResult", rae.getErrorCode());
        setResult(RESULT_OK, signUpintent);
        this.finish();
    }

    /**
     * Reads all five inputs into the sign* fields, then checks them in order and stops at the
     * first failure with a toast; the phone number must also pass StringUtils.isPhoneNumber.
     */
    private boolean checkParams() {
        signName = mSignUpName.getText().toString();
        signSchool = mSignUpSchool.getText().toString();
        signSheQu = mSignUpSheQu.getText().toString();
        signGuardianName = mSignUpGuardianName.getText().toString();
        signGuardianPhone = mSignUpGuardianPhone.getText().toString();

        if (TextUtils.isEmpty(signName)) {
            UIUtils.showToast(this, R.string.toast_sign_name_not_null);
            return false;
        } else if (signSheQu.length() > 200) {
            UIUtils.showToast(this, R.string.toast_text_length_not_null);
            return false;
        } else if (TextUtils.isEmpty(signSchool)) {
            UIUtils.showToast(this, R.string.toast_sign_school_not_null);
            return false;
        } else if (TextUtils.isEmpty(signSheQu)) {
            UIUtils.showToast(this, R.string.toast_sign_shequ_not_null);
            return false;
        } else if (TextUtils.isEmpty(signGuardianName)) {
            UIUtils.showToast(this, R.string.toast_sign_guardian_name_not_null);
            return false;
        } else if (TextUtils.isEmpty(signGuardianPhone)) {
            UIUtils.showToast(this, R.string.toast_sign_guardian_phone_not_null);
            return false;
        } else {
            if (!StringUtils.isPhoneNumber(signGuardianPhone)) {
                UIUtils.showToast(this, R.string.toast_input_phone_number);
                return false;
            }
        }

        return true;

    }
}
