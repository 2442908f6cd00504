/*
 * Shows a menu of four entries loaded from R.xml.prefs_explore, each of which opens its own
 * activity when tapped. onActivityCreated looks the entries up by key and makes this fragment
 * their click listener. onPreferenceClick then picks the activity by comparing the entry's key.
 * onResume swaps the logo image in the action bar whenever the host is a BaseActivity, and it
 * pairs its StatService call with one in onPause.
 */
package com.dalreno.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;
import android.util.Log;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.dalreno.R;
import com.dalreno.ui.activity.ActionBarCompat;
import com.dalreno.ui.activity.BaseActivity;
import com.dalreno.ui.activity.ConstellationActivity;
import com.dalreno.ui.activity.DayEnglishActivity;
import com.dalreno.ui.activity.ErWeiMaActivity;
import com.dalreno.ui.activity.MagazineActivity;

public class ExploreFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

	public static final String STAT_TAG = "BaiduMobstat_ExploreFragment";
	private static final String PREFERENCE_CONSTELLATION = "preference_constellation";
	private static final String PREFERENCE_ENGLISH = "preference_english";
	private static final String PREFERENCE_ERWEIMA = "preference_erweima";
	private static final String PREFERENCE_MAGAZINE = "preference_magazine";
	BaseActivity mBaseActivity;

	private Preference mConstellationPref, mEnglishPref, mErWeiMaPref, mMagazinePref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_explore);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Removes the list's padding and sets a custom divider drawable.
		getListView().setPadding(0, 0, 0, 0);
		getListView().setDivider(getResources().getDrawable(R.drawable.list_divider));
		getListView().setFooterDividersEnabled(false);
		// Adds an empty footer view. Footer dividers are turned off, so no divider is drawn next
		// to it.
		getListView().addFooterView(new View(getActivity()));
		// 找到preference
		mConstellationPref = findPreference(PREFERENCE_CONSTELLATION);
		mEnglishPref = findPreference(PREFERENCE_ENGLISH);
		mErWeiMaPref = findPreference(PREFERENCE_ERWEIMA);
		mMagazinePref = findPreference(PREFERENCE_MAGAZINE);

		// All four keys must exist in prefs_explore, because the lookups are used here without
		// null checks.
		mConstellationPref.setOnPreferenceClickListener(this);
		mEnglishPref.setOnPreferenceClickListener(this);
		mErWeiMaPref.setOnPreferenceClickListener(this);
		mMagazinePref.setOnPreferenceClickListener(this);
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {



		// The keys are compared one after another. Each entry has a single key, so at most one
		// activity starts per click.
		if (PREFERENCE_CONSTELLATION.equals(preference.getKey())) {
			Intent intent = new Intent(getActivity(), ConstellationActivity.class);
			startActivity(intent);
		}
		if (PREFERENCE_ENGLISH.equals(preference.getKey())) {
			Intent intent = new Intent(getActivity(), DayEnglishActivity.class);
			startActivity(intent);
		}
		if (PREFERENCE_ERWEIMA.equals(preference.getKey())) {
			Intent intent = new Intent(getActivity(), ErWeiMaActivity.class);
			startActivity(intent);
		}
		if (PREFERENCE_MAGAZINE.equals(preference.getKey())) {
			Intent intent = new Intent(getActivity(), MagazineActivity.class);
			startActivity(intent);
		}



		// Returns false even after starting an activity, so the click is not reported as handled.
		return false;
	}
	
	@Override
	public void onResume() {
		Log.w(STAT_TAG,"ExploreFragment.OnResume()");
		super.onResume();

		Activity activity = getActivity();
		// The action bar logo is only replaced when the host activity is a BaseActivity.
		if(activity != null && activity instanceof BaseActivity){
			mBaseActivity = (BaseActivity) activity;
			View actionbarView = ActionBarCompat.inflateCustomView(mBaseActivity,0x01);
			View logoImage = actionbarView.findViewById(R.id.actionbar_logo);
			logoImage.setBackgroundResource(R.drawable.slogan_2);
		}
		// Starts statistics tracking for this page. The matching StatService.onPause call is in
		// onPause.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		Log.w(STAT_TAG,"ExploreFragment.onPause()");
		super.onPause();
		StatService.onPause(this);
	}

}
