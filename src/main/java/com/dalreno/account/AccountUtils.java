/*
 * Static shortcuts that fetch the shared AccountManager and read the default account's name, auth
 * token or user-data value. When no default is set, the lookups run against an empty user name.
 */
package com.dalreno.account;

import android.content.Context;

public class AccountUtils {
	public static String getDefaultAccount(Context context) {
		AccountManager am = AccountManager.get(context);
		return am.getDefaultAccount();
	}

	public static AuthToken getDefaultAccountAuthToken(Context context) {
		AccountManager am = AccountManager.get(context);
		return am.getAuthToken(am.getDefaultAccount());
	}

	public static String getDefaultAccountUserData(Context context, String key) {
		AccountManager am = AccountManager.get(context);
		return am.getUserData(am.getDefaultAccount(), key);
	}
}
