/*
 * Shows one event's web page with a toolbar for signing up and a set_feed_zan counter in the menu,
 * and lets the user share the event. onCreate parses the event from the intent JSON, configures
 * the WebView cache and the sign-up views, then loads the event URL; MyWebViewClient shows the
 * WebView and toolbar once a page finishes without error. The sign-up button and the set_feed_zan
 * action both need an auth token from AccountManager and open LoginActivity when there is none.
 * Sign-up runs in SignUpActivity and returns through onActivityResult, which updates the views,
 * the join status and the events cache. The set_feed_zan reply updates followsNum, followsStatus
 * and the menu views.
 */
package com.dalreno.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.dalreno.Constants;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.deprecated.FeedEventListFragment;
import com.dalreno.manager.AppEnvironment;
import com.dalreno.model.EventInfo;
import com.dalreno.model.SquareTalkZanInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.SquareTalkAPI;
import com.dalreno.onekeyshare.OnekeyShare;
import com.dalreno.onekeyshare.ShareContentCustomizeCallback;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.UIUtils;

import java.io.File;

public class FeedEventActivity1 extends BaseActivity implements View.OnClickListener,
		RequestListener {
	/**
	 * Key of the intent extra that must hold the event serialized as JSON.
	 */
	public static final String EXTRA_EVENT_INFO = "com.dalreno.extra.event_info";
	private static final String TAG = FeedNewsActivity.class.getSimpleName();

	private ProgressDialog mProgressDialog;
	
	/**
	 * Subdirectory name whose resolved folder becomes both the WebView database path and its app
	 * cache path.
	 */
	private static final String WEB_CACHE_DIRNAME = "web_cache";

	private EventInfo mEventInfo;
	private String mCurrentRequestUrl;

	private RequestListenerWrapper mRequestListener;
	/**
	 * Set only when a set_feed_zan request is sent; each tap replaces it, so it holds the latest
	 * request or null.
	 */
	private RequestListenerWrapper mZanRequestListener;
	private boolean mSignedUp;
	private TextView mSignedUpLabel;
	private Button mSignUpButton;
	/**
	 * Shown together with the WebView once a page finishes without error.
	 */
	private View mToolsBar;

	private ProgressBar mProgressBar;
	private Button mReloadButton;

	private WebView mWebView;

	private static final int STEP1 = 1;

	private StringBuilder shareBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		ActionBarCompat.setTitle(FeedEventActivity1.this, null);

		String jsonString = getIntent().getStringExtra(EXTRA_EVENT_INFO);
		// The intent must carry the event as JSON under EXTRA_EVENT_INFO. mEventInfo is used
		// right away without a null check.
		mEventInfo = JSONUtils.fromJson(jsonString, EventInfo.class);
		// Seed values for the counter drawn in onPrepareOptionsMenu; the set_feed_zan reply
		// overwrites them.
		followsNum = mEventInfo.getFollows();
		followsStatus = mEventInfo.getFollowStatus();

		mCurrentRequestUrl = mEventInfo.getActivityUrl();

		mRequestListener = new RequestListenerWrapper(this);

		// True only when the event's join status equals 1; this picks the initial state of the
		// sign-up button and label.
		mSignedUp = mEventInfo.getJoinStatus() == 1;

		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  
		
		File cacheDirPath = AppEnvironment.getCacheDirectory(this, WEB_CACHE_DIRNAME);
		Log.i(TAG, "cacheDirPath=" + cacheDirPath);   
		mWebView.getSettings().setDatabasePath(cacheDirPath.getAbsolutePath());
        mWebView.getSettings().setAppCachePath(cacheDirPath.getAbsolutePath());
		mWebView.getSettings().setAppCacheEnabled(true);
		
		mWebView.setWebViewClient(new MyWebViewClient());

		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		
		mReloadButton = (Button) findViewById(R.id.reload);
		mReloadButton.setOnClickListener(this);
		
		mToolsBar = findViewById(R.id.toolbar);
		
		mSignUpButton = (Button) findViewById(R.id.sign_up);
		mSignUpButton.setOnClickListener(this);
		// When signed up, the button becomes invisible but keeps its space and the label shows;
		// otherwise the label is removed from layout.
		mSignUpButton.setVisibility(mSignedUp? View.INVISIBLE : View.VISIBLE);

		mSignedUpLabel = (TextView) findViewById(R.id.label);
		mSignedUpLabel.setVisibility(mSignedUp? View.VISIBLE : View.GONE);
		// An activity status of 1 forces the label visible with the signed_down text, whatever the
		// join status; the button keeps the visibility set above.
		int activityStatus = mEventInfo.getActivityStatus();
		if (activityStatus == 1) {
			mSignedUpLabel.setVisibility(View.VISIBLE);
			mSignedUpLabel.setText(R.string.signed_down);
		}
		loadCurrentPage();
	}
	/**
	 * Hiding the reload button lets onPageFinished reveal the WebView and toolbar when this load
	 * reports no error.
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
	/**
	 * Rebinds ivZan and tvZanNum from the set_feed_zan action view each time the menu is prepared
	 * and draws the current values. The menu must contain that item with a LinearLayout action
	 * view. Example: followsNum 0 shows the fixed label text, 12 shows "12"; followsStatus 1
	 * selects square_zan_ok with blue text, and any other value selects square_zan with grey text.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		final MenuItem item = menu.findItem(R.id.set_feed_zan);

		LinearLayout layoutItem = (LinearLayout) MenuItemCompat
				.getActionView(item);

		ivZan = (ImageView) layoutItem
				.findViewById(R.id.tv_feed_zan);
		tvZanNum = (TextView) layoutItem
				.findViewById(R.id.tv_feed_zan_num);

		if (followsNum != 0) {
			tvZanNum.setText(followsNum + "");
		} else {
			tvZanNum.setText("赞");
		}

		if (followsStatus != 1) {
			ivZan.setImageResource(R.drawable.square_zan);
			tvZanNum.setTextColor(Color.rgb(181, 181, 181));
		} else {
			ivZan.setImageResource(R.drawable.square_zan_ok);
			tvZanNum.setTextColor(Color.rgb(33, 132, 199));
		}

		// A custom action view takes the clicks itself, so its layout forwards them to
		// onOptionsItemSelected with the same item.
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
			
			StringBuilder builder = new StringBuilder(mEventInfo.getActivityName())
			.append(" ").append(mEventInfo.getActivityUrl());
		
			// Keeps the first ten characters of the activity time string; a shorter string makes
			// substring throw StringIndexOutOfBoundsException.
			String timeYMD = mEventInfo.getActivityTimeStr().substring(0, 10);
			shareBuilder = new StringBuilder(timeYMD);
			// With a null address the share text is the ten characters and a lone space.
			if(mEventInfo.getAddress() != null){
			shareBuilder.append(" ").append(mEventInfo.getAddress());
			}else{
				shareBuilder.append(" ");
			}
			
		 // The SDK is initialized on each share tap, and shareBuilder is already filled before
		 // show runs.
		 ShareSDK.initSDK(this);
	        OnekeyShare oks = new OnekeyShare();
	        //关闭sso授权
	        oks.disableSSOWhenAuthorize(); 
	        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo1());
	        oks.show(FeedEventActivity1.this);
		
			break;		
			// The reply handler below writes to tvZanNum and ivZan, so this branch relies on
			// onPrepareOptionsMenu having bound them first.
			case R.id.set_feed_zan:
				
			releaseId = mEventInfo.getId();

			AccountManager am = AccountManager.get(FeedEventActivity1.this);
			AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
			// Without a token the login screen opens and no request is sent; the tap is not
			// repeated after login.
			if (authToken != null) {
				SquareTalkAPI api = new SquareTalkAPI(this, authToken);
				RequestListener zanListener = new RequestListener() {
					@Override
					public void onException(RequestException e) {
					}

					// 获取返回的点赞信息以及个数
					@Override
					public void onComplete(Object response) {
						Log.d("活动请求点赞返回的信息：", response.toString());
						
						// The response's string form must be JSON for SquareTalkZanInfo; the
						// parsed object is used without a null check.
						SquareTalkZanInfo mSquareTalkZanInfo = JSONUtils.fromJson(
								response.toString(), SquareTalkZanInfo.class);
						 int num = mSquareTalkZanInfo.getFollowNum();
						 int status = mSquareTalkZanInfo.getFollowStatus();
						 // Stored in the fields as well, so the next onPrepareOptionsMenu redraws
						 // the same count and state.
						 followsNum = num;
						 followsStatus = status;
					
								// Same display rules as onPrepareOptionsMenu: a count of 0 shows
								// the fixed label text, and status 1 alone gets the square_zan_ok
								// icon and blue text.
								if (num != 0) {
									tvZanNum.setText(num + "");
								} else {
									tvZanNum.setText("赞");
								}

								if (status != 1) {
									ivZan.setImageResource(R.drawable.square_zan);
									tvZanNum.setTextColor(Color.rgb(181, 181, 181));
								} else {
									ivZan.setImageResource(R.drawable.square_zan_ok);
									tvZanNum.setTextColor(Color.rgb(33, 132, 199));
								}

					}
				};

				// A new wrapper is made per tap and replaces the previous one, so onDestroy
				// cancels only the latest set_feed_zan request.
				mZanRequestListener = new RequestListenerWrapper(
						zanListener);
				// Sends the event id with a fixed second argument of 3.
				api.showZan(releaseId, 3, mZanRequestListener);
			}
			else {
				startActivity(new Intent(FeedEventActivity1.this, LoginActivity.class));
			}
			  break;

		}
		// Every item is also passed on to the superclass after the switch.
		return super.onOptionsItemSelected(item);
	}
	 /**
	  * Title, links, image, site and share type come from mEventInfo for every platform, and each
	  * link is the activity URL with ?app=1 appended; only the text depends on the platform.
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
	 * Handles the sign-up button and the reload button; any other view id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		case R.id.sign_up:
			AccountManager am = AccountManager.get(this);
			AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
			if (authToken != null) {
				long activityId = mEventInfo.getId();
				// The current join status is sent with the id under the extra keys SignUpActivity
				// receives; the reply comes back through onActivityResult.
				int activityStatus = mEventInfo.getJoinStatus();
				Intent intent = new Intent(FeedEventActivity1.this, SignUpActivity.class);
				intent.putExtra("activityEventId", activityId);
				intent.putExtra("activityEventStatus", activityStatus);
				startActivityForResult(intent, FeedEventActivity1.STEP1);

			}
			else {
				startActivity(new Intent(FeedEventActivity1.this, LoginActivity.class));
				
			}
			break;			
			case R.id.reload:
				
				// Reload reuses mCurrentRequestUrl, which never changes after onCreate.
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
	 * Picks a toast from the sign-up result code and may swap the sign-up button for the label.
	 */
	private void updateViewsAfterSignUp(int resultCode) {
		switch (resultCode) {
			case Constants.ErrorCode.NO_ERROR:
				UIUtils.showToast(this, R.string.prompt_signUpSucceeded);
				break;
			case Constants.ErrorCode.ALREADY_SIGNED_UP:
				UIUtils.showToast(this, R.string.prompt_signUpAgain);
				break;
			default:
				UIUtils.showToast(this, R.string.prompt_signUpFailed);
				return;
		}
		// Reached only for NO_ERROR and ALREADY_SIGNED_UP. Any other code returns above and leaves
		// the sign-up button as it is.
		mSignUpButton.setEnabled(false);
		mSignUpButton.setVisibility(View.INVISIBLE);
		mSignedUpLabel.setVisibility(View.VISIBLE);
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
		// Requests made through mRequestListener and the like request are cancelled before the
		// activity is torn down.
		mRequestListener.cancelRequest();
		// mZanRequestListener stays null until the first set_feed_zan request is sent, hence the
		// check.
		if (mZanRequestListener != null) {
			mZanRequestListener.cancelRequest();
		}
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
			// An error during the load leaves the reload button visible, so the WebView and
			// toolbar appear only after a load with no reported error.
			if (mReloadButton.getVisibility() != View.VISIBLE) {
				mWebView.setVisibility(View.VISIBLE);
				mToolsBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// If onPageFinished runs after this, it keeps the WebView and toolbar hidden because
			// the button is now visible.
			mReloadButton.setVisibility(View.VISIBLE);
			UIUtils.showToast(FeedEventActivity1.this, description);
		}
	}

		
}
