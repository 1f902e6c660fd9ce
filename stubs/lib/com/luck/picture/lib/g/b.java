/*
 * Stands in for the image engine interface of the picture picker library (com.luck.picture.lib), which is not
 * served at the API the app calls. The app implements it in utils/GlideImageLoader; the picker screen
 * (PictureSelectorActivity) loads every picture through it.
 */
package com.luck.picture.lib.g;

import android.content.Context;
import android.widget.ImageView;

import com.luck.picture.lib.k.c;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * 图片加载引擎
 */
public interface b {
	/** 加载一张图片 */
	void a(Context context, String url, ImageView imageView);

	/** 预览大图：长图显示在 longImageView 里，普通图片显示在 imageView 里；listener 报告加载的进展 */
	void a(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, c listener);

	/** 文件夹封面 */
	void b(Context context, String url, ImageView imageView);

	/** 动图 */
	void c(Context context, String url, ImageView imageView);

	/** 列表里的缩略图 */
	void d(Context context, String url, ImageView imageView);
}
