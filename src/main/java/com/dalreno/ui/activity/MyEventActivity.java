/*
 * Lists the signed-in user's events. Each onResume requests them through FeedsAPI, onComplete
 * keeps the raw JSON, and setData parses it into a WrapperList of EventInfo and refills
 * footprintInfoList. The adapter holds that same list instance, so changing the list and calling
 * notifyDataSetChanged is how rows change. Each row shows the event name, a reminder label with
 * its count, and a red badge for the message count. Tapping the title opens MyEventInfoActivity;
 * when reminders exist, tapping the reminder area opens MyEventZysxInfoActivity.
 */
package com.dalreno.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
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

public class MyEventActivity extends BaseActivity implements RequestListener {
	
	public static final String STAT_TAG = "BaiduMobstat_MyEventActivity";
	
	private RequestListenerWrapper mRequestListener;
	/**
	 * The adapter receives this instance by reference; assigning a new list to the field would
	 * leave the list view showing the old one.
	 */
	private List<EventInfo> footprintInfoList=new ArrayList<EventInfo>();
	private ListView mFootprintListView;
	private String resultData;
	private PracticeFootprintInfoListAdapter adapter;
	/**
	 * Holds only the enabled state last set in getView; each row sets its views from it right
	 * after writing it.
	 */
	private boolean mDateEnabled = false;
	private boolean mTalkEnabled = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice_footprint);
		
		mFootprintListView = (ListView)findViewById(R.id.practice_footprint_list);
		
		adapter=new PracticeFootprintInfoListAdapter(this, footprintInfoList);
		mFootprintListView.setAdapter(adapter);
		
	}

	/**
	 * Clears first, so each reply replaces the rows instead of adding to them; a null parse result
	 * or empty content leaves the list empty.
	 */
	private void setData(){
		clearData();
		Type type=new TypeToken<WrapperList<EventInfo>>(){}.getType();
		WrapperList<EventInfo> wrapperList=JSONUtils.fromJson(resultData, type);
		if(wrapperList!=null && wrapperList.hasContent()){
			int count=wrapperList.getContent().size();
			for(int i=0;i<count;i++){
				EventInfo item=wrapperList.getContent().get(i);
				footprintInfoList.add(item);
				adapter.notifyDataSetChanged();
			}
			
		}
	}
	
	public void getData(){
		AccountManager accountManager = AccountManager.get(this);
		// Uses the default account's token. The request arguments are fixed, and the reply comes
		// back to onComplete or onException here.
		AuthToken token = accountManager.getAuthToken(accountManager.getDefaultAccount());
		FeedsAPI practiceFootprintAPI = new FeedsAPI(this, token);
		mRequestListener=new RequestListenerWrapper(this);
		practiceFootprintAPI.showMyEvents(0, 0, 50, 1, mRequestListener);
	}
	
	@Override
	public void onComplete(Object response) {
		resultData=response.toString();
		Log.d("我的活动列表：", resultData);
		setData();
	}

	@Override
	public void onException(RequestException e) {
		
	}
	
	/**
	 * Empties the shared list and refreshes the view at once, so stale rows are not shown while
	 * new data is added.
	 */
	public void clearData(){
		if(footprintInfoList!=null){
			footprintInfoList.clear();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 活动的适配器
	 *
	 */
	public class PracticeFootprintInfoListAdapter extends BaseAdapter{

		private Context mContext;
		private List<EventInfo> listData ;
		
		public PracticeFootprintInfoListAdapter(Context context, List<EventInfo> mFootprintInfoList) {
			this.listData = mFootprintInfoList;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the list view shows nothing instead of failing.
			return listData == null ? 0:listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData == null ? null :listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so a row's id changes whenever the list is refilled.
			return position;
		}

		@SuppressLint({ "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder= null;
			// Recycled rows reuse the views kept in the ViewHolder tag, and only new rows inflate
			// the layout. So each bind below must set every text, visibility and listener again,
			// or the previous event's values would show.
			if(convertView == null ){
				viewHolder = new ViewHolder();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.practice_footprint_list_item,null ,false);
				  
				viewHolder.tvPracticeFootprintTitle=(TextView)convertView.findViewById(R.id.practice_footprint_title);
				viewHolder.ivPracticeFootprintTag=(ImageView)convertView.findViewById(R.id.practice_footprint_tag);
				viewHolder.tvPracticeFootprintTagZysx=(TextView)convertView.findViewById(R.id.practice_footprint_zysx);
				viewHolder.ivPracticeFootprintTagZysxRed=(ImageView)convertView.findViewById(R.id.practice_footprint_red);
				viewHolder.relativeLayoutZysx = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_zysx);
				viewHolder.tvPracticeFootprintRedNum = (TextView)convertView.findViewById(R.id.practice_footprint_red_num);
				convertView.setTag(viewHolder);
				
			}else{
				viewHolder = (ViewHolder)convertView.getTag();

			}
			
			final EventInfo info = listData.get(position);
			if(info != null){
				// Captured per bind so that each click handler opens the event the row shows now,
				// not the one the recycled row held before.
				final Long activityId = info.getId();
				String sumMessSum = info.getSumMessage() + "";
				
				viewHolder.tvPracticeFootprintTagZysx.setText("提醒("+sumMessSum+")");
				// A count of 0 enables the label and clears the handler. A nonzero count disables the
				// label and makes the surrounding layout open the reminder screen. The status
				// block below sets the label's enabled state again, and that later value is the
				// one kept.
				if(info.getSumMessage()==0){
					mDateEnabled = true;
					viewHolder.tvPracticeFootprintTagZysx.setEnabled(mDateEnabled);
					viewHolder.relativeLayoutZysx.setOnClickListener(null);
				}else{
					mDateEnabled = false;
					viewHolder.tvPracticeFootprintTagZysx.setEnabled(mDateEnabled);
					viewHolder.relativeLayoutZysx.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent =new Intent(MyEventActivity.this, MyEventZysxInfoActivity.class);
							intent.putExtra("message_activityId", activityId);
							startActivity(intent);
							
						}
					});
				}
				
				//活动状态
				int activity_status = info.getActivityStatus();
				
				// Status 1 enables the tag image, the reminder label and the red dot; any other
				// value disables all three.
				if(activity_status == 1){
					mDateEnabled = true;
					viewHolder.ivPracticeFootprintTag.setEnabled(mDateEnabled);
					viewHolder.tvPracticeFootprintTagZysx.setEnabled(mDateEnabled);
					viewHolder.ivPracticeFootprintTagZysxRed.setEnabled(mDateEnabled);
				}else{
					mDateEnabled = false;
					viewHolder.ivPracticeFootprintTag.setEnabled(mDateEnabled);
					viewHolder.tvPracticeFootprintTagZysx.setEnabled(mDateEnabled);
					viewHolder.ivPracticeFootprintTagZysxRed.setEnabled(mDateEnabled);
				}
				viewHolder.tvPracticeFootprintTitle.setText(info.getActivityName());
				
				// Example: 0 messages hides both the number and the red dot; 3 shows both, with
				// the text "3".
				int showNum = info.getMessages();
				if(showNum==0){
					viewHolder.tvPracticeFootprintRedNum.setVisibility(View.GONE);
					viewHolder.ivPracticeFootprintTagZysxRed.setVisibility(View.GONE);
				}else{
					viewHolder.tvPracticeFootprintRedNum.setVisibility(View.VISIBLE);
					viewHolder.ivPracticeFootprintTagZysxRed.setVisibility(View.VISIBLE);
					viewHolder.tvPracticeFootprintRedNum.setText(""+info.getMessages());
				}
				
				final String signQrcode = info.getSignQrcode();
				
				//跳转我的活动详情
				viewHolder.tvPracticeFootprintTitle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(MyEventActivity.this,MyEventInfoActivity.class);
						intent.putExtra("activity_id", activityId);
						intent.putExtra("event_title", info.getActivityName());
						intent.putExtra("event_sign_code", signQrcode);
						startActivity(intent);
					}
				});
				
				
				
			}
			
			return convertView;
		}
		
		private class ViewHolder{
			private TextView tvPracticeFootprintTitle;
			private ImageView ivPracticeFootprintTag;
			private TextView tvPracticeFootprintTagZysx;
			private ImageView ivPracticeFootprintTagZysxRed;
			private RelativeLayout relativeLayoutZysx;
			private TextView tvPracticeFootprintRedNum;

		}
		
	}
	
	/**
	 * Requesting here reloads the list each time the screen returns to the front, such as after a
	 * detail or reminder screen closes.
	 */
	@Override
    public void onResume() {
		Log.w(STAT_TAG, "MyEventActivity.OnResume()");
        super.onResume();
        StatService.onResume(this);
        getData();
        
    }

    @Override
    public void onPause() {
    	Log.w(STAT_TAG, "MyEventActivity.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

}
