/*
 * Typed SimpleCache for SquareTalkInfo1 entries under the name "square_talks1", kept apart from
 * the "square_talks" cache and serialized as JSON through JSONUtils.
 */
package com.dalreno.content;

import android.content.Context;

import com.dalreno.model.SquareTalkInfo1;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.SimpleCache;

public class LocalSquareCache1 extends SimpleCache<SquareTalkInfo1> {

	private volatile static LocalSquareCache1 sInstance;

	/**
	 * The volatile field and a second null check inside the lock ensure one instance is created.
	 * Later Context arguments have no effect.
	 */
	public static LocalSquareCache1 getInstance(Context context) {
		if (sInstance == null) {
			synchronized (LocalSquareCache1.class) {
				if (sInstance == null) {
					sInstance = new LocalSquareCache1(context);
				}
			}
		}

		return sInstance;
	}

	private LocalSquareCache1(Context context) {
		super(context, "square_talks1");
	}

	@Override
	protected SquareTalkInfo1 fromString(String content) {
		return JSONUtils.fromJson(content, SquareTalkInfo1.class);
	}

	@Override
	protected String toString(SquareTalkInfo1 entry) {
		return JSONUtils.toJson(entry);
	}
}
