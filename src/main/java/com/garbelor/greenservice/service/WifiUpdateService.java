/*
 * Runs an automatic update chain when the wifi-refresh flag is set: series, then machines, then
 * columns, then books. Each step runs on its own worker thread. Each step's main-thread Handler
 * starts the next step only when the status is 2. A failed status or an exception at any step ends
 * the chain without any message. The column step also ends the chain before books when the book
 * list is marked as initialised. A successful book sync shows a centred long toast.
 */
package com.garbelor.greenservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.DataSynchronizer;
import com.garbelor.greenservice.utils.BookStateStore;
import com.garbelor.greenservice.utils.WifiFreshStateStore;
import com.garbelor.greenservice.utils.ResultHolder;

/**
 * 数据自动更新的Service
 **/
public class WifiUpdateService extends Service {

	private Thread idleThread = new Thread() {
		@Override
		public void run() {
		}
	};

	/**
	 * The default implementation forwards to onStart, which decides whether to begin the chain.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.w("WifiUpdateService----onStart",
				"-------------------");

		// 如果wifi重连刷新标志存在，则开始自动刷新数据
		if (WifiFreshStateStore.isWifiFreshState(getApplicationContext())) {
			Log.d("WifiUpdateService", "开始自动更新");
			Log.i("hh", "开始自动更新");
			this.updateSeries();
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

	// 从网络获取数据并刷新界面
	// 自动更新的顺序：Series series机型，machines 子系列，columns 专栏，books 手册
	// 获取最新Series数据
	private void updateSeries() {

		// 数据同步的结果获取
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder ret = new ResultHolder();

				// Only 2 is handled. A failure, or the default 0 left by an exception, matches no
				// case and the chain stops here.
				switch (msg.what) {
				case 2:
					Log.d("WifiUpdateService", "getAllSeries" + "更新成功");
					updateMachines();
					break;
				}

			}
		};
		// 从网络获取数据
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					DataSynchronizer dataUpdate = new DataSynchronizer(
							getApplicationContext());
					// Every step in this chain passes false, whereas TechnicalDataUpdateService
					// passes true to syncBooks.
					ResultHolder ret = dataUpdate.syncSeries(false);
					if (ret.status == 2) {
						msg.what = ret.status;
						// The ResultHolder is attached to the message, but no handler in this
						// class reads msg.obj.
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

	// 从网络获取数据并刷新界面
	// 自动更新的顺序：Series series机型，machines 子系列，columns 专栏，books 手册
	// 获取最新Machine数据
	private void updateMachines() {

		// 数据同步的结果获取
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder ret = new ResultHolder();

				switch (msg.what) {
				case 2:
					Log.d("WifiUpdateService", "getAllMachines" + "更新成功");
					// Columns start only after machines report status 2.
					updateColumns();
					break;
				}

			}
		};
		// 从网络获取数据
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					DataSynchronizer dataUpdate = new DataSynchronizer(
							getApplicationContext());
					ResultHolder ret = dataUpdate.syncMachines(false);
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

	// 更新专栏和更新Columns

	private void updateColumns() {

		// 数据同步的结果获取
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder ret = new ResultHolder();

				switch (msg.what) {
				case 2:
					boolean isInitFinished = BookStateStore
							.isBookListInitFinished(getApplicationContext());
					// Once the book list is marked as initialised, the chain ends after columns,
					// so books are not synced and no toast is shown.
					if (isInitFinished) {
						return;

					}
					Log.d("WifiUpdateService", "getAllColumns" + "更新成功");
					updateBooks();

					break;
				}

			}
		};
		// 从网络获取数据
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					DataSynchronizer dataUpdate = new DataSynchronizer(
							getApplicationContext());
					ResultHolder ret = dataUpdate.syncColumns(false);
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

	// 技术资料Toast信息
	private void showUpdateToast() {
		// A Toast with a custom view needs a looper thread; it is called only from the books
		// handler, which runs on the main thread.
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		// The layout is inflated with a null parent because the toast owns the view.
		View view = inflater.inflate(R.layout.wifi_update_toast, null);
		toast.setView(view);
		toast.show();
	}

	// 更新技术资料库
	private void updateBooks() {

		// 数据同步的结果获取
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder ret = new ResultHolder();

				switch (msg.what) {
				case 2:
					Log.d("WifiUpdateService",
							"getAllBooksWithAllChildSeriesAndDbSerieName"
									+ "更新成功");
					// The toast is shown only when the last link, the book sync, reports status 2.
					showUpdateToast();
					break;
				}

			}
		};
		// 从网络获取数据
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					DataSynchronizer dataUpdate = new DataSynchronizer(
							getApplicationContext());
					// The final step of the chain, reached only if series, machines and columns
					// all succeeded.
					ResultHolder ret = dataUpdate.syncBooks(false);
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

}
