/*
 * Shows a list of magazine authors and opens one author's page when a row is tapped. Each onResume
 * calls getData, which asks MagazineAuthorAPI for the list with this fragment as listener.
 * onComplete keeps the raw text in resultData, and setData parses it into authorInfoList, the same
 * list object AuthorAdapter reads, so refilling it in place and notifying the adapter refreshes
 * the ListView. A tap copies the chosen author's name, article count, school and image into fields
 * and calls getInfoData. Its own listener reads those fields when the page response arrives and
 * passes them on to MagazineAuthorPageInfoActivity.
 */
package com.dalreno.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.model.MagazineAuthorInfo;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.MagazineAuthorAPI;
import com.dalreno.net.api.MagazineAuthorPageAPI;
import com.dalreno.ui.activity.MagazineAuthorPageInfoActivity;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MagazineAuthorFragment extends BaseFragment implements RequestListener {
    public static final String STAT_TAG = "BaiduMobstat_MagazineAuthorFragment";

	/**
	 * Raw text of the last author-list response; setData parses this field rather than a
	 * parameter, so onComplete sets it before calling setData.
	 */
	private String resultData;
	private AuthorAdapter adapter;
	/**
	 * Replaced by a new wrapper on every getData call.
	 */
	private RequestListenerWrapper mRequestListener;

	/**
	 * AuthorAdapter holds this same list object, so it is only cleared and refilled; assigning a
	 * new list here would leave the adapter showing the old one.
	 */
	public List<MagazineAuthorInfo> authorInfoList = new ArrayList<MagazineAuthorInfo>();

	// 作者姓名
	private String authorName;
	// 作者文章数量
	private int authorArticle;
	// 作者所属校园
	private String authorClass;
	// 作者头像（小）
	private String authorIcon;

	private ListView mListView;

    /**
     * These two fragment fields are assigned by AuthorAdapter's constructor, so they are null
     * until onCreateView has built the adapter.
     */
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayOptions;
	
	/**
	 * Rebuilds the list from the last response. The list is emptied first, so a null wrapper or
	 * one without content leaves it empty, and the adapter is told.
	 */
	private void setData() {
		clearData();
		adapter.notifyDataSetChanged();
		// The anonymous TypeToken subclass keeps the full generic type
		// WrapperList<MagazineAuthorInfo> that JSONUtils.fromJson is asked to build.
		Type type = new TypeToken<WrapperList<MagazineAuthorInfo>>() {
		}.getType();
		WrapperList<MagazineAuthorInfo> wrapperList = JSONUtils.fromJson(resultData, type);

		if (wrapperList != null && wrapperList.hasContent()) {

			int size = wrapperList.getContent().size();

			// Items are appended in response order, so rows match the content order; three authors
			// in content become rows 0, 1 and 2 in that order.
			for (int i = 0; i < size; i++) {
				MagazineAuthorInfo info = wrapperList.getContent().get(i);
				authorInfoList.add(info);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.magazine_author_list, container, false);

		mListView = (ListView) view.findViewById(R.id.magazine_author_content);
		mListView.setDividerHeight(0);
		// The adapter gets authorInfoList itself, so later setData calls reach it through
		// notifyDataSetChanged without a new adapter.
		adapter = new AuthorAdapter(getActivity(), authorInfoList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through AuthorAdapter.getItem, so this is the
                // MagazineAuthorInfo shown in the tapped row.
                MagazineAuthorInfo info = (MagazineAuthorInfo) parent.getItemAtPosition(position);
                Long authorId = info.getId();
                // Kept in fields rather than passed to getInfoData, because its listener reads
                // them only when the response arrives; a later tap overwrites them before then.
                authorName = info.getName();
                authorArticle = info.getArticle();
                authorClass = info.getSchool();
                authorIcon = info.getImage();
                getInfoData(authorId);
            }
        });
		return view;
	}
    
    /**
     * Requests one author's page with fixed arguments 0, 0, 50, 1. On success it opens
     * MagazineAuthorPageInfoActivity with the stored author fields and the raw response. Failures
     * are ignored, so nothing opens; nor does an answer that comes after the fragment has left.
     */
    public void getInfoData(Long id) {
        // Each request uses the token of whatever account is the default at call time.
        AccountManager am = AccountManager.get(getActivity());
        AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
        MagazineAuthorPageAPI api = new MagazineAuthorPageAPI(getActivity(), authToken);

        RequestListener listener = new RequestListener() {

            @Override
            public void onComplete(Object response) {
                Log.d("AuthorPageInfoResponse-------------------------------", response.toString());
                // When the fragment is no longer attached, getActivity can return null and
                // startActivity would throw IllegalStateException, so the response is dropped
                // instead.
                if (!isAdded()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), MagazineAuthorPageInfoActivity.class);
                intent.putExtra("author_name", authorName);
                // The int count is sent as text, so 12 becomes "12"; the other author fields go as
                // they are.
                intent.putExtra("authorArticle", ""+authorArticle);
                intent.putExtra("authorClass", authorClass);
                intent.putExtra("authorIcon", authorIcon);
                // The raw response text goes to the activity unparsed, as a single string extra.
                intent.putExtra("com.dalreno.extra.authorPage_info", response.toString());
                startActivity(intent);
            }

            @Override
            public void onException(RequestException e) {
                
            }
        };
        
        RequestListenerWrapper requestListener = new RequestListenerWrapper(listener);
        api.showMagazineAuthorPage(id, 0l, 0l, 50, 1, requestListener);
    }

	/**
	 * Starts the author-list request; the reply comes back to this fragment's onComplete. onResume
	 * calls this, so the list is reloaded every time the fragment resumes.
	 */
	public void getData() {
		AccountManager am = AccountManager.get(getActivity());
		AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
		MagazineAuthorAPI api = new MagazineAuthorAPI(getActivity(), authToken);
		mRequestListener = new RequestListenerWrapper(this);
		// The same fixed arguments 0, 0, 50 and 1 that getInfoData sends after the author id.
		api.showMagazineAuthor(0l, 0l, 50, 1, mRequestListener);
	}

	@Override
	public void onComplete(Object response) {
		// Stored first because setData reads resultData instead of taking the response as an
		// argument.
		resultData = response.toString();
		Log.d("作者resultData-------------------", resultData);
		setData();
	}

	/**
	 * A failed list request leaves authorInfoList and the rows as they were and shows nothing.
	 */
	@Override
	public void onException(RequestException e) {

	}

	/**
	 * Clears the list in place rather than replacing it, which keeps AuthorAdapter pointing at the
	 * same object.
	 */
	public void clearData() {
		if (authorInfoList != null) {
			authorInfoList.clear();
		}
	}
	
    /**
     * Page timing started here is closed by onPageEnd in onPause; getData then reloads the list on
     * every resume.
     */
    @Override
    public void onResume() {
        Log.w(STAT_TAG, "MagazineAuthorFragment.onPause()");
        super.onResume();
        StatService.onPageStart(getActivity(), "MagazineAuthorFragment");
        getData();
    }

    @Override
    public void onPause() {
        Log.w(STAT_TAG, "MagazineAuthorFragment.onPause()");
        super.onPause();
        // 统计事件结束
        StatService.onPageEnd(getActivity(), "MagazineAuthorFragment");
    }

	/**
	 * Renders the list it was given by reference, so it shows whatever authorInfoList holds at
	 * each notifyDataSetChanged.
	 */
	public class AuthorAdapter extends BaseAdapter {

		private Context mContext;
		private List<MagazineAuthorInfo> listData;

		public AuthorAdapter(Context context, List<MagazineAuthorInfo> data) {
			this.listData = data;
			this.mContext = context;

            // These assign the enclosing fragment's fields, not the adapter's own; getView uses
            // them through the outer instance.
            mImageLoader = ImageLoader.getInstance();
            mDisplayOptions = ImageUtils.DefaultBuilderFactory.createDisplayOptionsBuilder(
                    ImageUtils.DefaultBuilderFactory.DISPLAY_OPTIONS_THUMBNAIL).build();
		}

		@Override
		public int getCount() {

			return listData == null ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {

			// The position must lie in 0..size-1, as List.get throws IndexOutOfBoundsException
			// otherwise.
			return listData == null ? null : listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so an id belongs to a row slot, not to a
			// particular author.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A row is inflated only when there is no view to recycle; the holder stored as its
			// tag saves the findViewById lookups when the row is reused.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.magazine_author_list_item, null, false);

				holder.ivAuthorIcon = (ImageView) convertView.findViewById(R.id.author_icon);
				holder.tvAuthorName = (TextView) convertView.findViewById(R.id.author_name);
				holder.tvAuthorArticleCount = (TextView) convertView.findViewById(R.id.author_article_count);
				holder.tvAuthorClass = (TextView) convertView.findViewById(R.id.author_class);
				holder.tvAuthorArticleName = (TextView) convertView.findViewById(R.id.author_article_name);
				holder.tvAuthorMore = (TextView) convertView.findViewById(R.id.author_more);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MagazineAuthorInfo info = listData.get(position);

			if (info != null) {

                // The image loader fetches asynchronously into the view with thumbnail display
                // options, starting a new load each time a recycled row is rebound.
                mImageLoader.displayImage(info.getImage(), holder.ivAuthorIcon, mDisplayOptions);
				holder.tvAuthorName.setText(info.getName());
				// Concatenating with "" turns the int into text, so 7 becomes "7"; passing the int
				// itself to setText would be taken as a string resource id.
				holder.tvAuthorArticleCount.setText("" + info.getArticle());
				holder.tvAuthorClass.setText(info.getSchool());
				holder.tvAuthorArticleName.setText(info.getSmallText());
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView ivAuthorIcon;
			TextView tvAuthorName;
			TextView tvAuthorArticleCount;
			TextView tvAuthorClass;
			TextView tvAuthorArticleName;
			TextView tvAuthorMore;
		}
	}
}
