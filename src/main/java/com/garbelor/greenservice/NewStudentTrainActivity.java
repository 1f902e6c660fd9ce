/*
 * Lists study entries fetched page by page from HctController, filtered by the type, child type,
 * search key and train type passed in the launching intent, and opens a detail screen for a tapped
 * row. onCreate sets up the title bar, registers a download broadcast receiver and then builds the
 * list, whose first load shows a loading view. Pull to refresh resets pageIndex to 1 and load more
 * increments it. Both then call loadData, which fetches on a worker thread and hands the result to
 * a Handler that merges it into studyEntities, the list shared with StudyAdapter. Download
 * broadcasts make the adapter refresh the status of one URL.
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
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.taptwo.android.widget.MyXListView;

public class NewStudentTrainActivity extends BaseActivity implements MyXListView.IXListViewListener {
	
	/**
	 * Filters read once from the intent in initView and sent unchanged with every page request.
	 */
	private String studyTypeId;
	private MyXListView listView;
	/**
	 * 1-based page number sent with each request; the handler reads it to decide whether to
	 * replace or append rows, and to pick which list animation to stop.
	 */
	private int pageIndex = 1;
	/**
	 * Backing list handed to StudyAdapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<StudyEntity> studyEntities = new ArrayList<StudyEntity>();
	private StudyAdapter adapter;
	private String childTypeId;
	private String searchKey;
	private String trainType;
	
	private NewStudentTrainActivity.DownloadReceiver receiver;
	/**
	 * Time of the last throttled refresh; with refreshInterval of 2000 ms it limits in-progress
	 * download updates to one adapter refresh per two seconds.
	 */
	private long lastDownloadTime = 0;
	private final long refreshInterval = 2 * 1000;
	
	/**
	 * 初始化.
	 */	
	private void initView() {
    	studyTypeId = this.getIntent().getStringExtra("studyTypeId");
    	childTypeId = this.getIntent().getStringExtra("childtypeId");
    	searchKey = this.getIntent().getStringExtra("searchKey");
    	trainType = this.getIntent().getStringExtra("trainType");
    	
    	View defaultContent = findViewById(R.id.lyt_default_content);
    	
    	listView = (MyXListView)defaultContent.findViewById(R.id.lst_default_list);
    	listView.setPullRefreshEnable(true);
    	listView.setPullLoadEnable(true);
    	listView.setXListViewListener(this);
    	adapter = new StudyAdapter(this, studyEntities, listView);
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(NewStudentTrainActivity.this, NewStudentDetailActivity.class);
				// The list position is shifted by one, so tapping position 1 opens
				// studyEntities.get(0); the entity goes to the detail screen as a Serializable
				// extra.
				intent.putExtra("StudyEntity", (Serializable) studyEntities.get(position - 1));
				startActivity(intent);
			}
		});
    	
    	// The first load requests page 1 and shows the loading view.
    	loadData(defaultContent.findViewById(R.id.lyt_default_list_load), true);
    }
	
    /**
	 * 加载绑定数据.
	 */
    private void loadData(final View listViewLoad, boolean showProgress) {
    	
    	// Bound to the looper of the thread calling loadData, so the worker's result is handled
    	// back on that thread; what 0 means the request threw, what 2 carries the ResultHolder.
    	final Handler handler = new Handler() {
				
			@Override
			public void dispatchMessage(Message msg) {
				
				switch (msg.what) {
					case 0:
						// A failed first page empties the list and shows the failure state; a
						// failed later page keeps the rows already shown.
						if (pageIndex == 1) {
							studyEntities.clear();
							adapter.notifyDataSetChanged();
							listView.showLoadFailed();
						}
						break;
					case 2:
						ResultHolder serviceObj = (ResultHolder) msg.obj;
						if(serviceObj != null && serviceObj.extra != null) {
							@SuppressWarnings("unchecked")
							List<StudyEntity> studyEntitiesTemp = (List<StudyEntity>) serviceObj.extra;
							if (studyEntitiesTemp != null && studyEntitiesTemp.size() > 0) {
								// Page 1 replaces the rows and re-enables load more, which an
								// earlier short page may have turned off.
								if (pageIndex <= 1) {
									studyEntities.clear();
									listView.setPullLoadEnable(true);
								}
								studyEntities.addAll(studyEntitiesTemp);
								// A page shorter than 20 rows is treated as the last: 13 rows are
								// appended and load more is disabled. An empty page disables it
								// without touching the list.
								if (studyEntitiesTemp.size() < 20) {
									listView.setPullLoadEnable(false);
								}
							} else {
								listView.setPullLoadEnable(false);
							}
							adapter.notifyDataSetChanged();
						}
						
						// After each response, the same filters, pageIndex and the logged-in
						// person id are also sent through getStudyDataByPerson on another thread;
						// its return value is not read and exceptions are only printed.
						new Thread() {
							
							@Override
							public void run() {
								HctController controller = new HctController(NewStudentTrainActivity.this);
								try {
									controller.getStudyDataByPerson(
														studyTypeId, childTypeId, searchKey,"1",
														pageIndex+"", LoginResultStore.getLoginResult(NewStudentTrainActivity.this).personId);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
						break;
				}
				// Runs for both outcomes: the loading view is hidden and the header or footer
				// animation matching the current page is stopped.
				listViewLoad.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (pageIndex == 1) {
					listView.stopRefresh();
				} else {
					listView.stopLoadMore();
				}
				// A failed later page is requested again by the next load more.
				if (msg.what == 0 && pageIndex > 1) {
					pageIndex--;
				}
				
				super.dispatchMessage(msg);
			}
		};
		// Only the first load shows the loading view. Reloads from onRefresh() and onLoadMore() pass false.
		if(showProgress) {
			listViewLoad.setVisibility(View.VISIBLE);
		}
		// The worker reads pageIndex when it runs. Any exception becomes message 0; otherwise
		// message 2 carries the ResultHolder, even a null one.
		new Thread() {
			
			public void run() {
				HctController controller = new HctController(NewStudentTrainActivity.this);
				try {
					ResultHolder serviceObj = controller.getNewPersonStudyDataList(studyTypeId,
							childTypeId, searchKey, "1", pageIndex + "", trainType);
					handler.sendMessage(handler.obtainMessage(2, serviceObj));
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			};
		}.start();
	}
    
	/**
	 * 初始化 TitleBar
	 */
	private void initTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.train_new_training));
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Finds the same loading view that initView passed for the first load, so reloads also hide it
	 * when they finish.
	 */
	private View getLoadingView(){
		View defaultContent = findViewById(R.id.lyt_default_content);
		View listViewLoad = defaultContent.findViewById(R.id.lyt_default_list_load);
		return listViewLoad;
	}
	
	/**
	 * Handles download progress broadcasts. A true switch.download.state refreshes that URL's row
	 * at once; other updates pass only when more than refreshInterval ms have passed since the
	 * last throttled refresh.
	 */
	public class DownloadReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String downloadUrl = intent.getStringExtra("download_url");
	        boolean downloadState = intent.getBooleanExtra("switch.download.state", false);
	        if (downloadState) {
	        	adapter.refreshDownloadStatus(downloadUrl);
	        } 
	        else {
	        	if (System.currentTimeMillis() - lastDownloadTime > refreshInterval) {
	        		lastDownloadTime = System.currentTimeMillis();
	        		adapter.refreshDownloadStatus(downloadUrl);
	        	}
	        }
	    }
	}
	
	/**
	 * onDestroy unregisters the receiver only when this field has been set.
	 */
	private void registerDownloadReceiver(){
		receiver = new DownloadReceiver();
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction("cn.zalrorix.intent.action.bookshelf.download.update");
	     registerReceiver(receiver, intentFilter);
	} 
	
	@Override
	public void onRefresh() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listView.setRefreshTime(format.format(new Date()));
		// Resetting to page 1 makes the handler clear the old rows before adding the new ones.
		pageIndex = 1;
		loadData(getLoadingView(), false);
	}

	@Override
	public void onLoadMore() {
		// The page advances before the request; if the request fails, the handler steps pageIndex
		// back.
		pageIndex++;
		loadData(getLoadingView(), false);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_list);
        applyBackground();
        initTitleBar();
        // Registered before initView creates the adapter that onReceive calls.
        registerDownloadReceiver();
        initView();
    }

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
