/*
 * Serves the four ContactsContract tables by turning each URI, either a list URI or a /# item URI,
 * into a match code and filling the base class's InsertInfo or QueryInfo from it. Reads of
 * contacts, presences and android_contacts use a join with profiles, so nickname and avatar come
 * from the profile; updates and deletes use the bare table. Item URIs add an _id condition to the
 * caller's selection. An unmatched URI raises IllegalArgumentException from getType,
 * onCreateInsertInfo and onCreateQueryInfo.
 */
package com.dalreno.provider;

import android.content.UriMatcher;
import android.net.Uri;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;

import com.dalreno.database.SQLiteQueryUtils;

import java.util.HashMap;

public class ContactsProvider extends AbstractProvider {

	private static final String TAG = ContactsProvider.class.getSimpleName();
	
	private static final int MATCH_PROFILES = 1;
	private static final int MATCH_PROFILE_ITEM = 2;
	private static final int MATCH_CONTACTS = 3;
	private static final int MATCH_CONTACT_ITEM = 4;
	private static final int MATCH_PRESENCES = 5;
	private static final int MATCH_PRESENCE_ITEM = 6;
	private static final int MATCH_ANDROID_CONTACTS = 7;
	private static final int MATCH_ANDROID_CONTACT_ITEM = 8;
	
