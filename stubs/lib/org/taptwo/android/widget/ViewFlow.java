/*
 * Replacement for org.taptwo.android.widget.ViewFlow (a horizontal pager widget that is not served at the API the
 * code calls). Written from its callers: one full-width page per adapter item, swiped or flung sideways, jumped to
 * with setSelection; the switch listener hears every page change. Only the members the callers use, under the
 * names they use (a(Adapter,int) = set the adapter with an initial position, interface b with a(View,int) = the
 * page switch listener).
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class ViewFlow extends AdapterView<Adapter> {

	/** 页面切换监听 */
	public interface b {
		void a(View view, int position);
	}

	/** 当前页两侧各保留的页数 */
	private static final int SIDE_PAGES = 1;
	/** 快速滑动翻页的最小速度 (dp/s) */
	private static final int FLING_VELOCITY_DP = 500;

	private Adapter adapter;
	private DataSetObserver dataObserver;
	private b switchListener;
	private int currentPosition = 0;
	/** 已加载的页面位置与视图，按位置排序 */
	private final List<Integer> loadedPositions = new ArrayList<Integer>();
	private final List<View> loadedViews = new ArrayList<View>();

	private boolean enableScroll = true;
	private boolean resetFocusInSelection = false;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int flingVelocity;
	private float downX;
	private float downY;
	private float lastX;
	private boolean swiping = false;
	private int settlingPosition = -1;

	public ViewFlow(Context context) {
		super(context);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Here a fling needs 500 dp per second, scaled by the screen density, for example 1000 px
		// per second at density 2. The library's ViewFlow uses a fixed 1000 pixels per second on
		// every screen.
		flingVelocity = (int) (FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density);
		setHorizontalScrollBarEnabled(false);
	}

	/** false: 手指不能左右滑动，只能通过setSelection翻页 */
	public void setEnableScroll(boolean enableScroll) {
		this.enableScroll = enableScroll;
	}

	/** true: 每次翻页都清除旧页面上的焦点（如输入框） */
	public void setbResetFoucusInSelection(boolean reset) {
		this.resetFocusInSelection = reset;
	}

	public void setOnViewSwitchListener(b listener) {
		this.switchListener = listener;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		a(adapter, 0);
	}

	/** 设置适配器并从initialPosition页开始显示 */
	public void a(Adapter adapter, int initialPosition) {
		if (this.adapter != null && dataObserver != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			dataObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					reloadPages();
				}

				@Override
				public void onInvalidated() {
					reloadPages();
				}
			};
			adapter.registerDataSetObserver(dataObserver);
		}
		currentPosition = clamp(initialPosition);
		reloadPages();
	}

	@Override
	public View getSelectedView() {
		int index = loadedPositions.indexOf(currentPosition);
		return index >= 0 ? loadedViews.get(index) : null;
	}

	/** 跳到position页（无动画），并通知切换监听 */
	@Override
	public void setSelection(int position) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		settlingPosition = -1;
		showPosition(clamp(position));
		scrollTo(currentPosition * getWidth(), 0);
		notifySwitched();
	}

	private int clamp(int position) {
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			return 0;
		}
		return Math.max(0, Math.min(position, count - 1));
	}

	private int getPageCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	/** 全部页面视图重新从适配器取得 */
	private void reloadPages() {
		for (View view : loadedViews) {
			removeViewInLayout(view);
		}
		loadedPositions.clear();
		loadedViews.clear();
		currentPosition = clamp(currentPosition);
		showPosition(currentPosition);
	}

	/** 当前页及两侧页面放入布局，其余页面移出 */
	private void showPosition(int position) {
		if (resetFocusInSelection && position != currentPosition) {
			View focused = findFocus();
			if (focused != null) {
				focused.clearFocus();
			}
		}
		currentPosition = position;
		int count = getPageCount();
		List<View> recycled = new ArrayList<View>();
		for (int i = loadedPositions.size() - 1; i >= 0; i--) {
			int p = loadedPositions.get(i);
			if (p < position - SIDE_PAGES || p > position + SIDE_PAGES || p >= count) {
				View view = loadedViews.remove(i);
				loadedPositions.remove(i);
				removeViewInLayout(view);
				recycled.add(view);
			}
		}
		for (int p = Math.max(0, position - SIDE_PAGES); p <= Math.min(count - 1, position + SIDE_PAGES); p++) {
			if (loadedPositions.contains(p)) {
				continue;
			}
			View convertView = recycled.isEmpty() ? null : recycled.remove(0);
			View view = adapter.getView(p, convertView, this);
			int index = 0;
			while (index < loadedPositions.size() && loadedPositions.get(index) < p) {
				index++;
			}
			loadedPositions.add(index, p);
			loadedViews.add(index, view);
			LayoutParams params = view.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(view, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	private void notifySwitched() {
		if (switchListener != null) {
			switchListener.a(getSelectedView(), currentPosition);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
				: heightMeasureSpec;
		int maxHeight = 0;
		for (View view : loadedViews) {
			view.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
		}
		int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight;
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < loadedViews.size(); i++) {
			View view = loadedViews.get(i);
			int x = loadedPositions.get(i) * width;
			view.layout(x, 0, x + view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		if (!swiping && scroller.isFinished()) {
			scrollTo(currentPosition * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enableScroll || getPageCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			finishSettling();
			downX = lastX = ev.getX();
			downY = ev.getY();
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startSwipeIfMoved(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				releaseVelocity();
			}
			break;
		}
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!enableScroll || getPageCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		int width = Math.max(1, getWidth());
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			finishSettling();
			downX = lastX = ev.getX();
			downY = ev.getY();
			swiping = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			startSwipeIfMoved(ev);
			if (swiping) {
				int delta = (int) (lastX - ev.getX());
				lastX = ev.getX();
				// 一次滑动最多到相邻的已加载页面
				int min = Math.max(0, currentPosition - 1) * width;
				int max = Math.min(getPageCount() - 1, currentPosition + 1) * width;
				scrollTo(Math.max(min, Math.min(getScrollX() + delta, max)), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getXVelocity();
				int target;
				if (velocity > flingVelocity) {
					target = currentPosition - (getScrollX() < currentPosition * width ? 1 : 0);
				} else if (velocity < -flingVelocity) {
					target = currentPosition + (getScrollX() > currentPosition * width ? 1 : 0);
				} else {
					target = (getScrollX() + width / 2) / width;
				}
				snapTo(clamp(target));
			}
			swiping = false;
			releaseVelocity();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				snapTo(clamp((getScrollX() + width / 2) / width));
			}
			swiping = false;
			releaseVelocity();
			return true;
		}
		return true;
	}

	private void startSwipeIfMoved(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		if (!swiping && dx > touchSlop && dx > dy) {
			swiping = true;
			lastX = ev.getX();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void releaseVelocity() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/** 平滑滚到target页，滚动结束后切换当前页 */
	private void snapTo(int target) {
		settlingPosition = target;
		int dx = target * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) + 100));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (settlingPosition >= 0 && !swiping) {
			finishSettling();
		}
	}

	/** 结束正在进行的翻页滚动，目标页成为当前页 */
	private void finishSettling() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
			scrollTo(scroller.getFinalX(), 0);
		}
		if (settlingPosition < 0) {
			return;
		}
		int target = settlingPosition;
		settlingPosition = -1;
		boolean changed = target != currentPosition;
		showPosition(target);
		if (changed) {
			notifySwitched();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		scrollTo(currentPosition * w, 0);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
