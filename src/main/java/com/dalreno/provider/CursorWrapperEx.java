/*
 * Cursor wrapper that carries one extra value of type T next to the rows, as ContactsLoader does
 * with its letter map.
 */
package com.dalreno.provider;

import android.database.Cursor;
import android.database.CursorWrapper;

public class CursorWrapperEx<T> extends CursorWrapper {
	
	private T mData;
	
	public CursorWrapperEx(Cursor cursor, T data) {
		super(cursor);
		
		mData = data;
	}
	
	public T getData() {
		return mData;
	}
	
	public void setData(T data) {
		mData = data;
	}
}
