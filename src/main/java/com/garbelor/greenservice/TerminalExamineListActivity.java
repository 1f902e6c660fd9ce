/*
 * Lists exam papers filtered by the study type, child type, time and keyword that the launching
 * Intent carries. initList reads those extras, binds an ExamPaperAdapter to the shared papers list
 * and starts loadData. loadData calls getExamPages on a worker thread and forwards the
 * ResultHolder to a Handler, using its status as the message code: 0 means failure, 1 no data and
 * 2 data. Tapping a row opens the paper screen with that entity.
 */
package com.garbelor.greenservice;

import android.content.Intent;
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
import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.ui.adapter.ExamPaperAdapter;
import com.garbelor.greenservice.utils.LogUtils;
import com.garbelor.greenservice.utils.ResultHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.taptwo.android.widget.MyXListView;

/**
 * Title: TerminalExamineListActivity<br>
 * Description: 终端试卷 Listing Activity<br>
 */
public class TerminalExamineListActivity extends BaseActivity implements MyXListView.IXListViewListener{
	
	private MyXListView listView;

	private ExamPaperAdapter adapter;

	private int pageIndex = 1;// 当前页码

	/**
	 * The filter fields are read from Intent extras in initList and passed unchanged to every
	 * fetch; each is null if its extra is absent.
	 */
	private String studyTypeId;

	private String childTypeId;

	private String time;

	private String keyWord;
	
	private List<ExamPaperEntity> papers = new ArrayList<ExamPaperEntity>();

	/**
	 * Set to true when a load fails.
	 */
	private boolean failed;

	/**
	 * 加载数据
	 * 
	 * @param lvw
	 *            异步加载失败提示控件
	 * @param isInvisibleLvw
	 *            是否需要隐藏view
	 **/
	private void loadData(final View lvw, boolean isInvisibleLvw) {
		// Bound to the calling UI thread, so all changes to papers and the list view happen there.
		Handler handler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				// Stale rows are cleared only on the first page, and the list footer shows the
				// load-failed state.
				case 0:// fail
					LogUtils.debug("pm", "fail!!!");
					if (pageIndex == 1) {
						papers.clear();
						adapter.notifyDataSetChanged();
					}
					failed = true;
					listView.showLoadFailed();
					break;
				// Unlike the failure case, this clears the rows whatever the page is.
				case 1:// no data
					LogUtils.debug("pm", "no data!!!");
					papers.clear();
					adapter.notifyDataSetChanged();
					break;
				// Rows are replaced on the first page and appended otherwise. A full batch of 20
				// leaves load-more unchanged, while 19 or fewer disables it.
				case 2:
					ResultHolder result = (ResultHolder) msg.obj;
					if (result != null && result.extra != null) {
						@SuppressWarnings("unchecked")
						List<ExamPaperEntity> extra = (List<ExamPaperEntity>) result.extra;
						if (extra != null && extra.size() > 0) {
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
					}
					break;
				default:
					break;
				}
				// This common finish hides the loading view and ends the pull gesture that matches
				// pageIndex.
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
				super.run();
				HctController controller = new HctController(TerminalExamineListActivity.this);
				try {
					ResultHolder rs = controller.getExamPages(studyTypeId,
							childTypeId, time, keyWord);
					// The status is used directly as the message code; any value other than 0, 1
					// or 2 falls to the default branch, which only hides the loading view and ends
					// the pull gesture.
					handler.sendMessage(handler.obtainMessage(rs.status, rs));
				} catch (Exception e) {
					// Any exception, including a null result, is reported as a failure.
					handler.sendEmptyMessage(0);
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

		View view = findViewById(R.id.lyt_default_content);
		listView = (MyXListView) view.findViewById(R.id.lst_default_list);
		// Both pull gestures start disabled, and the Handler never turns them back on.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new ExamPaperAdapter(this, papers, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TerminalExamineListActivity.this,
						TerminalPaperActivity.class);
				// List positions are one ahead of papers; position 1 opens papers.get(0).
				ExamPaperEntity entity = papers.get(position-1);
				intent.putExtra("PagerEntity", entity);
				startActivity(intent);
			}
		});
		loadData(view.findViewById(R.id.lyt_default_list_load), true);
	}

	/**
	 * 初始化标题栏布局视图
	 **/
	private void initTitle() {
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.exam_papers_title));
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
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listView.setRefreshTime(format.format(new Date(System
				.currentTimeMillis())));
		// Resetting to 1 makes the Handler replace the rows.
		pageIndex = 1;
		loadData(getLoadingView(), false);
	}

	/**
	 * 加载更多实现
	 **/
	@Override
	public void onLoadMore() {
		// A value above 1 makes the Handler append the batch and call stopLoadMore.
		pageIndex++;
		loadData(getLoadingView(), false);
	}

	/**
	 * 基础生命周期实现
	 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terminal_study_list);
		applyBackground();

		initList();

		initTitle();
		registerFinishReceiver();
	}
}
