/*
 * Shows a pull-to-refresh list of messages under the news title. onCreate sets the layout, applies
 * the background, and sets up the title and back button. initNewsList then hands the list view,
 * the parent layout and a MessagesListPresenter to a NewsListAdapter.
 */
package com.garbelor.greenservice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbelor.greenservice.ui.adapter.NewsListAdapter;
import com.garbelor.greenservice.ui.list.MessagesListPresenter;
import com.garbelor.greenservice.ui.widget.PullToRefreshListView;

public class NewsActivity extends BaseActivity {
	
	/**
	 * 初始化 TitleBar
	 */
	private void initTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.news_top_title));
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initNewsList() {
		View view = findViewById(R.id.lyt_parent);
		PullToRefreshListView listView = (PullToRefreshListView) view.findViewById(R.id.lst_default_list);
		
		MessagesListPresenter presenter = new MessagesListPresenter(this, view);
		
		// The adapter is not kept in a field; it is given the loading and reloading layouts along
		// with the presenter that supplies the list.
		new NewsListAdapter(listView, NewsActivity.this, view, R.layout.layout_loading, R.layout.layout_reloading, presenter);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);
        applyBackground();
        initTitleBar();
        initNewsList();
    }
}
