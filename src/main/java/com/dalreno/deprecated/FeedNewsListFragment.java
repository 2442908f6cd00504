/*
 * Shows a refreshable list of news entries by filling in the hooks that BaseFeedListFragment
 * calls. createLocalCache supplies a store that keeps each NewsInfo as JSON under the name
 * "feed_news". createAdapter supplies the one NewsAdapter, and onRequestData sends page requests
 * through FeedsAPI with the default account's token. createResponseParser turns each reply into a
 * NewsInfoList. Tapping a row packs that item as JSON into an Intent and opens FeedNewsActivity.
 */
package com.dalreno.deprecated;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.model.NewsInfo;
import com.dalreno.model.NewsInfoList;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestListener;
import com.dalreno.net.api.FeedsAPI;
import com.dalreno.ui.activity.FeedNewsActivity;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.SimpleCache;

import java.util.ArrayList;

public class FeedNewsListFragment extends BaseFeedListFragment<NewsInfo> {

    @SuppressWarnings("unused")
    private static final String TAG = FeedNewsListFragment.class.getSimpleName();

    /**
     * Set only by createAdapter and reused after that; onItemClick reads rows from this field, so
     * it is null until createAdapter has run.
     */
    private NewsAdapter mListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base call builds the view and mListView, and the divider is set on the list only
        // after it, because mListView is used right away.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Resources res = getResources();
        final Drawable d = res.getDrawable(R.drawable.list_divider);
        mListView.getRefreshableView().setDivider(d);
        return view;
    }

    @Override
    protected SimpleCache<NewsInfo> createLocalCache() {
        return new NewsCache(getActivity());
    }

    @Override
    protected BaseFeedsAdapter<NewsInfo> createAdapter() {
        // Every call returns the same adapter, so the list and onItemClick work on one shared item
        // list.
        if (mListAdapter == null) {
            mListAdapter = new NewsAdapter(getActivity());
        }
        return mListAdapter;
    }

    @Override
    protected ResponseParser<NewsInfo> createResponseParser() {
        return new ResponseParser<NewsInfo>() {
            @Override
            public WrapperList<NewsInfo> parse(Object item) {
                // The reply object is turned into text with toString and parsed as a NewsInfoList,
                // which serves as the WrapperList the base class expects.
                return JSONUtils.fromJson(item.toString(), NewsInfoList.class);
            }
        };
    }

    @Override
    protected void onRequestData(long sinceId, long maxId, int count, int page, RequestListener listener) {
        // Each request looks up the default account's token again and builds a new FeedsAPI; the
        // result goes to the listener from the base class instead of being returned.
        AccountManager accountManager = AccountManager.get(getActivity());
        AuthToken authToken = accountManager.getAuthToken(accountManager.getDefaultAccount());
        FeedsAPI api = new FeedsAPI(getActivity(), authToken);
        api.showNews(sinceId, maxId, count, page, listener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows have no item behind them, so nothing happens for them and the
        // adapter is never asked for an index outside its list.
        if (parent.getAdapter().getItemViewType(position) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) ;// 没有数据什么都不做,防止出界
        else if (parent instanceof ListView) {
            // ListView positions count header rows, so the header count is taken off to get the
            // adapter index; with one header, a tap at position 3 reads item 2.
            int location = position - ((ListView) parent).getHeaderViewsCount();
            NewsInfo news = mListAdapter.getItem(location);
            // 跳转到新闻详情界面
            Intent intent = new Intent(getActivity(), FeedNewsActivity.class);
            // The whole item is sent as one JSON string under this extra key.
            intent.putExtra("com.dalreno.extra.news_info", JSONUtils.toJson(news));
            startActivity(intent);
        }
    }

    /**
     * Stores news entries under the name "feed_news" and turns each entry into JSON and back
     * through the two methods below.
     */
    private static class NewsCache extends SimpleCache<NewsInfo> {

        public NewsCache(Context context) {
            super(context, "feed_news");
        }

        @Override
        protected NewsInfo fromString(String str) {
            return JSONUtils.fromJson(str, NewsInfo.class);
        }

        @Override
        protected String toString(NewsInfo entry) {
            return JSONUtils.toJson(entry);
        }
    }

    /**
     * Binds each NewsInfo to one row that shows a thumbnail, the title and the short text.
     */
    private static class NewsAdapter extends BaseFeedsAdapter<NewsInfo> {

        private static final int ITEM_NEWS = 0;

        private static final int ITEM_HEADLINES = 1;

        private LayoutInflater mInflater;

        private ImageLoader mImageLoader;

        private DisplayImageOptions mDisplayOptions;

        NewsAdapter(Context context) {
            // The adapter begins with an empty list.
            super(context, new ArrayList<NewsInfo>());
            mInflater = LayoutInflater.from(context);
            mImageLoader = ImageLoader.getInstance();

            // The thumbnail display options are built once here and shared by every row.
            mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
                    ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is passed in; the ViewHolder kept as
            // its tag saves the findViewById lookups each time the row is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_feed_news, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }

            NewsInfo news = getItem(position);

            ViewHolder holder = (ViewHolder) convertView.getTag();

            // Each bind asks for the image again, so a recycled row is set to the new item's
            // picture.
            mImageLoader.displayImage(news.getTitlePic(), holder.thumbnailImage, mDisplayOptions);

            holder.titleText.setText(news.getTitle());
            holder.subjectText.setText(news.getSmallText());

            return convertView;
        }

        /**
         * Holds the three child views of one row, which are looked up once when the row is
         * inflated.
         */
        private static class ViewHolder {
            ImageView thumbnailImage;

            TextView titleText;
            TextView subjectText;

            ViewHolder(View view) {
                thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail);
                titleText = (TextView) view.findViewById(R.id.title);
                subjectText = (TextView) view.findViewById(R.id.subject);
            }
        }
    }
}
