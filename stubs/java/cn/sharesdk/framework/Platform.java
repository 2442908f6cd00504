// Stand-in for a ShareSDK platform: signs in a local test identity and reports shares as done.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;

    private final String mName;
    private final PlatformDb mDb;
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
        // A stable test identity per platform; no icon, so nothing is downloaded.
        boolean qq = "QQ".equals(name);
        mDb = new PlatformDb(qq ? "qq-test-user" : "weibo-test-user", qq ? "QQ测试用户" : "微博测试用户", "");
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /** Answers onComplete on a worker thread, as the real service does (8: user info). */
    public void showUser(String account) {
        complete(8);
    }

    /** Answers onComplete on a worker thread (9: share). */
    public void share(ShareParams params) {
        complete(9);
    }

    /**
     * Empty body, unlike ShareSDK, where this clears the stored authorization.
     */
    public void removeAccount(boolean removeCookie) {
    }

    private void complete(final int action) {
        final PlatformActionListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, action, new HashMap<String, Object>());
            }
        }.start();
    }

    public static class ShareParams {
        private final HashMap<String, Object> mParams = new HashMap<String, Object>();

        public void setTitle(String title) {
            mParams.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            mParams.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            mParams.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            mParams.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            mParams.put("url", url);
        }

        public void setSite(String site) {
            mParams.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            mParams.put("siteUrl", siteUrl);
        }

        public void setShareType(int shareType) {
            mParams.put("shareType", shareType);
        }
    }
}
