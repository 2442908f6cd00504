/*
 * Base class for the app's activities. It sets up the action bar through ActionBarCompat when
 * there is one and can make the back key send the task to the background instead of finishing.
 * Both up-navigation entry points go through one check that subclasses can override. It also
 * manages a single progress dialog. Every showProgress overload leads to the five-argument one,
 * which dismisses any current dialog first, so mProgressDialog holds at most one; onDestroy
 * dismisses it.
 */
package com.dalreno.ui.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.dalreno.util.UIUtils;

/**
 * 基础Activity类
 *
 */
public abstract class BaseActivity extends ActionBarActivity {
    /** Key 用于传递数据*/
    public static final String EXTRA_DATA = "com.dalreno.extra.data";

    /** ProgressDialog */
    private ProgressDialog mProgressDialog;

    /** 按下回退键时，是否在后台运行，即不退出 */
    private boolean mShouldRunInBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is set up and given the title only when ActionBarCompat reports one.
        if (ActionBarCompat.hasActionBar(this)) {
            ActionBarCompat.setup(this);
            ActionBarCompat.setTitle(this, getTitle());
        }
    }

    /**
     * 设置按下回退键时，是否在后台运行
     * @param enabled 是否可用
     */
    public void setShouldRunInBackgroundEnabled(boolean enabled) {
        mShouldRunInBackground = enabled;
    }

    @Override
    public void onBackPressed() {
        // moveTaskToBack(true) keeps the whole task alive in the background instead of finishing
        // this activity.
        if (mShouldRunInBackground)
            moveTaskToBack(true);
        else
            super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning false without calling super blocks the navigation.
        return onPrepareNavigateUp() ? super.onSupportNavigateUp() : false;
    }

    @Override
    @TargetApi(16)
    public boolean onNavigateUp() {
        // This is the platform path on API 16 and above, and it uses the same check as the support
        // path.
        return onPrepareNavigateUp() ? super.onNavigateUp() : false;
    }

    /**
     * 导航回退时调用，可用于做拦截方法 <BR/>
     * 由于兼容包的原因，需要调用此方法两次，即 {@link #onSupportNavigateUp()} 和 {@link #onNavigateUp()}
     * @return true通过，false拦截
     */
    protected boolean onPrepareNavigateUp() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super so it is not left attached to a window that is
        // being destroyed.
        dismissProgress();
        super.onDestroy();
    }

    /**
     * 显示ProgressDialog
     * @param title
     * @param message
     */
    public void showProgress(CharSequence title, CharSequence message) {
        // Defaults: determinate progress, not cancelable and no cancel listener.
        showProgress(title, message, false);
    }

    /**
     * 显示ProgressDialog
     * @param title
     * @param message
     * @param indeterminate true不确定进度,false确定进度
     */
    public void showProgress(CharSequence title, CharSequence message, boolean indeterminate) {
        showProgress(title, message, indeterminate, false);
    }

    public void showProgress(CharSequence title, CharSequence message, boolean indeterminate, boolean cancelabled) {
        showProgress(title, message, indeterminate, cancelabled, null);
    }

    /**
     * 显示ProgressDialog
     * @param title
     * @param message
     * @param indeterminate
     * @param cancelabled
     * @param cancelListener
     */
    public void showProgress(CharSequence title, CharSequence message, boolean indeterminate, boolean cancelabled,
            DialogInterface.OnCancelListener cancelListener) {
        // Dismissing first means a second call replaces the earlier dialog instead of leaving it
        // on screen with no field pointing to it.
        dismissProgress();
        mProgressDialog = UIUtils.showProgress(this, title, message, indeterminate, cancelabled, cancelListener);
    }

    /**
     * 消除ProgressDialog
     */
    public void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field makes later calls do nothing.
            mProgressDialog = null;
        }
    }

}
