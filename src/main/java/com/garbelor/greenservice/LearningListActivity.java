/*
 * Shows a paged list of study materials, filtered by the category, subcategory and search key
 * passed in the launching intent. Each load runs the controller query on a background thread and
 * posts the result to a Handler that updates the shared studyEntities list and the list control on
 * the main thread. Pull-to-refresh resets pageIndex to 1 and pulling up increments it, so both the
 * worker and the handler read the same field to decide between replacing and appending. A download
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, refreshes per-item
 * download state through the adapter.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.StudyEntity;
import com.garbelor.greenservice.ui.adapter.StudyAdapter;
import com.garbelor.greenservice.utils.ResultHolder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.taptwo.android.widget.MyXListView;

public class LearningListActivity extends BaseActivity implements
		MyXListView.IXListViewListener {
	private MyXListView listView;// 学习资料列表控件
	private int pageIndex = 1;// 页序号

	private List<StudyEntity> studyEntities = new ArrayList<StudyEntity>();// 加载的资料数据列表
	private StudyAdapter adapter;// 下载资料列表adapter
	private DownloadReceiver downloadReceiver;// 文件下载更新广播

	private String studyTypeId;// 资料分类编号
	private String childTypeId;// 资料分类下子分类编号
	private String searchKey;// 搜索关键字

	private long lastDownloadTime = 0;// 上次响应下载广播的时间
	private final long downloadInterval = 2000;// 下载广播响应间隔

	/**
	 * 加载数据
	 * 
	 * @param progressView
	 * @param isDefaultLoad
	 */
	private void loadData(final View progressView, boolean isDefaultLoad) {
		// Created on the calling thread, so it handles messages on that thread's looper; what 0
		// means the query threw, and what 2 carries the ResultHolder.
		Handler handler = new Handler() {
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// A failed first page empties the list and shows the failure state; a failed
					// later page keeps what is already shown.
					if (pageIndex == 1) {// 刷新列表的时候清空数据
						studyEntities.clear();// 清空数据源
						adapter.notifyDataSetChanged();// 更新列表
						listView.showLoadFailed();
					}
					break;
				case 2:
					ResultHolder holder = (ResultHolder) msg.obj;
					// A null holder or extra leaves the data unchanged, but the progress view is
					// still hidden and the refresh or load-more state is still stopped below.
					if (holder != null && holder.extra != null) {
						@SuppressWarnings("unchecked")
						List<StudyEntity> data = (List<StudyEntity>) holder.extra;// 数据列表
						if (data != null && data.size() > 0) {
							// Only page 1 replaces the old rows; later pages are appended after
							// them.
							if (pageIndex <= 1) {
								studyEntities.clear();
								listView.setPullLoadEnable(true);
							}
							studyEntities.addAll(data);
							// A full page of 20 rows keeps load-more on, while a page of 15 means
							// no further page is expected and turns it off.
							if (data.size() < 20) {// 当获取的数据所小于每页显示的数目，则禁止继续向下加载
								listView.setPullLoadEnable(false);
							}
						} else {// 返回数据为空
							listView.setPullLoadEnable(false);
						}
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
				progressView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (pageIndex == 1) {
					listView.stopRefresh();
				} else {
					listView.stopLoadMore();
					// For example, a failure while loading page 3 sets pageIndex back to 2, so the
					// next pull-up increments it to 3 and asks for the same page again.
					if (msg.what == 0) {// 加载失败时回退页序号，下次重新加载该页
						pageIndex--;
					}
				}
				super.dispatchMessage(msg);
			}
		};
		// Only the first load shows the progress view here; for refresh and load-more the list
		// control shows its own indicator.
		if (isDefaultLoad) {
			progressView.setVisibility(View.VISIBLE);// 滑到底部的时候已经显示
		}
		new Thread() {
			Message message;

			public void run() {
				HctController controller = new HctController(
						LearningListActivity.this);
				try {
					// pageIndex is read when this worker runs, so onRefresh and onLoadMore must
					// set it before calling loadData.
					ResultHolder holder = controller
							.getStudyDataListWithEvaluation(studyTypeId,
									childTypeId, searchKey, "1", pageIndex + "");
					message = handler.obtainMessage(2, holder);
					handler.sendMessage(message);
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 初始化学习资料列表
	 */
	private void initListView() {

		studyTypeId = getIntent().getStringExtra("studyTypeId");// 获取父分类ID
		childTypeId = getIntent().getStringExtra("childtypeId");// 获取分类ID
		searchKey = getIntent().getStringExtra("searchKey");// 获取搜索关键字

		View containerView = findViewById(R.id.lyt_default_content);// 列表内容界面
		listView = (MyXListView) containerView
				.findViewById(R.id.lst_default_list);// 获取学习资料列表

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		adapter = new StudyAdapter(this, studyEntities, listView);// 初始化下载列表
		listView.setAdapter(adapter);// 设置下载列表adapter

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(LearningListActivity.this,
						StudyDetailActivity.class);
				intent.putExtra("StudyEntity",
						(Serializable) studyEntities.get(position - 1));
				startActivity(intent);
			}
		});
		loadData(containerView.findViewById(R.id.lyt_default_list_load), true);
	}

	/**
	 * 初始化顶部标题栏
	 * 
	 */
	private void initTitleBar() {
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.train_learning_materials));

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取内容加载布局界面
	 * 
	 * @return
	 */
	private View getLoadingView() {
		View containerView = findViewById(R.id.lyt_default_content);// 列表容器界面
		View progressView = containerView
				.findViewById(R.id.lyt_default_list_load);
		return progressView;
	}

	/**
	 * 注册文件下载刷新广播
	 * 
	 */
	private void registerDownloadReceiver() {
		downloadReceiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.zalrorix.intent.action.bookshelf.download.update");
		registerReceiver(downloadReceiver, filter);
	}

	/**
	 * 文件下载刷新广播
	 */
	public class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String downloadUrl = intent.getStringExtra("download_url");
			boolean isFinished = intent.getBooleanExtra(
					"switch.download.state", false);
			// Finished downloads always refresh the row, so the final state is never dropped by
			// the throttle below.
			if (isFinished) {// 下载完成
				adapter.refreshDownloadStatus(downloadUrl);
			} else if (!isFinished) {
				// Progress updates pass at most once per 2000 ms; with the last update at 10000
				// ms, one at 11500 ms is skipped and one at 12001 ms is applied. The first update
				// always passes because lastDownloadTime starts at 0.
				if (System.currentTimeMillis() - lastDownloadTime > downloadInterval) {
					lastDownloadTime = System.currentTimeMillis();
					// 刷新下载列表
					adapter.refreshDownloadStatus(downloadUrl);
				}
			}
		}
	}

	// 刷新列表数据
	@Override
	public void onRefresh() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listView.setRefreshTime(format.format(new Date()));
		// Resetting to 1 makes the handler replace the rows and call stopRefresh instead of
		// stopLoadMore.
		pageIndex = 1;
		loadData(getLoadingView(), false);
	}

	// 加载列表数据
	@Override
	public void onLoadMore() {
		++pageIndex;
		loadData(getLoadingView(), false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_list);

		applyBackground();
		initTitleBar();
		registerDownloadReceiver();// 注册文件下载监听广播
		initListView();
	}

	@Override
	protected void onDestroy() {
		if (downloadReceiver != null) {
			// The null check skips unregistering if onCreate never reached
			// registerDownloadReceiver.
			unregisterReceiver(downloadReceiver);
		}
		super.onDestroy();
	}
}
