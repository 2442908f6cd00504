/*
 * Builds sort keys and index letters for contact names, converting through ContactLocaleUtils with
 * the Chinese full-name style. A key counts as Western only when its first character is an ASCII
 * letter.
 */
package com.dalreno.util;

import android.provider.ContactsContract;
import android.text.TextUtils;

public class ContactNameUtils {
	public static String getSortKey(String name) {
		final String key = ContactLocaleUtils.getInstance().getSortKey(name,
				ContactsContract.FullNameStyle.CHINESE);
		if (isWesternStyleSortKey(key)) {
			return key;
		} else {
			// return "~" means the key will be placed at last when sorting
			return '~' + key;
		}
	}

	/**
	 * Trims the name and uses its leading letter if it has one; otherwise it converts the
	 * untrimmed name and uses the converted key's leading letter, or defaultChar if that isn't a
	 * letter either. For example "  bob" gives 'B', and a blank name gives defaultChar.
	 */
	public static char getFirstLetterOfSortKey(String name, char defaultChar) {
		String sortKey = name.trim();
		if (!TextUtils.isEmpty(sortKey)) {
			if (!isWesternStyleSortKey(sortKey)) {
				sortKey = ContactLocaleUtils.getInstance().getSortKey(name,
						ContactsContract.FullNameStyle.CHINESE);
				if (!isWesternStyleSortKey(sortKey)) {
					return defaultChar;
				}
			}

			return sortKey.substring(0, 1).toUpperCase().charAt(0);
		}
		return defaultChar;
	}

	/**
	 * Callers must pass a non-empty key, since substring(0, 1) throws on an empty string.
	 */
	private static boolean isWesternStyleSortKey(String sortKey) {
		return sortKey.substring(0, 1).matches("[A-Za-z]");
	}
}
