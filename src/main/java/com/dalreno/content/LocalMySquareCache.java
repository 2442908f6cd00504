/*
 * Typed SimpleCache for MySquareTalkInfo entries under the name "square_my_square_talks". Each
 * entry is converted to and from JSON through JSONUtils.
 */
package com.dalreno.content;

import android.content.Context;

import com.dalreno.model.MySquareTalkInfo;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.SimpleCache;

public class LocalMySquareCache extends SimpleCache<MySquareTalkInfo> {

	private volatile static LocalMySquareCache sInstance;

	/**
	 * The volatile field plus the second null check inside the lock ensure exactly one instance is
	 * built, even under concurrent first calls. Later Context arguments are ignored.
	 */
	public static LocalMySquareCache getInstance(Context context) {
		if (sInstance == null) {
			synchronized (LocalMySquareCache.class) {
				if (sInstance == null) {
					sInstance = new LocalMySquareCache(context);
				}
			}
		}

		return sInstance;
	}

	private LocalMySquareCache(Context context) {
		super(context, "square_my_square_talks");
	}

	@Override
	protected MySquareTalkInfo fromString(String content) {
		return JSONUtils.fromJson(content, MySquareTalkInfo.class);
	}

	@Override
	protected String toString(MySquareTalkInfo entry) {
		return JSONUtils.toJson(entry);
	}
}
