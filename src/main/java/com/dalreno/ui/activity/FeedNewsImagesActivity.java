/*
 * Displays a picture-news item's page in a WebView, with a share action and a like toggle in the
 * action bar. onCreate takes the NewsImagesInfo, sets up the WebView caches and loads the item's
 * URL, and MyWebViewClient switches between spinner, page and reload button. onPrepareOptionsMenu
 * binds the like badge views, which onOptionsItemSelected redraws when the user toggles a like, so
 * the menu must be prepared before that tap. A like updates the shared item immediately, and a
 * failed request reverses it and rebuilds the menu.
 */
package com.dalreno.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.manager.AppEnvironment;
import com.dalreno.model.NewsImagesInfo;
import com.dalreno.model.SquareTalkZanInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.SquareTalkAPI;
import com.dalreno.onekeyshare.OnekeyShare;
import com.dalreno.onekeyshare.ShareContentCustomizeCallback;
import com.dalreno.ui.fragment.NewsTimeLineFragment;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.UIUtils;

import java.io.File;

/**
 * Shows one picture-news item's web page with a share action and a like toggle in the action bar.
 * The item is taken from the static field NewsTimeLineFragment.selectedNewsImage, which must be
 * set before this activity starts; a screen restored after the process was killed takes it from
 * its saved state.
 */
