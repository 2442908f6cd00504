/*
 * Shows one event's details and lets the user open its map, a further details screen, a share
 * dialog, or sign up. The event arrives as JSON in the launching intent and sizes and loads the
 * header image at once. getData then requests the server copy by id, and onComplete replaces
 * mEventInfo and fills the text views and the sign-up button state. Sign-up either goes through
 * SignUpActivity when the event needs a form or posts directly; both paths end in
 * updateViewsAfterSignUp and store the new join status in the event cache. Sharing builds its text
 * in shareBuilder before the dialog opens, and ShareContent reads it back for each platform.
 */
package com.dalreno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.Constants;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.deprecated.FeedEventListFragment;
import com.dalreno.model.EventInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.FeedsAPI;
import com.dalreno.onekeyshare.OnekeyShare;
import com.dalreno.onekeyshare.ShareContentCustomizeCallback;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.UIUtils;

import java.lang.reflect.Type;

public class EventInfoActivity extends BaseActivity implements RequestListener, View.OnClickListener {
    /**
     * Extra key for the event as a JSON string; it is read from the launching intent and passed on
     * unchanged in form to FeedEventActivity.
     */
    public static final String EXTRA_EVENT_INFO = "com.dalreno.extra.event_info";

    /**
     * Request code for SignUpActivity, while the details screen uses 0; onActivityResult checks
     * neither and looks only at the result code.
     */
    private static final int STEP = 1;

    private ImageView mEventInfoImage;

    private TextView mEventInfoTitle;
    private TextView mEventInfoDateTime;
    private TextView mEventInfoAddress;
    private TextView mEventInfoFee;
    private TextView mEventInfoZbf;
    private TextView mEventInfoContent;

    private RelativeLayout mLayoutMap;
    private RelativeLayout mEventInfoMore;
    private TextView mEventInfoSignUp;
    private LinearLayout mEventInfoCollect;
    private LinearLayout mEventInfoShare;

    private EventInfo mEventInfo;

    private RequestListenerWrapper mRequestListener;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayOptions;
    /**
     * Set by the share click and read later by ShareContent for every platform except SinaWeibo;
     * it stays null until the first share click.
     */
    private StringBuilder shareBuilder;
    /**
     * Taken from the intent's event; getData needs it, so it must be set before getData runs.
     */
    private long activityId;
    private String activityImage;
    private String mActivityUrl;

