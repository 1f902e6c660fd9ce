/*
 * Bundles one action, finishing the held activity, behind the dialog cancel and click callbacks
 * and Runnable, so the same object can close the activity from a dialog or a scheduled task.
 */
package com.garbelor.greenservice.decoding;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * @Description
 * Simple listener that finishes the given activity.
 */
public final class FinishListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable {

  private final Activity activityToFinish;

  public FinishListener(Activity activityToFinish) {
    this.activityToFinish = activityToFinish;
  }

  public void onCancel(DialogInterface dialogInterface) {
    run();
  }

  public void onClick(DialogInterface dialogInterface, int i) {
    run();
  }

  public void run() {
    activityToFinish.finish();
  }

}
