package com.dalreno.net.api;

/**
 * ActivityContract<p>
 * Static metadata for Activity protocol.
 */
public final class ActivityContract {

    /** Request Activity Type: 0:朋友 1:浏览更多 */
    public static final int TYPE_FRIENDS = 0;
    /**
     * These are the values FeedsAPI.showEventsSync sends as "type".
     */
    public static final int TYPE_VIEW = 1;

}
