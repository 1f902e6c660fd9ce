/*
 * Stands in for the long image view of the picture picker library (com.luck.picture.lib.widget.longimage),
 * which is not served at the API the app calls. Written from its caller (utils/GlideImageLoader): it shows
 * an already decoded bitmap that can be dragged, pinched, quick-scaled and zoomed by a double tap.
 */
package com.luck.picture.lib.widget.longimage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 长图查看控件
 */
public class SubsamplingScaleImageView extends View {
	/** 最小缩放：整张图片放进控件里 */
	private static final int SCALE_TYPE_CENTER_INSIDE = 1;
	/** 最小缩放：图片铺满控件（长图铺满宽度） */
	public static final int SCALE_TYPE_CENTER_CROP = 2;
	/** 双击放大时以点击处为中心，动画结束后把该点移到控件中央 */
	public static final int ZOOM_FOCUS_CENTER = 2;

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	private Bitmap bitmap;
	private ImageViewState pendingState;
	private float scale;
	private float minScale;
	private float translateX;
	private float translateY;

	private boolean zoomEnabled = true;
	private boolean panEnabled = true;
	private int doubleTapZoomDuration = 500;
	private int minimumScaleType = SCALE_TYPE_CENTER_INSIDE;
	private float doubleTapZoomScale = 1f;
	private ValueAnimator zoomAnimator;

	public SubsamplingScaleImageView(Context context) {
		this(context, null);
	}

	public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDoubleTapZoomDpi(160);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!panEnabled || bitmap == null) {
					return false;
				}
				translateX -= distanceX;
				translateY -= distanceY;
				fitTranslation();
				invalidate();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (!zoomEnabled || bitmap == null) {
					return false;
				}
				// 已放大时双击回到最小缩放，否则放大到双击缩放
				float target = scale < doubleTapZoomScale * 0.9f ? Math.max(doubleTapZoomScale, minScale) : minScale;
				animateZoom(target, e.getX(), e.getY());
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (!zoomEnabled || bitmap == null) {
					return false;
				}
				zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/** 显示图片，并按 state 定缩放和位置（缩放会落在允许的范围里） */
	public void a(e source, ImageViewState state) {
		bitmap = source.bitmap;
		if (state != null && state.orientation % 360 != 0 && bitmap != null) {
			Matrix rotation = new Matrix();
			rotation.postRotate(state.orientation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
		}
		pendingState = state;
		if (getWidth() > 0 && getHeight() > 0) {
			applyState();
		}
		invalidate();
	}

	/** 双击后按住上下拖动缩放 */
	public void setQuickScaleEnabled(boolean quickScaleEnabled) {
		scaleDetector.setQuickScaleEnabled(quickScaleEnabled);
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}

	public void setPanEnabled(boolean panEnabled) {
		this.panEnabled = panEnabled;
	}

	/** 双击缩放动画的毫秒数 */
	public void setDoubleTapZoomDuration(int durationMs) {
		this.doubleTapZoomDuration = Math.max(0, durationMs);
	}

	/** SCALE_TYPE_CENTER_CROP 或默认的整图显示 */
	public void setMinimumScaleType(int scaleType) {
		this.minimumScaleType = scaleType;
		if (bitmap != null && getWidth() > 0) {
			computeMinScale();
			zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
		}
	}

	/** 双击放大到图片以这个密度（每英寸像素）显示 */
	public void setDoubleTapZoomDpi(int dpi) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float averageDpi = (metrics.xdpi + metrics.ydpi) / 2;
		this.doubleTapZoomScale = averageDpi / Math.max(1, dpi);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (bitmap == null) {
			return;
		}
		if (pendingState != null) {
			applyState();
		} else {
			computeMinScale();
			zoomTo(scale, w / 2f, h / 2f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return super.onTouchEvent(event);
		}
		boolean handled = scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			handled |= gestureDetector.onTouchEvent(event);
		}
		if (handled && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(translateX, translateY);
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	private void applyState() {
		computeMinScale();
		ImageViewState state = pendingState;
		pendingState = null;
		scale = clampScale(state == null ? minScale : state.scale);
		float centerX = state == null ? bitmap.getWidth() / 2f : state.centerX;
		float centerY = state == null ? bitmap.getHeight() / 2f : state.centerY;
		translateX = getWidth() / 2f - centerX * scale;
		translateY = getHeight() / 2f - centerY * scale;
		fitTranslation();
	}

	private void computeMinScale() {
		float scaleX = getWidth() / (float) bitmap.getWidth();
		float scaleY = getHeight() / (float) bitmap.getHeight();
		minScale = minimumScaleType == SCALE_TYPE_CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
	}

	/**
	 * The largest scale here is the greater of 2 and twice the minimum scale. The library keeps a
	 * fixed maximum of 2 by default, which can be changed with setMaxScale. Because of this, a
	 * picture whose minimum scale already passes 2 can still be zoomed in here.
	 */
	private float maxScale() {
		return Math.max(2f, minScale * 2);
	}

	private float clampScale(float value) {
		return Math.min(maxScale(), Math.max(minScale, value));
	}

	/** 缩放到 newScale，控件上 (focusX, focusY) 处的图片点不动 */
	private void zoomTo(float newScale, float focusX, float focusY) {
		newScale = clampScale(newScale);
		float ratio = newScale / scale;
		translateX = focusX - (focusX - translateX) * ratio;
		translateY = focusY - (focusY - translateY) * ratio;
		scale = newScale;
		fitTranslation();
		invalidate();
	}

	/**
	 * The double-tap zoom here always moves the tapped point to the centre of the view, as the
	 * library does only with ZOOM_FOCUS_CENTER. The library's default double-tap style keeps the
	 * tapped point fixed on screen instead.
	 */
	private void animateZoom(final float target, final float focusX, final float focusY) {
		if (zoomAnimator != null) {
			zoomAnimator.cancel();
		}
		final float start = scale;
		// 点击处的图片坐标，动画过程中把它从点击处移到控件中央
		final float sourceX = (focusX - translateX) / scale;
		final float sourceY = (focusY - translateY) / scale;
		zoomAnimator = ValueAnimator.ofFloat(0f, 1f);
		zoomAnimator.setDuration(doubleTapZoomDuration);
		zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (Float) animation.getAnimatedValue();
				scale = clampScale(start + (target - start) * fraction);
				float viewX = focusX + (getWidth() / 2f - focusX) * fraction;
				float viewY = focusY + (getHeight() / 2f - focusY) * fraction;
				translateX = viewX - sourceX * scale;
				translateY = viewY - sourceY * scale;
				fitTranslation();
				invalidate();
			}
		});
		zoomAnimator.start();
	}

	/** 图片比控件小的方向居中，比控件大的方向不露出空白 */
	private void fitTranslation() {
		float scaledWidth = bitmap.getWidth() * scale;
		float scaledHeight = bitmap.getHeight() * scale;
		if (scaledWidth <= getWidth()) {
			translateX = (getWidth() - scaledWidth) / 2;
		} else {
			translateX = Math.min(0, Math.max(getWidth() - scaledWidth, translateX));
		}
		if (scaledHeight <= getHeight()) {
			translateY = (getHeight() - scaledHeight) / 2;
		} else {
			translateY = Math.min(0, Math.max(getHeight() - scaledHeight, translateY));
		}
	}
}
