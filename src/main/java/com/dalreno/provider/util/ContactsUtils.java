/*
 * Keeps the app's cached copy of contact rows in the ContactsContract.Contacts provider, one row
 * per uid and account. Each read and delete is limited to the default account through a _creator
 * placeholder. Writes carry a version, and appendContact updates a row only when its stored
 * version is below the new one. It inserts only when no row for that uid exists at all. The
 * selection strings and argument arrays are built by paired helpers whose placeholder order must
 * match.
 */
package com.dalreno.provider.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.dalreno.account.AccountManager;
import com.dalreno.account.AccountUtils;
import com.dalreno.provider.ContactsContract;
import com.dalreno.provider.ContactsLoader;

import java.util.Arrays;
import java.util.Collections;

/*
 * 缓存手机通讯录
 * */
public class ContactsUtils {
	
	private static String getPrimarySelection() {
		
		return "_creator=?";
	}
	
	private static String[] getPrimarySelectionArgs(Context context) {
		
		// Looks the account up through AccountManager, while filterByUIDs uses AccountUtils for
		// the same role.
		String account = AccountManager.get(context).getDefaultAccount();
		
		return new String[] { account };
	}
	
	private static String getSecondarySelection(boolean hasVersion) {

		String where = "uid=? AND _creator=?";
		
		if (hasVersion) {
			where = "version<? AND " + where;
		}

		return where;
	}
		
	private static String[] getSecondarySelectionArgs(Context context, String uid) {

		String account = AccountManager.get(context).getDefaultAccount();
		
		return new String[] { uid, account };
	}
	
	private static String[] getSecondarySelectionArgs(Context context, String uid, String version) {

		String account = AccountManager.get(context).getDefaultAccount();
		
		// The order must match getSecondarySelection(true): version, uid, then account.
		return new String[] { version, uid, account };
	}


	public static CursorLoader createLoader(Context context) {

		String selection = getPrimarySelection();
		String[] selectionArgs = getPrimarySelectionArgs(context);
		
		return new ContactsLoader(context, selection, selectionArgs);
	}

	public static Cursor getContact(Context context, String uid) {

		ContentResolver cr = context.getContentResolver();
		
		String selection = getSecondarySelection(false);		
		String[] selectionArgs = getSecondarySelectionArgs(context, uid);
			
		// No version check applies here, so any row for the uid and account is returned. The
		// caller must close the cursor.
		return cr.query(ContactsContract.Contacts.CONTENT_URI, null, 
				selection, 
				selectionArgs,
				null);
	}
	
	public static Cursor getContacts(Context context) {

		ContentResolver cr = context.getContentResolver();
		
		String selection = getPrimarySelection();		
		String[] selectionArgs = getPrimarySelectionArgs(context);
		
		return cr.query(ContactsContract.Contacts.CONTENT_URI, null, 
				selection, 
				selectionArgs,
				null);
	}
	
	/**
	 * 获取本地通讯录最新版本
	 */
	public static String getContactsVersion(Context context) {
		// 固定返回值
		return "123";
	}
		
	/**
	 * 添加联系人
	 */
	public static void appendContact(Context context, String uid, String version) {
		
		ContentValues values = new ContentValues();
		String account = AccountManager.get(context).getDefaultAccount();
		values.put("_creator", account);
		values.put("uid", uid);
		values.put("version", version);
		
		// Passing true lets update insert a new row when none exists for this uid.
		update(context, uid, version, values, true);
	}
	
	/**
	 * The update changes only the row for this uid and account whose stored version is below the
	 * given one. If the update count is zero, insertIfNotExisted is true and no row for this uid and
	 * account exists, the values are inserted as a new row.
	 */
	private static void update(Context context, String uid, String version, ContentValues values,
			boolean insertIfNotExisted) {

        ContentResolver cr = context.getContentResolver();
		
		String selection = getSecondarySelection(true);
		String[] selectionArgs = getSecondarySelectionArgs(context, uid, version);

		
		// For example, a stored version "3" with an incoming "5" updates the row, while a stored
		// "5" with an incoming "5" updates zero rows.
		int rows = cr.update(ContactsContract.Contacts.CONTENT_URI, values, 
				selection, 
				selectionArgs); 
		
		if (rows <= 0 && insertIfNotExisted) {
			Cursor existing = getContact(context, uid);
			// In the equal-version case above, the row is found here, so nothing is inserted and
			// the stored row stays as it was.
			if (existing.getCount() == 0)
				cr.insert(ContactsContract.Contacts.CONTENT_URI, values);
			existing.close();
		}			
	}

	public static void removeContact(Context context, String uid, String version) {
		
        ContentResolver cr = context.getContentResolver();
		
		String selection = getSecondarySelection(true);
		String[] selectionArgs = getSecondarySelectionArgs(context, uid, version);	
		
		// Deletes only when the stored version is below the given one; rows at that version or
		// newer are kept.
		cr.delete(ContactsContract.Contacts.CONTENT_URI, selection, selectionArgs);
	}

	public static void clearContacts(Context context) {
		
        ContentResolver cr = context.getContentResolver();
		
		String selection = getPrimarySelection();
		String[] selectionArgs = getPrimarySelectionArgs(context);
		
		// Removes every cached row of the default account.
		cr.delete(ContactsContract.Contacts.CONTENT_URI, selection, selectionArgs);
	}
	
	public static Cursor filterByUIDs(Context context, String commaSeparatedUids) {

        ContentResolver cr = context.getContentResolver();
		String account = AccountUtils.getDefaultAccount(context);
		
		// One placeholder per uid of the comma-separated list, then the account.
		String[] uids = commaSeparatedUids.split(",");
		String selection = "uid IN (" + TextUtils.join(",", Collections.nCopies(uids.length, "?")) + ") and _creator=?";
		// For example, "a,b" gives "uid IN (?,?) and _creator=?" with ["a","b",account]. An empty
		// string splits to one empty uid, and null throws NullPointerException at split.
		String[] selectionArgs = Arrays.copyOf(uids, uids.length + 1);
		selectionArgs[uids.length] = account;
		
		return cr.query(ContactsContract.Contacts.CONTENT_URI, null, selection, selectionArgs, null);
	}
}
