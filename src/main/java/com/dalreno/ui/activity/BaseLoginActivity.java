/*
 * Handles a successful or failed login response for the login screens that extend this class. A
 * successful response is parsed into a UserEx, whose member code and access token become the app
 * account and whose fields become the saved profile, before the app restarts at SplashActivity.
 * Both the success and the failure paths end by dismissing the progress dialog.
 */
package com.dalreno.ui.activity;

import android.content.Intent;
import android.util.Log;

import com.dalreno.account.AccountManager;
import com.dalreno.model.UserEx;
import com.dalreno.net.RequestException;
import com.dalreno.provider.util.ProfilesUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.UIUtils;

public abstract class BaseLoginActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static final String TAG = BaseLoginActivity.class.getSimpleName();

    /**
     * Resolves both string resources and shows them through the string overload of showProgress.
     */
    protected void showProgress(int titleId, int messageId) {
        showProgress(getString(titleId), getString(messageId));
    }

    public void onRequestComplete(Object data, String rawPassword) {
        UserEx user = JSONUtils.fromJson(data.toString(), UserEx.class);
        // A response that does not parse into a UserEx only logs the raw data, so no account is
        // written and the screen stays where it is.
        if (user != null) {
            updateAccountAfterLogin(user, rawPassword);
            startMainActivity();
        } else {
            Log.e(TAG, "UNSUPPORTED RESPONSE: " + data);
        }
        // Runs after either branch, so the dialog is closed whether or not the response could be
        // parsed.
        dismissProgress();
    }

    /**
     * 按需创建或更新用户账户,并保存用户资料
     */
    private void updateAccountAfterLogin(UserEx user, String password) {
        // 添加或更新账户
        String userName = user.getMemberCode();
        // The member code is the account name, and the same key files the profile below. Only the
        // token is kept: nothing reads the password back, so it is not stored.
        AccountManager am = AccountManager.get(this);
        am.addAccount(userName, null, user.getAccessToken(), true);
        // 保存当前用户资料
        ProfilesUtils.appendMyProfile(this, userName, user.getMobile(), user.getNickName(), user.getHeadPortrait(),
                user.getBirthday(), user.getSchoolName(),user.getUserName());
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        // If a SplashActivity is already in the task, the activities above it are finished, so the
        // login screens do not stay on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 请求失败，提示错误信息
     */
    public void onRequestException(RequestException e) {
        // The exception message is shown to the user as it is.
        UIUtils.showToast(this, e.getMessage());
        dismissProgress();
    }

}
