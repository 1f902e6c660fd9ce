/*
 * Pages through learning materials from the server with pull-to-refresh and load-more, and keeps
 * the download state shown in the rows up to date. initList reads filter extras from the Intent
 * and starts loadData, which fetches page pageIndex on a worker thread and maps the result status
 * to message 0, 1 or 2. The Handler then replaces or appends rows in studies. A failure sets
 * failed so that the next onLoadMore retries the same page. DownloadReceiver is registered in
 * onCreate and unregistered in onDestroy; it passes download URLs to the adapter, with progress
 * updates throttled.
 */
package com.garbelor.greenservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.StudyEntity;
import com.garbelor.greenservice.ui.adapter.StudyAdapter2;
import com.garbelor.greenservice.utils.ResultHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.taptwo.android.widget.MyXListView;

/**
 * Title: TerminalLearningListActivity<br>
 * Description: 终端学习资料 Listing Activity<br>
 */
public class TerminalLearningListActivity extends BaseActivity implements
		MyXListView.IXListViewListener {
	private MyXListView listView;

	private StudyAdapter2 adapter;

	private int pageIndex = 1;// 当前页码

	private String studyTypeId;

	private String childTypeId;

	private String time;

	private String keyWord;

	private String themeWord;

	private List<StudyEntity> studies = new ArrayList<StudyEntity>();

	/**
	 * Set by the Handler on failure and cleared by onRefresh and onLoadMore; while it is true,
	 * load-more requests the same page again instead of the next one.
	 */
	private boolean failed;

	private DownloadReceiver receiver;
	
	/**
	 * Time of the last progress broadcast that was applied. Another is ignored unless more than
	 * reloadInterval has passed: with a last time of 10000 ms, one at 11500 is dropped and one at
	 * 12001 is applied.
	 */
	private long lastReceiveTime = 0L;
	
	private final long reloadInterval = 2000L;

	/**
	 * 加载数据
	 * 
	 * @param lvw
	 *            异步加载失败提示控件
	 * @param isInvisibleLvw
	 *            是否需要隐藏view
	 **/
	private void loadData(final View lvw, boolean isInvisibleLvw) {
		// Bound to the calling UI thread, so studies and the views change only there.
		Handler handler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case 0:// fail
					if (pageIndex == 1) {
						studies.clear();
						adapter.notifyDataSetChanged();
					}
					failed = true;
					listView.showLoadFailed();
					break;
				// On later pages the rows already loaded are kept and only the gesture is stopped.
				case 1:// no data
					if (pageIndex == 1) {
						studies.clear();
						adapter.notifyDataSetChanged();
					}
					break;
				case 2:
					ResultHolder result = (ResultHolder) msg.obj;
					if (result != null && result.extra != null) {
						@SuppressWarnings("unchecked")
						List<StudyEntity> extra = (List<StudyEntity>) result.extra;
						if (extra != null && extra.size() > 0) {
							// A first-page result turns load-more back on, since an earlier short
							// batch may have turned it off. If the same batch has fewer than 20
							// items, the next line turns it off again.
							if (pageIndex <= 1) {
								studies.clear();
								listView.setPullLoadEnable(true);
							}
							studies.addAll(extra);
							if (extra.size() < 20) {
								listView.setPullLoadEnable(false);// 没有更多数据
							}
						} else {
							listView.setPullLoadEnable(false);// 没有更多数据
						}
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
				lvw.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (pageIndex == 1) {
					listView.stopRefresh();
				} else {
					listView.stopLoadMore();
				}
				super.dispatchMessage(msg);
			}
		};
		if (isInvisibleLvw) {
			lvw.setVisibility(View.VISIBLE);
		}
		new Thread() {
			@Override
			public void run() {
				HctController controller = new HctController(
						TerminalLearningListActivity.this);
				try {
					// The page number is sent as a string, so pageIndex 3 becomes "3".
					ResultHolder rs = controller.getStudyDataPage(studyTypeId,
							childTypeId, time, themeWord, keyWord, "1",
							pageIndex + "");
					// Any status other than 1 or 2 is treated as a failure, which makes the next
					// load-more retry this page.
					if (rs.status == 2) {
						handler.sendMessage(handler.obtainMessage(2, rs));
					} else if (rs.status == 1) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * 初始化列表布局视图
	 **/
	private void initList() {
		studyTypeId = getIntent().getStringExtra("studyTypeId");
		childTypeId = getIntent().getStringExtra("childTypeId");
		time = getIntent().getStringExtra("time");
		keyWord = getIntent().getStringExtra("keyWord");
		themeWord = getIntent().getStringExtra("themeWord");

		View view = findViewById(R.id.lyt_default_content);
		listView = (MyXListView) view.findViewById(R.id.lst_default_list);
		// Both gestures start enabled here, unlike the other list screens.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new StudyAdapter2(this, studies, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TerminalLearningListActivity.this,
						TerminalStudyDetailActivity.class);
				StudyEntity entity = studies.get(position - 1);
				intent.putExtra("StudyEntity", entity);
				startActivity(intent);
			}
		});
		loadData(view.findViewById(R.id.lyt_default_list_load), true);
	}

	/**
	 * 初始化标题栏布局视图
	 **/
	private void initTitle() {
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.train_learning_materials));
		((ImageButton) findViewById(R.id.btn_back))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	/**
	 * 异步加载控件
	 **/
	private View getLoadingView() {
		View view = findViewById(R.id.lyt_default_content);
		return view.findViewById(R.id.lyt_default_list_load);
	}

	private void registerDownloadReceiver() {
		receiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.zalrorix.intent.action.bookshelf.download.update");
		registerReceiver(receiver, filter);
	}
	
	public class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// download_url names the row to update, and the switch flag marks a broadcast that
			// ends a download.
			String url =  intent.getStringExtra("download_url");
			boolean isTerminate = intent.getBooleanExtra("switch.download.state", false);
			// Broadcasts that end a download skip the throttle, so the final state is always
			// applied.
			if (isTerminate) {
				adapter.refreshDownloadedState(url);
				return;
			}
			
			// 限制刷新频率
			if (!isTerminate) {
				if ((System.currentTimeMillis() - lastReceiveTime) > reloadInterval) {
					lastReceiveTime = System.currentTimeMillis();
					adapter.refreshDownloadedState(url);
				}
			}
		}
	}

	/**
	 * 下拉刷新实现
	 **/
	@Override
	public void onRefresh() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listView.setRefreshTime(format.format(new Date(System
				.currentTimeMillis())));
		pageIndex = 1;
		// A refresh always starts again from page 1, so the failure flag from an earlier page no
		// longer applies.
		failed = false;
		loadData(getLoadingView(), false);
	}

	/**
	 * 加载更多实现
	 **/
	@Override
	public void onLoadMore() {
		// Moves to the next page, or retries the same page after a failure; the handler appends
		// that page's results.
		if (!failed) {
			pageIndex++;
		}
		failed = false;
		loadData(getLoadingView(), false);
	}

	/**
	 * 基础生命周期实现
	 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_list);
		applyBackground();
		// The receiver uses the adapter that initList creates; broadcasts are delivered on the
		// main thread, so onReceive cannot run before onCreate returns.
		initTitle();
		registerDownloadReceiver();
		initList();
	}

	@Override
	protected void onDestroy() {
		// Unregistered only if onCreate got as far as registering it.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
