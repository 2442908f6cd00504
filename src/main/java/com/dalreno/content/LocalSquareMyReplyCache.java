/*
 * Typed SimpleCache for SquareTalkMyReplyInfo entries under the name "square_my_reply". Entries
 * are converted to and from JSON strings by JSONUtils in the two overrides below.
 */
package com.dalreno.content;

import android.content.Context;

import com.dalreno.model.SquareTalkMyReplyInfo;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.SimpleCache;

public class LocalSquareMyReplyCache extends
		SimpleCache<SquareTalkMyReplyInfo> {
	private volatile static LocalSquareMyReplyCache sInstance;

	/**
	 * Double-checked locking on the volatile field: the lock is taken only while no instance
	 * exists, and the inner check keeps creation to one. Context arguments after the first call
	 * are ignored.
	 */
	public static LocalSquareMyReplyCache getInstance(Context context) {
		if (sInstance == null) {
			synchronized (LocalSquareMyReplyCache.class) {
				if (sInstance == null) {
					sInstance = new LocalSquareMyReplyCache(context);
				}
			}
		}

		return sInstance;
	}

	private LocalSquareMyReplyCache(Context context) {
		super(context, "square_my_reply");
	}

	@Override
	protected SquareTalkMyReplyInfo fromString(String content) {
		return JSONUtils.fromJson(content, SquareTalkMyReplyInfo.class);
	}

	@Override
	protected String toString(SquareTalkMyReplyInfo entry) {
		return JSONUtils.toJson(entry);
	}
}
