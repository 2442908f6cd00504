/*
 * Shows a square talk that has no comments yet and lets the user post the first one. onCreate
 * parses the intent JSON into a SquareTalkInfo only to keep its id as releaseId. Pressing send
 * shows a toast, and if the field is not empty it calls getData, which builds SquareTalkAPI with
 * the default account's auth token and posts the comment. The response reaches onComplete, which
 * clears the field.
 */
package com.dalreno.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.model.SquareTalkInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.SquareTalkAPI;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.UIUtils;

public class SquareTalkNoCommentActivity extends BaseActivity implements RequestListener{

	/**
	 * Same key string as SquareTalkInfoActivity.EXTRA_TALK_INFO, so the same extra name carries
	 * the talk JSON to either screen.
	 */
	public static final String EXTRA_TALK_INFO = "com.dalreno.extra.talks_info";
	
	private static final String TAG = SquareTalkNoCommentActivity.class.getSimpleName();

	private SquareTalkInfo mTalksInfo;
	
	private long releaseId;
	private EditText etComment;
	private Button btSend;
	private String commentContent;
	private RequestListenerWrapper mRequestListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square_talk_info_no_comment);
		
		ActionBarCompat.setLogo(this, R.drawable.slogan_2);
		ActionBarCompat.setTitle(this, null);
		ActionBarCompat.setSubtitle(this, null);
		
		init();
		
		String jsonString = getIntent().getStringExtra(EXTRA_TALK_INFO);
		Log.d("广场说说详情。。。。。。。。。。", jsonString);
		mTalksInfo = JSONUtils.fromJson(jsonString, SquareTalkInfo.class);
		
		releaseId = mTalksInfo.getId();
		Log.d("发布评论releaseId11111111111111111", "" + releaseId);
		
		btSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIUtils.showToast(SquareTalkNoCommentActivity.this, "发送");
				commentContent = etComment.getText().toString();
				// Empty text shows the warning toast and sends nothing, while the "发送" toast above
				// appears on every press regardless of the text.
				if(commentContent != null && !commentContent.equals("")){
					getData();
					
					//发送完评论后，隐藏输入法
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// The keyboard is hidden as soon as the request is queued, before any response
					// arrives.
					imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
				}else{
					UIUtils.showToast(SquareTalkNoCommentActivity.this, "评论不能为空！");
				}
			}
		});
	}

	private void init(){
		
		etComment = (EditText)findViewById(R.id.info_et_comment);
		btSend = (Button)findViewById(R.id.info_bt_send);
		
	}
	
	private void getData(){
		
		AccountManager am = AccountManager.get(SquareTalkNoCommentActivity.this);
		AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
		SquareTalkAPI api = new SquareTalkAPI(SquareTalkNoCommentActivity.this, authToken);
		
		mRequestListener = new RequestListenerWrapper(SquareTalkNoCommentActivity.this);
		
		// Posts against the id read in onCreate, with the third argument fixed at 1, the same as
		// in SquareTalkMyCommentActivity.
		api.releaseComment(releaseId, commentContent, 1, mRequestListener);
		
	}

	@Override
	public void onComplete(Object response) {
		Log.d("发布评论返回的数据......", response.toString());
		// Only the input is cleared here; unlike SquareTalkMyCommentActivity, nothing else on the
		// screen is refreshed with the response.
		etComment.setText("");
	}

	@Override
	public void onException(RequestException e) {
		
	}
	
}
