// Stand-in for the ShareSDK sign-in and share service: hands out local platforms.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /**
     * Empty body, unlike ShareSDK, which initialises itself here.
     */
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }

    public static void removeCookieOnAuthorize(boolean remove) {
    }
}
