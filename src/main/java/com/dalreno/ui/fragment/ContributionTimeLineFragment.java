/*
 * Lists the signed-in user's contributions from a local cursor query and keeps that query in step
 * with network pages fetched through the base class's page loaders. Each network page that returns
 * content can restart cursor loader 0 with a new since id, taken from the last fetched status,
 * which in turn calls onLoadFinished again and may start another refresh or load-more step. A
 * local broadcast receiver, registered in onCreate and unregistered in onDestroy, redraws the rows
 * when a contribution attempt reports failure. Tapping a row opens its detail screen, and the
 * adapter's retry and delete actions act on the provider row behind it.
 */
package com.dalreno.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.dalreno.Constants;
import com.dalreno.R;
import com.dalreno.loader.ContributionStatusLoader;
import com.dalreno.loader.NetworkRequestLoaderResult;
import com.dalreno.manager.ContributeManager;
import com.dalreno.model.ContributeStatus;
import com.dalreno.model.PictureInfo;
import com.dalreno.model.WrapperList;
import com.dalreno.provider.StatusesContract;
import com.dalreno.provider.util.ContributionsUtils;
import com.dalreno.ui.activity.ContributionContentActivity;
import com.dalreno.ui.adapter.ContributionListAdapter;
import com.dalreno.ui.widget.OnItemActionListener;
import com.dalreno.util.CursorUtils;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Shows the user's contributions from a local cursor loader (id 0) and pages them from the network
 * through the page loaders of the base class (LOADER_REFRESH refreshes, LOADER_LOAD loads more).
 */
