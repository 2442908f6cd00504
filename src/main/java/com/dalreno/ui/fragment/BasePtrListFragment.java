/*
 * Provides another pull-to-refresh list fragment base with the same layout, whose hooks are gated.
 * Pull-down reaches onRefreshList only while the widget is not already refreshing. Both reaching
 * the last item and the footer's load-more go through loadList, which calls onLoadList only when
 * the footer says it can load. Item clicks skip header and footer rows, and the position is
 * shifted to count data rows only.
 */
package com.dalreno.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalreno.R;
import com.dalreno.ui.widget.LoadMoreLayout;

public abstract class BasePtrListFragment extends BaseFragment {

	private PullToRefreshListView mRefreshListView;
	private LoadMoreLayout mLoadMoreLayout;
	private TextView mEmptyText;
	private View mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list_content_ptr, container,
				false);

		mRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.list);

		mEmptyView = rootView.findViewById(android.R.id.empty);
		mRefreshListView.setEmptyView(mEmptyView);
		mEmptyText = (TextView) mEmptyView.findViewById(R.id.text);

		mLoadMoreLayout = new LoadMoreLayout(getActivity());
		mLoadMoreLayout.setOnLoadMoreListener(mLoadMoreListener);
		mRefreshListView.getRefreshableView().addFooterView(mLoadMoreLayout);
		mRefreshListView.getRefreshableView().setHeaderDividersEnabled(false);
		mRefreshListView.getRefreshableView().setFooterDividersEnabled(false);

		mRefreshListView.setOnItemClickListener(mItemClickListener);
		mRefreshListView.setOnRefreshListener(mRefreshListener);
		mRefreshListView.setOnLastItemVisibleListener(mLastItemVisibleListener);

		return rootView;
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView listView = mRefreshListView.getRefreshableView();
			ListAdapter adapter = listView.getAdapter();
			// Header and footer rows, including the load-more footer, report
			// ITEM_VIEW_TYPE_HEADER_OR_FOOTER, so they never reach onListItemClick.
			int type = adapter.getItemViewType(position);
			if (type != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
				// The position becomes an index into the data. For example, with one header, a tap
				// at list position 3 is reported as 2.
				int offset = listView.getHeaderViewsCount();
				position -= offset;
				onListItemClick(listView, view, position, id);
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshList();
		}
	};

	private PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			loadList();
		}
	};

	private LoadMoreLayout.OnLoadMoreListener mLoadMoreListener = new LoadMoreLayout.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			loadList();
		}
	};

	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	private void refreshList() {
		if (!mRefreshListView.isRefreshing()) {
			onRefreshList();
		}
	}

	protected void onRefreshList() {
	}

	public void setRefreshing() {
		mRefreshListView.setRefreshing(true);
	}

	public void setRefreshCompleted() {
		mRefreshListView.onRefreshComplete();
	}

	public void setRefreshEnabled(boolean enable) {
		mRefreshListView.setPullToRefreshEnabled(enable);
	}

	/**
	 * The footer is put into its loading state before onLoadList is called, and subclasses end it
	 * through setLoadCompleted.
	 */
	private void loadList() {
		if (mLoadMoreLayout.canLoad()) {
			mLoadMoreLayout.setLoading();
			onLoadList();
		}
	}

	protected void onLoadList() {
	}

	public void setLoadCompleted(boolean finished) {
		mLoadMoreLayout.onLoadComplete(finished);
	}

	public void setLoadingLabel(CharSequence label) {
		mLoadMoreLayout.setLoadingLabel(label);
	}

	public void setLoadLabel(CharSequence label) {
		mLoadMoreLayout.setLoadLabel(label);
	}

	/**
	 * Enabling always picks automatic mode; use setAutoLoadEnabled(false) for manual loading.
	 */
	public void setLoadEnabled(boolean enabled) {
		mLoadMoreLayout.setMode(enabled ? LoadMoreLayout.MODE_AUTO : LoadMoreLayout.MODE_DISABLED);
	}

	public void setAutoLoadEnabled(boolean enabled) {
		mLoadMoreLayout.setMode(enabled ? LoadMoreLayout.MODE_AUTO : LoadMoreLayout.MODE_MANUAL);
	}

	public void setListAdapter(ListAdapter adapter) {
		mRefreshListView.setAdapter(adapter);
	}
}
