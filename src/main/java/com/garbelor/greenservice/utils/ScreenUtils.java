/*
 * Reads pixel sizes from the context's display metrics and screen size from its configuration. The
 * methods are instance methods, so callers need a ScreenUtils object.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
public class ScreenUtils {

	public int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** A tablet: large or extra large screen layout. */
	public boolean isLargeScreen(Context context) {
		// The mask keeps only the size bits. The size constants rise from small to xlarge, so the
		// >= LARGE test covers both large and xlarge.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
