/*
 * Dialog-style prompt for an app update. It reads a VersionInfo parcel from the intent extra "vu",
 * shows its version name and memo, and closes after either button is pressed. The update button
 * first hands the file at the version's path to the system DownloadManager, which saves it to the
 * public Downloads folder in the background. Because of that, the download continues after this
 * activity finishes.
 */
package com.dalreno.ui.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalreno.R;
import com.dalreno.model.VersionInfo;

public class UpdateVersionActivity extends Activity implements View.OnClickListener {

	private Button mLaterButton, mUpdateButton;
	private VersionInfo mVersionUpdate;
	private NotificationManager mNotifyMgr;

	private Notification mNotify;

	private TextView mTvVersionTitle;
	private TextView mTvMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_notification);
		// Must be read before init, which dereferences it to fill in the title and message.
		mVersionUpdate = getIntent().getParcelableExtra("vu");
		init();
		mUpdateButton.setOnClickListener(this);
		mLaterButton.setOnClickListener(this);
	}

	public void init() {

		mUpdateButton = (Button) findViewById(R.id.btupdate);

		mLaterButton = (Button) findViewById(R.id.yihouzais);

		mTvVersionTitle = (TextView) findViewById(R.id.tv_version_title);
		// A version name of 2.1, for example, shows as 发现新版本V2.1.
		mTvVersionTitle.setText("发现新版本V" + mVersionUpdate.getVersionName());

		mTvMessage = (TextView) findViewById(R.id.tv_update_message);
		mTvMessage.setText(mVersionUpdate.getMemo());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btupdate:
			downloadLatestVersion(mVersionUpdate);
			break;
		case R.id.yihouzais:
			finish();
			break;
		default:
			break;
		}
		// Runs for every click, so both buttons close the screen; the update button does so after
		// the download has been queued.
		finish();
	}

	private void downloadLatestVersion(VersionInfo versionInfo) {
		Uri uri = Uri.parse(versionInfo.getPath());
		// The last path segment becomes the saved file name; a path ending in /files/app.apk is
		// saved as app.apk in Downloads.
		String fileName = uri.getLastPathSegment();

		DownloadManager dlm = getDownloadManager(this);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setTitle(getString(R.string.app_name) + " "
				+ versionInfo.getVersionName());
		request.setDescription(versionInfo.getMemo());
		request.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS, fileName);
		// Lets the media scanner index the file once the download finishes.
		request.allowScanningByMediaScanner();
		// The id returned by enqueue is not kept, so this screen does not track the download
		// afterwards.
		dlm.enqueue(request);
	}

	private static DownloadManager getDownloadManager(Context context) {
		return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}
}
