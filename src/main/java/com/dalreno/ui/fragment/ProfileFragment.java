/*
 * Shows the user's profile menu as a preference screen stored in a private shared preferences
 * file, sends each menu click to an activity, and checks the server for a newer app version. Most
 * menu entries first look up the default account's auth token and open the login screen when there
 * is none. The version entry starts a request whose result arrives in onComplete. onComplete
 * compares the server's version code with the installed one and shows either a toast or an update
 * dialog. Accepting the dialog posts a notification whose tap broadcasts a download request to
 * this app's own package.
 */
package com.dalreno.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.model.VersionInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.VersionAPI;
import com.dalreno.ui.activity.AboutTeenActivity;
import com.dalreno.ui.activity.ActionBarCompat;
import com.dalreno.ui.activity.AuthenticationActivity;
import com.dalreno.ui.activity.BaseActivity;
import com.dalreno.ui.activity.ContributionTimeLineActivity;
import com.dalreno.ui.activity.LoginActivity;
import com.dalreno.ui.activity.MyEventActivity;
import com.dalreno.ui.activity.PersonInfoActivity;
import com.dalreno.ui.activity.SettingsActivity;
import com.dalreno.ui.preference.MyProfilePreference;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.UIUtils;

import java.lang.reflect.Type;

public class ProfileFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener, RequestListener {
	/**
	 * Preference keys read from string resources in onCreate. They must match the keys in the
	 * profile preference XML for findPreference and the click dispatch to find them.
	 */
	private String mAuthenticationKey;
	private String mSettingsKey;
	private String mMyProfileKey;
	private String mContributionsKey;
	private String mFeedsKey;
	private String mNicknameKey;
	private String mPortraitKey;
	private String mShiJianZuJisKey;
	private String mAboutTeenKey;
	private String mNewVersionKey;

	/**
	 * Filled by onComplete from the server response and read by dialog when it builds its message.
	 */
	private String versionMemo;
	private String versionName;
	/**
	 * Last parsed server version, read again when the update button is pressed to build the
	 * download notification.
	 */
	VersionInfo info;
	/**
	 * Replaced with a new wrapper on each version check.
	 */
	private RequestListenerWrapper mRequestListener;
	
	public static final String STAT_TAG = "BaiduMobstat_ProfileFragment";
	BaseActivity mBaseActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMyProfileKey = getString(R.string.pref_profiles_myprofile);
		// The nickname and portrait keys are derived from the profile key, so
		// onSharedPreferenceChanged can tell when the profile row needs refreshing.
		mNicknameKey = MyProfilePreference.getNicknameKey(mMyProfileKey);
		mPortraitKey = MyProfilePreference.getPortraitKey(mMyProfileKey);
		mContributionsKey = getString(R.string.pref_profiles_contributions);
		mFeedsKey = getString(R.string.pref_profiles_feeds);
		mSettingsKey = getString(R.string.pref_profiles_settings);
		mAuthenticationKey = getString(R.string.pref_profiles_authentication);
		mShiJianZuJisKey = getString(R.string.pref_profiles_shijianzuji);
		mAboutTeenKey = getString(R.string.pref_profiles_about_teen);
		mNewVersionKey = getString(R.string.pref_profiles_new_version);

