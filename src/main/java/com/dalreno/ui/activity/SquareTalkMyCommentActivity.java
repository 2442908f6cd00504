/*
 * Shows one of the user's joined talks with its comments and lets the user post a new comment.
 * onCreate parses the intent JSON into a MySquareTalkInfo to get the release id, and passes the
 * raw JSON to a SquareTalkMyCommentFragment in c_container. The send button reads the text field
 * and calls getData, which posts the comment through SquareTalkAPI using the default account's
 * token. The outcome comes back to this activity's RequestListener methods. onComplete clears the
 * input, reads the reply count from the response, and tells the fragment to refresh and show that
 * total.
 */
package com.dalreno.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.model.MySquareTalkInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.SquareTalkAPI;
import com.dalreno.ui.fragment.SquareTalkMyCommentFragment;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.UIUtils;

public class SquareTalkMyCommentActivity extends BaseActivity implements
		RequestListener {
	/**
	 * Declares a reply-count setter and a refresh, the same two calls that onComplete makes on the
	 * fragment.
	 */
	public interface callBack2 {
		public void setReplyTotal(int replyTotal);

		public void refresh();
	}

	public static final String EXTRA_MY_COMMENT_INFO = "com.dalreno.extra.talks_my_comment_info";

	private static final String TAG = SquareTalkMyCommentActivity.class
			.getSimpleName();

	private MySquareTalkInfo mMySquareTalksInfo;

	/**
	 * Set in onCreate, either found in c_container or newly created; onComplete dereferences it
	 * after every successful post.
	 */
	SquareTalkMyCommentFragment fragment;
	private long releaseId;
	private EditText etComment;
	private Button btSend;
	private String commentContent;
	private RequestListenerWrapper mRequestListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square_talk_info);

		ActionBarCompat.setLogo(this, R.drawable.slogan_2);
		ActionBarCompat.setTitle(this, null);
		ActionBarCompat.setSubtitle(this, null);

		init();

		String jsonString = getIntent().getStringExtra(EXTRA_MY_COMMENT_INFO);
		Log.d("我参与的下面的评论。。。。。。。。。", jsonString);
		mMySquareTalksInfo = JSONUtils.fromJson(jsonString,
				MySquareTalkInfo.class);

		// The talk id becomes the target of every comment posted from this screen.
		releaseId = mMySquareTalksInfo.getId();
		Log.d("发布我的评论releaseId11111111111111111", "" + releaseId);

		FragmentManager fm = getSupportFragmentManager();
		fragment = (SquareTalkMyCommentFragment) fm
				.findFragmentById(R.id.c_container);

		if (fragment == null) {
			fragment = new SquareTalkMyCommentFragment();
			Bundle bundle = new Bundle();
			// The fragment receives the unparsed JSON string under the key myCommentString, not
			// the parsed object.
			bundle.putString("myCommentString", jsonString);
			fragment.setArguments(bundle);
			fm.beginTransaction().add(R.id.c_container, fragment).commit();
		}

		btSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commentContent = etComment.getText().toString();
				// Empty text shows a toast and sends nothing; text made only of whitespace is not
				// empty and is still sent.
				if (commentContent != null && !commentContent.equals("")) {
					getData();
					
					//发送完评论后，隐藏输入法
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// The keyboard is hidden right after the request is queued, without waiting
					// for the response.
					imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
				} else {
					UIUtils.showToast(SquareTalkMyCommentActivity.this,
							"评论不能为空！");
				}
			}
		});
	}

	private void init() {
		etComment = (EditText) findViewById(R.id.info_et_comment);
		btSend = (Button) findViewById(R.id.info_bt_send);
	}

	private void getData() {

		AccountManager am = AccountManager.get(SquareTalkMyCommentActivity.this);
		AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
		SquareTalkAPI api = new SquareTalkAPI(
				SquareTalkMyCommentActivity.this, authToken);

		// The wrapper is built around this activity, which implements RequestListener, so a new
		// wrapper is created for each send.
		mRequestListener = new RequestListenerWrapper(
				SquareTalkMyCommentActivity.this);

		// The third argument is passed as 1 for every comment sent from this screen.
		api.releaseComment(releaseId, commentContent, 1, mRequestListener);

	}

	@Override
	public void onComplete(Object response) {
		Log.d("发布评论返回的数据......", response.toString());
		etComment.setText("");

		MySquareTalkInfo commentInfo = JSONUtils.fromJson(response.toString(),
				MySquareTalkInfo.class);
		// The response is parsed as a MySquareTalkInfo only to read its reply number. For example,
		// a response with replyNum 5 makes the fragment show 5 after it refreshes.
		int commentReplyNum = commentInfo.getReplyNum();

		fragment.refresh();
		fragment.setReplyTotal(commentReplyNum);
	}

	@Override
	public void onException(RequestException e) {

	}

}