	/**
	 * The "#" wildcard matches only a numeric segment, so contacts/abc gives NO_MATCH.
	 */
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		mUriMatcher.addURI(ContactsContract.AUTHORITY, ContactsContract.Profiles.TABLE_NAME, MATCH_PROFILES);
		mUriMatcher.addURI(ContactsContract.AUTHORITY, ContactsContract.Profiles.TABLE_NAME + "/#", MATCH_PROFILE_ITEM);
		mUriMatcher.addURI(ContactsContract.AUTHORITY, ContactsContract.Contacts.TABLE_NAME, MATCH_CONTACTS);
		mUriMatcher.addURI(ContactsContract.AUTHORITY, ContactsContract.Contacts.TABLE_NAME + "/#", MATCH_CONTACT_ITEM);
		mUriMatcher.addURI(ContactsContract.AUTHORITY, ContactsContract.Presences.TABLE_NAME, MATCH_PRESENCES);
		mUriMatcher.addURI(ContactsContract.AUTHORITY, ContactsContract.Presences.TABLE_NAME + "/#", MATCH_PRESENCE_ITEM);
		mUriMatcher.addURI(ContactsContract.AUTHORITY, ContactsContract.AndroidContacts.TABLE_NAME, MATCH_ANDROID_CONTACTS);
		mUriMatcher.addURI(ContactsContract.AUTHORITY, ContactsContract.AndroidContacts.TABLE_NAME + "/#", MATCH_ANDROID_CONTACT_ITEM);
	}
	
	/**
	 * Built once from the ColumnName enums, each mapping a client name to its qualified name; for
	 * example, mColumnMap_CON maps nickname to profiles.nickname.
	 */
	private static final HashMap<String, String> mColumnMap_PRO;
	private static final HashMap<String, String> mColumnMap_CON;
	private static final HashMap<String, String> mColumnMap_PRE;
	private static final HashMap<String, String> mColumnMap_ANDCON;
	
	static {
		mColumnMap_PRO = new HashMap<String, String>();
		for (ContactsContract.Profiles.ColumnName col : ContactsContract.Profiles.ColumnName.values()) {
			mColumnMap_PRO.put(col.name, col.fullName);
		}
		
		mColumnMap_CON = new HashMap<String, String>();
		for (ContactsContract.Contacts.ColumnName col : ContactsContract.Contacts.ColumnName.values()) {
			mColumnMap_CON.put(col.name, col.fullName);
		}
		
		mColumnMap_PRE = new HashMap<String, String>();
		for (ContactsContract.Presences.ColumnName col : ContactsContract.Presences.ColumnName.values()) {
			mColumnMap_PRE.put(col.name, col.fullName);
		}
		
		mColumnMap_ANDCON = new HashMap<String, String>();
		for (ContactsContract.AndroidContacts.ColumnName col : ContactsContract.AndroidContacts.ColumnName.values()) {
			mColumnMap_ANDCON.put(col.name, col.fullName);
		}
	}
	
	/**
	 * List URIs get a dir MIME type and /# URIs get an item type.
	 */
	@Override
	public String getType(Uri uri) {
		// Chooses the MIME type based on the incoming URI pattern
        switch (mUriMatcher.match(uri)) {
	        case MATCH_CONTACT_ITEM:
 	        	return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
	        case MATCH_PRESENCE_ITEM:
	        	return ContactsContract.Presences.CONTENT_ITEM_TYPE;
	        case MATCH_PROFILE_ITEM:
	        	return ContactsContract.Profiles.CONTENT_ITEM_TYPE;
	        case MATCH_ANDROID_CONTACTS:
	        	return ContactsContract.AndroidContacts.CONTENT_TYPE;
	        case MATCH_ANDROID_CONTACT_ITEM:
	        	return ContactsContract.AndroidContacts.CONTENT_ITEM_TYPE;
	        case MATCH_CONTACTS:
	        	return ContactsContract.Contacts.CONTENT_TYPE;
	        case MATCH_PRESENCES:
	        	return ContactsContract.Presences.CONTENT_TYPE;
	        case MATCH_PROFILES:	
	        	return ContactsContract.Profiles.CONTENT_TYPE;
        }
        
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	protected InsertInfo onCreateInsertInfo(Uri uri) {
		InsertInfo ii = new InsertInfo();
		
		switch (mUriMatcher.match(uri)) {
			case MATCH_CONTACTS:
				ii.tableName = ContactsContract.Contacts.TABLE_NAME;
				ii.contentUri = ContactsContract.Contacts.CONTENT_URI;
				break;
			case MATCH_PRESENCES:
				ii.tableName = ContactsContract.Presences.TABLE_NAME;		
				ii.contentUri = ContactsContract.Presences.CONTENT_URI;
				break;
			case MATCH_PROFILES:	
				ii.tableName = ContactsContract.Profiles.TABLE_NAME;		
				ii.contentUri = ContactsContract.Profiles.CONTENT_URI;
				break;
	        case MATCH_ANDROID_CONTACTS:
	        	ii.tableName = ContactsContract.AndroidContacts.TABLE_NAME;		
				ii.contentUri = ContactsContract.AndroidContacts.CONTENT_URI;
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return ii;
	}
	
	@Override
	protected QueryInfo onCreateQueryInfo(Uri uri, 
			String selection, String[] selectionArgs, String sortOrder, boolean isQuery) {
		QueryInfo qi = new QueryInfo();
		
		int matched;
		// matched is kept for the second switch, which adds the _id condition.
		switch (matched = mUriMatcher.match(uri)) {
		case MATCH_PROFILE_ITEM:
		case MATCH_PROFILES:
			qi.tableName = ContactsContract.Profiles.TABLE_NAME;
			// Profiles are never joined, so reads and writes use the same table.
			qi.columnMap = mColumnMap_PRO;
			// A null or empty sortOrder falls back to the default; update and delete pass null,
			// and the value goes unused there.
			qi.sortOrder = TextUtils.isEmpty(sortOrder) 
					? ContactsContract.Profiles.SORT_ORDER_DEFAULT : sortOrder;
			break;
		case MATCH_CONTACT_ITEM:
		case MATCH_CONTACTS:
			if (isQuery) {
				// This read-only join matches contacts.uid=profiles.profile_uid, and the mapped
				// nickname and avatar columns point into profiles.
				qi.tableName = SQLiteQueryUtils.buildJoinAsTable(
						ContactsContract.Contacts.TABLE_NAME, 
						ContactsContract.Profiles.TABLE_NAME, 
						ContactsContract.Contacts.ColumnName.UID.fullName 
							+ '=' + ContactsContract.Profiles.ColumnName.UID.fullName);
			} else {
				// Writes need the bare table because SQLiteDatabase.update and delete take a
				// single table name.
				qi.tableName = ContactsContract.Contacts.TABLE_NAME;
			}
			
			qi.columnMap = mColumnMap_CON;
			qi.sortOrder = TextUtils.isEmpty(sortOrder) 
					? ContactsContract.Contacts.SORT_ORDER_DEFAULT : sortOrder;
			break;
		case MATCH_PRESENCE_ITEM:
		case MATCH_PRESENCES:
			if (isQuery) {
				// Joins presences.from_id=profiles.profile_uid for reads only.
				qi.tableName = SQLiteQueryUtils.buildJoinAsTable(
						ContactsContract.Presences.TABLE_NAME, 
						ContactsContract.Profiles.TABLE_NAME, 
						ContactsContract.Presences.ColumnName.FromID.fullName 
							+ '=' + ContactsContract.Profiles.ColumnName.UID.fullName);
			} else {
				qi.tableName = ContactsContract.Presences.TABLE_NAME;
			}
			
			qi.columnMap = mColumnMap_PRE;
			qi.sortOrder = TextUtils.isEmpty(sortOrder) 
					? ContactsContract.Presences.SORT_ORDER_DEFAULT : sortOrder;
			break;
        case MATCH_ANDROID_CONTACT_ITEM:
		case MATCH_ANDROID_CONTACTS:
			if (isQuery) {
				// Joins android_contacts.uid=profiles.profile_uid for reads only.
				qi.tableName = SQLiteQueryUtils.buildJoinAsTable(
						ContactsContract.AndroidContacts.TABLE_NAME, 
						ContactsContract.Profiles.TABLE_NAME, 
						ContactsContract.AndroidContacts.ColumnName.UID.fullName 
							+ '=' + ContactsContract.Profiles.ColumnName.UID.fullName);
			} else {
				qi.tableName = ContactsContract.AndroidContacts.TABLE_NAME;
			}
			
			qi.columnMap = mColumnMap_ANDCON;
			qi.sortOrder = TextUtils.isEmpty(sortOrder) 
					? ContactsContract.AndroidContacts.SORT_ORDER_DEFAULT : sortOrder;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Item URIs narrow the caller's selection to one _id, taken from the last path segment as
		// a bound argument and named with its table, as profiles joined in have one too. It is
		// appended after the caller's arguments so the placeholders stay in order. For example,
		// "state=?" with ["1"] on contacts/42 becomes "(state=?) AND (contacts._id=?)" with
		// ["1","42"].
		switch (matched) {
		case MATCH_CONTACT_ITEM:
		case MATCH_PRESENCE_ITEM:
		case MATCH_PROFILE_ITEM:
        case MATCH_ANDROID_CONTACT_ITEM:
			// The map gives the qualified name, such as contacts._id, and SQLite also accepts it
			// in UPDATE and DELETE on that table. An empty caller selection leaves just this
			// clause.
			qi.selection = DatabaseUtilsCompat.concatenateWhere(selection, qi.columnMap.get(BaseColumnsEx._ID) + "=?");
			
			qi.selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(
				selectionArgs, new String[] {uri.getLastPathSegment()});
			break;
		default:
			// List URIs pass the caller's selection through unchanged, and null matches all rows.
			qi.selection = selection;
			qi.selectionArgs = selectionArgs;
			break;
		}
			
		return qi;
	}
	
}
