/*
 * Lists the message contents for one event, named by the "message_activityId" extra, as returned
 * by FeedsAPI.showMessageContent. onCreate sets the row spacing, starts the request, and then
 * attaches an adapter over messageInfoList. The reply reaches onComplete, which logs and stores
 * the text and calls setData. setData parses a JSON array into MessageContentInfo items and
 * appends them to that shared list. Rows whose read flag is 0 are drawn green with a lit star, and
 * all other rows grey with a plain star.
 */
package com.dalreno.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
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
import com.dalreno.model.MessageContentInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.FeedsAPI;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyEventZysxInfoActivity extends BaseActivity implements RequestListener {

    private ListView mListView;
    private String messageContentResultData;
    public List<MessageContentInfo> messageInfoList = new ArrayList<>();
    private MessageContentAdapter messageContentAdapter;

    private RequestListenerWrapper mRequestListener;

    private Long message_activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_event_zysx_info);

        mListView = (ListView) findViewById(R.id.zysx_listView);
        // A transparent divider turns the divider into a gap. Its height is set afterwards because
        // setDivider replaces the height with the drawable's own, so this gives 20 pixels between
        // rows.
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDividerHeight(20);

        // This falls back to 0 when the extra is missing, and that 0 is still sent in the request.
        message_activityId = getIntent().getLongExtra("message_activityId", 0);

        // setData calls messageContentAdapter, so the reply has to be delivered after onCreate has
        // assigned the adapter below.
        getData();

        messageContentAdapter = new MessageContentAdapter(this, messageInfoList);
        mListView.setAdapter(messageContentAdapter);


    }

    public void getData() {
        AccountManager am = AccountManager.get(this);
        AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
        FeedsAPI mAPI = new FeedsAPI(this, authToken);
        mRequestListener = new RequestListenerWrapper(this);
        mAPI.showMessageContent(message_activityId, mRequestListener);
    }

    @Override
    public void onComplete(Object response) {
        Log.d("提醒事项内容：", response.toString());
        messageContentResultData = response.toString();
        setData();
    }

    @Override
    public void onException(RequestException e) {

    }

    private void setData() {
        clearData();
        // This reply is a bare JSON array, unlike the wrapped list in MyEventActivity1, so the
        // token describes List<MessageContentInfo> directly.
        Type type = new TypeToken<List<MessageContentInfo>>() {
        }.getType();
        List<MessageContentInfo> list = JSONUtils.fromJson(messageContentResultData, type);
        // clearData ran first, so a reply that fails to parse ends here with the list empty.
        if (list == null)
            return;
        int count = list.size();
        for (int i = 0; i < count; i++) {
            MessageContentInfo info = list.get(i);
            messageInfoList.add(info);
            messageContentAdapter.notifyDataSetChanged();
        }

    }


    public void clearData() {
        // This only empties the list; the adapter learns of the change at the next
        // notifyDataSetChanged call.
        if (messageInfoList != null)
            messageInfoList.clear();
    }

    public class MessageContentAdapter extends BaseAdapter {
        private List<MessageContentInfo> listData;
        private Context mContext;

        public MessageContentAdapter(Context context, List<MessageContentInfo> list) {
            listData = list;
            mContext = context;
        }

        @Override
        public int getCount() {
            return listData == null?0:listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData == null?null:listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child views are looked up once per inflated row and kept in the view tag for reuse
            // when the row is recycled.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_zysx,
                        null,false);
                holder.tvZysxDate = (TextView) convertView.findViewById(R.id.zysx_date);
                holder.tvZysxContent = (TextView) convertView.findViewById(R.id.zysx_content);
                holder.ivZysxTagIcon = (ImageView) convertView.findViewById(R.id.zysx_icon);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            MessageContentInfo info = listData.get(position);
            if (info == null)
                return convertView;
            holder.tvZysxDate.setText(info.getPublishDate());
            holder.tvZysxContent.setText(info.getContent());
            // Exactly 0 marks a message as unread, giving green text rgb(76,182,100) and the lit
            // star; 1 or any other value gives grey rgb(85,85,85). Colour and icon are set in both
            // branches so that a recycled row never keeps the previous row's look.
            if (info.getReaded()==0) {
                holder.tvZysxDate.setTextColor(Color.rgb(76,182,100));
                holder.tvZysxContent.setTextColor(Color.rgb(76,182,100));
                holder.ivZysxTagIcon.setImageResource(R.drawable.zysx_star_light);
            }else{
                holder.tvZysxDate.setTextColor(Color.rgb(85,85,85));
                holder.tvZysxContent.setTextColor(Color.rgb(85,85,85));
                holder.ivZysxTagIcon.setImageResource(R.drawable.zysx_star_default);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tvZysxDate;
            TextView tvZysxContent;
            ImageView ivZysxTagIcon;
        }
    }


}
