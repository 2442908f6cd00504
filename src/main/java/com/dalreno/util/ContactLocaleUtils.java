/*
 * Turns contact names into sort keys through one shared instance whose pinyin format is set once:
 * upper case, no tone marks, and v for ü. Chinese-style names are spelled out in pinyin; names of
 * every other style are returned as given.
 */
package com.dalreno.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Makes sort keys for contact names.
 */
public class ContactLocaleUtils {
	/** ContactsContract.FullNameStyle.CHINESE */
	private static final int FULL_NAME_STYLE_CHINESE = 3;

	/** Key of a null or empty name; not a letter, so it sorts last. */
	private static final String EMPTY_NAME_KEY = "#";

	private static ContactLocaleUtils sInstance;

	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private ContactLocaleUtils() {
		mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * synchronized, so two threads calling it for the first time cannot each create an instance.
	 */
	public static synchronized ContactLocaleUtils getInstance() {
		if (sInstance == null)
			sInstance = new ContactLocaleUtils();
		return sInstance;
	}

	/**
	 * For the Chinese style each Han character becomes its first pinyin reading, e.g. "张三" gives
	 * "ZHANG SAN"; other characters stay, so a Latin name keeps itself. Other styles return the
	 * name. Never null or empty: a blank name gives "#".
	 */
	public String getSortKey(String name, int nameStyle) {
		if (name == null || name.trim().length() == 0)
			return EMPTY_NAME_KEY;
		if (nameStyle != FULL_NAME_STYLE_CHINESE)
			return name;
		StringBuilder key = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] pinyins = null;
			try {
				// Non-Han characters give null here and are kept as they are.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// Not raised for this format.
			}
			if (pinyins != null && pinyins.length > 0) {
				// A space is added only when the key does not already end in one, e.g. "A张" gives
				// "A ZHANG", while " 张" gives "ZHANG" once trimmed.
				if (key.length() > 0 && key.charAt(key.length() - 1) != ' ')
					key.append(' ');
				// Only the first reading of a character with several is used; the trailing space
				// keeps the next character apart, e.g. "张A" gives "ZHANG A".
				key.append(pinyins[0]).append(' ');
			} else {
				key.append(c);
			}
		}
		// trim drops the trailing space left after the last pinyin.
		return key.toString().trim();
	}
}
