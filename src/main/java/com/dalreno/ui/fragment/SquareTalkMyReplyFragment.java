/*
 * Shows the signed-in user's own replies as a paged list, with the user's nickname and portrait on
 * every row. onViewCreated reads those two profile values from shared preferences, and
 * onActivityCreated wraps the base class's data list in an adapter. onCreatePageLoader then builds
 * network loaders that fetch either the first page or the page after the adapter's last row. The
 * adapter reads the two profile fields from the fragment each time it draws a row, so all rows
 * show the same author.
 */
package com.dalreno.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.content.LocalSquareMyReplyCache;
import com.dalreno.loader.NetworkRequestLoaderResult;
import com.dalreno.loader.SquareTalkMyReplyLoader;
import com.dalreno.model.SquareTalkMyReplyInfo;
import com.dalreno.ui.preference.MyProfilePreference;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.SimpleCache;

import java.util.List;

public class SquareTalkMyReplyFragment extends
		BaseFeedsTimeLineFragment<SquareTalkMyReplyInfo> {
	private final static String TAG = SquareTalkMyReplyFragment.class
			.getSimpleName();

	private SquareTalkMyReplyAdapter mListAdapter;
	/**
	 * Only read in onActivityResult, where it decides whether the list is redrawn.
	 */
	private SquareTalkMyReplyInfo mLastClickedSquareInfo;
	SharedPreferences sharedPreferences;
	/**
	 * Nickname and portrait address from the profile preferences, or empty strings when nothing is
	 * stored. getView uses both for every row.
	 */
	private String myReplyName;
	private String myReplyPortrait;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final String PREF_PERSONAL_INFO_KEY = getString(R.string.prefs_profiles);
		final String MY_PROFILE_KEY = getString(R.string.pref_profiles_myprofile);

		sharedPreferences = getActivity().getSharedPreferences(
				PREF_PERSONAL_INFO_KEY, Context.MODE_PRIVATE);

		// The preference key is built from the profile key by MyProfilePreference, so it must
		// match the key the profile screen writes.
		myReplyName = sharedPreferences.getString(
				MyProfilePreference.getNicknameKey(MY_PROFILE_KEY), "");

		myReplyPortrait = sharedPreferences.getString(
				MyProfilePreference.getPortraitKey(MY_PROFILE_KEY), "");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter wraps the list from getData(). The LOADER_LOAD page loader reads mListAdapter, so
		// this must run before that loader is requested.
		mListAdapter = new SquareTalkMyReplyAdapter(getActivity(), getData());
		setListAdapter(mListAdapter);
	}

	@Override
	protected Loader<NetworkRequestLoaderResult<SquareTalkMyReplyInfo>> onCreatePageLoader(
			int loaderId, Bundle args) {
		Loader<NetworkRequestLoaderResult<SquareTalkMyReplyInfo>> loader;
		// LOADER_REFRESH fetches the first page. LOADER_LOAD fetches the page after the last row
		// shown. Any other id goes to the base class.
		switch (loaderId) {
		// load the page after the last item shown
		case LOADER_LOAD: {
			// An example with 20 rows: lastIndex is 19, so the next page starts after row 19's id.
			// With an empty adapter, lastIndex is -1 and the base class builds the loader instead.
			final int size = mListAdapter.getCount();
			final int lastIndex = size - 1;
			if (lastIndex >= 0) {
				final SquareTalkMyReplyInfo squareTalkInfo = mListAdapter
						.getItem(lastIndex);
				// Passes the last row's id where the refresh loader passes 0L. The page size comes
				// from the base class.
				loader = new SquareTalkMyReplyLoader(getActivity(), 0L,
						squareTalkInfo.getId(), getDefaultPageCount());
			} else
				loader = super.onCreatePageLoader(loaderId, args);
			break;
		}
		// load the first page
		case LOADER_REFRESH: {
			loader = new SquareTalkMyReplyLoader(getActivity(), 0L, 0L,
					getDefaultPageCount());
			break;
		}
		default:
			loader = super.onCreatePageLoader(loaderId, args);
			break;
		}
		return loader;
	}

	@Override
	protected SimpleCache<SquareTalkMyReplyInfo> getLocalCache() {
		return LocalSquareMyReplyCache.getInstance(getActivity());
	}

	/**
	 * Row clicks are ignored.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Redraws the rows only when the started activity returned RESULT_OK and a clicked item
		// has been recorded.
		if (resultCode == Activity.RESULT_OK && mLastClickedSquareInfo != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Binds each reply to the list_item_my_reply layout. It reuses recycled row views together
	 * with their ViewHolder, so each layout is inflated once.
	 */
	private class SquareTalkMyReplyAdapter extends
			ArrayAdapter<SquareTalkMyReplyInfo> {
		private LayoutInflater mInflater;
		private ImageLoader mImageLoader;
		private static final int ITEM_NEWS = 0;
		private static final int ITEM_HEADLINES = 1;
		private DisplayImageOptions mDisplayOptions;

		SquareTalkMyReplyAdapter(Context context, List<SquareTalkMyReplyInfo> objects) {
			// Uses 0 as the resource id because getView inflates its own layout, so ArrayAdapter's
			// default view creation is never used.
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
			mImageLoader = ImageLoader.getInstance();
			// The thumbnail display options are built once per adapter and shared by every row.
			mDisplayOptions = ImageUtils.DefaultBuilderFactory
					.createDisplayOptionsBuilder(ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL)
					.build();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// new view
			if (view == null) {
				view = mInflater.inflate(R.layout.list_item_my_reply,
						parent, false);
				// The holder is stored as the view's tag, so a recycled row skips the findViewById
				// lookups.
				view.setTag(new ViewHolder(view));
			}
			// filling view
			final SquareTalkMyReplyInfo item = getItem(position);
			final ViewHolder viewHolder = (ViewHolder) view.getTag();

			// ImageLoader loads the profile portrait into the row's icon asynchronously. The image
			// is the same for every row.
			mImageLoader.displayImage(myReplyPortrait,
					viewHolder.mSquareMyReplyIcon, mDisplayOptions);
			viewHolder.mSquareMyReplyName.setText(myReplyName);
			viewHolder.mSquareMyReplyDate.setText(item.getCreateDate());
			viewHolder.mSquareMyReplyContent.setText(item.getContent());
			// Puts a fixed Chinese label, meaning roughly "commented topic content", before the
			// topic text from getTalksquare.
			viewHolder.mSquareMyReplyJoinContent
					.setText("评论主题内容：" + item.getTalksquare());

			return view;

		}

		/**
		 * Keeps the five child views found once when the row is inflated. mRootView holds the row
		 * itself.
		 */
		private final class ViewHolder {

			View mRootView;
			ImageView mSquareMyReplyIcon;
			TextView mSquareMyReplyName;
			TextView mSquareMyReplyDate;
			TextView mSquareMyReplyContent;
			TextView mSquareMyReplyJoinContent;

			ViewHolder(View view) {
				mRootView = view;
				mSquareMyReplyIcon = (ImageView) view
						.findViewById(R.id.square_my_reply_icon);
				mSquareMyReplyName = (TextView) view
						.findViewById(R.id.square_my_reply_name);
				mSquareMyReplyDate = (TextView) view
						.findViewById(R.id.square_my_reply_date);
				mSquareMyReplyContent = (TextView) view
						.findViewById(R.id.square_my_reply_content);
				mSquareMyReplyJoinContent = (TextView) view
						.findViewById(R.id.square_my_reply_join_content);
			}

		}

	}

	/**
	 * Stores reply entries as JSON strings in a SimpleCache named "square_my_reply". JSONUtils
	 * converts them in both directions.
	 */
	private static class TalkCache extends SimpleCache<SquareTalkMyReplyInfo> {
		public TalkCache(Context context) {
			super(context, "square_my_reply");
		}

		@Override
		protected SquareTalkMyReplyInfo fromString(String s) {
			return JSONUtils.fromJson(s, SquareTalkMyReplyInfo.class);
		}

		@Override
		protected String toString(SquareTalkMyReplyInfo entry) {
			return JSONUtils.toJson(entry);
		}
	}
}
