/*
 * Lists downloaded video parts and keeps their progress current. onCreate loads the rows from
 * VideoDownloadDao on a worker thread, registers two broadcast receivers and binds
 * VideoDownloaderService; onDestroy unregisters both receivers and unbinds with the same
 * connection object. The progress receiver forwards a URL and progress value to the adapter,
 * throttled unless the broadcast asks for a state switch, and the parts receiver redraws the list.
 * Both receivers act through downloadAdapter, which stays null until a non-empty load succeeds.
 */
package com.garbelor.greenservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.zalrorix.reader.network.VideoDownloaderConnection;
import cn.zalrorix.reader.network.VideoDownloaderService;

import com.garbelor.greenservice.database.VideoDownloadDao;
import com.garbelor.greenservice.model.VideoTypeEntity.VideoDetailEntity.VideoPartEntity;
import com.garbelor.greenservice.ui.adapter.VideoDownloadAdapter;
import com.garbelor.greenservice.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class VideoDownloadActivity extends BaseActivity {

	/**
	 * Set only after a non-empty successful load; a failed load shows a separate empty adapter
	 * that is not stored here.
	 */
	private VideoDownloadAdapter	downloadAdapter;
	private DownloadUpdateReceiver	updateReceiver;
	private DownloadPartsReceiver	partsReceiver;

	/**
	 * Time in ms of the last throttled progress update; it is shared by all URLs, so one busy
	 * download can delay updates for another.
	 */
	private long					lastUpdateTime		= 0;
	/**
	 * Minimum gap in ms between progress updates that arrive without the state switch flag.
	 */
	private final long				updateInterval		= 2000;

	public class DownloadUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String downloadUrl = intent.getStringExtra("download_url");
			int progress = intent.getIntExtra("progress", 0);
			boolean switchState = intent.getBooleanExtra("switch.download.state", false);
			// the list may not be shown yet or may have failed to load
			if (downloadAdapter == null) {
				return;
			}
			// A state switch is applied immediately; plain progress is applied at most once per
			// interval. With updates at 5000, 6500 and 7100 ms, the 6500 one is dropped because
			// only 1500 ms passed, and 7100 passes with 2100 ms.
			if (switchState) {
				downloadAdapter.updateProgress(downloadUrl, progress);
			} else {
				if (!switchState && System.currentTimeMillis() - lastUpdateTime > updateInterval) {
					lastUpdateTime = System.currentTimeMillis();
					downloadAdapter.updateProgress(downloadUrl, progress);
				}
			}
		}
	}

	public class DownloadPartsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only notifies the adapter; the row list is not reloaded from VideoDownloadDao.
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void loadDownloads() {
		View view = findViewById(R.id.lyt_parent);
		final PullToRefreshListView listView = (PullToRefreshListView) view.findViewById(R.id.lst_default_list);
		final View loadingView = view.findViewById(R.id.lyt_default_list_load);

		final Handler loadHandler = new Handler() {

			@Override
			public void dispatchMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					// 失败
					List<VideoPartEntity> failList = new ArrayList<VideoPartEntity>();
					listView.setAdapter(new VideoDownloadAdapter(VideoDownloadActivity.this, failList, listView));
					break;
				case 2:
					List<VideoPartEntity> videoList = (List<VideoPartEntity>) msg.obj;
					// A null or empty result sets no adapter, leaving the list blank and
					// downloadAdapter as it was.
					if (videoList != null && !videoList.isEmpty()) {
						downloadAdapter = new VideoDownloadAdapter(VideoDownloadActivity.this, videoList, listView);
						listView.setAdapter(downloadAdapter);
					}
					break;
				}
				loadingView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				super.dispatchMessage(msg);
			};

		};
		loadingView.setVisibility(View.VISIBLE);
		new Thread() {

			@Override
			public void run() {
				try {
					// The database read runs off the main thread; only the Handler touches the
					// views.
					VideoDownloadDao videoDao = new VideoDownloadDao(getApplicationContext());
					List<VideoPartEntity> videoList = videoDao.queryAll();
					loadHandler.sendMessage(loadHandler.obtainMessage(2, videoList));
				} catch (Exception e) {
					loadHandler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			};

		}.start();
	}

	private void registerUpdateReceiver() {
		updateReceiver = new DownloadUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.zalrorix.intent.action.videoshelf.download.update");
		registerReceiver(updateReceiver, intentFilter);
	}

	private void initTitleBar() {
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.video_downloader_title));
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void registerPartsReceiver() {
		partsReceiver = new DownloadPartsReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.zalrorix.intent.action.videoshelf.download.update.parts");
		registerReceiver(partsReceiver, intentFilter);
	}

	private void bindDownloaderService() {
		Intent service = new Intent();
		service.setClass(this, VideoDownloaderService.class);
		// unbindService in onDestroy must receive this same connection instance.
		// downloaderConnection always returns the single downloader field.
		bindService(service, downloaderConnection(), BIND_AUTO_CREATE);
	}

	private VideoDownloaderConnection	downloader	= new VideoDownloaderConnection();

	public VideoDownloaderConnection downloaderConnection() {
		return downloader;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_history);
		applyBackground();//设置选择的背景皮肤
		initTitleBar();
		// Receivers and the service binding are set up after the load starts; onDestroy releases
		// each of them, so every registration here needs a matching release there.
		loadDownloads();
		registerUpdateReceiver();
		registerPartsReceiver();
		bindDownloaderService();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
		unregisterReceiver(partsReceiver);
		unbindService(downloaderConnection());
	}
}
