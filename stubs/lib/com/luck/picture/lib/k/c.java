/*
 * Stands in for the image load listener of the picture picker library (com.luck.picture.lib), which is not
 * served at the API the app calls. utils/GlideImageLoader calls b() when a picture (or its placeholder) is
 * shown and a() when loading failed.
 */
package com.luck.picture.lib.k;

/**
 * 大图加载的进展
 */
public interface c {
	/** 加载失败 */
	void a();

	/** 图片（或占位图）已显示，不必再显示加载中 */
	void b();
}
