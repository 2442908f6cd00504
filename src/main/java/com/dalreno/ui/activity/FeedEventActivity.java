/*
 * Shows one event's web page in a WebView and lets the user share it through a share sheet.
 * onCreate parses the event from JSON in the launching intent, turns on JavaScript and a disk
 * cache for the WebView, and then loads the event URL. MyWebViewClient hides the progress bar when
 * a page finishes and shows the reload button on errors; a reload click loads the same URL again.
 * The share action fills shareBuilder first and then opens OnekeyShare, whose
 * ShareContentCustomizeDemo1 callback sets each platform's parameters from mEventInfo.
 * onActivityResult stores a returned join status and writes the event back to the events cache.
 */
package com.dalreno.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.dalreno.Constants;
import com.dalreno.R;
import com.dalreno.deprecated.FeedEventListFragment;
import com.dalreno.manager.AppEnvironment;
import com.dalreno.model.EventInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.onekeyshare.OnekeyShare;
import com.dalreno.onekeyshare.ShareContentCustomizeCallback;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.UIUtils;

import java.io.File;

public class FeedEventActivity extends BaseActivity implements View.OnClickListener,
		RequestListener {
	/**
	 * Key of the intent extra that must hold the event serialized as JSON; onCreate parses it into
	 * mEventInfo.
	 */
	public static final String EXTRA_EVENT_INFO = "com.dalreno.extra.event_info";
	private static final String TAG = FeedNewsActivity.class.getSimpleName();

	private ProgressDialog mProgressDialog;
	
	/**
	 * Subdirectory name passed to AppEnvironment.getCacheDirectory; the resulting folder serves as
	 * both the WebView database path and its app cache path.
	 */
	private static final String WEB_CACHE_DIRNAME = "web_cache";

	private EventInfo mEventInfo;
	/**
	 * URL the WebView loads on start and on every reload; set once from the event's activity URL.
	 */
	private String mCurrentRequestUrl;

	private RequestListenerWrapper mRequestListener;
	/**
	 * True only when the event's join status equals 1.
	 */
	private boolean mSignedUp;

	private ProgressBar mProgressBar;
	private Button mReloadButton;

	private WebView mWebView;

	private static final int STEP1 = 1;

	/**
	 * Text used for shares on platforms other than Sina Weibo; rebuilt on each share tap before
	 * the share sheet opens.
	 */
	private StringBuilder shareBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);

		// The extra must be present and parse into an EventInfo, because the result is
		// dereferenced on the next line without a null check.
		String jsonString = getIntent().getStringExtra(EXTRA_EVENT_INFO);
		mEventInfo = JSONUtils.fromJson(jsonString, EventInfo.class);
		followsNum = mEventInfo.getFollows();
		followsStatus = mEventInfo.getFollowStatus();

		mCurrentRequestUrl = mEventInfo.getActivityUrl();

		mRequestListener = new RequestListenerWrapper(this);

		mSignedUp = mEventInfo.getJoinStatus() == 1;

		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  
		
		// One cache directory is resolved here and its absolute path is used for both the database
		// and app cache settings below.
		File cacheDirPath = AppEnvironment.getCacheDirectory(this, WEB_CACHE_DIRNAME);
		Log.i(TAG, "cacheDirPath=" + cacheDirPath);   
		mWebView.getSettings().setDatabasePath(cacheDirPath.getAbsolutePath());
        mWebView.getSettings().setAppCachePath(cacheDirPath.getAbsolutePath());
		mWebView.getSettings().setAppCacheEnabled(true);
		
		mWebView.setWebViewClient(new MyWebViewClient());

		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		
		mReloadButton = (Button) findViewById(R.id.reload);
		mReloadButton.setOnClickListener(this);
		
		// Loading starts only after the client, progress bar and reload button are wired, because
		// loadCurrentPage and the client's callbacks use all three.
		loadCurrentPage();
	}
	/**
	 * Hiding the reload button matters: onPageFinished reveals the WebView only while that button
	 * is not visible, so each new load starts from a no-error state.
	 */
	private void loadCurrentPage() {
		mWebView.loadUrl(mCurrentRequestUrl);
		mProgressBar.setVisibility(View.VISIBLE);
		mReloadButton.setVisibility(View.GONE);		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feed_event, menu);
		return super.onCreateOptionsMenu(menu);
	}
	private long releaseId;
	private TextView tvZanNum;
	private ImageView ivZan;
	private int followsNum;
	private int followsStatus;

	@Override

	
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
		case R.id.action_share:
			
			StringBuilder builder = new StringBuilder(mEventInfo.getActivityName())
			.append(" ").append(mEventInfo.getActivityUrl());
		
			// Keeps the first ten characters of the activity time string; a string shorter than
			// ten characters makes substring throw StringIndexOutOfBoundsException.
			String timeYMD = mEventInfo.getActivityTimeStr().substring(0, 10);
			shareBuilder = new StringBuilder(timeYMD);
			// The share text becomes those ten characters, a space and the address, or the ten
			// characters and a lone space when the address is null.
			if(mEventInfo.getAddress() != null){
			shareBuilder.append(" ").append(mEventInfo.getAddress());
			}else{
				shareBuilder.append(" ");
			}
			
		 // The SDK is initialized on every share tap, right before the share sheet is built.
		 ShareSDK.initSDK(this);
	        OnekeyShare oks = new OnekeyShare();
	        //关闭sso授权
	        oks.disableSSOWhenAuthorize(); 
	        // The callback reads shareBuilder, so shareBuilder must be filled above before show is
	        // called.
	        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo1());
	        oks.show(FeedEventActivity.this);
		
			break;

		}
		// Every item, share included, is also passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}
	 /**
	  * Title, links, image, site and share type come from mEventInfo for every platform, and each
	  * link is the activity URL with ?app=1 appended; only the text differs by platform.
	  */
	 public class ShareContentCustomizeDemo1 implements ShareContentCustomizeCallback {
		 
	        @Override
	        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
	    	
	            	paramsToShare.setTitle(mEventInfo.getActivityName());
	    
			paramsToShare.setTitleUrl(mEventInfo.getActivityUrl() + "?app=1"); // 标题的超链接
			paramsToShare.setImageUrl(mEventInfo.getActivityThumbnail());
			paramsToShare.setUrl(mEventInfo.getActivityUrl() + "?app=1");
			paramsToShare.setSite(getString(R.string.app_name));
			paramsToShare.setSiteUrl(mEventInfo.getActivityUrl() + "?app=1");
			paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

			// 说说的内容问题
			if (SinaWeibo.NAME.equals(platform.getName())) {
				// 新浪微博
				paramsToShare.setText(mEventInfo.getActivityName() + "  "
						+ mEventInfo.getActivityUrl() + "?app=1");
			} else {
				// shareBuilder is filled in onOptionsItemSelected before oks.show, so it is already
				// set when a platform calls back here.
				paramsToShare.setText(shareBuilder.toString());

			}

		}
	}

	/**
	 * Only the reload button is handled here; it reloads mCurrentRequestUrl.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			case R.id.reload:
				
				loadCurrentPage();		
					
				break;
		}
	}

	/**
	 * Switches on resultCode alone, so any request ending in RESULT_OK is handled as a sign-up
	 * result, and data must then be non-null. Missing extras default to 0, which is passed on as
	 * the result code and stored as the join status.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case Activity.RESULT_OK:
				int signUpStatus = data.getIntExtra("eventStatus", 0);
				int result = data.getIntExtra("eventResult", 0);
				updateViewsAfterSignUp(result);
				mEventInfo.setJoinStatus(signUpStatus);
				// The updated event is written to the events cache under its id, so readers of
				// that cache see the new join status.
				new FeedEventListFragment.EventsCache(this).update(mEventInfo.getId(), mEventInfo);
				break;
	
			default:
				break;
		}
	}

	/**
	 * mRequestListener wraps this activity; both callbacks here ignore what they receive.
	 */
	@Override
	public void onComplete(Object response) {

	}

	@Override
	public void onException(RequestException e) {
	}

	/**
	 * Shows one toast chosen by the result code and changes nothing else.
	 */
	private void updateViewsAfterSignUp(int resultCode) {
		switch (resultCode) {
			case Constants.ErrorCode.NO_ERROR:
				UIUtils.showToast(this, R.string.prompt_signUpSucceeded);
				break;
			// Any code other than NO_ERROR and ALREADY_SIGNED_UP falls through to the failure prompt.
			case Constants.ErrorCode.ALREADY_SIGNED_UP:
				UIUtils.showToast(this, R.string.prompt_signUpAgain);
				break;
			default:
				UIUtils.showToast(this, R.string.prompt_signUpFailed);
				return;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's history and leaves the activity only when there
		// is no earlier page.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels anything pending on mRequestListener before the activity is torn down.
		mRequestListener.cancelRequest();
		super.onDestroy();
	}
	
	/**
	 * Drives the loading UI: onPageFinished ends the progress state, and onReceivedError shows the
	 * reload button and the error description.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			mProgressBar.setVisibility(View.GONE);
			// An error during the load leaves the reload button visible, so the WebView is
			// revealed only for loads that reported no error since the last loadCurrentPage.
			if (mReloadButton.getVisibility() != View.VISIBLE) {
				mWebView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// If onPageFinished runs after this, it keeps the WebView as it is because the button
			// is now visible.
			mReloadButton.setVisibility(View.VISIBLE);
			UIUtils.showToast(FeedEventActivity.this, description);
		}
	}

		
}
