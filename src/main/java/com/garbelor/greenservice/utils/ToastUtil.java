/*
 * Shows a short toast whose text comes from a string resource id.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * 展示Toast
 * 
 */
public class ToastUtil {

	public static void showToast(Activity a, int resId) {
		Toast.makeText(a, resId, Toast.LENGTH_SHORT).show();
	}
}
