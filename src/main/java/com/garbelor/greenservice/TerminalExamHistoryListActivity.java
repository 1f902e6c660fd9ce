/*
 * Shows the signed-in person's exam history in a list that merges exam papers stored on the device
 * for that person with records fetched from the server. onCreate registers a broadcast receiver,
 * sets the title, then calls initList, which binds an adapter to the shared papers list and starts
 * loadData. loadData collects both sources on a worker thread and posts the merged list to a
 * Handler, and the Handler is the only place that changes papers and refreshes the list. Receiving
 * the refresh broadcast runs initList again, which rebuilds the adapter and reloads.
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
import com.garbelor.greenservice.dao.TerminalExamDao;
import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.ui.adapter.ExamHistoryAdapter;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.taptwo.android.widget.MyXListView;

/**
 * Title: TerminalExamHistoryListActivity<br>
 * Description: 终端考试历史 Listing Activity<br>
 */
public class TerminalExamHistoryListActivity extends BaseActivity implements
		MyXListView.IXListViewListener {

	
	private MyXListView listView;

	private ExamHistoryAdapter adapter;

	/**
	 * The Handler reads this to choose between replacing and appending, and between stopRefresh
	 * and stopLoadMore; 1 means the first page.
	 */
	private int pageIndex = 1;// 当前页码

	/**
	 * Backs the adapter and the item click handler, so row lookups index straight into it.
	 */
	private List<ExamPaperEntity> papers = new ArrayList<ExamPaperEntity>();

	/**
	 * 加载数据（本地缓存试卷与网络考试记录合并）
	 * 
	 * @param lvw
	 *            异步加载失败提示控件
	 * @param isInvisibleLvw
	 *            是否需要隐藏view
	 **/
	private void loadData(final View lvw, boolean isInvisibleLvw) {
		// Created with no Looper, so it runs on the thread that calls loadData (the UI thread for
		// every caller here); that makes it the one place where papers and the views are touched.
		Handler handler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				// Sent only when the network call threw and no local papers were found; stale rows
				// are cleared only on the first page.
				case 0:// fail

					if (pageIndex == 1) {
						papers.clear();
						adapter.notifyDataSetChanged();
					}
					break;
				// obj is the merged local plus server list; it replaces the rows on the first page
				// and is appended otherwise. For example, 5 local and 12 server papers give 17,
				// which is under 20, so load-more is switched off.
				case 2:
					@SuppressWarnings("unchecked")
					List<ExamPaperEntity> extra = (List<ExamPaperEntity>) msg.obj;
					if (extra != null && !extra.isEmpty()) {
						if (pageIndex <= 1)
							papers.clear();
						papers.addAll(extra);
						if (extra.size() < 20) {
							listView.setPullLoadEnable(false);// 没有更多数据
						}
					} else {
						listView.setPullLoadEnable(false);// 没有更多数据
					}
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				// This runs for every message, so the loading view is hidden and the matching pull
				// gesture ends whatever the outcome.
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
		// Only the first load shows the loading view; refresh and load-more use the list's own
		// indicators.
		if (isInvisibleLvw) {
			lvw.setVisibility(View.VISIBLE);
		}
		// The DAO and network calls run off the UI thread; this thread builds its own list and
		// hands it over in a Message instead of touching papers.
		new Thread() {
			@Override
			public void run() {
				List<ExamPaperEntity> list = new ArrayList<ExamPaperEntity>();
				LoginResultEntity loginEntity = LoginResultStore
						.getLoginResult(TerminalExamHistoryListActivity.this);
				String personId = loginEntity.personId;

				TerminalExamDao examDao = new TerminalExamDao(
						TerminalExamHistoryListActivity.this);
				List<ExamPaperEntity> localList = examDao
						.listPapersByPersonId(personId);
				// Local papers are added first, so they come before server records in the merged
				// list.
				if (localList != null && !localList.isEmpty()) {
					list.addAll(localList);
				}

				HctController controller = new HctController(
								TerminalExamHistoryListActivity.this);
				try {
					// Only the extra list of the result is used; its status is not checked here.
					ResultHolder netResult = controller.getPersonRecords(loginEntity.personId);
					@SuppressWarnings("unchecked")
					List<ExamPaperEntity> infos = (List<ExamPaperEntity>)netResult.extra;
					if (infos != null && !infos.isEmpty()) list.addAll(infos);
					handler.sendMessage(handler.obtainMessage(2, list));
				} catch (Exception e) {
					// An exception from the network call still shows the local papers already
					// collected; message 0 is sent only when there are none.
					if (!list.isEmpty()) {
						handler.sendMessage(handler.obtainMessage(2, list));
					} else {
						handler.sendEmptyMessage(0);
					}
					e.printStackTrace();
				}

			};
		}.start();
	}

	/**
	 * 初始化列表布局视图
	 **/
	private void initList() {
		View view = findViewById(R.id.lyt_default_content);
		listView = (MyXListView) view.findViewById(R.id.lst_default_list);
		// Both pull gestures start disabled, and the Handler only ever disables load-more further.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new ExamHistoryAdapter(this, papers, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of papers; position 1 maps to papers.get(0).
				ExamPaperEntity paperEntity = papers.get(position - 1);
				// Only cached papers open the paper screen, carrying the entity under the
				// "PagerEntity" extra.
				if (paperEntity.paperType == ExamPaperEntity.PAPER_TYPE.TYPE_CACHE) {
					Intent intent = new Intent(
							TerminalExamHistoryListActivity.this,
							TerminalPaperActivity.class);
					ExamPaperEntity entity = papers.get(position - 1);
					intent.putExtra("PagerEntity", entity);
					startActivity(intent);
				} else {
					int isPass = paperEntity.isPass;
				}
			}
		});
		// The first load passes true so that the loading view is shown while data is fetched.
		loadData(view.findViewById(R.id.lyt_default_list_load), true);
	}

	/**
	 * 初始化标题栏布局视图
	 **/
	private void initTitle() {
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.exam_history_title));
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

	/**
	 * 下拉刷新实现
	 **/
	@Override
	public void onRefresh() {
		// The formatted current time is shown in the refresh header.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listView.setRefreshTime(format.format(new Date(System
				.currentTimeMillis())));
		// Resetting to 1 makes the Handler replace the rows and call stopRefresh.
		pageIndex = 1;
		loadData(getLoadingView(), false);
	}

	/**
	 * 加载更多实现
	 **/
	@Override
	public void onLoadMore() {
		// Any value above 1 makes the Handler append and call stopLoadMore.
		pageIndex++;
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

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerFreshReceiver();
		initTitle();
		initList();
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	private FreshDataReceiver receiver;

	private void registerFreshReceiver() {
		receiver = new FreshDataReceiver();
		// Only broadcasts with this action string reach the receiver.
		IntentFilter filter = new IntentFilter("fresh_history_data_action");
		registerReceiver(receiver, filter);
	}

	class FreshDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs the whole list setup again: a new adapter over the same papers list, new
			// listeners, and a reload with the loading view shown.
			initList();
		}

	}
}