public class FeedNewsImagesActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Loads the item's page; onBackPressed and the client callbacks both use it through this
     * field.
     */
    WebView mWebView;

    /**
     * Bundle key for the item's JSON form, written in onSaveInstanceState and read in onCreate.
     */
    public static final String EXTRA_NEWS_IMAGES_INFO = "com.dalreno.extra.news_images_info";

    private NewsImagesInfo mImageNewsInfo;

    NewsTimeLineFragment fragment;

    private static final String TAG = FeedNewsImagesActivity.class.getSimpleName();
    private static final String WEB_CACHE_DIRNAME = "web_cache";

    /**
     * The item's page URL, set once in onCreate; both the first load and every retry request it.
     */
    private String mCurrentRequestUrl;

    private ProgressBar mProgressBar;
    private Button mReloadButton;
    /**
     * Badge views in the like item's action view; null until onPrepareOptionsMenu binds them, and
     * refreshed on every prepare.
     */
    private ImageView ivZan;
    private TextView tvZanNum;
    /**
     * Id of the item whose like was last toggled, taken on each tap and sent with the request.
     */
    private long releaseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        ActionBarCompat.setTitle(this, null);

        // Only the reference is copied, so a like toggled here changes the same object the
        // fragment holds in selectedNewsImage.
        mImageNewsInfo = NewsTimeLineFragment.selectedNewsImage;
        if (mImageNewsInfo == null) {
            // The process was killed in the background: the item comes back from the saved state.
            mImageNewsInfo = JSONUtils.fromJson(savedInstanceState.getString(EXTRA_NEWS_IMAGES_INFO), NewsImagesInfo.class);
        }
        mCurrentRequestUrl = mImageNewsInfo.getNewUrl();

        mWebView = (WebView) findViewById(R.id.web_view);
        // JavaScript is enabled, and LOAD_DEFAULT serves valid cached resources and fetches the
        // rest from the network.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDatabaseEnabled(true);

        // The web database and the application cache both use the one directory that
        // AppEnvironment returns for web_cache.
        File cacheDirPath = AppEnvironment.getCacheDirectory(this, WEB_CACHE_DIRNAME);
        Log.i(TAG, "cacheDirPath=" + cacheDirPath);
        mWebView.getSettings().setDatabasePath(cacheDirPath.getAbsolutePath());
        mWebView.getSettings().setAppCachePath(cacheDirPath.getAbsolutePath());
        mWebView.getSettings().setAppCacheEnabled(true);

        // The client moves the screen between loading, loaded and failed states through the view
        // visibilities.
        mWebView.setWebViewClient(new MyWebViewClient());

        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        mReloadButton = (Button) findViewById(R.id.reload);
        mReloadButton.setOnClickListener(this);

        // The progress bar and reload button are bound before this load, because loadCurrentPage
        // and the client callbacks use them.
        loadCurrentPage();
    }
    /**
     * Requests the item's URL and puts the screen into its loading state. Hiding the reload button
     * here is what lets onPageFinished show the page again after a retry succeeds.
     */
    private void loadCurrentPage() {
        mWebView.loadUrl(mCurrentRequestUrl);
        mProgressBar.setVisibility(View.VISIBLE);
        mReloadButton.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as JSON so that onCreate can restore the item when selectedNewsImage is null.
        outState.putString(EXTRA_NEWS_IMAGES_INFO, JSONUtils.toJson(mImageNewsInfo));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feed_news, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The like item's action view is a LinearLayout whose icon and count are found on each
        // prepare, so the fields track the current menu.
        final MenuItem item = menu.findItem(R.id.set_feed_zan);
        LinearLayout layoutItem = (LinearLayout) MenuItemCompat.getActionView(item);

        ivZan = (ImageView) layoutItem.findViewById(R.id.tv_feed_zan);
        tvZanNum = (TextView) layoutItem.findViewById(R.id.tv_feed_zan_num);

        // Zero follows shows the text label in place of a number; 7 follows shows "7".
        if (mImageNewsInfo.getFollows() != 0) {
            tvZanNum.setText("" + mImageNewsInfo.getFollows());
        } else {
            tvZanNum.setText("赞");
        }
        // Status 1 alone means liked, drawn with the filled icon and blue text; every other status
        // gets the empty icon and grey text.
        if (mImageNewsInfo.getFollowStatus() != 1) {
            ivZan.setImageResource(R.drawable.square_zan);
            tvZanNum.setTextColor(Color.rgb(0xb5, 0xb5, 0xb5));
        } else {
            ivZan.setImageResource(R.drawable.square_zan_ok);
            tvZanNum.setTextColor(Color.rgb(0x21, 0x84, 0xc7));
        }
        // Taps on a custom action view do not reach the menu by themselves, so they are forwarded
        // to onOptionsItemSelected here.
        layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                // The share SDK is initialised on each tap, and ShareContentCustomizeDemo supplies
                // the content once a platform is picked.
                ShareSDK.initSDK(this);

                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();

                oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
                oks.show(this);
                break;

            // This case relies on ivZan and tvZanNum having been bound by onPrepareOptionsMenu.
            case R.id.set_feed_zan:
                releaseId = mImageNewsInfo.getId();
                AccountManager am = AccountManager.get(this);

                // Without a token for the default account the item is left unchanged and the login
                // screen opens.
                AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
                // Toggle the like state locally, then report it to the server
                if (authToken != null) {

                    // An unliked item (status 0) gains a follow and becomes status 1; any other
                    // status loses a follow and becomes 0. Starting from 2 follows and status 0,
                    // one tap gives 3 and 1, and a second tap gives 2 and 0 again. The badge is
                    // then redrawn by the same rules as onPrepareOptionsMenu.
                    if (mImageNewsInfo.getFollowStatus() == 0) {
                        mImageNewsInfo.setFollows(mImageNewsInfo.getFollows() + 1);
                        mImageNewsInfo.setFollowStatus(1);

                        if (mImageNewsInfo.getFollows() != 0) {
                            tvZanNum.setText("" + mImageNewsInfo.getFollows());
                        } else {
                            tvZanNum.setText("赞");
                        }
                        if (mImageNewsInfo.getFollowStatus() != 1) {
                            ivZan.setImageResource(R.drawable.square_zan);
                            tvZanNum.setTextColor(Color.rgb(0xb5, 0xb5, 0xb5));
                        } else {
                            ivZan.setImageResource(R.drawable.square_zan_ok);
                            tvZanNum.setTextColor(Color.rgb(0x21, 0x84, 0xc7));
                        }
                    } else {
                        mImageNewsInfo.setFollows(mImageNewsInfo.getFollows() - 1);
                        mImageNewsInfo.setFollowStatus(0);

                        if (mImageNewsInfo.getFollows() != 0) {
                            tvZanNum.setText("" + mImageNewsInfo.getFollows());
                        } else {
                            tvZanNum.setText("赞");
                        }
                        if (mImageNewsInfo.getFollowStatus() != 1) {
                            ivZan.setImageResource(R.drawable.square_zan);
                            tvZanNum.setTextColor(Color.rgb(0xb5, 0xb5, 0xb5));
                        } else {
                            ivZan.setImageResource(R.drawable.square_zan_ok);
                            tvZanNum.setTextColor(Color.rgb(0x21, 0x84, 0xc7));
                        }
                    }
                    // The request is sent after the local toggle, which a failed request undoes. The
                    // reply is not written back to mImageNewsInfo or the badge.
                    SquareTalkAPI api = new SquareTalkAPI(this, authToken);
                    RequestListener newListener = new RequestListener() {
                        @Override
                        public void onComplete(Object response) {
                            Log.d("资讯请求点赞返回的信息：", response.toString());
                            SquareTalkZanInfo squareTalkZanInfo = JSONUtils.fromJson(response.toString(), SquareTalkZanInfo.class);
                            squareTalkZanInfo.getFollowNum();
                            squareTalkZanInfo.getFollowStatus();
                        }

                        @Override
                        public void onException(RequestException e) {
                            // The like did not reach the server: toggling again undoes it.
                            mImageNewsInfo.setFollows(mImageNewsInfo.getFollows() + (mImageNewsInfo.getFollowStatus() == 0 ? 1 : -1));
                            mImageNewsInfo.setFollowStatus(mImageNewsInfo.getFollowStatus() == 0 ? 1 : 0);
                            // The menu rebuild reruns onPrepareOptionsMenu so the badge shows the
                            // restored values; a failed like turns 3 with status 1 back into 2
                            // with status 0.
                            supportInvalidateOptionsMenu();
                        }
                    };
                    RequestListenerWrapper mNewRequestListener = new RequestListenerWrapper(newListener);
                    // The wrapped listener goes to showZan along with the item id and the value 2.
                    api.showZan(releaseId, 2, mNewRequestListener);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Supplies share content for whichever platform the user picks, using the item's top picture
     * as the image. Each link has ?app=1 appended, so a page URL u becomes u?app=1.
     */
    public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            paramsToShare.setTitle(mImageNewsInfo.getTitle());
            paramsToShare.setTitleUrl(mImageNewsInfo.getNewUrl()+"?app=1");
            paramsToShare.setImageUrl(mImageNewsInfo.getTopPic());
            paramsToShare.setUrl(mImageNewsInfo.getNewUrl()+"?app=1");
            paramsToShare.setSite(getString(R.string.app_name));
            paramsToShare.setSiteUrl(mImageNewsInfo.getNewUrl()+"?app=1");
            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
            // For Sina Weibo the text is the title, two spaces and the tagged URL; for all other
            // platforms it is the item's summary text.
            if (SinaWeibo.NAME.equals(platform.getName())) {
                paramsToShare.setText(mImageNewsInfo.getTitle() + "  " + mImageNewsInfo.getNewUrl()+"?app=1");
            } else {
                paramsToShare.setText(mImageNewsInfo.getSmallText());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the reload button is handled here, and it reloads the same URL.
            case R.id.reload:
                loadCurrentPage();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Back walks the web view's history before it leaves the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Keeps the loading widgets in step with the page; shouldOverrideUrlLoading defers to the
     * default, so links open in this web view.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Log.d(TAG, "### onPageStarted");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "### onPageFinished");

            // The spinner is hidden on every finish, but the page is made visible only when no
            // error has already shown the reload button.
            mProgressBar.setVisibility(View.GONE);
            if (mReloadButton.getVisibility() != View.VISIBLE) {
                mWebView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Log.d(TAG, "### onReceivedError");

            // The reload button remains until loadCurrentPage hides it on a retry, and the toast
            // shows the WebView's error description.
            mReloadButton.setVisibility(View.VISIBLE);
            UIUtils.showToast(FeedNewsImagesActivity.this, description);
        }
    }
}
