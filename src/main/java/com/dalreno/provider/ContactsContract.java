/*
 * Defines the authority, content URIs, MIME types, table and column names and default sort orders
 * for four tables served by ContactsProvider: profiles, contacts, presences and android_contacts.
 * Each table class has a package-private ColumnName enum that pairs the name a client uses with
 * its table-qualified form, and ContactsProvider builds its projection maps from these enums. In
 * contacts, presences and android_contacts, the nickname and avatar columns map to
 * profiles.nickname and profiles.avatar, so a query reads those values from the joined profiles
 * row. MIME types are built from the BaseColumnsEx prefixes.
 */
package com.dalreno.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ContactsContract {
	/**
	 * Ends with a dot, so list types read ...contacts.<table>, while the item prefix below has no
	 * separator.
	 */
	static final String CONTENT_TYPE_SLASH  = BaseColumnsEx.CONTENT_TYPE_BASE + "contacts.";
	/**
	 * Without a trailing separator, every table's item type is this prefix followed directly by
	 * the table name.
	 */
	static final String CONTENT_ITEM_TYPE_SLASH = BaseColumnsEx.CONTENT_ITEM_TYPE_BASE + "contacts";
	
	public static final String AUTHORITY = "com.dalreno.contacts";
	public static final String NAME = "contacts";
	
	/**
	 * Each table's CONTENT_URI appends its table name to this, and that name is also the path
	 * segment ContactsProvider matches.
	 */
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	
	/**
	 * Keyed by profile_uid; the other three tables join to it on reads to get nickname and avatar.
	 */
	public static final class Profiles implements BaseColumnsEx {
		public static final String TABLE_NAME = "profiles";				
		public static final String UID = "profile_uid";
		public static final String NICKNAME = "nickname";
		public static final String AVATAR = "avatar";
		
		/**
		 * For profiles this is "vnd.android.cursor.dir/vnd.com.dalreno.contacts.profiles".
		 */
		public static final String CONTENT_TYPE = CONTENT_TYPE_SLASH + TABLE_NAME;
		/**
		 * Built without a separator, so for profiles this is
		 * "vnd.android.cursor.item/vnd.com.dalreno.contactsprofiles".
		 */
		public static final String CONTENT_ITEM_TYPE = CONTENT_ITEM_TYPE_SLASH + TABLE_NAME;
		
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
		
		/**
		 * LOCALIZED is an Android SQLite collation that orders text by the device locale.
		 */
		public static final String SORT_ORDER_DEFAULT = "nickname COLLATE LOCALIZED ASC";

		/**
		 * name is what a client requests and fullName qualifies it with profiles; for example, UID
		 * gives name profile_uid and fullName profiles.profile_uid.
		 */
		enum ColumnName {
			_ID(BaseColumns._ID), 
			UID(ContactsContract.Profiles.UID), 
			Nickname(ContactsContract.Profiles.NICKNAME), 
			Avatar(ContactsContract.Profiles.AVATAR);
			
			String name;
			String fullName;
			ColumnName(String columnName) {
				this.name = columnName;
				// Qualified names are needed because the joined queries have columns such as
				// nickname and avatar in two tables, which SQLite would reject as ambiguous.
				this.fullName = TABLE_NAME + '.' + columnName;
			}
		}
	}
	
	/**
	 * Rows are sorted by sort_key by default, and reads join profiles on uid=profile_uid.
	 */
	public static final class AndroidContacts implements BaseColumnsEx {
		public static final String TABLE_NAME = "android_contacts";
		
		public static final String PHONE_NUMBER = "phone_number";
		public static final String DISPLAY_NAME = "display_name";
		public static final String UID = "uid";
		public static final String NICKNAME = "nickname";
		public static final String AVATAR = "avatar";
		public static final String SORT_KEY = "sort_key";
		public static final String STATE = "state";
		
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
		
		public static final String CONTENT_TYPE = CONTENT_TYPE_SLASH + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = CONTENT_ITEM_TYPE_SLASH + TABLE_NAME;
		
		/**
		 * Values of the state column; Presences repeats the same pair.
		 */
		public static final int STATE_SUBSCRIBE = 0;
		public static final int STATE_SUBSCRIBED = 1;
	    
		public static final String SORT_ORDER_DEFAULT = "sort_key";
		
		enum ColumnName {
			_ID(BaseColumns._ID), 
			_Creator(BaseColumnsEx._CREATOR), 
			PhoneNumber(ContactsContract.AndroidContacts.PHONE_NUMBER),
			DisplayName(ContactsContract.AndroidContacts.DISPLAY_NAME),
			UID(ContactsContract.AndroidContacts.UID), 
			/**
			 * Mapped to the joined profile's nickname rather than this table's own nickname
			 * column, and Avatar below works the same way.
			 */
			Nickname(ContactsContract.AndroidContacts.NICKNAME, Profiles.ColumnName.Nickname.fullName), 
			Avatar(ContactsContract.AndroidContacts.AVATAR, Profiles.ColumnName.Avatar.fullName), 
			State(ContactsContract.AndroidContacts.STATE),
			SortKey(ContactsContract.AndroidContacts.SORT_KEY);
			
			String name;
			String fullName;
			
			ColumnName(String name, String fullyQualifiedName) {
				this.name = name;
				this.fullName = fullyQualifiedName;
			}
			
			/**
			 * Qualifies with this class's TABLE_NAME; for example, State gives
			 * android_contacts.state.
			 */
			ColumnName(String name) { 
				this(name, TABLE_NAME + '.' + name);
			}
		}
	}
	
	/**
	 * Rows carry uid and version, and reads join profiles on uid=profile_uid.
	 */
	public static final class Contacts implements BaseColumnsEx {
		public static final String TABLE_NAME = "contacts";				
		public static final String UID = "uid";
		public static final String VERSION = "version";
		public static final String NICKNAME = "nickname";
		public static final String AVATAR = "avatar";
		public static final String SORT_KEY = "sort_key";
		
		public static final String CONTENT_TYPE = CONTENT_TYPE_SLASH + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = CONTENT_ITEM_TYPE_SLASH + TABLE_NAME;
		
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
		public static final Uri CONTENT_FILTER_URI = Uri.withAppendedPath(CONTENT_URI, "filter");
			
		public static final String SORT_ORDER_DEFAULT = "sort_key";
	
		enum ColumnName {
			_ID(BaseColumns._ID), 
			_Creator(BaseColumnsEx._CREATOR), 
			UID(ContactsContract.Contacts.UID), 
			Version(ContactsContract.Contacts.VERSION), 
			/**
			 * Like android_contacts, nickname and avatar resolve to the profiles columns on reads.
			 */
			Nickname(ContactsContract.Contacts.NICKNAME, Profiles.ColumnName.Nickname.fullName), 
			Avatar(ContactsContract.Contacts.AVATAR, Profiles.ColumnName.Avatar.fullName), 
			SortKey(ContactsContract.Contacts.SORT_KEY);
			
			String name;
			String fullName;
			
			ColumnName(String name, String fullyQualifiedName) {
				this.name = name;
				this.fullName = fullyQualifiedName;
			}
			
			/**
			 * For example, Version gives the full name contacts.version.
			 */
			ColumnName(String name) { 
				this(name, TABLE_NAME + '.' + name);
			}
		}
	}

	/**
	 * Reads join profiles on from_id=profile_uid, and rows come newest timestamp first by default.
	 */
	public static final class Presences implements BaseColumnsEx {
		public static final String TABLE_NAME = "presences";
		public static final String FROM_ID = "from_id";
		public static final String NICKNAME = "nickname";
		public static final String AVATAR = "avatar";
		public static final String STATE = "state";
		public static final String TIMESTAMP = "timestamp";
		
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
		public static final String CONTENT_TYPE = CONTENT_TYPE_SLASH + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = CONTENT_ITEM_TYPE_SLASH + TABLE_NAME;
		public static final String SORT_ORDER_DEFAULT = "timestamp DESC";

		public static final int STATE_SUBSCRIBE = 0;
	    public static final int STATE_SUBSCRIBED = 1;
		
		enum ColumnName {
			_ID(BaseColumns._ID), 
			_Creator(BaseColumnsEx._CREATOR), 
			FromID(ContactsContract.Presences.FROM_ID),
			Nickname(ContactsContract.Presences.NICKNAME, Profiles.ColumnName.Nickname.fullName), 
			Avatar(ContactsContract.Presences.AVATAR, Profiles.ColumnName.Avatar.fullName), 
			State(ContactsContract.Presences.STATE),
			Timestamp(ContactsContract.Presences.TIMESTAMP);
			
			String name;
			String fullName;
			
			ColumnName(String name, String fullyQualifiedName) {
				this.name = name;
				this.fullName = fullyQualifiedName;
			}
			
			/**
			 * For example, Timestamp gives presences.timestamp, while Nickname and Avatar point
			 * into profiles.
			 */
			ColumnName(String name) { 
				this(name, TABLE_NAME + '.' + name);
			}
		}
		
	}
}
