/*
 * Plain data holder: a label, two bitmaps and a click listener.
 */
package com.dalreno.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

// 客户自定义Logo图标
public class CustomerLogo {
	public String label;
	public Bitmap disableLogo;
	public Bitmap enableLogo;
	public View.OnClickListener listener;
}
