/*
 * Typed SimpleCache for SquareTalkInfo entries under the name "square_talks", converting entries
 * to and from JSON through JSONUtils.
 */
package com.dalreno.content;

import android.content.Context;

import com.dalreno.model.SquareTalkInfo;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.SimpleCache;

public class LocalSquareCache extends SimpleCache<SquareTalkInfo> {

	private volatile static LocalSquareCache sInstance;

	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two racing threads from each building one.
	 */
	public static LocalSquareCache getInstance(Context context) {
		if (sInstance == null) {
			synchronized (LocalSquareCache.class) {
				if (sInstance == null) {
					sInstance = new LocalSquareCache(context);
				}
			}
		}

		return sInstance;
	}

	private LocalSquareCache(Context context) {
		super(context, "square_talks");
	}

	@Override
	protected SquareTalkInfo fromString(String content) {
		return JSONUtils.fromJson(content, SquareTalkInfo.class);
	}

	@Override
	protected String toString(SquareTalkInfo entry) {
		return JSONUtils.toJson(entry);
	}
}
