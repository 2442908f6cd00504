/*
 * Shows one row for each yearly authentication record fetched from the server and lets the user
 * open the application form for a record. onCreate sets up the list and an explanatory text
 * converted by ToDBC. Each onResume fetches the list again through AuthenticationAPI; setData
 * parses the response string into authenticationList and shows it through AuthenticationAdapter.
 * Each row's label and colour depend on the record's status code. Only rows whose code is not 0, 1
 * or 2 stay clickable, and tapping one starts ApplyAuthenticatuionInfoActivity with the record id.
 * A RESULT_OK from that screen refreshes the adapter, and the onResume that follows loads the data
 * again.
 */
package com.dalreno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.model.AuthenticationInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.AuthenticationAPI;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.UIUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 小报童认证信息
 * 
 *
 */
public class AuthenticationActivity extends BaseActivity {
	/** 在其他Activity中获取返回值的Request Code */
	private static final int STEP2 = 10;

	/** ListView控件 */
	private ListView mLvAuthentication;

	/**
	 * Raw response text from the last successful list request, kept for setData to parse.
	 */
	private String authentData;
	
	private TextView tvInfo;
	/**
	 * Explanatory text shown above the list after ToDBC conversion.
	 */
	private String shuoming;
	private View view;

	/** AuthenticationInfo认证信息类 */
	private AuthenticationInfo mAuthentInfo;

	/** 自定义的适配器 */
	private AuthenticationAdapter adapter;

	private RequestListenerWrapper mRequestListener;

