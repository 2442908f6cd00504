/*
 * Full-screen pager over pictures described by PictureInfo objects from the intent, each page
 * showing the larger image fetched by its own request. getData sends one show request per picture
 * id. onComplete parses each reply into a PictureBigInfo, appends it to list and counts it in
 * mReplies. When every request has answered, it builds AlbumAdapter over list and moves to the
 * start index. Pages follow the order in which onComplete receives the replies, and the pager
 * stays empty until the last one arrives. onCreate toggles the action bar, so a bar that starts
 * shown is hidden.
 */
package com.dalreno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.model.PictureBigInfo;
import com.dalreno.model.PictureInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.ImagesAPI;
import com.dalreno.ui.widget.OnItemActionListener;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The activity is the page-change listener, the adapter's tap listener and the listener for every
 * image request.
 */
public class AlbumViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        OnItemActionListener, RequestListener {
    public static final String EXTRA_PICTURES = "com.dalreno.extra.gallery.pictures";
    public static final String EXTRA_START_INDEX = "com.dalreno.extra.gallery.start_index";

    @SuppressWarnings("unused")
    private static final String TAG = AlbumViewActivity.class.getSimpleName();
    private static final String EXTRA_SLASH = "com.dalreno.extra.gallery";

    /**
     * Holds only the id of the last request sent. Each request got its id as an argument when it
     * was sent.
     */
    private String picId;
    private List<PictureInfo> mPictureInfos;
    /**
     * Reassigned on each loop pass, so it ends up holding the wrapper of the last request.
     */
    private RequestListenerWrapper mRequestListener;
    private AlbumAdapter mPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Filled by onComplete and passed to AlbumAdapter as the same object. It has no entries until
     * replies arrive.
     */
    private List<PictureBigInfo> list = new ArrayList<PictureBigInfo>();
    private int mStartIndex=0;
	boolean isOver = false;
	/**
	 * Counts answers, both successful and failed, against the number of pictures.
	 */
	private int mReplies;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);
        // Flips whatever state the bar is in. A bar shown at start gets hidden, so the pictures
        // open full screen.
        ActionBarCompat.toggleVisibility(this);

        Intent data = getIntent();
        mPictureInfos = data.getParcelableArrayListExtra(EXTRA_PICTURES);
        mStartIndex = data.getIntExtra(EXTRA_START_INDEX, 0);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // Sends the requests. The pager has no adapter until onComplete has counted every reply.
        getData();
        mViewPager.setOnPageChangeListener(this);
    }


/**
 * Sends one request per picture, each with its own API object, listener wrapper and the default
 * account's token. isOver is raised when every request has answered, and only then are the pages
 * built.
 */
