/*
 * Supplies a second Universal Image Loader instance that reports every target view as 320 by 320
 * pixels. Each ImageView display overload wraps the view in MiniThumbnailView, whose fixed width
 * and height the library reads as the target size in place of the view's own measured size. The
 * instance is a lazily built singleton, and its init refuses to run until the default ImageLoader
 * has been initialized, so the default loader must be set up first.
 */
package com.dalreno.util.uil;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class MiniThumbnailLoader extends ImageLoader {

	public static final int MINI_THUMBNAIL_SIZE = 320;
	
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile MiniThumbnailLoader sInstance;
	
	/**
	 * This static method hides the parent's, returning an instance separate from
	 * ImageLoader.getInstance().
	 */
	public static ImageLoader getInstance() {
		if (sInstance == null) {
			synchronized (MiniThumbnailLoader.class) {
				if (sInstance == null) {
					sInstance = new MiniThumbnailLoader();
				}
			}
		}
		return sInstance;
	}
	
	@Override
	public synchronized void init(ImageLoaderConfiguration configuration){ 
		// Checks the library's default singleton, not this instance.
		if (!ImageLoader.getInstance().isInited()) {
			throw new IllegalStateException("The default ImageLoader is not inited.");
		}
		super.init(configuration);
	}
	
	@Override
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
		ImageViewAware imageViewAware = new MiniThumbnailView(imageView);
		super.displayImage(uri, imageViewAware, options, listener, progressListener);
	}
	
	@Override
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
		ImageViewAware imageViewAware = new MiniThumbnailView(imageView);
		super.displayImage(uri, imageViewAware, options, listener);
	}
	
	@Override
	public void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
		ImageViewAware imageViewAware = new MiniThumbnailView(imageView);
		super.displayImage(uri, imageViewAware, listener);
	}
	
	@Override
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		ImageViewAware imageViewAware = new MiniThumbnailView(imageView);
		super.displayImage(uri, imageViewAware, options);
	}
	
	@Override
	public void displayImage(String uri, ImageView imageView) {
		ImageViewAware imageViewAware = new MiniThumbnailView(imageView);
		super.displayImage(uri, imageViewAware);
	}
	
	/**
	 * Only the reported size changes; the wrapped ImageView still receives the loaded bitmap.
	 */
	private static class MiniThumbnailView extends ImageViewAware {
		public MiniThumbnailView(ImageView imageView) {
			super(imageView);
		}
		
		@Override
		public int getWidth() {
			return MINI_THUMBNAIL_SIZE;
		}
		
		@Override
		public int getHeight() {
			return MINI_THUMBNAIL_SIZE;
		}
	}
}
