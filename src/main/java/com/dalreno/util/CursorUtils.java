/*
 * Typed readers for the current row of a Cursor that look columns up by name. Each resolves the
 * index with getColumnIndexOrThrow, so a missing column raises IllegalArgumentException instead of
 * yielding -1, and then reads that index. The cursor must already sit on a row.
 */
package com.dalreno.util;

import android.database.Cursor;

public final class CursorUtils {
	public static String getStringOrThrow(Cursor c, String columnName) {
		int columnIndex = c.getColumnIndexOrThrow(columnName);
		return c.getString(columnIndex);
	}

	public static int getIntOrThrow(Cursor c, String columnName) {
		int columnIndex = c.getColumnIndexOrThrow(columnName);
		return c.getInt(columnIndex);
	}

	public static short getShortOrThrow(Cursor c, String columnName) {
		int columnIndex = c.getColumnIndexOrThrow(columnName);
		return c.getShort(columnIndex);
	}

	public static long getLongOrThrow(Cursor c, String columnName) {
		int columnIndex = c.getColumnIndexOrThrow(columnName);
		return c.getLong(columnIndex);
	}

	public static float getFloatOrThrow(Cursor c, String columnName) {
		int columnIndex = c.getColumnIndexOrThrow(columnName);
		return c.getFloat(columnIndex);
	}

	public static double getDoubleOrThrow(Cursor c, String columnName) {
		int columnIndex = c.getColumnIndexOrThrow(columnName);
		return c.getDouble(columnIndex);
	}

	/**
	 * Check this before the numeric getters when NULL matters, since what they return or throw for
	 * a NULL value is up to the Cursor implementation.
	 */
	public static boolean isNullOrThrow(Cursor c, String columnName) {
		int columnIndex = c.getColumnIndexOrThrow(columnName);
		return c.isNull(columnIndex);
	}
}
