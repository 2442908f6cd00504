/*
 * Shows a feed timeline that first fills its list from a local cache and then starts a network
 * refresh. Once the fragment is visible and its list view exists, a one-shot FeedLoader reads the
 * subclass's SimpleCache in the background, sorted newest id first. onLoadFinished copies that
 * result into mData, which is the list the adapter shows, and then calls onListRefresh. Later page
 * results from the parent timeline loaders arrive in onPageLoadFinished: a refresh replaces mData,
 * and any other loader id appends to it.
 */
package com.dalreno.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.dalreno.Constants;
import com.dalreno.loader.BaseTimeLineLoader;
import com.dalreno.loader.NetworkRequestLoaderResult;
import com.dalreno.loader.SimpleLoader;
import com.dalreno.model.ListEntry;
import com.dalreno.model.WrapperList;
import com.dalreno.util.SimpleCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

abstract class BaseFeedsTimeLineFragment<T extends ListEntry>
		extends AbstractTimeLineFragment<NetworkRequestLoaderResult<T>>
		implements LoaderManager.LoaderCallbacks<WrapperList<T>>, Comparator<T> {
	private static final String TAG = BaseFeedsTimeLineFragment.class
			.getSimpleName();

	private static final int LOADER_DEFAULT = 0;

	private static final int LOADER_STATE_NONE = 0;
	private static final int LOADER_STATE_FINISHED = 2;

	/**
	 * Backing list for the adapter; it is created in onCreate, so every method that touches it
	 * needs onCreate to have run first.
	 */
	private List<T> mData;
	/**
	 * The cache loader runs only while this is LOADER_STATE_NONE. After the first result it stays
	 * FINISHED, so the cache is read at most once per fragment instance.
	 */
	private int mLoaderState = LOADER_STATE_NONE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mData = new ArrayList<T>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		startLoaderIfNeeded();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		startLoaderIfNeeded();
	}

	/**
	 * This is called from both onActivityCreated and setUserVisibleHint, because either may come
	 * first. The hint can change before the view exists, so getListView() is null then and the
	 * load waits for the other call.
	 */
	private void startLoaderIfNeeded() {
		if (getUserVisibleHint() && getListView() != null) {
			if (mLoaderState == LOADER_STATE_NONE) {
				getLoaderManager().initLoader(LOADER_DEFAULT, null, this);
			}
		}
	}

	@Override
	public Loader<WrapperList<T>> onCreateLoader(int id, Bundle args) {
		return new FeedLoader<T>(this);
	}

	@Override
	public void onLoadFinished(Loader<WrapperList<T>> loader,
			WrapperList<T> data) {
		// The cache loader is destroyed as soon as it delivers, so later network pages cannot be
		// confused with cached data under the same id.
		getLoaderManager().destroyLoader(LOADER_DEFAULT);
		mLoaderState = LOADER_STATE_FINISHED;

		// With cached rows, the empty view switches to text mode, and the spinner plus a real
		// refresh follow. Without a cache, the refresh starts directly and no pull spinner is
		// shown.
		if (data != null && data.hasContent()) {
			mData.clear();
			mData.addAll(data.getContent());

			notifyDataSetChanged();
			setEmptyViewShown(true, false);

			// then do normal refresh, we should load the newest message
			setRefreshing(true);
			// the list's setRefreshing() only shows the spinner
			onListRefresh();
		} else {
			onListRefresh();
		}
	}

	@Override
	public void onLoaderReset(Loader<WrapperList<T>> loader) {
		mData.clear();

		notifyDataSetChanged();
	}

	/**
	 * Adding the load-more footer makes ListView wrap the adapter in a HeaderViewListAdapter, so
	 * the real adapter must be unwrapped before it can be notified.
	 */
	private void notifyDataSetChanged() {
		ListAdapter adapter = getListView().getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}

		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	@Override
	protected boolean shouldFinishPageLoading(
			Loader<NetworkRequestLoaderResult<T>> loader,
			NetworkRequestLoaderResult<T> result) {
		// Loading is treated as finished unless a full page came back. For example, with pageCount
		// 20, a result of 20 items keeps paging open, while a result of 12 finishes it.
		boolean shouldFinish = true;

		WrapperList<T> list = result.data;
		if (list != null && list.hasContent()) {
			List<T> timeline = list.getContent();

			if (loader instanceof BaseTimeLineLoader) {
				BaseTimeLineLoader timeLineLoader = (BaseTimeLineLoader) loader;

				final int pageCount = timeLineLoader.getPageCount();
				if (pageCount <= timeline.size()) {
					shouldFinish = false;
				}
			}
		}

		return shouldFinish;
	}

	@Override
	protected void onPageLoadFinished(
			Loader<NetworkRequestLoaderResult<T>> loader,
			NetworkRequestLoaderResult<T> result) {
		final int loaderId = loader.getId();

		WrapperList<T> list = result.data;
		if (list != null && list.hasContent()) {
			// only clear the data on a refresh
			if (loaderId == LOADER_REFRESH) {
				mData.clear();
			}
			
			mData.addAll(list.getContent());

			notifyDataSetChanged();
		} else {
			if (mData != null && loaderId == LOADER_REFRESH) {
				mData.clear();
			}
			
			notifyDataSetChanged();
		}

		// Only a refresh decides here whether the footer shows "finished"; appended pages leave
		// the footer state untouched.
		if (loaderId == LOADER_REFRESH) {
			boolean finish = shouldFinishPageLoading(loader, result);
			if (finish) {
				setLoadingFinished(true);
			}
		}
	}

	protected int getDefaultPageCount() {
		return Constants.PAGE_COUNT;
	}

	protected List<T> getData() {
		return mData;
	}

	/**
	 * An empty or null cache gives back an empty WrapperList with no content set, which
	 * onLoadFinished treats as "nothing cached".
	 */
	public WrapperList<T> loadLocalCache() {
		WrapperList<T> result = new WrapperList<T>();

		Map<Object, T> data = getLocalCache().getAll();
		if (data != null && !data.isEmpty()) {
			result.setTotal(0);
			result.setContent(new ArrayList<T>(data.values()));

			Collections.sort(result.getContent(), this);
		}

		return result;
	}

	/**
	 * Orders entries by id from newest to oldest: d2 is compared with d1, so ids 5, 9 and 7 sort
	 * as 9, 7, 5.
	 */
	@Override
	public int compare(T s1, T s2) {
		Long d1 = s1.getId();
		Long d2 = s2.getId();

		return d2.compareTo(d1);
	}

	protected abstract SimpleCache<T> getLocalCache();

	private static class FeedLoader<T> extends
			SimpleLoader<WrapperList<T>> {
		private BaseFeedsTimeLineFragment mFragment;

		private FeedLoader(BaseFeedsTimeLineFragment fragment) {
			super(fragment.getActivity());

			mFragment = fragment;
		}

		@Override
		public WrapperList<T> loadInBackground() {
			return mFragment.loadLocalCache();
		}
	}
}
