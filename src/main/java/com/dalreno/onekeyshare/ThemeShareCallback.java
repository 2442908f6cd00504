/*
 * Single-method callback receiving a map from each Platform to its parameters.
 */
package com.dalreno.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ThemeShareCallback {
	void doShare(HashMap<Platform, HashMap<String, Object>> shareMap);
}