		// The file name and mode must be set before addPreferencesFromResource, so the inflated
		// preferences read and write the profile file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(
				getString(R.string.prefs_profiles));
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
		addPreferencesFromResource(R.xml.prefs_profile);
		// Registered here and unregistered in onDestroy, so the listener lives exactly as long as
		// the fragment.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		Preference p = findPreference(mNewVersionKey);
		// Inflates a fresh copy of the version entry's layout and writes the installed version
		// name into its version text view.
		View rl = inflater.inflate(
				p.getLayoutResource(), null);
		RelativeLayout relativeLayout = (RelativeLayout) rl
				.findViewById(R.id.re1);
		TextView mTvVersion = (TextView) relativeLayout
				.findViewById(R.id.pre_version);
		String name = getVersionName();
		// A null name, returned when the package lookup failed, or an empty one leaves the text as
		// the layout defines it.
		if (name != null && !name.equals("")) {
			mTvVersion.setText(name);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The list view is available by now, unlike in onCreate, so the padding, divider and
		// footer are set here.
		getListView().setPadding(0, 0, 0, 0);
		getListView().setDivider(
				getResources().getDrawable(R.drawable.list_divider));
		getListView().setFooterDividersEnabled(false);
		getListView().addFooterView(new View(getActivity()));

		// The helper below silently skips any key that is absent from the XML.
		setOnPreferenceClickListener(mMyProfileKey);
		setOnPreferenceClickListener(mContributionsKey);
		setOnPreferenceClickListener(mFeedsKey);
		setOnPreferenceClickListener(mSettingsKey);
		setOnPreferenceClickListener(mAuthenticationKey);
		setOnPreferenceClickListener(mShiJianZuJisKey);
		setOnPreferenceClickListener(mAboutTeenKey);
		setOnPreferenceClickListener(mNewVersionKey);

	}

	private void setOnPreferenceClickListener(String key) {
		Preference pref = findPreference(key);
		if (pref != null) {
			pref.setOnPreferenceClickListener(this);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The login-gated entries share one pattern: a non-null auth token for the default account
		// opens the target screen, otherwise LoginActivity opens instead. The about entry opens
		// without a check, and the new-version entry starts a server check.
		if (mMyProfileKey.equals(preference.getKey())) {
			AccountManager am = AccountManager.get(getActivity());
			AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
			if (authToken != null) {
				startActivity(new Intent(getActivity(),
						PersonInfoActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		} else if (mContributionsKey.equals(preference.getKey())) {
			AccountManager am = AccountManager.get(getActivity());
			AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
			if (authToken != null) {
				startActivity(new Intent(getActivity(),
						ContributionTimeLineActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		} else if (mFeedsKey.equals(preference.getKey())) {
		} else if (mSettingsKey.equals(preference.getKey())) {
			AccountManager am = AccountManager.get(getActivity());
			AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
			if (authToken != null) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		} else if (mAuthenticationKey.equals(preference.getKey())) {
			AccountManager am = AccountManager.get(getActivity());
			AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
			if (authToken != null) {
				startActivity(new Intent(getActivity(),
						AuthenticationActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		} else if (mShiJianZuJisKey.equals(preference.getKey())) {
			AccountManager am = AccountManager.get(getActivity());
			AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
			if (authToken != null) {
				startActivity(new Intent(getActivity(), MyEventActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		} else if (mAboutTeenKey.equals(preference.getKey())) {
			startActivity(new Intent(getActivity(), AboutTeenActivity.class));
		} else if (mNewVersionKey.equals(preference.getKey())) {
			getData();
		}
		// Returning false reports the click as not consumed, so the framework's default handling
		// for the preference still runs, such as an intent declared in the XML.
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Only nickname or portrait changes refresh the profile row. Both values are re-read, with
		// an empty string for a missing key. The cast assumes the profile preference in the XML is
		// a MyProfilePreference.
		if (key.equals(mNicknameKey) || key.equals(mPortraitKey)) {
			MyProfilePreference pref = (MyProfilePreference) findPreference(mMyProfileKey);
			String nickname = prefs.getString(mNicknameKey, "");
			String portrait = prefs.getString(mPortraitKey, "");
			pref.setMyProfile(nickname, portrait);
		}
	}

	/**
	 * 网络获取
	 */
	private void getData() {
		// Each call builds a new API object and wrapper. The result comes back to this fragment
		// through onComplete or onException.
		VersionAPI api = new VersionAPI(getActivity());
		mRequestListener = new RequestListenerWrapper(this);
		api.showLatest(mRequestListener);
	}

	@Override
	public void onComplete(Object response) {
		Log.d("最新版本号response-------------", "" + response);
		// The response's string form is parsed as JSON into VersionInfo. An unparseable response
		// yields null and the check ends without any message.
		String resultVersion = response.toString();
		Type type = new TypeToken<VersionInfo>() {
		}.getType();
		info = JSONUtils.fromJson(resultVersion, type);
		if (info == null)
			return;
		int versionCode = info.getVersionCode();
		versionName = info.getVersionName();
		versionMemo = info.getMemo();
		int appVerCode = getVersionCode();
		// For example, server code 12 against installed 11 shows the update dialog, while 11 or
		// lower shows the up-to-date toast. Because getVersionCode returns 0 when the package
		// lookup fails, any positive server code then counts as newer.
		if (versionCode > appVerCode) {
			dialog();
		} else {
			UIUtils.showToast(getActivity(), "当前版本为最新版本");
		}
	}

	/**
	 * 版本更新提示dialog
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The message combines the version name and memo saved by onComplete, so this must run
		// after those fields are set.
		builder.setMessage("检测到新版本:" + versionName + "\n" + versionMemo);
		builder.setTitle("十几岁 更新啦");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Reads the info field at click time, so it uses the most recently parsed
				// response.
				if (info != null)
					notifyLatestVersionFound(info);
			}
		});
		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * 获得当前版本code
	 */
	public int getVersionCode() {
		// Stays 0 if the package lookup throws; the exception is only printed.
		int versionCode = 0;
		try {
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(),
					0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获得当前版本名字
	 */
	public String getVersionName() {
		// Stays null if the lookup throws, which the caller in onCreate checks for.
		String versionName = null;
		try {
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(),
					0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onException(RequestException e) {
	}

	/**
	 * 通知栏提示发现新版本，点击后广播下载请求
	 * 
	 * @param versionInfo
	 */
	private void notifyLatestVersionFound(VersionInfo versionInfo) {
		// setPackage limits the broadcast to receivers in this app. The extras carry the download
		// URL, a title made of the app name plus the version name, and the memo.
		Intent i = new Intent("com.dalreno.action.dm.download");
		i.setPackage(getActivity().getPackageName());
		i.putExtra("com.dalreno.extra.dm.url", versionInfo.getPath());
		i.putExtra("com.dalreno.extra.dm.title", getString(R.string.app_name) + " "
				+ versionInfo.getVersionName());
		i.putExtra("com.dalreno.extra.dm.desc", versionInfo.getMemo());
		
		Notification.Builder builder = new Notification.Builder(getActivity());
		builder.setSmallIcon(R.drawable._ic_launcher);
		builder.setContentTitle(getString(R.string.latest_version_found));
		builder.setContentText(versionInfo.getVersionName());
		builder.setTicker(getString(R.string.latest_version_found));
		// Request code 0 with FLAG_UPDATE_CURRENT means a later check reuses the same pending
		// intent and overwrites its extras with the newest version's values.
		builder.setContentIntent(PendingIntent.getBroadcast(getActivity(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
		builder.setAutoCancel(true);
		NotificationManager nm = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 makes a newer notification replace any earlier one from this method
		// instead of stacking. Auto-cancel removes it once tapped.
		nm.notify(0, builder.getNotification());
	}
	
	@Override
	public void onResume() {
		Log.w(STAT_TAG, "ProfileFragment.OnResume()");
		super.onResume();
		Activity mActivity = getActivity();
		// The custom action bar logo is set only when the host is a BaseActivity; other hosts skip
		// it.
		if (null != mActivity && mActivity instanceof BaseActivity) {
			mBaseActivity = (BaseActivity) mActivity;

			View mActionBar = ActionBarCompat.inflateCustomView(mBaseActivity, 1);
			View mActionbarLogo = mActionBar
					.findViewById(R.id.actionbar_logo);
			mActionbarLogo.setBackgroundResource(R.drawable.slogan_2);
		}
		// 页面统计
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		// Paired with StatService.onResume in onResume, so each page visit is recorded with both a
		// start and an end.
		Log.w(STAT_TAG, "ProfileFragment.onPause()");
		super.onPause();
		// 页面统计
		StatService.onPause(this);
	}
}
