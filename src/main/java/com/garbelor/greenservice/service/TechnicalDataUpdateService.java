/*
 * Runs a book sync on a worker thread and reports its outcome to the UI through a broadcast. On
 * first install it first fetches the book data version on another worker thread, then starts the
 * sync, and saves that version only after the sync succeeds. Each worker posts a Message to a
 * Handler whose what value is 2 for success and 0 otherwise. The fields firstInstall and
 * versionCodeEntity carry state from onStart and the version fetch through to the sync handler.
 * The service stops itself after the sync handler runs or after a failed version fetch.
 */
package com.garbelor.greenservice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.garbelor.greenservice.DownloadManagerActivityV2;
import com.garbelor.greenservice.dao.DataSynchronizer;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.DataVersionCodeEntity;
import com.garbelor.greenservice.utils.BookStateStore;
import com.garbelor.greenservice.utils.DataVersionStore;
import com.garbelor.greenservice.utils.LogUtils;
import com.garbelor.greenservice.utils.ResultHolder;

/**
 * Syncs the book library in the background. It broadcasts action "com.garbelor.greenservice"
 * with a boolean "state" extra: true on success, false otherwise.
 */
public class TechnicalDataUpdateService extends Service {

	/**
	 * Assigned in onStart from a static field of DownloadManagerActivityV2, then given to
	 * DataSynchronizer and HctController.
	 */
	Context context;
	private boolean firstInstall = false;
	private DataVersionCodeEntity versionCodeEntity;

	private Thread idleThread = new Thread() {
		@Override
		public void run() {
		}
	};

	/**
	 * The default implementation forwards to onStart, where the work begins.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		context = DownloadManagerActivityV2.currentActivity;
		LogUtils.info("TechnicalDataUpdateService----onStart",
				"-------------------");
		// On first install the book data version is fetched first, and the book sync starts only
		// after that succeeds. Otherwise the sync starts straight away, as after a restart of the
		// killed service, which brings no intent.
		firstInstall = intent != null && intent.getBooleanExtra("isFirstInstall", false);
		if (firstInstall) {
			LogUtils.info("TechnicalDataUpdateService----onStart", "首次安装");
			LogUtils.debug("dddddddd", "k-2");
			loadVersionCode(context);
		} else {
			syncBooksAndNotify();
		}

		super.onStart(intent, startId);
	}

	@Override
	public void onLowMemory() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	// 更新技术资料库
	private void syncBooksAndNotify() {
		// 数据同步的结果获取
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder ret = new ResultHolder();
				// An exception in the worker leaves msg.what at its default of 0, so it is
				// reported as a failure just like a non-2 status.
				switch (msg.what) {
				case 0:
					LogUtils.debug("dddddd", "请求超时");
					Intent intent = new Intent();
					intent.setAction("com.garbelor.greenservice");
					intent.putExtra("state", false);
					getApplicationContext().sendBroadcast(intent);
					break;
				case 2:
					LogUtils.info("TechnicalDataUpdateService",
							"getAllBooksWithAllChildSeriesAndDbSerieName" + "更新成功");
					// 向广播发送更新指令
					HctApplication.syncProgress = 100;
					Intent intent1 = new Intent();
					intent1.setAction("com.garbelor.greenservice");
					intent1.putExtra("state", true);
					getApplicationContext().sendBroadcast(intent1);
					LogUtils.info("state状态", "状态已经发送");
					// On first install, versionCodeEntity was set by the version handler before
					// that handler started this sync. The version is stored only when the sync
					// succeeds.
					if (firstInstall) {
						DataVersionStore.setBookDataVersion(
								getApplicationContext(),
								versionCodeEntity.versionCode);
					}
					break;
				}
				// Runs after either outcome, so each start of the service performs a single sync.
				stopSelf();
			}
		};

		// 从网络获取数据
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					DataSynchronizer dataUpdate = new DataSynchronizer(context);
					BookStateStore.setUpdateBookOpen(getApplication(), true);
					LogUtils.debug("dddddddd", "k0");
					ResultHolder ret = dataUpdate.syncBooks(true);

					// Only status 2 counts as success. Any other status, such as 1, is mapped to
					// 0.
					if (ret.status == 2) {
						msg.what = ret.status;
						msg.obj = ret;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);

			}
		};
		thread.start();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 获取技术资料版本号，成功后更新技术资料库
	 * 
	 * @param context
	 */
	public void loadVersionCode(Context context) {

		// 数据同步的结果获取
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder ret = new ResultHolder();
				switch (msg.what) {
				case 0:
					// Clears any version left from earlier, then broadcasts failure and stops, so
					// the book sync is never started.
					versionCodeEntity = null;
					// the download manager's progress dialog waits for a result: report the failure
					Intent intent = new Intent();
					intent.setAction("com.garbelor.greenservice");
					intent.putExtra("state", false);
					getApplicationContext().sendBroadcast(intent);
					stopSelf();
					break;
				case 2:
					// On success the version entity travels in the ResultHolder's extra field, and
					// the book sync starts only after it has been stored.
					ret = (ResultHolder) msg.obj;
					versionCodeEntity = (DataVersionCodeEntity) ret.extra;
					LogUtils.debug("dddddddd", "k-1");
					syncBooksAndNotify();
					break;

				}

			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				HctController hctController;
				// If HctController construction or the request throws, msg.what stays 0 and the
				// handler treats it as a failure.
				try {
					hctController = new HctController(context);
					ResultHolder ret = hctController.getBookDataVersionCode();
					if (ret.status == 2) {
						msg.what = ret.status;
						msg.obj = ret;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);

			}
		};
		thread.start();

	}
	
}