	/**
	 * The adapter built in setData keeps a reference to this same list, so clearing it or adding
	 * to it changes what the adapter shows.
	 */
	public List<AuthenticationInfo> authenticationList = new ArrayList<AuthenticationInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		//说明文本
		shuoming="认证成功的小报童，可于8月20日至30日，凭APP上的电子认证证书，到示例公司免费领取小报童星级证书。";
		//初始化各控件
		mLvAuthentication = (ListView) findViewById(R.id.authentication_list);
		tvInfo=(TextView) findViewById(R.id.tvShuoming);
		// A transparent divider hides the lines between rows.
		mLvAuthentication.setDivider(new ColorDrawable(Color.TRANSPARENT));
		// Full-width characters in the text are turned into their half-width forms before display.
		tvInfo.setText(ToDBC(shuoming));

	}

	/**
	 * 全角转换为半角
	 * 
	 * @param input
	 * @return
	 */
	public static String ToDBC(String input) {
		// Works on a copy of the characters. 12288 (U+3000, the ideographic space) becomes an
		// ordinary space, and the full-width ASCII range 65281 to 65374 is moved down by 65248 to
		// 33 to 126. Example: full-width 'Ａ' is 65313, and 65313 - 65248 = 65, which is 'A'. All
		// other characters are left unchanged.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	
	
	
	
	/**
	 * Method desc：获取认证列表数据
	 * 
	 *
	 */
	private void getAuthenticationData() {
		// Uses the default account's token, as the application form does.
		AccountManager accountManager = AccountManager.get(this);
		AuthToken authToken = accountManager.getAuthToken(accountManager.getDefaultAccount());
		AuthenticationAPI authenticationAPI = new AuthenticationAPI(this, authToken);

		RequestListener requestListener = new RequestListener() {

			@Override
			public void onException(RequestException e) {
				// On failure the list keeps the rows it already shows.
				UIUtils.showToast(AuthenticationActivity.this, e.getMessage());
			}

			@Override
			public void onComplete(Object response) {
				Log.d("申请小报童认证返回列表数据：", response.toString());
				// The response is kept as a string and parsed in setData.
				authentData = response.toString();
				
				setData();
			}
		};

		// Results of the request come back through the anonymous listener above.
		RequestListenerWrapper listenerWrapper = new RequestListenerWrapper(requestListener);
		authenticationAPI.applyForAuthentication(listenerWrapper);

	}

	/**
	 * Method desc：设置认证列表数据
	 * 
	 *
	 */
	private void setData() {
		 // The list is cleared first so that repeated loads do not add duplicate rows. If parsing
		 // gives null, the list stays empty and the previous adapter is told so.
		 clearData();

		Type type = new TypeToken<List<AuthenticationInfo>>() {
		}.getType();
		// The TypeToken captures the generic List<AuthenticationInfo> type so parsing yields typed
		// elements; a null result means no list was produced.
		List<AuthenticationInfo> jsonList = JSONUtils.fromJson(authentData, type);

		if (jsonList != null) {
			int size = jsonList.size();
			for (int i = 0; i < size; i++) {
				mAuthentInfo = jsonList.get(i);
				authenticationList.add(mAuthentInfo);
			}

			 // A new adapter is built on every successful load, wrapping the same
			 // authenticationList object.
			 adapter = new AuthenticationAdapter(this,
			 authenticationList);
			mLvAuthentication.setAdapter(adapter);
		} else if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked and requestCode is ignored. RESULT_OK refreshes the adapter
		// if setData has set one yet.
		switch (resultCode) {
		case RESULT_OK:
			if (adapter != null)
				adapter.notifyDataSetChanged();
			
			
			break;
		case RESULT_CANCELED:

			break;
		default:
			break;
		}
	}
	
	/**
	 * Method desc：清空认证列表
	 * 
	 *
	 */
	public void clearData() {
      if(authenticationList!=null){
		authenticationList.clear();// 清空数据
      }

	}

	/**
	 * Method desc：自定义适配器构造类
	 * 
	 *
	 */
	public class AuthenticationAdapter extends BaseAdapter {
		private List<AuthenticationInfo> listData;
		private Context mContext;

		public AuthenticationAdapter(Context context,
				List<AuthenticationInfo> listData) {
			this.listData = listData;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return listData == null ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData == null ? null : listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions, so they change when the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// View holder pattern: a new row view is inflated and its two TextViews are looked up
			// once; a recycled view gets them back from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext)
						.inflate(
								R.layout.authentication_list_item,
								null, false);
				holder.tvAuthenticationTitle = (TextView) convertView
						.findViewById(R.id.authentication_title);
				holder.tvAuthenticationStatus = (TextView) convertView
						.findViewById(R.id.authentication_tag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A null element leaves the row's views unchanged.
			final AuthenticationInfo info = listData.get(position);
			if (info != null) {
				// The title is the record's year followed by a fixed label.
				holder.tvAuthenticationTitle.setText(info.getYear()+"年小报童认证");	
				
                //小报童认证状态（0:认证通过,1:审核中，2:认证不通过,其它数字:待报名)
				if(info.getStatus() == 0)
				{
					holder.tvAuthenticationStatus.setText("已认证");
					holder.tvAuthenticationStatus.setTextColor(Color.rgb(203, 203, 203));
					holder.tvAuthenticationTitle.setBackgroundResource(R.drawable.renzheng2);
					// setOnClickListener makes the view clickable, so the setClickable(false) call
					// below must come after it to stop taps reaching this listener.
					holder.tvAuthenticationTitle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The record id becomes the apaperBoyHistoryId extra that the form
							// reads; a null id would throw when it is unboxed.
							Long tagId = info.getId();
							String paperBoyHistoryId = Long.toString(tagId);
							
							Intent intent = new Intent(AuthenticationActivity.this, ApplyAuthenticatuionInfoActivity.class);
					    	intent.putExtra("apaperBoyHistoryId", paperBoyHistoryId);						
							// Started for a result so that the form's RESULT_OK returns to
							// onActivityResult.
							startActivityForResult(intent, STEP2);
							
						}
					});
					
					//显示的为已认证时设置为不可点击，不响应点击事件
					holder.tvAuthenticationTitle.setClickable(false);
					
				}else if(info.getStatus() ==1)
				{
					// Status 1, in review: a green label, and the title is made non-clickable, as
					// for status 0.
					holder.tvAuthenticationStatus.setText("认证中");
					holder.tvAuthenticationStatus.setTextColor(Color.rgb(92, 202, 109));
					holder.tvAuthenticationTitle.setBackgroundResource(R.drawable.renzheng2);
                    holder.tvAuthenticationTitle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Long tagId = info.getId();
							String paperBoyHistoryId = Long.toString(tagId);
							
							Intent intent = new Intent(AuthenticationActivity.this, ApplyAuthenticatuionInfoActivity.class);
					    	intent.putExtra("apaperBoyHistoryId", paperBoyHistoryId);
							startActivityForResult(intent, STEP2);
							
						}
					});
                    //显示的为认证中时设置为不可点击，不响应点击事件
					holder.tvAuthenticationTitle.setClickable(false);
					 
				}else if(info.getStatus() ==2)
				{
					// Status 2, rejected: a red label, and the title is still non-clickable.
					holder.tvAuthenticationStatus.setText("没通过");
					holder.tvAuthenticationStatus.setTextColor(Color.rgb(211, 82, 82));
					holder.tvAuthenticationTitle.setBackgroundResource(R.drawable.renzheng2);
					holder.tvAuthenticationTitle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Long tagId = info.getId();
							String paperBoyHistoryId = Long.toString(tagId);
							
							Intent intent = new Intent(AuthenticationActivity.this, ApplyAuthenticatuionInfoActivity.class);
					    	intent.putExtra("apaperBoyHistoryId", paperBoyHistoryId);
							startActivityForResult(intent, STEP2);
							
						}
					});
					
					//显示的为没通过时设置为不可点击，不响应点击事件
					holder.tvAuthenticationTitle.setClickable(false);
				}else
				{
					// Any other code counts as not yet applied; this is the only branch that
					// leaves the title clickable, so a tap opens the form.
					holder.tvAuthenticationStatus.setText("未认证");
					holder.tvAuthenticationStatus.setTextColor(Color.rgb(233, 181, 0));
					holder.tvAuthenticationTitle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Long tagId = info.getId();
							String paperBoyHistoryId = Long.toString(tagId);
							
							Intent intent = new Intent(AuthenticationActivity.this, ApplyAuthenticatuionInfoActivity.class);
					    	intent.putExtra("apaperBoyHistoryId", paperBoyHistoryId);
							startActivityForResult(intent, STEP2);							
						}
					});
					//显示的为未认证时设置为“去认证”跳转指定界面
                    holder.tvAuthenticationTitle.setClickable(true);
					
				}
				
			}

			return convertView;
		}

		/**
		 * Holds the two TextViews of one row view; it is stored as that view's tag.
		 */
		private class ViewHolder {
			/** 标题 */
			public TextView tvAuthenticationTitle;
			/** 认证标签 */
			public TextView tvAuthenticationStatus;
		}
	}
	
	/**********生命周期刷新******************/
	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume, including the return from the form, so statuses
		// match the server.
		getAuthenticationData();
		
	}
	
	
}
