/*
 * Stands in for the view state of the long image view of the picture picker library
 * (com.luck.picture.lib.widget.longimage), which is not served at the API the app calls.
 */
package com.luck.picture.lib.widget.longimage;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * 打开图片时的缩放、中心点（图片坐标）和旋转角度
 */
public class ImageViewState implements Serializable {
	final float scale;
	final float centerX;
	final float centerY;
	final int orientation;

	public ImageViewState(float scale, PointF center, int orientation) {
		this.scale = scale;
		this.centerX = center.x;
		this.centerY = center.y;
		this.orientation = orientation;
	}
}
