/*
 * Shows one series as a two-level list inside a single ListView: first its child series, then,
 * after a tap, the books of that child series. Both loads run HctController on a worker thread and
 * post one Message to a Handler created on the UI thread. The Message's what is 2 only when the
 * controller reports status 2; anything else, including an exception, shows the reload panel.
 * shownChildSerie records which level is on screen, so Back and the reload button either return to
 * the right level or repeat the right load.
 */
package com.garbelor.greenservice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.model.SerieListEntity.ChildSerieEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.ui.adapter.BookListAdapter;
import com.garbelor.greenservice.ui.adapter.CommonAdapter;
import com.garbelor.greenservice.ui.adapter.ViewHolder;
import com.garbelor.greenservice.utils.BookOpenHelper;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 系列下的子系列及其资料（DownloadManagerActivityV3点击系列进入，extras "id"、"seriename"）
 * 先列出子系列，点击子系列列出其资料，点击资料打开（未下载时询问下载）。
 */
public class ChildSeriesListActivity extends BaseActivity implements View.OnClickListener {
	ListView listView;
	Context context;
	LinearLayout loadingLayout;
	LinearLayout reloadLayout;
	private String serieId;
	private String serieName;
	/**
	 * 当前显示资料的子系列，为null时显示的是子系列列表
	 */
	private ChildSerieEntity shownChildSerie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manager_v3);
		context = this;
		serieId = getIntent().getStringExtra("id");
		serieName = getIntent().getStringExtra("seriename");
		initViews();
		loadChildSeries();
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyBackground();
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText(serieName);
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv);
		Button reloadButton = (Button) findViewById(R.id.btn_re);
		reloadButton.setOnClickListener(this);
		reloadLayout = (LinearLayout) findViewById(R.id.ll_re);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_ing);
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	private void showResult(boolean success) {
		loadingLayout.setVisibility(View.GONE);
		reloadLayout.setVisibility(success ? View.GONE : View.VISIBLE);
		listView.setVisibility(success ? View.VISIBLE : View.GONE);
	}

	/**
	 * 本地的子系列（childSeriesBooks表）
	 */
	private void loadChildSeries() {
		// Clearing this first marks the child-series level as shown, so Back from here finishes
		// and reload repeats this load.
		shownChildSerie = null;
		((TextView) findViewById(R.id.tv_title)).setText(serieName);
		showLoading();
		// Created on the calling UI thread, so handleMessage updates views there while the query
		// runs on the worker below.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					SerieEntity serie = (SerieEntity) ((ResultHolder) msg.obj).extra;
					// A series without children gives an empty list instead of a null that the
					// adapter would receive.
					showChildSeries(serie.childList != null ? serie.childList : new ArrayList<ChildSerieEntity>());
					showResult(true);
				} else {
					showResult(false);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ResultHolder holder = new HctController(context).getSerieWithChildren(serieId);
					if (holder.status == 2) {
						msg.what = holder.status;
						msg.obj = holder;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Always sent, even after an exception; a bare Message has what 0, which the
				// handler shows as the reload panel.
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void showChildSeries(final List<ChildSerieEntity> childSeries) {
		listView.setAdapter(new CommonAdapter<ChildSerieEntity>(this, childSeries, R.layout.item_download_manager_v3) {
			@Override
			public void convert(ViewHolder helper, ChildSerieEntity item, int position) {
				helper.setText2(R.id.tv, item.childSeriesName);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The closure keeps the list that was passed in, so position maps straight to the
				// child series shown in that row.
				loadBooks(childSeries.get(position));
			}
		});
	}

	/**
	 * 子系列下的资料（本地books表）
	 */
	private void loadBooks(final ChildSerieEntity childSerie) {
		// Set before loading, so a failed load still lets reload retry this child series and Back
		// return to the series list.
		shownChildSerie = childSerie;
		((TextView) findViewById(R.id.tv_title)).setText(childSerie.childSeriesName);
		showLoading();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					// 没有资料时extra为null
					List<BookEntity> books = (List<BookEntity>) ((ResultHolder) msg.obj).extra;
					showBooks(books != null ? books : new ArrayList<BookEntity>());
					showResult(true);
				} else {
					showResult(false);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Books are looked up by both the parent series id and the child series id.
					ResultHolder holder = new HctController(context).loadChildSeriesBooks(serieId, childSerie.childSeriesId);
					if (holder.status == 2) {
						msg.what = holder.status;
						msg.obj = holder;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void showBooks(final List<BookEntity> books) {
		// The adapter is given the ListView itself; no setAdapter call is made here, and the item
		// listener below replaces the child-series one.
		new BookListAdapter(this, listView, books);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Exceptions while opening are printed and swallowed, leaving the list on
					// screen.
					new BookOpenHelper().openBook(ChildSeriesListActivity.this, books.get(position), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 显示资料时返回子系列列表，否则关闭
	 */
	private void goBack() {
		// Back from the book level reloads the child series from storage rather than reusing the
		// earlier list.
		if (shownChildSerie != null) {
			loadChildSeries();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				goBack();
				break;
			case R.id.btn_re:
				if (shownChildSerie != null) {
					loadBooks(shownChildSerie);
				} else {
					loadChildSeries();
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled here; repeated key events fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
