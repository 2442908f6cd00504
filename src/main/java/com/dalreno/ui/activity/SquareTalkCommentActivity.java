/*
 * Shows one square talk with its comments and a box for adding a comment. The talk arrives as JSON
 * in EXTRA_TALK_INFO; its id is kept as releaseId, and the same JSON is handed to a
 * SquareTalkCommentFragment in c_container. Send checks for a token and the comment text, then
 * SquareTalkAPI.releaseComment posts it. On success the input is cleared, and the fragment is
 * refreshed and given the new reply count.
 */
package com.dalreno.ui.activity;

import android.content.Context;
import android.content.Intent;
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
import com.dalreno.model.SquareTalkInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.SquareTalkAPI;
import com.dalreno.ui.fragment.SquareTalkCommentFragment;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.UIUtils;

public class SquareTalkCommentActivity extends BaseActivity implements RequestListener {


    public static final String STAT_TAG = "BaiduMobstat_SquareTalkCommentActivity";

    /**
     * Carries the talk as a JSON string of SquareTalkInfo and is required: onCreate parses it and
     * reads its id.
     */
    public static final String EXTRA_TALK_INFO = "com.dalreno.extra.talks_info";
    private static final String TAG = SquareTalkCommentActivity.class.getSimpleName();

    private EditText etComment;

    private Button btSend;

    private SquareTalkInfo mTalksInfo;

    private long releaseId;
    private String commentContent;

    SquareTalkCommentFragment fragment;

    /**
     * Request listener
     */
    private RequestListenerWrapper mRequestListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_talk_info);

        // The action bar shows only the logo, with title and subtitle cleared.
        ActionBarCompat.setLogo(this, R.drawable.slogan_2);
        ActionBarCompat.setTitle(this, null);
        ActionBarCompat.setSubtitle(this, null);
        init();


        String jsonString = getIntent().getStringExtra(EXTRA_TALK_INFO);
        Log.d("\u5e7f\u573a\u8bf4\u8bf4\u8be6\u60c5\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002", jsonString);
        mTalksInfo = JSONUtils.fromJson(jsonString, SquareTalkInfo.class);
        releaseId = mTalksInfo.getId();

        Log.d("\u53d1\u5e03\u8bc4\u8bbareleaseId11111111111111111", "" + releaseId);

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the restored fragment is reused and already has its arguments; only a new
        // one gets the JSON under cInfoJsonString.
        fragment = (SquareTalkCommentFragment) fm.findFragmentById(R.id.c_container);
        if (fragment == null) {
            fragment = new SquareTalkCommentFragment();
            Bundle bundle = new Bundle();
            bundle.putString("cInfoJsonString", jsonString);
            fragment.setArguments(bundle);
            fm.beginTransaction().add(R.id.c_container, fragment).commit();
        }


        btSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AccountManager am = AccountManager.get(getApplication());
                AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
                // Without a token for the default account the tap opens LoginActivity and sends
                // nothing.
                if (authToken != null) {
                    commentContent = etComment.getText().toString();
                    // Empty text shows a toast, and over 200 characters shows the length toast.
                    // Anything else is sent and the soft keyboard is hidden.
                    if (commentContent == null || commentContent.equals("")) {
                        UIUtils.showToast(SquareTalkCommentActivity.this, "\u8bc4\u8bba\u4e0d\u80fd\u4e3a\u7a7a\uff01");
                    } else if (commentContent.length() > 200) {
                        UIUtils.showToast(getApplication(), R.string.toast_text_length_not_null);
                    } else {
                        getData();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                    }

                } else {
                    startActivity(new Intent(getApplication(), LoginActivity.class));
                }
            }
        });
    }

    private void init() {

        etComment = (EditText) findViewById(R.id.info_et_comment);
        btSend = (Button) findViewById(R.id.info_bt_send);


    }

    private void getData() {
        AccountManager am = AccountManager.get(this);
        AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
        SquareTalkAPI api = new SquareTalkAPI(this, authToken);
        mRequestListener = new RequestListenerWrapper(this);
        // Posts commentContent, as read by the click handler, against the talk's id.
        api.releaseComment(releaseId, commentContent, 1, mRequestListener);
    }

    @Override
    public void onComplete(Object response) {
        Log.d("\u53d1\u5e03\u8bc4\u8bba\u8fd4\u56de\u7684\u6570\u636e......", response.toString());
        // The response parses as SquareTalkInfo; its reply count, for example 5, goes to the
        // fragment after the refresh.
        etComment.setText("");
        SquareTalkInfo info = JSONUtils.fromJson(response.toString(), SquareTalkInfo.class);
        int commentReplyNum = info.getReplyNum();
        // fragment is set in onCreate to either the restored or the new instance, so it is
        // non-null here.
        fragment.refresh();
        fragment.setReplyTotal(commentReplyNum);

    }

    @Override
    public void onException(RequestException rae) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Declares the refresh and setReplyTotal pair, the same calls onComplete makes on the
     * fragment.
     */
    public interface callBack1 {
        public void refresh();

        public void setReplyTotal(int replyTotal);
    }

}
