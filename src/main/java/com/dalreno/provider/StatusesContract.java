/*
 * Defines the names, content URIs and MIME types that callers and StatusesProvider use to address
 * the statuses provider. The types cover four tables: contributions, tweets, comments and praises.
 * Every table URI is AUTHORITY_URI with the table name as one path segment. Every MIME type is one
 * of the two prefixes below with the table name appended. Contributions also carries its default
 * sort order and a ColumnName enum. StatusesProvider turns that enum into its map from bare column
 * names to qualified ones.
 */
package com.dalreno.provider;

import android.content.ContentResolver;
import android.net.Uri;

public final class StatusesContract {
	public static final String AUTHORITY = "com.dalreno.statuses";
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	public static final String NAME = "statuses";
	/**
	 * The table name is appended to this prefix with no separator. For example,
	 * Contributions.CONTENT_TYPE is
	 * "vnd.android.cursor.dir/vnd.com.dalreno.statusesstatuses_contributions".
	 */
	static final String CONTENT_TYPE_SLASH = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/vnd.com.dalreno." + NAME;
	/**
	 * Item counterpart of the prefix above, built on ContentResolver.CURSOR_ITEM_BASE_TYPE. It is
	 * joined to table names the same way, with no separator.
	 */
	static final String CONTENT_ITEM_TYPE_SLASH = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/vnd.com.dalreno." + NAME;

	/**
	 * 待发送队列
	 * 
	 */
	public static final class Contributions implements BaseColumnsEx {
		public static final String TABLE_NAME = "statuses_contributions";
		/**
		 * StatusesProvider matches this path for the whole table and this path plus a numeric
		 * segment for one row.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, TABLE_NAME);
		public static final String CONTENT_TYPE = CONTENT_TYPE_SLASH + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = CONTENT_ITEM_TYPE_SLASH + TABLE_NAME;
		/**
		 * FLAG is referenced through the class before its declaration, which works because it is a
		 * compile-time constant and is inlined. Rows sort by flag ascending, so FLAG_LOCAL (0)
		 * rows come before FLAG_SYNC (255) rows, then newest _TIMESTAMP first within each flag.
		 */
		static final String SORT_ORDER_DEFAULT = Contributions.FLAG + "," + _TIMESTAMP + " DESC";

		public static final String CID = "cid";
		public static final String CONTENT = "content";
		public static final String STATE = "state";
		public static final String PICTURES = "pictures";
		public static final String FLAG = "flag";
		public static final String REPLY = "reply";
		public static final String ISREPLY = "isReply";

		/** 本地可更新项目为0;服务端同步数据为255 **/
		public static final int FLAG_LOCAL = 0;
		/**
		 * ContributionsUtils.toValues writes FLAG_SYNC on every row it builds, and the isLocal
		 * append overwrites it with FLAG_LOCAL.
		 */
		public static final int FLAG_SYNC = 255;

		/** 待发送 **/
		public static final int STATE_SENT = 0;
		/** 已通过 **/
		public static final int STATE_CHECKED = 1;
		/** 被采纳 **/
		public static final int STATE_ADOPTED = 2;
		/** 被拒绝 **/
		public static final int STATE_REJECTED = 3;
		/** 回复**/
		public static final int STATE_REPLY = 4;

		/**
		 * Pairs each bare column name with its table-qualified form. StatusesProvider puts every
		 * constant into its column map, so a column that should appear in that map must be listed
		 * here.
		 */
		enum ColumnName {
			_ID(Contributions._ID), _CREATOR(Contributions._CREATOR), _TIMESTAMP(Contributions._TIMESTAMP), CID(
					Contributions.CID), CONTENT(Contributions.CONTENT), PICTURES(Contributions.PICTURES), STATE(Contributions.STATE), FLAG(
					Contributions.FLAG), REPLY(Contributions.REPLY),ISREPLY(Contributions.ISREPLY);

			String name;
			String fullName;

			ColumnName(String name) {
				this.name = name;
				// For example CID gets the name "cid" and the fullName
				// "statuses_contributions.cid".
				this.fullName = TABLE_NAME + "." + name;
			}

			ColumnName(String name, String fullName) {
				this.name = name;
				this.fullName = fullName;
			}
		}
	}

	/** 微论数据 */
	public static final class Tweets {

		/** 最新微论 */
		public static final class Statuses implements BaseColumnsEx {
			/**
			 * FULL_STATUS_ID is declared further down but is a compile-time constant, so this
			 * resolves to "statuses_tweets.status_id DESC" rather than reading an uninitialized
			 * field.
			 */
			static final String SORT_ORDER_DEFAULT = Statuses.FULL_STATUS_ID
					+ " DESC";
			public static final String TABLE_NAME = "statuses_tweets";
			public static final Uri CONTENT_URI = Uri.withAppendedPath(
					AUTHORITY_URI, TABLE_NAME);

