/*
 * Stands in for the image source of the long image view of the picture picker library
 * (com.luck.picture.lib.widget.longimage), which is not served at the API the app calls.
 */
package com.luck.picture.lib.widget.longimage;

import android.graphics.Bitmap;

/**
 * SubsamplingScaleImageView 要显示的图片
 */
public final class e {
	final Bitmap bitmap;

	private e(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** 已解码的图片 */
	public static e a(Bitmap bitmap) {
		return new e(bitmap);
	}
}
