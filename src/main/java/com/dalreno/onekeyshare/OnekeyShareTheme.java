/*
 * Enumerates two theme choices, CLASSIC and SKYBLUE, with no data.
 */
package com.dalreno.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC,// 经典主题
	SKYBLUE
}
