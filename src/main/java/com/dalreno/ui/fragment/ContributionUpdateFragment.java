/*
 * Composes a new contribution from text and picked images, stores it as a row in the contributions
 * provider, and hands that row's URI to ContributeManager for submission. The send menu item is
 * enabled only while the trimmed text is non-empty. Text changes invalidate the menu only when
 * that state flips, and onPrepareOptionsMenu then applies the new state. Image picking and
 * previewing both return through onActivityResult, which replaces the thumbnail grid's URI list.
 * After a send, the form is cleared, the host activity is told if it implements the listener, and
 * the timeline screen is opened.
 */
package com.dalreno.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.account.AccountUtils;
import com.dalreno.manager.ContributeManager;
import com.dalreno.model.PictureInfo;
import com.dalreno.provider.StatusesContract;
import com.dalreno.ui.activity.ContributionTimeLineActivity;
import com.dalreno.ui.adapter.ThumbnailAdapter;
import com.dalreno.util.IMMUtils;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.TimeStampUtils;
import com.dalreno.util.uil.MiniThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

public class ContributionUpdateFragment extends BaseFragment
        implements View.OnTouchListener, TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Callback for the host activity, which onAttach picks up only when the activity implements
     * it. It is invoked after each send.
     */
    public interface OnUpdateActionListener {
        void onUpdateAction();
    }

    private static final String TAG = ContributionUpdateFragment.class.getSimpleName();

    /**
     * The two request codes tell the picker and preview results apart, though onActivityResult
     * handles both the same way.
     */
    private static final int REQUEST_PICK_IMAGES = 0x100;
    private static final int REQUEST_PREVIEW_IMAGES = 0x101;

    private ScrollView mScrollView;
    private EditText mContentEdit;
    private GridView mThumbnailGroup;
    private GestureDetector mGestureDetector;
    private ThumbnailAdapter<Uri> mThumbnailAdapter;
    private OnUpdateActionListener mOnUpdateActionListener;

    /**
     * A single tap anywhere on the scroll view brings up the keyboard for the content field, so
     * taps below the text still start editing.
     */
    private GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // 显示输入法
            IMMUtils.showSoftInput(getActivity(), mContentEdit);
            return super.onSingleTapUp(e);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnUpdateActionListener) {
            mOnUpdateActionListener = (OnUpdateActionListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mGestureDetector = new GestureDetector(getActivity(), mOnGestureListener);
        // The anonymous adapter builds its thumbnail display options once and loads each item's
        // Uri string through MiniThumbnailLoader into that grid cell.
        mThumbnailAdapter = new ThumbnailAdapter<Uri>(getActivity()) {

            private DisplayImageOptions mDisplayOptions = ImageUtils.DefaultBuilderFactory
                    .createDisplayOptionsBuilder(ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL)
                    .build();

            @Override
            protected void displayThumbnailImage(int position, ImageView imageView) {
                ImageLoader imageLoader = MiniThumbnailLoader.getInstance();
                String imageUri = getItem(position).toString();
                imageLoader.displayImage(imageUri, imageView, mDisplayOptions);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contribution_update, container, false);
        mScrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        mScrollView.setOnTouchListener(this);
        mContentEdit = (EditText) rootView.findViewById(R.id.content);
        mContentEdit.addTextChangedListener(this);
        mThumbnailGroup = (GridView) rootView.findViewById(R.id.thumbnail_group);
        mThumbnailGroup.setAdapter(mThumbnailAdapter);
        mThumbnailGroup.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        mGestureDetector.onTouchEvent(motionEvent);
        // Returning false lets the scroll view still scroll normally, while the gesture detector
        // only watches for taps.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Holds the enabled state last applied in onPrepareOptionsMenu. onTextChanged compares against
     * it so that it skips invalidating the menu on most keystrokes.
     */
    private boolean mSendActionEnabled = false;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean hasText;
        String content = s.toString().trim();
        if (!TextUtils.isEmpty(content)) {
            hasText = true;
        } else {
            hasText = false;
        }
        // Refresh the menu only when the send action's enabled state has to change
        if ((!hasText && mSendActionEnabled) ||
                (hasText && !mSendActionEnabled)) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Copies every current thumbnail URI and opens the preview at the tapped position, and the
        // edited list comes back under REQUEST_PREVIEW_IMAGES.
        ArrayList<Uri> list = new ArrayList<Uri>(mThumbnailAdapter.getAll());
        ImageUtils.previewPictures(this, REQUEST_PREVIEW_IMAGES, list, position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.handwriting, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem sendItem = menu.findItem(R.id.action_send);
        mSendActionEnabled = hasContent();
        sendItem.setEnabled(mSendActionEnabled);
        super.onPrepareOptionsMenu(menu);
    }

    private boolean hasContent() {
        String content = mContentEdit.getText().toString().trim();
        return !TextUtils.isEmpty(content);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        List<Uri> uriList = mThumbnailAdapter.getAll();
        switch (item.getItemId()) {
            case R.id.action_pick: {
                ArrayList<Uri> list = new ArrayList<Uri>(uriList);
                // Passes the current selection to the picker so that images chosen earlier can
                // stay selected.
                ImageUtils.pickPictures(this, REQUEST_PICK_IMAGES, list);
                break;
            }
            case R.id.action_send: {
                // The untrimmed text is stored; trimming is used only to decide whether sending is
                // enabled.
                String content = mContentEdit.getText().toString();
                Uri uri = appendDraftToLocal(content, uriList);
                ContributeManager.getInstance(getActivity()).startContribute(uri);
                onUpdateActionPost();
                break;
            }
        }
        // Every item, handled or not, still goes through the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inserts a provider row with the default account as creator, the current timestamp, the
     * content and flag 0, and returns the new row's URI for submission. The pictures column is
     * written only when at least one image is attached. Each image is saved as a PictureInfo whose
     * small-picture link is its Uri string.
     */
    private Uri appendDraftToLocal(String content, List<Uri> uriList) {
        ContentResolver cr = getActivity().getContentResolver();
        String account = AccountUtils.getDefaultAccount(getActivity());
        ContentValues values = new ContentValues();
        values.put("_creator", account);
        values.put("_timestamp", TimeStampUtils.now());
        values.put("content", content);
        if (uriList != null && !uriList.isEmpty()) {
            List<PictureInfo> pictureInfos = new ArrayList<PictureInfo>();
            for (Uri uri : uriList) {
                PictureInfo pictureInfo = new PictureInfo();
                pictureInfo.setSmallPicLink(uri.toString());
                pictureInfos.add(pictureInfo);
            }
            String pictures = JSONUtils.toJson(pictureInfos);
            values.put("pictures", pictures);
        }
        values.put("flag", 0);
        return cr.insert(StatusesContract.Contributions.CONTENT_URI, values);
    }

    private void onUpdateActionPost() {
        // Clearing the text also runs onTextChanged, which disables the send action again through
        // a menu refresh.
        mContentEdit.setText("");
        mThumbnailAdapter.swap(null);
        if (mOnUpdateActionListener != null) {
            mOnUpdateActionListener.onUpdateAction();
        }
        startActivity(new Intent(getActivity(), ContributionTimeLineActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_IMAGES:
            case REQUEST_PREVIEW_IMAGES: {
                if (resultCode == Activity.RESULT_OK) {
                    List<Uri> uriList = ImageUtils.getPickedPictures(data);
                    // On an OK result from either request, a non-null picked list replaces the
                    // whole thumbnail list. A cancelled result or a null list keeps the current
                    // thumbnails.
                    if (uriList != null) mThumbnailAdapter.swap(uriList);
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
