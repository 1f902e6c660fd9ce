/*
 * Draws NumberProgressBar's progress as a ring with the percentage in its center, reusing the
 * parent's paint, colors and bar heights. onMeasure makes the view square and recomputes radius
 * and strokeSpace. onDraw then uses both values to place the circle.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.garbelor.greenservice.R;

public class RoundProgressBarWidthNumber extends NumberProgressBar {
    private int radius = dpToPx(30);
    private int strokeSpace;

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The reached arc is drawn 2.5 times as thick as the track; for example, a 2 px track
        // gives 5 px after the int cast.
        reachedBarHeight = (int) (unreachedBarHeight * 2.5f);

     // 将属性文件中的内容读取出来
 		TypedArray typedArray = context.obtainStyledAttributes(attrs,
 				R.styleable.RoundProgressBarWidthNumber);
        
        
        // Index 0 of the styleable sets the radius; without it, the 30 dp default stays.
        radius = (int) typedArray.getDimension(0, radius);
        typedArray.recycle();

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        String text = getProgress() + "%";
        float textWidth = paint.measureText(text);
        // ascent is negative, so this half-sum is the offset from the baseline to the text's
        // vertical middle. Subtracting it below centers the text in the ring.
        float textHeightOffset = (paint.ascent() + paint.descent()) / 2.0f;
        canvas.save();
        // Shifting by half the stroke keeps the outer edge of the thick ring inside the view.
        canvas.translate(getPaddingLeft() + strokeSpace/2, getPaddingTop()+ strokeSpace/2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(unreachedBarColor);
        paint.setStrokeWidth(unreachedBarHeight);
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setColor(reachedBarColor);
        paint.setStrokeWidth(reachedBarHeight);
        // Sweep is in degrees, drawn clockwise from 0 at three o'clock; for example, progress 25
        // of max 100 gives 90.
        float sweepAngle = getProgress() * 1.0f / getMax() * 360;
        RectF oval = new RectF(0, 0, radius * 2, radius * 2);
        canvas.drawArc(oval, 0, sweepAngle, false, paint);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, radius - textWidth / 2f, radius - textHeightOffset, paint);

        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        strokeSpace = Math.max(reachedBarHeight, unreachedBarHeight);
        int suggestWidth = radius * 2 + strokeSpace + getPaddingLeft() + getPaddingRight();
        // Both sides use the smaller of the sizes allowed by the width and height specs, and the
        // radius shrinks to fit. For example, radius 60, stroke 5 and no padding want 125; if only
        // 100 is allowed, the radius becomes 47.
        suggestWidth = Math.min(resolveSize(suggestWidth, widthMeasureSpec), resolveSize(suggestWidth, heightMeasureSpec));
        radius = (suggestWidth - getPaddingLeft() - getPaddingRight() - strokeSpace) / 2;
        setMeasuredDimension(suggestWidth, suggestWidth);
    }
}
