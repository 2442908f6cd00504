/*
 * Collects an applicant's name, school, community, guardian name and guardian phone, fills the
 * fields from saved preferences, checks them and sends them through AuthenticationAPI. onCreate
 * reads the record id from the launching intent. It fills each field from the "renzhengdata"
 * store, and uses "signupdata" for any field whose saved value is an empty string. A button tap
 * runs checkParams; if it passes, a progress dialog appears, the request is sent with this
 * activity as the wrapped listener, and the entered values are written back to "renzhengdata".
 * onComplete sets RESULT_OK and finishes, while onException keeps the form open and shows the
 * error.
 */
package com.dalreno.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.AuthenticationAPI;
import com.dalreno.util.StringUtils;
import com.dalreno.util.UIUtils;

/**
 * 申请小报童认证，并显示认证信息
 *
 */
public class ApplyAuthenticatuionInfoActivity extends BaseActivity implements View.OnClickListener,RequestListener {

	/**EditText控件*/
	private EditText mAuthentName,
	mAuthentSchool,
	mAuthentSheQu,
	mAuthentGuardianName,
	mAuthentGuardianPhone;
	
	/**String*/
	private String
	paperBoyHistoryId,
	name,
	school,
	guardian,
	guardianMobile,
	shequ,
	mName;

	/**
	 * Together with mName, these hold the values last read by checkParams, which onClick then
	 * sends and saves; unlike the fields above they have package-private access.
	 */
	String mSchool,
	mSheQu,
	mGuardianName,
	mGuardianPhone;

	private ProgressDialog mProgressDialog;
	/**
	 * Created anew on each submission, wrapping this activity as the listener for that request.
	 */
	private RequestListenerWrapper mRequestListener;
	
	private Button mBtAuthent;//提交报名信息

