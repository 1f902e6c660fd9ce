/*
 * Shows the list of watched video parts and plays one when tapped. loadHistory reads all parts
 * from VideoPartDao on a worker thread and posts them to a Handler on the main thread, which sets
 * the adapter and the click listener. playVideo opens a downloaded file when VideoDownloadDao
 * reports it done, and otherwise streams the part's URL, asking first when Wi-Fi is not connected.
 */
package com.garbelor.greenservice;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.database.VideoDownloadDao;
import com.garbelor.greenservice.database.VideoPartDao;
import com.garbelor.greenservice.model.VideoTypeEntity.VideoDetailEntity.VideoPartEntity;
import com.garbelor.greenservice.ui.adapter.VideoHistoryAdapter;
import com.garbelor.greenservice.ui.widget.PullToRefreshListView;
import com.garbelor.greenservice.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoHistoryActivity extends BaseActivity {

	private void loadHistory() {
		View view = findViewById(R.id.lyt_parent);
		final PullToRefreshListView listView = (PullToRefreshListView) view
				.findViewById(R.id.lst_default_list);
		final View loadingView = view.findViewById(R.id.lyt_default_list_load);

		// Created on the main thread during onCreate, so its messages are handled there: 0 for a
		// failed query, 2 carrying the list.
		final Handler loadHandler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void dispatchMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					// 失败
					List<VideoPartEntity> failList = new ArrayList<VideoPartEntity>();
					VideoHistoryAdapter videoAdapter = new VideoHistoryAdapter(
							getApplicationContext(), failList, listView);
					listView.setAdapter(videoAdapter);
					break;
				case 2:
					final List<VideoPartEntity> videoList = (List<VideoPartEntity>) msg.obj;
					// A null or empty result sets neither adapter nor listener, so the list stays
					// blank.
					if (videoList != null && !videoList.isEmpty()) {
						videoAdapter = new VideoHistoryAdapter(
								getApplicationContext(), videoList, listView);
						listView.setAdapter(videoAdapter);
						listView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// The clicked position is one ahead of the list index, so
										// row 1 plays videoList element 0.
										playVideo(videoList
												.get(position - 1));
									}
								});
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

			public void run() {
				try {
					VideoPartDao videoDao = new VideoPartDao(VideoHistoryActivity.this);
					List<VideoPartEntity> videoList = videoDao.queryAll();
					loadHandler.sendMessage(loadHandler.obtainMessage(2,
							videoList));
				} catch (Exception e) {
					loadHandler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			};

		}.start();
	}

	private void playVideo(final VideoPartEntity part) {
		VideoDownloadDao downloadDao = new VideoDownloadDao(
				getApplicationContext());
		Intent intent;
		if (downloadDao.isDownloadDone(part)) {
			intent = new Intent("android.intent.action.VIEW");
			String videoFileName = "file://"
					+ VideoPartEntity.makeVideoFileName(part,
							getApplicationContext());
			intent.setDataAndType(Uri.parse(videoFileName), "video/*");
		} else {
			// Without Wi-Fi, playback waits for the user: confirm streams the URL, cancel only
			// closes the dialog, and the early return skips the start below.
			if (!AppUtil.isWifiConnected(getApplicationContext())) {
				new AlertDialog.Builder(this,
						R.style.Theme_AppCompat_Light_Dialog_Alert)
						.setMessage(getString(R.string.video_dialog_network_3g_wran))
						.setTitle(getString(R.string.dialog_default_title_hint))
						.setNegativeButton(getString(R.string.dialog_cancel_hint),
								null)
						.setPositiveButton(getString(R.string.dialog_confirm_hint),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent(
												"android.intent.action.VIEW");
										intent.setDataAndType(
												Uri.parse(part.videoUrl),
												"video/*");
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
								}).create()
						.show();
				return;
			}

			intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(Uri.parse(part.videoUrl), "video/*");
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void initTitleBar() {
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.video_history_title));
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares its layout with the download list screen, reusing lyt_parent, lst_default_list
		// and the loading view ids.
		setContentView(R.layout.activity_video_history);
		applyBackground();//设置选择的背景皮肤
		initTitleBar();
		// loadHistory runs once per creation, so the list does not refresh on resume.
		loadHistory();
	}
}
