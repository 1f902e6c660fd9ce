/*
 * Draws a horizontal progress bar as a reached line, then the percentage text, then an unreached
 * line, all along the vertical center of the view. Colors, sizes and text visibility start from
 * dp/sp defaults and are overridden from XML attributes in the constructor. onMeasure stores the
 * usable width in contentWidth, and onDraw places every part from that width, so drawing depends
 * on a prior measure pass.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.garbelor.greenservice.R;

/**
 * 自定义丰富进度条
 * 
 */
public class NumberProgressBar extends ProgressBar {

	/**
	 * 进度数字颜色
	 */
	protected int textColor = 0xFFFC00D1;
	/**
	 * 进度数字字体大小
	 */
	protected int textSize = spToPx(10);
	/**
	 * 可触及的进度色
	 */
	protected int reachedBarColor = 0xFFFC00D1;
	/**
	 * 未触及的进度色
	 */
	protected int unreachedBarColor = 0xffd3d6da;
	/**
	 * 已触及的进度高度
	 */
	protected int reachedBarHeight = dpToPx(2);
	/**
	 * 未触及的进度高度
	 */
	protected int unreachedBarHeight = dpToPx(2);
	/**
	 * 进度数字与进度条的距离
	 */
	protected int textOffset = dpToPx(10);

	/**
	 * 是否显示进度数字
	 */

	protected boolean isTextVisible = true;

	protected Paint paint = new Paint();
	protected int contentWidth;

	public NumberProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		//覆盖默认
		initAttributes(attrs);
		// The paint is set only after the attributes are read, so it uses the overridden size and
		// color.
		paint.setTextSize(textSize);
		paint.setColor(textColor);
	}

	private void initAttributes(AttributeSet attrs) {
		// Attributes are read by raw index into the styleable. The reached color falls back to the
		// already resolved text color, and any nonzero value at index 5 hides the text.
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarWithNumber);
		textColor = attributes.getColor(2, 0xFFFC00D1);
		textSize = (int) attributes.getDimension(4, textSize);

		reachedBarColor = attributes.getColor(1, textColor);
		unreachedBarColor = attributes.getColor(7, 0xffd3d6da);
		reachedBarHeight = (int) attributes.getDimension(0, reachedBarHeight);
		unreachedBarHeight = (int) attributes.getDimension(6, unreachedBarHeight);
		textOffset = (int) attributes.getDimension(3, textOffset);
		int textVisible = attributes.getInt(5, 0);
		if (textVisible != 0) {
			isTextVisible = false;
		}
		attributes.recycle();
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			float textHeight = paint.descent() - paint.ascent();
			// Unless the height is exact, it is the vertical padding plus the largest of the two
			// bar heights and the text height, capped at the given size under AT_MOST.
			result = (int) (getPaddingTop() + getPaddingBottom() + Math.max(Math.max(reachedBarHeight, unreachedBarHeight), Math.abs(textHeight)));
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, size);
			}
		}
		return result;
	}

	protected int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	protected int spToPx(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.save();

		canvas.translate(getPaddingLeft(), getHeight() / 2);

		boolean noNeedBg = false;
		// Example: progress 50 of max 100 with contentWidth 400 gives radio 0.5, a text start of
		// 200 px and the text 50%.
		float radio = getProgress() * 1.0f / getMax();
		float progressPosX = (int) (contentWidth * radio);
		String text = getProgress() + "%";

		float textWidth = paint.measureText(text);
		float textHeight = (paint.descent() + paint.ascent()) / 2;

		// Near the end the text would run past the right edge, so it is pinned flush right and the
		// unreached line is skipped.
		if (progressPosX + textWidth > contentWidth) {
			progressPosX = contentWidth - textWidth;
			noNeedBg = true;
		}

		// 画已经触及进度条，绘制的长度
		float endX = progressPosX - textOffset / 2;
		// The reached line stops half the text offset (integer division) before the text, and it
		// is drawn only when that leaves a positive length.
		if (endX > 0) {
			paint.setColor(reachedBarColor);
			paint.setStrokeWidth(reachedBarHeight);
			canvas.drawLine(0, 0, endX, 0, paint);
		}
		// 画数字
		if (isTextVisible) {
			paint.setColor(textColor);
			// ascent is negative, so -textHeight moves the baseline down by half the text height
			// and centers the digits on the bar line.
			canvas.drawText(text, progressPosX, -textHeight, paint);
		}
		// 画未触及进度条，绘制的长度
		if (!noNeedBg) {
			// The unreached line resumes half the text offset after the end of the text and runs
			// to contentWidth.
			float start = progressPosX + textOffset / 2 + textWidth;
			paint.setColor(unreachedBarColor);
			paint.setStrokeWidth(unreachedBarHeight);
			canvas.drawLine(start, 0, contentWidth, 0, paint);
		}

		canvas.restore();
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);

		// The width always takes the spec size; contentWidth removes the left and right padding
		// and is what onDraw scales progress against.
		contentWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
	}
}
