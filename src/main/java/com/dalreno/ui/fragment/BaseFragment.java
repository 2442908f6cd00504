/*
 * Gives fragments helpers that pass progress-dialog requests to the hosting activity. The
 * showProgress overloads narrow down to the five-argument form, filling in not indeterminate, not
 * cancelable and no cancel listener. When the fragment is detached or its activity is not a
 * BaseActivity, both showing and dismissing do nothing.
 */
package com.dalreno.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.dalreno.ui.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {

	public void showProgress(CharSequence title, CharSequence message) {
		showProgress(title, message, false);
	}

	public void showProgress(CharSequence title, CharSequence message,
			boolean indeterminate) {
		showProgress(title, message, indeterminate, false);
	}

	public void showProgress(CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		showProgress(title, message, indeterminate, cancelable, null);
	}

	public void showProgress(CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		final Activity activity = getActivity();
		if (activity != null && activity instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) activity;
			baseActivity.showProgress(title, message, indeterminate, cancelable,
					cancelListener);
		}
	}

	public void dismissProgress() {
		final Activity activity = getActivity();
		if (activity != null && activity instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) activity;
			baseActivity.dismissProgress();
		}
	}
}
