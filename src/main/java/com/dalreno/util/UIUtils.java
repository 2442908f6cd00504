/*
 * Builds toasts and progress dialogs with defaults, each shorter overload filling in arguments and
 * delegating to a fuller one. Resource-id variants resolve the text first, and toast duration
 * comes through an optional varargs int. Progress dialogs all end in the seven-argument
 * createProgress, which sets title, message, style, indeterminacy, cancelability and cancel
 * listener; showProgress then shows the result.
 */
package com.dalreno.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class UIUtils {
	
	public static Toast makeToast(Context context, int resId, int... duration) {
		// The resource id is resolved here, so an unknown id throws Resources.NotFoundException
		// before any toast is made.
		return makeToast(context, context.getResources().getText(resId), duration);
	}
	
	public static Toast makeToast(Context context, CharSequence text, int... duration) {
		// Only Toast.LENGTH_LONG as the first vararg gives a long toast; any other value, or no
		// value at all, falls back to LENGTH_SHORT, and later varargs are ignored.
		int _duration = Toast.LENGTH_SHORT;
		if (duration != null && duration.length>0) {
			if (duration[0] == Toast.LENGTH_LONG) {
				_duration = Toast.LENGTH_LONG;
			}
		}
		Toast toast = Toast.makeText(context, text, _duration);
		return toast;
	}
	
	public static Toast showToast(Context context, int resId, int... duration) {
		return showToast(context, context.getResources().getText(resId), duration);
	}
	
	public static Toast showToast(Context context, CharSequence text, int... duration) {
		Toast toast = makeToast(context, text, duration);
		toast.show();
		return toast;
	}
	
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message) {
		// Defaults to a determinate, non-cancelable dialog with no cancel listener.
		return showProgress(context, title, message, false);
	}
	
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		return showProgress(context, title, message, indeterminate, false, null);
	}
	
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		return showProgress(context, title, message, indeterminate, cancelable, null);
	}
	
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		// createProgress builds without showing, so callers who need to adjust the dialog before
		// display call it directly instead.
		ProgressDialog dialog = createProgress(context, title, message, indeterminate, cancelable, cancelListener);
		dialog.show();
		return dialog;
	}
	
	public static ProgressDialog createProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		return UIUtils.createProgress(context, ProgressDialog.STYLE_SPINNER, title, message, indeterminate, cancelable, cancelListener);
	}
	
	/**
	 * progressStyle is passed to setProgressStyle, so callers give a ProgressDialog style constant.
	 * The shorter overload passes STYLE_SPINNER.
	 */
	public static ProgressDialog createProgress(Context context, int progressStyle, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setProgressStyle(progressStyle);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}
