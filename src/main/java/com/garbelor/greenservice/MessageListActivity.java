/*
 * Lists notifications that match the filters sent by the filter screen: date start, category type,
 * series id and keywords. onCreate reads those four intent extras first and then builds a
 * FilteredListLoader with them, attached to a pull-to-refresh list through MessagesListAdapter.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbelor.greenservice.ui.adapter.MessagesListAdapter;
import com.garbelor.greenservice.ui.list.FilteredListLoader;
import com.garbelor.greenservice.ui.widget.PullToRefreshListView;

/**
 * 首页通知
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;

	private String dateFrom;

	/**
	 * The "1" default is overwritten in onCreate by the type extra, which is null when the extra
	 * is absent.
	 */
	private String type = "1";

	private String seriesId;

	private String keywords;

	private void initTitleBar() {
		((TextView) this.findViewById(R.id.tv_title)).setText(this.getString(R.string.message_title_hint));
		((ImageButton) this.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageListActivity.this.finish();
			}
		});
	}

	private void initList() {
		loadList();
	}

	private void loadList() {
		View parent = this.findViewById(R.id.lyt_parent);
		// The list view is looked up inside lyt_parent, the same container that is passed to the
		// loader and adapter.
		PullToRefreshListView lv = ((PullToRefreshListView) parent.findViewById(R.id.lst_default_list));

		// The filter values are fixed when the loader is constructed, so they must be read from
		// the intent before this runs.
		FilteredListLoader exitListProvider = new FilteredListLoader(MessageListActivity.this, parent, dateFrom, type,
				seriesId, keywords);

		new MessagesListAdapter(lv, MessageListActivity.this, parent,
				R.layout.layout_loading, R.layout.layout_reloading, exitListProvider);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		// The extras must be read before initList, because loadList passes these fields to the
		// loader.
		dateFrom = this.getIntent().getStringExtra("dateFrom");
		type = this.getIntent().getStringExtra("type");
		seriesId = this.getIntent().getStringExtra("seriesId");
		keywords = this.getIntent().getStringExtra("keywords");
		setContentView(R.layout.activity_msg_list);
		applyBackground();
		initTitleBar();
		initList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

}
