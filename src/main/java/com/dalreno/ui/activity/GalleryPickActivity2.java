/*
 * Shows gallery images full screen in a ViewPager so the user can check or uncheck each one before
 * picking. With no start index in the intent, the pages are the initial choice list. Otherwise a
 * CursorLoader queries CONTENT_URI, optionally filtered by bucket and sorted newest-modified
 * first, and hands its cursor to a CursorPagerAdapter. onPageSelected keeps the "n/total" title
 * and the checkbox in step with the current page, and checkbox taps go through setImageChecked.
 * Tapping an image toggles the toolbar and action bar together. Back and up return the current
 * checked list as the result.
 */
package com.dalreno.ui.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.ui.widget.OnItemActionListener;
import com.dalreno.util.CursorUtils;
import com.dalreno.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryPickActivity2 extends BaseGalleryActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener, OnItemActionListener {
    private static final String TAG = GalleryPickActivity2.class
            .getSimpleName();

    /**
     * Bucket filter for browse mode; a null or empty value makes onCreateLoader query every image.
     */
    public static final String EXTRA_BUCKET_ID = "com.dalreno.extra.gallery.bucket_id";
    /**
     * Cursor position of the first page; when absent, getStartIndex returns -1, which selects
     * preview mode in onCreate.
     */
    public static final String EXTRA_START_INDEX = "com.dalreno.extra.gallery.start_index";

    private ViewPager mViewPager;
    private View mToolbar;
    private CheckBox mCheckBox;
    /**
     * Set after the first onLoadFinished, so later reloads of the same loader keep the current
     * page instead of jumping back to the start index.
     */
    private boolean mCursorLoaded = false;

    /**
     * Carries no start index, so onCreate pages over exactly these URIs rather than querying the
     * provider.
     */
    public static final Intent createPreviewIntent(Context context,
                                                   ArrayList<Uri> checkedImages) {
        final Intent intent = new Intent(context, GalleryPickActivity2.class);
        intent.putParcelableArrayListExtra(
                "com.dalreno.extra.gallery.init_choice_list", checkedImages);
        return intent;
    }

    /**
     * position is read as an index into the loader's newest-first order and is clamped to the last
     * row once the cursor arrives.
     */
    public static final Intent createBrowseIntent(Context context,
                                                  ArrayList<Uri> checkedImages, String bucketId, int position) {
        final Intent intent = new Intent(context, GalleryPickActivity2.class);
        intent.putParcelableArrayListExtra(
                "com.dalreno.extra.gallery.init_choice_list", checkedImages);
        intent.putExtra(EXTRA_BUCKET_ID, bucketId);
        intent.putExtra(EXTRA_START_INDEX, position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery_picker_2);

        ActionBarCompat.setHomeAsUpIndicator(this, R.drawable.menu_back);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(this);

        mToolbar = findViewById(R.id.toolbar);
        mCheckBox = (CheckBox) findViewById(R.id.check_box);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap has toggled the box; a refused check is undone.
                final Uri uri = ((BasePagerAdapter) mViewPager.getAdapter())
                        .getImageContentUri(mViewPager.getCurrentItem());
                // The row id is the URI's last path segment, e.g. .../images/media/42 gives 42; a
                // non-numeric segment would throw NumberFormatException.
                if (!setImageChecked(Long.valueOf(uri.getLastPathSegment()), mCheckBox.isChecked())) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                }
            }
        });

        // A negative index means preview mode; any value of 0 or more means browse mode.
        final int startIndex = getStartIndex();
        if (startIndex < 0) {
            final List<Uri> uris = getInitChoiceList();
            // The first URI fixes the initial checkbox state, so preview mode needs a non-empty
            // list; an empty one throws IndexOutOfBoundsException here.
            final Uri uri = uris.get(0);
            final Long rowId = Long.valueOf(uri.getLastPathSegment());
            final ListPagerAdapter adapter = new ListPagerAdapter(this,
                    getInitChoiceList(), this);

            mViewPager.setAdapter(adapter);

            mCheckBox.setChecked(isItemChecked(rowId));
            mViewPager.setCurrentItem(0);
            // Already on page 0, so no page-selected call gives the title.
            onPageSelected(0);
        } else {
            // Starts with no cursor, so getCount is 0 until onLoadFinished swaps one in.
            final CursorPagerAdapter adapter = new CursorPagerAdapter(this,
                    null, this);
            mViewPager.setAdapter(adapter);

            // Loader id 0 is the only loader; its callbacks are the three methods below.
            getSupportLoaderManager().initLoader(0, null, this);
        }
    }

    /**
     * Back and up hand the edited selection back, as 完成 does with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        setSelectionResult();
        super.onBackPressed();
    }

    @Override
    protected boolean onPrepareNavigateUp() {
        setSelectionResult();
        return super.onPrepareNavigateUp();
    }

    /**
     * The code is RESULT_CANCELED, but the intent still carries the edited checked list under
     * EXTRA_DATA, so the caller can sync the selection.
     */
    private void setSelectionResult() {
        setResult(RESULT_CANCELED, new Intent().putParcelableArrayListExtra(EXTRA_DATA, getCheckedImages()));
    }

    private int getStartIndex() {
        return getIntent().getIntExtra(EXTRA_START_INDEX, -1);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final Intent intent = getIntent();

        String selection = null;
        String[] selectionArgs = null;
        final String bucketId = intent.getStringExtra(EXTRA_BUCKET_ID);
        if (!TextUtils.isEmpty(bucketId)) {
            selection = ImageColumns.BUCKET_ID + "=?";
            selectionArgs = new String[]{bucketId};
        }

        // The start index counts positions in this order, so a caller's position must come from
        // the same sort.
        final String sortOrder = ImageColumns.DATE_MODIFIED + " DESC";

        return new CursorLoader(this, CONTENT_URI, null, selection,
                selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        final CursorPagerAdapter adapter = (CursorPagerAdapter) mViewPager
                .getAdapter();
        adapter.swapCursor(data);

        // Positioning happens only on the first load with rows. Example: start index 7 with 5 rows
        // gives lastPosition 4, so page 4 and title "5/5". A first load with 0 rows still sets
        // mCursorLoaded, so a later non-empty load leaves the pager at page 0.
        if (!mCursorLoaded && data.getCount() > 0) {
            int startIndex = getStartIndex();
            final int lastPosition = data.getCount() - 1;
            if (startIndex > lastPosition) {
                startIndex = lastPosition;
            }
            // false jumps straight to the page without the scroll animation.
            mViewPager.setCurrentItem(startIndex, false);
            // The pager calls onPageSelected only on a change of page, not for the page it is on.
            onPageSelected(startIndex);
        }
        mCursorLoaded = true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        final CursorPagerAdapter adapter = (CursorPagerAdapter) mViewPager
                .getAdapter();
        // Detaching the cursor the loader is discarding drops the count to 0, so no page reads it
        // afterwards.
        adapter.swapCursor(null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Also called directly from onCreate and onLoadFinished. Example: position 2 of 10 pages
        // gives the title "3/10".
        final BasePagerAdapter adapter = (BasePagerAdapter) mViewPager
                .getAdapter();

        final String title = String.format("%d/%d", position + 1,
                adapter.getCount());
        ActionBarCompat.setTitle(this, title);

        final Uri uri = adapter.getImageContentUri(position);
        // getImageContentUri gives null in cursor mode when there is no cursor or the position is
        // out of range; the checkbox then keeps its state.
        if (uri != null) {
            final Long rowId = Long.valueOf(uri.getLastPathSegment());
            mCheckBox.setChecked(isItemChecked(rowId));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onItemAction(View view, int action, int position) {
        toggleFullscreenMode();
    }

    /**
     * Visibility is worked out from the action bar's state before it is toggled, so the toolbar
     * ends up matching it: showing gives both hidden, hidden gives both shown.
     */
    private void toggleFullscreenMode() {
        final int visibility = ActionBarCompat.isShowing(this) ? View.GONE
                : View.VISIBLE;
        mToolbar.setVisibility(visibility);
        ActionBarCompat.toggleVisibility(this);
    }

    /**
     * Each page is a fresh PhotoView that is itself the page key and is removed in destroyItem.
     * Subclasses only supply the count and the content URI for a position.
     */
    private static abstract class BasePagerAdapter extends PagerAdapter
            implements PhotoViewAttacher.OnViewTapListener {

        private final OnItemActionListener mOnItemActionListener;
        private final ImageLoader mImageLoader;
        private final DisplayImageOptions mDisplayOptions;

        private PhotoView mPrimaryView;

        public BasePagerAdapter(Context context,
                                OnItemActionListener listener) {
            mOnItemActionListener = listener;
            mImageLoader = ImageLoader.getInstance();

            final DisplayImageOptions.Builder builder = ImageUtils.DefaultBuilderFactory
                    .createDisplayOptionsBuilder();
            // Full-size previews are kept out of both the memory and the disk cache.
            mDisplayOptions = builder.cacheInMemory(false)
                    .cacheOnDisk(false).build();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoView view = new PhotoView(container.getContext());
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // The image loads asynchronously into the view after it has been added to the pager.
            final String imageUri = getImageContentUri(position).toString();
            mImageLoader.displayImage(imageUri, view, mDisplayOptions);

            view.setOnViewTapListener(this);
            return view;
        }

        @Override
        public void onViewTap(View view, float x, float y) {
            // Action and position are always 0; the activity's onItemAction ignores them and only
            // toggles fullscreen.
            mOnItemActionListener.onItemAction(view, 0, 0);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            final View view = (View) object;
            container.removeView(view);
        }

        protected abstract Uri getImageContentUri(int position);

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            super.setPrimaryItem(container, position, object);

            // The pager calls this repeatedly for the same page, so only a change of page acts:
            // the page being left is reset to scale 1.0, and it shows unzoomed when the user
            // returns to it.
            if (mPrimaryView != object) {
                if (mPrimaryView != null) {
                    mPrimaryView.setScale(1.0f);
                }
                mPrimaryView = (PhotoView) object;
            }
        }

    }

    private static class CursorPagerAdapter extends BasePagerAdapter {

        private Cursor mCursor;

        private CursorPagerAdapter(Context context, Cursor cursor,
                                   OnItemActionListener listener) {
            super(context, listener);
            mCursor = cursor;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page. Without it, pages would
            // keep images from the old cursor's row order after swapCursor.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mCursor != null ? mCursor.getCount() : 0;
        }

        @Override
        protected Uri getImageContentUri(int position) {
            // moveToPosition returns false outside 0..count-1, which gives null rather than a
            // stale row.
            if (mCursor != null && mCursor.moveToPosition(position)) {
                final long rowId = CursorUtils.getLongOrThrow(mCursor,
                        ImageColumns._ID);
                return ContentUris.withAppendedId(CONTENT_URI, rowId);
            }
            return null;
        }

        public void swapCursor(Cursor newCursor) {
            // The identity check skips rebuilding the pages when the same cursor is delivered
            // again.
            if (mCursor != newCursor) {
                mCursor = newCursor;
                this.notifyDataSetChanged();
            }
        }

    }

    /**
     * Backs preview mode: pages are the given URIs in list order, and the count is the list size.
     */
    private static class ListPagerAdapter extends BasePagerAdapter {

        private final List<Uri> mList;

        private ListPagerAdapter(Context context, List<Uri> list,
                                 OnItemActionListener listener) {
            super(context, listener);

            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        protected Uri getImageContentUri(int index) {
            return mList.get(index);
        }

    }

}
