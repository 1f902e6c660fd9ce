/*
 * Replacement for com.handmark.pulltorefresh.library.PullToRefreshWebView (pull-to-refresh widget library that is
 * not served at the API the code calls): a PullToRefreshBase around a WebView; pulled down at the top of the page or
 * up at its end. Only the members the callers use.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		WebView webView = new WebView(context);
		// 内部WebView的id与外层控件的id不同
		webView.setId(View.generateViewId());
		return webView;
	}
}
