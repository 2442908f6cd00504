/*
 * Shows an about screen: onCreate sets the layout and the action bar (back indicator, title, no
 * subtitle), binds the widgets, then writes the app's version into the text view with a "Ver "
 * prefix. initWidget has to run before the version is written, because tv is only assigned there.
 */
package com.dalreno.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalreno.R;

public class AboutTeenActivity extends BaseActivity{
	private ImageView iv;
	private TextView tv;
	private String versionName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_teen);
		ActionBarCompat.setHomeAsUpIndicator(AboutTeenActivity.this,R.drawable.menu_back);
		ActionBarCompat.setTitle(AboutTeenActivity.this,R.string.about_teen);
		ActionBarCompat.setSubtitle(AboutTeenActivity.this, null);
		initWidget();
		versionName =getVersionName();
		// getVersionName returns null when the lookup throws. In that case, or when the version is
		// empty, the label keeps the text from its layout.
		if (versionName!=null&&!versionName.equals("")) {
			tv.setText("Ver "+versionName);
		}
	}
	private void initWidget(){
		iv=(ImageView) findViewById(R.id.iv);
		tv=(TextView) findViewById(R.id.tv);
	}

	public String getVersionName() {
		String verName=null;
		try {
			// ---get the package info---
			PackageManager pm = AboutTeenActivity.this.getPackageManager();
			// Flags 0 asks for no extra package details, since only versionName is read. Any
			// failure here is caught and turns into a null result.
			PackageInfo pi = pm.getPackageInfo(AboutTeenActivity.this.getPackageName(), 0);
			verName=pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verName;
	}
}
