/*
 * Lists the user's events each time the screen resumes. onResume calls getData, which sends a
 * FeedsAPI request through a RequestListenerWrapper. onComplete stores the reply text, and setData
 * parses it into a WrapperList of EventInfo and refills footprintInfoList, the same list instance
 * the inner adapter draws. onException does nothing, so a failed request leaves the previous rows
 * showing.
 */
package com.dalreno.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.model.EventInfo;
import com.dalreno.model.WrapperList;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.FeedsAPI;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PracticeFootprintActivity extends BaseActivity implements RequestListener {
	private ListView mFootprintListView;
	private PracticeFootprintInfoListAdapter adapter;
	/**
	 * The adapter holds this list by reference, so it must be cleared and refilled, never
	 * reassigned.
	 */
	private List<EventInfo> footprintInfoList = new ArrayList<EventInfo>();
	private String resultData;
	/**
	 * getView overwrites it for each row, so it only ever holds the status of the last row drawn.
	 */
	private boolean mDateEnabled=false;
	private RequestListenerWrapper mRequestListener;
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice_footprint);
		mFootprintListView=(ListView) findViewById(R.id.practice_footprint_list);
		adapter = new PracticeFootprintInfoListAdapter(this, footprintInfoList);
		mFootprintListView.setAdapter(adapter);
	}

	private void setData() {
		// Clearing first stops repeated resumes from duplicating rows; a null or empty parse
		// leaves the list empty.
		clearData();
		Type type = new TypeToken<WrapperList<EventInfo>>(){}.getType();
		WrapperList<EventInfo> wrapperList = JSONUtils.fromJson(resultData, type);
		if (wrapperList != null && wrapperList.hasContent()) {
			final int N = wrapperList.getContent().size();
			for (int i = 0; i < N; i++) {
				EventInfo info = wrapperList.getContent().get(i);
				footprintInfoList.add(info);
				// Notifies once per added item rather than once after the loop.
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void getData() {
		AccountManager am = AccountManager.get(this);
		// The token comes from the default account on the device.
		AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
		FeedsAPI api = new FeedsAPI(this, authToken);
		mRequestListener = new RequestListenerWrapper(this);
		api.showMyEvents(0L, 0L, 50, 1, mRequestListener);
	}

	public void onComplete(Object response) {
		resultData = response.toString();
		setData();
	}

	public void onException(RequestException e) {
	}

	public void clearData() {
		if (footprintInfoList != null) {
			footprintInfoList.clear();
			adapter.notifyDataSetChanged();
		}
	}

	public void onResume() {
		super.onResume();
		getData();
	}

	public class PracticeFootprintInfoListAdapter extends BaseAdapter {
		private List<EventInfo> listData;
		private Context mContext;

		public PracticeFootprintInfoListAdapter(Context context, List<EventInfo> data) {
			listData = data;
			mContext = context;
		}

		public int getCount() {
			// A null list counts as zero rows.
			return listData == null ? 0 : listData.size();
		}

		public Object getItem(int position) {
			return listData == null ? null : listData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		private class ViewHolder{
			TextView tvPracticeFootprintTitle;
			ImageView ivPracticeFootprintTag;
			ImageView ivPracticeFootprintTalk;
		}
		
		/**
		 * Reuses convertView and its ViewHolder, so findViewById runs only once per inflated row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				// Inflated without a parent, so the layout params of the item's root view are not
				// applied.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.practice_footprint_list_item, null, false);
				holder.tvPracticeFootprintTitle = (TextView) convertView.findViewById(R.id.practice_footprint_title);
				holder.ivPracticeFootprintTag = (ImageView) convertView.findViewById(R.id.practice_footprint_tag);
				holder.ivPracticeFootprintTalk = (ImageView) convertView.findViewById(R.id.practice_footprint_talk);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			EventInfo info = listData.get(position);
			if (info != null) {
				int status = info.getActivityStatus();
				// Status 1 enables the tag image, and any other value disables it.
				if(status==1){
					mDateEnabled = true;
					holder.ivPracticeFootprintTag.setEnabled(mDateEnabled);
				}else{
					mDateEnabled = false;
					holder.ivPracticeFootprintTag.setEnabled(mDateEnabled);
				}
				holder.tvPracticeFootprintTitle.setText(info.getActivityName());
			}
			return convertView;
		}
	}
}
