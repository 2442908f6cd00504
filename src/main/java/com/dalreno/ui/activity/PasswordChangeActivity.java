/*
 * Changes the password of the account whose username is stored in the profile preferences. The
 * confirm button is enabled only while all three fields hold non-blank text. A click first checks
 * that the new password differs from the old one and matches the confirmation. It then shows a
 * progress dialog and sends the request through AccountsAPI, using the displayed username as the
 * mobile. On success it shows a toast, hides the progress and closes the screen; on failure it
 * shows a toast and hides the progress, leaving the form for another try.
 */
package com.dalreno.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalreno.R;
import com.dalreno.account.AccountUtils;
import com.dalreno.account.AuthToken;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.AccountsAPI;
import com.dalreno.ui.preference.MyProfilePreference;
import com.dalreno.util.UIUtils;

public class PasswordChangeActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, RequestListener {

	private TextView mUsernameText;
	private EditText mOrigPasswordEdit;
	private EditText mNewPasswordEdit;
	private EditText mConfirmPasswordEdit;
	private Button mConfirmButton;


	private RequestListenerWrapper mRequestListener;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_password_change);

		mUsernameText = (TextView) findViewById(R.id.username);
		mUsernameText.setText(getCurrentUsername());
		mOrigPasswordEdit = (EditText) findViewById(R.id.orig_password);
		mOrigPasswordEdit.addTextChangedListener(this);
		mNewPasswordEdit = (EditText) findViewById(R.id.new_password);
		mNewPasswordEdit.addTextChangedListener(this);
		mConfirmPasswordEdit = (EditText) findViewById(R.id.confirm_password);
		mConfirmPasswordEdit.addTextChangedListener(this);
		mConfirmButton = (Button) findViewById(R.id.confirm_button);
		// The button starts disabled because all three fields begin empty, and onTextChanged
		// enables it later.
		mConfirmButton.setEnabled(false);
		mConfirmButton.setOnClickListener(this);

	}

	/**
	 * Reads the username from the prefs_profiles file, under a key that
	 * MyProfilePreference.getUsername builds from the default profile name. A missing entry
	 * returns an empty string.
	 */
	private String getCurrentUsername() {
		final String PREFS = getString(R.string.prefs_profiles);
		final String DEF = getString(R.string.pref_profiles_myprofile);
		final String KEY = MyProfilePreference.getUsername(DEF);

		final SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		final String username = prefs.getString(KEY, "");
		return username;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This activity watches all three fields, so a keystroke in any of them re-evaluates the
		// button.
		mConfirmButton.setEnabled(checkNotEmpty());
	}

	private boolean checkNotEmpty() {
		// Trimming makes a field that holds only spaces count as empty.
		if (!TextUtils.isEmpty(mOrigPasswordEdit.getText().toString().trim())
				&& !TextUtils.isEmpty(mNewPasswordEdit.getText().toString().trim())
				&& !TextUtils.isEmpty(mConfirmPasswordEdit.getText().toString().trim())) {

			return true;
		}

		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		// checkParams repeats the non-empty check before the stricter rules, so the request is
		// sent only when every check passes.
		if (checkParams()) {
			// 修改密码
			final AuthToken authToken = AccountUtils.getDefaultAccountAuthToken(this);
			final AccountsAPI api = new AccountsAPI(this, authToken);
			final String mobile = mUsernameText.getText().toString();
			// The passwords are sent trimmed, matching the trimmed values that checkParams
			// compared, so " abc " goes out as "abc".
			final String oldPassword = mOrigPasswordEdit.getText().toString().trim();
			final String newPassword = mNewPasswordEdit.getText().toString().trim();
			mRequestListener = new RequestListenerWrapper(this);
			// onComplete and onException both dismiss this progress dialog.
			showProgress(null, getString(R.string.prompt_waiting));
			api.changePassword(mobile, oldPassword, newPassword, mRequestListener);
		}
	}

	private boolean checkParams() {
		boolean valid = false;
		if (checkNotEmpty()) {
			final String oldPassword = mOrigPasswordEdit.getText().toString().trim();
			final String newPassword = mNewPasswordEdit.getText().toString().trim();
			// For example, old "abc" and new "abc" shows the same-password prompt. New "abcd" with
			// confirmation "abce" shows the mismatch prompt. Neither case sends a request.
			if (oldPassword.equals(newPassword)) {
				UIUtils.showToast(this, R.string.account_change_password_prompt);
			} else {
				final String confirmPassword = mConfirmPasswordEdit.getText().toString().trim();
				if (!confirmPassword.equals(newPassword)) {
					UIUtils.showToast(this, R.string.account_change_password_prompt_2);
				} else {
					valid = true;
				}
			}
		}

		return valid;
	}

	@Override
	public void onComplete(Object response) {
		UIUtils.showToast(this, R.string.account_change_password_succeeded);
		dismissProgress();
		finish();
	}

	@Override
	public void onException(RequestException e) {
		UIUtils.showToast(this, R.string.account_change_password_failed);
		dismissProgress();
	}
}
