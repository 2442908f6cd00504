/*
 * Displays one magazine selection page in a WebView, loading the URL that
 * MagazineSelectPageActivity passes as the magazineUrl extra. onCreate enables JavaScript, default
 * caching and database/app-cache storage in an app cache subdirectory, installs
 * MagazineWebViewClient and starts the load. The client hides the progress bar once a load
 * finishes. On an error it shows a reload button and a toast with the error description, and the
 * button repeats the same load.
 */
package com.dalreno.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dalreno.R;
import com.dalreno.manager.AppEnvironment;
import com.dalreno.util.UIUtils;

import java.io.File;

/**
 * 功能描述：选刊详情界面
 *
 */
public class MagazineSelectPageInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MagazineSelectPageInfoActivity.class.getSimpleName();
    /**
     * Subdirectory name passed to AppEnvironment.getCacheDirectory; the resulting directory holds
     * both the web database and the application cache.
     */
    private static final String WEB_CACHE_DIRNAME = "web_cache";

    private ProgressBar mProgressBar;
    private WebView mWebView;
    private Button mReloadButton;

    private String mSelecturl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_info);

        // Read once, so every load, including reloads, uses this same URL.
        mSelecturl = getIntent().getStringExtra("magazineUrl");
        mWebView = (WebView) findViewById(R.id.web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mReloadButton = (Button) findViewById(R.id.reload);

        // 启用javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 设置默认缓存模式
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启database storage API功能
        mWebView.getSettings().setDatabaseEnabled(true);
        File cacheDirPath = AppEnvironment.getCacheDirectory(this, WEB_CACHE_DIRNAME);
        Log.i(TAG, "cacheDirPath=" + cacheDirPath);
        mWebView.getSettings().setDatabasePath(cacheDirPath.getAbsolutePath());
        // 设置Application Caches缓存目录
        mWebView.getSettings().setAppCachePath(cacheDirPath.getAbsolutePath());
        // 开启 Application Caches 功能
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.setWebViewClient(new MagazineWebViewClient());
        mReloadButton.setOnClickListener(this);
        // The listeners are installed before the first load so that its callbacks update this UI.
        loadCurrentPage();

    }

    /**
     * Resets the UI for a new attempt by showing progress and hiding reload, so onPageFinished can
     * show the web view unless this attempt reports an error.
     */
    private void loadCurrentPage() {
        mWebView.loadUrl(mSelecturl);
        mProgressBar.setVisibility(View.VISIBLE);
        mReloadButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload:
                loadCurrentPage();
                break;
            default:
                break;
        }
    }

    private class MagazineWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns the default result, so links followed in the page load inside this WebView.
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
            mProgressBar.setVisibility(View.GONE);
            // A visible reload button means an error was reported during this load, and in that
            // case the web view's visibility is not changed.
            if (mReloadButton.getVisibility() != View.VISIBLE) {
                mWebView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d(TAG, "### onReceivedError");
            // The button stays visible until tapped, and tapping it runs loadCurrentPage again.
            mReloadButton.setVisibility(View.VISIBLE);
            UIUtils.showToast(MagazineSelectPageInfoActivity.this, description);
        }
    }
}
