/*
 * Lets the user choose inner or outer storage for downloads, shown as a pair of check boxes that
 * mirror the saved code (0 inner, any other value outer). Tapping the unchecked row disables both
 * rows, shows that row's spinner and, on a new thread, copies the books and the video cache from
 * the other root to the chosen one. The thread reports 2 on success or 3 on an IOException to a
 * Handler built on the UI thread. That Handler re-enables both rows and, only on 2, saves the new
 * code and flips the boxes. With no mounted SD card, the outer row is hidden and code 0 is forced.
 */
package com.garbelor.greenservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SDCardUtils;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.DownloadCodeStore;
import com.garbelor.greenservice.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DownloadStoreSettingActivity extends BaseActivity {

	private void initHeader() {
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.download_stroe_setting_name));
		final ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initStorageOptions() {
		// The boxes work as a pair: every path below checks one and unchecks the other.
		final CheckBox inner_cb = (CheckBox) findViewById(R.id.cb_inner);
		final CheckBox outter_cb = (CheckBox) findViewById(R.id.cb_outter);
		// Any code other than 0 is shown as outer storage, for example 1 or 2.
		int downloadCode = DownloadCodeStore.getDownloadCode(getApplicationContext());
		if (downloadCode == 0) {
			inner_cb.setChecked(true);
			outter_cb.setChecked(false);
		} else {
			inner_cb.setChecked(false);
			outter_cb.setChecked(true);
		}
		// When no SD card is mounted, code 0 is saved and the outer row is hidden, so inner storage
		// is the only choice. The inner row gets the single-item background to match.
		if(!SDCardUtils.isSDCardEnableByEnvironment()){
			DownloadCodeStore.saveDownloadCode(DownloadStoreSettingActivity.this, 0);
			inner_cb.setChecked(true);
			outter_cb.setChecked(false);
			findViewById(R.id.lyt_download_outter_sd).setVisibility(View.GONE);
			findViewById(R.id.lyt_download_inner_sd).setBackgroundResource(R.drawable.btn_setting_single_item_layout);
		}
		List<String> cPaths = SDCardUtils.getMountedSDCardPath();
		Log.d("dddddd", cPaths.size() + "" + cPaths);
	// storagePaths needs at least as many slots as cPaths has entries, since the loop below writes
	// into it by index.
	final	String[] storagePaths = AppUtil.getStoragePaths(DownloadStoreSettingActivity.this);
		// Entries from getMountedSDCardPath() overwrite the start of storagePaths. Below, index 0 is the inner root
		// and index 1 the outer one.
		for(int i =0;i< cPaths.size();i++){
			storagePaths[i] = cPaths.get(i);
		}
		Log.d("dddddd","initWindow: " + storagePaths.length);

		final View innerLoading = findViewById(R.id.inner_loading);
		final  View innerLayout = findViewById(R.id.lyt_download_inner_sd);
		final View outterLoading = findViewById(R.id.outter_loading);
		final View outerLayout = findViewById(R.id.lyt_download_outter_sd);
		innerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the row that is already selected does nothing.
				if (!inner_cb.isChecked()) {
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 2) {
								// The new code is saved only after the copy succeeds; on message
								// 3, the boxes keep their old state and no toast is shown.
								DownloadCodeStore.saveDownloadCode(getApplicationContext(), 0);
								outerLayout.setClickable(true);
								innerLayout.setClickable(true);

								inner_cb.setChecked(true);
								outter_cb.setChecked(false);
								innerLoading.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(), getString(R.string.download_store_set_success), Toast.LENGTH_LONG).show();
							} else {
								outerLayout.setClickable(true);
								innerLayout.setClickable(true);
								innerLoading.setVisibility(View.GONE);
							}

						}
					};
					// Both rows stay unclickable until the handler answers, so a second copy
					// cannot start while one is running.
					innerLoading.setVisibility(View.VISIBLE);
					outerLayout.setClickable(false);
					innerLayout.setClickable(false);
					new HandlerThread("") {
						@Override
						public void run() {
							try {
								// 复制书籍和视频缓存到所选存储
								if (storagePaths!=null&&storagePaths.length>1) {
									// The copy runs from the outer root to the inner root: Books
									// under storagePaths[1] goes into storagePaths[0], then the
									// video cache goes into the inner cache folder. With fewer
									// than two paths the copy is skipped, and success is still
									// reported.
									FileUtils.copyFile(new File(storagePaths[1] + "/Books"),  new File(storagePaths[0]));
									FileUtils.copyFile(new File(storagePaths[1] + "/hct/gree/repair_service/cache/video/"), new File(storagePaths[0] + "/hct/gree/repair_service/cache"));
								}
								// Reached only when neither copy threw, so message 2 means both
								// copies finished.
								handler.sendEmptyMessage(2);
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(3);
							}
						}
					}.start();
				}
			}
		});
		// This mirrors the inner row, with code 1 and the copy running from storagePaths[0] to
		// storagePaths[1].
		outerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!outter_cb.isChecked()) {
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 2) {
								DownloadCodeStore.saveDownloadCode(getApplicationContext(), 1);
								outerLayout.setClickable(true);
								innerLayout.setClickable(true);
								outter_cb.setChecked(true);
								inner_cb.setChecked(false);
								outterLoading.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(), getString(R.string.download_store_set_success), Toast.LENGTH_LONG).show();
							} else {
								outerLayout.setClickable(true);
								innerLayout.setClickable(true);
								outterLoading.setVisibility(View.GONE);
							}

						}
					};
					outterLoading.setVisibility(View.VISIBLE);
					outerLayout.setClickable(false);
					innerLayout.setClickable(false);
					new HandlerThread("") {
						@Override
						public void run() {
							try {
								// 复制书籍和视频缓存到所选存储
								if (storagePaths!=null&&storagePaths.length>1) {
									FileUtils.copyFile( new File(storagePaths[0] + "/Books"),  new File(storagePaths[1]));
									FileUtils.copyFile(new File(storagePaths[0] + "/hct/gree/repair_service/cache/video/"), new File(storagePaths[1] + "/hct/gree/repair_service/cache"));
								}
								handler.sendEmptyMessage(2);
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(3);
							}
						}
					}.start();
				}
			}
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_setting);
		applyBackground();
		initHeader();
		initStorageOptions();
	}
}