			public static final String CONTENT_TYPE = CONTENT_TYPE_SLASH
					+ TABLE_NAME;

			public static final String CONTENT_ITEM_TYPE = CONTENT_ITEM_TYPE_SLASH
					+ TABLE_NAME;

			public static final String STATUS_ID = "status_id";
			public static final String AVATAR = "avatar";
			public static final String NICKNAME = "nickname";
			public static final String TIMESTAMP = "timestamp";
			public static final String CONTENT = "content";
			public static final String PRAISE_COUNT = "praise_count";
			public static final String COMMENT_COUNT = "comment_count";
			public static final String FORWARD_COUNT = "forward_count";
			public static final String READ_COUNT = "read_count";
			public static final String PICTURES = "pictures";
			public static final String REPLY = "reply";
			public static final String ISREPLY = "isReply";

			/**
			 * Holds one of the MARK_* values declared below.
			 */
			public static final String _MARK = "_mark";// 是否被阅读标识

			/**
			 * Values stored in the PRAISE_STATUS column.
			 */
			public static final int PRAISE_STATUS_NONE = 0;/** 赞状态【0:未赞】 **/
			public static final int PRAISE_STATUS_DONE = 1;/** 赞状态【1:已赞】 **/

			public static final String PRAISE_STATUS = "praise_status";

			// Full column names for join table
			static final String FULL_ID = TABLE_NAME + "." + _ID;
			static final String FULL_STATUS_ID = TABLE_NAME + "."
					+ STATUS_ID;
			static final String FULL_CREATOR = TABLE_NAME + "." + _CREATOR;
			static final String FULL_AVATAR = TABLE_NAME + "." + AVATAR;
			static final String FULL_NICKNAME = TABLE_NAME + "." + NICKNAME;
			static final String FULL_CONTENT = TABLE_NAME + "." + CONTENT;
			static final String FULL_TIMESTAMP = TABLE_NAME + "." + TIMESTAMP;
			static final String FULL_PRAISE_COUNT = TABLE_NAME + "."
					+ PRAISE_COUNT;
			static final String FULL_COMMENT_COUNT = TABLE_NAME + "."
					+ COMMENT_COUNT;
			static final String FULL_FORWARD_COUNT = TABLE_NAME + "."
					+ FORWARD_COUNT;
			static final String FULL_READ_COUNT = TABLE_NAME + "."
					+ READ_COUNT;
			static final String FULL_PICTURES = TABLE_NAME + "."
					+ PICTURES;
			static final String FULL_REPLY = TABLE_NAME + "."
					+ REPLY;
			static final String FULL_ISREPLY = TABLE_NAME + "."
					+ ISREPLY;

			/**
			 * Same pattern as the names above, giving "statuses_tweets._mark".
			 */
			static final String FULL_MARK = TABLE_NAME + "." + _MARK;

			/** 不做标识 **/
			public static final int MARK_NONE = 0;
			/** 标识数据分段的起始记录 **/
			public static final int MARK_SEGMENT_BEGIN = 127;
			/** 标识最后阅读记录 **/
			public static final int MARK_LAST_READ = 254;
			/** 标识最后更新记录 **/
			public static final int MARK_LAST_UPDATE = 255;

		}
		
		
		/** 评论缓存表 */
		public static final class Comments implements BaseColumnsEx {
			/**
			 * Only the name, URI and MIME types are defined here. Its collection type is
			 * "vnd.android.cursor.dir/vnd.com.dalreno.statusesstatuses_tweets_comments".
			 */
			public static final String TABLE_NAME = "statuses_tweets_comments";
			public static final Uri CONTENT_URI = Uri.withAppendedPath(
					AUTHORITY_URI, TABLE_NAME);

			public static final String CONTENT_TYPE = CONTENT_TYPE_SLASH
					+ TABLE_NAME;
			public static final String CONTENT_ITEM_TYPE = CONTENT_ITEM_TYPE_SLASH
					+ TABLE_NAME;
		}
		
		/** 点赞缓存表 */
		public static final class Praises implements BaseColumnsEx {
			public static final String TABLE_NAME = "statuses_tweets_praises";
			public static final Uri CONTENT_URI = Uri.withAppendedPath(
					AUTHORITY_URI, TABLE_NAME);

			public static final String CONTENT_TYPE = CONTENT_TYPE_SLASH
					+ TABLE_NAME;
			public static final String CONTENT_ITEM_TYPE = CONTENT_ITEM_TYPE_SLASH
					+ TABLE_NAME;
		}
	}

}
