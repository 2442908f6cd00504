/*
 * Stores typed entries as strings in a private SharedPreferences file named after a tag, with
 * subclasses supplying toString and fromString to encode and decode each entry. Entry keys carry
 * the "entry_" prefix and user data keys carry "userdata_", so both kinds share one file and
 * getAll can tell them apart. The public put, putAll and update all go through the private put,
 * which differs only in whether a missing key may be created and whether it commits at once. clear
 * wipes entries and user data alike.
 */
package com.dalreno.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class SimpleCache<T> {
	
	private static final String PREFIX_ENTRY = "entry_";
	private static final String PREFIX_USER_DATA = "userdata_";
	
	private SharedPreferences mPrefs;
	private String mTag;
	
	public SimpleCache(Context context, String tagName) {
		String fullPrefsName = tagName +"_cache";
		// The file name is the tag plus "_cache", e.g. "chat" becomes "chat_cache".
		mPrefs = context.getSharedPreferences(fullPrefsName, Context.MODE_PRIVATE);
		mTag = tagName;
	}

	/**
	 * Uses id.toString(), so ids of different types with the same text, such as 5 and "5", map to
	 * the same entry; a null id throws NullPointerException.
	 */
	private String entryKey(Object id) {
		return PREFIX_ENTRY+ id.toString();
	}
	
	public T get(Object id) {
		String content = mPrefs.getString(entryKey(id), "");
		// A missing key and a stored empty string both yield null without calling fromString.
		return TextUtils.isEmpty(content)? null: fromString(content);
	}
	
	public Map<Object, T> getAll() {
		Map<Object, T> entryMap = new HashMap<Object, T>();
		Map<String, ?> prefs = mPrefs.getAll();
		if (prefs != null && prefs.entrySet() != null) {
			T entry;
			String content;
			for(Map.Entry<String, ?> pref: prefs.entrySet()) {
				// Only entry keys are decoded, so user data in the same file is skipped. Entries
				// whose fromString returns null are dropped. The map is keyed by the id as text,
				// which get and putAll take back.
				if (pref.getKey().startsWith(PREFIX_ENTRY)) {
					content = pref.getValue().toString();
					entry = fromString(content);
					if (entry != null) {
						entryMap.put(pref.getKey().substring(PREFIX_ENTRY.length()), entry);
					}
				}
			}
		}
		return entryMap;
	}
	
	public void put(Object id, T entry) {
		put(mPrefs.edit(), id, entry, true, true);
	}
	
	public void putAll(Map<Object, T> entryMap) {
		SharedPreferences.Editor editor = mPrefs.edit();
		if (entryMap != null && entryMap.entrySet() != null) {
			for(Map.Entry<Object, T> entry: entryMap.entrySet()) {
				// Each entry is staged on the one shared editor without committing, so the whole
				// map is written by the single commit below.
				put(editor, entry.getKey(), entry.getValue(), true, false);
			}
		}
		editor.commit();
	}
	
	public void update(Object id, T entry) {
		// Passing false for createIfNotExisted makes this write only when the id already has a
		// stored entry; for a new id nothing is stored.
		put(mPrefs.edit(), id, entry, false, true);
	}
	
	private void put(SharedPreferences.Editor editor, Object id, T entry, boolean createIfNotExisted, boolean autoCommit) {
		String content = toString(entry);
		String key = entryKey(id);
		// The contains check reads the stored prefs, not the editor, so a key staged on an editor
		// but not yet committed counts as absent.
		if (createIfNotExisted || mPrefs.contains(key)) {
			editor.putString(key, content);
			if(autoCommit) {
				editor.commit();
			}
		}
	}
	
	public T remove(Object id) {
		String key = entryKey(id);
		String content = mPrefs.getString(key, "");
		if (!TextUtils.isEmpty(content)) { 
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.remove(key);
			editor.commit();
		}
		// fromString runs even when nothing was stored, then with an empty string, so what a
		// missing id returns is up to the subclass.
		return fromString(content);
	}
	
	protected abstract String toString(T entry);
	
	protected abstract T fromString(String content);
	
	private String userDataKey(String key) {
		return PREFIX_USER_DATA + key;
	}
	
	public void putUserData(String key, String data) {
		mPrefs.edit().putString(userDataKey(key), data).commit();
	}
	
	public String getUserData(String key) {
		return mPrefs.getString(userDataKey(key), "");
	}

	public void putUserData(String key, int data) {
		mPrefs.edit().putInt(userDataKey(key), data).commit();
	}
	
	/**
	 * Absent keys read as "", 0 or false; reading a key with a getter of a different type than it
	 * was stored with makes SharedPreferences throw ClassCastException.
	 */
	public int getUserDataAsInteger(String key) {
		return mPrefs.getInt(userDataKey(key), 0);
	}
	
	public void putUserData(String key, long data) {
		mPrefs.edit().putLong(userDataKey(key), data).commit();
	}
	
	public long getUserDataAsLong(String key) {		
		return mPrefs.getLong(userDataKey(key), 0);
	}
	
	public void putUserData(String key, float data) {
		mPrefs.edit().putFloat(userDataKey(key), data).commit();
	}
	
	public float getUserDataAsFloat(String key) {
		return mPrefs.getFloat(userDataKey(key), 0);
	}
	
	public void putUserData(String key, boolean data) {
		mPrefs.edit().putBoolean(userDataKey(key), data).commit();
	}
	
	public boolean getUserDataAsBoolean(String key) {
		return mPrefs.getBoolean(userDataKey(key), false);
	}

	public void clear() {
		mPrefs.edit().clear().commit();
	}
}
