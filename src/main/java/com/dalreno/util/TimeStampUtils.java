/*
 * Formats and parses timestamps through per-thread SimpleDateFormat instances, each ThreadLocal
 * created lazily on first use, because a single SimpleDateFormat is not thread-safe. The string
 * helpers all use the "yyyy-MM-dd HH:mm:ss" pattern in the default locale, so toString output
 * parses back with fromString.
 */
package com.dalreno.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeStampUtils {
	
	private static ThreadLocal<DateFormat> sDefaultDateTimeFormat;
	private static ThreadLocal<DateFormat> sSimpleTimeFormat;
	private static ThreadLocal<DateFormat> sCustomDateFormat;
			
	public static final String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String SIMPLE_TIME_FORMAT = "HH:mm";
	
	public static final DateFormat getDefaultDateTimeFormat(){
		if (sDefaultDateTimeFormat == null) {
			sDefaultDateTimeFormat = new ThreadLocal<DateFormat>() {
				@Override
				protected DateFormat initialValue() {
					return new SimpleDateFormat(DEFAULT_DATETIME_FORMAT, Locale.getDefault());
				}
			};
		}
		return sDefaultDateTimeFormat.get();
	}
	
	public static final DateFormat getSimpleTimeFormat() {
		if (sSimpleTimeFormat == null) {
			sSimpleTimeFormat = new ThreadLocal<DateFormat>() {
				@Override
				protected DateFormat initialValue() {
					return new SimpleDateFormat(SIMPLE_TIME_FORMAT, Locale.getDefault());
				}
			};
		}
		return sSimpleTimeFormat.get();
	}
	
	/**
	 * Each thread reuses one instance and applyPattern rewrites it, so a format returned earlier
	 * on the same thread switches to the newest pattern.
	 */
	public static final DateFormat getCustomDateFormat(String pattern) {
		if (sCustomDateFormat == null) {
			sCustomDateFormat = new ThreadLocal<DateFormat>() {
				@Override
				protected DateFormat initialValue() {
					return new SimpleDateFormat(DEFAULT_DATETIME_FORMAT, Locale.getDefault());
				}
			};
		}
		SimpleDateFormat df = (SimpleDateFormat)sCustomDateFormat.get();
		df.applyPattern(pattern);
		return df;
	}
	
	public static Date toDate(Long time){
		// Timestamp is a Date subclass, so this returns a Date holding the given epoch
		// milliseconds.
		return new Timestamp(time);
	}
	
	public static Timestamp fromString(String time) {
		// Timestamp.valueOf expects the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
		// IllegalArgumentException otherwise.
		return Timestamp.valueOf(time);
	}
	
	public static String toString(Long time) {
		return toString(new Timestamp(time));
	}
	
	public static String toString(Date time) {
		return TimeStampUtils.getDefaultDateTimeFormat().format(time);
	}
	
	public static String now() {
		return toString(new Date());
	}
}
