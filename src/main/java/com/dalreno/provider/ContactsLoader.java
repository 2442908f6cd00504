/*
 * CursorLoader over the contacts URI that, after the background load, scans the cursor once and
 * records, for each first letter of sort_key, the cursor position where that letter begins. The
 * cursor and the letter-to-position map are returned together in a CursorWrapperEx. The sort order
 * is null, so the provider's default sort_key order applies, which keeps rows with the same letter
 * together.
 */
package com.dalreno.provider;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.dalreno.R;
import com.dalreno.util.ContactNameUtils;

import java.util.HashMap;
import java.util.Map;

public class ContactsLoader extends CursorLoader {

	private final String mWildcardChar;
	
	public ContactsLoader(Context context, String selection, String[] selectionArgs) {
		super(context, 
				ContactsContract.Contacts.CONTENT_URI, null, selection, selectionArgs, null);
	
		// Its first character is passed to getFirstLetterOfSortKey as the default letter.
		mWildcardChar = context.getString(R.string.wildcard_number);
	}

	@Override
	public Cursor loadInBackground() {

		Cursor c = super.loadInBackground();
		
		Map<String, Integer> map = new HashMap<String, Integer>();

		if (c != null) {
			String lastLetter = "";
			int sortKeyColIdx = c.getColumnIndexOrThrow(ContactsContract.Contacts.SORT_KEY);
			
			while (c.moveToNext()) {
				String letter = getFirstLetter(c, sortKeyColIdx);
				if (TextUtils.isEmpty(letter)) {
					continue;
				}
				
				// A position is recorded only when the letter changes, so letters A, A, B at
				// positions 0, 1, 2 give {A=0, B=2}; a letter that comes back later is overwritten
				// with the later position.
				if (!lastLetter.equals(letter)) {
					map.put(letter, c.getPosition());
					lastLetter = letter;
				}
			}
		}
		
		// Wrapped even when c is null, in which case the map is empty.
		return new CursorWrapperEx<Map<String, Integer>>(c, map);
	}

	
	private String getFirstLetter(Cursor cursor, int col) {
		String sortKey = cursor.getString(col);
		
		char defChar = mWildcardChar.charAt(0);
		
		return String .valueOf(ContactNameUtils.getFirstLetterOfSortKey(sortKey, defChar));
	}

}
