/*
 * Shows a list of series fetched on a background thread and opens a child-series screen for the
 * tapped one. onCreate stores the context and wires the views before loadSeries starts the fetch.
 * The worker posts a Message to a Handler created on the UI thread, which shows either the reload
 * panel (what 0) or the list through showSeries. The reload button switches back to the loading
 * panel and repeats the same fetch.
 */
package com.garbelor.greenservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.SerieListEntity;
import com.garbelor.greenservice.ui.adapter.CommonAdapter;
import com.garbelor.greenservice.ui.adapter.ViewHolder;
import com.garbelor.greenservice.utils.LogUtils;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerActivityV3 extends BaseActivity implements View.OnClickListener {
	ListView serieListView;
	/**
	 * Set to this activity in onCreate before loadSeries runs; the worker thread and the item
	 * click listener both read it.
	 */
	Context context;
	CommonAdapter adapter;
	Button downloadButton;
	Button reloadButton;
	LinearLayout loadingLayout;
	LinearLayout reloadLayout;

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.title_download));
		final ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		serieListView = (ListView) findViewById(R.id.lv);
		downloadButton = (Button) findViewById(R.id.btn_right_first);
		downloadButton.setBackgroundResource(R.drawable.btn_video_download);
		downloadButton.setVisibility(View.VISIBLE);
		reloadButton = (Button) findViewById(R.id.btn_re);
		reloadLayout = (LinearLayout) findViewById(R.id.ll_re);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_ing);
		reloadButton.setOnClickListener(this);

	}

	private void showSeries(ResultHolder resultContainer) {
		// The controller result carries the series list in extra. The same list backs the adapter
		// and the click lookup, so a tapped position maps straight to series.get(position).
		final List<SerieListEntity.SerieEntity> series = (ArrayList<SerieListEntity.SerieEntity>) resultContainer.extra;
		adapter = new CommonAdapter<SerieListEntity.SerieEntity>(this, series, R.layout.item_download_manager_v3) {
			@Override
			final public void convert(ViewHolder helper, SerieListEntity.SerieEntity item, int position) {
				helper.setText2(R.id.tv, item.name);
			}
		};

		serieListView.setAdapter(adapter);
		serieListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(context, ChildSeriesListActivity.class);
				// The child screen receives the series id under "id" and its name under
				// "seriename".
				intent.putExtra("id", series.get(position).id);
				intent.putExtra("seriename", series.get(position).name);
				startActivity(intent);
			}
		});
	}

	private void loadSeries(final boolean refresh) {
		LogUtils.log("MainV3ListAdapter", "getAllSeries");
		// Created on the calling UI thread, so handleMessage may touch views. The worker only ever
		// sends what 0 or 2, so the switch covers every case it produces.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final ResultHolder resultContainer = new ResultHolder();
				switch (msg.what) {
					case 0:
						loadingLayout.setVisibility(View.GONE);
						reloadLayout.setVisibility(View.VISIBLE);
						serieListView.setVisibility(View.GONE);
						break;
					case 2:
						loadingLayout.setVisibility(View.GONE);
						reloadLayout.setVisibility(View.GONE);
						serieListView.setVisibility(View.VISIBLE);
						final ResultHolder result = (ResultHolder) msg.obj;
						showSeries(result);
						break;
				}
			}
		};
		new Thread() {
			public void run() {
				// A fresh Message has what 0, so if loadSeries throws, the message still goes out
				// as 0 and the reload panel appears.
				final Message msg = new Message();
				try {
					final ResultHolder resultHolder = new HctController(context).loadSeries(refresh);
					// Only status 2 counts as success. For example, status 1 becomes what 0, and
					// the result object is not attached.
					if (resultHolder.status == 2) {
						msg.what = resultHolder.status;
						msg.obj = resultHolder;
					} else {
						msg.what = 0;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		switch (v_id) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_re:
				// The loading panel is shown first; the handler hides it again when the fetch
				// answers.
				loadingLayout.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				serieListView.setVisibility(View.GONE);
				loadSeries(false);
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manager_v3);
		context = this;
		initViews();
		loadSeries(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The background is reapplied on every resume, not only at creation.
		applyBackground();
	}

}
