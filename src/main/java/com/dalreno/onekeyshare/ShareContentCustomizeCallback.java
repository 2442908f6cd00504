/*
 * Single-method callback receiving a Platform and its ShareParams, returning nothing.
 */
package com.dalreno.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
