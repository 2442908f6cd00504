/*
 * Base ContentProvider that runs every insert, query, update and delete against the SQLite
 * database of a ServiceDatabaseHelper. Subclasses map each URI to a table, selection and column
 * map by overriding onCreateInsertInfo and onCreateQueryInfo; the versions here throw
 * IllegalStateException. Each data method first calls its hook, then runs the SQL, then notifies
 * the content resolver. The helper is created in onCreate, so no database method can run before
 * it.
 */
package com.dalreno.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dalreno.database.ServiceDatabaseHelper;

import java.util.ArrayList;
import java.util.Map;

abstract class AbstractProvider extends ContentProvider {

	private static final String TAG = AbstractProvider.class.getSimpleName();
	
	/**
	 * Set in onCreate; every accessor and data method below dereferences it.
	 */
	private ServiceDatabaseHelper mDBHelper;
	
	/**
	 * Per-call result of onCreateQueryInfo: the table expression, an optional projection map from
	 * client column names to real ones, and the selection, arguments and sort order to run, which
	 * may differ from what the caller passed.
	 */
	static class QueryInfo {
		Map<String, String> columnMap;
		String selection;
		String[] selectionArgs;
		String sortOrder;
		String tableName;
	}
	
	/**
	 * Per-call result of onCreateInsertInfo: the table to write, the base URI the new row id is
	 * appended to, and whether to insert or replace.
	 */
	static class InsertInfo {
		public static final int OP_INSERT = 0;
		public static final int OP_REPLACE = 1;
		/**
		 * Defaults to a plain insert; OP_REPLACE makes insert() use SQLiteDatabase.replace, which
		 * deletes a row that conflicts on a unique constraint before inserting.
		 */
		int operation = OP_INSERT;
		Uri contentUri;
		String tableName;
	}
	
	public SQLiteOpenHelper getSQLiteOpenHelper() {
		return mDBHelper;
	}
	
	public SQLiteDatabase getWritableDatabase() {
		return mDBHelper.getWritableDatabase();
	}
	
	public SQLiteDatabase getReadableDatabase() {
		return mDBHelper.getReadableDatabase();
	}
	
	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened on the first getReadableDatabase or
		// getWritableDatabase call.
		mDBHelper = new ServiceDatabaseHelper(getContext());
		return true;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		ContentProviderResult[] result = null;
		SQLiteDatabase db = getWritableDatabase();
		// super.applyBatch calls this provider's insert, update and delete once per operation, and
		// they join this transaction because the helper hands back the same database object. If
		// any operation throws, setTransactionSuccessful is skipped and endTransaction rolls the
		// whole batch back.
		db.beginTransaction();
		try {
			result = super.applyBatch(operations);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
	   	// The hook picks the table and the insert mode; the version here throws
	   	// IllegalStateException before anything is written.
	   	InsertInfo info = onCreateInsertInfo(uri);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
		long rowId = -1;
		if (info.operation == InsertInfo.OP_REPLACE) {
			rowId = db.replace(info.tableName, null, values);
		} else {
			rowId = db.insert(info.tableName, null, values);
		}
		// Both insert and replace return -1 on failure, which becomes an SQLException instead of a
		// URI ending in -1.
		if (rowId <= 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		
		uri = ContentUris.withAppendedId(info.contentUri, rowId);
		
		// Notifies any cursor monitoring this Uri that the data has changed.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return uri;
	}
	
	protected InsertInfo onCreateInsertInfo(Uri uri) {
		throw new IllegalStateException("you must implement onCreateInsertInfo(Uri)");
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// isQuery=true lets the subclass return a joined table expression, which only a SELECT can
		// use.
		QueryInfo info = onCreateQueryInfo(uri, selection, selectionArgs, sortOrder, true);
		
	    // Constructs a new query builder and sets its table name
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    qb.setTables(info.tableName);
	       
	    // Set projection map if existing
	    qb.setProjectionMap(info.columnMap);

	    // The limit and offset query parameters of the URI become the LIMIT clause; this is null
	    // when no limit is given.
	    String limit = ContentUriUtils.parseLimitString(uri);
	    
	    SQLiteDatabase db = mDBHelper.getReadableDatabase();
	    Cursor c = qb.query(
	    		db,            // The database to query
	            projection,    // The columns to return from the query
	            info.selection,     // The columns for the where clause
	            info.selectionArgs, // The values for the where clause
	            null,          // don't group the rows
	            null,          // don't filter by row groups
	            info.sortOrder,        // The sort order
	            limit               // The limit
	    );
	    
	    // Tells the Cursor what URI to watch, so it knows when its source data changes
	    c.setNotificationUri(getContext().getContentResolver(), uri);
	    
	    return c;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		// isQuery=false, so a write gets a bare table name, because SQLiteDatabase.update takes a
		// single table. The projection map and sort order are not applied here.
		QueryInfo info = onCreateQueryInfo(uri, selection, selectionArgs, null, false);
		
	    SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
	    // The count is returned as it is; the notification that follows is sent even when it is 0.
	    int count = db.update(
	    		info.tableName, 
	    		values, 
	    		info.selection, 
	    		info.selectionArgs);

        // Send the changed URI to all observers
        getContext().getContentResolver().notifyChange(uri, null);
		
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		// Same mapping as update. A null selection on a list URI passes through and deletes every
		// row of the table.
		QueryInfo info = onCreateQueryInfo(uri, selection, selectionArgs, null, false);
		
	    SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
	    int count = db.delete(
		    	info.tableName, 
		    	info.selection, 
		    	info.selectionArgs);

        // Send the changed URI to all observers
        getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}
	
	/**
	 * Must be overridden before query, update or delete can be used. An implementation returns the
	 * table, selection and arguments to run; isQuery tells it whether the result feeds a SELECT.
	 */
	protected QueryInfo onCreateQueryInfo(Uri uri, String selection, 
			String[] selectionArgs, String sortOrder, boolean isQuery) {
		throw new IllegalStateException("you must implement onCreateQueryInfo(Uri, String, String[], String, boolean)");
	}
}
