/*
 * Measures with an AT_MOST height of Integer.MAX_VALUE >> 2, so the grid reports the full height
 * of all its rows and never scrolls itself. The surrounding ScrollView does the scrolling instead.
 */
package com.garbelor.greenservice.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌在 ScrollView 中的 GridView：按全部内容的高度测量，不自己滚动
 */
public class GridViewIsChildOfScrollView extends GridView {

	public GridViewIsChildOfScrollView(Context context) {
		super(context);
	}

	public GridViewIsChildOfScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewIsChildOfScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size inside the low bits that MeasureSpec leaves for size, because
		// the top two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
