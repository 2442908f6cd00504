/*
 * Lists device contacts that can receive an SMS invitation, narrowed by a search box. Loader id 0
 * supplies the cursor from AndroidContactsUtils, and each change of the query restarts it with the
 * text as filter. onLoadFinished swaps the cursor into the adapter, refreshes the menu and updates
 * the empty view. Tapping a row opens an SMS composer addressed to that row's number, with the
 * invitation text prefilled. The hosting ContactsInvitationActivity reports the end of its
 * contacts upload through notifyUploadCompleted and forwards back presses, which first collapse an
 * open search.
 */
package com.dalreno.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalreno.R;
import com.dalreno.provider.util.AndroidContactsUtils;
import com.dalreno.ui.activity.ContactsInvitationActivity;
import com.dalreno.util.ContactNameUtils;
import com.dalreno.util.CursorUtils;

public class ContactsInvitationFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener, ContactsInvitationActivity.ContactsUploadObserver,
        ContactsInvitationActivity.OnBackPressedListener {

    private static final String TAG = ContactsInvitationFragment.class.getSimpleName();

    /**
     * With EXTRA_MESSAGE this builds the ACTION_SENDTO intent: the scheme addresses an SMS
     * recipient and the extra carries the message body.
     */
    private static final String URI_SCHEME = "smsto";
    private static final String EXTRA_MESSAGE = "sms_body";

    /**
     * Bundle key under which onQueryTextChange hands the search text to onCreateLoader.
     */
    private static final String LOADER_ARG_FILTER = "loader_arg_filter";

    private Adapter mListAdapter;
    /**
     * Null until the upload finishes; afterwards it holds the text that the empty view shows.
     */
    private AttachInfo mAttachInfo;
    private SearchView mSearchView;
    /**
     * Empty view holding a progress bar and a text; the bar stays visible until
     * updateViewsIfNeeded swaps it for the text.
     */
    private View mEmptyView;
    private ProgressBar mEmptyProgress;
    private TextView mEmptyText;
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_content, container, false);

        mEmptyView = rootView.findViewById(android.R.id.empty);
        mEmptyProgress = (ProgressBar) mEmptyView.findViewById(R.id.progress);
        mEmptyText = (TextView) mEmptyView.findViewById(R.id.text);
        // The cast requires the text's parent to be a FrameLayout; the text is centred
        // horizontally and pushed down by margin_xlarge.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mEmptyText.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = getResources().getDimensionPixelOffset(R.dimen.margin_xlarge);
        mEmptyText.setLayoutParams(params);

        mListView = (ListView) rootView.findViewById(R.id.list);
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(this);
        mListView.setDivider(null);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts without a cursor. It must exist before the menu is prepared, since
        // onPrepareOptionsMenu reads whether it is empty.
        mListAdapter = new Adapter(getActivity(), null);
        mListView.setAdapter(mListAdapter);

        // Null args mean no filter on the first load; onQueryTextChange restarts the same id 0, so
        // each result replaces the previous list.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.contacts, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        // Searching stays disabled while no contacts are loaded; each load prepares the menu again.
        menuItem.setEnabled(!mListAdapter.isEmpty());

        mSearchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the action view when the collapsed search icon is tapped.
                mSearchView.onActionViewExpanded();
            }
        });
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Every keystroke restarts loader 0 with the current text, including an empty string when
        // the box is cleared; returning false leaves the SearchView's default handling in place.
        Bundle args = new Bundle();
        args.putString(LOADER_ARG_FILTER, s);
        getLoaderManager().restartLoader(0, args, this);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Up first collapses an expanded search, as a back press does.
            case android.R.id.home:
                if (onBackPressed()) {
                    handled = true;
                    break;
                }
                // not consumed by the search view: fall through to the default handling
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the activity that the press was consumed; with the search collapsed
        // or not yet created, the activity handles it.
        if (mSearchView != null && !mSearchView.isIconified()) {
            mSearchView.onActionViewCollapsed();
            return true;
        }

        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String filterQuery = null;
        if (args != null) {
            filterQuery = args.getString(LOADER_ARG_FILTER, null);
        }
        // filterQuery is null on the first load and the typed text on later ones.
        return AndroidContactsUtils.createInvitationLoader(getActivity(), filterQuery);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor, unlike changeCursor, does not close the old cursor, which stays owned by the
        // loader.
        mListAdapter.swapCursor(data);
        // The search action follows the rows shown; an open search keeps its menu.
        if (mSearchView == null || mSearchView.isIconified())
            getActivity().supportInvalidateOptionsMenu();

        updateViewsIfNeeded();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the list stops reading it once the loader releases it.
        mListAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) mListAdapter.getItem(position);
        // Throws if the loader's cursor has no phone_number column. The number is encoded as the
        // URI's scheme-specific part.
        String phoneNumber = CursorUtils.getStringOrThrow(cursor, "phone_number");

        // Uri.fromParts encodes the number as the scheme-specific part, so characters such as '+'
        // or spaces survive in the smsto URI.
        Uri smsToUri = Uri.fromParts(URI_SCHEME, phoneNumber, null);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra(EXTRA_MESSAGE, getString(R.string.invitation_sms_content));
        startActivity(intent);
    }

    @Override
    public void notifyUploadCompleted(Exception e) {
        // A failed upload shows the exception's message as the empty text; a successful one shows
        // contacts_invitation_empty.
        mAttachInfo = new AttachInfo();
        if (e != null) {
            mAttachInfo.result = false;
            mAttachInfo.emptyText = e.getMessage();
        } else {
            mAttachInfo.result = true;
            mAttachInfo.emptyText = getString(R.string.contacts_invitation_empty);
        }
        updateViewsIfNeeded();
    }

    /**
     * An expanded search always shows the no-result text, since an empty list then means the
     * filter matched nothing. Otherwise the upload's text is shown once it is known and the
     * fragment is visible; if neither holds, the progress bar keeps spinning.
     */
    private void updateViewsIfNeeded() {
        if (mSearchView != null && !mSearchView.isIconified()) {
            mEmptyProgress.setVisibility(View.GONE);
            mEmptyText.setVisibility(View.VISIBLE);
            mEmptyText.setText(R.string.contacts_no_result);
        } else if (mAttachInfo != null && isVisible()) {
            mEmptyProgress.setVisibility(View.GONE);
            mEmptyText.setVisibility(View.VISIBLE);
            mEmptyText.setText(mAttachInfo.emptyText);
        }
    }

    /**
     * Binds each cursor row to a name, a number and an optional letter heading; rows must arrive
     * ordered by sort key for the headings to group them.
     */
    private static class Adapter extends CursorAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;
        /**
         * Its first character is the default passed to ContactNameUtils together with each row's
         * sort key.
         */
        private final String mWildcardChar;

        /**
         * Column indexes in the current cursor, refreshed on each non-null swap.
         */
        private int mDisplayNameColumn;
        private int mPhoneNumberColumn;
        private int mSortKeyColumn;

        public Adapter(Context context, Cursor c) {
            super(context, c, 0);
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mWildcardChar = context.getString(R.string.wildcard_number);
            findColumnsIfNeeded(c);
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            // Indexes are looked up before the swap so they match the new cursor before any of its
            // rows is bound; a cursor missing any of the three columns throws
            // IllegalArgumentException here.
            findColumnsIfNeeded(newCursor);
            return super.swapCursor(newCursor);
        }

        private void findColumnsIfNeeded(Cursor cursor) {
            // A null cursor keeps the old indexes, which go unused until a new cursor arrives.
            if (cursor != null) {
                mDisplayNameColumn = cursor.getColumnIndexOrThrow("display_name");
                mPhoneNumberColumn = cursor.getColumnIndexOrThrow("phone_number");
                mSortKeyColumn = cursor.getColumnIndexOrThrow("sort_key");
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(R.layout.list_item_contact_invitation, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder is created once per inflated row view and cached in its tag, so recycled
            // views skip the findViewById calls.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            // Name and number are read before shouldShowSectionTitle runs, because its getItem
            // call moves this same cursor to the previous row.
            holder.displayNameText.setText(cursor.getString(mDisplayNameColumn));
            holder.phoneNumberText.setText(cursor.getString(mPhoneNumberColumn));

            String firstChar = getFirstChar(cursor);
            boolean showTitle = shouldShowSectionTitle(firstChar, cursor.getPosition());
            holder.titleText.setText(firstChar);
            // A row either opens a group with its heading or shows the divider instead. For sort
            // keys starting A, A, B, rows 0 and 2 show headings and row 1 shows a divider.
            holder.titleText.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            holder.listDivider.setVisibility(showTitle ? View.GONE : View.VISIBLE);
        }

        private String getFirstChar(Cursor cursor) {
            String sortKey = cursor.getString(mSortKeyColumn);
            char defChar = mWildcardChar.charAt(0);
            return String.valueOf(ContactNameUtils.getFirstLetterOfSortKey(sortKey, defChar));
        }

        /**
         * Compares the letter with that of the row above, and position 0 always shows its heading;
         * the shared cursor is left on position - 1.
         */
        private boolean shouldShowSectionTitle(String firstChar, int position) {
            boolean show = true;
            if (position > 0) {
                Cursor lastCursor = (Cursor) getItem(position - 1);
                if (firstChar.equals(getFirstChar(lastCursor))) {
                    show = false;
                }
            }
            return show;
        }

        private static class ViewHolder {

            TextView titleText;
            ImageView listDivider;
            TextView displayNameText;
            TextView phoneNumberText;

            ViewHolder(View view) {
                titleText = (TextView) view.findViewById(R.id.title);
                listDivider = (ImageView) view.findViewById(R.id.image);
                displayNameText = (TextView) view.findViewById(R.id.nickname);
                phoneNumberText = (TextView) view.findViewById(R.id.remark);
            }

        }

    }

    /**
     * Outcome of the contacts upload; emptyText is what updateViewsIfNeeded puts in the empty
     * view.
     */
    private static class AttachInfo {

        boolean result;
        String emptyText;

    }

}
