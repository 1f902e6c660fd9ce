package com.garbelor.greenservice.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.garbelor.greenservice.CaptureActivity;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * @Description
 * Thread that runs the decoding handler on its own looper, using the configured decode hints.
 */
final class DecodeThread extends Thread {

  private final CaptureActivity activity;
  private final Hashtable<DecodeHintType, Object> hints;
  // Handler only responsible for decoding
  private Handler handler;
  private final CountDownLatch decodeLatch;

  DecodeThread(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet, ResultPointCallback resultPointCallback) {
    this.activity = activity;
    // Released once, in run(), after the handler is created; getHandler() waits on it so callers
    // never race the thread's startup.
    decodeLatch = new CountDownLatch(1);
    hints = new Hashtable<DecodeHintType, Object>(3);
    // Data format, which types of bar code supported.
    if (decodeFormats == null || decodeFormats.isEmpty()) {
      decodeFormats = new Vector<BarcodeFormat>();
      decodeFormats.addAll(BarcodeFormats.firstFormats);
      decodeFormats.addAll(BarcodeFormats.secondFormats);
      decodeFormats.addAll(BarcodeFormats.thirdFormats);
    }
    hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    if (characterSet != null) {
      hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }
    hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
  }

  /**
   * Get the handler for this thread.
   * 
   * @return handler
   */
  Handler getHandler() {
    try {
      // Blocks until run() has assigned the handler. If interrupted, it returns early and the
      // handler may still be null.
      decodeLatch.await();
    } catch (InterruptedException ie) {
      // no-op
    }
    return handler;
  }

  @Override
  public void run() {
    // Must come before the DecodeHandler is created, because a Handler binds to the looper of the
    // thread that builds it.
    Looper.prepare();
    handler = new DecodeHandler(activity, hints);
    // Counted down only after the handler field is set, so waiters in getHandler() see it.
    decodeLatch.countDown();
    Looper.loop();
  }

}
