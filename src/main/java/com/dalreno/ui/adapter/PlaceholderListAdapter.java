/*
 * Wraps a ListAdapter and adds footer views after its rows, the last of which is a blank
 * placeholder. When the placeholder is drawn, it is resized so the list can always fill its
 * height. Positions below the wrapped count go to the wrapped adapter, and the rest index into the
 * footer list. Data-set observers are registered only on the wrapped adapter, so footer changes
 * alone raise no notification. An optional pinned header view's height is counted as space already
 * taken.
 */
package com.dalreno.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

public class PlaceholderListAdapter implements WrapperListAdapter {

    private final ListAdapter mAdapter;
    private View mPinnedHeaderView;


    /**
     * Holds a footer view. In this adapter, data is always null and isSelectable is always true.
     */
    public class FixedViewInfo {
        public View view;
        public Object data;
        public boolean isSelectable;
    }
    private ArrayList<FixedViewInfo> mFooterViewInfos;

    public PlaceholderListAdapter(Context context, ListAdapter adapter) {
        mAdapter = adapter;
        mFooterViewInfos = new ArrayList<FixedViewInfo>();
        init(context);
    }

    /**
     * Width MATCH_PARENT, height WRAP_CONTENT. The params must exist, because getView
     * resizes the placeholder and throws without them.
     */
    private void init(Context context) {
        View placeholder = new View(context);
        placeholder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // Added first and with placeholder true, so it stays at the end of the footer list.
        addFooterView(placeholder, true);
    }

    public void setPinnedHeaderView(View view) {
        mPinnedHeaderView = view;
    }

    public void addFooterView(View v) {
        addFooterView(v, false);
    }

    /**
     * Other footers go in just before the last entry, which needs the placeholder to exist
     * already: [P], then add A gives [A, P], then add B gives [A, B, P].
     */
    private void addFooterView(View v, boolean placeholder) {
        FixedViewInfo info = new FixedViewInfo();
        info.view = v;
        info.data = null;
        info.isSelectable = true;

        if (placeholder) {
            mFooterViewInfos.add(info);
        } else {
            mFooterViewInfos.add(mFooterViewInfos.size() - 1, info);
        }
    }

    public int getPlaceholdersCount() {
        return mFooterViewInfos.size();
    }

    public boolean hasStableIds() {
        if (mAdapter != null) {
            return mAdapter.hasStableIds();
        }
        return false;
    }

    /**
     * Footers do not count, so a wrapper around an empty adapter reports empty even while it shows
     * the placeholder.
     */
    public boolean isEmpty() {
        return (mAdapter == null || mAdapter.isEmpty());
    }

    /**
     * E.g. 5 wrapped rows plus the placeholder and one extra footer gives 7.
     */
    public int getCount() {
        int count = 0;

        if (mAdapter != null) {
            count += mAdapter.getCount();
        }
        count += getPlaceholdersCount();

        return count;
    }

    public boolean areAllItemsEnabled() {
        if (mAdapter != null) {
            return mAdapter.areAllItemsEnabled();
        }
        else {
            return true;
        }
    }

    /**
     * Footer positions are always disabled, so they take no clicks.
     */
    public boolean isEnabled(int position) {
        if (mAdapter != null && position < mAdapter.getCount())
            return mAdapter.isEnabled(position);
        return false;
    }

    public Object getItem(int position) {
        int adapterCount = 0;
        if (mAdapter != null) {
            adapterCount = mAdapter.getCount();
            if (position < adapterCount) {
                return mAdapter.getItem(position);
            }
        }

        // Footer data is always null here.
        return mFooterViewInfos.get(position - adapterCount).data;
    }

    public long getItemId(int position) {
        if (mAdapter != null && position < mAdapter.getCount()) {
            return mAdapter.getItemId(position);
        }

        // Footers get -1 as their id.
        return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int adapterCount = 0;
        if (mAdapter != null) {
            adapterCount = mAdapter.getCount();
            if (position < adapterCount) {
                return mAdapter.getView(position, convertView, parent);
            }
        }

        View footer = mFooterViewInfos.get(position - adapterCount).view;

        // Only the last position, the placeholder, is resized. Other footers are returned
        // unchanged.
        if (position == getCount() - 1) {
            ViewGroup.LayoutParams lp;
            if (parent instanceof ListView) {
                ListView listView = (ListView) parent;
                int headers = listView.getHeaderViewsCount();
                int fixedSize = mPinnedHeaderView != null ? mPinnedHeaderView.getHeight() : 0;
                int first = listView.getFirstVisiblePosition();
                int last = listView.getLastVisiblePosition();
                // If the first visible position still lies within the ListView's own headers, the
                // heights of visible children from position headers to last are summed. E.g.
                // pinned header 40, headers 1, first 0, last 3 and three 60px rows gives 220, so
                // an 800px list sets the placeholder to 580.
                if (headers >= first) {
                    for (int i = headers; i <= last; i ++) {
                        fixedSize += listView.getChildAt(i - first).getHeight();
                    }
                } else {
                    // Once scrolled past the headers, the whole list height counts as taken, so
                    // the placeholder height becomes 0.
                    fixedSize = listView.getHeight();
                }
                lp = footer.getLayoutParams();
                if (lp != null) {
                    lp.height = listView.getHeight() - fixedSize;
                } else {
                    throw new IllegalArgumentException("the layout parameters is not set.");
                }
            } else {
                throw new IllegalArgumentException("the parent is not a ListView.");
            }
        }
        return footer;
    }

    public int getItemViewType(int position) {
        if (mAdapter != null && position < mAdapter.getCount()) {
            return mAdapter.getItemViewType(position);
        }

        // Footers are not recycled, so the same view objects come back each time.
        return BaseAdapter.IGNORE_ITEM_VIEW_TYPE;
    }

    public int getViewTypeCount() {
        if (mAdapter != null)
            return mAdapter.getViewTypeCount();
        return 1;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        if (mAdapter != null)
            mAdapter.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(observer);
    }

    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }
}
