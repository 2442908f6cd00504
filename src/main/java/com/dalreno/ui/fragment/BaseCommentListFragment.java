/*
 * Builds a pull-to-refresh list with a load-more footer and routes its events to empty protected
 * hooks that subclasses override. A pull calls onListRefresh, a row tap calls onListItemClick, and
 * the footer's load-more callback calls onListLoad. Public setters let subclasses drive the
 * refresh indicator, the footer's mode and state, and an empty view that has three forms: hidden,
 * progress and text. Only the text form is clickable, and a tap on it calls onEmptyViewClick. The
 * list and footer are created in onCreateView, so the setters that touch them need that to have
 * run first.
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

public abstract class BaseCommentListFragment extends BaseFragment {
    private static final String TAG = BaseCommentListFragment.class.getSimpleName();

    private PullToRefreshListView mRefreshListView;
    private LoadMoreLayout mLoadMoreLayout;

    private View mEmptyView;
    private ProgressBar mEmptyProgress;
    private TextView mEmptyText;

    private View.OnClickListener mEmptyViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onEmptyViewClick();
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick((ListView) parent, view, position, id);
        }
    };

    private PullToRefreshBase.OnRefreshListener mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            onListRefresh();
        }
    };

    /**
     * This only puts the footer into its loading state; any onListLoad call comes through
     * mLoadMoreListener, not from here.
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

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.list_comment_content_ptr, container, false);

        mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        mLoadMoreLayout = new LoadMoreLayout(getActivity());
        mLoadMoreLayout.setOnLoadMoreListener(mLoadMoreListener);
        // The footer is added before any adapter is set, since older ListView versions accept
        // footers only before setAdapter; from then on the list wraps the adapter given to
        // setListAdapter in a HeaderViewListAdapter.
        mRefreshListView.getRefreshableView().addFooterView(mLoadMoreLayout);
        mRefreshListView.getRefreshableView().setHeaderDividersEnabled(false);
        mRefreshListView.getRefreshableView().setFooterDividersEnabled(false);

        mRefreshListView.setOnItemClickListener(mItemClickListener);
        mRefreshListView.setOnRefreshListener(mRefreshListener);
        mRefreshListView.setOnLastItemVisibleListener(mLastItemVisibleListener);

        return rootView;
    }

    protected void onListItemClick(ListView listView, View view, int position, long id) {
    }

    protected void onListRefresh() {
    }

    public void setRefreshing(boolean refreshEnabled) {
        if (refreshEnabled) {
            // true shows the library's refreshing state; false ends it through onRefreshComplete.
            mRefreshListView.setRefreshing();
        } else {
            mRefreshListView.onRefreshComplete();
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshListView.setPullToRefreshEnabled(enabled);
    }

    protected void onListLoad() {
    }

    public void setLoading() {
        mLoadMoreLayout.setLoading();
    }

    public void setLoadingFinished(boolean finished) {
        // false maps to STATE_RESET, not to a disabled footer, so more pages can still be
        // requested.
        int state = finished ? LoadMoreLayout.STATE_FINISHED : LoadMoreLayout.STATE_RESET;
        mLoadMoreLayout.setState(state);
    }

    public void setLoadingLabel(CharSequence labelText) {
        mLoadMoreLayout.setLoadingLabel(labelText);
    }

    public void setLoadLabel(CharSequence labelText) {
        mLoadMoreLayout.setLoadLabel(labelText);
    }

    public void setLoadEnabled(boolean enabled) {
        // The one-argument form uses automatic loading whenever loading is enabled.
        setLoadEnabled(enabled, true);
    }

    /**
     * Mode mapping: disabled is MODE_DISABLED, enabled with auto MODE_AUTO, and enabled without
     * auto MODE_MANUAL.
     */
    public void setLoadEnabled(boolean enabled, boolean auto) {
        if (!enabled) {
            mLoadMoreLayout.setMode(LoadMoreLayout.MODE_DISABLED);
        } else if (auto) {
            mLoadMoreLayout.setMode(LoadMoreLayout.MODE_AUTO);
        } else {
            mLoadMoreLayout.setMode(LoadMoreLayout.MODE_MANUAL);
        }
    }

    protected void onEmptyViewClick() {
    }

    public void setEmptyViewShown(boolean shown) {
        setEmptyViewShown(shown, true);
    }

    public void setEmptyViewShown(boolean shown, boolean progress) {
        // Does nothing while the progress bar or the text view is null, so calls made before both
        // exist have no effect.
        if (mEmptyProgress != null && mEmptyText != null) {
            if (!shown) {
                mEmptyText.setVisibility(View.GONE);
                mEmptyProgress.setVisibility(View.GONE);
                mEmptyView.setClickable(false);
                // The listener is removed along with clickability, so a hidden view cannot call
                // onEmptyViewClick.
                mEmptyView.setOnClickListener(null);
            } else {
                if (progress) {
                    mEmptyProgress.setVisibility(View.VISIBLE);
                    mEmptyText.setVisibility(View.GONE);
                    mEmptyView.setClickable(false);
                    mEmptyView.setOnClickListener(null);
                } else {
                    mEmptyProgress.setVisibility(View.GONE);
                    mEmptyText.setVisibility(View.VISIBLE);
                    mEmptyView.setClickable(true);
                    // Only this text form takes taps, offering a retry through onEmptyViewClick
                    // when nothing is loading.
                    mEmptyView.setOnClickListener(mEmptyViewClickListener);
                }
            }
        }
    }

    public void setEmptyText(CharSequence content) {
        if (mEmptyText != null) {
            mEmptyText.setText(content);
        }
    }

    public void setListAdapter(ListAdapter adapter) {
        mRefreshListView.setAdapter(adapter);
    }

    public ListView getListView() {
        // Returns null before onCreateView has run; callers that use the result directly need the
        // view to exist.
        return mRefreshListView != null ? mRefreshListView.getRefreshableView() : null;
    }
}
