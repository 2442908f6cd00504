/*
 * Lets the user write a text post, attach pictures and send it through SquareTalkAPI, then closes
 * the host activity once the server answers. Each text edit can invalidate the options menu so the
 * send item tracks whether the text is blank. The pick item and thumbnail taps open picker and
 * preview screens, and their results replace the URI list held by the thumbnail adapter. On send,
 * those URIs are written into PictureInfo JSON, read back, and each one is turned into a temporary
 * upload file. getData then submits the text and files, and the reply comes back through
 * onComplete or onException.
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

public class ReleaseSquareTalkFragment extends BaseFragment implements
		RequestListener, View.OnTouchListener, TextWatcher,
		AdapterView.OnItemClickListener {

	private static final String TAG = ReleaseSquareTalkFragment.class
			.getSimpleName();
	/**
	 * Request codes let onActivityResult recognise the picker and preview screens; both results
	 * are handled alike, by replacing the thumbnail list.
	 */
	private static final int REQUEST_PICK_IMAGES = 256;
	private static final int REQUEST_PREVIEW_IMAGES = 257;

	private EditText mContentEdit;

	private ScrollView mScrollView;
	private GridView mThumbnailGroup;
	private GestureDetector mGestureDetector;

	/**
	 * Holds the attached image URIs and is the one source for what gets previewed, re-picked and
	 * uploaded.
	 */
	private ThumbnailAdapter<Uri> mThumbnailAdapter;

	private RequestListenerWrapper mRequestListener;
	private File mWorkingDirectory;

	// 接口声明
	private OnUpdateActionListener mOnUpdateActionListener;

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
	 * Message text captured when send is pressed and read later by getData.
	 */
	private String content;

	/**
	 * A host activity that implements this is told after a post succeeds, just before it is
	 * finished.
	 */
	public static interface OnUpdateActionListener {
		void onUpdateAction();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host does not implement the interface the field stays null and the success
		// callback is skipped.
		if (activity instanceof OnUpdateActionListener) {
			mOnUpdateActionListener = (OnUpdateActionListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// mOnGestureListener is set by a field initializer, so it already exists when onCreate
		// runs.
		mGestureDetector = new GestureDetector(getActivity(),
				mOnGestureListener);

		// The adapter is built in onCreate rather than onCreateView, so the chosen images outlive
		// view recreation and are reattached to each new grid.
		mThumbnailAdapter = new ThumbnailAdapter<Uri>(getActivity()) {
			private DisplayImageOptions mDisplayOptions = ImageUtils.DefaultBuilderFactory
					.createDisplayOptionsBuilder(
							ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();

			@Override
			protected void displayThumbnailImage(int position, ImageView view) {
				// Each thumbnail is loaded by the item's URI string with the shared thumbnail
				// display options.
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
		// Returning false lets the ScrollView still receive the event and scroll; the detector
		// only watches for taps.
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Last enabled state written by onPrepareOptionsMenu, compared in onTextChanged to avoid
	 * needless menu rebuilds.
	 */
	private boolean mSendActionEnabled = false;

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String content = s.toString().trim();
		boolean enabled = !TextUtils.isEmpty(content);
		// The menu is rebuilt only when blankness flips: typing "a" into an empty box rebuilds it,
		// typing "b" after it does not.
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
		// Copied because previewPictures takes an ArrayList; position marks the tapped picture.
		ArrayList<Uri> list = new ArrayList<Uri>(mThumbnailAdapter.getAll());
		ImageUtils.previewPictures(this, REQUEST_PREVIEW_IMAGES, list, position);
	}

	private GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A single tap anywhere in the scroll area opens the keyboard on the content box.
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
		// hasContent trims, so text made only of spaces leaves send disabled.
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
		final List<Uri> list = mThumbnailAdapter.getAll();
		switch (item.getItemId()) {
		case R.id.action_pick:
			// The current selection is handed to the picker so it can start from it.
			ArrayList<Uri> srcuri = new ArrayList<Uri>(list);
			ImageUtils.pickPictures(this, REQUEST_PICK_IMAGES, srcuri);
			break;
		case R.id.action_send:
			// 封装数据
			content = mContentEdit.getText().toString();

			// Both rejections return false without calling super; the length limit counts UTF-16
			// chars, so 1000 passes and 1001 shows a toast.
			if (TextUtils.isEmpty(content)) {
				UIUtils.showToast(getActivity(), "发布的说说不能为空！");
				return handled;
			}
			if (content.length() > 1000) {
				UIUtils.showToast(getActivity(),
						R.string.toast_text_length_not_null);
				return handled;
			}

			// Reset so files from an earlier send attempt cannot be sent again.
			uploadImages=null;
			List<PictureInfo> pictureInfos=new ArrayList<PictureInfo>();
			if (list != null && !list.isEmpty()) {
				for (Uri uri : list) {
					PictureInfo pictureInfo=new PictureInfo();
					pictureInfo.setSmallPicLink(uri.toString());
					pictureInfos.add(pictureInfo);
				}
			}
			// Two URIs become a JSON array of two PictureInfo, which is parsed back into up to two
			// files; with no URIs the array is empty and uploadImages stays null.
			String pictureJson= JSONUtils.toJson(pictureInfos);
			uploadImages=imageFilesFromPictureInfoListJson(pictureJson);
			// Must run after uploadImages and content are set, since getData reads both fields.
			getData();
		}

		// action_send is the last case, so after sending, control also reaches super here.
		handled = super.onOptionsItemSelected(item);
		return handled;
	}

	private void getData(){
		AccountManager am= AccountManager.get(this.getActivity());
		// Uses the token of the default account.
		AuthToken authToken=am.getAuthToken(am.getDefaultAccount());

		SquareTalkAPI api = new SquareTalkAPI(getActivity(),authToken);
		mRequestListener = new RequestListenerWrapper(this);
		// Passes 0 as the first argument; uploadImages may be null when no picture produced a
		// file.
		api.releaseTalk(0, content, uploadImages, mRequestListener);

	}

	@Override
	public void onComplete(Object jsonObj) {
		String s=jsonObj.toString();
		Log.d("发布说说返回信息：", s);
		// The reply is parsed into ReleaseSquareInfo, but only a successful reply reaches the
		// reset below.
		ReleaseSquareInfo item=JSONUtils.fromJson(jsonObj.toString(), ReleaseSquareInfo.class);
		item.getId();
		item.getContent();
		item.getPicLinkList();

		onUpdateActionPost();
	}

	@Override
	public void onException(RequestException ex) {
		// Text and pictures are left untouched, so the user can press send again.
		UIUtils.showToast(getActivity(), R.string.feeds_send_failed);
	}

	private void onUpdateActionPost() {
		// Editor and thumbnails are cleared before the host is notified and finished.
		mContentEdit.setText("");
		mThumbnailAdapter.swap(null);

		if (mOnUpdateActionListener != null) {
			mOnUpdateActionListener.onUpdateAction();
		}

		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and unknown request codes leave the selection unchanged.
		if ((requestCode == REQUEST_PICK_IMAGES ||
				requestCode == REQUEST_PREVIEW_IMAGES) &&
				resultCode == Activity.RESULT_OK) {
			List<Uri> images = ImageUtils.getPickedPictures(data);
			// A null list keeps the current thumbnails.
			if (images != null) {
				mThumbnailAdapter.swap(images);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Returns null when the JSON is empty, no entries parse, or no upload file could be built.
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
				// smallPicLink holds the URI string set in onOptionsItemSelected.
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
			mWorkingDirectory = AppEnvironment.getTemporaryDirectory(getActivity(), "upload_temp");
			// The temporary file is named after the URI's last path segment.
			File tmpFile = new File(mWorkingDirectory, imageUri.getLastPathSegment());
			File file = ImageUtils.buildImageToUpload(getActivity(), imageUri, tmpFile);
			// Only a file the builder actually produced is kept.
			if (file != null && file.exists()) {
				imageFileList.add(file);
			}
		} catch (IOException e) {
			// On IOException this image is skipped and the others still go through.
			e.printStackTrace();
		}

	}

}
