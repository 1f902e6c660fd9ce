/*
 * Stands in for the entry class of the picture picker library (com.luck.picture.lib), which is not served at
 * the API the app calls. The app's decompiled callers named it e_2 (a class vs package clash); they are
 * pointed at this class. Written from the callers (utils/PictureUtils).
 */
package com.luck.picture.lib;

import android.app.Activity;

/**
 * 图片选择器入口
 */
public final class PictureSelector {
	private final Activity activity;

	private PictureSelector(Activity activity) {
		this.activity = activity;
	}

	/** 从 activity 打开选择器 */
	public static PictureSelector a(Activity activity) {
		return new PictureSelector(activity);
	}

	/** 要选的媒体类型（com.luck.picture.lib.e.a.b() 图片，c() 音频） */
	public PictureSelectionModel a(int chooseMode) {
		return new PictureSelectionModel(activity, chooseMode);
	}
}
