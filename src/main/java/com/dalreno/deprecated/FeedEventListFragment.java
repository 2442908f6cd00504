/*
 * Shows event entries in the feed list from the base fragment. It supplies a cache named
 * feed_events that stores events as JSON, a parser for event lists, and requests through FeedsAPI
 * using the default account's token. Tapping an event opens the event screen with the event passed
 * as JSON. A successful result marks that same event object as joined and redraws the list, so the
 * sign-up badge appears without a reload.
 */
package com.dalreno.deprecated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.model.EventInfo;
import com.dalreno.model.EventInfoList;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestListener;
import com.dalreno.net.api.FeedsAPI;
import com.dalreno.ui.activity.FeedEventActivity;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.SimpleCache;

import java.util.ArrayList;

public class FeedEventListFragment extends BaseFeedListFragment<EventInfo> {
    private static final String TAG = FeedNewsListFragment.class.getSimpleName();

    /**
     * The same instance the base class keeps, since createAdapter stores it before returning it.
     * This subclass uses it for getItem and notifyDataSetChanged.
     */
    private EventAdapter mListAdapter;

    /**
     * The item opened last. onActivityResult updates this very object, which is also the one the
     * adapter holds.
     */
    private EventInfo mLastClickedEventInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        Resources resources = getResources();
        ListView listView = mListView.getRefreshableView();
        // A transparent divider with a height of margin_small serves only as spacing between event
        // cards.
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        int dividerHeight = resources.getDimensionPixelOffset(R.dimen.margin_small);
        listView.setDividerHeight(dividerHeight);

