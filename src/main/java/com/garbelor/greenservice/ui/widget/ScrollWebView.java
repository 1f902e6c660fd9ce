/*
 * Forwards two WebView scroll hooks to optional listeners. onScrollChanged passes the new
 * horizontal and vertical offsets. onOverScrolled passes the scroll position and whether each axis
 * was clamped at an edge. Each listener has a single slot: setting a new one replaces the old, and
 * setting null turns that callback off. The WebView handler always runs first, so listeners see
 * the state after WebView has processed the scroll.
 */
package com.garbelor.greenservice.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滚动的WebView：滚动位置变化和滚到边缘（上下越界）时回调
 */
public class ScrollWebView extends WebView {

	private OnScrollChangedListener onScrollChangedCallback;
	private OnScrolledListener onScrolledCallback;

	public ScrollWebView(Context context) {
		super(context);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedCallback != null) {
			// The old offsets are dropped, so a listener that needs the change must keep its own
			// previous values.
			onScrollChangedCallback.onScrollChanged(l, t);
		}
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (onScrolledCallback != null) {
			onScrolledCallback.onScrolled(scrollX, scrollY, clampedX, clampedY);
		}
	}

	public void setOnScrollChangedCallback(OnScrollChangedListener callback) {
		onScrollChangedCallback = callback;
	}

	public void setOnScrolledCallback(OnScrolledListener callback) {
		onScrolledCallback = callback;
	}

	/**
	 * 滚动位置变化：l、t为当前的横向、纵向滚动位置
	 */
	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t);
	}

	/**
	 * 越界滚动：clampedX、clampedY为true表示已到左右、上下边缘
	 */
	public interface OnScrolledListener {
		void onScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
	}
}
