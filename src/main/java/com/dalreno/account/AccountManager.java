/*
 * Stores accounts in two private SharedPreferences files. The main file maps each user name to a
 * JSON record of name, password and auth token, plus one reserved key that names the default
 * account. The second file holds per-user strings under keys of the form "<user>_<key>". A single
 * process-wide instance is built from the first Context passed to get. Writes use commit, so they
 * complete synchronously and report success.
 */
package com.dalreno.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalreno.util.JSONUtils;

import java.util.Map;
import java.util.Set;

public class AccountManager {

	private static final String PREFS_NAME_MAIN = "account_management";
	private static final String PREFS_NAME_USER_DATA = "account_user_data";

	private static final String PREF_DEFAULT_USERNAME = "default_username";

	private static AccountManager sInstance;

	public static synchronized AccountManager get(Context context) {
		if (sInstance == null)
			sInstance = new AccountManager(context);
		return sInstance;
	}

	private SharedPreferences mMainPrefs, mUserDataPrefs;

	private AccountManager(Context context) {
		mMainPrefs = context.getSharedPreferences(PREFS_NAME_MAIN, Context.MODE_PRIVATE);
		mUserDataPrefs = context.getSharedPreferences(PREFS_NAME_USER_DATA, Context.MODE_PRIVATE);
	}

	/**
	 * Overwrites any existing record stored under the same user name. Passing isDefault=false
	 * leaves an existing default account unchanged.
	 */
	public boolean addAccount(String userName, String password,
			AuthToken authToken, boolean isDefault) {
		AccountInfo accountInfo = new AccountInfo(userName, password, authToken);
		String jsonString = JSONUtils.toJson(accountInfo);

		SharedPreferences.Editor editor = mMainPrefs.edit();
		editor.putString(userName, jsonString);
		if (isDefault)
			editor.putString(PREF_DEFAULT_USERNAME, userName);
		return editor.commit();
	}

	/**
	 * Retaining the name stores an empty string, so the key still appears in getAccounts.
	 * isAuthenticated, getPassword and getAuthToken then treat that account as signed out, and the
	 * default marker is left unchanged.
	 */
	public boolean removeAccount(String userName, boolean retainUserName) {
		SharedPreferences.Editor editor = mMainPrefs.edit();
		if (retainUserName)
			editor.putString(userName, "");
		else {
			// Only remove default username when it's not retained
			if (isDefault(userName))
				editor.remove(PREF_DEFAULT_USERNAME);
			editor.remove(userName);
		}
		return editor.commit();
	}

	public String getDefaultAccount() {
		return mMainPrefs.getString(PREF_DEFAULT_USERNAME, "");
	}

	/**
	 * Returns every key in the main file except the default-name key, so retained (empty) accounts
	 * are included.
	 */
	public String[] getAccounts() {
		Map<String, ?> prefMap = mMainPrefs.getAll();

		prefMap.remove(PREF_DEFAULT_USERNAME);
		Set<String> accountSet = prefMap.keySet();

		String[] accounts = new String[accountSet.size()];
		return accountSet.toArray(accounts);
	}

	public boolean isDefault(String userName) {
		return TextUtils.isEmpty(userName) ? false : userName.equals(getDefaultAccount());
	}

	/**
	 * True only when a non-empty record is stored. An empty name or an account removed with its
	 * name retained gives false.
	 */
	public boolean isAuthenticated(String userName) {
		return !TextUtils.isEmpty(userName)
				&& !TextUtils.isEmpty(mMainPrefs.getString(userName, ""));
	}

	public String getPassword(String userName) {
		String jsonString = mMainPrefs.getString(userName, "");
		if (!TextUtils.isEmpty(jsonString)) {
			AccountInfo accountInfo = JSONUtils.fromJson(jsonString,
					AccountInfo.class);
			if (accountInfo != null)
				return accountInfo.password;
		}
		return null;
	}

	public AuthToken getAuthToken(String userName) {
		String jsonString = mMainPrefs.getString(userName, "");
		if (!TextUtils.isEmpty(jsonString)) {
			AccountInfo accountInfo = JSONUtils.fromJson(jsonString,
					AccountInfo.class);
			if (accountInfo != null)
				return accountInfo.authToken;
		}
		return null;
	}

	public void setUserData(String userName, String key, String value) {
		SharedPreferences.Editor editor = mUserDataPrefs.edit();
		editor.putString(createUserDataKey(userName, key), value);
		editor.commit();
	}

	/**
	 * Returns an empty string, not null, when nothing has been set for this user and key.
	 */
	public String getUserData(String userName, String key) {
		return mUserDataPrefs.getString(createUserDataKey(userName, key), "");
	}

	/**
	 * For example, user "ann" with key "avatar" is stored under "ann_avatar".
	 */
	private String createUserDataKey(String userName, String key) {
		return userName + "_" + key;
	}

	/**
	 * Record serialized whole into the main file for each account. getPassword and getAuthToken
	 * parse it back to read single fields.
	 */
	class AccountInfo {
		String userName;
		String password;
		AuthToken authToken;

		AccountInfo(String userName, String password, AuthToken authToken) {
			this.userName = userName;
			this.password = password;
			this.authToken = authToken;
		}
	}
}
