/*
 * ListView with a hidden header that the user drags down to request a refresh. The header is
 * measured once and kept above the first row by a negative top padding equal to its height. While
 * the first row is visible, onTouchEvent tracks the drag through DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING, sliding the header in at one third of the finger's travel.
 * Releasing past the threshold calls the OnRefreshListener, and onRefreshComplete hides the header
 * again. Pulling is off until setOnRefreshListener runs, and the list is its own scroll listener
 * so it can track the first visible row.
 */
package com.garbelor.greenservice.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbelor.greenservice.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int RELEASE_TO_REFRESH = 0; 
	private static final int PULL_TO_REFRESH = 1; 
	private static final int REFRESHING = 2; 
	private static final int DONE = 3; 
	private static final int LOADING = 4; 
	private Context context;

	private LayoutInflater inflater;
	private LinearLayout headerView; 

	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView tipsText;
	private TextView lastUpdatedText;
	private RotateAnimation rotateUp;
	private RotateAnimation rotateDown;

	/**
	 * Measured header height in pixels. It is also the pull threshold, counted in thirds of finger
	 * travel.
	 */
	private int headerHeight;
	/**
	 * First visible position as last reported by onScroll; a pull can begin only when this is 0.
	 */
	private int firstVisibleIndex;
	/**
	 * Touch Y at which the current pull began; every distance is tempY - startY.
	 */
	private int startY; 
	/**
	 * False until setOnRefreshListener runs, so until then touches go straight to ListView.
	 */
	private boolean enabled;
	/**
	 * Set when a touch or move is seen while row 0 is first visible, and cleared on ACTION_UP.
	 */
	private boolean pulling;
	protected int state;
	/**
	 * Set when the arrow turned up, so the next return to PULL_TO_REFRESH plays the down turn only
	 * once.
	 */
	private boolean flipped;

	private OnRefreshListener refreshListener;

	/**
	 * 构造
	 * @param context
	 * @param attrs
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 构造
	 * @param context
	 */
	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_header, null);
		arrowImage = (ImageView) headerView.findViewById(R.id.tv_pull_to_refresh_head_arrow);
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);
		progressBar = (ProgressBar) headerView.findViewById(R.id.pb_pull_to_refresh_head_progressBar);
		tipsText = (TextView) headerView.findViewById(R.id.tv_pull_to_refresh_head_tips);
		lastUpdatedText = (TextView) headerView.findViewById(R.id.tv_pull_to_refresh_head_last_updated);
		// Measuring before any layout gives a usable height. A top padding of minus that height
		// then hides the header, and updateHeader restores this padding in DONE.
		measureHeader(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		// Added as a non-selectable header, so the header itself occupies position 0.
		addHeaderView(headerView, null, false);
		setOnScrollListener(this);
		// Both rotations pivot on the arrow's centre. fillAfter keeps the end angle after the 250
		// ms turn up or the 200 ms turn down.
		rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setInterpolator(new LinearInterpolator());
		rotateUp.setDuration(250);
		rotateUp.setFillAfter(true);
		rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setInterpolator(new LinearInterpolator());
		rotateDown.setDuration(200);
		rotateDown.setFillAfter(true);
		state = DONE;
		enabled = false;
	}

	/**
	 * 测量头部
	 * @param child
	 */
	private void measureHeader(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The width comes from an unconstrained parent of size 0; only the measured height is read
		// afterwards.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		// A fixed positive layout height is measured exactly. WRAP_CONTENT and MATCH_PARENT, which
		// are negative, are measured unconstrained.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 触发刷新监听器
	 */
	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 更新头部样式
	 */
	public void updateHeader() {
		// Only REFRESHING and DONE set the header padding; the two pull states leave it to
		// onTouchEvent, which updates it on every move.
		switch (state) {
			case RELEASE_TO_REFRESH :
				arrowImage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				tipsText.setVisibility(View.VISIBLE);
				lastUpdatedText.setVisibility(View.VISIBLE);
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUp);
				tipsText.setText(context.getString(R.string.pull_to_refresh_release_label));
				break;
			case PULL_TO_REFRESH :
				progressBar.setVisibility(View.GONE);
				tipsText.setVisibility(View.VISIBLE);
				lastUpdatedText.setVisibility(View.VISIBLE);
				arrowImage.clearAnimation();
				arrowImage.setVisibility(View.VISIBLE);
				// The down turn plays only when coming back from RELEASE_TO_REFRESH, not when a
				// pull first starts from DONE.
				if (flipped) {
					flipped = false;
					arrowImage.clearAnimation();
					arrowImage.startAnimation(rotateDown);
				}
				tipsText.setText(context.getString(R.string.pull_to_refresh_pull_label));
				break;
			case REFRESHING :
				headerView.setPadding(0, 0, 0, 0);
				progressBar.setVisibility(View.VISIBLE);
				arrowImage.clearAnimation();
				arrowImage.setVisibility(View.GONE);
				tipsText.setText(context.getString(R.string.pull_to_refresh_refreshing_label));
				lastUpdatedText.setVisibility(View.VISIBLE);
				break;
			case DONE :
				headerView.setPadding(0, -1 * headerHeight, 0, 0);
				progressBar.setVisibility(View.GONE);
				arrowImage.clearAnimation();
				arrowImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
				tipsText.setText(context.getString(R.string.pull_to_refresh_pull_label));
				lastUpdatedText.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * 完成刷新
	 */
	public void onRefreshComplete() {
		// Returns to DONE, stamps the last-updated label with the current local time and hides the
		// header through updateHeader.
		state = DONE;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		String time = df.format(new java.util.Date());
		lastUpdatedText.setText(context.getString(R.string.pull_to_refresh_refresh_updated_label) + time);
		updateHeader();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstVisibleIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	/**
	 * Worked example with headerHeight 60: a 90 px drag gives 90/3 = 30 < 60, so the state is
	 * PULL_TO_REFRESH. A 180 px drag gives 60 >= 60, so it becomes RELEASE_TO_REFRESH. Releasing
	 * then moves to REFRESHING and calls the listener, while releasing below the threshold falls
	 * back to DONE.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (enabled) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN :
					if (firstVisibleIndex == 0 && !pulling) {
						pulling = true;
						startY = (int) event.getY();
					}
					break;
				case MotionEvent.ACTION_UP :
					// While REFRESHING or LOADING, a release changes nothing and the header stays
					// open.
					if (state != REFRESHING && state != LOADING) {
						if (state == PULL_TO_REFRESH) {
							state = DONE;
							updateHeader();
						}
						if (state == RELEASE_TO_REFRESH) {
							state = REFRESHING;
							updateHeader();
							notifyRefresh();
						}
					}
					// Clears the gesture flags on every release so the next touch picks a fresh
					// start point.
					pulling = false;
					flipped = false;
					break;
				case MotionEvent.ACTION_MOVE :
					int tempY = (int) event.getY();
					// A move can start a pull on its own, for example after scrolling back to row
					// 0 mid-gesture. startY becomes the current point, so the distance starts at
					// 0.
					if (!pulling && firstVisibleIndex == 0) {
						pulling = true;
						startY = tempY;
					}
					if (state != REFRESHING && pulling && state != LOADING) {
						if (getFirstVisiblePosition() == 0) {
							if ((state == RELEASE_TO_REFRESH)) {
								// Keeps the list pinned at the top while the header is being
								// pulled.
								setSelection(0);

								// Integer division: below 3 × headerHeight px of downward drag the
								// state drops back to PULL_TO_REFRESH, and at zero or upward drag
								// it drops to DONE.
								if (((tempY - startY) / 3 < headerHeight) && (tempY - startY) > 0) {
									state = PULL_TO_REFRESH;
									updateHeader();
								} else if (tempY - startY <= 0) {
									state = DONE;
									updateHeader();
								}
							}
							if ((state == PULL_TO_REFRESH)) {
								setSelection(0);

								if (((tempY - startY) / 3 >= headerHeight)) {
									state = RELEASE_TO_REFRESH;
									flipped = true;
									updateHeader();
								} else if (tempY - startY <= 0) {
									state = DONE;
									updateHeader();
								}
							}
							// The checks run one after another, so a single move can pass through
							// more than one transition, such as DONE to PULL_TO_REFRESH followed
							// by a padding update.
							if ((state == DONE)) {
								if (tempY - startY > 0) {
									state = PULL_TO_REFRESH;
									updateHeader();
								}
							}
							if (state == PULL_TO_REFRESH) {
								// The header slides in at one third of the drag: with headerHeight
								// 60, a 90 px drag gives a top padding of -60 + 30 = -30.
								headerView.setPadding(0, -1 * headerHeight + (tempY - startY) / 3, 0, 0);
							}

							if (state == RELEASE_TO_REFRESH) {
								// Past the threshold the padding turns positive: a 240 px drag
								// gives 80 - 60 = 20, leaving a gap above the header.
								headerView.setPadding(0, (tempY - startY) / 3 - headerHeight, 0, 0);
							}
						}
					}
					break;
			}
		}
		// Every event also reaches ListView, so normal scrolling continues during a pull.
		return super.onTouchEvent(event);
	}

	/**
	 * 设置数据适配器 
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		// This is an overload, so only BaseAdapter arguments get the timestamp; other ListAdapter
		// types go straight to ListView.setAdapter.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		String time = df.format(new java.util.Date());
		lastUpdatedText.setText(context.getString(R.string.pull_to_refresh_refresh_updated_label) + time);
		super.setAdapter(adapter);
	}

	/**
	 * 刷新监听器
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 设置刷新监听器
	 * @param refreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Even a null listener turns pulling on; notifyRefresh then skips the call.
		enabled = true;
	}
}
