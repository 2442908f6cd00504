/*
 * Shows one contribution's details, parsed from JSON passed in the launching intent, and lets the
 * user refresh it from the server or delete it. Creation parses the status first, then fills the
 * state, reply, date, content and optional thumbnails, and builds a state-history list under the
 * header. Tapping the header animates the content container's top margin to reveal or hide that
 * list. Refresh and delete both go through ContributeAPI with this activity as listener and share
 * one wrapper field, which is cancelled before each refresh and on destroy. onComplete treats a
 * non-null response as a fresh status and a null one as a finished delete.
 */
package com.dalreno.ui.activity;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AccountUtils;
import com.dalreno.account.AuthToken;
import com.dalreno.model.ContributeStatus;
import com.dalreno.model.PictureInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.ResponseResult;
import com.dalreno.net.api.ContributeAPI;
import com.dalreno.provider.StatusesContract;
import com.dalreno.ui.util.ContributionViewsUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ContributionContentActivity extends BaseActivity implements View.OnClickListener, ValueAnimator.AnimatorUpdateListener,
        PullToRefreshBase.OnRefreshListener<ScrollView>, RequestListener {

    private static final String TAG = ContributionContentActivity.class.getSimpleName();

    public static final String EXTRA_ROW_ID = "com.dalreno.extra.row_id";

    public static final String EXTRA_STATUS_JSON = "com.dalreno.extra.status_json";

    private PullToRefreshScrollView mWrapperScrollView;
    private ImageView mStateImage;
    private CheckedTextView mStateText;
    private TextView mContentReply;
    private TextView mYearText;
    private TextView mMonthdayText;
    private TextView mWeekdayText;
    private ImageView mExpandMark;

    private Button mBtDelete;
    private View mContentContainer;
    private TextView mContentText;
    private GridLayout mThumbnailGroup;

    private ListView mStateTrackListView;
    private StateTrackAdapter mStateTrackAdapter;

    private ValueAnimator mValueAnimator;

    /**
     * Holds the visibility the track is heading to; it is set when an animation starts, not when
     * it ends, so a second tap mid-animation reverses direction.
     */
    private boolean mStateTrackVisible = false;

    private ContributeStatus mStatus;

    /**
     * Local database row id from the intent, or -1 when absent; with -1 a refreshed state is not
     * written back to the database.
     */
    private long mRowId;

    /**
     * Wraps whichever request was issued last; a refresh cancels it before replacing it, while a
     * delete replaces it without cancelling.
     */
    private RequestListenerWrapper mRequestListener;

    /**
     * Server id copied from the status at launch; refreshes replace mStatus but not this field, so
     * delete and the local row removal use the launch-time id.
     */
    private long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute_content);
        // Extras must be parsed before initViews, which reads mStatus throughout and assigns
        // mBtDelete, used just below.
        initExtras();
        initViews();

        mBtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteContribution(id);
            }
        });
    }

    private void initExtras() {
        Intent intent = getIntent();
        mRowId = intent.getLongExtra(EXTRA_ROW_ID, -1);
        String statusJson = intent.getStringExtra(EXTRA_STATUS_JSON);
        mStatus = JSONUtils.fromJson(statusJson, ContributeStatus.class);
        id = mStatus.getId();
    }

    private void initViews() {

        mWrapperScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
        mWrapperScrollView.setOnRefreshListener(this);

        findViewById(R.id.toolbar).setOnClickListener(this); // header click

        mStateImage = (ImageView) findViewById(R.id.state);
        mStateText = (CheckedTextView) findViewById(R.id.stateDesc);
        mContentReply = (TextView) findViewById(R.id.tvContentReply);

        // The reply flag arrives as a string; only "true", in any case, parses to true, and then
        // the reply state is shown instead of the numeric status.
        Boolean isReply = Boolean.parseBoolean(mStatus.getIsReply());
        if(isReply != null && isReply)
            ContributionViewsUtils.setState(mStateImage, mStateText, StatusesContract.Contributions.STATE_REPLY);
        else
            ContributionViewsUtils.setState(mStateImage, mStateText, mStatus.getStatus());

        String replyContent = mStatus.getReply();

        if(mContentReply != null)
            ContributionViewsUtils.setReply(mContentReply,replyContent);

        mYearText = (TextView) findViewById(R.id.year);
        mMonthdayText = (TextView) findViewById(R.id.month_day);
        mWeekdayText = (TextView) findViewById(R.id.week_day);
        ContributionViewsUtils.setTimestamp(mYearText, mMonthdayText, mWeekdayText, mStatus.getReleaseTime());

        mExpandMark = (ImageView) findViewById(R.id.expand_button);

        mBtDelete = (Button) findViewById(R.id.delete_button);

        mContentContainer = findViewById(R.id.content_container);

        mContentText = (TextView) findViewById(R.id.content);
        ContributionViewsUtils.setContent(mContentText, mStatus.getContent());

        List<PictureInfo> pictureInfos = mStatus.getPicLinkList();

        // The thumbnail stub is inflated only when there are pictures, so mThumbnailGroup stays
        // null for a text-only contribution.
        if(pictureInfos != null && !pictureInfos.isEmpty()) {

            ViewStub viewStub = (ViewStub) findViewById(R.id.stub_thumbnailGroup);
            mThumbnailGroup = (GridLayout) viewStub.inflate();
            ContributionViewsUtils.setPictureInfoList(mThumbnailGroup, pictureInfos);
        }

        mStateTrackListView = (ListView) findViewById(R.id.timeline);

        mStateTrackAdapter = new StateTrackAdapter(this, getStateTrackList());
        mStateTrackListView.setAdapter(mStateTrackAdapter);
    }

    /**
     * Builds the history rows newest first: STATE_CHECKED and STATE_SENT are kept, in that order,
     * when the current status is numerically at or above them, and a final outcome is put in
     * front. For example, with status STATE_ADOPTED the list is STATE_ADOPTED followed by
     * whichever of STATE_CHECKED and STATE_SENT are not above it.
     */
    private List<Integer> getStateTrackList() {
        final Integer[] stateValues = {
                StatusesContract.Contributions.STATE_CHECKED,
                StatusesContract.Contributions.STATE_SENT,
        };

        int currentStatus = mStatus.getStatus();
        List<Integer> trackList = new ArrayList<Integer>();

        for(Integer value : stateValues) {
            if(currentStatus >= value) {
                trackList.add(value);
            }
        }

        // Prepending places the outcome at position 0, the row the adapter draws as checked.
        if(currentStatus == StatusesContract.Contributions.STATE_ADOPTED
                || currentStatus == StatusesContract.Contributions.STATE_REJECTED) {
            trackList.add(0, currentStatus);
        }

        return trackList;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar:
                // Passing false makes each header tap toggle rather than force the track open.
                toggleStateTrackVisibility(false);
                break;
            default:
                break;
        }
    }

    // forceVisible: always show the track instead of toggling it
    private void toggleStateTrackVisibility(final boolean forceVisible) {
        if(mStateTrackListView != null) {
            // The switch is queued on the list view's message queue, so it runs on the UI thread
            // after the current call returns rather than inside it.
            mStateTrackListView.post(new Runnable() {
                @Override
                public void run() {
                    if(mStateTrackVisible && !forceVisible) {
                        mExpandMark.setImageResource(R.drawable.arrow_down);
                        setStateTrackVisible(false);
                    } else {
                        mExpandMark.setImageResource(R.drawable.arrow_up);
                        setStateTrackVisible(true);
                    }

                }
            });
        }
    }

    private void setStateTrackVisible(boolean visible) {
        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The animation starts from the container's present margin, so it continues from wherever
        // the layout currently is.
        int from = ((ViewGroup.MarginLayoutParams) mContentContainer.getLayoutParams()).topMargin;
        // Showing slides the content down by the list's full measured height; hiding returns the
        // margin to 0.
        int to = visible ? mStateTrackListView.getMeasuredHeight() : 0;

        // reset the animator if state track visibility changed when animate
        if(mValueAnimator != null && mValueAnimator.isRunning()) {
            // Example: with a track 300 pixels high, collapsing while the margin is at 120 cancels
            // the running animation and starts a new one from 120 to 0.
            from = (Integer) mValueAnimator.getAnimatedValue();
            mValueAnimator.cancel();
        }

        mStateTrackVisible = visible;
        mValueAnimator = ValueAnimator.ofInt(from, to);
        mValueAnimator.addUpdateListener(this);
        mValueAnimator.setDuration(duration).start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Each frame writes the animated integer into the top margin and reassigns the params so
        // the container is laid out again.
        ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) mContentContainer.getLayoutParams());
        params.topMargin = (Integer) animator.getAnimatedValue();
        mContentContainer.setLayoutParams(params);
    }

    /**
     * Deletes the contribution; the result arrives in onComplete.
     */
    public void deleteContribution(long id) {
        // delete the contribution with the default account's token
        AccountManager am = AccountManager.get(this);
        AuthToken authToken = am.getAuthToken(am.getDefaultAccount());

        ContributeAPI api = new ContributeAPI(this, authToken);
        mRequestListener = new RequestListenerWrapper(this);
        // The outcome arrives in onComplete or onException; any earlier request on the old wrapper
        // is left running.
        api.delete(id, mRequestListener);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Cancelling the previous request keeps two responses from racing to update mStatus and
        // the views.
        if(mRequestListener != null) {
            mRequestListener.cancelRequest();
        }

        // get auth token.
        AuthToken token = AccountUtils.getDefaultAccountAuthToken(this);

        ContributeAPI api = new ContributeAPI(this, token);
        mRequestListener = new RequestListenerWrapper(this);
        api.show(mStatus.getId(), mRequestListener);
    }

    @Override
    public void onComplete(Object response) {
        // The pull-to-refresh indicator is stopped first because this callback also ends a delete,
        // for which no refresh may be showing.
        mWrapperScrollView.onRefreshComplete();

        if(response != null) {
            String json = response.toString();
            ContributeStatus status = JSONUtils.fromJson(json, ContributeStatus.class);

            if(status != null) {
                mStatus = status;

                // update the status displaying

                Boolean isReply = Boolean.parseBoolean(mStatus.getIsReply());
                if(isReply != null && isReply)
                    ContributionViewsUtils.setState(mStateImage, mStateText, StatusesContract.Contributions.STATE_REPLY);
                else
                    ContributionViewsUtils.setState(mStateImage, mStateText, mStatus.getStatus());
                if(mContentReply != null)
                    ContributionViewsUtils.setReply(mContentReply, mStatus.getReply());

                if(mStateTrackAdapter != null) {
                    // Turning off automatic notification lets clear and addAll run without each
                    // redrawing the list; the single notifyDataSetChanged below redraws once.
                    mStateTrackAdapter.setNotifyOnChange(false);

                    mStateTrackAdapter.clear();
                    mStateTrackAdapter.addAll(getStateTrackList());

                    mStateTrackAdapter.notifyDataSetChanged();
                }

                // When the track is open, it is opened again so the margin is re-animated to the
                // list's height after its rows change.
                if(mStateTrackVisible)
                    toggleStateTrackVisibility(true);

                // update the status in local database
                if(mRowId != -1) {
                    ContentResolver cr = getContentResolver();
                    Uri uri = ContentUris.withAppendedId(StatusesContract.Contributions.CONTENT_URI, mRowId);

                    ContentValues values = new ContentValues();
                    // Only the numeric status is written to the row's state column; content and
                    // reply are not stored.
                    values.put("state", mStatus.getStatus());

                    int row = cr.update(uri, values, null, null);
                    if(row <= 0) {

                    }
                }
            }
        } else {

            ResponseResult result = new ResponseResult();
            if(result.getResultCode() == 0){
                ContentResolver cr = getContentResolver();
                // Removes every local row whose cid equals the launch-time id, then closes the
                // screen and shows a confirmation toast.
                cr.delete(StatusesContract.Contributions.CONTENT_URI, "cid=?", new String[]{String.valueOf(id)});
                finish();
                UIUtils.showToast(ContributionContentActivity.this, "删除成功!");
            }
        }
    }

    @Override
    public void onException(RequestException e) {
        // Stops the refresh indicator and tells of the failure (a refresh's or a delete's); the
        // current content stays as it was.
        mWrapperScrollView.onRefreshComplete();
        UIUtils.showToast(this, R.string.operate_fail);
    }

    @Override
    protected void onDestroy() {
        // Cancels any refresh or delete still in flight through the shared wrapper.
        if (mRequestListener != null) {
            mRequestListener.cancelRequest();
        }
        super.onDestroy();
    }

    /**
     * Draws one timeline row per state value, with the first row marked as current.
     */
    private static class StateTrackAdapter extends ArrayAdapter<Integer> {

        private static final int[] STATE_DESC_RESOURCES = {
                R.string.contribute_state_sent_2, R.string.contribute_state_checked_2,
                R.string.contribute_state_adopted_2, R.string.contribute_state_rejected_2
        };

        private final LayoutInflater mInflater;

        public StateTrackAdapter(Context context, List<Integer> list) {
            // A null list becomes an empty, growable list, so the clear and addAll calls in
            // onComplete work on it.
            super(context, 0, list == null ? new ArrayList<Integer>() : list);
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_track_timeline, parent, false);
                // The holder caches the two child views in the row's tag, so recycled rows skip
                // the findViewById lookups.
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            Integer item = getItem(position);

            if(item == null) { // hide the item
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                params.height = 0;
            } else {
                // Only position 0 is checked, which matches getStateTrackList putting the newest
                // state first.
                boolean checked = (position == 0);
                holder.stateRadio.setChecked(checked);
                holder.contentText.setChecked(checked);
                // The state value is used directly as the index, so it must lie between 0 and 3;
                // any other value throws ArrayIndexOutOfBoundsException.
                holder.contentText.setText(STATE_DESC_RESOURCES[item]);
            }

            return convertView;
        }

        static class ViewHolder {

            private RadioButton stateRadio;
            private CheckedTextView contentText;

            ViewHolder(View view) {
                stateRadio = (RadioButton) view.findViewById(R.id.state);
                contentText = (CheckedTextView) view.findViewById(R.id.content);
            }
        }
    }
}
