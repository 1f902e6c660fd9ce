/*
 * Shows a paged grid of videos for one type or one search term, chosen from the typeId and
 * searchName intent extras. An init method builds the adapter over videoList, wires pull-down to
 * reload page 1 and pull-up to advance a page, and triggers the first load. loadVideos queries
 * HctController on a new thread and posts the outcome to a Handler created on the main thread,
 * which replaces or appends rows, adjusts currentPage on failure and ends the refresh. currentPage
 * is read by the worker thread and written by the listeners and the Handler.
 */
package com.garbelor.greenservice;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.VideoTypeEntity;
import com.garbelor.greenservice.model.VideoTypeEntity.VideoDetailEntity;
import com.garbelor.greenservice.ui.adapter.VideoDetailAdapter;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailsActivity extends BaseActivity {

	/**
	 * 1-based page index sent with each request; pull-down resets it to 1 and pull-up increments
	 * it before calling loadVideos.
	 */
	private int					currentPage			= 1;
	/**
	 * Backing list for videoAdapter; it is only cleared and appended on the main thread, followed
	 * by a notify, and never reassigned.
	 */
	private List<VideoDetailEntity>	videoList			= new ArrayList<VideoDetailEntity>();
	private VideoDetailAdapter		videoAdapter;

	private void initTitleBar() {
		String title = getIntent().getStringExtra("typeName");
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(title + getString(R.string.type_videos_title_tag));
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadVideos(
			final PullToRefreshGridView refreshGrid, final View loadingView,
			final String typeId, final String searchName, boolean dialog
			) {

		final Handler handler = new Handler() {

			@Override
			public void dispatchMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					// 失败
					if (currentPage == 1) {
						videoList.clear();
						videoAdapter.notifyDataSetChanged();
					} else {// 加载失败时回退页序号，下次重新加载该页
						currentPage--;
					}
					refreshGrid.onRefreshComplete();
					break;
				case 2:
					ResultHolder resultHolder = (ResultHolder) msg.obj;
					// A null holder, as sent when neither typeId nor a non-blank searchName is
					// set, leaves the list untouched but still ends the refresh.
					if (resultHolder != null && resultHolder.extra != null) {
						@SuppressWarnings("unchecked")
						List<VideoTypeEntity> orderList = (List<VideoTypeEntity>) resultHolder.extra;
						if(orderList!=null&&orderList.size()>0)
						if(orderList.get(0).entities!=null&&!orderList.get(0).entities.isEmpty()){
							if (currentPage <= 1) {
								//表示第一页
								videoList.clear();
							}
							videoList.addAll(orderList.get(0).entities);
						}
						videoAdapter.notifyDataSetChanged();	
					}
					refreshGrid.onRefreshComplete();
					break;
				}
				// Both outcomes hide the loading view and show the grid, whether or not the
				// loading view was shown for this load.
				loadingView.setVisibility(View.GONE);
				refreshGrid.setVisibility(View.VISIBLE);
				super.dispatchMessage(msg);
			};

		};

		
		 // Only the initial load from the init methods shows the loading view; loads started by a
		 // pull pass false.
		 if(dialog){
			 loadingView.setVisibility(View.VISIBLE);
		 }

		new Thread() {

			public void run() {

				HctController hctController = new HctController(VideoDetailsActivity.this);
				ResultHolder resultHolder = null;
				try {
					// typeId takes precedence over searchName; each request sends the logged-in
					// personId and the current page.
					if (typeId != null) {
						String account = LoginResultStore.getLoginResult(getApplicationContext()).personId;
						resultHolder = hctController.getVideosByType(typeId, account, currentPage);
					} else if (searchName != null&&searchName.trim().length()>0) {
						String account = LoginResultStore.getLoginResult(VideoDetailsActivity.this).personId;
						resultHolder = hctController.searchVideos(searchName, account, currentPage);
					}
					handler.sendMessage(handler.obtainMessage(2, resultHolder));
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			};

		}.start();
	}

	/**
	 * Same wiring as initTypeList but passes a null typeId, so loadVideos takes the search branch.
	 */
	@SuppressWarnings("unchecked")
	private void initSearchList(final String searchName) {
		View orderRoot = findViewById(R.id.lyt_default_content);
		final PullToRefreshGridView refreshGrid = (PullToRefreshGridView) orderRoot.findViewById(R.id.pull_refresh_grid);
		final View loadingView = orderRoot.findViewById(R.id.lyt_default_list_load);

		videoAdapter = new VideoDetailAdapter(this, videoList, refreshGrid.getRefreshableView());
		refreshGrid.getRefreshableView().setAdapter(videoAdapter);
		refreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				currentPage = 1;
				loadVideos(refreshGrid, loadingView, null, searchName, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				currentPage++;
				loadVideos(refreshGrid, loadingView, null, searchName, false);
			}
		});
		loadVideos(refreshGrid, loadingView, null, searchName,true);
	}

	@SuppressWarnings("unchecked")
	private void initTypeList(final String typeId) {
		View orderRoot = findViewById(R.id.lyt_default_content);
		final PullToRefreshGridView refreshGrid = (PullToRefreshGridView) orderRoot
				.findViewById(R.id.pull_refresh_grid);
		final View loadingView = orderRoot
				.findViewById(R.id.lyt_default_list_load);

		videoAdapter = new VideoDetailAdapter(this, videoList,
				refreshGrid.getRefreshableView());
		refreshGrid.getRefreshableView().setAdapter(videoAdapter);
		refreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				currentPage = 1;
				loadVideos(refreshGrid, loadingView, typeId, null, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				currentPage++;
				loadVideos(refreshGrid, loadingView, typeId, null, false);
			}
		});
		loadVideos(refreshGrid, loadingView, typeId, null, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_type_detail);
		applyBackground();//设置选择的背景皮肤
		initTitleBar();
		String typeId = getIntent().getStringExtra("typeId");
		// Without a typeId the loading view is hidden here; initSearchList shows it again when it
		// starts a search load.
		if (typeId != null) {
			initTypeList(typeId);
		}else{
			findViewById(R.id.lyt_default_content).findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
		}
		String searchName = getIntent().getStringExtra("searchName");
		// A blank or whitespace-only searchName skips the search list, so with neither extra set
		// nothing is loaded.
		if(searchName!=null&&searchName.trim().length()>0){
			initSearchList(searchName);
		}

	}
}