public void getData() {

	if (mPictureInfos != null) {
		int size=mPictureInfos.size();
		for(int i=0;i<size;i++) {
			PictureInfo pictureInfo = mPictureInfos.get(i);
			picId = pictureInfo.getPicId();
			AccountManager am = AccountManager.get(this);
			AuthToken token = am.getAuthToken(am.getDefaultAccount());
			ImagesAPI imagesApi = new ImagesAPI(this, token);
			mRequestListener = new RequestListenerWrapper(this);
			// picId is read here as an argument, so later reassignments in the loop do not affect
			// this request.
			imagesApi.show(picId, mRequestListener);
		}
	}

}


	@Override
	public void onComplete(Object response) {
		// Each response is parsed into a PictureBigInfo and appended to list, which the adapter
		// reads directly. A failed request comes here from onException with null.
		if (response != null) {
			Log.d("大图。。。。", response.toString());
			// The raw reply text is logged, then parsed into a PictureBigInfo with JSONUtils.
			PictureBigInfo pInfo = JSONUtils.fromJson(response.toString(),
					PictureBigInfo.class);
			list.add(pInfo);
		}
		// With 3 pictures where the second request fails, the counts 1, 2 and 3 give false, false
		// and true. list then holds 2 entries, so the pager gets 2 pages.
		isOver = ++mReplies == mPictureInfos.size();
		if (isOver) {
			// The adapter is built once, so no later reply takes the pager back to the start
			// index. setCurrentItem clamps the start index to the pages there are.
			mPagerAdapter = new AlbumAdapter(this, list, this);
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setCurrentItem(mStartIndex);// 设置图片的初始位置
		}

	}

	/**
	 * A failed request adds nothing to list, so that picture gets no page; its answer still counts.
	 */
	@Override
	public void onException(RequestException re) {
		onComplete(null);
	}
	
	
    @Override
    public void onPageSelected(int position) {
        // The total is the number of pictures passed in. For example, position 0 of 4 pictures
        // reads "1/4".
        String title = String.format("%d/%d", position+1, mPictureInfos.size());
        ActionBarCompat.setTitle(this, title);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onItemAction(View view, int action, int position) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If there is no parent to navigate up to, the activity finishes. Returning true keeps
        // home out of the superclass handling.
        if (item.getItemId() == android.R.id.home) {
            if (!super.onSupportNavigateUp())
                finish();
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    /**
     * One zoomable page per fetched PictureBigInfo. It shows any bitmap found in the memory cache
     * first, then loads the image from getPicLink, with a progress bar until loading ends.
     */
    private static class AlbumAdapter extends PagerAdapter {
        static final int ACTION_TAP_PHOTO_VIEW = 0;
        private final LayoutInflater mInflater;
        private final List<PictureBigInfo> mPictureInfos;
        private final OnItemActionListener mOnItemActionListener;
        private final ImageLoader mImageLoader;
        private final DisplayImageOptions mDisplayOptions;
        private View mPrimaryView;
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

        public AlbumAdapter(Context context, List<PictureBigInfo> pictureInfos,
                OnItemActionListener listener) {
            mInflater = LayoutInflater.from(context);
            mPictureInfos = pictureInfos;
            mOnItemActionListener = listener;
            mImageLoader = ImageLoader.getInstance();
            // Uses the project's default display options unchanged.
            mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder().build();
        }
        
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE means any notifyDataSetChanged rebuilds every page.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager.
            return (mPictureInfos!=null)?mPictureInfos.size():0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View view = null;
            
            // With a null list no page is built and null is returned. getCount reports 0 in that
            // case.
            if (mPictureInfos != null) {
                final PictureBigInfo pictureInfo = mPictureInfos.get(position);

                view = mInflater.inflate(R.layout.layout_album, container, false);
                container.addView(view);

                ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
                PhotoView photoView = (PhotoView) view.findViewById(R.id.image);
                photoView.setTag(R.id.progress, progress);
                // Shows a cached bitmap, if there is one, while the full load runs. A null result
                // leaves the view empty.
                photoView.setImageBitmap(getThumbnailFromMemory(pictureInfo));
                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        // The activity's onItemAction is empty, so taps here have no visible
                        // effect.
                        mOnItemActionListener.onItemAction(view, ACTION_TAP_PHOTO_VIEW, position);
                    }
                });

                // The loader replaces any cached bitmap, and the shared listener hides this page's
                // progress bar when loading completes or fails.
                mImageLoader.displayImage(pictureInfo.getPicLink(), photoView, mDisplayOptions,
                        mLoadingListener);
            }
            
            return view;
        }

        private Bitmap getThumbnailFromMemory(PictureBigInfo pictureInfo) {
            // Looks in the loader's memory cache under the picture link itself, and returns null
            // when nothing is stored under that key.
            MemoryCache memoryCache = mImageLoader.getMemoryCache();
            String thumbnailUri = pictureInfo.getPicLink();
            return memoryCache.get(thumbnailUri);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // When another page becomes primary, the previous page's zoom is reset to 1.
            if (mPrimaryView != object) {
                if (mPrimaryView != null) {
                    ((PhotoView) mPrimaryView.findViewById(R.id.image)).setScale(1f);
                }
                
                mPrimaryView = (View) object;
            }
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view from the container is all it takes to drop a page.
            container.removeView((View) object);
        }
    }
}
