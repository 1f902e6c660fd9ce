/*
 * Closes the activity after five minutes without a call to onActivity. Each call cancels the
 * pending task and schedules a fresh FinishListener on a single daemon thread. The constructor
 * starts the first countdown, and shutdown cancels it and stops the executor.
 */
package com.garbelor.greenservice.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * @Description
 * Finishes the provided activity after a period of inactivity.
 */
public final class InactivityTimer {

  private final Activity activity;
  /**
   * Daemon threads do not keep the JVM from exiting.
   */
  private final ScheduledExecutorService inactivityTimer = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
  private ScheduledFuture<?> inactivityFuture = null;

  public InactivityTimer(Activity activity) {
    this.activity = activity;
    onActivity();
  }

  public void onActivity() {
    cancel();
    // 60 * 5 = 300 seconds; finish() then runs on the timer thread.
    inactivityFuture = inactivityTimer.schedule(new FinishListener(activity), 60 * 5L, TimeUnit.SECONDS);
  }

  private void cancel() {
    if (inactivityFuture != null) {
      inactivityFuture.cancel(true);
      inactivityFuture = null;
    }
  }

  public void shutdown() {
    cancel();
    inactivityTimer.shutdown();
  }

  private static final class DaemonThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable);
      thread.setDaemon(true);
      return thread;
    }
  }

}
