/*
 * Shows a contribution passed as JSON in the launching intent in read-only form and offers a
 * single delete action. Creation parses the status, then fills the state, date, content and, when
 * pictures exist, the thumbnail grid. The delete button sends a delete request through
 * ContributeAPI with this activity as listener; success is only logged and failure shows a toast.
 * On destroy, a private preferences file named after the status extra key is emptied.
 */
package com.dalreno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalreno.R;
import com.dalreno.account.AccountUtils;
import com.dalreno.account.AuthToken;
import com.dalreno.model.ContributeStatus;
import com.dalreno.model.PictureInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.ContributeAPI;
import com.dalreno.ui.util.ContributionViewsUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.UIUtils;

import java.util.List;

public class ContributionContentDeleteActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    private static final String TAG = ContributionContentDeleteActivity.class.getSimpleName();

    public static final String EXTRA_ROW_ID = "com.dalreno.extra.row_id";

    public static final String EXTRA_STATUS_JSON = "com.dalreno.extra.status_json";

    private ImageView mStateImage;
    private CheckedTextView mStateText;

    private TextView mYearText;
    private TextView mMonthdayText;
    private TextView mWeekdayText;
    private ImageView mExpandMark;

    private View mContentContainer;
    private TextView mContentText;
    private GridLayout mThumbnailGroup;

    private ContributeStatus mStatus;

    private long mRowId;

    private RequestListenerWrapper mRequestListener;

    private long id;
    /**
     * Assigned only in onDestroy, where it opens the preferences file that gets cleared.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute_content1);
        // initViews reads mStatus on every path, so the extras must be parsed first.
        initExtras();
        initViews();

    }

    private void initExtras() {
        Intent intent = getIntent();
        mRowId = intent.getIntExtra(EXTRA_ROW_ID, -1);
        String statusJson = intent.getStringExtra(EXTRA_STATUS_JSON);
        mStatus = JSONUtils.fromJson(statusJson, ContributeStatus.class);
    }

    private void initViews() {

        findViewById(R.id.delete_button).setOnClickListener(this);

        mStateImage = (ImageView) findViewById(R.id.state);
        mStateText = (CheckedTextView) findViewById(R.id.stateDesc);
        // State comes from the numeric status alone; this screen has no reply handling.
        ContributionViewsUtils.setState(mStateImage, mStateText, mStatus.getStatus());

        mYearText = (TextView) findViewById(R.id.year);
        mMonthdayText = (TextView) findViewById(R.id.month_day);
        mWeekdayText = (TextView) findViewById(R.id.week_day);
        ContributionViewsUtils.setTimestamp(mYearText, mMonthdayText, mWeekdayText, mStatus.getReleaseTime());

        mContentContainer = findViewById(R.id.content_container);

        mContentText = (TextView) findViewById(R.id.content);
        ContributionViewsUtils.setContent(mContentText, mStatus.getContent());

        List<PictureInfo> pictureInfos = mStatus.getPicLinkList();
        // The stub is inflated only for a non-empty picture list, leaving mThumbnailGroup null
        // otherwise.
        if(pictureInfos != null && !pictureInfos.isEmpty()) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.stub_thumbnailGroup);
            mThumbnailGroup = (GridLayout) viewStub.inflate();
            ContributionViewsUtils.setPictureInfoList(mThumbnailGroup, pictureInfos);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_button:
                // get auth token.
                AuthToken token = AccountUtils.getDefaultAccountAuthToken(this);
                ContributeAPI api = new ContributeAPI(this, token);
                // Each tap makes a new wrapper; a request from an earlier tap is not cancelled.
                mRequestListener = new RequestListenerWrapper(this);
                // A success only reaches onComplete, which logs it; a failure is told.
                api.delete(mStatus.getId(), mRequestListener);
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete(Object response) {
        // String concatenation logs "null" when the response is null instead of throwing.
        Log.d("进入了onComplete---------------------------", response+"");

    }

    @Override
    public void onException(RequestException e) {
        UIUtils.showToast(this, R.string.operate_fail);
    }

    @Override
    protected void onDestroy() {
        // The file name equals the status extra key; clear with commit empties the file and writes
        // it synchronously before the activity is destroyed.
        sharedPreferences = getSharedPreferences("com.dalreno.extra.status_json", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(sharedPreferences != null){
            editor.clear();
            editor.commit();
        }
        super.onDestroy();
    }

}
