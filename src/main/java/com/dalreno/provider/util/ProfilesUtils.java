/*
 * Stores profile rows (uid, nickname, avatar) in the Profiles provider table, keyed by profile_uid
 * with no account scoping. For the signed-in user it also copies extra fields into a private
 * SharedPreferences file. Writes go through update, which updates by profile_uid and inserts only
 * when no row matched and insertion is allowed.
 */
package com.dalreno.provider.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.dalreno.R;
import com.dalreno.provider.ContactsContract;
import com.dalreno.ui.preference.MyProfilePreference;

public class ProfilesUtils {
    private static final String DEFAULT_SELECTION = "profile_uid=?";

    public static Cursor getProfile(Context context, String uid) {
        ContentResolver cr = context.getContentResolver();
        String selection = DEFAULT_SELECTION;
        String[] selectionArgs = {uid};
        return cr.query(ContactsContract.Profiles.CONTENT_URI, null, selection, selectionArgs, null);
    }

    public static void appendProfile(Context context, String uid, String nickname, String avatar) {
        ContentValues values = new ContentValues();
        values.put("profile_uid", uid);
        values.put("nickname", nickname);
        values.put("avatar", avatar);
        // The values include profile_uid, so a row inserted by update is found by the same
        // selection later.
        update(context, uid, values, true);
    }

    public static void appendMyProfile(Context context, String uid, String username, String nickname, String avatar, String birth, String schoolName, String realName) {
        appendProfile(context, uid, nickname, avatar);
        // The preference file name and a base key come from string resources, and
        // MyProfilePreference derives the key for each field from that base key.
        String prefsName = context.getString(R.string.prefs_profiles);
        String key = context.getString(R.string.pref_profiles_myprofile);
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(MyProfilePreference.getUsername(key), username);
        edit.putString(MyProfilePreference.getNicknameKey(key), nickname);
        edit.putString(MyProfilePreference.getPortraitKey(key), avatar);
        // Optional fields that are null are skipped, so values stored earlier for them stay in
        // place. Username, nickname and avatar are written on every call.
        if (schoolName != null)
            edit.putString(MyProfilePreference.getSchoolNameKey(key), schoolName);
        if (realName != null)
            edit.putString(MyProfilePreference.getUserNameKey(key), realName);
        if (birth != null)
            edit.putString(MyProfilePreference.getBirthKey(key), birth);
        // commit writes synchronously on the calling thread before returning.
        edit.commit();
    }

    public static void update(Context context, String uid, ContentValues values, boolean insertIfNotExisted) {
        ContentResolver cr = context.getContentResolver();
        String selection = DEFAULT_SELECTION;
        String[] selectionArgs = {uid};
        final int rows = cr.update(ContactsContract.Profiles.CONTENT_URI, values, selection, selectionArgs);
        if (rows <= 0 && insertIfNotExisted) {
            cr.insert(ContactsContract.Profiles.CONTENT_URI, values);
        }
    }
}
