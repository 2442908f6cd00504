/*
 * Builds the profile tab: it shows the cached nickname and portrait, sends each menu row to its
 * screen, and checks for a newer app version and an unread event-message count. onCreateView binds
 * the views, attaches the click listener and starts both network requests, so their callbacks
 * write into views that already exist. The versionType field decides what the shared onComplete
 * callback does with the version response: in mode 1 it sets a badge, in mode 2 it opens a dialog
 * or shows a toast. The parsed response is kept in info so the dialog's update button can start a
 * system download from it. onResume reloads the profile fields each time the tab becomes visible.
 */
package com.dalreno.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalreno.R;
import com.dalreno.account.AccountManager;
import com.dalreno.account.AuthToken;
import com.dalreno.model.VersionInfo;
import com.dalreno.net.RequestException;
import com.dalreno.net.RequestListener;
import com.dalreno.net.RequestListenerWrapper;
import com.dalreno.net.api.FeedsAPI;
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
import com.dalreno.ui.widget.RoundAngleImageView;
import com.dalreno.util.ImageUtils;
import com.dalreno.util.JSONUtils;
import com.dalreno.util.UIUtils;

import java.lang.reflect.Type;

public class ProfileFragment1 extends BaseFragment implements View.OnClickListener,RequestListener {

	/**
	 * Used as the log tag in onResume and onPause.
	 */
	public static final String STAT_TAG = "BaiduMobstat_ProfileFragment";
	private BaseActivity mBaseActivity;
	
	private LinearLayout mLayoutPersonInfo;
	private LinearLayout mLayoutEvents;
	private LinearLayout mLayoutEditorialStaff;
	private LinearLayout mLayoutNewsBoys;
	private LinearLayout mLayoutAbout;
	private LinearLayout mLayoutSetting;
	private LinearLayout mLayoutVersionUpdate;
	
	private ImageView mVersionNewLogo;
	private LinearLayout mMessageRedLogo;
	private TextView mMessageRedNum;
	
	private RoundAngleImageView mIvIcon;
	private TextView mTvNickName;
	private RequestListenerWrapper mRequestListener;

	private String mNicknameKey;
	private String mPortraitKey;
	SharedPreferences sharedPreferences;
	private String name;
	private String icon;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayOptions;
	
	/**
	 * Last parsed version response; the update dialog reads it when it starts the download.
	 */
	VersionInfo info;
	// 1: silent check on create, 2: manual check from the menu
	private int versionType = 1;
	
