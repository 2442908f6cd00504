/*
 * Shows a dialog of share platforms. When one is picked, it builds ShareParams, lets the
 * registered callback fill them and hands them to that platform. Without a callback, empty params
 * are shared. Results come back through a PlatformActionListener and are shown as toasts on the
 * main thread.
 */
package com.dalreno.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.dalreno.R;
import com.dalreno.util.UIUtils;

import java.util.HashMap;

/**
 * One-click share: the user picks a platform, the customize callback fills the share params for
 * it, and the platform shares them.
 */
public class OnekeyShare {
	/**
	 * PLATFORMS and PLATFORM_LABELS are matched by index: the dialog lists the labels, and the
	 * tapped index picks the platform, so both arrays must keep the same order and length.
	 */
	private static final String[] PLATFORMS = {QQ.NAME, SinaWeibo.NAME};
	private static final String[] PLATFORM_LABELS = {"QQ", "新浪微博"};

	private ShareContentCustomizeCallback mCustomizeCallback;

	/**
	 * Authorise through the web page instead of an installed client; the platforms here have no
	 * client sign-on, so there is nothing to switch.
	 */
	public void disableSSOWhenAuthorize() {
	}

	/**
	 * Replaces any earlier callback; it is read when a platform is picked, not when show is
	 * called.
	 */
	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		mCustomizeCallback = callback;
	}

	public void show(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.feeds_share)
				.setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(context, ShareSDK.getPlatform(context, PLATFORMS[which]));
					}
				})
				.show();
	}

	private void share(final Context context, Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		if (mCustomizeCallback != null) {
			mCustomizeCallback.onShare(platform, params);
		}
		// The platform answers on a worker thread; the result is toasted on the main thread.
		final Context appContext = context.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				toast(R.string.feeds_share_completed);
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				toast(R.string.feeds_share_failed);
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}

			private void toast(final int resId) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						UIUtils.showToast(appContext, resId);
					}
				});
			}
		});
		// The listener is set before share, so no answer can arrive without it.
		platform.share(params);
	}
}
