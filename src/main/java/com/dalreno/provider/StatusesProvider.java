/*
 * Routes contribution URIs to table details for the AbstractProvider base class, which does the
 * actual database work. A static UriMatcher tells the whole-table path apart from the path with a
 * row id. getType, onCreateInsertInfo and onCreateQueryInfo each switch on that result and throw
 * IllegalArgumentException for any other URI. Queries get the contributions column map, a default
 * sort and, for single rows, an extra _id condition.
 */
package com.dalreno.provider;

import android.content.UriMatcher;
import android.net.Uri;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;

import java.util.HashMap;

public class StatusesProvider extends AbstractProvider{
	
	private static final int MATCH_CONTRIBUTIONS = 1;
	private static final int MATCH_CONTRIBUTION_ITEM = 2;
	/**
	 * Built once in the static block and shared by every instance. match() returns NO_MATCH for
	 * unknown URIs, which falls into each switch's default branch.
	 */
	private static final UriMatcher sUriMatcher;
	
	/**
	 * Filled once in the static block. Its keys are bare column names and its values are
	 * "statuses_contributions." plus that name.
	 */
	private static final HashMap<String, String> sColumnMap_CON = new HashMap<>();

	static {

		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(StatusesContract.AUTHORITY,
				StatusesContract.Contributions.TABLE_NAME, MATCH_CONTRIBUTIONS);
		// "#" matches only a numeric segment, so .../statuses_contributions/42 is an item URI
		// while .../statuses_contributions/abc matches nothing.
		sUriMatcher.addURI(StatusesContract.AUTHORITY,
				StatusesContract.Contributions.TABLE_NAME + "/#",
				MATCH_CONTRIBUTION_ITEM);

		for (StatusesContract.Contributions.ColumnName name : StatusesContract.Contributions.ColumnName.values()) {
			sColumnMap_CON.put(name.name, name.fullName);
		}
	}

	@Override
	public String getType(Uri uri) {

		String type = null;
		switch (sUriMatcher.match(uri)) {
		case MATCH_CONTRIBUTIONS:
			type = StatusesContract.Contributions.CONTENT_TYPE;
			break;
		case MATCH_CONTRIBUTION_ITEM:
			type = StatusesContract.Contributions.CONTENT_ITEM_TYPE;
			break;

		// If the URI pattern doesn't match any permitted patterns, throws an
		// exception.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}
	
	@Override
	protected InsertInfo onCreateInsertInfo(Uri uri) {
		InsertInfo insertInfo = new InsertInfo();
		switch (sUriMatcher.match(uri)) {

		case MATCH_CONTRIBUTIONS:
			insertInfo.tableName = StatusesContract.Contributions.TABLE_NAME;
			insertInfo.contentUri = StatusesContract.Contributions.CONTENT_URI;
			// Only the whole-table URI accepts inserts; an item URI reaches the default branch and
			// throws.
			insertInfo.operation = InsertInfo.OP_REPLACE;
			break;

		// If the URI pattern doesn't match any permitted patterns, throws an
		// exception.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return insertInfo;
	}

	@Override
	protected QueryInfo onCreateQueryInfo(Uri uri,
			String selection, 
			String[] selectionArgs,
			String sortOrder, 
			boolean isQuery) {

		QueryInfo queryInfo = new QueryInfo();
		
		int matchCode = sUriMatcher.match(uri);

		switch (matchCode) {

		case MATCH_CONTRIBUTION_ITEM:
		// Both URI shapes share the table, the column map and the sort; only the item case narrows
		// the selection.
		case MATCH_CONTRIBUTIONS:
			queryInfo.tableName = StatusesContract.Contributions.TABLE_NAME;
			queryInfo.columnMap = sColumnMap_CON;
			// A null or empty sortOrder falls back to flag, then _timestamp DESC.
			queryInfo.sortOrder = TextUtils.isEmpty(sortOrder) ? StatusesContract.Contributions.SORT_ORDER_DEFAULT : sortOrder;
			if (matchCode == MATCH_CONTRIBUTION_ITEM) {
				String idSelect = StatusesContract.Contributions._ID + "=?";
				// The id condition is ANDed after the caller's selection, and the id is appended
				// after the caller's args, so the placeholders stay in order. For example,
				// "state=?" with ["1"] on .../7 gives "(state=?) AND (_id=?)" with ["1","7"].
				queryInfo.selection = DatabaseUtilsCompat.concatenateWhere(
						selection, idSelect);
				queryInfo.selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(
						selectionArgs, new String[]{uri.getLastPathSegment()});
			} else {
				queryInfo.selection = selection;
				queryInfo.selectionArgs = selectionArgs;
			}
			break;

		default:
			// If the URI doesn't match any of the known patterns, throw an
			// exception.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		

		return queryInfo;
	}

	
}
