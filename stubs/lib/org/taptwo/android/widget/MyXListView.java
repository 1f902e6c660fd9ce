/*
 * Replacement for org.taptwo.android.widget.MyXListView (a pull-to-refresh / load-more ListView that is not served
 * at the API the code calls). Written from its callers: a ListView with a header row (callers read position - 1)
 * that is pulled down to refresh and a footer that is tapped or pulled up to load the next page; the listener hears
 * onRefresh/onLoadMore, the screen ends them with stopRefresh/stopLoadMore and shows a failed first page with
 * showLoadFailed (tapping the footer then retries the first page). Only the members the callers use.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.garbelor.greenservice.R;

public class MyXListView extends ListView {

	/** 下拉刷新与加载更多的监听 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 拉动距离的阻尼 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过此距离(dp)松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;
	private static final int SCROLL_DURATION = 400;

	private static final int PULL_NONE = 0;
	private static final int PULL_HEADER = 1;
	private static final int PULL_FOOTER = 2;

	private IXListViewListener listViewListener;

	private View headerView;
	private LinearLayout headerContainer;
	private View headerContent;
	private ProgressBar headerProgressBar;
	private TextView headerHintView;
	private TextView headerTimeView;
	private int headerContentHeight;

	private View footerView;
	private View footerContent;
	private ProgressBar footerProgressBar;
	private TextView footerHintView;
	private int pullLoadMoreDelta;

	private boolean enablePullRefresh = true;
	private boolean enablePullLoad = true;
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean loadFailed = false;
	/** 加载失败后点击底部重新加载第一页 */
	private boolean retrying = false;

	private Scroller scroller;
	/** 正在复位的是头部(PULL_HEADER)还是底部(PULL_FOOTER) */
	private int scrollBack = PULL_NONE;
	private int pulling = PULL_NONE;
	private float lastY = -1;

	public MyXListView(Context context) {
		super(context);
		init(context);
	}

	public MyXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		headerView = inflater.inflate(R.layout.lib_xlistview_header, this, false);
		headerContainer = (LinearLayout) headerView.findViewById(R.id.lib_xlistview_header_container);
		headerContent = headerView.findViewById(R.id.lib_xlistview_header_content);
		headerProgressBar = (ProgressBar) headerView.findViewById(R.id.lib_xlistview_header_progressbar);
		headerHintView = (TextView) headerView.findViewById(R.id.lib_xlistview_header_hint_textview);
		headerTimeView = (TextView) headerView.findViewById(R.id.lib_xlistview_header_time);
		headerTimeView.setVisibility(View.GONE);
		headerContentHeight = headerContent.getLayoutParams().height;
		addHeaderView(headerView, null, false);

		footerView = inflater.inflate(R.layout.lib_xlistview_footer, this, false);
		footerContent = footerView.findViewById(R.id.lib_xlistview_footer_content);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.lib_xlistview_footer_progressbar);
		footerHintView = (TextView) footerView.findViewById(R.id.lib_xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadFailed) {
					retryFirstPage();
				} else if (enablePullLoad && !loading && !refreshing) {
					startLoadMore();
				}
			}
		});
		addFooterView(footerView, null, false);
		pullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP * context.getResources().getDisplayMetrics().density);
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listViewListener = listener;
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if (!enable && !refreshing) {
			setHeaderVisibleHeight(0);
		}
	}

	/** 是否允许加载更多；关闭时底部隐藏 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			loading = false;
		}
		updateFooter();
	}

	/** 头部显示的上次更新时间 */
	public void setRefreshTime(String time) {
		headerTimeView.setText(getContext().getString(R.string.lib_xlistview_header_time, time));
		headerTimeView.setVisibility(View.VISIBLE);
	}

	/** 结束下拉刷新 */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			updateHeader(false);
			resetHeaderHeight();
		}
		if (retrying) {
			retrying = false;
			updateFooter();
		}
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
		}
		if (retrying) {
			retrying = false;
		}
		updateFooter();
	}

	/** 第一页加载失败：底部显示失败提示，点击重新加载 */
	public void showLoadFailed() {
		loadFailed = true;
		loading = false;
		retrying = false;
		updateFooter();
	}

	private void retryFirstPage() {
		loadFailed = false;
		retrying = true;
		updateFooter();
		if (listViewListener != null) {
			listViewListener.onRefresh();
		}
	}

	private void startRefresh() {
		refreshing = true;
		loadFailed = false;
		updateHeader(false);
		updateFooter();
		if (listViewListener != null) {
			listViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		loading = true;
		loadFailed = false;
		updateFooter();
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	private void updateHeader(boolean ready) {
		if (refreshing) {
			headerProgressBar.setVisibility(View.VISIBLE);
			headerHintView.setText(R.string.lib_xlistview_header_hint_loading);
		} else {
			headerProgressBar.setVisibility(View.GONE);
			headerHintView.setText(ready ? R.string.lib_xlistview_header_hint_ready : R.string.lib_xlistview_header_hint_normal);
		}
	}

	private void updateFooter() {
		boolean show = enablePullLoad || loadFailed || retrying;
		footerContent.setVisibility(show ? View.VISIBLE : View.GONE);
		if (loading || retrying) {
			footerProgressBar.setVisibility(View.VISIBLE);
			footerHintView.setText(R.string.lib_xlistview_footer_hint_loading);
		} else if (loadFailed) {
			footerProgressBar.setVisibility(View.GONE);
			footerHintView.setText(R.string.lib_xlistview_footer_hint_failed);
		} else {
			footerProgressBar.setVisibility(View.GONE);
			footerHintView.setText(getFooterBottomMargin() > pullLoadMoreDelta ? R.string.lib_xlistview_footer_hint_ready
					: R.string.lib_xlistview_footer_hint_normal);
		}
	}

	private int getHeaderVisibleHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
		params.height = Math.max(0, height);
		headerContainer.setLayoutParams(params);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		params.bottomMargin = Math.max(0, margin);
		footerContent.setLayoutParams(params);
	}

	/** 头部复位：刷新中停在完整高度，否则收起 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		int target = refreshing ? headerContentHeight : 0;
		if (height == target || (refreshing && height < headerContentHeight)) {
			setHeaderVisibleHeight(target);
			return;
		}
		scrollBack = PULL_HEADER;
		scroller.startScroll(0, height, 0, target - height, SCROLL_DURATION);
		invalidate();
	}

	private void resetFooterHeight() {
		int margin = getFooterBottomMargin();
		if (margin > 0) {
			scrollBack = PULL_FOOTER;
			scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollBack == PULL_HEADER) {
				setHeaderVisibleHeight(scroller.getCurrY());
			} else if (scrollBack == PULL_FOOTER) {
				setFooterBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private boolean isAtBottom() {
		if (getChildCount() == 0) {
			return true;
		}
		return getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulling = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float delta = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pulling == PULL_NONE) {
				if (enablePullRefresh && !refreshing && delta > 0 && isAtTop()) {
					pulling = PULL_HEADER;
				} else if (enablePullLoad && !loading && !refreshing && !loadFailed && delta < 0 && isAtBottom()) {
					pulling = PULL_FOOTER;
				}
				if (pulling != PULL_NONE) {
					// 列表本身不再处理这次手势（不会误点条目）
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (pulling == PULL_HEADER) {
				int height = getHeaderVisibleHeight() + (int) (delta / OFFSET_RADIO);
				setHeaderVisibleHeight(height);
				updateHeader(height > headerContentHeight);
				return true;
			}
			if (pulling == PULL_FOOTER) {
				setFooterBottomMargin(getFooterBottomMargin() - (int) (delta / OFFSET_RADIO));
				updateFooter();
				setSelection(getCount() - 1);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			int pulled = pulling;
			pulling = PULL_NONE;
			if (pulled == PULL_HEADER) {
				if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
						&& getHeaderVisibleHeight() > headerContentHeight) {
					startRefresh();
				} else {
					updateHeader(false);
				}
				resetHeaderHeight();
				return true;
			}
			if (pulled == PULL_FOOTER) {
				boolean load = (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
						&& getFooterBottomMargin() > pullLoadMoreDelta;
				resetFooterHeight();
				if (load) {
					startLoadMore();
				} else {
					updateFooter();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
