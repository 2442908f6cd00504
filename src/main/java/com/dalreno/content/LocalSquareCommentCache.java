/*
 * Typed SimpleCache for SquareCommentInfo entries under the name "square_comments". Each entry is
 * turned into a JSON string on write and parsed back on read through JSONUtils.
 */
package com.dalreno.content;

import android.content.Context;

import com.dalreno.model.SquareCommentInfo;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.SimpleCache;

public class LocalSquareCommentCache extends SimpleCache<SquareCommentInfo> {

	private volatile static LocalSquareCommentCache sInstance;

	/**
	 * Builds the single instance lazily with double-checked locking. The volatile field keeps
	 * other threads from seeing a partly constructed object, and only the first Context is used.
	 */
	public static LocalSquareCommentCache getInstance(Context context) {
		if (sInstance == null) {
			synchronized (LocalSquareCommentCache.class) {
				if (sInstance == null) {
					sInstance = new LocalSquareCommentCache(context);
				}
			}
		}

		return sInstance;
	}

	private LocalSquareCommentCache(Context context) {
		super(context, "square_comments");
	}

	@Override
	protected SquareCommentInfo fromString(String content) {
		return JSONUtils.fromJson(content, SquareCommentInfo.class);
	}

	@Override
	protected String toString(SquareCommentInfo entry) {
		return JSONUtils.toJson(entry);
	}
}