        return rootView;
    }

    @Override
    protected SimpleCache<EventInfo> createLocalCache() {
        return new EventsCache(getActivity());
    }

    @Override
    protected BaseFeedsAdapter<EventInfo> createAdapter() {
        // Makes a new adapter only the first time, so repeated calls return the same adapter.
        if (mListAdapter == null) {
            mListAdapter = new EventAdapter(getActivity());
        }
        return mListAdapter;
    }

    @Override
    protected ResponseParser<EventInfo> createResponseParser() {
        return new ResponseParser<EventInfo>() {
            @Override
            public WrapperList<EventInfo> parse(Object response) {
                // The response's string form is parsed as EventInfoList, a WrapperList of EventInfo.
                return JSONUtils.fromJson(response.toString(), EventInfoList.class);
            }
        };
    }

    @Override
    protected void onRequestData(long sinceId, long maxId, int count, int page,
            RequestListener listener) {
        // Builds a new API object with the default account's token on every request.
        AccountManager accountManager = AccountManager.get(getActivity());
        AuthToken authToken = accountManager.getAuthToken(accountManager.getDefaultAccount());
        FeedsAPI feedsAPI = new FeedsAPI(getActivity(), authToken);

        feedsAPI.showEvents(sinceId, maxId, count, page, listener);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns early for items of IGNORE_ITEM_VIEW_TYPE, or when the parent is not a ListView,
        // whose header count is needed below.
        if (parent.getAdapter().getItemViewType(position) == Adapter.IGNORE_ITEM_VIEW_TYPE
                || !(parent instanceof ListView)) {
            return;
        }

        // 减去headerView的数目
        int count = ((ListView) parent).getHeaderViewsCount();
        // Example: with one header view, clicked position 3 maps to adapter item 2.
        position = position - count;

        mLastClickedEventInfo = mListAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), FeedEventActivity.class);
        // The event is sent to the next screen as a JSON string. A request code of 0 is used for
        // the result.
        intent.putExtra("com.dalreno.extra.event_info", JSONUtils.toJson(mLastClickedEventInfo));
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is used only when it is RESULT_OK and an item was actually clicked before.
        if (resultCode == Activity.RESULT_OK && mLastClickedEventInfo != null) {
            // mark the event as signed up
            mLastClickedEventInfo.setJoinStatus(1);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps events in a SimpleCache named feed_events, turning each one to and from JSON.
     */
    public static class EventsCache extends SimpleCache<EventInfo> {
        public EventsCache(Context context) {
            super(context, "feed_events");
        }

        @Override
        protected EventInfo fromString(String string) {
            return JSONUtils.fromJson(string, EventInfo.class);
        }

        @Override
        protected String toString(EventInfo object) {
            return JSONUtils.toJson(object);
        }
    }

    private static class EventAdapter extends BaseFeedsAdapter<EventInfo> {
        private LayoutInflater mInflater;
        private final ImageLoader mImageLoader;
        private final DisplayImageOptions mDisplayOptions;

        public EventAdapter(Context context) {
            super(context, new ArrayList<EventInfo>());
            mInflater = LayoutInflater.from(context);
            mImageLoader = ImageLoader.getInstance();
            mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
                    ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and builds a holder only when there is no view to reuse. Reused views
            // already carry their holder in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_feed_event, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }

            Context ctx = getContext();

            EventInfo info = getItem(position);

            ViewHolder vh = (ViewHolder) convertView.getTag();

            mImageLoader.displayImage(info.getActivityThumbnail(), vh.thumbnailImage,
                    mDisplayOptions);

            vh.titleText.setText(info.getActivityName());
            // Takes the first ten characters of the time string. The string must have at least ten
            // characters, or substring throws.
            String timeYMD = info.getActivityTimeStr().substring(0, 10);
            vh.datetimeText.setText(ctx.getString(R.string.feeds_eventTime, timeYMD));

            // A null or empty address hides the location line. Otherwise the line is shown again,
            // since a reused view may have hidden it.
            if (info.getAddress() == null || info.getAddress().equals("")) {
                vh.locationText.setVisibility(View.GONE);
            } else {
                vh.locationText.setVisibility(View.VISIBLE);
                vh.locationText.setText(ctx.getString(R.string.feeds_eventLocation,
                        info.getAddress()));
            }

            // A count of zero or less uses a separate string, feeds_eventDetail_Z, in place of the
            // formatted count.
            if (info.getJoinCount() > 0) {
                vh.detailText
                        .setText(ctx.getString(R.string.feeds_eventDetail, info.getJoinCount()));
            } else {
                vh.detailText.setText(R.string.feeds_eventDetail_Z);
            }

            // The sign-up check box appears only when the join status is 1, which shows the event
            // as signed up. For any other status it is hidden.
            boolean checked = (info.getJoinStatus() == 1);
            vh.signUpButton.setText(checked ? R.string.signed_up : R.string.sign_up);
            vh.signUpButton.setChecked(checked);
            vh.signUpButton.setVisibility(checked ? View.VISIBLE : View.GONE);
            // An activity status of 1 shows the past-event marker. Every other value hides it.
            if (info.getActivityStatus() == 1)
                vh.eventPast.setVisibility(View.VISIBLE);
            else
                vh.eventPast.setVisibility(View.GONE);
            return convertView;

        }

        /**
         * Caches the row's child views so getView does not call findViewById for each row.
         */
        private static class ViewHolder {
            ImageView thumbnailImage;
            TextView titleText;
            TextView sponsorText;
            TextView datetimeText;
            TextView locationText;
            TextView detailText;
            CheckBox signUpButton;
            ImageView eventPast;

            ViewHolder(View view) {
                thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail);
                titleText = (TextView) view.findViewById(R.id.title);
                sponsorText = (TextView) view.findViewById(R.id.sponsor);
                datetimeText = (TextView) view.findViewById(R.id.datetime);
                locationText = (TextView) view.findViewById(R.id.location);
                detailText = (TextView) view.findViewById(R.id.detail);
                signUpButton = (CheckBox) view.findViewById(R.id.sign_up);
                eventPast = (ImageView) view.findViewById(R.id.event_past);
            }
        }
    }

}
