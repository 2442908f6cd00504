/*
 * Small string helpers: a pattern check for phone numbers and a split of a JID at its first '@'.
 */
package com.dalreno.util;

import android.text.TextUtils;

public class StringUtils {
	public static final String EMPTY_STRING = "";
	
	public static boolean isPhoneNumber(String string) {
		// Accepts only a whole string of eleven digits that starts with 1 and whose next two
		// digits match one of the listed groups.
		return string.matches("(?m)^(1(([35][0-9])|[7][0678]|(47)|[8][01236789]))\\d{8}$");
	}
	
	/**
	 * Null or empty input gives null; otherwise the second slot stays null without '@', e.g. "bob"
	 * gives {"bob", null} and "bob@host" gives {"bob", "host"}.
	 */
	public static String[] splitJID(String jid) {
    	String[] results = null;
    	if (!TextUtils.isEmpty(jid)) {
    		results = new String[2];
    		int i = jid.indexOf('@');
    		if (i == -1) {
    			results[0] = jid;
    		}else {
    			results[0] = jid.substring(0, i);
    			results[1] = jid.substring(i+1);
    		}
    	}
    	return results;
    }
}
