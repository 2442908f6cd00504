/*
 * Lists the events returned by FeedsAPI.showMyEvents for the default account, and fetches them
 * again every time the screen resumes. onCreate builds the ListView and an adapter over
 * footprintInfoList. onResume calls getData, whose RequestListenerWrapper passes the reply to
 * onComplete; onComplete keeps the raw text and calls setData, which clears the list and refills
 * it from the parsed JSON. The activity and the adapter share one list object, so each change to
 * it is followed by notifyDataSetChanged. Each row shows the event name, a tag image enabled only
 * for status 1, and a talk icon that opens MyEventExperienceActivity.
 */
package com.dalreno.ui.activity;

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

public class MyEventActivity1 extends BaseActivity implements RequestListener {
    public static final String STAT_TAG = "BaiduMobstat_MyEventActivity";
    private PracticeFootprintInfoListAdapter adapter;
    /**
     * The adapter is given this same list instance, so adding or clearing here changes what the
     * ListView shows once the adapter is notified.
     */
    private List<EventInfo> footprintInfoList = new ArrayList<EventInfo>();
    private ListView mFootprintListView;
    private RequestListenerWrapper mRequestListener;
    private String resultData;
    /**
     * getView writes this for each row it binds, so it holds the status of the last row drawn
     * rather than that of any particular event.
     */
    private boolean mDateEnabled =false ;
    private boolean mTalkEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_practice_footprint);
        mFootprintListView = (ListView) findViewById(R.id.practice_footprint_list);

        adapter = new PracticeFootprintInfoListAdapter(this, footprintInfoList);
        mFootprintListView.setAdapter(adapter);
    }


    private void setData() {
        clearData();
        // The anonymous TypeToken subclass keeps the WrapperList<EventInfo> generic argument,
        // which a plain class literal would lose to erasure.
        Type type = new TypeToken<WrapperList<EventInfo>>() {
        }.getType();
        WrapperList<EventInfo> list = JSONUtils.fromJson(resultData, type);
        // clearData has already run, so a reply that fails to parse or has no content leaves the
        // list empty instead of showing the previous rows.
        if (list == null || !list.hasContent())
            return;
        int count = list.getContent().size();
        for (int i = 0; i < count; i++) {
            EventInfo info = list.getContent().get(i);
            footprintInfoList.add(info);
            adapter.notifyDataSetChanged();
        }
    }

    public void getData() {
        AccountManager am = AccountManager.get(this);
        AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
        FeedsAPI mAPI = new FeedsAPI(this, authToken);
        // A new wrapper is built around this activity for each request, and the activity's
        // onComplete and onException are the callbacks it is given.
        mRequestListener = new RequestListenerWrapper(this);
        mAPI.showMyEvents(0L, 0L, 50, 1, mRequestListener);
    }

    @Override
    public void onComplete(Object response) {
        resultData = response.toString();
        setData();
    }

    @Override
    public void onException(RequestException e) {

    }

    public void clearData() {
        if (footprintInfoList != null) {
            footprintInfoList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This is an inner class, so its row listeners can start activities through
     * MyEventActivity1.this and can write the activity's mDateEnabled.
     */
    public class PracticeFootprintInfoListAdapter extends BaseAdapter {
        private Context mContext;
        private List<EventInfo> listData;

        public PracticeFootprintInfoListAdapter(Context context, List<EventInfo> list) {
            listData = list;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return listData == null ? 0 : listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData == null ? null : listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the view tag, so the three child lookups
            // happen only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.practice_footprint_list_item1, null, false);
                holder.tvPracticeFootprintTitle = (TextView) convertView
                        .findViewById(R.id.practice_footprint_title);
                holder.ivPracticeFootprintTag = (ImageView) convertView
                        .findViewById(R.id.practice_footprint_tag);
                holder.ivPracticeFootprintTalk = (ImageView) convertView
                        .findViewById(R.id.practice_footprint_talk);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            EventInfo info = listData.get(position);
            if (info == null)
                return convertView;
            int activityStatus = info.getActivityStatus();
            // Both branches set the enabled state because a recycled view still carries the state
            // of the row it showed before. Only status 1 enables the tag, so 0 and 2 both disable
            // it.
            if (activityStatus == 1) {
            	mDateEnabled = true;
            	holder.ivPracticeFootprintTag.setEnabled(mDateEnabled);
            }else{
            	mDateEnabled =false;
            	holder.ivPracticeFootprintTag.setEnabled(mDateEnabled);
            }
            holder.tvPracticeFootprintTitle
                    .setText(info.getActivityName());
            
            // The id is captured as final for the listener below. A fresh listener replaces the
            // old one on each bind, so a recycled row opens the event it currently shows.
            final Long activityId = info.getId();
            
            holder.ivPracticeFootprintTalk.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyEventActivity1.this, MyEventExperienceActivity.class);
					intent.putExtra("activity_id", activityId);
					startActivity(intent);				
				}
			});
            
            int thougtStatus = info.getThougtStatus();        
            // Any positive count, such as 1 or 3, gets the highlighted icon, and 0 or a negative
            // value gets the default one. The icon is set in both cases because views are
            // recycled.
            if(thougtStatus >0){
                holder.ivPracticeFootprintTalk.setImageResource(R.drawable.talk_icon_highlight);
            }else{
                holder.ivPracticeFootprintTalk.setImageResource(R.drawable.talk_icon_default);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tvPracticeFootprintTitle;
            ImageView ivPracticeFootprintTag;
            ImageView ivPracticeFootprintTalk;
        }
    }
    
  

    @Override
    public void onResume() {
    	Log.w(STAT_TAG, "MyEventActivity.OnResume()");
        super.onResume();
        StatService.onResume(this);   
        // Fetching here rather than in onCreate rebuilds the list each time the user comes back,
        // for example from the experience screen that a row opens.
        getData();        
    }

    @Override
    public void onPause() {
    	Log.w(STAT_TAG, "MyEventActivity.onPause()");
        super.onPause();
        StatService.onPause(this);     
    }
}
