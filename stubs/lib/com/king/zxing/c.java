/*
 * Stands in for the capture helper of the camera scanner library (com.king.zxing), which is not served at the
 * API the app calls. Written from its caller (CustomActivity2). The camera is a device: this stand-in opens
 * none and leaves the preview surface plain. What the camera sees is handed in with showFrame(Bitmap) (by a
 * test, or any other stand-in for the device's camera); while the screen is resumed each frame is decoded
 * for real with ZXing core (com.king.zxing.a.a). On a result the helper beeps and vibrates as set, gives the
 * text to the callback, and unless the callback returns true puts it into the result intent as
 * "SCAN_RESULT" with RESULT_OK and (when not scanning continuously) finishes the screen.
 */
package com.king.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.king.zxing.camera.FrontLightMode;

/**
 * 扫码助手：跟随界面的生命周期开始、停止识别
 */
public class c {
	/** 结果放进返回 Intent 时用的键 */
	private static final String SCAN_RESULT = "SCAN_RESULT";

	private static final Object FRAME_LOCK = new Object();
	/** 相机（设备替身）当前看到、还没识别的画面 */
	private static Bitmap pendingFrame;

	private final Activity activity;
	private final SurfaceView surfaceView;
	private final ViewfinderView viewfinderView;
	private final View torchView;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private h callback;
	private boolean playBeep;
	private boolean vibrate;
	private boolean supportVerticalCode;
	private boolean fullScreenScan;
	private boolean continuousScan;
	private FrontLightMode frontLightMode = FrontLightMode.AUTO;
	private volatile boolean scanning;
	private Thread decodeThread;
	private ToneGenerator toneGenerator;

	public c(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View torchView) {
		this.activity = activity;
		this.surfaceView = surfaceView;
		this.viewfinderView = viewfinderView;
		this.torchView = torchView;
	}

	/** 相机（设备替身）看到的画面；扫码界面在前台时会被识别 */
	public static void showFrame(Bitmap frame) {
		synchronized (FRAME_LOCK) {
			pendingFrame = frame;
			FRAME_LOCK.notifyAll();
		}
	}

	/** 扫到码时的回调 */
	public c a(h callback) {
		this.callback = callback;
		return this;
	}

	/** 跟随 onCreate：补光灯按钮点一下开、再点一下关 */
	public void a() {
		if (torchView != null) {
			torchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setSelected(!v.isSelected());
				}
			});
		}
	}

	/** 跟随 onResume：开始识别 */
	public void b() {
		if (torchView != null) {
			torchView.setVisibility(frontLightMode == FrontLightMode.OFF ? View.GONE : View.VISIBLE);
			torchView.setSelected(frontLightMode == FrontLightMode.ON);
		}
		viewfinderView.setScanning(true);
		startDecoding();
	}

	/** 跟随 onPause：停止识别，关补光灯 */
	public void c() {
		stopDecoding();
		viewfinderView.setScanning(false);
		if (torchView != null) {
			torchView.setSelected(false);
		}
	}

	/** 跟随 onDestroy */
	public void d() {
		stopDecoding();
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	/** 跟随 onTouchEvent：真机上双指缩放相机，替身没有相机可缩放 */
	public boolean a(MotionEvent event) {
		return false;
	}

	/** 扫到码时响一声 */
	public c b(boolean playBeep) {
		this.playBeep = playBeep;
		return this;
	}

	/** 扫到码时振动 */
	public c e(boolean vibrate) {
		this.vibrate = vibrate;
		return this;
	}

	/** 补光灯模式 */
	public c a(FrontLightMode frontLightMode) {
		this.frontLightMode = frontLightMode;
		return this;
	}

	/** 也识别竖着的一维码 */
	public c c(boolean supportVerticalCode) {
		this.supportVerticalCode = supportVerticalCode;
		return this;
	}

	/** 识别整个画面，不只是扫码框里的部分 */
	public c d(boolean fullScreenScan) {
		this.fullScreenScan = fullScreenScan;
		return this;
	}

	/** 连续扫码：扫到后不关闭界面，接着扫 */
	public c a(boolean continuousScan) {
		this.continuousScan = continuousScan;
		return this;
	}

	private void startDecoding() {
		if (scanning) {
			return;
		}
		scanning = true;
		decodeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				decodeLoop();
			}
		}, "scan-decode");
		decodeThread.start();
	}

	private void stopDecoding() {
		scanning = false;
		if (decodeThread != null) {
			decodeThread.interrupt();
			decodeThread = null;
		}
	}

	private void decodeLoop() {
		while (scanning) {
			Bitmap frame;
			synchronized (FRAME_LOCK) {
				while (scanning && pendingFrame == null) {
					try {
						FRAME_LOCK.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!scanning) {
					return;
				}
				frame = pendingFrame;
				pendingFrame = null;
			}
			final String text = com.king.zxing.a.a.a(fullScreenScan ? frame : viewfinderPart(frame), supportVerticalCode);
			if (text != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						onResult(text);
					}
				});
			}
		}
	}

	/** 画面铺满预览区时落在扫码框里的那部分 */
	private Bitmap viewfinderPart(Bitmap frame) {
		int width = surfaceView.getWidth() > 0 ? surfaceView.getWidth() : viewfinderView.getWidth();
		int height = surfaceView.getHeight() > 0 ? surfaceView.getHeight() : viewfinderView.getHeight();
		if (width == 0 || height == 0) {
			return frame;
		}
		Rect box = viewfinderView.getFrame();
		float scaleX = frame.getWidth() / (float) width;
		float scaleY = frame.getHeight() / (float) height;
		int left = Math.max(0, (int) (box.left * scaleX));
		int top = Math.max(0, (int) (box.top * scaleY));
		int right = Math.min(frame.getWidth(), (int) (box.right * scaleX));
		int bottom = Math.min(frame.getHeight(), (int) (box.bottom * scaleY));
		if (right <= left || bottom <= top) {
			return frame;
		}
		return Bitmap.createBitmap(frame, left, top, right - left, bottom - top);
	}

	private void onResult(String text) {
		if (!scanning) {
			return;
		}
		if (!continuousScan) {
			stopDecoding();
		}
		if (playBeep) {
			if (toneGenerator == null) {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
			}
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(200);
			}
		}
		if (callback != null && callback.a(text)) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(SCAN_RESULT, text);
		activity.setResult(Activity.RESULT_OK, intent);
		if (!continuousScan) {
			activity.finish();
		}
	}
}
