/*
 * Shows events as a paged list of cards, sizes each card's image to the screen width, and opens a
 * detail screen when a card is tapped. onActivityCreated must run first: it reads the display
 * width, picks a reference image size, and builds the adapter over the base class's data list.
 * Paging goes through onCreatePageLoader, which anchors the next page on the id of the last event
 * shown. onResume refreshes the list each time the page appears. When a RESULT_OK result arrives,
 * the last tapped event is marked as joined and its row is redrawn.
 */
package com.dalreno.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.content.LocalEventsCache;
import com.dalreno.loader.EventsRequestLoader;
import com.dalreno.loader.NetworkRequestLoaderResult;
import com.dalreno.model.EventInfo;
import com.dalreno.ui.activity.EventInfoActivity;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.SimpleCache;

import java.util.List;

public class EventTimeLineFragment extends BaseFeedsTimeLineFragment<EventInfo> {

    private static final String TAG = EventTimeLineFragment.class.getSimpleName();
    public static final String  STAT_TAG = "BaiduMobstat_EventTimeLineFragment";
    private EventAdapter mListAdapter;
    private EventInfo mLastClickedEventInfo;
    /**
     * This is static, so every instance of this fragment shares it. getView overwrites it for each
     * row it binds, so it only holds the value of the last row bound.
     */
    private static boolean mDateEnabled = false;

    EventTimeLineFragment fragment;

    //判断图片尺寸 分辨率宽
    private int widthPixels = 0;
//    判断图片尺寸 分辨率高
    private int heightPixels = 0;
    //判断图片尺寸 新的原图高度
    private int new_h = 0;
    //判断图片尺寸 新的原图宽度
    private int new_w = 0;
    //判断图片尺寸 原来定义的原图高
    private int old_h = 0;
    //判断图片尺寸 原来定义的原图宽
    private int old_w = 0;
    //判断几种分辨率等级
    public int eventImageType = 0;
    /**
     * Hides the divider line and keeps only a gap between cards.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int dividerHeight = getResources().getDimensionPixelOffset(R.dimen.margin_small);
        // setDivider replaces the divider height with the drawable's own height, so the height has
        // to be set after it.
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        getListView().setDividerHeight(dividerHeight);
    }

    /**
     * The display metrics and the reference size are set here, before the adapter exists. getView
     * needs widthPixels, old_w and old_h to be in place.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        widthPixels = outMetrics.widthPixels;
        heightPixels = outMetrics.heightPixels;
        Log.d("分辨率宽", "" + widthPixels);
        Log.d("分辨率高", "" + heightPixels);

        // Picks a reference size by screen width: below 480 px it is 400x180, from 480 to 719 px
        // it is 600x270, and from 720 px up it is 900x405. All three sizes have a 20:9 ratio, so
        // the scaled height works out to 0.45 of the width whichever branch is taken.
        if (widthPixels < 320) {
            eventImageType = 3;
            old_w = 400;
            old_h = 180;
        } else if (widthPixels >= 320 && widthPixels < 480) {
            eventImageType = 3;//320*480,360*640,变大了
            old_w = 400;
            old_h = 180;
        } else if (widthPixels >= 480 && widthPixels < 720) {
            eventImageType = 2;
            old_w = 600;
            old_h = 270;
        } else if (widthPixels >= 720 && widthPixels <= 1080) {
            eventImageType = 1;
            old_w = 900;
            old_h = 405;
        } else {
            eventImageType = 1;
            old_w = 900;
            old_h = 405;
        }

        // The adapter wraps the base class's data list directly. onCreatePageLoader reads
        // mListAdapter for LOADER_LOAD, so it must not run before this line.
        mListAdapter = new EventAdapter(getActivity(), getData());
        setListAdapter(mListAdapter);
    }

    @Override
    protected Loader<NetworkRequestLoaderResult<EventInfo>> onCreatePageLoader(int id, Bundle args) {
        Loader<NetworkRequestLoaderResult<EventInfo>> loader = null;

        // LOADER_REFRESH reloads from the start with anchor 0. LOADER_LOAD loads the page after the
        // id of the last shown event. Any other id goes to the base class.
        switch (id) {
            case LOADER_REFRESH: // 刷新
                loader = new EventsRequestLoader(getActivity(), 0, 0,
                        getDefaultPageCount(), this);
                break;
            case LOADER_LOAD: // 下一页
                // With 20 rows loaded, last is 19 and that row's id anchors the next page. With an
                // empty list, last is -1 and the base class supplies the loader.
                int last = mListAdapter.getCount() - 1;
                if (last >= 0) {
                    EventInfo item = mListAdapter.getItem(last);
                    loader = new EventsRequestLoader(getActivity(), 0,
                            item.getId(), getDefaultPageCount(), this);
                } else {
                    loader = super.onCreatePageLoader(id, args);
                }
                break;
            default: // 当前页
                loader = super.onCreatePageLoader(id, args);
                break;
        }

        return loader;
    }

    @Override
    protected SimpleCache<EventInfo> getLocalCache() {
        // Hands back the shared LocalEventsCache for the host activity as the list's offline
        // store.
        return LocalEventsCache.getInstance(this.getActivity());
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {

        // The loading view at the bottom of the list reports the header/footer view type, so taps
        // on it are ignored.
        int type = listView.getAdapter().getItemViewType(position);
        // 列表底部的加载视图不响应点击
        if (type != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
            int headerCount = listView.getHeaderViewsCount();
            // ListView positions count header views but adapter positions do not. With one header,
            // a tap at list position 3 reads adapter item 2.
            position -= headerCount;
            // The tapped event is remembered so that onActivityResult can update it later.
            mLastClickedEventInfo = mListAdapter.getItem(position);


            Intent detailActivity = new Intent(getActivity(), EventInfoActivity.class);
            // The event is passed to the detail screen as a JSON string under this extra key.
            detailActivity.putExtra("com.dalreno.extra.event_info",
                    JSONUtils.toJson(mLastClickedEventInfo));

            startActivity(detailActivity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Sets the remembered event's join status to 1 and redraws the list, so getView shows that
        // row's sign image. Nothing happens if no row has been tapped yet.
        if (resultCode == Activity.RESULT_OK) {
            if (mLastClickedEventInfo != null) {
                mLastClickedEventInfo.setJoinStatus(1);
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        Log.w(STAT_TAG, "EventTimeLineFragment.OnResume()");
        super.onResume();
        // The list reloads every time the page resumes, not only the first time. onPageStart here
        // is paired with onPageEnd in onPause.
        onListRefresh();
        StatService.onPageStart(getActivity(), "EventTimeLineFragment");
    }

    @Override
    public void onPause() {
        Log.w(STAT_TAG, "EventTimeLineFragment.onPause()");
        super.onPause();
        StatService.onPageEnd(getActivity(), "EventTimeLineFragment");
    }

    /**
     * A SimpleCache named "feed_events" that stores each EventInfo as JSON text and reads it back
     * the same way.
     */
    public static class EventsCache extends SimpleCache<EventInfo> {
        public EventsCache(Context context) {
            super(context, "feed_events");
        }

