/*
 * Draws a month grid of day numbers and asks the server for that month's sentences. When they
 * arrive, their days become keys in mDays, and the adapter enables just those cells. Prev and next
 * move mMonth by one month and rebuild the grid through showMonth, which also cancels the request
 * still pending for the old month. A tap on an enabled cell writes that day's sentence to shared
 * preferences, sets RESULT_OK and finishes with a slide animation.
 */
package com.dalreno.ui.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.model.EnglishInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.EnglishAPI;
import com.dalreno.util.JSONUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A month calendar of daily English sentences. Only days that have a sentence can be picked. The
 * picked sentence goes into the "test" preferences under the "e" keys, where DayEnglishActivity
 * reads it on return.
 */
public class EnglishRiLiActivity extends BaseActivity implements View.OnClickListener, RequestListener,
        AdapterView.OnItemClickListener {

    private TextView mTvMonth;
    private ArrayAdapter<String> mAdapter;
    private RequestListenerWrapper mRequestListener;
    // The month shown
    private Calendar mMonth = Calendar.getInstance();
    // Day of month as the cell text ("1".."31") -> that day's sentence
    private Map<String, EnglishInfo> mDays = new HashMap<String, EnglishInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_rili);
        mTvMonth = (TextView) findViewById(R.id.rili_month);
        findViewById(R.id.rili_prev).setOnClickListener(this);
        findViewById(R.id.rili_next).setOnClickListener(this);

        // Cells: weekday names, blanks before the 1st, then the days. Days without a sentence
        // are disabled.
        mAdapter = new ArrayAdapter<String>(this, R.layout.english_rili_day) {
            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                // Weekday names and blanks are never keys of mDays, so they stay disabled, along
                // with days that have no sentence; disabled cells do not report item clicks.
                return mDays.containsKey(getItem(position));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Also marks the cell view itself, so its look follows the same rule the adapter
                // reports.
                view.setEnabled(isEnabled(position));
                return view;
            }
        };
        GridView gridView = (GridView) findViewById(R.id.rili_grid);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
        showMonth();
    }

    /**
     * Fills the grid for mMonth and requests that month's sentences ("yyyy-MM").
     */
    private void showMonth() {
        // Pinning day 1 makes the DAY_OF_WEEK read below the weekday of the month's first day.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        // Locale.US keeps the digits ASCII, since the same text both labels the grid and is sent
        // as the request's month.
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(mMonth.getTime());
        mTvMonth.setText(month);
        // mDays is emptied along with the grid, so every day cell stays disabled until the new
        // answer arrives.
        mDays.clear();
        mAdapter.clear();
        mAdapter.addAll(getResources().getStringArray(R.array.explore_weekdays));
        // One blank is added per weekday before the 1st: if the 1st is a Wednesday, DAY_OF_WEEK is
        // 4 and SUNDAY is 1, so i runs from 1 to 3 and adds three blanks; a Sunday adds none.
        for (int i = Calendar.SUNDAY; i < mMonth.get(Calendar.DAY_OF_WEEK); i++) {
            mAdapter.add("");
        }
        // Day texts run from "1" to the month's length with no leading zero, e.g. 28 cells in a
        // 28-day month; these texts are the keys onComplete must match.
        for (int d = 1, n = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH); d <= n; d++) {
            mAdapter.add(String.valueOf(d));
        }

        // An answer for the month shown before must not fill this one.
        if (mRequestListener != null) {
            mRequestListener.cancelRequest();
        }
        mRequestListener = new RequestListenerWrapper(this);
        AccountManager am = AccountManager.get(this);
        new EnglishAPI(this, am.getAuthToken(am.getDefaultAccount())).showRiLiDate(month, mRequestListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rili_prev:
                mMonth.add(Calendar.MONTH, -1);
                showMonth();
                break;
            case R.id.rili_next:
                mMonth.add(Calendar.MONTH, 1);
                showMonth();
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete(Object response) {
        Type type = new TypeToken<List<EnglishInfo>>() {
        }.getType();
        // A reply that parses to null leaves mDays empty, so every day stays disabled.
        List<EnglishInfo> list = JSONUtils.<List<EnglishInfo>>fromJson(response.toString(), type);
        if (list != null) {
            for (EnglishInfo info : list) {
                // displayDate starts with "yyyy-MM-dd".
                mDays.put(String.valueOf(Integer.parseInt(info.getDisplayDate().substring(8, 10))), info);
            }
        }
        // Redraws, so getView reads isEnabled again against the new keys.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onException(RequestException e) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only enabled cells report clicks, so the cell text is a key and info is found.
        EnglishInfo info = mDays.get(mAdapter.getItem(position));
        SharedPreferences.Editor editor = getSharedPreferences("test", Activity.MODE_PRIVATE).edit();
        editor.putString("eChinese", info.getChinese());
        editor.putString("eEnglish", info.getEnglish());
        editor.putString("eDisplayDate", info.getDisplayDate());
        editor.putString("eEditorSay", info.getEditorSay());
        editor.putString("eVoice", info.getVoice());
        // Written before finishing, so DayEnglishActivity.onActivityResult reads the new values.
        editor.commit();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
