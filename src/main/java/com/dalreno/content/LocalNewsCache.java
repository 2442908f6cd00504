/*
 * Typed SimpleCache for NewsInfo entries under the name "feed_news", serializing each entry to and
 * from JSON with JSONUtils.
 */
package com.dalreno.content;

import android.content.Context;

import com.dalreno.model.NewsInfo;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.SimpleCache;

public class LocalNewsCache extends SimpleCache<NewsInfo> {

	private volatile static LocalNewsCache sInstance;

	/**
	 * Lazily creates the single instance with double-checked locking on the volatile field. Only
	 * the first caller's Context reaches the constructor.
	 */
	public static LocalNewsCache getInstance(Context context) {
		if (sInstance == null) {
			synchronized (LocalNewsCache.class) {
				if (sInstance == null) {
					sInstance = new LocalNewsCache(context);
				}
			}
		}

		return sInstance;
	}

	private LocalNewsCache(Context context) {
		super(context, "feed_news");
	}

	@Override
	protected NewsInfo fromString(String content) {
		return JSONUtils.fromJson(content, NewsInfo.class);
	}

	@Override
	protected String toString(NewsInfo entry) {
		return JSONUtils.toJson(entry);
	}
}