public class ContributionTimeLineFragment extends AbstractTimeLineFragment<NetworkRequestLoaderResult<ContributeStatus>>
        implements LoaderManager.LoaderCallbacks<Cursor>, OnItemActionListener {

    private static final String TAG = ContributionTimeLineFragment.class.getSimpleName();

    /**
     * Bundle key under which the cursor loader's lower bound is passed to onCreateLoader, both on
     * first init and on every restart.
     */
    private static final String ARG_SINCE_ID = "since_id";

    private CursorAdapter mListAdapter;

    private boolean mAlreadyRunOnce = false;

    /**
     * Reacts only to failures: a missing result extra defaults to false and counts as a failure,
     * and the adapter then redraws its rows from the current cursor.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean succeeded = intent.getBooleanExtra("com.dalreno.extra.CONTRIBUTE_MANAGER.RESULT", false);
            if (!succeeded && mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    private LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(getActivity());
    }

    private int getDefaultPageCount() {
        return Constants.PAGE_COUNT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.dalreno.action.CONTRIBUTE_MANAGER.CONTRIBUTE_COMPLETED");
            // The filter matches only intents that carry both this action and this MIME type. A
            // malformed type throws before registerReceiver runs, so the receiver then stays
            // unregistered.
            filter.addDataType("vnd.android.cursor.item/vnd.com.dalreno.statusesstatuses_contributions");

            getLocalBroadcastManager().registerReceiver(mReceiver, filter);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Resources res = getResources();
        getListView().setDivider(res.getDrawable(android.R.color.transparent));
        getListView().setDividerHeight(res.getDimensionPixelOffset(R.dimen.margin_small));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListAdapter = new ContributionListAdapter(getActivity(), this);
        setListAdapter(mListAdapter);

        // The since id is passed through the loader args so that onCreateLoader can build the
        // query from it. If loader 0 already exists, for example after a configuration change,
        // initLoader reuses it and ignores these args.
        long sinceId = ContributionsUtils.getSinceId(getActivity(), 0, getDefaultPageCount());

        Bundle args = new Bundle();
        args.putLong(ARG_SINCE_ID, sinceId);
        getLoaderManager().initLoader(0, args, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getLocalBroadcastManager().unregisterReceiver(mReceiver);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        long sinceId = args.getLong(ARG_SINCE_ID);
        // Each restart with new args builds a fresh query here, so the since id in the newest args
        // decides which rows the list shows.
        return ContributionsUtils.createLoaderSinceCid(getActivity(), sinceId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // No rows starts a network refresh. The first non-empty load shows the refresh indicator
        // and refreshes too.
        // Later loads with fewer than 20 rows switch to the load-more state.
        int count = data.getCount();
        // The cursor is swapped in before branching, so any rows already stored stay visible while
        // a network refresh runs. For example, a first load of 5 rows shows them, turns on the
        // refresh indicator and refreshes. A later load of 5 rows switches to the load-more state.
        mListAdapter.swapCursor(data);
        if (count == 0) {
            onListRefresh();
        } else {
            setEmptyViewShown(true, false);
            if (!mAlreadyRunOnce) {
                setRefreshing(true);
                // the list's setRefreshing() only shows the spinner
                onListRefresh();
            } else if (count < getDefaultPageCount()) {
                setLoading();
            }
        }
        // Set after every load, including empty ones, so only the first non-empty load that comes
        // before any other load forces a refresh. An empty load refreshes every time.
        mAlreadyRunOnce = true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mListAdapter.swapCursor(null);
    }

    @Override
    protected Bundle onCreatePageLoaderArgs(int id) {
        // Keeps the base class's page-loader arguments unchanged.
        return super.onCreatePageLoaderArgs(id);
    }

    @Override
    protected Loader<NetworkRequestLoaderResult<ContributeStatus>> onCreatePageLoader(int id, Bundle args) {
        Loader<NetworkRequestLoaderResult<ContributeStatus>> loader;
        // The LOADER_LOAD block breaks only when the list has rows. With an empty adapter, control
        // falls through into default and the base class creates the loader. Case order in the
        // source does not affect which label matches.
        switch (id) {
            case LOADER_LOAD: {
                int count = mListAdapter.getCount();
                int lastIndex = count - 1;
                if (lastIndex >= 0) {
                    Cursor cursor = (Cursor) mListAdapter.getItem(lastIndex);
                    // Load-more fetches entries older than the "cid" of the last row currently
                    // shown, with the other bound left at zero.
                    long lastId = CursorUtils.getLongOrThrow(cursor, "cid");
                    long firstId = 0;
                    loader = new ContributionStatusLoader(getActivity(), firstId, lastId, getDefaultPageCount());
                    break;
                }
            }
            default: {
                loader = super.onCreatePageLoader(id, args);
                break;
            }
            case LOADER_REFRESH: {
                // A refresh passes zero for both bounds, so it asks for the newest page.
                long lastId = 0;
                long firstId = 0;
                loader = new ContributionStatusLoader(getActivity(), lastId, firstId, getDefaultPageCount());
                break;
            }
        }
        return loader;
    }

    @Override
    protected boolean shouldFinishPageLoading(Loader<NetworkRequestLoaderResult<ContributeStatus>> loader, NetworkRequestLoaderResult<ContributeStatus> data) {
        // Paging counts as finished when the result is null or empty, or when the page came back
        // shorter than the loader's page count. For example, with a page count of 20, a page of 20
        // items leaves paging open, while 7 items finishes it.
        boolean finished = true;
        WrapperList<ContributeStatus> wrapperList = data.data;
        if (wrapperList != null) {
            if (wrapperList.hasContent()) {
                List<ContributeStatus> statusList = wrapperList.getContent();
                ContributionStatusLoader contributionStatusLoader = (ContributionStatusLoader) loader;
                finished = contributionStatusLoader.getPageCount() > statusList.size();
            }
        }
        return finished;
    }

    @Override
    protected void onPageLoadFinished(Loader<NetworkRequestLoaderResult<ContributeStatus>> loader, NetworkRequestLoaderResult<ContributeStatus> data) {
        WrapperList<ContributeStatus> wrapperList = data.data;
        if (wrapperList != null && wrapperList.hasContent()) {
            List<ContributeStatus> statusList = wrapperList.getContent();
            // The cursor is re-queried from the last fetched status's id on every load-more,
            // whenever the list is still empty, and whenever the page was full. A partial refresh
            // page with rows already shown leaves the cursor loader alone.
            if ((loader.getId() == LOADER_LOAD) ||
                    mListAdapter.isEmpty() ||
                    !shouldFinishPageLoading(loader, data)) {
                ContributeStatus status = statusList.get(statusList.size() - 1);
                Bundle args = new Bundle();
                args.putLong(ARG_SINCE_ID, status.getId());
                getLoaderManager().restartLoader(0, args, this);
            }
        } else if (mListAdapter.getCount() < getDefaultPageCount()) {
            setLoading();
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        ListAdapter listAdapter = listView.getAdapter();
        int viewType = listAdapter.getItemViewType(position);
        // Header/footer rows and rows without a "cid" do not open the detail screen.
        if (viewType != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
            Cursor cursor = (Cursor) listAdapter.getItem(position);
            boolean isNull = CursorUtils.isNullOrThrow(cursor, "cid");
            if (!isNull) {
                // 列表项构造
                ContributeStatus status = new ContributeStatus();
                status.setStatus(CursorUtils.getIntOrThrow(cursor, "state"));
                status.setId(CursorUtils.getLongOrThrow(cursor, "cid"));
                status.setReleaseTime(CursorUtils.getStringOrThrow(cursor, "_timestamp"));
                status.setContent(CursorUtils.getStringOrThrow(cursor, "content"));
                status.setReply(CursorUtils.getStringOrThrow(cursor, "reply"));
                status.setIsReply(CursorUtils.getStringOrThrow(cursor, "isReply"));
                String pictures = CursorUtils.getStringOrThrow(cursor, "pictures");
                // The anonymous TypeToken subclass keeps the generic type List<PictureInfo>, which
                // Gson needs to decode the pictures JSON into PictureInfo objects.
                Type type = new TypeToken<List<PictureInfo>>() {
                }.getType();
                List<PictureInfo> pictureInfoList = JSONUtils.fromJson(pictures, type);
                status.setPicLinkList(pictureInfoList);

                Intent intent = new Intent(getActivity(), ContributionContentActivity.class);
                // The detail activity gets the whole status as JSON, and the row id for local updates.
                intent.putExtra("com.dalreno.extra.status_json", JSONUtils.toJson(status));
                intent.putExtra(ContributionContentActivity.EXTRA_ROW_ID, id);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemAction(View v, int action, int position) {
        // ACTION_RETRY resubmits this row and ACTION_DELETE deletes it. Any other action code is
        // ignored.
        long rowId = mListAdapter.getItemId(position);
        Uri uri = ContentUris.withAppendedId(StatusesContract.Contributions.CONTENT_URI, rowId);
        switch (action) {
            case ContributionListAdapter.ACTION_RETRY: {
                // Resubmitting reuses the existing row through its URI, the same path the compose
                // screen uses after inserting a new draft.
                ContributeManager.getInstance(getActivity()).startContribute(uri);
                break;
            }
            case ContributionListAdapter.ACTION_DELETE: {
                ContentResolver cr = getActivity().getContentResolver();
                cr.delete(uri, null, null);
                break;
            }
        }
    }
}