        @Override
        protected EventInfo fromString(String value) {
            return JSONUtils.fromJson(value, EventInfo.class);
        }

        @Override
        protected String toString(EventInfo value) {
            return JSONUtils.toJson(value);
        }
    }

    /**
     * Builds one card per event. It passes resource 0 to ArrayAdapter because getView inflates its
     * own layout.
     */
    private class EventAdapter extends ArrayAdapter<EventInfo> {
        private LayoutInflater mInflater;
        private final ImageLoader mImageLoader;
        private final DisplayImageOptions mDisplayOptions;

        public EventAdapter(Context context, List<EventInfo> objects) {
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
            mImageLoader = ImageLoader.getInstance();
            mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
                    ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only newly inflated rows get a ViewHolder. Recycled rows reuse the one kept in their
            // tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_feed_event1, parent, false);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            Context context = getContext();
            EventInfo event = getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();

            // Scales the reference height to the screen width. At 720 px, 405 * (720 / 900) = 324.
            // At 1080 px, 405 * (1080 / 900) = 486.
            new_h = Math.round(
                    old_h * ((float) widthPixels / old_w));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, new_h);

            holder.thumbnailImage.setLayoutParams(layoutParams);//设置图片高度
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);

            mImageLoader.displayImage(event.getActivityThumbnail(), holder.thumbnailImage,
                    mDisplayOptions);
            holder.titleText.setText(event.getActivityName());

            String startTime = event.getActivityTimeStr();
            String endTime = event.getEndTimeStr();
            holder.datetimeText.setText(startTime + "~" + endTime);
            // A null or empty city shows a fixed default place name instead.
            if (event.getCity() == null || event.getCity().equals("")) {
                holder.locationText.setText("湖南长沙");
            } else {
                holder.locationText.setText(event.getCity());
            }
            String fee = event.getFee();
            // Only null or exactly "0" shows the free label. Any other value, including "0.00", is
            // shown as "¥" followed by the value.
            if (fee == null || fee.equals("0")) {
                holder.feeText.setText("免费");
            } else {
                holder.feeText.setText("¥" + event.getFee());
            }
            if (event.getJoinStatus() == 1) {
                holder.signImage.setVisibility(View.VISIBLE);
            } else {
                holder.signImage.setVisibility(View.GONE);
            }

			/*气泡状态监听器效果===起始
		      */
            if (event.getActivityStatus() == 1) {
                mDateEnabled = true;
                holder.eventPast.setEnabled(mDateEnabled);
            } else {
                mDateEnabled = false;
                holder.eventPast.setEnabled(mDateEnabled);
            }
				/*
				 * 气泡状态监听器效果===结束
				 */
            return convertView;
        }

        private class ViewHolder {
            ImageView thumbnailImage;
            TextView titleText;
            TextView feeText;
            ImageView signImage;
            TextView datetimeText;
            TextView locationText;
            ImageView eventPast;

            ViewHolder(View view) {
                thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail);
                titleText = (TextView) view.findViewById(R.id.title);
                feeText = (TextView) view.findViewById(R.id.fee);
                signImage = (ImageView) view.findViewById(R.id.bt_baoming);
                datetimeText = (TextView) view.findViewById(R.id.datetime);
                locationText = (TextView) view.findViewById(R.id.location);
                eventPast = (ImageView) view.findViewById(R.id.event_past);
            }
        }
    }
}
