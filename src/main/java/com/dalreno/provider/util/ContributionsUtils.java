/*
 * Reads and writes contribution rows in the statuses provider for the default account. The loaders
 * select rows from a lower bound, and getSinceId and getSinceRowId compute such a bound by taking
 * the N-th largest cid or _id. append with a ContributeStatus works as an upsert keyed on cid and
 * account. The variants that take an account always insert, marking rows FLAG_SYNC or, when local,
 * FLAG_LOCAL. put rewrites one row addressed by its _id.
 */
package com.dalreno.provider.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.dalreno.account.AccountUtils;
import com.dalreno.model.ContributeStatus;
import com.dalreno.provider.ContentUriUtils;
import com.dalreno.provider.StatusesContract;
import com.dalreno.provider.StatusesContract.Contributions;
import com.dalreno.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

public final class ContributionsUtils {

	private static String getPrimarySelection() {
		
		return Contributions._CREATOR + "=?";
	}

	private static String[] getPrimarySelectionArgs(Context context) {
		
		String account = AccountUtils.getDefaultAccount(context);
		
		return new String[] { account };
	}
	
	private static String getSecondarySelection() {
			
		return Contributions.CID + "=? AND " + Contributions._CREATOR + "=?";
	}

	private static String[] getSecondarySelectionArgs(Context context, Long cid) {

		// A null cid becomes the string "null" rather than an SQL NULL test.
		String cidStr = String.valueOf(cid);
		String account = AccountUtils.getDefaultAccount(context);
		
		return new String[] { cidStr, account };
	}
	
	/**
	 * 创建Loader
	 * @param context
	 * @param sinceRowId 最小的RowId，－1查询所有数据
	 */
	public static CursorLoader createLoader(Context context, long sinceRowId) {

		String selection = getPrimarySelection();
		String sortOrder = null;
		
		// The bound is concatenated into the SQL text, not passed as a placeholder. With -1 every
		// row qualifies, since _id >= -1.
		selection += " AND " + Contributions._ID + ">=" + sinceRowId;
		
		// 加入过滤条件
		String[] selectionArgs = getPrimarySelectionArgs(context);

		return new CursorLoader(context, Contributions.CONTENT_URI, null,
				selection, selectionArgs, sortOrder);
	}

    /**
     * 加载适用于统一未审核数据源数据
     * @return 适用于统一未审核数据源的的CursorLoader
     */
    public static CursorLoader createLoaderSinceCid(Context context,long sinceId) {

        String account = AccountUtils.getDefaultAccount(context);

        // The parentheses keep the OR inside, so rows with no cid are always included, alongside
        // those whose cid is at least sinceId, and all are limited to the account.
        String selection = Contributions._CREATOR + "=? AND (" + Contributions.CID
                + ">=? OR " + Contributions.CID + " IS NULL )";

        // The order matches the placeholders: account first, then sinceId.
        String[] selectionArgs = { account ,String.valueOf(sinceId)};

        String sortOrder = null;

        return new CursorLoader(context, Contributions.CONTENT_URI, null,
                selection, selectionArgs, sortOrder);
    }

	/**
	 * 返回最小游标值
	 * @param context
	 * @param cid 最大cid，0表示不限制
	 * @return 按cid降序第cidCount条记录的cid，无记录时为0
	 */
	public static long getSinceId(Context context, long cid,int cidCount) {
		
		long sinceId = 0;
		ContentResolver cr = context.getContentResolver();
		
		Uri contentUri = Contributions.CONTENT_URI;			
		// The limit parameter caps the result at cidCount rows. Sorted by cid descending, the
		// last row holds the cidCount-th largest cid. For example, cids 50, 40, 30, 20 with
		// cidCount 3 give 30.
		Uri uri = ContentUriUtils.appendLimitParameters(contentUri, String.valueOf(cidCount));

		String[] projection = { Contributions.CID };
		String selection = getPrimarySelection();
		if (cid != 0) {
			selection += " AND " + Contributions.CID + "<=" + cid;
		}
		
		String[] selectionArgs = getPrimarySelectionArgs(context);				
		String sortOrder = Contributions.CID + " DESC";
		
		Cursor cur = cr.query(uri, projection, selection, selectionArgs, sortOrder);
		
		// 返回最后一行记录的cid值
		if (cur.moveToLast()) {
			// Column 0 is cid, the only column in the projection.
			sinceId = cur.getLong(0);
		}
		
		cur.close();
		return sinceId;
	}

	/**
	 * Get the sincerowid by limit count
	 */
	public static long getSinceRowId(Context context, long rowId, int rowCount) {
		
		long sinceRowId = 0;
		ContentResolver cr = context.getContentResolver();
		
		Uri contentUri = Contributions.CONTENT_URI;			
		Uri uri = ContentUriUtils.appendLimitParameters(contentUri, String.valueOf(rowCount));

		String[] projection = { Contributions._ID };
		String selection = getPrimarySelection();
		// Works like getSinceId but on _id. For example, ids 9, 8, 7, 6 with rowId 0 and rowCount
		// 2 give 8, a bound that fits createLoader's >= test.
		if (rowId != 0) {
			selection += " AND " + Contributions._ID + "<=" + rowId;
		}
		
		String[] selectionArgs = getPrimarySelectionArgs(context);				
		String sortOrder = Contributions._ID + " DESC";
		
		Cursor cur = cr.query(uri, projection, selection, selectionArgs, sortOrder);
		
		if (cur.moveToLast()) {
			sinceRowId = cur.getLong(0);
		}
		
		cur.close();
		return sinceRowId;
	}

