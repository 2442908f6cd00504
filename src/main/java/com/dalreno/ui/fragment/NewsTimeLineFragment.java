/*
 * Shows a paged news list whose header holds an endlessly scrolling image carousel with a shared
 * title line. onActivityCreated inflates the header, picks an image size class from the screen
 * width, requests the carousel images through FeedsAPI and starts a list refresh; the response
 * arrives in onComplete, which parses it in setData into ImagesList and binds NewsImagesAdapter to
 * the gallery. List pages come from NewsRequestLoader instances built in onCreatePageLoader and
 * are shown by NewsAdapter. A tapped news item or carousel image is stored in a static field
 * before its detail activity starts, and onResume and onPause report page start and end to
 * StatService.
 */
package com.dalreno.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.content.LocalNewsCache;
import com.dalreno.loader.NetworkRequestLoaderResult;
import com.dalreno.loader.NewsRequestLoader;
import com.dalreno.model.NewsImagesInfo;
import com.dalreno.model.NewsInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.FeedsAPI;
import com.dalreno.ui.activity.FeedNewsActivity;
import com.dalreno.ui.activity.FeedNewsImagesActivity;
import com.dalreno.ui.widget.FlowGallery;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.SimpleCache;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表
 * 
 */
public class NewsTimeLineFragment extends
		BaseFeedsTimeLineFragment<NewsInfo> implements RequestListener {
	private static final String TAG = NewsTimeLineFragment.class
			.getSimpleName();
	/**
	 * Set just before FeedNewsActivity is started; the intent carries no extras, so this field is
	 * the only place the chosen item is put.
	 */
	public static NewsInfo selectedNews;
	/**
	 * Same handoff as selectedNews, for FeedNewsImagesActivity.
	 */
	public static NewsImagesInfo selectedNewsImage;
	private NewsAdapter mListAdapter;
	private NewsImagesAdapter mNewsImagesAdapter;
	private FlowGallery mAdGallery = null;
	private TextView mNewTitle;
	/**
	 * The list instance passed to NewsImagesAdapter, so filling or clearing it here changes what
	 * the gallery shows; the click and selection listeners also index into it.
	 */
	private List<NewsImagesInfo> ImagesList = new ArrayList<NewsImagesInfo>();
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayOptions;
	private String result;
	private RequestListenerWrapper mRequestListener;
	private View headerView;
 
	/**
	 * Size class sent to showNewsImages: 3 for widths below 480, 2 for 480 to 719, 1 for 720 and
	 * up.
	 */
	private int imageMetricsType = 0;
	private int widthPixels = 0, heightPixels = 0;
	/**
	 * old_w and old_h hold the reference image size for the chosen class and fix the aspect ratio
	 * used to size each carousel image.
	 */
	private int new_h = 0, new_w = 0, old_h = 0, old_w = 0;
	
	public static Drawable drawable =null ;
	public static final String STAT_TAG = "BaiduMobstat_NewsTimeLineFragment";
	
	

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Replaces whatever divider the base class set up with the list_divider drawable.
		Drawable d = getResources().getDrawable(R.drawable.list_divider);
		getListView().setDivider(d);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.headlines_layout, null);
		mAdGallery = (FlowGallery) headerView.findViewById(R.id.ad_gallery);
		mNewTitle = (TextView) headerView.findViewById(R.id.news_name);
		
		

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		Log.d("分辨率宽", widthPixels + "");
		Log.d("分辨率高", heightPixels + "");

		// The first two branches set the same values, as do the last two, so only three outcomes
		// exist.
		if (widthPixels < 320) {
			imageMetricsType = 3;
			old_w = 400;
			old_h = 180;
		} else if (widthPixels >= 320 && widthPixels < 480) {
			imageMetricsType = 3;
			old_w = 400;
			old_h = 180;
		} else if (widthPixels >= 480 && widthPixels < 720) {
			imageMetricsType = 2;
			old_w = 600;
			old_h = 270;
		} else if (widthPixels >= 720 && widthPixels <= 1080) {
			imageMetricsType = 1;
			old_w = 900;
			old_h = 405;
		} else {
			imageMetricsType = 1;
			old_w = 900;
			old_h = 405;
		}

		// The carousel request and the list refresh run independently; the carousel fills in later
		// through onComplete.
		getImageData();
		onListRefresh();
		mAdGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						// The position is reduced modulo the image count before lookup, so a raw
						// gallery position such as 1073741823 with 5 images maps to item 3.
						NewsImagesInfo imagesInfo = (NewsImagesInfo) parent
								.getItemAtPosition(position
										% ImagesList.size());
						selectedNewsImage = imagesInfo;
						Intent intent = new Intent(getActivity(),
								FeedNewsImagesActivity.class);
						startActivity(intent);
					}
				});
		// The shared title shows the text of the selected item, not of the neighbours the
		// gallery builds beside it.
		mAdGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						if (!ImagesList.isEmpty()) {
							mNewTitle.setText(ImagesList.get(position
									% ImagesList.size()).getTitle());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// The header goes in before setListAdapter because older ListView versions reject headers
		// added after an adapter is set.
		getListView().addHeaderView(headerView);
		mListAdapter = new NewsAdapter(getActivity(), getData());
		setListAdapter(mListAdapter);
	}

	private void getImageData() {
		AccountManager accountManager = AccountManager.get(getActivity());
		AuthToken token = accountManager.getAuthToken(accountManager
				.getDefaultAccount());

		FeedsAPI newsApi = new FeedsAPI(getActivity(), token);

		mRequestListener = new RequestListenerWrapper(this);
		// The wrapper receives this fragment, so onComplete or onException here is called with the
		// result.
		newsApi.showNewsImages(imageMetricsType, mRequestListener);

	}

	@Override
	public void onComplete(Object t) {
		Log.d("资讯轮播图返回数据：", t.toString());
		// The raw response is kept in a field because setData reads it from there rather than
		// taking a parameter.
		result = t.toString();
		setData();
	}

	@Override
	public void onException(RequestException e) {

	}

	private void setData() {
		// Clearing first keeps a repeated response from appending duplicates to the existing
		// images.
		clearData();
		Type type = new TypeToken<List<NewsImagesInfo>>() {
		}.getType();
		// Parses the response as a JSON array of NewsImagesInfo; if parsing yields null, the
		// gallery is left untouched.
		List<NewsImagesInfo> newsImagesList = JSONUtils
				.fromJson(result, type);

		if (newsImagesList != null) {
			int l = newsImagesList.size();
			for (int i = 0; i < l; i++) {
				NewsImagesInfo mImagesInfo = newsImagesList.get(i);
				ImagesList.add(mImagesInfo);
			}
			mNewsImagesAdapter = new NewsImagesAdapter(getActivity(),
					ImagesList);
			// The adapter reports Integer.MAX_VALUE items, so starting at half of that
			// (1073741823) lets the gallery scroll both ways before reaching either end. The
			// selection is set after the adapter, which resets it to 0.
			mAdGallery.setCount(ImagesList.size());
			mAdGallery.setAdapter(mNewsImagesAdapter);
			mAdGallery.setSelection(mNewsImagesAdapter.getCount() / 2);
		}

	}

	public void clearData() {
		if (ImagesList != null) {
			ImagesList.clear();
		}
	}

	public class NewsImagesAdapter extends BaseAdapter {
		private List<NewsImagesInfo> imagesListData;
		private Context mContext;

		public NewsImagesAdapter(Context context,
				List<NewsImagesInfo> images) {
			this.imagesListData = images;
			this.mContext = context;
			// These assign the fragment's shared loader and options, not fields of this adapter;
			// getView overwrites both on each call.
			mImageLoader = ImageLoader.getInstance();
			mDisplayOptions = ImageUtils.DefaultBuilderFactory
					.createDisplayOptionsBuilder(
							ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();
		}

		public int getCount() {
			if (imagesListData == null) {
				return 0;
			}
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			if (imagesListData == null) {
				return null;
			} else {
				// No modulo is applied here, so callers must pass an index already reduced to the
				// list size, as the click listener does.
				return imagesListData.get(position);
			}
		}

		public long getItemId(int position) {
			if (imagesListData == null) {
				return 0L;
			}
			// Reduces the position into the real list, for example position 7 with 5 images gives
			// id 2; an empty list returns the position unchanged.
			int i = imagesListData.size();
			if (i == 0) {
				return position;
			} else {
				return position % imagesListData.size();
			}
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			// A new ImageView is built on every call instead of reusing convertView.
			ImageView imageView = new ImageView(mContext);
			Drawable bmp = getActivity().getResources().getDrawable(
					R.color.imageBackgroundDefault);
			mImageLoader = ImageLoader.getInstance();
			// The same background drawable is shown while loading, for an empty URI and on
			// failure, so a slot never appears blank.
			mDisplayOptions = ImageUtils.DefaultBuilderFactory
					.createDisplayOptionsBuilder()
					.showImageOnLoading(bmp).showImageForEmptyUri(bmp)
					.showImageOnFail(bmp).build();
			if (imagesListData.size() != 0) {
				NewsImagesInfo mImagesInfo = imagesListData.get(position
						% imagesListData.size());
				if (mImagesInfo != null) {
					mImageLoader.displayImage(
							imagesListData.get(position
									% imagesListData.size()).getTopPic(),
							imageView, mDisplayOptions);
				}
			} else {
				// An empty image list hides both the gallery and its title instead of showing an
				// empty strip.
				mAdGallery.setVisibility(View.GONE);
				mNewTitle.setVisibility(View.GONE);
			}
			// Height keeps the reference aspect ratio at full screen width: on a 1080 pixel wide
			// screen with the 900 by 405 class, 405 times 1080 over 900 gives 486; on a 480 wide
			// screen with 600 by 270 it gives 216.
			Gallery.LayoutParams params = new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					(new_h = Math.round(old_h * ((float) widthPixels / old_w))));
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;

		}
	}

	@Override
	protected Loader<NetworkRequestLoaderResult<NewsInfo>> onCreatePageLoader(
			int id, Bundle args) {
		Loader<NetworkRequestLoaderResult<NewsInfo>> loader;

		switch (id) {
		case LOADER_REFRESH:
			loader = new NewsRequestLoader(getActivity(), 0, 0,
					getDefaultPageCount());
			break;
		case LOADER_LOAD:
			int count = mListAdapter.getCount();
			// Index of the last loaded item, for example 19 when 20 items are loaded.
			int latest = count - 1;
			if (latest >= 0) {
				NewsInfo latestNews = mListAdapter.getItem(latest);
				// The next page is anchored on the id of the last loaded item, while
				// LOADER_REFRESH starts from 0.
				loader = new NewsRequestLoader(getActivity(), 0,
						latestNews.getId(), getDefaultPageCount());
				break;
			}
		// When the list is empty there is no last item, so LOADER_LOAD falls through to the
		// default loader. Adding a break here would leave the loader unassigned.
		default:
			loader = super.onCreatePageLoader(id, args);
			break;
		}
		return loader;
	}

	@Override
	protected SimpleCache<NewsInfo> getLocalCache() {
		// Cached news comes from the shared LocalNewsCache, so the private NewsCache class below
		// is not what this fragment returns.
		return LocalNewsCache.getInstance(getActivity());
	}

	@Override
	public void onListItemClick(final ListView l, final View v,
			int position, final long id) {
		int viewType = l.getAdapter().getItemViewType(position);
		// the pending (loading) row is a footer
		if (viewType != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
			// Converts the ListView position to an adapter index by removing the carousel header,
			// so list position 3 with one header becomes item 2.
			position -= l.getHeaderViewsCount();
			NewsInfo info = mListAdapter.getItem(position);
			selectedNews = info;
			Intent intent = new Intent(getActivity(), FeedNewsActivity.class);
			startActivity(intent);
		}
	}

	private static class NewsCache extends SimpleCache<NewsInfo> {

		public NewsCache(Context context) {
			super(context, "feed_news");
		}

		@Override
		protected NewsInfo fromString(String string) {
			// Entries are stored as JSON text under the "feed_news" name and parsed back with the
			// same helper.
			return JSONUtils.fromJson(string, NewsInfo.class);
		}

		@Override
		protected String toString(NewsInfo entry) {
			return JSONUtils.toJson(entry);
		}

	}
	private static class NewsAdapter extends ArrayAdapter<NewsInfo> {

		private static final int ITEM_NEWS = 0;

		private static final int ITEM_HEADLINES = 1;

		private LayoutInflater mInflater;

		private ImageLoader mImageLoader;

		private DisplayImageOptions mDisplayOptions;

		NewsAdapter(Context context, List<NewsInfo> objects) {
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);

			mImageLoader = ImageLoader.getInstance();
			mDisplayOptions = ImageUtils.DefaultBuilderFactory
					.createDisplayOptionsBuilder(ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL)
					.build();
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			// A new row is inflated and given a ViewHolder only when no recycled row is offered;
			// recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_feed_news,
						parent, false);
				view = convertView;
				view.setTag(new ViewHolder(view));
			} else {
				view = convertView;
			}

			NewsInfo info = getItem(position);

			ViewHolder holder = (ViewHolder) view.getTag();
			mImageLoader.displayImage(info.getTitlePic(),
					holder.thumbnailImage, mDisplayOptions);
			holder.titleText.setText(info.getTitle());
			String abstr = info.getSmallText();
			if (abstr != null) {
				// Abstracts longer than 25 characters are cut to their first 24; a 25 character
				// abstract is shown whole.
				if (abstr.length() > 25) {
					abstr = abstr.substring(0, 24);
					holder.subjectText.setText(abstr);
				} else {
					holder.subjectText.setText(abstr);
				}
			} else {
				holder.subjectText.setText("");
			}

			String tag = info.getTitleTag();
			// The tag label shows only for a non-null, non-empty tag; otherwise it is set to GONE
			// and takes no space.
			if (tag != null && !tag.equals("")) {
				holder.titleTag.setVisibility(View.VISIBLE);
				holder.titleTag.setText(tag);
			} else {
				holder.titleTag.setVisibility(View.GONE);
			}

			return view;
		}

		private static class ViewHolder {
			ImageView thumbnailImage;
			TextView titleText;
			TextView subjectText;
			TextView titleTag;

			ViewHolder(View view) {
				thumbnailImage = (ImageView) view
						.findViewById(R.id.thumbnail);
				titleText = (TextView) view.findViewById(R.id.title);
				subjectText = (TextView) view.findViewById(R.id.subject);
				titleTag = (TextView) view.findViewById(R.id.tougao);
			}
		}
	}

	@Override
	public void onResume() {
		Log.w(STAT_TAG,"NewsTimeLineFragment.OnResume()") ;
		super.onResume();
		// The same page name is passed to onPageStart here and onPageEnd in onPause, so the two
		// calls record one page visit.
		StatService.onPageStart(getActivity(), "NewsTimeLineFragment") ;
	}
	
	@Override
	public void onPause() {
		Log.w(STAT_TAG,"NewsTimeLineFragment.onPause()") ;
		super.onPause();
		StatService.onPageEnd(getActivity(), "NewsTimeLineFragment") ;
	}

}
