/*
 * Base screen class that gives every subclass shared behaviour: a rightward swipe that finishes
 * the screen, a double-press exit helper, a themed background loader, a broadcast receiver that
 * finishes the screen on demand, and analytics calls in onPause and onResume. The swipe check runs
 * in dispatchTouchEvent, so it sees each touch before any child view, and a subclass turns it off
 * by clearing swipeEnabled. Subclasses call registerFinishReceiver themselves, and onDestroy
 * unregisters it.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Toast;

import com.garbelor.greenservice.utils.ThemeStore;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 基础activity
 */

public class BaseActivity extends Activity {

	private float downX, downY;
	private float moveX, moveY;
	/**
	 * Created by trackTouch on the first event of a gesture and released on ACTION_UP.
	 */
	private VelocityTracker velocityTracker;

	protected boolean swipeEnabled = true;

	protected FinishReceiver finishReceiver;
	protected final String finishActionName = "finish_examine_activity_action";
	private Context activityContext;

	private long lastBackPressTime = 0L;


	/**
	 * Units of 1000 make the result pixels per second, with the sign dropped.
	 */
	private int computeYVelocity() {
		// 计算速度，这里1000表示, 1000毫秒内滑过的像素数目
		velocityTracker.computeCurrentVelocity(1000);
		int yVelocity = (int) velocityTracker.getYVelocity();

		return Math.abs(yVelocity);
	}

	private void recycleVelocityTracker() {
		velocityTracker.recycle();
		velocityTracker = null;
	}

	private void trackTouch(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	public void exitOnDoubleBack(Context context) {
		// The first press, or one more than 2000 ms after the last, only shows a toast and records
		// the time; e.g. presses at t and t+1500 ms exit, but t and t+2500 ms show the toast
		// twice.
		if (System.currentTimeMillis() - lastBackPressTime > 2000L) {

			Toast.makeText(context, getString(R.string.double_touch_exit_title) + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();

		} else {
			finish();
			System.exit(0);
		}
	}

	protected void applyBackground() {

		try{
			View contentView = findViewById(R.id.lyt_parent);

			int backId = ThemeStore.getThemeBackground(this);
			// -1 means the user's own picture. The theme name is then used as an image file path.
			if (backId != -1) {
				contentView.setBackgroundResource(backId);
			} else{

				String background = ThemeStore.getThemeName(this);
				// A blank name or a path with no file falls back to the default drawable.
				if (TextUtils.isEmpty(background) || (!new File(background).exists())) {
					contentView.setBackgroundResource(R.drawable.ic_default_activity_bg);
				} else{
					try{
						contentView.setBackgroundDrawable(new BitmapDrawable(getResources(), background));
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		} catch(Exception e){
			// Any failure, including a layout without lyt_parent, leaves the background unchanged
			// and only prints the stack trace.
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		if (!swipeEnabled) {

			return super.dispatchTouchEvent(event);
		}

		// Each event reaches the tracker before the switch, so computeYVelocity has data on
		// ACTION_MOVE.
		trackTouch(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// 记录手指按下的位置
			downX = event.getRawX();
			downY = event.getRawY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// 当手指移动的时候，计算手指滑过的距离
			moveX = event.getRawX();
			moveY = event.getRawY();
			int distanceX = (int) (moveX - downX);
			int distanceY = (int) (moveY - downY);

			int yVelocity = computeYVelocity();

			// 水平滑过的距离足够长，垂起的距离不大，移动速度不大，可以切回上一个页面
			if ((distanceX > 130) && (distanceY < 100) && (distanceY > -100) && yVelocity < 1000) {

				// Example: down at (50, 400), moved to (200, 440) at 300 px/s vertically gives dx
				// 150 and dy 40, so the screen finishes; a leftward swipe has negative dx and
				// never qualifies.
				finish();
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			// recycle velocityTracker
			recycleVelocityTracker();
			break;
		}

		// The event is always passed on, so child views still receive the touches of a swipe.
		return super.dispatchTouchEvent(event);
	}

	public class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	/**
	 * onDestroy unregisters the receiver only when this method has set finishReceiver.
	 */
	protected void registerFinishReceiver() {
		finishReceiver = new FinishReceiver();
		IntentFilter intentFilter = new IntentFilter(finishActionName);
		registerReceiver(finishReceiver, intentFilter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stored before super.onCreate so the analytics calls in onPause and onResume have a
		// context.
		activityContext = this;
		super.onCreate(savedInstanceState);
		Log.d("温馨提示", "你现在看到的activity是：" + this.getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// umeng 统计activity生命周期
		MobclickAgent.onPause(activityContext);

		super.onPause();
	}

	@Override
	protected void onResume() {

		// umeng 统计activity生命周期
		MobclickAgent.onResume(activityContext);

		super.onResume();
	}
}
