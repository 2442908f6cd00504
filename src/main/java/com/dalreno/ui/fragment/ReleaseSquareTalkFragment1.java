/*
 * Lets the user compose a text post with attached pictures and submit it through SquareTalkAPI,
 * then finishes the host activity once the server answers. Text changes can invalidate the options
 * menu so the send item follows whether the text is blank. The picker and preview screens return
 * URI lists that replace the thumbnail adapter's contents. On send, the URIs go through a
 * PictureInfo JSON round trip into temporary upload files. getData then posts them, and onComplete
 * or onException receives the reply.
 */
package com.dalreno.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.manager.AppEnvironment;
import com.dalreno.model.PictureInfo;
import com.dalreno.model.ReleaseSquareInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.SquareTalkAPI;
import com.dalreno.ui.adapter.ThumbnailAdapter;
import com.dalreno.util.IMMUtils;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.UIUtils;
import com.dalreno.util.uil.MiniThumbnailLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReleaseSquareTalkFragment1 extends BaseFragment implements
		RequestListener, View.OnTouchListener, TextWatcher,
		AdapterView.OnItemClickListener {

	private static final String TAG = ReleaseSquareTalkFragment1.class
			.getSimpleName();
	/**
	 * Both request codes feed the same result handling in onActivityResult, which swaps in the
	 * returned URIs.
	 */
	private static final int REQUEST_PICK_IMAGES = 256;
	private static final int REQUEST_PREVIEW_IMAGES = 257;




	private EditText mContentEdit;
	private ScrollView mScrollView;
	private GridView mThumbnailGroup;
	private GestureDetector mGestureDetector;

	/**
	 * The attached image URIs; previewing, re-picking and uploading all read from it.
	 */
	private ThumbnailAdapter<Uri> mThumbnailAdapter;


	private RequestListenerWrapper mRequestListener;
	/**
	 * Set in onAttach only when the host implements OnUpdateActionListener, otherwise null.
	 */
	private OnUpdateActionListener mOnUpdateActionListener;
	/**
	 * Reassigned each time an image is prepared for upload.
	 */
	private File mWorkingDirectory;



	String prefsContent;
	Long prefsId;
	String prefsImageList;
	SharedPreferences sharedPreferences1;

	private File[] uploadImages;

	List<String> listPicString = new ArrayList<String>();

	Boolean isCreateConnectionSuccess = false;

	private DisplayImageOptions mDisplayOptions1;
	private ImageLoader mImageLoader;
	/**
	 * Text captured at send time; getData reads this field rather than the editor.
	 */
	private String content;

	public static interface OnUpdateActionListener {
		void onUpdateAction();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Hosts that do not implement the interface simply get no success callback.
		if (activity instanceof OnUpdateActionListener) {
			mOnUpdateActionListener = (OnUpdateActionListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// The gesture listener field is initialised before onCreate, so the detector never
		// receives null.
		mGestureDetector = new GestureDetector(getActivity(),
                mOnGestureListener);

		// Created once per fragment instance, so the picked images survive a new view and are
		// reattached in onCreateView.
		mThumbnailAdapter = new ThumbnailAdapter<Uri>(getActivity()) {
			private DisplayImageOptions mDisplayOptions = ImageUtils.DefaultBuilderFactory
					.createDisplayOptionsBuilder(
							ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();

			@Override
			protected void displayThumbnailImage(int position, ImageView view) {
				// Thumbnails are loaded by URI string with shared thumbnail options.
				ImageLoader imageLoader = MiniThumbnailLoader.getInstance();
				String uri = getItem(position).toString();
				imageLoader.displayImage(uri, view, mDisplayOptions);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_release_squaretalk,
				container, false);

		mScrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
		mScrollView.setOnTouchListener(this);

		mContentEdit = (EditText) rootView
				.findViewById(R.id.release_square_content);
		mContentEdit.addTextChangedListener(this);

		mThumbnailGroup = (GridView) rootView
				.findViewById(R.id.thumbnail_group);
		mThumbnailGroup.setAdapter(mThumbnailAdapter);
		mThumbnailGroup.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// Returning false keeps normal ScrollView scrolling; the detector only observes.
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Mirrors the send item's state as last set in onPrepareOptionsMenu.
	 */
	private boolean mSendActionEnabled = false;

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String content = s.toString().trim();
		boolean enabled = !TextUtils.isEmpty(content);
		// The menu is invalidated only on a blank/non-blank change: deleting the last character
		// rebuilds it, deleting one of several does not.
		if ((enabled == false && mSendActionEnabled)
				|| (enabled && mSendActionEnabled == false)) {
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// An ArrayList copy for previewPictures, opened at the tapped position.
		ArrayList<Uri> list = new ArrayList<Uri>(mThumbnailAdapter.getAll());
		ImageUtils.previewPictures(this, REQUEST_PREVIEW_IMAGES, list, position);
	}

	private GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Any single tap on the scroll area brings up the keyboard for the content box.
			IMMUtils.showSoftInput(getActivity(), mContentEdit);
			return super.onSingleTapUp(e);
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.handwriting, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_send);
		// Uses the trimmed text, so whitespace alone keeps send disabled.
		mSendActionEnabled = hasContent();
		item.setEnabled(mSendActionEnabled);
		super.onPrepareOptionsMenu(menu);
	}

	private boolean hasContent() {
		return !TextUtils.isEmpty(mContentEdit.getText().toString().trim());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		// Read once before the switch; both cases use this snapshot.
		final List<Uri> list = mThumbnailAdapter.getAll();
		switch (item.getItemId()) {
		case R.id.action_pick:
			// The current picks are passed so the picker opens with them.
			ArrayList<Uri> srcuri = new ArrayList<Uri>(list);
			ImageUtils.pickPictures(this, REQUEST_PICK_IMAGES, srcuri);
			break;
		case R.id.action_send:
			// 封装数据

			content = mContentEdit.getText().toString();
			// Each rejection returns false without reaching super.
			if (TextUtils.isEmpty(content)) {
				UIUtils.showToast(getActivity(), "发布的说说不能为空！");
				return handled;
			}
			// The limit is in UTF-16 chars: 1000 is accepted, 1001 shows a toast.
			if(content.length()>1000){
                UIUtils.showToast(getActivity(),
                        R.string.toast_text_length_not_null);
                return handled;
            }

			// Cleared first so a previous send's files are never reused.
			uploadImages=null;
			List<PictureInfo> pictureInfos=new ArrayList<PictureInfo>();
			if (list != null && !list.isEmpty()) {
				for (Uri uri : list) {
					PictureInfo pictureInfo=new PictureInfo();
					pictureInfo.setSmallPicLink(uri.toString());
					pictureInfos.add(pictureInfo);
				}
			}
			// Three URIs give a three-entry JSON array, parsed back into at most three files; no
			// URIs leave uploadImages null.
			String pictureJson= JSONUtils.toJson(pictureInfos);
			uploadImages=imageFilesFromPictureInfoListJson(pictureJson);
			// Needs content and uploadImages already assigned, since getData reads both.
			getData();
		}

		// action_send has no break but is the last case, so it also ends here.
		handled = super.onOptionsItemSelected(item);
		return handled;
	}

	private void getData(){
		AccountManager am= AccountManager.get(this.getActivity());
		// Token of the default account authorises the request.
		AuthToken authToken=am.getAuthToken(am.getDefaultAccount());

		SquareTalkAPI api = new SquareTalkAPI(getActivity(),authToken);
		mRequestListener = new RequestListenerWrapper(this);
		// Passes 1 as the first argument; uploadImages may be null.
		api.releaseTalk(1, content, uploadImages, mRequestListener);

	}

	@Override
	public void onComplete(Object jsonObj) {
		String s=jsonObj.toString();
		Log.d("发布说说返回信息：", s);
		// Parsed into ReleaseSquareInfo, and then the screen is reset and closed.
		ReleaseSquareInfo item=JSONUtils.fromJson(jsonObj.toString(), ReleaseSquareInfo.class);
		item.getId();
		item.getContent();
		item.getPicLinkList();

		onUpdateActionPost();
	}

	@Override
	public void onException(RequestException ex) {
		// The draft is kept, so sending can be retried.
		UIUtils.showToast(getActivity(), R.string.feeds_send_failed);
	}

	private void onUpdateActionPost() {
		// Clears the editor and thumbnails, notifies the host, and only then finishes the
		// activity.
		mContentEdit.setText("");
		mThumbnailAdapter.swap(null);

		if (mOnUpdateActionListener != null) {
			mOnUpdateActionListener.onUpdateAction();
		}

		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or unrelated results fall through to super untouched.
		if ((requestCode == REQUEST_PICK_IMAGES ||
				requestCode == REQUEST_PREVIEW_IMAGES) &&
				resultCode == Activity.RESULT_OK) {
			List<Uri> images = ImageUtils.getPickedPictures(data);
			// A null list leaves the current thumbnails.
			if (images != null) {
				mThumbnailAdapter.swap(images);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Yields null for empty JSON, an empty parsed list, or when every image failed to build.
	 */
	private File[] imageFilesFromPictureInfoListJson(String pictureInfoListJson) {
		if (TextUtils.isEmpty(pictureInfoListJson)) {
			return null;
		}

		List<File> imageFileList = new ArrayList<File>();
		Type type = new TypeToken<List<PictureInfo>>() {}.getType();
		List<PictureInfo> piList = JSONUtils.fromJson(pictureInfoListJson, type);
		if (piList != null && !piList.isEmpty()) {
			for (PictureInfo pi : piList) {
			// Parses back the URI string stored as smallPicLink when sending.
			Uri imageUri = Uri.parse(pi.getSmallPicLink());
				addUploadImagesToListIfExisted(imageUri, imageFileList);
			}
		}

		if (!imageFileList.isEmpty()) {
			File[] array = new File[imageFileList.size()];
			return imageFileList.toArray(array);
		}
		return null;
	}

	private void addUploadImagesToListIfExisted(Uri imageUri, List<File> imageFileList) {
		try {
			// The temporary directory is looked up again for each image.
			mWorkingDirectory = AppEnvironment.getTemporaryDirectory(getActivity(), "upload_temp");
			// The target file takes the URI's last path segment as its name.
			File tmpFile = new File(mWorkingDirectory, imageUri.getLastPathSegment());
			File file = ImageUtils.buildImageToUpload(getActivity(), imageUri, tmpFile);
			// Keeps only a file that the builder actually returned and that exists.
			if (file != null && file.exists()) {
				imageFileList.add(file);
			}
		} catch (IOException e) {
			// A failing image is logged and dropped while the loop continues.
			e.printStackTrace();
		}

	}


}
