/*
 * Joins a list of strings into one comma-separated string, with no spaces added.
 */
package com.dalreno.util;

import android.text.TextUtils;

import java.util.List;

public class ListUtils {
	/**
	 * Joins the items with commas, e.g. [a, b] gives "a,b". A null list throws.
	 */
	public static String toString(List<String> list) {
		return TextUtils.join(",", list);
	}
}
