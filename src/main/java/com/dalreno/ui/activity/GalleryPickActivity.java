/*
 * Lets the user pick images from the device's media store, one at a time or several, or take a new
 * photo with the camera. Two cursor loaders feed the screen. One fills the grid with images,
 * newest modified first and optionally limited to one bucket; the other fills the bucket list
 * shown in a dialog. The grid's first cell is a camera tile: picking it sends the photo to a new
 * file, and a media scanner connection, opened before the camera starts and carried across
 * recreation, registers the file and returns its content Uri as the result. In multiple choice
 * mode a preview screen either returns the final result or hands back the list of checked images.
 */
package com.dalreno.ui.activity;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.ui.widget.OnItemActionListener;
import com.dalreno.util.CursorUtils;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.UIUtils;
import com.dalreno.util.uil.MiniThumbnailLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * @Title: com.dalreno.ui.activity.GalleryPickActivity.java
 * @Package com.dalreno.ui.activity
 * @Description: 图库选取
 */
public class GalleryPickActivity extends BaseGalleryActivity
        implements LoaderManager.LoaderCallbacks<Cursor>,
        OnItemActionListener, AdapterView.OnItemClickListener, View.OnClickListener, MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * 选取模式
     *
     * @extra
     */
    public static final String EXTRA_CHOICE_MODE = "com.dalreno.extra.gallery.choice_mode";

    /**
     * Loader ids. onCreateLoader, onLoadFinished and onLoaderReset switch on them to pick the
     * loader class and the adapter that receives its cursor.
     */
    private static final int LOADER_BUCKETS = 1;

    private static final int LOADER_IMAGES = 0;

    /**
     * Request codes for onActivityResult: 256 for the camera and 257 for the preview screen.
     */
    private static final int REQUEST_CAMERA = 256;

    private static final int REQUEST_PICK2 = 256 + 1;

    private static final String TAG = GalleryPickActivity.class.getSimpleName();

    /**
     * Bundle key under which the pending camera output Uri survives recreation.
     */
    private static final String STATE_DCIM_OUTPUT = "dcim_output";

    private GridView mGalleryView;

    private ImagesAdapter mImagesAdapter;

    private BucketsAdapter mBucketsAdapter;

    private Button mBucketButton;

    private Button mPreviewButton;

    private ImageLoader mImageLoader;

    private DisplayImageOptions mDisplayOptions;

    /**
     * File Uri the camera writes to; its path is what gets scanned once the camera returns.
     */
    private Uri mDCIMOutputUri;

    /**
     * Bucket that filters the grid; null or empty means every image is listed.
     */
    private String mCheckedBucketId;

    /**
     * 1 is single choice and 2 is multiple choice; with any other value, tapping an image does
     * nothing.
     */
    private int mChoiceMode;

    /**
     * Non-null only from the camera's launch until the scan completes or the camera is cancelled;
     * onSaveInstanceState relies on that.
     */
    private MediaScannerConnection mMediaScannerConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_picker);
        ActionBarCompat.setHomeAsUpIndicator(this, R.drawable.menu_back);

        // The adapters must exist before startLoader, since a loader kept across recreation can
        // deliver its cursor straight away into onLoadFinished.
        initExtras();
        initViews();
        startLoader();

        // Recreated while the camera was open: its photo is still to come, and to be scanned.
        if (savedInstanceState != null
                && (mDCIMOutputUri = savedInstanceState.getParcelable(STATE_DCIM_OUTPUT)) != null) {
            mMediaScannerConnection = new MediaScannerConnection(this, this);
            mMediaScannerConnection.connect();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only while a photo is awaited: the connection lives from the camera's start to the scan.
        if (mMediaScannerConnection != null)
            outState.putParcelable(STATE_DCIM_OUTPUT, mDCIMOutputUri);
    }

    @Override
    protected boolean shouldShowOptionsMenu() {
        // menu only in multiple choice mode
        return mChoiceMode == 2;
    }

    private void initExtras() {
        // Defaults to 0, a mode in which tapping an image does nothing.
        mChoiceMode = getIntent().getIntExtra(EXTRA_CHOICE_MODE, 0);

        mImageLoader = MiniThumbnailLoader.getInstance();
        mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
                ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL)
                .build();
    }

    private void initViews() {
        mImagesAdapter = new ImagesAdapter(this, null, this);
        mBucketsAdapter = new BucketsAdapter(this, null);

        mGalleryView = (GridView) findViewById(R.id.grid);
        mGalleryView.setAdapter(mImagesAdapter);
        mGalleryView.setOnItemClickListener(this);

        mBucketButton = (Button) findViewById(R.id.bucket);
        mBucketButton.setOnClickListener(this);

        mPreviewButton = (Button) findViewById(R.id.preview);
        mPreviewButton.setOnClickListener(this);
    }

    private void startLoader() {
        // The progress dialog is dismissed when either loader finishes or is reset.
        showProgress(null, getString(R.string.prompt_waiting));
        // After recreation, initLoader reuses the existing loader and its data instead of querying
        // again.
        getSupportLoaderManager().initLoader(LOADER_IMAGES, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        switch (id) {
            case LOADER_IMAGES: {
                String selection = null;
                String[] selectionArgs = null;
                // With a bucket checked, the query becomes bucket_id=? with that id as its only
                // argument; with none, selection stays null and every image comes back.
                if (!TextUtils.isEmpty(mCheckedBucketId)) {
                    selection = "bucket_id=?";
                    selectionArgs = new String[]{
                            mCheckedBucketId
                    };
                }
                loader = new ImagesLoader(this, selection, selectionArgs);
                break;
            }

            case LOADER_BUCKETS: {
                loader = new BucketsLoader(this);
                break;
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        dismissProgress();

        switch (loader.getId()) {
            case LOADER_IMAGES: {
                // swapCursor rather than changeCursor: the loader owns the old cursor and closes
                // it itself.
                mImagesAdapter.swapCursor(data);
                break;
            }

            case LOADER_BUCKETS: {
                mBucketsAdapter.swapCursor(data);
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        dismissProgress();

        switch (loader.getId()) {
            case LOADER_IMAGES: {
                // Dropping the cursor here keeps the adapter from reading one the loader is about
                // to close.
                mImagesAdapter.swapCursor(null);
                break;
            }

            case LOADER_BUCKETS: {
                mBucketsAdapter.swapCursor(null);
                break;
            }
        }
    }

    @Override
    public void onItemAction(View v, int action, int position) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the camera tile that ImagesAdapter puts before the cursor rows.
        if (position == 0) {
            File output;
            // Storage that is not mounted, or a folder that can't be created, ends in a toast and
            // no camera.
            if (isMediaMounted() && (output = buildCameraOutput()) != null) {
                mDCIMOutputUri = Uri.fromFile(output);
                // The scanner connects now so it is ready by the time the camera returns, since
                // scanFile needs a connected service.
                mMediaScannerConnection = new MediaScannerConnection(this, this);
                mMediaScannerConnection.connect();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full image to that file rather than
                // return a small bitmap.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mDCIMOutputUri);
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                UIUtils.showToast(this, R.string.gallery_media_unmounted_prompt);
            }

        } else {
            switch (mChoiceMode) {
                // single choice
                case 1: {
                    Intent data = new Intent();
                    // id comes from getItemId, which has already shifted past the camera tile, so
                    // it is the media row id.
                    data.setData(ContentUris.withAppendedId(CONTENT_URI, id));
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                }

                // multiple choice
                case 2: {
                    ImagesAdapter.ViewHolder holder = (ImagesAdapter.ViewHolder) view.getTag();

                    // The box is toggled first and its new state is offered to setImageChecked;
                    // when that returns false, the box goes back to its old state.
                    holder.checkBox.toggle();

                    boolean checked = holder.checkBox.isChecked();
                    if (!setImageChecked(id, checked)) {
                        holder.checkBox.setChecked(!checked);
                    }
                    break;
                }
            }
        }
    }

    private static boolean isMediaMounted() {
        // Only the MEDIA_MOUNTED state counts; read-only mounts and every other state return
        // false.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static File buildCameraOutput() {
        // Photos go into a "teen" folder under the public Pictures directory, made on demand.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File out = new File(dir, "teen");
        // An existing folder is reused; mkdirs is only tried when the folder is absent, and if it
        // fails the method returns null.
        if ((!out.exists() && !out.mkdirs())) {
            Log.d(TAG, "create directory failed >> " + out);
            return null;
        }

        // Names follow the pattern IMG_yyyyMMdd_HHmmss.jpg in the default locale and time zone.
        String ts = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(out, "IMG_" + ts + ".jpg");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bucket: {
                // The list fills in when the buckets have loaded. A picked bucket filters the grid.
                getSupportLoaderManager().initLoader(LOADER_BUCKETS, null, this);
                new AlertDialog.Builder(this).setAdapter(mBucketsAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Cursor bucket = (Cursor) mBucketsAdapter.getItem(which);
                        // getItem moves the bucket cursor to the tapped row, so the id is read
                        // from that row.
                        mCheckedBucketId = CursorUtils.getStringOrThrow(bucket, MediaStore.Images.Media.BUCKET_ID);
                        // restartLoader, not initLoader, so that onCreateLoader runs again and
                        // reads the new mCheckedBucketId.
                        getSupportLoaderManager().restartLoader(LOADER_IMAGES, null, GalleryPickActivity.this);
                    }
                }).show();
                break;
            }

            case R.id.preview: {
                // A null list means there is nothing to preview, and the click is ignored.
                ArrayList<Uri> checkedImages = getCheckedImages();
                if (checkedImages != null) {
                    Intent intent = GalleryPickActivity2.createPreviewIntent(this, checkedImages);
                    // The preview screen is given the same choice limit as this one.
                    intent.putExtra(EXTRA_MAX_CHOICE, getMaxChoice());
                    startActivityForResult(intent, REQUEST_PICK2);
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA: {
                // On success the progress dialog stays up until onScanCompleted finishes the
                // activity.
                if (resultCode == RESULT_OK) {
                    showProgress(null, getString(R.string.prompt_waiting));
                    mMediaScannerConnection.scanFile(mDCIMOutputUri.getPath(), "image/jpeg");
                } else {
                    // The capture was cancelled or failed, so the connection is dropped and no
                    // scan result will finish the activity.
                    mMediaScannerConnection.disconnect();
                    mMediaScannerConnection = null;
                }
                break;
            }

            case REQUEST_PICK2: {
                if (resultCode == RESULT_OK) {
                    // The preview's result is passed straight through as this activity's result.
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // When the user leaves the preview without confirming, the list it returns
                    // replaces the checked set, and the grid and menu are redrawn to match.
                    ArrayList<Uri> selectedImages = data.getParcelableArrayListExtra("com.dalreno.extra.data");
                    updateCheckedImages(selectedImages);
                    mImagesAdapter.notifyDataSetChanged();
                    supportInvalidateOptionsMenu();
                }
                break;
            }

            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onMediaScannerConnected() {

    }

    /**
     * The result shape depends on the mode. Mode 1 puts the Uri in the data field. Mode 2 puts a
     * one-element list under "com.dalreno.extra.data", the same key read back for REQUEST_PICK2.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Setting the field back to null marks the camera flow as over, so a later
        // onSaveInstanceState stores no output Uri.
        mMediaScannerConnection.disconnect();
        mMediaScannerConnection = null;

        Intent data = new Intent();

        switch (mChoiceMode) {
            // single choice
            case 1: {
                // uri is the content Uri the scanner assigned, not the file Uri the camera wrote.
                data.setData(uri);
                break;
            }

            // multiple choice
            case 2: {
                ArrayList<Uri> list = new ArrayList<Uri>();
                list.add(uri);
                data.putParcelableArrayListExtra("com.dalreno.extra.data", list);
                break;
            }
        }

        // In any other mode the result is RESULT_OK with an empty Intent.
        setResult(RESULT_OK, data);

        dismissProgress();
        finish();
    }

    private Uri getDCIMContentUri(Uri uri) {
        Uri result = null;

        String[] projections = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA
        };

        String selection = "_data=?";

        String[] selectionArgs = {
                uri.getPath()
        };

        Cursor c = getContentResolver().query(
                CONTENT_URI,
                projections,
                selection,
                selectionArgs,
                null);

        try {
            if (c.moveToNext()) {
                long id = CursorUtils.getLongOrThrow(c, MediaStore.Images.Media._ID);
                result = ContentUris.withAppendedId(CONTENT_URI, id);
            }

        } finally {
            c.close();
        }

        return result;
    }

    /**
     * A null projection returns every column, including the _ID, DISPLAY_NAME and DATA columns
     * that ImagesAdapter looks up. Rows come newest modified first.
     */
    private static class ImagesLoader extends CursorLoader {

        ImagesLoader(Context context, String selection, String[] selectionArgs) {
            super(context, BaseGalleryActivity.CONTENT_URI,
                    null,
                    selection,
                    selectionArgs,
                    "date_modified DESC");
        }
    }

    /**
     * Wraps the image cursor with one extra leading cell, the camera tile, so list positions run
     * one ahead of cursor rows.
     */
    private class ImagesAdapter extends CursorAdapter {

        static final int ACTION_CHECK_STATE_CHANGED = 0;

        private static final int HEADER_VIEW_COUNT = 1;
        private final Context mContext;
        private final LayoutInflater mInflater;
        private final OnItemActionListener mOnItemActionListener;
        private int mDisplayNameColumn;
        private int mRowIDColumn;
        private int mDataColumn;

        private ImagesAdapter(Context context, Cursor cursor, OnItemActionListener l) {
            super(context, cursor, 0);

            mContext = context;
            mInflater = LayoutInflater.from(context);
            mOnItemActionListener = l;

            findColumnsIfNeeded(cursor);
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            // Column indexes are looked up before the swap, because super.swapCursor notifies the
            // grid, which then binds rows using them.
            findColumnsIfNeeded(newCursor);
            return super.swapCursor(newCursor);
        }

        private void findColumnsIfNeeded(Cursor cursor) {
            if (cursor != null) {
                // getColumnIndexOrThrow makes a cursor that lacks any of these columns fail here
                // rather than at bind time.
                mRowIDColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                mDisplayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                mDataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            }
        }

        /**
         * Example: list position 5 maps to cursor row 4. Position 0, the camera tile, would map to
         * -1, so callers check for it first.
         */
        private int adjustCursorPosition(int position) {
            return position - HEADER_VIEW_COUNT;
        }

        private int adjustPosition(Cursor cursor) {
            return cursor.getPosition() + 1;
        }

        @Override
        public int getCount() {
            // Example: 10 images give 11 cells. With no cursor, super.getCount() is 0, leaving
            // only the camera tile.
            return super.getCount() + HEADER_VIEW_COUNT;
        }

        @Override
        public Object getItem(int position) {
            return position < HEADER_VIEW_COUNT
                    ? null
                    : super.getItem(adjustCursorPosition(position));
        }

        @Override
        public long getItemId(int position) {
            // The camera tile reports id 0.
            return position < HEADER_VIEW_COUNT
                    ? 0
                    : super.getItemId(adjustCursorPosition(position));
        }

        @Override
        public int getViewTypeCount() {
            // One more view type for the camera tile, besides the types of the cursor rows.
            return super.getViewTypeCount() + HEADER_VIEW_COUNT;
        }

        /**
         * ITEM_VIEW_TYPE_IGNORE keeps the camera tile's view out of the recycler, so it is never
         * handed to bindView.
         */
        @Override
        public int getItemViewType(int position) {
            return (position < HEADER_VIEW_COUNT) ? AdapterView.ITEM_VIEW_TYPE_IGNORE
                    : super.getItemViewType(adjustCursorPosition(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            final int adjPosition = adjustCursorPosition(position);

            // Only position 0 gets the camera layout. Other positions are shifted back before
            // CursorAdapter moves its cursor and calls newView or bindView.
            if (position == 0) {
                view = (convertView == null)
                        ? mInflater.inflate(R.layout.list_item_thumbnail_dc, parent, false)
                        : convertView;

            } else {
                view = super.getView(adjPosition, convertView, parent);
            }

            return view;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view =
                    mInflater.inflate(R.layout.list_item_thumbnail_checked, parent, false);
            // The holder is made once per view and is reached again through the tag in bindView
            // and onItemClick.
            final ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            // The row id both builds the thumbnail Uri and keys the checked state, so a recycled
            // view shows the state of the row it now holds.
            final Long rowId = cursor.getLong(mRowIDColumn);

            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rowId);
            mImageLoader.displayImage(uri.toString(), holder.thumbnailImage, mDisplayOptions);

            adjustPosition(cursor);

            // Setting the box also runs onCheckedChanged, which mirrors the state onto the mask.
            holder.checkBox.setChecked(isItemChecked(rowId));

        }

        /**
         * Links each grid cell's check box to its mask, so both show the same state.
         */
        class ViewHolder implements CompoundButton.OnCheckedChangeListener {
            View rootView;
            ImageView thumbnailImage;
            CheckBox maskView;
            CheckBox checkBox;

            ViewHolder(View view) {
                rootView = view;

                thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail);
                maskView = (CheckBox) view.findViewById(R.id.mask);
                checkBox = (CheckBox) view.findViewById(R.id.check_box);
                // The check box carries its root view under R.id.container.
                checkBox.setTag(R.id.container, view);
                checkBox.setOnCheckedChangeListener(this);

                // check box only shown in multiple choice mode
                checkBox.setVisibility((mChoiceMode == 2)
                        ? View.VISIBLE
                        : View.GONE);
            }

            @Override
            public void onCheckedChanged(CompoundButton v, boolean checked) {
                maskView.setChecked(checked);
            }
        }
    }

    private static class BucketsLoader extends CursorLoader {
        /**
         * The string closes and reopens a parenthesis, so that once wrapped in the WHERE clause's
         * parentheses it adds GROUP BY bucket_id and each row stands for one bucket.
         */
        private static final String SELECTION
                = "1=1) GROUP BY (bucket_id";

        /**
         * Each grouped row gives the bucket's id and name, an image _ID used for its thumbnail,
         * and COUNT(*) as _count, the number of images in the bucket.
         */
        private static final String[] PROJECTION = {
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media._ID,
                "COUNT(*) AS _count",
        };

        BucketsLoader(Context context) {
            super(context, BaseGalleryActivity.CONTENT_URI,
                    PROJECTION,
                    SELECTION,
                    null,
                    "date_modified DESC");
        }
    }

    /**
     * Backs the bucket dialog with one row per bucket, showing a thumbnail, name and image count,
     * and a check on the bucket that currently filters the grid.
     */
    private class BucketsAdapter extends CursorAdapter {

        private final LayoutInflater mInflater;
        private int mBucketIDColumn;
        private int mDisplayNameColumn;
        private int mCountColumn;
        private int mThumbnailRowIdColumn;

        public BucketsAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);

            mInflater = LayoutInflater.from(context);

            findColumnsIfNeeded(cursor);
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            findColumnsIfNeeded(newCursor);
            return super.swapCursor(newCursor);
        }

        private void findColumnsIfNeeded(Cursor cursor) {
            if (cursor != null) {
                mBucketIDColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
                mDisplayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                mThumbnailRowIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                // _count is the alias given to COUNT(*) in the loader's projection.
                mCountColumn = cursor.getColumnIndexOrThrow("_count");
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view =
                    mInflater.inflate(R.layout.list_item_gallery_bucket, parent, false);

            view.setTag(new ViewHolder(view));

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();

            // The thumbnail is the image whose _ID the grouped row carries.
            final long rowId = cursor.getLong(mThumbnailRowIdColumn);
            final Uri uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rowId);

            mImageLoader.displayImage(uri.toString(), holder.thumbnailImage, mDisplayOptions);

            String bucketDisplayName = cursor.getString(mDisplayNameColumn);
            holder.bucketText.setText(bucketDisplayName);

            int count = cursor.getInt(mCountColumn);
            holder.countText.setText(String.valueOf(count));

            String checkedBucketId = cursor.getString(mBucketIDColumn);
            // When no bucket is checked (null), every box is left clear.
            holder.checkBox.setChecked(mCheckedBucketId != null
                    && mCheckedBucketId.equals(checkedBucketId));
        }

        class ViewHolder {
            ImageView thumbnailImage;
            TextView bucketText;
            TextView countText;
            CheckBox checkBox;

            ViewHolder(View view) {
                thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail);
                bucketText = (TextView) view.findViewById(R.id.bucket);
                countText = (TextView) view.findViewById(R.id.count);
                checkBox = (CheckBox) view.findViewById(R.id.checked_view);
            }
        }
    }

}
