/*
 * Focuses a view, then asks the input method service to show its soft keyboard; focus comes first
 * because showSoftInput only acts for the view that has input focus.
 */
package com.dalreno.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Input method helpers.
 */
public class IMMUtils {
	/**
	 * Focuses the view and opens the soft keyboard for it.
	 */
	public static void showSoftInput(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
