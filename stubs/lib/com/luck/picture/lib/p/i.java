/*
 * Stands in for the media size helper of the picture picker library (com.luck.picture.lib), which is not
 * served at the API the app calls. Written from its caller (utils/GlideImageLoader).
 */
package com.luck.picture.lib.p;

/**
 * 媒体尺寸工具
 */
public final class i {
	/** 高度超过宽度这么多倍的图片算长图 */
	private static final int LONG_IMAGE_RATIO = 3;

	private i() {
	}

	/** 是否长图：长图要放进可以拖动和缩放的 SubsamplingScaleImageView 里看 */
	public static boolean a(int width, int height) {
		return width > 0 && height > width * LONG_IMAGE_RATIO;
	}
}
