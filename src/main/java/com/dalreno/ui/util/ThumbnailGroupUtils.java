/*
 * Fills a GridLayout of existing ImageView children with picture thumbnails. It picks how many
 * columns to use, hides unused cells and makes each thumbnail open the album screen at that
 * picture. The grid is never given new children: at most as many pictures as there are children
 * are shown. Two display-option sets are built lazily and kept in static fields. Local "file" and
 * "content" URIs get the set without disk caching; every other URI gets the thumbnail default.
 */
package com.dalreno.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.model.PictureInfo;
import com.dalreno.ui.activity.AlbumViewActivity;
import com.dalreno.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailGroupUtils {
    /**
     * Built on first use and reused by every later call.
     */
    private static DisplayImageOptions sDisplayOptions;
    private static DisplayImageOptions sLazyDisplayOptions;

    private static DisplayImageOptions getDefaultDisplayOptions() {
        if (sDisplayOptions == null) sDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
            ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();
        return sDisplayOptions;
    }

    private static DisplayImageOptions getLazyDisplayOptions() {
        if (sLazyDisplayOptions == null) sLazyDisplayOptions = ImageUtils.DefaultBuilderFactory
            .createDisplayOptionsBuilder(
                    ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).cacheOnDisk(false).build();
        return sLazyDisplayOptions;
    }

    public static void setPictureInfos(GridLayout thumbnailGroup, final List<PictureInfo> pictureInfos) {
        if (pictureInfos == null || pictureInfos.isEmpty()) {
            thumbnailGroup.setVisibility(View.GONE);
            return;
        }
        int pictureCount = pictureInfos.size();
        int gridChildCount = thumbnailGroup.getChildCount();
        int gridColumnCount = thumbnailGroup.getColumnCount();
        // Pictures beyond the child count get no cell, but the full list is still passed to the
        // album screen.
        int maxCount = pictureCount > gridChildCount ? gridChildCount : pictureCount;
        int maxColumnCount = adjustColumnCount(maxCount, gridColumnCount);
        // Every child is visited once. curRowIndex and curColumnIndex track the child's real
        // position in the grid's own column count.
        for (int i = 0, curColumnIndex = 0, curRowIndex = 0; i < gridChildCount; i++) {
            final ImageView imageView = (ImageView) thumbnailGroup.getChildAt(i);
            // Positions are mapped to picture indexes with the reduced column count, so cells past
            // that column are hidden. For example, take 4 pictures, 3 columns and 9 children,
            // which give 2 columns. Children 0 and 1 get pictures 0 and 1, child 2 is hidden,
            // children 3 and 4 get pictures 2 and 3, and the rest are hidden, forming a 2×2 block.
            final int startIndex = curRowIndex * maxColumnCount + curColumnIndex;
            if (curColumnIndex < maxColumnCount && startIndex < maxCount) {
                displayThumbnail(pictureInfos.get(startIndex), imageView);
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // startIndex is final per cell, so each listener keeps the index of its
                        // own picture.
                        startAlbumActivity(v.getContext(), pictureInfos, startIndex);
                    }
                });
            } else {
                imageView.setVisibility(View.GONE);
            }
            // Rows wrap at the grid's real column count, not at maxColumnCount, matching how
            // GridLayout places children.
            if (++curColumnIndex == gridColumnCount) {
                curRowIndex++;
                curColumnIndex = 0;
            }
        }
        thumbnailGroup.setVisibility(View.VISIBLE);
    }

    /**
     * A perfect-square count whose root fits returns the root; any other count returns the
     * maximum. With a maximum of 3: count 4 gives 2, 5 gives 3, 1 gives 1, and 16 gives 3 because
     * root 4 exceeds it.
     */
    private static int adjustColumnCount(int count, int maxColumnCount) {
        double sqrtResult = Math.sqrt(count);
        int columnCount = (int) sqrtResult;
        if (sqrtResult != columnCount || columnCount > maxColumnCount) columnCount = maxColumnCount;
        return columnCount;
    }

    private static void displayThumbnail(PictureInfo pictureInfo, ImageView imageView) {
        final ImageLoader imageLoader = ImageLoader.getInstance();
        final Uri imageUri = Uri.parse(pictureInfo.getSmallPicLink());
        DisplayImageOptions options;
        final String scheme = imageUri.getScheme();
        if ("file".equals(scheme)
            || "content".equals(scheme)) options = getLazyDisplayOptions();
        else options = getDefaultDisplayOptions();
        imageLoader.displayImage(imageUri.toString(), imageView, options);
    }

    private static void startAlbumActivity(Context context, List<PictureInfo> pictureInfos, int startIndex) {
        Intent intent = new Intent(context, AlbumViewActivity.class);
        // The list is copied into a new ArrayList<Parcelable>, which compiles because PictureInfo
        // is Parcelable. The start index tells the album which picture was tapped.
        intent.putParcelableArrayListExtra("com.dalreno.extra.gallery.pictures", new ArrayList<Parcelable>(
            pictureInfos));
        intent.putExtra("com.dalreno.extra.gallery.start_index", startIndex);
        context.startActivity(intent);
    }
}
