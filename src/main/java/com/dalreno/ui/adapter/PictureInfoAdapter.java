/*
 * Shows PictureInfo thumbnails by loading each item's small picture link with the base adapter's
 * default thumbnail display options. Both constructors leave append mode off, so every position
 * holds a PictureInfo.
 */
package com.dalreno.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.model.PictureInfo;

import java.util.List;

public class PictureInfoAdapter extends ThumbnailAdapter<PictureInfo> {

    public PictureInfoAdapter(Context context) {
        super(context);
    }

    public PictureInfoAdapter(Context context, List<PictureInfo> objects) {
        super(context, objects);
    }

    @Override
    protected void displayThumbnailImage(int position, ImageView imageView) {
        // Replaces the base toString URI with the item's small picture link.
        String imageUri = getItem(position).getSmallPicLink();
        DisplayImageOptions displayOptions = getDefaultDisplayOptions();
        ImageLoader.getInstance().displayImage(imageUri, imageView, displayOptions);
    }
}