	/**
	 * Copied from info by onComplete; dialog() builds its message from versionName and
	 * versionMemo.
	 */
	private int versionCode;
	private String versionName;
	private String versionMemo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile_fragment_new, container,
				false);
		mLayoutPersonInfo = (LinearLayout)view.findViewById(R.id.ll_wd_grzx);
		mLayoutEvents = (LinearLayout)view.findViewById(R.id.ll_wd_hd);
		mLayoutEditorialStaff = (LinearLayout)view.findViewById(R.id.ll_wd_mtbjb);
		mLayoutNewsBoys = (LinearLayout)view.findViewById(R.id.ll_wd_xbtrz);
		mLayoutAbout = (LinearLayout)view.findViewById(R.id.ll_wd_gysjs);
		mLayoutSetting = (LinearLayout)view.findViewById(R.id.ll_wd_sz);
		mLayoutVersionUpdate = (LinearLayout)view.findViewById(R.id.ll_wd_bbgx);
		
		mIvIcon = (RoundAngleImageView)view.findViewById(R.id.portrait);
		mTvNickName = (TextView)view.findViewById(R.id.nickname);
		
		mVersionNewLogo = (ImageView)view.findViewById(R.id.wd_bb_new);
		mMessageRedLogo = (LinearLayout)view.findViewById(R.id.wd_hd_red);
		mMessageRedNum = (TextView)view.findViewById(R.id.wd_hd_red_num);
		// A color resource used as a drawable placeholder while loading, for an empty URI and when
		// loading fails.
		Drawable imgDefault = getActivity().getResources()
				.getDrawable(R.color.imageBackgroundDefault);
		
		mImageLoader = ImageLoader.getInstance();
		mDisplayOptions = ImageUtils.DefaultBuilderFactory
				.createDisplayOptionsBuilder().showImageOnLoading(imgDefault)
				.showImageForEmptyUri(imgDefault).showImageOnFail(imgDefault)
				.build();
		
		// Must run after every findViewById above, because before that the layout fields are still
		// null.
		initCheckListener();
		// Reset to silent mode so a recreated view only sets the badge, even if the last check was
		// manual.
		versionType = 1;
		getData();
		getEventNumData();
		return view;
	}
	
	/**
	 * Reads the nickname and portrait from the profile preferences on every resume. The keys come
	 * from the my-profile preference key through MyProfilePreference, so they must match the keys
	 * used where the profile is saved. If either value is empty or missing, the code shows the
	 * fallback label or the sample icon instead.
	 */
	private void initData() {
		String profile_prefs = getString(R.string.prefs_profiles);
		String myProfile_key = getString(R.string.pref_profiles_myprofile);
		mNicknameKey = MyProfilePreference.getNicknameKey(myProfile_key);
		mPortraitKey = MyProfilePreference.getPortraitKey(myProfile_key);
		sharedPreferences = getActivity().getSharedPreferences(profile_prefs,
				Context.MODE_PRIVATE);
		name = sharedPreferences.getString(mNicknameKey, "");
		icon = sharedPreferences.getString(mPortraitKey, "");
		if (name != null && !name.equals("")) {
			mTvNickName.setText(name);
		} else {
			mTvNickName.setText("游客点我");
		}

		if (icon != null && !icon.equals("")) {
			mImageLoader.displayImage(icon, mIvIcon, mDisplayOptions);
		} else {
			mIvIcon.setImageResource(R.drawable.sample_icon);
		}
	}
	
	private void initCheckListener() {
		mLayoutPersonInfo.setOnClickListener(this);
		mLayoutEvents.setOnClickListener(this);
		mLayoutEditorialStaff.setOnClickListener(this);
		mLayoutNewsBoys.setOnClickListener(this);
		mLayoutAbout.setOnClickListener(this);
		mLayoutSetting.setOnClickListener(this);
		mLayoutVersionUpdate.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The token is read on each click, so a login or logout since the view was created is
		// seen. A null token sends every row except about and version update to LoginActivity.
		AccountManager am = AccountManager.get(getActivity());
		AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
		switch (v.getId()) {
		case R.id.ll_wd_grzx:
			// 添加account如果authToken为空，跳转至LoginActivity界面
			if(authToken != null){
				startActivity(new Intent(getActivity(), PersonInfoActivity.class));
			}else{
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.ll_wd_hd:
			if(authToken != null){
				startActivity(new Intent(getActivity(), MyEventActivity.class));
			}else{
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.ll_wd_mtbjb:
			if(authToken != null){
				startActivity(new Intent(getActivity(), ContributionTimeLineActivity.class));
			}else{
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.ll_wd_xbtrz:
			if(authToken != null){
				startActivity(new Intent(getActivity(), AuthenticationActivity.class));
			}else{
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.ll_wd_gysjs:
			startActivity(new Intent(getActivity(), AboutTeenActivity.class));
			break;
		case R.id.ll_wd_sz:
			if(authToken != null){
				startActivity(new Intent(getActivity(), SettingsActivity.class));
			}else{
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.ll_wd_bbgx:
			// Mode 2 makes the next onComplete answer with a dialog or a toast. It stays 2 until
			// onCreateView runs again.
			versionType = 2;
			getData();
			break;
		default:
			break;
		}
	}
	
	private void getData() {
		VersionAPI api = new VersionAPI(getActivity());
		// Each check makes a new wrapper around this fragment, which replaces the previous
		// mRequestListener; the fragment's own onComplete receives the result.
		mRequestListener = new RequestListenerWrapper(this);
		api.showLatest(mRequestListener);
	}

	@Override
	public void onComplete(Object response) {
		Log.d("最新版本号response-------------", response+"");
		String resultVersion = response.toString();
		Type type = new TypeToken<VersionInfo>() {
		}.getType();
		info = JSONUtils.fromJson(resultVersion, type);
		if (info == null)
			return;
		
		versionCode = info.getVersionCode();
		versionName = info.getVersionName();
		versionMemo = info.getMemo();
		
		// getVersionCode returns 0 if the package lookup fails, so then any positive server code
		// counts as newer.
		int appVersion = getVersionCode();
		if(versionType == 1) {
			if(versionCode > appVersion) {
				mVersionNewLogo.setVisibility(View.VISIBLE);
				mVersionNewLogo.setImageResource(R.drawable.wd_version_new);
			} else {
				mVersionNewLogo.setVisibility(View.GONE);
			}
		} else {
			if(versionCode > appVersion) {
				dialog();
			} else {
				UIUtils.showToast(getActivity(), "当前版本为最新版本");
			}
		}
	}

	@Override
	public void onException(RequestException e) {
		
	}
	
	/**
	 * Uses its own anonymous listener, so the count response never reaches the fragment's version
	 * onComplete. The default account's token is passed as it is, even when no account is signed
	 * in.
	 */
	private void getEventNumData(){
		AccountManager am = AccountManager.get(getActivity());
		AuthToken authToken = am.getAuthToken(am.getDefaultAccount());
		FeedsAPI api = new FeedsAPI(getActivity(), authToken);
		RequestListener listener = new RequestListener() {
			
			@Override
			public void onComplete(Object response) {
				Log.d("messageNum",response.toString()); 
				String result = response.toString();
				if(result != null){
					// The response is read as a plain integer string. For example, "0" hides both
					// badge views and "3" shows the red badge with the text 3.
					int num = Integer.parseInt(result);
					if(num == 0){
						mMessageRedLogo.setVisibility(View.GONE);
						mMessageRedNum.setVisibility(View.GONE);
					}else{
						mMessageRedLogo.setVisibility(View.VISIBLE);
						mMessageRedLogo.setBackgroundResource(R.drawable.wd_hd_red);
						mMessageRedNum.setVisibility(View.VISIBLE);
						mMessageRedNum.setText(num + "");
					}
				}
			}
			
			@Override
			public void onException(RequestException e) {
				
			}
		};
		RequestListenerWrapper eventNumRequestListener = new RequestListenerWrapper(listener);
		api.showMyEventMessageNum(eventNumRequestListener);
	}
	
	/**
	 * The message puts the version name and the memo on separate lines. The positive button
	 * dismisses the dialog and downloads only when info is set; the negative button only dismisses
	 * it.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("检测到新版本:" +versionName+"\n"+versionMemo);
		builder.setTitle("十几岁 更新啦");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(info != null){
					downloadLatestVersion(info);
				}
			}
		});
		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Reads the installed package's versionCode and falls back to 0 when the lookup throws.
	 */
	public int getVersionCode(){
		int versionCode = 0;
        try {  
        	PackageManager pm = getActivity().getPackageManager();   
        	PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionCode = pi.versionCode;  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return versionCode;
	}
	
	/**
	 * Reads the installed package's versionName and returns null when the lookup throws.
	 */
	public String getVersionName(){
		String versionName = null;
        try {  
        	PackageManager pm = getActivity().getPackageManager();  
        	PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pi.versionName;  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return versionName;
	}
	
	private void downloadLatestVersion(VersionInfo versionInfo) {
		// The file name is the URL's last path segment, so a path ending in app-1.2.apk is saved
		// as app-1.2.apk in the public Downloads directory.
		Uri uri = Uri.parse(versionInfo.getPath());
		String fileName = uri.getLastPathSegment();
		DownloadManager dlm = getDownloadManager(getActivity());
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// The notification title is the app name plus the new version name, and the memo is its
		// description.
		request.setTitle(getString(R.string.app_name) + " " + versionInfo.getVersionName());
		request.setDescription(versionInfo.getMemo());
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		request.allowScanningByMediaScanner();
		// The system DownloadManager carries out the download, so it keeps going after the
		// fragment goes away.
		dlm.enqueue(request);
	}
	
	private static DownloadManager getDownloadManager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
	
	/**
	 * Sets the action bar's custom view and logo background only when the host is a BaseActivity,
	 * then reloads the profile. Profile changes made in other screens therefore show up when the
	 * user comes back to this tab.
	 */
	@Override
	public void onResume() {
		Log.w(STAT_TAG, "ProfileFragment.OnResume()");
		super.onResume();
		Activity activity = getActivity();

		// set the action bar logo for this tab
		if (activity != null) {
			if (activity instanceof BaseActivity) {
				mBaseActivity = (BaseActivity) activity;

				View ivCustomView = ActionBarCompat.inflateCustomView(mBaseActivity,3).findViewById(R.id.actionbar_logo);
				ivCustomView.setBackgroundResource(R.drawable.slogan_2);
			}
		}
		initData();
		// Matched by StatService.onPause in onPause, so the stats service can track how long the
		// page is visible.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		Log.w(STAT_TAG, "ProfileFragment.onPause()");
		super.onPause();
		StatService.onPause(this);
	}
}
