/*
 * Lists install records for the bar code passed in the "barCodeId" extra, fetched for the
 * logged-in person on a background thread. initListView reads the bar code, binds
 * RecordListAdapter to the shared installInfos list and triggers the first load. loadData runs
 * HctController.getSetupInfoList off the UI thread and posts the outcome to a Handler created on
 * the calling thread, which updates the list, the loading view and the list view. onRefresh and
 * onLoadMore reset or advance pageIndex, which decides whether incoming rows replace or extend
 * installInfos and which list animation is stopped.
 */
package com.garbelor.greenservice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.MachineSearchEntity;
import com.garbelor.greenservice.ui.adapter.RecordListAdapter;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.taptwo.android.widget.MyXListView;

/**
 * 设备安装信息
 */
public class InstallInfosActivity extends BaseActivity implements
		MyXListView.IXListViewListener {
	private RecordListAdapter adapter;
	private MyXListView listView;
	private int pageIndex = 1;
	private String barCode;
	/**
	 * Serves as the adapter's data; it is changed only inside the handler, on the thread that
	 * called loadData, and each change is followed by notifyDataSetChanged.
	 */
	private List<MachineSearchEntity> installInfos = new ArrayList<MachineSearchEntity>();

	/**
	 * 读取数据
	 */
	private void loadData(final View view, boolean showLoading) {
		// Message 0 signals a failed request and message 2 carries the ResultHolder. Both fall
		// through to the shared tail that hides the loading view and stops the list's refresh or
		// load-more state.
		final Handler handler = new Handler() {
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (pageIndex == 1) {
						installInfos.clear();
						adapter.notifyDataSetChanged();
					}
					break;
				case 2:
					ResultHolder result = (ResultHolder) msg.obj;
					if (result == null || result.extra == null) {
						break;
					}
					List<MachineSearchEntity> list = (List<MachineSearchEntity>) result.extra;
					if (list != null && list.size() > 0) {
						if (pageIndex <= 1) {
							installInfos.clear();
						}
						installInfos.addAll(list);
						// A page shorter than 20 rows is taken as the last one: with 15 rows
						// returned, the rows are appended and pull-to-load is switched off.
						if (list.size() < 20)
							listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(false);
					}
					adapter.notifyDataSetChanged();
					break;
				}
				view.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (pageIndex == 1) {
					listView.stopRefresh();
				} else {
					listView.stopLoadMore();
				}
				super.dispatchMessage(msg);
			}
		};
		// Only the first load from initListView shows the loading view; refresh and load-more pass
		// false.
		if (showLoading) {// 显示加载更多进度条
			view.setVisibility(View.VISIBLE);
		}
		new Thread() {
			@Override
			public void run() {
				HctController controller = new HctController(
						InstallInfosActivity.this);
				try {
					ResultHolder result = controller.getSetupInfoList(barCode,
							LoginResultStore.getLoginResult(
									InstallInfosActivity.this).personId);
					handler.sendMessage(handler.obtainMessage(2, result));
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// Read before loadData is called, since the background thread uses barCode for the
		// request.
		barCode = getIntent().getStringExtra("barCodeId");
		View parentLayout = findViewById(R.id.lyt_default_content);
		listView = (MyXListView) parentLayout
				.findViewById(R.id.lst_default_list);
		listView.setPullRefreshEnable(false);// 不显示刷新功能
		listView.setPullLoadEnable(false);// 不显示加载更多
		listView.setXListViewListener(this);
		adapter = new RecordListAdapter(this, installInfos);
		listView.setAdapter(adapter);
		View loadingView = parentLayout
				.findViewById(R.id.lyt_default_list_load);
		loadData(loadingView, true);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.setupinfo_title));
		ImageButton imbtBack = (ImageButton) findViewById(R.id.btn_back);
		imbtBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * 获得LoadingView
	 */
	private View getLoadingView() {
		View parentLayout = findViewById(R.id.lyt_default_content);
		View loadingView = parentLayout
				.findViewById(R.id.lyt_default_list_load);
		return loadingView;
	}

	@Override
	public void onRefresh() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listView.setRefreshTime(format.format(new Date()));
		this.pageIndex = 1;
		loadData(getLoadingView(), false);
	}

	@Override
	public void onLoadMore() {
		this.pageIndex++;
		loadData(getLoadingView(), false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_list);
		applyBackground();
		initTitleBar();
		initListView();
		registerFinishReceiver();
	}
}