    private int widthPixels = 0;
    private int heightPixels = 0;
    private int new_h=0, new_w=0;
    private int old_h=0;
    private int old_w=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_info);

        // Must run first, because the image view and image loader bound here are used below.
        initWidget();

        // Activity高度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        Log.d("分辨率宽",""+widthPixels);
        Log.d("分辨率高",""+heightPixels);
        // 不同分辨率下图片缩放的大小比例 可以根据实际情况试验
        if (widthPixels < 320) {
            old_w = 400;
            old_h = 180;
        } else if (widthPixels >= 320 && widthPixels < 480) {
            old_w = 400;
            old_h = 180;
        } else if (widthPixels >= 480 && widthPixels < 720) {
            old_w = 600;
            old_h = 270;
        } else if (widthPixels >= 720 && widthPixels <= 1080) {
            old_w = 900;
            old_h = 405;
        } else {
            old_w = 900;
            old_h = 405;
        }


        String jsonString = getIntent().getStringExtra(EXTRA_EVENT_INFO);
        // The extra must hold a parseable event, since mEventInfo is read on the next line and by
        // every handler.
        mEventInfo = JSONUtils.fromJson(jsonString, EventInfo.class);

        activityId = mEventInfo.getId();
        activityImage = mEventInfo.getActivityThumbnail();

        // Scales the reference height to the screen width. Example: a width of 1080 gives 405 ×
        // 1080/900 = 486, and a width of 720 gives 405 × 0.8 = 324, so the height is about 0.45 of
        // the width. The float cast matters: integer division would turn 1080/900 into 1 and give
        // 405.
        new_h = Math.round(old_h * ((float) widthPixels / old_w));

        mEventInfoImage.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, new_h));
        // FIT_XY stretches the thumbnail to exactly the computed width and height.
        mEventInfoImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageLoader.displayImage(mEventInfo.getActivityThumbnail(), mEventInfoImage, mDisplayOptions);

        // Runs last because it uses the activityId set above.
        getData();
    }

    private void initWidget() {
        mEventInfoImage = (ImageView) findViewById(R.id.event_info_image);

        mEventInfoTitle = (TextView) findViewById(R.id.event_info_title);
        mEventInfoDateTime = (TextView) findViewById(R.id.event_info_datetime);
        mEventInfoAddress = (TextView) findViewById(R.id.event_info_address);
        mEventInfoFee = (TextView) findViewById(R.id.event_info_fee);
        mEventInfoZbf = (TextView) findViewById(R.id.event_info_zbf);
        mEventInfoContent = (TextView) findViewById(R.id.event_info_content);

        mLayoutMap = (RelativeLayout) findViewById(R.id.layout_map);
        mEventInfoMore = (RelativeLayout) findViewById(R.id.event_info_more);
        mEventInfoSignUp = (TextView) findViewById(R.id.tv_sign_up);
        mEventInfoCollect = (LinearLayout) findViewById(R.id.linearLayout_collect);
        mEventInfoShare = (LinearLayout) findViewById(R.id.linearLayout_share);

        mLayoutMap.setOnClickListener(this);
        mEventInfoMore.setOnClickListener(this);
        mEventInfoSignUp.setOnClickListener(this);
        mEventInfoCollect.setOnClickListener(this);
        mEventInfoShare.setOnClickListener(this);

        mImageLoader = ImageLoader.getInstance();
        // Thumbnail display options from the shared factory, used for the header image.
        mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
                ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();


    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.layout_map:

                intent = new Intent();
                intent.setClass(this, MyMapActivity.class);
                // MyMapActivity receives the address and coordinates under these extra keys.
                intent.putExtra("map_address", mEventInfo.getAddress());
                intent.putExtra("map_lat", mEventInfo.getLat());
                intent.putExtra("map_lng", mEventInfo.getLng());

                startActivity(intent);
                break;

            case R.id.event_info_more:
                intent = new Intent(EventInfoActivity.this, FeedEventActivity.class);
                // Forwards the current event as JSON; after onComplete this is the server copy.
                intent.putExtra(EXTRA_EVENT_INFO, JSONUtils.toJson(mEventInfo));
                startActivityForResult(intent, 0);
                break;

            case R.id.linearLayout_collect:

                break;

            case R.id.linearLayout_share:
                StringBuilder sb = new StringBuilder(mEventInfo.getActivityName());
                sb.append(" ").append(mEventInfo.getActivityUrl());

                String time = mEventInfo.getActivityTimeStr();
                // Keeps the first ten characters of the time string, so the string must be at
                // least that long.
                String timeYMD = time.substring(0, 10);
                shareBuilder = new StringBuilder(timeYMD);
                if (mEventInfo.getAddress() != null) {
                    shareBuilder.append(" ").append(mEventInfo.getAddress());
                } else {
                    // Without an address, a single space follows the date.
                    shareBuilder.append(" ");
                }


                // The SDK is initialised on each share click, before the one-key share dialog is
                // built.
                ShareSDK.initSDK(this);
                OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();
                // The callback fills in the share parameters once the user picks a platform.
                oks.setShareContentCustomizeCallback(new ShareContent());

                oks.show(this);

                break;

            case R.id.tv_sign_up:
                AccountManager am = AccountManager.get(this);
                AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
                // A null token sends the user to LoginActivity instead of signing up.
                if (authToken != null) {
                    long activityId = mEventInfo.getId();
                    int activityStatus = mEventInfo.getJoinStatus();
                    int isInformation = mEventInfo.getIsInformation();
                    // Events with isInformation 1 need the form in SignUpActivity, and its outcome
                    // returns through onActivityResult.
                    if (isInformation == 1) {
                        intent = new Intent(EventInfoActivity.this, SignUpActivity.class);
                        intent.putExtra("activityEventId", activityId);
                        intent.putExtra("activityEventStatus", activityStatus);
                        startActivityForResult(intent, STEP);
                    } else {
                        // Other events are joined directly, with every form field passed as null.
                        FeedsAPI api = new FeedsAPI(this, authToken);
                        RequestListener noInformationListener = new RequestListener() {
                            @Override
                            public void onComplete(Object response) {
                                Log.d("无表单信息报名：", response.toString());
                                // The label and colour are set here and again by
                                // updateViewsAfterSignUp, which also disables the button and shows
                                // the success toast.
                                mEventInfoSignUp.setText("已报名");
                                mEventInfoSignUp.setBackgroundColor(Color.rgb(169, 169, 169));

                                updateViewsAfterSignUp(Constants.ErrorCode.NO_ERROR);

                                // The changed event is stored in FeedEventListFragment.EventsCache
                                // under its id, as the form path also does.
                                mEventInfo.setJoinStatus(1);
                                (new FeedEventListFragment.EventsCache(EventInfoActivity.this)).update(mEventInfo.getId(), mEventInfo);
                            }

                            @Override
                            public void onException(RequestException e) {
                                // The server's error code decides the outcome, so
                                // ALREADY_SIGNED_UP still disables the button.
                                updateViewsAfterSignUp(e.getErrorCode());
                            }
                        };
                        // A separate wrapper keeps this request's results away from the activity's
                        // own onComplete, which handles event details.
                        RequestListenerWrapper mNoInformationRequestListener = new RequestListenerWrapper(noInformationListener);

                        api.joinSignUp(activityId, null, null, null, null, null, mNoInformationRequestListener);

                    }
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }

                break;

            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Only the result code is checked, so a RESULT_OK from either child screen lands here. In
        // that case data must be non-null, and missing extras default to 0.
        switch (resultCode) {
            case Activity.RESULT_OK:

                int signUpStatus = data.getIntExtra("eventStatus", 0);
                int result = data.getIntExtra("eventResult", 0);
                updateViewsAfterSignUp(result);
                // The status returned by SignUpActivity goes into the event and then into the
                // cache, matching the no-form path.
                mEventInfo.setJoinStatus(signUpStatus);

                (new FeedEventListFragment.EventsCache(this)).update(mEventInfo.getId(), mEventInfo);

                break;

            default:
                break;
        }
    }

    /**
     * Codes NO_ERROR and ALREADY_SIGNED_UP both disable the button. Any other code only shows a
     * failure toast and keeps the button usable.
     */
    private void updateViewsAfterSignUp(int resultCode) {
        switch (resultCode) {
            case Constants.ErrorCode.NO_ERROR:

                UIUtils.showToast(this, R.string.prompt_signUpSucceeded);
                break;

            // already signed up
            case Constants.ErrorCode.ALREADY_SIGNED_UP:
                UIUtils.showToast(this, R.string.prompt_signUpAgain);
                break;

            default:
                UIUtils.showToast(this, R.string.prompt_signUpFailed);
                return;
        }

        mEventInfoSignUp.setClickable(false);
        mEventInfoSignUp.setText("已报名");
        mEventInfoSignUp.setBackgroundColor(Color.rgb(169, 169, 169));
    }

    private void getData() {
        AccountManager am = AccountManager.get(this);
        AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
        FeedsAPI api = new FeedsAPI(this, authToken);
        // The wrapper delivers the event details to this activity's onComplete.
        mRequestListener = new RequestListenerWrapper(this);
        api.showEventInfo(activityId, mRequestListener);
    }

    @Override
    public void onComplete(Object response) {
        Log.d("活动详情：", response.toString());
        String resultData = response.toString();
        Type type = new TypeToken<EventInfo>() {
        }.getType();
        // If parsing yields null, nothing is updated and mEventInfo remains the copy from the
        // intent.
        EventInfo info = JSONUtils.<EventInfo>fromJson(resultData, type);
        if (info != null) {
            // From here on, every click handler and ShareContent use the server copy.
            mEventInfo = info;
            String eventTitle = mEventInfo.getActivityName();
            mEventInfoTitle.setText(eventTitle);

            String eventDate = mEventInfo.getActivityTimeStr();
            mEventInfoDateTime.setText(eventDate);

            // A missing or empty address shows a fixed fallback text.
            if (mEventInfo.getAddress() != null && !mEventInfo.getAddress().equals("")) {
                mEventInfoAddress.setText(mEventInfo.getAddress());
            } else {
                mEventInfoAddress.setText("星河日刊");
            }

            String eventFee = mEventInfo.getFee();
            // A null fee or exactly "0" shows a fixed text; any other value gets a ¥ prefix, so
            // "30" shows as "¥30".
            if (eventFee != null && !eventFee.equals("0")) {
                mEventInfoFee.setText("¥" + eventFee);
            } else {
                mEventInfoFee.setText("免费");
            }
            String eventZbf = mEventInfo.getSponsor();
            if (eventZbf != null && !eventZbf.equals("")) {
                mEventInfoZbf.setText(eventZbf);
            } else {
                mEventInfoZbf.setText("");
            }
            String eventSmallText = mEventInfo.getSmallText();
            if (eventSmallText != null && !eventSmallText.equals("")) {
                mEventInfoContent.setText(eventSmallText);
            } else {
                mEventInfoContent.setText("暂无，请点击更多详情");
            }

            // An activity status of 1 takes precedence over a join status of 1. Both grey out and
            // disable the button with different labels; otherwise the button is blue and
            // clickable.
            if (mEventInfo.getActivityStatus() == 1) {
                mEventInfoSignUp.setText("已结束");
                mEventInfoSignUp.setBackgroundColor(Color.rgb(169, 169, 169));
                mEventInfoSignUp.setClickable(false);
            } else if (mEventInfo.getJoinStatus() == 1) {
                mEventInfoSignUp.setText("已报名");
                mEventInfoSignUp.setBackgroundColor(Color.rgb(169, 169, 169));
                mEventInfoSignUp.setClickable(false);
            } else {
                mEventInfoSignUp.setText("立即报名");
                mEventInfoSignUp.setBackgroundColor(Color.rgb(86, 161, 235));
                mEventInfoSignUp.setClickable(true);

            }
        }
    }

    @Override
    public void onException(RequestException e) {
    }

    /**
     * Being an inner class, it reads mEventInfo and shareBuilder at share time. Every platform
     * gets the event URL with "?app=1" appended as its web page link. SinaWeibo gets the name plus
     * that URL as text, and all other platforms get the date and address text.
     */
    public class ShareContent implements ShareContentCustomizeCallback {
        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            paramsToShare.setTitle(mEventInfo.getActivityName());//微博分享给title
            paramsToShare.setTitleUrl(mEventInfo.getActivityUrl() + "?app=1");
            paramsToShare.setImageUrl(mEventInfo.getActivityThumbnail());

            paramsToShare.setUrl(mEventInfo.getActivityUrl() + "?app=1");
            paramsToShare.setSite(getString(R.string.app_name));
            paramsToShare.setSiteUrl(mEventInfo.getActivityUrl() + "?app=1");
            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
            if (SinaWeibo.NAME.equals(platform.getName())) {
                paramsToShare.setText(mEventInfo.getActivityName() + "  "
                        + mEventInfo.getActivityUrl() + "?app=1");
            } else {
                // shareBuilder was filled by the share click that opened this dialog.
                paramsToShare.setText(shareBuilder.toString());
            }

        }
    }
}
