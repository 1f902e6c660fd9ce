/*
 * Part of the stand-in for the picture picker library (com.luck.picture.lib), which is not served at the API
 * the app calls: the crop step of PictureSelectorActivity (frame moved by dragging, optionally resized from its
 * bottom right corner, kept at the aspect ratio the caller set unless free style).
 */
package com.luck.picture.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪界面：图片居中显示，上面一个可拖动的裁剪框
 */
public class CropView extends View {
	private static final int NONE = 0, MOVE = 1, RESIZE = 2;

	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint dimPaint = new Paint();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF imageRect = new RectF();
	private final RectF frame = new RectF();
	private final float touchSlop;

	private Bitmap bitmap;
	private int aspectX;
	private int aspectY;
	private boolean showFrame;
	private boolean showGrid;
	private boolean resizable;
	private int mode = NONE;
	private float lastX;
	private float lastY;

	public CropView(Context context) {
		this(context, null);
	}

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		touchSlop = 32 * density;
		dimPaint.setColor(0x99000000);
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * density);
	}

	/** 要裁剪的图片和裁剪框的选项；aspectX、aspectY 不大于 0 或 freeStyle 时不限比例 */
	void setup(Bitmap bitmap, int aspectX, int aspectY, boolean freeStyle, boolean showFrame, boolean showGrid, boolean resizable) {
		this.bitmap = bitmap;
		this.aspectX = freeStyle ? 0 : aspectX;
		this.aspectY = freeStyle ? 0 : aspectY;
		this.showFrame = showFrame;
		this.showGrid = showGrid;
		this.resizable = resizable;
		layoutImage();
		invalidate();
	}

	/** 图片顺时针转 90 度，裁剪框回到初始位置 */
	void rotate() {
		Matrix rotation = new Matrix();
		rotation.postRotate(90);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
		layoutImage();
		invalidate();
	}

	/** 裁剪框里的那部分图片 */
	Bitmap crop() {
		float ratio = bitmap.getWidth() / imageRect.width();
		int left = Math.max(0, Math.round((frame.left - imageRect.left) * ratio));
		int top = Math.max(0, Math.round((frame.top - imageRect.top) * ratio));
		int width = Math.min(bitmap.getWidth() - left, Math.round(frame.width() * ratio));
		int height = Math.min(bitmap.getHeight() - top, Math.round(frame.height() * ratio));
		return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage();
	}

	private void layoutImage() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		float width = bitmap.getWidth() * scale;
		float height = bitmap.getHeight() * scale;
		imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
		// 初始裁剪框：图片中央，按比例尽量大，占图片的 80%
		float frameWidth = imageRect.width() * 0.8f;
		float frameHeight = imageRect.height() * 0.8f;
		if (aspectX > 0 && aspectY > 0) {
			if (frameWidth * aspectY / aspectX <= frameHeight) {
				frameHeight = frameWidth * aspectY / aspectX;
			} else {
				frameWidth = frameHeight * aspectX / aspectY;
			}
		}
		frame.set(imageRect.centerX() - frameWidth / 2, imageRect.centerY() - frameHeight / 2,
				imageRect.centerX() + frameWidth / 2, imageRect.centerY() + frameHeight / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (resizable && Math.abs(x - frame.right) < touchSlop && Math.abs(y - frame.bottom) < touchSlop) {
				mode = RESIZE;
			} else if (frame.contains(x, y)) {
				mode = MOVE;
			} else {
				mode = NONE;
			}
			lastX = x;
			lastY = y;
			return mode != NONE;
		case MotionEvent.ACTION_MOVE:
			if (mode == MOVE) {
				float dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, x - lastX));
				float dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, y - lastY));
				frame.offset(dx, dy);
			} else if (mode == RESIZE) {
				resizeTo(x, y);
			}
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 右下角拖到 (x, y)；不小于触摸范围，不出图片 */
	private void resizeTo(float x, float y) {
		float width = Math.max(touchSlop, Math.min(imageRect.right, x) - frame.left);
		float height = Math.max(touchSlop, Math.min(imageRect.bottom, y) - frame.top);
		if (aspectX > 0 && aspectY > 0) {
			height = width * aspectY / aspectX;
			if (frame.top + height > imageRect.bottom) {
				height = imageRect.bottom - frame.top;
				width = height * aspectX / aspectY;
			}
		}
		frame.right = frame.left + width;
		frame.bottom = frame.top + height;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
		canvas.drawRect(0, 0, getWidth(), frame.top, dimPaint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dimPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dimPaint);
		if (showGrid) {
			for (int k = 1; k < 3; k++) {
				float gx = frame.left + frame.width() * k / 3;
				float gy = frame.top + frame.height() * k / 3;
				canvas.drawLine(gx, frame.top, gx, frame.bottom, linePaint);
				canvas.drawLine(frame.left, gy, frame.right, gy, linePaint);
			}
		}
		if (showFrame) {
			canvas.drawRect(frame, linePaint);
		}
		if (resizable) {
			canvas.drawCircle(frame.right, frame.bottom, touchSlop / 3, linePaint);
		}
	}
}
