/*
 * Full-screen pager over picture URIs passed in the launching intent, starting at a given index.
 * The user can zoom, tap to show or hide the action bar, and delete the current picture after a
 * confirmation dialog. The activity and PreviewAdapter share one ArrayList of URIs: a delete
 * removes from it in place, and the adapter, which reads count and items straight from that list,
 * is told to rebuild its pages. After each delete the remaining list is set as the result, and the
 * screen closes once the list is empty. The title tracks the position as "current/total".
 */
package com.dalreno.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalreno.R;
import com.dalreno.ui.widget.OnItemActionListener;
import com.dalreno.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The activity is its own page-change listener, the adapter's tap listener and the click listener
 * for both dialog buttons.
 */
public class AlbumPreviewActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, OnItemActionListener, DialogInterface.OnClickListener {
    /**
     * Read with getParcelableArrayListExtra, so the caller must put it as a parcelable ArrayList
     * of Uri.
     */
    public static final String EXTRA_PICTURES = "com.dalreno.extra.gallery.pictures";
    public static final String EXTRA_START_INDEX = "com.dalreno.extra.gallery.start_index";

    @SuppressWarnings("unused")
    private static final String TAG = BaseGalleryActivity.class.getSimpleName();
    private static final String EXTRA_SLASH = "com.dalreno.extra.gallery";

    /**
     * PreviewAdapter holds this same list object. Removals here change what the pager shows once
     * notifyDataSetChanged runs.
     */
    private ArrayList<Uri> mPictureURIs;
    private PreviewAdapter mPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);
        ActionBarCompat.setHomeAsUpIndicator(this, R.drawable.menu_back);
        
        Intent data = getIntent();
        mPictureURIs = data.getParcelableArrayListExtra(EXTRA_PICTURES);

        mPagerAdapter = new PreviewAdapter(this, mPictureURIs, this);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        // Jumps without animation. ViewPager clamps an index past the end to the last page.
        mViewPager.setCurrentItem(data.getIntExtra(EXTRA_START_INDEX, 0), false);
        
        // For start index 0 the pager reports no page change, so the title is set directly here to
        // cover every start index.
        onPageSelected(mViewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        // For example, position 2 with 5 pages gives "3/5".
        String title = String.format("%d/%d", position+1, mPagerAdapter.getCount());
        ActionBarCompat.setTitle(this, title);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.album_preview, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // If there is no parent to navigate up to, the activity just finishes.
            if (!super.onSupportNavigateUp())
                finish();
            break;

        case R.id.action_delete:
            // The activity handles both buttons in onClick, where only the positive button acts.
            new AlertDialog.Builder(this).setTitle(R.string.prompt)
                    .setMessage(R.string.album_preview_delete_alert)
                    .setPositiveButton(R.string.confirm, this)
                    .setNegativeButton(R.string.cancel, this)
                    .show();
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            // Removes the URI of the page on screen from the shared list.
            mPictureURIs.remove(mViewPager.getCurrentItem());
            
            if (!updateResultAndFinishIfNeeded()) {
                // Because getItemPosition returns POSITION_NONE, every page is dropped and rebuilt
                // from the shorter list, and ViewPager clamps its index. With 3 pictures and the
                // last one deleted, the count becomes 2 and the index drops from 2 to 1.
                mPagerAdapter.notifyDataSetChanged();
                // The count changed but the index may not have, in which case no page-selected
                // callback comes, so the title is refreshed here.
                onPageSelected(mViewPager.getCurrentItem());
            }
            
            break;
        }
    }
    
    /**
     * The result is refreshed after every delete, so leaving at any point returns RESULT_OK with
     * the remaining URIs under "com.dalreno.extra.data". Returns true only when the list is empty
     * and the activity is finishing.
     */
    private boolean updateResultAndFinishIfNeeded() {
        Intent intent = getIntent();
        // getIntent() returns the same object as intent, so the extra ends up on the Intent passed
        // to setResult.
        getIntent().putParcelableArrayListExtra("com.dalreno.extra.data", mPictureURIs);
        setResult(RESULT_OK, intent);
        
        boolean finish = false;
        
        if (mPictureURIs.isEmpty()) {
            finish();
            finish = true;
        }
        
        return finish;
    }

    @Override
    public void onItemAction(View view, int action, int position) {
        // Any tap on a photo toggles the action bar. The action code and position are not used.
        ActionBarCompat.toggleVisibility(this);
    }

    /**
     * Builds one zoomable PhotoView page per URI and loads each image with Universal Image Loader,
     * showing a progress bar until the load ends.
     */
    private static class PreviewAdapter extends PagerAdapter {
        static final int ACTION_TAP_PHOTO_VIEW = 0;
        private final LayoutInflater mInflater;
        private final List<Uri> mPictureURIs;
        private final OnItemActionListener mOnItemActionListener;
        private final DisplayImageOptions mDisplayOptions;
        private View mPrimaryView;

        /**
         * One listener serves all pages. It finds each page's progress bar through the tag set on
         * the photo view in instantiateItem, so that tag must be set before displayImage is
         * called.
         */
        private SimpleImageLoadingListener mLoadingListener =
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ProgressBar progress = (ProgressBar) view.getTag(R.id.progress);
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ((ProgressBar) view.getTag(R.id.progress)).setVisibility(View.GONE);
                    }
                };

        public PreviewAdapter(Context context, ArrayList<Uri> pictureUris,
                OnItemActionListener listener) {
            mInflater = LayoutInflater.from(context);
            mPictureURIs = pictureUris;
            mOnItemActionListener = listener;
            // Starts from the project's default display options but turns off disk caching for
            // these images.
            mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder()
                    .cacheOnDisk(false)
                    .build();
        }
        
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-create all pages. The
            // delete flow needs this because positions shift after a removal.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mPictureURIs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Inflated without attaching and then added by hand. The view itself is the page key
            // that isViewFromObject compares.
            View view = mInflater.inflate(R.layout.layout_album, container, false);
            container.addView(view);

            ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.image);
            photoView.setTag(R.id.progress, progress);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // The position is fixed when the page is created. Pages are rebuilt after each
                    // delete, so it matches the list again.
                    mOnItemActionListener.onItemAction(view, ACTION_TAP_PHOTO_VIEW, position);
                }
            });

            String uri = mPictureURIs.get(position).toString();
            ImageLoader.getInstance().displayImage(uri, photoView, mDisplayOptions, mLoadingListener);
            
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // When another page becomes primary, the one that was primary before has its zoom
            // reset to 1, so going back to it shows it unzoomed.
            if (mPrimaryView != object) {
                if (mPrimaryView != null) {
                    ((PhotoView) mPrimaryView.findViewById(R.id.image)).setScale(1f);
                }
                
                mPrimaryView = (View) object;
            }
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
