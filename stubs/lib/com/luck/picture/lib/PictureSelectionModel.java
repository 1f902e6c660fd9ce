/*
 * Stands in for the selection options of the picture picker library (com.luck.picture.lib), which is not
 * served at the API the app calls. The app's decompiled callers named it d_2 (a class vs package clash); they
 * are pointed at this class. Written from the callers (utils/PictureUtils, PhotoGridAdapter and the screens
 * that end the chain with a(listener)); every option is honoured by PictureSelectorActivity.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.g.b;
import com.luck.picture.lib.k.i;

/**
 * 选择器的选项；a(listener) 打开选择界面，选好后把结果交给 listener
 */
public final class PictureSelectionModel {
	/** 单选 */
	static final int SINGLE = 1;

	final Activity activity;
	final int chooseMode;
	b engine;
	int selectionMode = 2;
	int maxSelectNum = 9;
	boolean camera;
	boolean gif;
	boolean cropFrame;
	boolean cropGrid;
	boolean crop;
	boolean cropResize;
	boolean freeStyleCrop;
	boolean zoomAnim;
	boolean preview;
	boolean clickSound;
	boolean singleDirectReturn;
	boolean cropRotate;
	int aspectX;
	int aspectY;
	i<com.luck.picture.lib.h.a> listener;

	PictureSelectionModel(Activity activity, int chooseMode) {
		this.activity = activity;
		this.chooseMode = chooseMode;
	}

	/** 加载图片的引擎 */
	public PictureSelectionModel a(b engine) {
		this.engine = engine;
		return this;
	}

	/** 1 单选，2 多选 */
	public PictureSelectionModel a(int selectionMode) {
		this.selectionMode = selectionMode;
		return this;
	}

	/** 多选时最多选几个 */
	public PictureSelectionModel b(int maxSelectNum) {
		this.maxSelectNum = maxSelectNum;
		return this;
	}

	/** 列表第一格是拍照 */
	public PictureSelectionModel a(boolean camera) {
		this.camera = camera;
		return this;
	}

	/** 列出 GIF 动图 */
	public PictureSelectionModel b(boolean gif) {
		this.gif = gif;
		return this;
	}

	/** 裁剪时画出裁剪框 */
	public PictureSelectionModel c(boolean cropFrame) {
		this.cropFrame = cropFrame;
		return this;
	}

	/** 裁剪时画出九宫格 */
	public PictureSelectionModel d(boolean cropGrid) {
		this.cropGrid = cropGrid;
		return this;
	}

	/** 单选一张图片后先裁剪 */
	public PictureSelectionModel e(boolean crop) {
		this.crop = crop;
		return this;
	}

	/** 裁剪框可以拖右下角改变大小 */
	public PictureSelectionModel f(boolean cropResize) {
		this.cropResize = cropResize;
		return this;
	}

	/** 裁剪框不限比例 */
	public PictureSelectionModel g(boolean freeStyleCrop) {
		this.freeStyleCrop = freeStyleCrop;
		return this;
	}

	/** 选中的缩略图缩小显示 */
	public PictureSelectionModel h(boolean zoomAnim) {
		this.zoomAnim = zoomAnim;
		return this;
	}

	/** 长按缩略图预览大图 */
	public PictureSelectionModel i(boolean preview) {
		this.preview = preview;
		return this;
	}

	/** 点选时播放按键音 */
	public PictureSelectionModel j(boolean clickSound) {
		this.clickSound = clickSound;
		return this;
	}

	/** 单选时点一下就返回，不必再按完成 */
	public PictureSelectionModel k(boolean singleDirectReturn) {
		this.singleDirectReturn = singleDirectReturn;
		return this;
	}

	/** 裁剪时可以旋转图片 */
	public PictureSelectionModel l(boolean cropRotate) {
		this.cropRotate = cropRotate;
		return this;
	}

	/** 裁剪框的宽高比 */
	public PictureSelectionModel a(int aspectX, int aspectY) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		return this;
	}

	/** 打开选择界面；结果在界面关闭后交给 listener */
	public void a(i<com.luck.picture.lib.h.a> listener) {
		this.listener = listener;
		// 回调不能放进 Intent，选择界面从这里取本次的选项
		PictureSelectorActivity.request = this;
		activity.startActivity(new Intent(activity, PictureSelectorActivity.class));
	}
}
