/*
 * Replacement for ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid (paged drag-and-drop grid library that is
 * not served at the API the code calls). Written from its callers: the adapter's items are laid out page by page in
 * rowCount x columnCount cells; a sideways swipe or fling changes the page (OnPageChangedListener hears it); a long
 * press on an item (the item's long-click listener calls onLongClick) starts dragging it; dropping it on another item
 * of the page swaps the two (adapter.swapItems), holding it at the left/right edge moves it to the previous/next page
 * (adapter.moveItemToPreviousPage / moveItemToNextPage). currentPage/restoreCurrentPage keep the page across a
 * restart. Only the members the callers use.
 */
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class PagedDragDropGrid extends ViewGroup implements View.OnLongClickListener {

	/** 拖到左右边缘停留多久(ms)后移到相邻页 */
	private static final int EDGE_HOLD_TIME = 700;
	/** 边缘区域宽度(dp) */
	private static final int EDGE_WIDTH_DP = 30;
	/** 快速滑动翻页的最小速度(dp/s) */
	private static final int FLING_VELOCITY_DP = 500;
	private static final float DRAG_SCALE = 1.2f;

	private PagedDragDropGridAdapter adapter;
	private OnPageChangedListener pageChangedListener;

	/** 每页的条目视图，按条目顺序 */
	private final List<List<View>> pages = new ArrayList<List<View>>();
	/** 条目对象 -> 视图，数据变化后保留原有视图 */
	private final Map<Object, View> viewsByItem = new IdentityHashMap<Object, View>();

	private int currentPage = 0;
	private int settlingPage = -1;
	private int cellHeight = 0;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int flingVelocity;
	private int edgeWidth;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean swiping = false;

	private View draggedView;
	private int dragPage;
	private int dragIndex;
	private float grabOffsetX;
	private float grabOffsetY;
	private int edgeDirection = 0;

	private final Runnable edgeMove = new Runnable() {
		@Override
		public void run() {
			moveDraggedToAdjacentPage();
		}
	};

	public PagedDragDropGrid(Context context) {
		super(context);
		init(context);
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;
		flingVelocity = (int) (FLING_VELOCITY_DP * density);
		edgeWidth = (int) (EDGE_WIDTH_DP * density);
		setChildrenDrawingOrderEnabled(true);
	}

	public void setAdapter(PagedDragDropGridAdapter adapter) {
		cancelDrag();
		this.adapter = adapter;
		removeAllViews();
		viewsByItem.clear();
		pages.clear();
		syncWithAdapter();
		currentPage = clampPage(currentPage);
		requestLayout();
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		this.pageChangedListener = listener;
	}

	public int currentPage() {
		return currentPage;
	}

	/** 回到保存的页（如界面重建后） */
	public void restoreCurrentPage(int page) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		settlingPage = -1;
		int old = currentPage;
		currentPage = clampPage(page);
		scrollTo(pageLeft(currentPage), 0);
		requestLayout();
		if (old != currentPage) {
			notifyPageChanged();
		}
	}

	/** 条目长按：开始拖动该条目 */
	@Override
	public boolean onLongClick(View v) {
		if (adapter == null || swiping || draggedView != null) {
			return false;
		}
		int[] location = locate(v);
		if (location == null) {
			return false;
		}
		draggedView = v;
		dragPage = location[0];
		dragIndex = location[1];
		// 手指按下点相对条目左上角的位置（内容坐标）
		grabOffsetX = lastX + getScrollX() - v.getLeft();
		grabOffsetY = lastY - v.getTop();
		v.setScaleX(DRAG_SCALE);
		v.setScaleY(DRAG_SCALE);
		v.setAlpha(0.8f);
		v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
		return true;
	}

	private int pageCount() {
		return pages.size();
	}

	private int clampPage(int page) {
		return Math.max(0, Math.min(page, pageCount() - 1));
	}

	private int rows() {
		return adapter == null ? 1 : Math.max(1, adapter.rowCount());
	}

	private int columns() {
		return adapter == null ? 1 : Math.max(1, adapter.columnCount());
	}

	private int pageWidth(int page) {
		int width = adapter == null ? 0 : adapter.getPageWidth(page);
		return width > 0 ? width : getMeasuredWidth();
	}

	private int pageLeft(int page) {
		int left = 0;
		for (int p = 0; p < page; p++) {
			left += pageWidth(p);
		}
		return left;
	}

	private int cellWidth(int page) {
		return Math.max(0, (pageWidth(page) - getPaddingLeft() - getPaddingRight()) / columns());
	}

	/** 按适配器当前的数据重排视图；已有条目沿用原来的视图 */
	private void syncWithAdapter() {
		Map<Object, View> oldViews = new IdentityHashMap<Object, View>(viewsByItem);
		viewsByItem.clear();
		pages.clear();
		List<View> kept = new ArrayList<View>();
		if (adapter != null) {
			for (int p = 0; p < adapter.pageCount(); p++) {
				List<View> pageViews = new ArrayList<View>();
				for (int i = 0; i < adapter.itemCountInPage(p); i++) {
					Object item = adapter.getItemAt(p, i);
					View view = item == null ? null : oldViews.remove(item);
					if (view == null) {
						view = adapter.view(p, i);
					}
					if (view.getParent() != this) {
						addView(view);
					}
					if (item != null) {
						viewsByItem.put(item, view);
					}
					pageViews.add(view);
					kept.add(view);
				}
				pages.add(pageViews);
			}
		}
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (!kept.contains(child)) {
				removeViewAt(i);
			}
		}
		requestLayout();
	}

	/** 视图所在的 {页, 序号}，找不到为null */
	private int[] locate(View view) {
		for (int p = 0; p < pages.size(); p++) {
			int index = pages.get(p).indexOf(view);
			if (index >= 0) {
				return new int[] { p, index };
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		setMeasuredDimension(width, 0);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int rows = rows();
		if (heightMode == MeasureSpec.EXACTLY) {
			cellHeight = Math.max(0, (heightSize - verticalPadding) / rows);
		} else {
			// 条目自身的高度；没有条目时取正方形格子
			cellHeight = 0;
			for (int p = 0; p < pages.size(); p++) {
				int widthSpec = MeasureSpec.makeMeasureSpec(cellWidth(p), MeasureSpec.EXACTLY);
				for (View view : pages.get(p)) {
					view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					cellHeight = Math.max(cellHeight, view.getMeasuredHeight());
				}
			}
			if (cellHeight == 0) {
				cellHeight = cellWidth(0);
			}
			if (heightMode == MeasureSpec.AT_MOST) {
				cellHeight = Math.min(cellHeight, Math.max(0, (heightSize - verticalPadding) / rows));
			}
		}
		for (int p = 0; p < pages.size(); p++) {
			int widthSpec = MeasureSpec.makeMeasureSpec(cellWidth(p), MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
			for (View view : pages.get(p)) {
				view.measure(widthSpec, heightSpec);
			}
		}
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize : rows * cellHeight + verticalPadding;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = columns();
		for (int p = 0; p < pages.size(); p++) {
			int left = pageLeft(p) + getPaddingLeft();
			int cellWidth = cellWidth(p);
			List<View> pageViews = pages.get(p);
			for (int i = 0; i < pageViews.size(); i++) {
				int x = left + (i % columns) * cellWidth;
				int y = getPaddingTop() + (i / columns) * cellHeight;
				pageViews.get(i).layout(x, y, x + cellWidth, y + cellHeight);
			}
		}
		if (!swiping && scroller.isFinished()) {
			scrollTo(pageLeft(currentPage), 0);
		}
		positionDraggedView();
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// 拖动中的条目最后画，浮在其它条目上面
		int draggedIndex = draggedView == null ? -1 : indexOfChild(draggedView);
		if (draggedIndex < 0) {
			return i;
		}
		if (i == childCount - 1) {
			return draggedIndex;
		}
		return i >= draggedIndex ? i + 1 : i;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		lastX = ev.getX();
		lastY = ev.getY();
		if (draggedView != null) {
			handleDrag(ev);
			return true;
		}
		trackVelocity(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			finishSettling();
			downX = ev.getX();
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
		float previousX = lastX;
		lastX = ev.getX();
		lastY = ev.getY();
		if (draggedView != null) {
			handleDrag(ev);
			return true;
		}
		trackVelocity(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			finishSettling();
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!swiping) {
				startSwipeIfMoved(ev);
			} else {
				// 一次滑动最多到相邻页
				int min = pageLeft(Math.max(0, currentPage - 1));
				int max = pageLeft(Math.min(pageCount() - 1, currentPage + 1));
				int target = getScrollX() + (int) (previousX - ev.getX());
				scrollTo(Math.max(min, Math.min(target, max)), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getXVelocity();
				int offset = getScrollX() - pageLeft(currentPage);
				int target;
				if (velocity > flingVelocity && offset < 0) {
					target = currentPage - 1;
				} else if (velocity < -flingVelocity && offset > 0) {
					target = currentPage + 1;
				} else if (Math.abs(offset) > pageWidth(currentPage) / 2) {
					target = offset > 0 ? currentPage + 1 : currentPage - 1;
				} else {
					target = currentPage;
				}
				snapToPage(clampPage(target));
			}
			swiping = false;
			releaseVelocity();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				snapToPage(currentPage);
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
		if (!swiping && pageCount() > 1 && dx > touchSlop && dx > dy) {
			swiping = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void handleDrag(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			positionDraggedView();
			int direction = 0;
			if (ev.getX() < edgeWidth && dragPage > 0) {
				direction = -1;
			} else if (ev.getX() > getWidth() - edgeWidth && dragPage < pageCount() - 1) {
				direction = 1;
			}
			if (direction != edgeDirection) {
				removeCallbacks(edgeMove);
				edgeDirection = direction;
				if (direction != 0) {
					postDelayed(edgeMove, EDGE_HOLD_TIME);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			int target = cellIndexAt(ev.getX(), ev.getY());
			if (target >= 0 && target != dragIndex && target < adapter.itemCountInPage(dragPage)) {
				adapter.swapItems(dragPage, dragIndex, target);
				syncWithAdapter();
			}
			cancelDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelDrag();
			break;
		}
	}

	/** 拖动条目在(x, y)处时落到本页的哪个格子；格子外为-1 */
	private int cellIndexAt(float x, float y) {
		int cellWidth = cellWidth(dragPage);
		if (cellWidth <= 0 || cellHeight <= 0) {
			return -1;
		}
		float cx = x + getScrollX() - pageLeft(dragPage) - getPaddingLeft();
		float cy = y - getPaddingTop();
		if (cx < 0 || cy < 0) {
			return -1;
		}
		int column = (int) (cx / cellWidth);
		int row = (int) (cy / cellHeight);
		if (column >= columns() || row >= rows()) {
			return -1;
		}
		return row * columns() + column;
	}

	/** 在边缘停留后：条目移到相邻页，并翻到那一页继续拖动 */
	private void moveDraggedToAdjacentPage() {
		if (draggedView == null || edgeDirection == 0) {
			return;
		}
		if (edgeDirection < 0) {
			adapter.moveItemToPreviousPage(dragPage, dragIndex);
		} else {
			adapter.moveItemToNextPage(dragPage, dragIndex);
		}
		edgeDirection = 0;
		syncWithAdapter();
		int[] location = locate(draggedView);
		if (location == null) {
			cancelDrag();
			return;
		}
		dragPage = location[0];
		dragIndex = location[1];
		if (dragPage != currentPage) {
			snapToPage(dragPage);
		}
	}

	/** 拖动的条目跟着手指 */
	private void positionDraggedView() {
		if (draggedView == null) {
			return;
		}
		draggedView.setTranslationX(lastX + getScrollX() - grabOffsetX - draggedView.getLeft());
		draggedView.setTranslationY(lastY - grabOffsetY - draggedView.getTop());
	}

	private void cancelDrag() {
		removeCallbacks(edgeMove);
		edgeDirection = 0;
		if (draggedView != null) {
			draggedView.setTranslationX(0);
			draggedView.setTranslationY(0);
			draggedView.setScaleX(1f);
			draggedView.setScaleY(1f);
			draggedView.setAlpha(1f);
			draggedView = null;
			invalidate();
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

	private void snapToPage(int page) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		settlingPage = page;
		int dx = pageLeft(page) - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) + 100));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			positionDraggedView();
			postInvalidate();
		} else if (settlingPage >= 0 && !swiping) {
			finishSettling();
		}
	}

	/** 结束翻页滚动，目标页成为当前页 */
	private void finishSettling() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
			scrollTo(scroller.getFinalX(), 0);
		}
		if (settlingPage < 0) {
			return;
		}
		int page = settlingPage;
		settlingPage = -1;
		if (page != currentPage) {
			currentPage = page;
			notifyPageChanged();
		}
	}

	private void notifyPageChanged() {
		if (pageChangedListener != null) {
			pageChangedListener.onPageChanged(this, currentPage);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(edgeMove);
		super.onDetachedFromWindow();
	}
}
