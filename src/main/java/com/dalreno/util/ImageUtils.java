/*
 * Image helpers built on Universal Image Loader, plus gallery launch helpers. Two loaders are set
 * up: the default one and a mini-thumbnail one that reuses the default's memory cache but keeps
 * its own disk cache. Upload preparation reads only an image's bounds, picks a target size that
 * keeps its aspect ratio, decodes it synchronously at that size and writes it as a JPEG. Gallery
 * pick and preview screens are started for a result with extras set here, and the picked URIs are
 * read back from the returned Intent. Display option presets and a fade-in listener cover how
 * images appear in views.
 */
package com.dalreno.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;
import com.dalreno.R;
import com.dalreno.manager.AppEnvironment;
import com.dalreno.ui.activity.AlbumPreviewActivity;
import com.dalreno.ui.activity.GalleryPickActivity;
import com.dalreno.util.uil.MiniThumbnailLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageUtils {
	private static final String TAG = ImageUtils.class.getSimpleName();

	/**
	 * Safe to call more than once, since each loader is initialized only if it isn't already. The
	 * default loader must come first: the thumbnail configuration takes its memory cache and
	 * throws IllegalStateException if it isn't initialized.
	 */
	public static void initLoaders(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			ImageLoaderConfiguration.Builder defaultBuilder = DefaultBuilderFactory
					.createConfigurationBuilder(context);
			loader.init(defaultBuilder.build());
		}

		ImageLoader thumbnailLoader = MiniThumbnailLoader.getInstance();
		if (!thumbnailLoader.isInited()) {
			ImageLoaderConfiguration.Builder thumbnailBuilder = DefaultBuilderFactory
					.createConfigurationBuilder(context,
							DefaultBuilderFactory.LOADER_MINI_THUMBNAIL);
			thumbnailLoader.init(thumbnailBuilder.build());
		}
	}

	/**
	 * Decodes the source scaled to the suggested size in RGB_565 (2 bytes per pixel). Returns null
	 * if decoding yields no bitmap, and also if saveTo returns null because compression failed.
	 */
	public static File buildImageToUpload(Context context, Uri srcImageUri,
			File outputFile) throws IOException {
		String srcImageUriStr = srcImageUri.toString();

		ImageLoader loader = ImageLoader.getInstance();
		ImageSize maximumSize = ImageUtils
				.getSuggestedMaximumSize(context, srcImageUri);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.build();
		Bitmap bitmap = loader.loadImageSync(srcImageUriStr, maximumSize, options);
		
		File file = null;
		if (bitmap != null) {
			file = saveTo(bitmap, outputFile);
			bitmap.recycle();
		}
		
		return file;
	}

	public static ImageSize getSuggestedMaximumSize(Context context,
			Uri srcImageUri) throws IOException {
		BitmapFactory.Options option = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels; if the
		// header can't be read, both are -1.
		option.inJustDecodeBounds = true;

		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(srcImageUri);
			BitmapFactory.decodeStream(is, null, option);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.w(TAG, "Unable to close content: " + srcImageUri, e);
				}
			}
		}

		return getSuggestedMaximumSize(context, option);
	}

	public static ImageSize getSuggestedMaximumSize(Context context,
			File imageFile) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile.getAbsolutePath(), option);

		return getSuggestedMaximumSize(context, option);
	}

	/**
	 * Picks a 960x640 box for landscape, 640x960 for portrait and 640x640 for square or unreadable
	 * bounds, then shrinks one side to keep the source's aspect ratio.
	 */
	private static ImageSize getSuggestedMaximumSize(Context context,
			BitmapFactory.Options option) {
		int width = 640;
		int height = 640;
		if (option.outWidth > option.outHeight) {
			width = 960;
			height = 640;
		} else if (option.outHeight > option.outWidth) {
			width = 640;
			height = 960;
		}

		// Example 4000x3000: the box is 960x640, scale_h is about 4.17 and scale_v is 4.6875. The
		// larger vertical scale gives width 4000/4.6875 = 853, so the result is 853x640. A 480x320
		// image has equal scales, so it keeps 960x640, which is larger than the source.
		if (width != height) {
			float scale_h = ((float) option.outWidth) / width;
			float scale_v = ((float) option.outHeight) / height;
			if (scale_h > scale_v) {
				height = (int) (((float) option.outHeight) / scale_h);
			} else if (scale_h < scale_v) {
				width = (int) (((float) option.outWidth) / scale_v);
			}
		}

		return new ImageSize(width, height);
	}

	/**
	 * Writes the bitmap as a JPEG at quality 75, creating parent directories first. Returns the
	 * file actually written, or null if compress reports failure.
	 */
	public static File saveTo(Bitmap bitmap, File output) throws IOException {
		File realOutput = output;
		FileOutputStream fos = null;
		try {
			// The ".jpg" test matches anywhere in the lowercased path, so "a.jpg.tmp" is kept as
			// is, while "photo.png" becomes "photo.png.jpg".
			if (realOutput.getAbsolutePath().toLowerCase().lastIndexOf(".jpg") == -1) {
				realOutput = new File(realOutput.getAbsolutePath() + ".jpg");
			}
			realOutput.getParentFile().mkdirs();
			realOutput.createNewFile();

			fos = new FileOutputStream(realOutput);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos)) {
				realOutput = null;
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
					// The bitmap is recycled here once the stream closes, so callers can't draw or
					// reuse it after saveTo.
					bitmap.recycle();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return realOutput;
	}

	public static void pickPicture(Activity activity, int requestCode) {
		// Single-pick variant: choice mode 1, limit 1 and no initial selection. The list variant
		// below passes mode 2 and limit 9.
		pickPictures(activity, requestCode, 1, 1, null);
	}

	public static void pickPictures(Activity activity, int requestCode,
			ArrayList<Uri> initPickedPictures) {
		pickPictures(activity, requestCode, 2, 9, initPickedPictures);
	}

	private static void pickPictures(Activity activity, int requestCode,
			int choiceMode, int maxChoice,
			ArrayList<Uri> initPickedPictures) {
		Intent intent = new Intent(activity, GalleryPickActivity.class);
		intent.putExtra("com.dalreno.extra.gallery.choice_mode", choiceMode);
		intent.putExtra("com.dalreno.extra.gallery.max_choice", maxChoice);
		intent.putExtra("com.dalreno.extra.gallery.init_choice_list",
				initPickedPictures);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void pickPicture(Fragment fragment, int requestCode) {
		pickPictures(fragment, requestCode, 1, 1, null);
	}

	public static void pickPictures(Fragment fragment, int requestCode,
			ArrayList<Uri> initPickedPictures) {
		pickPictures(fragment, requestCode, 2, 9, initPickedPictures);
	}

	/**
	 * Same extras as the Activity version. Started through the fragment, so the result arrives in
	 * the fragment's onActivityResult with this requestCode.
	 */
	private static void pickPictures(Fragment fragment, int requestCode,
			int choiceMode, int maxChoice,
			ArrayList<Uri> initPickedPictures) {
		Intent intent = new Intent(fragment.getActivity(),
				GalleryPickActivity.class);
		intent.putExtra("com.dalreno.extra.gallery.choice_mode", choiceMode);
		intent.putExtra("com.dalreno.extra.gallery.max_choice", maxChoice);
		intent.putExtra("com.dalreno.extra.gallery.init_choice_list",
				initPickedPictures);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void previewPictures(Activity activity, int requestCode,
			ArrayList<Uri> pictures, int startIndex) {
		Intent intent = new Intent(activity, AlbumPreviewActivity.class);
		intent.putExtra("com.dalreno.extra.gallery.pictures", pictures);
		intent.putExtra("com.dalreno.extra.gallery.start_index", startIndex);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void previewPictures(Fragment fragment, int requestCode,
			ArrayList<Uri> pictures, int startIndex) {
		Intent intent = new Intent(fragment.getActivity(),
				AlbumPreviewActivity.class);
		intent.putExtra("com.dalreno.extra.gallery.pictures", pictures);
		intent.putExtra("com.dalreno.extra.gallery.start_index", startIndex);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static Uri getPickedPicture(Intent data) {
		return data.getData();
	}

	/**
	 * Returns null when the result Intent carries no list under this key.
	 */
	public static ArrayList<Uri> getPickedPictures(Intent data) {
		ArrayList<Uri> pictures = data
				.getParcelableArrayListExtra("com.dalreno.extra.data");
		return pictures;
	}

	public static final class DefaultBuilderFactory {
		public static final int LOADER_MINI_THUMBNAIL = 1;

		public static final int DISPLAY_OPTIONS_NONE = 0;
		public static final int DISPLAY_OPTIONS_PORTRAIT = 1;
		public static final int DISPLAY_OPTIONS_THUMBNAIL = 2;

		public static final int MINI_THUMBNAIL_SIZE = 320;

		private static final int DEFAULT_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50M

		public static ImageLoaderConfiguration.Builder createConfigurationBuilder(
				Context context) {
			return createConfigurationBuilder(context, 0);
		}

		/**
		 * Any loaderType other than LOADER_MINI_THUMBNAIL, including 0, gets the default setup:
		 * one cached size per image in memory and the "images_cache" disk directory. The thumbnail
		 * setup stores disk entries at most 320x320 in the "thumbnails" directory.
		 */
		public static ImageLoaderConfiguration.Builder createConfigurationBuilder(
				Context context, int loaderType) {
			ImageLoaderConfiguration.Builder builder = createDefaultConfigurationBuilder(context);
			if (loaderType == LOADER_MINI_THUMBNAIL) {
				// the thumbnail loader shares the memory cache of the default loader
				ImageLoader loader = ImageLoader.getInstance();
				if (loader.isInited()) {
					builder.memoryCache(loader.getMemoryCache());
				} else {
					throw new IllegalStateException(
							"The default ImageLoader is not inited.");
				}
				builder.diskCacheExtraOptions(MINI_THUMBNAIL_SIZE,
						MINI_THUMBNAIL_SIZE, null);
				builder.diskCache(createDiskCache(context, "thumbnails"));
			} else {
				builder.denyCacheImageMultipleSizesInMemory();
				builder.diskCache(createDiskCache(context, "images_cache"));
			}

			return builder;
		}

		private static ImageLoaderConfiguration.Builder createDefaultConfigurationBuilder(
				Context context) {
			// Thread priority NORM_PRIORITY - 2 is 3. Files get MD5-named entries, with a size
			// limit of 52,428,800 bytes.
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
					context).threadPriority(Thread.NORM_PRIORITY - 2)
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.diskCacheSize(DEFAULT_DISK_CACHE_SIZE);
			return builder;
		}

		/**
		 * Tries an LRU cache capped at 50 MiB, where a file count of 0 leaves the number of files
		 * unbounded. If opening it throws IOException, the error is logged and an unbounded cache
		 * over the same directories is used instead.
		 */
		private static DiskCache createDiskCache(Context context, String type) {
			File individualCacheDir = getIndividualCacheDirectory(context, type);
			File reserveCacheDir = createReserveDiskCacheDir(context, type);

			DiskCache diskCache;
			FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
			int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
			int diskCacheFileCount = 0;
			try {
				diskCache = new LruDiscCache(individualCacheDir,
						reserveCacheDir, fileNameGenerator, diskCacheSize,
						diskCacheFileCount);
			} catch (IOException e) {
				L.e(e);
				diskCache = new UnlimitedDiscCache(individualCacheDir,
						reserveCacheDir, fileNameGenerator);
			}

			return diskCache;
		}

		private static File getIndividualCacheDirectory(Context context,
				String type) {
			return AppEnvironment.getCacheDirectory(context, type);
		}

		private static File createReserveDiskCacheDir(Context context,
				String type) {
			return AppEnvironment.getCacheDirectory(context, type, false);
		}

		public static DisplayImageOptions.Builder createDisplayOptionsBuilder() {
			return createDisplayOptionsBuilder(DISPLAY_OPTIONS_NONE);
		}

		/**
		 * Portrait shows default_portrait while loading, for empty URIs and on failure, with
		 * corners rounded by radius 10. Thumbnail shows default_thumbnail in those cases and
		 * decodes to RGB_565. Any other value sets neither, and every preset caches in memory and
		 * on disk and honors EXIF orientation.
		 */
		public static DisplayImageOptions.Builder createDisplayOptionsBuilder(
				int defaultOption) {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			if (defaultOption == DISPLAY_OPTIONS_PORTRAIT) {
				builder.showImageOnLoading(R.drawable.default_portrait);
				builder.showImageForEmptyUri(R.drawable.default_portrait);
				builder.showImageOnFail(R.drawable.default_portrait);
				builder.displayer(new RoundedBitmapDisplayer(10));
			} else if (defaultOption == DISPLAY_OPTIONS_THUMBNAIL) {
				builder.showImageOnLoading(R.drawable.default_thumbnail);
				builder.showImageForEmptyUri(R.drawable.default_thumbnail);
				builder.showImageOnFail(R.drawable.default_thumbnail);
				builder.bitmapConfig(Bitmap.Config.RGB_565);
			}
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);

			return builder;
		}
	}

	/**
	 * Fades a view in over 500 ms only the first time each URI finishes loading through this
	 * listener instance. Later loads of the same URI show at once. The view must be an ImageView,
	 * or the cast throws.
	 */
	public static class FadeInImageLoadingListener extends
			SimpleImageLoadingListener {
		/**
		 * Grows by one entry per distinct URI for as long as the listener lives. It is
		 * synchronized because loads may complete on different threads.
		 */
		private final List<String> mDisplayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !mDisplayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					mDisplayedImages.add(imageUri);
				}
			}
		}
	}
}
