/*
 * Base activity that reports each screen's resume and pause to the analytics agent and offers
 * three opt-in behaviours to subclasses. A rightward horizontal swipe finishes the activity unless
 * rightScroll is false. initSkinLayout paints the root layout from the stored skin.
 * initFinshExamineActivityReceiver makes the activity finish when the matching broadcast arrives,
 * and onDestroy unregisters that receiver.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.garbelor.greenservice.utils.ThemeStoreUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ParentActivity extends Activity{
	
	private Context mContext;
	
	/**
	 * Subclasses set this false to turn off swipe-to-finish; touch events still reach
	 * super.dispatchTouchEvent either way.
	 */
	protected boolean rightScroll = true ;
	 /**
     * 记录手指按下时的横坐标。
     */
    private float xDown; 
    /**
     * 记录手指按下時的纵坐标。
     */
    private float yDown ; 
    /**
     * 记录手指移动时的横坐标。
     */
    private float xMove;
    /**
     * 记录手指移动时的纵坐标。
     */
    private float yMove;
    /**
     * 用于计算手指滑动的速度。
     */
    private VelocityTracker mVelocityTracker;
    /**
     * 滑动的最小距离 swipe移动的最小距离
     */
    private static final int XDISTANCE_MIN = 130;
    /**
     * 滑动的最大距离 only 当上下滑动的距离不大于这个值才会允许滑动  （不允许斜着滑动时的最大纵向误差是这个值）
     */
    private static final int YDISTANCE_MIN = 100;
    /**
     * 限定的最大的滑动速度
     */
    private static final int YSPEED_MIN = 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Kept for the analytics calls in onPause and onResume.
		mContext = this;
		super.onCreate(savedInstanceState);
		Log.d("温馨提示", "你现在看到的activity是："+getClass().getSimpleName());
	}
	/**
	 *初始化主题皮肤
	 */
    protected void initSkinLayout(){
    	// Must run after setContentView with a layout that has lyt_parent. Order of choice: a
    	// stored skin resource id, then an existing skin image file, then the default background.
    	// A file that fails to decode leaves the background unchanged.
    	View parentLyt = (View) findViewById(R.id.lyt_parent);
    	int id = ThemeStoreUtil.getSkinId(this);
		if(id != -1){
			parentLyt.setBackgroundResource(id);
		}else{
			String filePath = ThemeStoreUtil.getSkinFilePath(ParentActivity.this);
			if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
				try {
					Drawable db  =  new BitmapDrawable(getResources(),filePath);
					parentLyt.setBackgroundDrawable(db);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				parentLyt.setBackgroundResource(R.drawable.ic_default_activity_bg);
			}
		}
    }
    
    @Override
    protected void onPause() {
    	MobclickAgent.onPause(mContext);
    	super.onPause();
    }

    @Override
    protected void onResume() {
    	MobclickAgent.onResume(mContext);
    	super.onResume();
    }
    
    /**
	 * explain:若此时正弹出考试对话框，则要将此对话框结束
	 */
	protected final String FINISH_EXAMINE_ACTIVITY_ACTION = "finish_examine_activity_action";
	protected FinshExamineActivityReceiver mFinishExamineActivityReceiver;
	protected void initFinshExamineActivityReceiver(){
		mFinishExamineActivityReceiver = new FinshExamineActivityReceiver();
		IntentFilter intentFilter = new IntentFilter(FINISH_EXAMINE_ACTIVITY_ACTION);
		// Once registered, any broadcast with FINISH_EXAMINE_ACTIVITY_ACTION finishes this
		// activity, so every activity that called this closes at the same time.
		registerReceiver(mFinishExamineActivityReceiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		// Only unregisters if initFinshExamineActivityReceiver was called, since unregistering a
		// receiver that was never registered throws.
		if(mFinishExamineActivityReceiver!=null){
			unregisterReceiver(mFinishExamineActivityReceiver);
		}
		super.onDestroy();
	}
	
	public class FinshExamineActivityReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			ParentActivity.this.finish();
		}
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    if(rightScroll){
	    	   createVelocityTracker(event);
	    	   switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			            // Raw coordinates are screen-relative, so the measured distance does not
			            // depend on which view was touched.
			            xDown = event.getRawX();
			            yDown = event.getRawY();
			            break;
			        case MotionEvent.ACTION_MOVE:
			            xMove = event.getRawX();
			            yMove = event.getRawY();
			            //滑动的距离
			            int distanceX = (int) (xMove - xDown);
			            int distanceY = (int) (yMove - yDown);
			            //获取顺时速度
			            int ySpeed = getScrollVelocity();
			            //当滑动的距离> 最小距离 并且纵向距离小于 最大允许剧里就ok 
			            if (distanceX > XDISTANCE_MIN &&
			            ((distanceY < YDISTANCE_MIN) && (distanceY > -YDISTANCE_MIN))
			            && ySpeed < YSPEED_MIN ) {
			            	// Finishes only on a rightward move. E.g. down at (100,500) and move
			            	// to (250,540) gives distanceX 150 > 130 and distanceY 40 within ±100,
			            	// so it finishes if the vertical speed is under 1000 px/s; a leftward
			            	// move gives a negative distanceX and never finishes.
			            	finish();
			            } 
			            break;
			        case MotionEvent.ACTION_UP:
			            // The tracker is released on lift; the next event obtains a fresh one.
			            recycleVelocityTracker();
			            break;
			        default:
			        	break;
	    	   }
	    }
	    return super.dispatchTouchEvent(event);
	}
	 /**
     * 创建VelocityTracker对象，并将触摸content界面的滑动事件加入到VelocityTracker当中。
     * @param event
     */
    private void createVelocityTracker(MotionEvent event) { 
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }
    private int getScrollVelocity() {
        // Units of 1000 give pixels per second; only the size of the vertical speed counts, so a
        // fast up or down movement blocks the swipe.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getYVelocity();
        return Math.abs(velocity);
    }
}
