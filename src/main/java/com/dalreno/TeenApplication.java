/*
 * Application subclass that sets up the image loaders once at process start and then logs the
 * package's version code and name to debug output. A failed package-info lookup is caught and only
 * printed, so startup continues.
 */
package com.dalreno;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dalreno.util.ImageUtils;

public class TeenApplication extends Application {
	private static final String TAG = TeenApplication.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs before any activity, service or receiver is created, so the loaders are ready when
		// the first screen needs them.
		ImageUtils.initLoaders(this);

		printVersionInfo();
	}

	private void printVersionInfo() {
		try {
			PackageManager pm = getPackageManager();

			String pn = getPackageName();
			PackageInfo pi = pm.getPackageInfo(pn, 0);

			Log.d(TAG, getString(R.string.app_name) + " >> \n" + pi.toString()
					+ " versionCode:" + pi.versionCode + " versionName:"
					+ pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
