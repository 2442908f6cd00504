/*
 * Typed SimpleCache for EventInfo entries under the name "feed_events", converting each entry to
 * and from JSON through JSONUtils.
 */
package com.dalreno.content;

import android.content.Context;

import com.dalreno.model.EventInfo;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.SimpleCache;

public class LocalEventsCache extends SimpleCache<EventInfo> {

	private volatile static LocalEventsCache sInstance;

	/**
	 * Double-checked locking: the volatile field makes a fully built instance visible to other
	 * threads, and the lock ensures only one is created. Context arguments after the first call
	 * are ignored.
	 */
	public static LocalEventsCache getInstance(Context context) {
		if (sInstance == null) {
			synchronized (LocalEventsCache.class) {
				if (sInstance == null) {
					sInstance = new LocalEventsCache(context);
				}
			}
		}

		return sInstance;
	}

	private LocalEventsCache(Context context) {
		super(context, "feed_events");
	}

	@Override
	protected EventInfo fromString(String content) {
		return JSONUtils.fromJson(content, EventInfo.class);
	}

	@Override
	protected String toString(EventInfo entry) {
		return JSONUtils.toJson(entry);
	}
}
