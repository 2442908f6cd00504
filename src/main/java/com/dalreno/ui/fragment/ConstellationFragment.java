/*
 * Shows the zodiac reading for the birthday saved in the "my profile" preferences. onCreateView
 * binds the text and image views and then calls initData. initData parses the stored birth date,
 * maps month and day to an index with getAstro, sets the two sign images and sends the sign name
 * to ConstellationAPI, with this fragment wrapped as the listener. The reply arrives in
 * onComplete, which parses it into a ConstellationInfo and writes its fields into the text views.
 * An action-bar item opens PersonInfoActivity.
 */
package com.dalreno.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalreno.R;
import com.dalreno.model.ConstellationInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.ConstellationAPI;
import com.dalreno.ui.activity.PersonInfoActivity;
import com.dalreno.ui.preference.MyProfilePreference;
import com.dalreno.util.JSONUtils;

public class ConstellationFragment extends BaseFragment implements
        RequestListener {
    private ImageView mConstellationIcon;
    private ImageView mConstellationTextIcon;
    private TextView mConstellationDate;
    private TextView mConstellationDateText;
    private TextView mConstellationLuckColor;
    private TextView mConstellationBeware;
    private TextView mConstellationLuckSign;
    private TextView mConstellationOverview;
    private TextView mConstellationLove;
    private TextView mConstellationCareer;
    private TextView mConstellationHealth;
    private TextView mConstellationWealth;

    /**
     * Wraps this fragment so the API reply reaches onComplete or onException; a new wrapper is
     * made on every initData call.
     */
    private RequestListenerWrapper mRequestListener;

    /**
     * Sign name taken from the constellations array at the getAstro index; it is the value
     * ConstellationAPI receives.
     */
    private String name;
    /**
     * Raw birthday from preferences, expected as "yyyy-MM-dd", optionally followed by a space and
     * a time.
     */
    private String birth;

    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework does not call onCreateOptionsMenu or onPrepareOptionsMenu for
        // this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.activity_constellation, parent,
                false);
        mConstellationIcon = (ImageView) v
                .findViewById(R.id.constellation_icon);
        mConstellationTextIcon = (ImageView) v
                .findViewById(R.id.constellation_text_icon);
        mConstellationDateText = (TextView) v
                .findViewById(R.id.constellation_date_text);
        mConstellationDate = (TextView) v
                .findViewById(R.id.constellation_date);
        mConstellationLuckColor = (TextView) v
                .findViewById(R.id.constellation_luck_color);
        mConstellationBeware = (TextView) v
                .findViewById(R.id.constellation_beware);
        mConstellationLuckSign = (TextView) v
                .findViewById(R.id.constellation_luckysign);
        mConstellationOverview = (TextView) v
                .findViewById(R.id.constellation_overview);
        mConstellationLove = (TextView) v.findViewById(R.id.constellation_love);
        mConstellationCareer = (TextView) v
                .findViewById(R.id.constellation_career);
        mConstellationHealth = (TextView) v
                .findViewById(R.id.constellation_health);
        mConstellationWealth = (TextView) v
                .findViewById(R.id.constellation_wealth);
        // Must run after every view is found, because initData sets the sign images directly; a
        // new request is sent each time the view is created.
        initData();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.constellation_setting, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem item = menu.findItem(R.id.set_constellation);
        // The item's action view is a TextView, and clicks on a custom action view do not reach
        // onOptionsItemSelected by themselves, so this listener forwards them.
        TextView tvItem = (TextView) MenuItemCompat.getActionView(item);
        tvItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // As in ConstellationActivity: the sign is changed through the birthday.
        if (item.getItemId() == R.id.set_constellation)
            startActivity(new Intent(getActivity(), PersonInfoActivity.class));
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the drawable id at index in constellation_drawables, or 0 when that entry is not a
     * resource. recycle frees the TypedArray, so the id is read before it.
     */
    private int getDrawableResourceFromArray(int index, int R_array) {
        TypedArray mTypedArray = getResources().obtainTypedArray(
                R.array.constellation_drawables);
        int drawableId = mTypedArray.getResourceId(index, 0);
        mTypedArray.recycle();
        return drawableId;
    }

    /**
     * Same lookup in constellation_text_drawables; its result goes to mConstellationTextIcon.
     */
    private int getDrawableTextResourceFromArray(int index, int R_array) {
        TypedArray mTypedArray = getResources().obtainTypedArray(
                R.array.constellation_text_drawables);
        int drawableId = mTypedArray.getResourceId(index, 0);
        mTypedArray.recycle();
        return drawableId;
    }

    private void initData() {
        String prefName = getString(R.string.prefs_profiles);
        String profileId = getString(R.string.pref_profiles_myprofile);
        sharedPreferences = getActivity().getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {

            // A missing key yields the empty default, which sends control to the fallback branch.
            birth = sharedPreferences.getString(
                    MyProfilePreference.getBirthKey(profileId), "");
            if (birth != null && !birth.equals("")) {
                // Only the date part before the first space is used. "1990-07-25 08:00:00" gives
                // month 7 and day 25, and getAstro(7, 25) returns 7. A date without two dashes or
                // with non-digits throws here.
                String[] birthDay = birth.split(" ");
                String[] dateParts = birthDay[0].split("-");
                int month = Integer.parseInt(dateParts[1]);
                int day = Integer.parseInt(dateParts[2]);
                int index = getAstro(month, day);
                String[] astro = getResources().getStringArray(
                        R.array.constellations);
                if (astro != null && !astro.equals("")) {
                    name = astro[index];
                    // The images are set only in this branch; the fallback branch leaves the icons
                    // as the layout defines them.
                    mConstellationIcon.setImageResource(getDrawableResourceFromArray(
                            index, R.array.constellation_drawables));
                    mConstellationTextIcon.setImageResource(getDrawableTextResourceFromArray(
                            index, R.array.constellation_text_drawables));
                }

                mRequestListener = new RequestListenerWrapper(ConstellationFragment.this);
                ConstellationAPI api = new ConstellationAPI(getActivity());
                api.constellation(name, mRequestListener);

            } else {
                // Without a stored birthday, 2015-01-01 is used: getAstro(1, 1) compares 1 with 20
                // and returns 0, so the first sign is requested.
                birth = "2015-01-01 00:00:00";
                String[] birthDay = birth.split(" ");
                String[] dateParts = birthDay[0].split("-");
                int month = Integer.parseInt(dateParts[1]);
                int day = Integer.parseInt(dateParts[2]);
                int index = getAstro(month, day);
                String[] astro = getResources().getStringArray(
                        R.array.constellations);
                if (astro != null && !astro.equals("")) {
                    name = astro[index];
                }
                mRequestListener = new RequestListenerWrapper(ConstellationFragment.this);
                ConstellationAPI api = new ConstellationAPI(getActivity());
                api.constellation(name, mRequestListener);
            }

        }

    }

    /**
     * Each _Days entry is the first day of that month that belongs to the next sign. A day before
     * the cutoff gives month - 1, otherwise month: getAstro(1, 19) is 0, getAstro(1, 20) is 1 and
     * getAstro(12, 22) is 12. Results therefore run from 0 to 12, so every array indexed with them
     * needs an entry at 12. A month outside 1 to 12 throws on the array access.
     */
    protected int getAstro(int month, int day) {
        // 根据月、日计算星座在数组中的下标
        int[] _Days = new int[] { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22,
                22 };
        return (day < _Days[month - 1]) ? month - 1 : month;
    }

    /**
     * Characters 7 to 11 of the title go to the date label and the rest to the date; a title shorter
     * than 12 characters leaves both as they are. A response that parses to nothing changes
     * nothing; otherwise any null field throws when it is dereferenced.
     */
    @Override
    public void onComplete(Object obj) {
        // The reply object is turned back into text and parsed as JSON; the same raw text is
        // logged at debug level.
        ConstellationInfo cinfo = JSONUtils.fromJson(obj.toString(),
                ConstellationInfo.class);
        Log.d("返回信息：", obj.toString());
        if (cinfo == null) {
            return;
        }
        String titleinfo = cinfo.getTitle().toString();
        if (titleinfo.length() >= 12) {
            mConstellationDateText.setText(titleinfo.substring(7, 12));
            mConstellationDate.setText(titleinfo.substring(12));
        }
        mConstellationLuckColor.setText(cinfo.getLuckycolor().toString());
        mConstellationBeware.setText(cinfo.getDikeconstellation().toString());
        mConstellationLuckSign.setText(cinfo.getLuckysign().toString());

        mConstellationOverview.setText(cinfo.getOverview().toString());

        mConstellationLove.setText(cinfo.getLove().toString());

        mConstellationCareer.setText(cinfo.getCareer().toString());

        mConstellationHealth.setText(cinfo.getHealth().toString());

        mConstellationWealth.setText(cinfo.getWealth().toString());

    }

    /**
     * A failed request changes nothing on screen; the views keep their inflated contents.
     */
    @Override
    public void onException(RequestException e) {

    }
}