	private int status;
	private Intent authentIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_authent_signup);
		initWidget();
		
		Intent intent = getIntent();
		// The key must match the extra that AuthenticationActivity puts; when it is absent the id
		// is null and is passed to the request as null.
		paperBoyHistoryId= intent.getStringExtra("apaperBoyHistoryId");
		
		SharedPreferences authentPrefs = this.getSharedPreferences("renzhengdata",
				this.MODE_PRIVATE);
		SharedPreferences signUpPrefs = this.getSharedPreferences("signupdata",
				this.MODE_PRIVATE);
				
		// The values saved by the last submission are read first; each one decides below whether
		// the sign-up store is consulted for that field.
		name=authentPrefs.getString("sName", "");
		school=authentPrefs.getString("sSchool", "");
		shequ=authentPrefs.getString("sSheQu", "");
		guardian=authentPrefs.getString("sGuardian", "");
		guardianMobile=authentPrefs.getString("sGuardianMobile", "");
		if (authentPrefs != null) {

			
			// Same rule for each of the five fields: an empty saved value means no submission
			// stored it, so the sign-up value is used; otherwise the saved value is kept. Example:
			// "" here and "abc" in signupdata gives "abc".
			if (name.equals("")) {
				name = signUpPrefs.getString("sName", "");

			} else {
				name = authentPrefs.getString("sName", "");
			}			
			if (school.equals("")) {
				school = signUpPrefs.getString("sSchool", "");

			} else {
				school = authentPrefs.getString("sSchool", "");
			}
			if (shequ.equals("")) {
				shequ = signUpPrefs.getString("sSheQu", "");

			} else {
				shequ = authentPrefs.getString("sSheQu", "");
			}
			if (guardian.equals("")) {
				guardian = signUpPrefs.getString("sGuardian", "");

			} else {
				guardian = authentPrefs.getString("sGuardian", "");
			}
			if (guardianMobile.equals("")) {
				guardianMobile = signUpPrefs.getString("sGuardianMobile", "");

			} else {
				guardianMobile = authentPrefs.getString("sGuardianMobile", "");
			}
			
			// Both stores default to "", so a field found in neither shows empty.
			mAuthentName.setText(name);
			mAuthentSchool.setText(school);
			mAuthentSheQu.setText(shequ);
			mAuthentGuardianName.setText(guardian);
			mAuthentGuardianPhone.setText(guardianMobile);
		}
	}

	/***
	 * Method desc：初始化控件
	 * 
	 *
	 */
	private void initWidget() {

		mAuthentName = (EditText) findViewById(R.id.authent_sign_name);
		mAuthentSchool = (EditText) findViewById(R.id.authent_sign_school);
		mAuthentSheQu = (EditText) findViewById(R.id.authent_sign_shequ);
		mAuthentGuardianName = (EditText) findViewById(R.id.authent_sign_guardian_name);
		mAuthentGuardianPhone = (EditText) findViewById(R.id.authent_sign_guardian_phone);
		mBtAuthent = (Button) findViewById(R.id.authent_sign_bt);
		// Clicks on the submit button arrive in this activity's onClick.
		mBtAuthent.setOnClickListener(this);
	}

	/**
	 * 
	 * Method desc：获取EditText输入的内容并校验
	 * 
	 *
	 */
	private boolean checkParams() {
		// Returns true only when every check passes. The first failing check shows its toast and
		// returns false, so at most one message appears per tap. The field values are stored as a
		// side effect for onClick to use.
		mName = mAuthentName.getText().toString();
		mSchool = mAuthentSchool.getText().toString();
		mSheQu = mAuthentSheQu.getText().toString();
		mGuardianName = mAuthentGuardianName.getText().toString();
		mGuardianPhone = mAuthentGuardianPhone.getText().toString();
		if (TextUtils.isEmpty(mName)) {
			UIUtils.showToast(this, R.string.toast_sign_name_not_null);

		} else if (mSheQu.length()>200) {
			
			// A community text of 201 or more characters is rejected here, after the name check
			// and before the school check.
			UIUtils.showToast(this, R.string.toast_text_length_not_null);
			
		} else if (TextUtils.isEmpty(mSchool)) {

			UIUtils.showToast(this, R.string.toast_sign_school_not_null);

		} else if (TextUtils.isEmpty(mSheQu)) {

			UIUtils.showToast(this, R.string.toast_sign_shequ_not_null);

		} else if (TextUtils.isEmpty(mGuardianName)) {

			UIUtils.showToast(this, R.string.toast_sign_guardian_name_not_null);
		} else if (TextUtils.isEmpty(mGuardianPhone)) {

			UIUtils.showToast(this,
					R.string.toast_sign_guardian_phone_not_null);

		} else if (!StringUtils.isPhoneNumber(mGuardianPhone)) {
			// A non-empty phone must also pass StringUtils.isPhoneNumber.
			UIUtils.showToast(this,
					R.string.toast_input_phone_number);

		} else {

			return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authent_sign_bt: {
			// When validation fails, nothing is sent and nothing is saved.
			if (checkParams()) {
				String message = getString(R.string.prompt_authent_signUp);
				// This dialog is held in this class's own field, not BaseActivity's. It is closed
				// in onComplete and onException, and BaseActivity.onDestroy does not reach it.
				mProgressDialog = UIUtils.showProgress(this, null, message);
				// The request uses the token of the default account.
				AccountManager accountManager = AccountManager.get(this);
				AuthToken authToken = accountManager
						.getAuthToken(accountManager.getDefaultAccount());
				AuthenticationAPI authenticationAPI = new AuthenticationAPI(
						this, authToken);
				mRequestListener = new RequestListenerWrapper(ApplyAuthenticatuionInfoActivity.this);
				authenticationAPI.applyForAuthenticationInfo(
						paperBoyHistoryId,
						mName,
						mSchool,
						mSheQu,
						mGuardianName,
						mGuardianPhone,mRequestListener);
				// 存储填写的信息 在下次进入报名界面自动显示
				SharedPreferences authentPrefs = this.getSharedPreferences(
						"renzhengdata", this.MODE_PRIVATE);
				// The values are saved as soon as the request is sent, not on success, so they are
				// kept even if the request later fails.
				SharedPreferences.Editor editor = authentPrefs.edit();
				editor.putString("sName", mName);
				editor.putString("sSchool", mSchool);
				editor.putString("sSheQu", mSheQu);
				editor.putString("sGuardian", mGuardianName);
				editor.putString("sGuardianMobile", mGuardianPhone);

				// commit writes synchronously on the calling thread; its boolean result is not
				// checked.
				editor.commit();

			}
		}
			break;

		}
	}
	@Override
	public void onComplete(Object response) {
		Log.d("申请小报童需要的报名信息：", response.toString());
		// The dialog exists here because the request is only sent from onClick, right after the
		// dialog is shown.
		mProgressDialog.dismiss();
		authentIntent = new Intent(this,AuthenticationActivity.class);
		// RESULT_OK reaches the onActivityResult of AuthenticationActivity, which refreshes its
		// adapter.
		setResult(RESULT_OK);
		//结束当前activity
		finish();
	}

	@Override
	public void onException(RequestException e) {
		mProgressDialog.dismiss();
		// The activity stays open so the user can correct the input and submit again.
		UIUtils.showToast(this, e.getMessage());
	}

}
