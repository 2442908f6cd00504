/*
 * Builds the queries and loaders used for phone contacts. queryAllPhones reads the device's phone
 * numbers directly from the system contacts provider. The two loaders read the app's
 * AndroidContacts table, restricted to the default account. They split rows by uid: the finder
 * loader takes rows with a uid, and the invitation loader takes rows without one, optionally
 * filtered by text.
 */
package com.dalreno.provider.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.dalreno.account.AccountUtils;
import com.dalreno.provider.ContactsContract.AndroidContacts;

public class AndroidContactsUtils {
	
	public static Cursor queryAllPhones(Context context) {

		ContentResolver cr = context.getContentResolver();  
		
		// COLLATE LOCALIZED orders by the device locale's rules instead of raw byte order.
		String sortOrder = ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC";   

		// A null projection and a null selection return every column of every phone row.
		return cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
				sortOrder);
	}
	

	/**
	 * 查找已存在的联系人列表
	 */
	public static CursorLoader createFinderLoader(Context context) {
		
		String selection = getFinderSelection();
		String[] selectionArgs = getDefaultSelectionArgs(context);

		return new CursorLoader(context, AndroidContacts.CONTENT_URI, null,
				selection, selectionArgs, "sort_key");
	}
	
	private final static String getFinderSelection() {

		// A uid counts as present only if it is neither NULL nor an empty string.
		final String UID_EXISTED = "((uid NOTNULL) AND (uid!=''))";
		
		// The account is the only placeholder; getDefaultSelectionArgs supplies it.
		return  UID_EXISTED +  " AND (_creator=?)";
	}

	private final static String[] getDefaultSelectionArgs(Context context) {

		return new String[] { AccountUtils.getDefaultAccount(context) };
	}
	
	
	/**
	 * 未开通回话
	 */
	public static CursorLoader createInvitationLoader(Context context, String filterString) {
		
		boolean hasFilter = !TextUtils.isEmpty(filterString);
		
		String selection = getInvitationSelection(hasFilter);
		String[] selectionArgs = getInvitationSelectionArgs(context, filterString);
		

		// NOCASE: a lower-case Latin key ("bob") sorts among the upper-case ones, not after "Z".
		return new CursorLoader(context, AndroidContacts.CONTENT_URI, null,
				selection, selectionArgs, "sort_key COLLATE NOCASE");
	}
	
	private final static String getInvitationSelection(boolean hasFilter) {

		// Only NULL uids qualify, so a row with an empty uid falls into neither this loader nor
		// the finder loader.
		final String UID_NULL = "(uid IS NULL)";	
		
		String where = UID_NULL +  " AND (_creator=?)";
		
		if(hasFilter) {
			// The appended parentheses keep the OR inside, so the account check applies to both
			// alternatives.
			String selection = "phone_number LIKE ? "
					+ "OR display_name LIKE ?";
			where += " AND (" + selection + ")"; 
		}
		
		return where;
	}

	private final static String[] getInvitationSelectionArgs(Context context, String filterString) {
		
		String account = AccountUtils.getDefaultAccount(context);
		String[] selectionArgs;
		if (TextUtils.isEmpty(filterString)) {
			selectionArgs = new String[] { account };
		} else {
			// Wrapping the filter in % matches it anywhere in the text, and % or _ typed by the
			// user also act as wildcards. The same pattern fills both LIKE placeholders, after the
			// account, in the order the selection uses them.
			filterString = "%" + filterString + "%";
			selectionArgs = new String[] { account, filterString, filterString };	
		}
		return selectionArgs;
	}
}
