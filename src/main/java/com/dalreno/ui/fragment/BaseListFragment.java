/*
 * Builds a fragment around a pull-to-refresh list, with an empty view and a load-more footer, and
 * sends the widget events to protected hooks that subclasses override. Pull-down calls
 * onListRefresh, and the footer's load-more listener calls onListLoad. Reaching the last item only
 * puts the footer into its loading state. The public setters change the list, the footer and the
 * empty view, so they need onCreateView to have run; otherwise the fields are still null.
 */
package com.dalreno.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalreno.R;
import com.dalreno.ui.widget.LoadMoreLayout;

public abstract class BaseListFragment extends BaseFragment {
	private static final String TAG = BaseListFragment.class.getSimpleName();

	private PullToRefreshListView mRefreshListView;
	private LoadMoreLayout mLoadMoreLayout;
	private TextView mEmptyText;
	private ProgressBar mEmptyProgress;
	private View mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list_content_ptr, container,
				false);

		mRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.list);

		// The empty view holds both a progress bar and a text label. setEmptyViewShown switches
		// between them, and the list shows this view only while the adapter is empty.
		mEmptyView = rootView.findViewById(android.R.id.empty);
		mEmptyText = (TextView) mEmptyView.findViewById(R.id.text);
		mEmptyProgress = (ProgressBar) mEmptyView.findViewById(R.id.progress);
		mRefreshListView.setEmptyView(mEmptyView);
		mRefreshListView.setScrollEmptyView(false);

		mLoadMoreLayout = new LoadMoreLayout(getActivity());
		mLoadMoreLayout.setOnLoadMoreListener(mLoadMoreListener);
		// The footer is added before any adapter is set, so getAdapter() later returns a
		// HeaderViewListAdapter wrapper.
		mRefreshListView.getRefreshableView().addFooterView(mLoadMoreLayout);
		mRefreshListView.getRefreshableView().setHeaderDividersEnabled(false);
		mRefreshListView.getRefreshableView().setFooterDividersEnabled(false);

		mRefreshListView.setOnItemClickListener(mItemClickListener);
		mRefreshListView.setOnRefreshListener(mRefreshListener);
		mRefreshListView.setOnLastItemVisibleListener(mLastItemVisibleListener);

		return rootView;
	}

	private View.OnClickListener mEmptyViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onEmptyViewClick();
		}
	};

	/**
	 * The position is passed on as the list reports it, with no adjustment for header rows.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onListItemClick((ListView) parent, view, position, id);
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			onListRefresh();
		}
	};

	/**
	 * This only changes the footer's look. The subclass hook onListLoad is reached only through
	 * mLoadMoreListener.
	 */
	private PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			setLoading();
		}
	};

	private LoadMoreLayout.OnLoadMoreListener mLoadMoreListener = new LoadMoreLayout.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			onListLoad();
		}
	};

	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	protected void onListRefresh() {
	}

	/**
	 * true only makes the widget show its refreshing state, and false ends it; neither one calls
	 * onListRefresh.
	 */
	public void setRefreshing(boolean refreshing) {
		if (refreshing) {
			mRefreshListView.setRefreshing();
		} else {
			mRefreshListView.onRefreshComplete();
		}
	}

	public void setRefreshEnabled(boolean enable) {
		mRefreshListView.setPullToRefreshEnabled(enable);
	}

	protected void onListLoad() {
	}

	public void setLoading() {
		mLoadMoreLayout.setLoading();
	}

	/**
	 * The footer ends in STATE_FINISHED when no more pages are expected, and in STATE_RESET so it
	 * can load again.
	 */
	public void setLoadingFinished(boolean finished) {
		int state = finished ? LoadMoreLayout.STATE_FINISHED : LoadMoreLayout.STATE_RESET;

		mLoadMoreLayout.setState(state);
	}

	public void setLoadingLabel(CharSequence label) {
		mLoadMoreLayout.setLoadingLabel(label);
	}

	public void setLoadLabel(CharSequence label) {
		mLoadMoreLayout.setLoadLabel(label);
	}

	public void setLoadEnabled(boolean enabled) {
		setLoadEnabled(enabled, true);
	}

	/**
	 * A disabled footer ignores autoEnabled. When enabled, autoEnabled picks automatic over manual
	 * mode.
	 */
	public void setLoadEnabled(boolean enabled, boolean autoEnabled) {
		if (!enabled) {
			mLoadMoreLayout.setMode(LoadMoreLayout.MODE_DISABLED);
		} else {
			if (autoEnabled) {
				mLoadMoreLayout.setMode(LoadMoreLayout.MODE_AUTO);
			} else {
				mLoadMoreLayout.setMode(LoadMoreLayout.MODE_MANUAL);
			}
		}
	}

	protected void onEmptyViewClick() {
	}

	public void setEmptyViewShown(boolean show) {
		setEmptyViewShown(show, true);
	}

	/**
	 * This returns early before onCreateView, when the views are still null. There are three
	 * outcomes: everything hidden; progress shown and not clickable; or text shown and clickable,
	 * with a click going to onEmptyViewClick.
	 */
	public void setEmptyViewShown(boolean show, boolean showProgress) {
		if (mEmptyProgress == null || mEmptyText == null) {
			return;
		}

		if (!show) {
			mEmptyText.setVisibility(View.GONE);
			mEmptyProgress.setVisibility(View.GONE);

			mEmptyView.setClickable(false);
			mEmptyView.setOnClickListener(null);
		} else {
			if (showProgress) {
				mEmptyProgress.setVisibility(View.VISIBLE);
				mEmptyText.setVisibility(View.GONE);

				mEmptyView.setClickable(false);
				mEmptyView.setOnClickListener(null);
			} else {
				mEmptyProgress.setVisibility(View.GONE);
				mEmptyText.setVisibility(View.VISIBLE);

				mEmptyView.setClickable(true);
				mEmptyView.setOnClickListener(mEmptyViewClickListener);
			}
		}
	}

	public void setEmptyText(CharSequence text) {
		if (mEmptyText != null) {
			mEmptyText.setText(text);
		}
	}

	public void setListAdapter(ListAdapter adapter) {
		mRefreshListView.setAdapter(adapter);
	}

	/**
	 * This returns null until onCreateView has run, and callers use that as a sign that the view
	 * is not ready yet.
	 */
	public ListView getListView() {
		return mRefreshListView != null ? mRefreshListView
				.getRefreshableView() : null;
	}
}
