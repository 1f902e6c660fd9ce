/*
 * Stands in for the viewfinder of the camera scanner library (com.king.zxing), which is not served at the API
 * the app calls. Written from its callers (CustomActivity2 and its layout): a dimmed screen with a square
 * scan frame, corner marks and a moving scan line while scanning.
 */
package com.king.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码框
 */
public class ViewfinderView extends View {
	/** 扫描线从框顶走到框底的毫秒数 */
	private static final long SCAN_LINE_PERIOD = 2000;

	private final Paint maskPaint = new Paint();
	private final Paint framePaint = new Paint();
	private final Paint cornerPaint = new Paint();
	private final Paint linePaint = new Paint();
	private final Rect frame = new Rect();
	private final int cornerLength;
	private final int cornerWidth;
	private boolean scanning;

	public ViewfinderView(Context context) {
		this(context, null);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		cornerLength = (int) (20 * density);
		cornerWidth = (int) (4 * density);
		maskPaint.setColor(0x60000000);
		framePaint.setColor(0x88FFFFFF);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(density);
		cornerPaint.setColor(Color.GREEN);
		linePaint.setColor(Color.GREEN);
	}

	/** 扫码框在本控件里的位置：居中的正方形，边长为短边的 5/8 */
	Rect getFrame() {
		int side = Math.min(getWidth(), getHeight()) * 5 / 8;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		frame.set(left, top, left + side, top + side);
		return frame;
	}

	/** 开始或停止扫描线动画 */
	void setScanning(boolean scanning) {
		this.scanning = scanning;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect f = getFrame();
		int w = getWidth();
		int h = getHeight();
		canvas.drawRect(0, 0, w, f.top, maskPaint);
		canvas.drawRect(0, f.bottom, w, h, maskPaint);
		canvas.drawRect(0, f.top, f.left, f.bottom, maskPaint);
		canvas.drawRect(f.right, f.top, w, f.bottom, maskPaint);
		canvas.drawRect(f, framePaint);
		// 四个角
		canvas.drawRect(f.left, f.top, f.left + cornerLength, f.top + cornerWidth, cornerPaint);
		canvas.drawRect(f.left, f.top, f.left + cornerWidth, f.top + cornerLength, cornerPaint);
		canvas.drawRect(f.right - cornerLength, f.top, f.right, f.top + cornerWidth, cornerPaint);
		canvas.drawRect(f.right - cornerWidth, f.top, f.right, f.top + cornerLength, cornerPaint);
		canvas.drawRect(f.left, f.bottom - cornerWidth, f.left + cornerLength, f.bottom, cornerPaint);
		canvas.drawRect(f.left, f.bottom - cornerLength, f.left + cornerWidth, f.bottom, cornerPaint);
		canvas.drawRect(f.right - cornerLength, f.bottom - cornerWidth, f.right, f.bottom, cornerPaint);
		canvas.drawRect(f.right - cornerWidth, f.bottom - cornerLength, f.right, f.bottom, cornerPaint);
		if (scanning && f.height() > 0) {
			int y = f.top + (int) (SystemClock.uptimeMillis() % SCAN_LINE_PERIOD * f.height() / SCAN_LINE_PERIOD);
			canvas.drawRect(f.left + cornerWidth, y, f.right - cornerWidth, y + cornerWidth / 2 + 1, linePaint);
			postInvalidateDelayed(20, f.left, f.top, f.right, f.bottom);
		}
	}
}
