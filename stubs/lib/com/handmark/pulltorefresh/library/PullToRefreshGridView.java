/*
 * Replacement for com.handmark.pulltorefresh.library.PullToRefreshGridView (pull-to-refresh widget library that is
 * not served at the API the code calls): a PullToRefreshBase around a GridView; the GridView takes the grid
 * attributes written on this view in the layout (numColumns, spacings, stretchMode, columnWidth, listSelector,
 * cacheColorHint). Only the members the callers use.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import java.util.Arrays;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context);
		// 内部GridView的id与外层控件的id不同
		gridView.setId(View.generateViewId());
		if (attrs != null) {
			applyGridAttributes(context, attrs, gridView);
		}
		return gridView;
	}

	private static void applyGridAttributes(Context context, AttributeSet attrs, GridView gridView) {
		int[] wanted = new int[] { android.R.attr.numColumns, android.R.attr.horizontalSpacing,
				android.R.attr.verticalSpacing, android.R.attr.stretchMode, android.R.attr.columnWidth,
				android.R.attr.listSelector, android.R.attr.cacheColorHint };
		int[] sorted = wanted.clone();
		Arrays.sort(sorted);
		TypedArray a = context.obtainStyledAttributes(attrs, sorted);
		try {
			int i = Arrays.binarySearch(sorted, android.R.attr.numColumns);
			if (a.hasValue(i)) {
				gridView.setNumColumns(a.getInt(i, GridView.AUTO_FIT));
			}
			i = Arrays.binarySearch(sorted, android.R.attr.horizontalSpacing);
			if (a.hasValue(i)) {
				gridView.setHorizontalSpacing(a.getDimensionPixelSize(i, 0));
			}
			i = Arrays.binarySearch(sorted, android.R.attr.verticalSpacing);
			if (a.hasValue(i)) {
				gridView.setVerticalSpacing(a.getDimensionPixelSize(i, 0));
			}
			i = Arrays.binarySearch(sorted, android.R.attr.stretchMode);
			if (a.hasValue(i)) {
				gridView.setStretchMode(a.getInt(i, GridView.STRETCH_COLUMN_WIDTH));
			}
			i = Arrays.binarySearch(sorted, android.R.attr.columnWidth);
			if (a.hasValue(i)) {
				gridView.setColumnWidth(a.getDimensionPixelSize(i, 0));
			}
			i = Arrays.binarySearch(sorted, android.R.attr.listSelector);
			if (a.hasValue(i)) {
				gridView.setSelector(a.getDrawable(i));
			}
			i = Arrays.binarySearch(sorted, android.R.attr.cacheColorHint);
			if (a.hasValue(i)) {
				gridView.setCacheColorHint(a.getColor(i, 0));
			}
		} finally {
			a.recycle();
		}
	}
}
