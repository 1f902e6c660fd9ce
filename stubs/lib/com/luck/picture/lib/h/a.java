/*
 * Stands in for the picked media item of the picture picker library (com.luck.picture.lib), which is not
 * served at the API the app calls. Written from the app's callers: b() gives the picked file, c() the file
 * to work with (the cut picture when the picker cropped it, else the picked file).
 */
package com.luck.picture.lib.h;

import android.text.TextUtils;

/**
 * 选中的一个媒体文件
 */
public class a {
	private final String path;
	private final String mimeType;
	private String cutPath;

	public a(String path, String mimeType) {
		this.path = path;
		this.mimeType = mimeType;
	}

	/** 原文件路径 */
	public String b() {
		return path;
	}

	/** 裁剪后的文件路径；没有裁剪时是原文件路径 */
	public String c() {
		return TextUtils.isEmpty(cutPath) ? path : cutPath;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setCutPath(String cutPath) {
		this.cutPath = cutPath;
	}
}
