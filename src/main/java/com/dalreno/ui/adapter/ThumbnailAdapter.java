/*
 * Shows a list of items as thumbnails, with an optional extra cell at the end in append mode that
 * shows an add image. getView inflates one layout for both kinds of cell and either loads the
 * item's image through the shared ImageLoader or sets the add drawable. The caller's list is used
 * directly, so add and remove change it and then notify the view.
 */
package com.dalreno.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter<T> extends BaseAdapter {

    /**
     * Values returned by getItemViewType: a real item, or the trailing add cell.
     */
    public static final int ITEM_THUMBNAIL = 0;
    public static final int ITEM_APPEND = 1;

    private LayoutInflater mInflater;
    private final DisplayImageOptions mDisplayOptions;
    private List<T> mObjects;
    private boolean mIsInAppendMode;

    public ThumbnailAdapter(Context context) {
        this(context, null, false);
    }

    public ThumbnailAdapter(Context context, boolean withAppend) {
        this(context, null, withAppend);
    }

    public ThumbnailAdapter(Context context, List<T> objects) {
        this(context, objects, false);
    }

    public ThumbnailAdapter(Context context, List<T> objects, boolean withAppend) {
        mInflater = LayoutInflater.from(context);
        // A null list is replaced with an empty ArrayList, so mObjects is never null.
        mObjects = (objects == null) ? new ArrayList<T>() : objects;
        mIsInAppendMode = withAppend;
        // Built once per adapter and reused for every thumbnail, and for subclasses through
        // getDefaultDisplayOptions.
        mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
                ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();

    }

    public DisplayImageOptions getDefaultDisplayOptions() {
        return mDisplayOptions;
    }

    public void add(T object) {
        mObjects.add(object);
        notifyDataSetChanged();
    }

    public void remove(T object) {
        mObjects.remove(object);
        notifyDataSetChanged();
    }

    public void swap(List<T> objects) {
        mObjects = (objects == null) ? new ArrayList<T>() : objects;
        notifyDataSetChanged();
    }

    public List<T> getAll() {
        return mObjects;
    }

    @Override
    public int getCount() {
        // E.g. 3 items in append mode gives 4 cells. Without append mode it gives 3.
        return mObjects.size() + (mIsInAppendMode ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change as items are added or removed.
        return position;
    }

    public boolean isOverflow(int position) {
        // True only for the trailing add cell. With 3 items in append mode, position 3 is the
        // overflow.
        return mIsInAppendMode && position >= mObjects.size();
    }

    @Override
    public T getItem(int position) {
        // The add cell has no item and gives null.
        return isOverflow(position) ? null : mObjects.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return isOverflow(position) ? ITEM_APPEND : ITEM_THUMBNAIL;
    }

    public boolean isThumbnailItem(int position) {
        return getItemViewType(position) == ITEM_THUMBNAIL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_thumbnail, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled view may hold either kind of cell, so each branch sets the image itself.
        if (isThumbnailItem(position)) {
            displayThumbnailImage(position, holder.thumbnailImage);
        } else {
            holder.thumbnailImage.setImageResource(R.drawable.rect_add);
        }

        return convertView;
    }

    /**
     * Uses the item's toString as the image URI. Subclasses override this to pick a different
     * source.
     */
    protected void displayThumbnailImage(int position, ImageView imageView) {
        ImageLoader.getInstance().displayImage(getItem(position).toString(),
                imageView, mDisplayOptions);
    }

    static class ViewHolder {
        ImageView thumbnailImage;

        ViewHolder(View view) {
            thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }
}
