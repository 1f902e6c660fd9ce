/*
 * Stands in for the media type helper of the picture picker library (com.luck.picture.lib), which is not
 * served at the API the app calls. Written from the app's callers (utils/PictureUtils).
 */
package com.luck.picture.lib.e;

/**
 * 选择器要列出的媒体类型
 */
public final class a {
	/** 图片 */
	public static final int TYPE_IMAGE = 1;
	/** 音频 */
	public static final int TYPE_AUDIO = 3;

	private a() {
	}

	/** 只选图片 */
	public static int b() {
		return TYPE_IMAGE;
	}

	/** 只选音频 */
	public static int c() {
		return TYPE_AUDIO;
	}
}