	/**
	 * 更新投稿数据，不存在时插入
	 */
	public static void append(Context context, ContributeStatus statusItem) {
		
		ContentResolver cr = context.getContentResolver();
	
		String account = AccountUtils.getDefaultAccount(context);
		String selection = getSecondarySelection();
		String[] selectionArgs = getSecondarySelectionArgs(context, statusItem.getId());
		// Unlike toValues, these values set no FLAG, so an update leaves the row's flag unchanged.
		ContentValues values = createContentValues(account, statusItem);

		int rows = cr.update(Contributions.CONTENT_URI, values, 
				selection, 
				selectionArgs); 
		
		// No row with this cid and account was changed, so the same values are inserted as a new
		// row.
		if (rows <= 0) {
			cr.insert(Contributions.CONTENT_URI, values);
		}		
		
	}
	
	/**
	 * 批量添加Contribute
	 */
	public static void appendBatch(Context context, List<ContributeStatus> statuses) {

		// Each item makes its own update and, when needed, its own insert call; nothing is
		// batched.
		for (ContributeStatus item : statuses) {
			append(context, item);
		}
	}

	private static ContentValues createContentValues(String account, ContributeStatus statusItem) {
		ContentValues values = new ContentValues();
		values.put(Contributions._CREATOR, account);
		values.put(Contributions._TIMESTAMP, statusItem.getReleaseTime());
		values.put(Contributions.CID, statusItem.getId());
		values.put(Contributions.STATE, statusItem.getStatus());
		values.put(Contributions.CONTENT, statusItem.getContent());
		// The picture link list is stored as one JSON string.
		values.put(Contributions.PICTURES, JSONUtils.toJson(statusItem.getPicLinkList()));
		values.put(Contributions.REPLY, statusItem.getReply());
		values.put(Contributions.ISREPLY, statusItem.getIsReply());
		return values;
	}


	/**
	 * 更新
	 * @param context
	 * @param id 游标ID号
	 * @param statusItem
	 */
	public static void put(Context context, long id, ContributeStatus statusItem) {
		
		ContentResolver cr = context.getContentResolver();
		String account = AccountUtils.getDefaultAccount(context);
		ContentValues values = createContentValues(account, statusItem);
		Uri uri = ContentUris.withAppendedId(Contributions.CONTENT_URI, id);
		// The selection is null; StatusesProvider narrows the update to the _id taken from the
		// URI, so no _creator condition applies.
		cr.update(uri, values, null, null);
	}

	public static Uri append(Context context, ContributeStatus status, String account) {
		
		// Defaults isLocal to true, so the row is stored with FLAG_LOCAL.
		return append(context, status, account, true);		
	}

	public static Uri append(Context context, ContributeStatus status, String account, boolean isLocal) {
		
		ContentResolver cr = context.getContentResolver();
		
		ContentValues values = toValues(status, account);
		// toValues already set FLAG_SYNC; this replaces it with FLAG_LOCAL, and with isLocal false
		// the row keeps 255.
		if (isLocal) {
			// 本地可修改项目
			values.put(Contributions.FLAG, Contributions.FLAG_LOCAL);
		}	
		
		// StatusesProvider's insert info requests InsertInfo.OP_REPLACE for this URI.
		return cr.insert(Contributions.CONTENT_URI, values);
	}
	
	public static ContentProviderResult[] append(Context context, List<ContributeStatus> statuses, String account) {
		
		ContentProviderResult[] results = null;

		try {
			ArrayList<ContentProviderOperation> ops = new ArrayList<>();
			for (ContributeStatus item : statuses) {

				ContentValues values = toValues(item, account);
				// Rows in the batch keep FLAG_SYNC from toValues.
				ContentProviderOperation op = ContentProviderOperation.newInsert(Contributions.CONTENT_URI)
						.withValues(values).build();
				ops.add(op);
			}

			// On OperationApplicationException or RemoteException the stack trace is printed and
			// null is returned. IllegalArgumentException from toValues is not caught here and
			// propagates.
			results = context.getContentResolver().applyBatch(StatusesContract.AUTHORITY, ops);
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return results;
	}
	
	private static ContentValues toValues(ContributeStatus statusItem, String account) {
		
		// Every append variant that takes an account goes through here, so a null or empty account
		// throws before anything is written.
		if (TextUtils.isEmpty(account)) {
			throw new IllegalArgumentException("the account parameter is null or empty.");
		}
		
		ContentValues values = new ContentValues();
		values.put(Contributions._CREATOR, account);
		values.put(Contributions._TIMESTAMP, statusItem.getReleaseTime());
		values.put(Contributions.CID, statusItem.getId());
		values.put(Contributions.STATE, statusItem.getStatus());
		values.put(Contributions.CONTENT, statusItem.getContent());
		values.put(Contributions.PICTURES, JSONUtils.toJson(statusItem.getPicLinkList()));
		values.put(Contributions.REPLY, statusItem.getReply());
		values.put(Contributions.ISREPLY, statusItem.getIsReply());
		values.put(Contributions.FLAG, Contributions.FLAG_SYNC);

		return values;
	}

}
