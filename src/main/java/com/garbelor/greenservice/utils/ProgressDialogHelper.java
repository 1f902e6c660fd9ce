/*
 * Shows a Dialog whose round bar follows HctApplication.syncProgress once a second and closes
 * itself at 100. Callers chain the constructor, createDialog, optional setters, startProgress and
 * show2; createDialog must come before any method touching the dialog or bar. Most fields are
 * static, so all instances share one dialog, context and flag set; dismissing runs resetState,
 * which nulls the context, so a fresh constructor call is needed before the next createDialog.
 */
package com.garbelor.greenservice.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.service.HctApplication;

/**
 * Customized dialog style
 */

public class ProgressDialogHelper {

  /**
   * resetState clears titleShown, mContext, indeterminate and showProgress; the other static
   * fields keep their values across dialogs.
   */
  private static boolean titleShown = false;
  private static Context mContext;
  private static boolean    indeterminate;
  private static NumberProgressBar      progressBarWidget;
  private static boolean    showProgress;
  private static RoundProgressBarWidthNumber      roundProgressBar;
  /**
   * Doubles as seconds left for message 0 and as the progress limit for message 1.
   */
  private static int        countdown;
  private static int        currentProgress;
  private static TextView   titleView;
  private static Dialog     dialog;    //默认弹出框
  private        Display    display;//  屏幕宽高
  private        TextView   messageView;
  private        boolean    messageVisible = false;
  private        boolean    hasLoaded      = false;
  private        boolean    hasCustomView  = false;
  private        boolean    titleVisible   = false;

  /**
   * Message 0 counts countdown down once a second and dismisses at zero. Message 1 polls
   * HctApplication.syncProgress once a second and dismisses at 100 or more.
   */
  Handler handler = new Handler() {
      public void handleMessage(android.os.Message msg) {
          if (msg.what == 0) {
              if (countdown > 0) {
                  countdown--;
                  handler.sendEmptyMessageDelayed(0, 1000);
              } else {
                  handler.removeMessages(0);
                  dialog.dismiss();
              }
          } else if (msg.what == 1) {
              // currentProgress is only set in startProgress, so e.g. startProgress(100) with the
              // bar at 0 keeps polling until syncProgress reaches 100, while a count no higher
              // than the starting progress dismisses at once.
              if (currentProgress < countdown) {
                  if (indeterminate) {
                      progressBarWidget.setProgress(5);
                  } else {
                      percent = HctApplication.syncProgress;
                      Log.i("i", "当前i//////" + percent);
                      roundProgressBar.setProgress(percent);
                      // The next poll is queued before the 100 check, which is why removeMessages
                      // below is needed to cancel it.
                      handler.sendEmptyMessageDelayed(1 , 1000);
                      if(percent >= 100) {
                          handler.removeMessages(1);
                          dialog.dismiss();
                          LogUtils.i("HCTAPP", "HctApplication.syncProgress" + HctApplication.syncProgress);
                          // Resets the shared value to 1 so a later run does not finish on its
                          // first poll.
                          HctApplication.syncProgress = 1;
                          return;
                      }
                  }
              } else {
                  handler.removeMessages(1);
                  dialog.dismiss();
              }
          }
          super.handleMessage(msg);
      };
  };

  int percent = 0;




  public ProgressDialogHelper(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    display = windowManager.getDefaultDisplay();
    mContext = context;
  }
  private void showWaitForUpdateToast(Context mContext) {
    Toast.makeText(mContext, "请等待更新完成", Toast.LENGTH_SHORT).show();
  }
  private void refreshViewVisibility() {
    // With none of the four flags set, their starting state, the message view shows the default
    // loading text.
    if (!messageVisible && !titleShown && !hasCustomView &&!hasLoaded ) {
      messageView.setText("正在加载数据...请等待");
      messageView.setVisibility(View.VISIBLE);
    }
    if (messageVisible) {
      messageView.setVisibility(View.VISIBLE);
    }
    if (titleShown) {
      titleView.setVisibility(View.VISIBLE);
    }
    if (titleVisible) {
      titleView.setVisibility(View.VISIBLE);
    }
    if (indeterminate) {
      if (titleShown) {
          progressBarWidget.setVisibility(View.VISIBLE);
      } else {
          progressBarWidget.setVisibility(View.VISIBLE);
      }
    }
    if (showProgress) {
      if (titleShown) {
          roundProgressBar.setVisibility(View.VISIBLE);
      } else {
          roundProgressBar.setVisibility(View.VISIBLE);
      }
    }
    // Set each time show2 runs, so any dismissal, by the handler or otherwise, runs resetState.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {
        resetState();
      }
    });
  }

  public ProgressDialogHelper setDimAmount(double Amount) {

      return this;
  }

  public ProgressDialogHelper createDialog(int style) {
    // Inflates with the static mContext, which resetState nulls; the message view and round bar
    // start hidden until show2 applies the flags.
    View view = LayoutInflater.from(mContext).inflate(R.layout.view_alertdialog, null);
    messageView = (TextView) view.findViewById(R.id.view_alertdialog_textview_title);
    messageView.setVisibility(View.GONE);
    roundProgressBar = (RoundProgressBarWidthNumber) view.findViewById(R.id.view_alertdialog_RoundProgressBarWidthNumber);
    roundProgressBar.setVisibility(View.GONE);


    dialog = new Dialog(mContext, style);
    dialog.setContentView(view);
    if (style == R.style.ActionListDialogStyle) {
      Window window = dialog.getWindow();
      window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
      WindowManager.LayoutParams lp = window.getAttributes();
      lp.x = 0;
      lp.y = 0;
      window.setAttributes(lp);
    }
    return this;
  }

  /**
   * 设置反回键监听
   * @param context
   * @return
   */
  public ProgressDialogHelper setBackKeyHandler(final Context context) {
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every back event with repeat count 0 is consumed and shows the wait toast, so Back
            // cannot close the dialog; held-key repeats return false and get default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                showWaitForUpdateToast(context);
                return true;
            } else {
                return false;
            }
        }
    });
    return this;
  }

  public ProgressDialogHelper setCancelableOnTouchOutside(boolean value) {
    dialog.setCanceledOnTouchOutside(value);
    return this;
  }

  /**
   * Flags are applied and the dismiss listener set before the dialog appears.
   */
  public void show2() {
    refreshViewVisibility();
    dialog.show();
  }

  /**
   * count becomes both the bar's max and the limit checked by message 1, which is sent at once
   * rather than after a delay.
   */
  public ProgressDialogHelper startProgress(int count) {
    showProgress = true;
    roundProgressBar.setMax(count);
    roundProgressBar.setIndeterminate(false);
    roundProgressBar.getProgress();
    currentProgress = roundProgressBar.getProgress();
    countdown = count;
    handler.sendEmptyMessage(1);
    return this;
  }

  /**
   * Also runs from the dismiss listener; removing both message kinds stops the countdown and
   * polling loops.
   */
  public void resetState() {
    titleShown = false;
    mContext = null;
    indeterminate = false;
    showProgress = false;
    handler.removeMessages(0);
    handler.removeMessages(1);
    dialog.dismiss();
  }

}
