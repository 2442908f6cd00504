/*
 * Shows a daily English sentence with its Chinese text, a date, an editor text and an optional
 * voice clip. All display goes through the private preferences file "test": initData copies five
 * stored strings into the views, getData requests fresh entries, and onComplete writes the first
 * entry's fields under the same keys before calling initData again. Returning from
 * EnglishRiLiActivity also reruns initData. The voice button streams the stored URL through the
 * single mediaPlayer field, which is released before each replacement and when the screen is
 * destroyed.
 */
package com.dalreno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.model.EnglishInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.EnglishAPI;
import com.dalreno.util.JSONUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DayEnglishActivity extends BaseActivity implements View.OnClickListener, RequestListener {
    /**
     * Tag for the lifecycle log lines written in onResume and onPause.
     */
    public static final String TAG = "BaiduMobstat_DayEnglishActivity";

    private ImageButton mImageButtonVoice;
    private TextView mTvEnglishDate;

    private LinearLayout mLinearLayoutDate;
    private TextView mTvEnglish;
    private TextView mTvChinese;
    private TextView mTvEditorSay;
    private RequestListenerWrapper mRequestListener;
    private MediaPlayer mediaPlayer;
    private String voiceUrl;
    SharedPreferences sharedPreferences;
    /**
     * Collects every parsed entry across responses and is never cleared; only index 0 is shown and
     * stored.
     */
    public List<EnglishInfo> selectInfoList = new ArrayList<EnglishInfo>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_viewflipper);

        // Views must be bound first, because initData, both here and when called again from
        // onComplete, writes into them.
        initWidget();
        getData();

        // Shows whatever was stored last, so the screen has content even if the request never
        // completes.
        initData();

    }

    private void initWidget() {
        mLinearLayoutDate = (LinearLayout) findViewById(R.id.linearLayoutDate);
        mImageButtonVoice = (ImageButton) findViewById(R.id.voiceButton);
        mTvEnglish = (TextView) findViewById(R.id.english_text);
        mTvChinese = (TextView) findViewById(R.id.chinese_text);
        mTvEditorSay = (TextView) findViewById(R.id.tv_tips_talk);
        mTvEnglishDate = (TextView) findViewById(R.id.english_date);

        mLinearLayoutDate.setOnClickListener(this);
    }

    private void initData(){
        // File name, mode and keys must match those written in onComplete, or the views stay on
        // their layout defaults.
        sharedPreferences = getSharedPreferences("test", Activity.MODE_PRIVATE);
        //取出preferences中的五个参数
        String sChinese = sharedPreferences.getString("eChinese", "");
        String sEnglish = sharedPreferences.getString("eEnglish", "");
        String sDisplayDate = sharedPreferences.getString("eDisplayDate", "");
        String sEditorSay = sharedPreferences.getString("eEditorSay", "");
        voiceUrl = sharedPreferences.getString("eVoice", "");

        // An empty or missing value leaves the view's current text as it is.
        if (sChinese!=null&&!sChinese.equals("")) {
            mTvChinese.setText(sChinese);
        }
        if (sEnglish!=null&&!sEnglish.equals("")) {
            mTvEnglish.setText(sEnglish);
        }
        if (sDisplayDate!=null&&!sDisplayDate.equals("")) {
            // Only the first ten characters are shown, so a non-empty stored date must be at least
            // ten characters long.
            String dateYMD = sDisplayDate.substring(0,10);
            mTvEnglishDate.setText(dateYMD);
        }
        if (sEditorSay!=null&&!sEditorSay.equals("")) {
            mTvEditorSay.setText(sEditorSay);
        }
        // The listener is attached only for a non-empty URL; it reads the voiceUrl field at click
        // time, so a later initData with a new URL takes effect.
        if (voiceUrl!=null&&!voiceUrl.equals("")) {
            mImageButtonVoice.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The previous player is released before the field is replaced, so two players
                    // never play at once.
                    if(mediaPlayer!=null){
                          mediaPlayer.release();
                    }
                    // Null when the data source cannot be set, and the click then does nothing
                    // more.
                    mediaPlayer = createNetMp3(voiceUrl);
                    if (mediaPlayer == null) {
                        return;
                    }
                    try {
                        // If prepare throws, the exception is only printed, and the unprepared
                        // player stays in the field until the next click or onDestroy releases it.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.linearLayoutDate:
                // Request code 0 is the one onActivityResult checks.
                Intent intent = new Intent(this,EnglishRiLiActivity.class);
                startActivityForResult(intent, 0);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {

        // The result code is ignored, so the stored fields are reread however the date screen
        // closes.
        if (requestCode==0) {
            initData();
        }
    }

    public void getData() {
        AccountManager am = AccountManager.get(this);
        AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
        EnglishAPI api = new EnglishAPI(this, authToken);
        //每日一句英语
        mRequestListener = new RequestListenerWrapper(this);
        api.showEnglish(mRequestListener);
    }

    @Override
    public void onComplete(Object response) {
        Log.d("每日一句英语：", "" + response);
        String responseData = response.toString();
        Type type = new TypeToken<List<EnglishInfo>>() {
        }.getType();
        // A null parse result adds nothing, and the empty check below then stops the update.
        List<EnglishInfo> list = JSONUtils.<List<EnglishInfo>>fromJson(responseData, type);
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                EnglishInfo info = list.get(i);
                selectInfoList.add(info);
            }
        }
        // With no entries, preferences and views stay unchanged.
        if (selectInfoList.isEmpty()) {
            return;
        }
        // Because entries are only appended, index 0 is the first entry received during this
        // activity's lifetime.
        String mChinese =  selectInfoList.get(0).getChinese();
        String mEnglish =  selectInfoList.get(0).getEnglish();
        String mDisplayDate =  selectInfoList .get(0).getDisplayDate();
        String mEditorSay =  selectInfoList .get(0).getEditorSay();
        String mVoice =  selectInfoList .get(0).getVoice();

        sharedPreferences = getSharedPreferences("test", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("eChinese", mChinese);
        editor.putString("eEnglish", mEnglish);
        editor.putString("eDisplayDate", mDisplayDate);
        editor.putString("eEditorSay", mEditorSay);
        editor.putString("eVoice", mVoice);
        // commit writes synchronously, so initData on the next line reads the new values.
        editor.commit();
        initData();

    }

    @Override
    public void onException(RequestException e) {

    }
    /**
     * Returns a player that has its data source set but is not yet prepared, or null if
     * setDataSource throws any of the three caught exceptions; in that case the player has already
     * been released. The caller must call prepare before start.
     */
    public MediaPlayer createNetMp3(String url) {

        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(url);
        } catch (IllegalArgumentException e) {
            mp.release();
            mp = null;
        } catch (IllegalStateException e) {
            mp.release();
            mp = null;
        } catch (IOException e) {
            mp.release();
            mp = null;
        }
        return mp;

    }

    @Override
    public void finish() {
        super.finish();
        // Plays the left-in and right-out animation whenever the screen closes.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        boolean result = super.onSupportNavigateUp();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        return result;
    }

    @Override
    public void onResume(){
        Log.w(TAG, "DayEnglishActivity.OnResume()");
        super.onResume();

        // Page start here and page end in onPause must use the same page name so the statistics
        // can pair them.
        StatService.onPageStart(this, "DayEnglishActivity");
    }

    @Override
    public void onPause(){
        Log.w(TAG, "DayEnglishActivity.onPause()");
        super.onPause();

        StatService.onPageEnd(this, "DayEnglishActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last player is released with the screen.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
