/*
 * Shows two tabs: a three-level catalogue of books that can be downloaded (series, child series,
 * books) and a paged list of books already downloaded. onCreate registers a receiver for the
 * update service's result, fills the catalogue, then registers a receiver for per-book download
 * updates and binds BookDownloaderService. When local book data is not yet complete, the catalogue
 * starts TechnicalDataUpdateService and waits for its broadcast. Otherwise LoadBookListTask builds
 * the rows in the background and hands them to ThreeLevelBookAdapter. The fields bookList, series
 * and seriesItems are written by that task and read by node clicks on the UI thread.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.zalrorix.reader.network.BookDownloaderConnection;
import cn.zalrorix.reader.network.BookDownloaderService;

import com.garbelor.greenservice.dao.DeviceInfo;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.model.DataVersionCodeEntity;
import com.garbelor.greenservice.model.SerieListEntity.ChildSerieEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.model.SerieSelection;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.service.TechnicalDataUpdateService;
import com.garbelor.greenservice.catalog.CatalogNode;
import com.garbelor.greenservice.catalog.CatalogAdapter.OnNodeClickListener;
import com.garbelor.greenservice.ui.adapter.DownloadBookAdapter;
import com.garbelor.greenservice.ui.adapter.ThreeLevelBookAdapter;
import com.garbelor.greenservice.ui.list.ServicePagedLoader;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.BookOpenHelper;
import com.garbelor.greenservice.utils.BookRefreshStore;
import com.garbelor.greenservice.utils.BookStateStore;
import com.garbelor.greenservice.utils.DataVersionStore;
import com.garbelor.greenservice.utils.LogUtils;
import com.garbelor.greenservice.utils.ProgressDialogHelper;
import com.garbelor.greenservice.utils.ResultHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *资料下载
 */
public class DownloadManagerActivityV2 extends BaseActivity implements OnNodeClickListener {
	
	/**
	 * Assigned in setupListeners, which onCreate runs before any code reads it, and looked up
	 * again by switchList from the same root view.
	 */
	private LinearLayout threeLevelParent;//三级目录父布局
	private LinearLayout expandableListParent;//已下载资料列表父布局
	
	private LinearLayout threeLevelLoad;//数据加载
	private LinearLayout threeLevelReload;//数据重载
	private LinearLayout threeLevelEmpty;//数据为空

	private Button threeLevelReloadButton;//重新加载按钮
	private TextView defaultListLoadText;//加载提示
	private ListView threeLevelList;//三级资料列表
	
	private CheckBox downloadListBox;//资料下载
	private CheckBox hasDownloadBox;//已下载资料

	/**
	 * Static, so it holds whichever instance last ran onCreate; refreshData, checkDataVersion and
	 * setupRefreshButton use it as their Context.
	 */
	public static Activity currentActivity;
	/**
	 * Decides whether refreshData goes through refreshListIfNewDay, and whether back navigation
	 * opens MainActivityV2 before finishing.
	 */
	private boolean fromMain;//从主页面进入 
	private boolean fromTerminalLearning;//从终端学习进入
	/**
	 * Created by refreshData, and by checkDataVersion when the book data version changes;
	 * showTimeoutState resets it.
	 */
	ProgressDialogHelper progressDialog;

	private ThreeLevelBookAdapter bookAdapter;
	private DownloadBookAdapter expandAdapter;
	private final String updateServiceName = "com.garbelor.greenservice.service.TechnicalDataUpdateService";
	private HctController dataLoader = null;
	/**
	 * Row list for the catalogue: cleared and refilled by every LoadBookListTask, which returns
	 * this same instance to the adapter.
	 */
	private List<SerieSelection> seriesItems = new ArrayList<SerieSelection>();
	private boolean initialLoad = true; 
	
	private int totalCount;// 服务端返回的总数
	private List<SerieEntity> series = new ArrayList<SerieEntity>();//所有系列列表
	DownloadStateReceiver stateReceiver;

	/**
	 * Full book list from the last successful load; onNodeClick filters it per child series, and
	 * it stays empty until a load succeeds.
	 */
	private BookListEntity bookList = new BookListEntity();
	private DownloadUpdateReceiver downloadReceiver;//下载状态更新广播

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manager_v2);
		currentActivity = this;
		dataLoader = new HctController(this);
		//注册广播接收器,接收下载完成状态,刷新资料列表
		IntentFilter filter = new IntentFilter(
				"com.garbelor.greenservice");
		// Registered before refreshData, which may start the update service, so that service's
		// result broadcast reaches stateReceiver; RECEIVER_NOT_EXPORTED admits only this app's
		// broadcasts.
		stateReceiver = new DownloadStateReceiver();
		currentActivity.registerReceiver(stateReceiver, filter,
				Context.RECEIVER_NOT_EXPORTED);
		
		// initViews must come first because setupRefreshButton, setupListeners and refreshData use
		// the views it looks up; fromMain is read before refreshData, which branches on it.
		initViews();
		setupRefreshButton();
		fromMain = getIntent().getBooleanExtra("fromMain", false);
		fromTerminalLearning = getIntent().getBooleanExtra("fromTerminalLearning", false);
		applyBackground();
		setupListeners();
		refreshData();
		// Both are undone in onDestroy; the refresh button reads isDownloading() from the
		// connection bound here.
		registerDownloadReceiver();
		bindDownloadService();
	}

	private void setupListeners() {
		// 切换Tab
		View root = findViewById(R.id.lyt_parent);
		
		threeLevelParent= (LinearLayout) root.findViewById(R.id.lst_three_level_parent);
		expandableListParent= (LinearLayout) root.findViewById(R.id.lst_expandable_list_parent);

		// Catalogue tab: it reloads from local data with refresh false, so no update service is
		// started, and it sets both boxes by hand so they act as a pair of tabs.
		downloadListBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (threeLevelParent.getVisibility() == View.GONE) {
					threeLevelParent.setVisibility(View.VISIBLE);
				}

				if (expandableListParent.getVisibility() == View.VISIBLE) {
					expandableListParent.setVisibility(View.GONE);
				}
				threeLevelLoad.setVisibility(View.VISIBLE);

				new LoadBookListTask(DownloadManagerActivityV2.this, false).execute();
				
				hasDownloadBox.setChecked(false);
				downloadListBox.setChecked(true);
			}
		});
		// Downloaded tab: showList(1) builds a new ServicePagedLoader and DownloadBookAdapter on
		// every click.
		hasDownloadBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (threeLevelParent.getVisibility() == View.VISIBLE) {
					threeLevelParent.setVisibility(View.GONE);
				}

				if (expandableListParent.getVisibility() == View.GONE) {
					expandableListParent.setVisibility(View.VISIBLE);
				}

				showList(1, false);
				hasDownloadBox.setChecked(true);
				downloadListBox.setChecked(false);
			}
		});
		
		// 后退
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entered from the main page, back reopens MainActivityV2 before finishing;
				// otherwise it only finishes.
				if(fromMain){
					startActivity(new Intent(DownloadManagerActivityV2.this, MainActivityV2.class));
				}
				finish();
			}
		});

	}

	
	private void initViews(){
		View root = findViewById(R.id.lyt_parent);
		
		threeLevelLoad =  (LinearLayout) root.findViewById(R.id.lyt_three_level_load);
		threeLevelEmpty =  (LinearLayout) root.findViewById(R.id.lyt_three_level_empty);
		threeLevelReload =  (LinearLayout) root.findViewById(R.id.lyt_three_level_reload);
		threeLevelList = (ListView) root.findViewById(R.id.lst_three_level_list);
		threeLevelReloadButton = (Button) root.findViewById(R.id.btn_three_level_reload);
		// Hides the reload panel and runs the whole first-load path again, including the progress
		// dialog if data is still incomplete.
		threeLevelReloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				threeLevelReload.setVisibility(View.GONE);
				refreshData();
			}
		});
		defaultListLoadText = (TextView) root.findViewById(R.id.tv_default_list_load);
				
		// Looked up on the activity rather than on the root view, unlike the catalogue views
		// above.
		downloadListBox = (CheckBox) findViewById(R.id.cb_download_list);
		hasDownloadBox= (CheckBox) findViewById(R.id.cb_has_download);
	}

	private void refreshData(){
		//本地没有数据, 资料根本没有下载完成才显示
		if (!BookStateStore.isBookDownloadFinished(currentActivity)) {
			threeLevelLoad.setVisibility(View.GONE);
			progressDialog = new ProgressDialogHelper(DownloadManagerActivityV2.this);
			progressDialog.createDialog(R.style.AlertDialogStyle)
					.setDimAmount(0.05)
					.startProgress(100).setBackKeyHandler(currentActivity)
					.setCancelableOnTouchOutside(false).show2();
			HctApplication.syncProgress = 5;
		}
		
		// Both branches end in showList(0, false); the fromMain path first records the day and
		// reports it once per calendar day.
		if (fromMain) {
			LogUtils.info("DATA","从主界面进来执行刷新");
			refreshListIfNewDay(0,false);
		}else {
			showList(0,false);
		}
	}

	/**
	 * Used when the update service broadcasts state false: only the reload panel stays visible.
	 */
	private void showTimeoutState(){
		threeLevelLoad.setVisibility(View.GONE);
		threeLevelEmpty.setVisibility(View.GONE);
		threeLevelReload.setVisibility(View.VISIBLE);
		threeLevelList.setVisibility(View.GONE);
		progressDialog.resetState();
		Toast.makeText(DownloadManagerActivityV2.this, "网络请求超时，请重试！", Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * Returns null when either argument is null; otherwise it returns new copies of each book
	 * whose id is in the child series' id list, stamped with that child series' ids and name.
	 * Output follows dataList order, not the id list: ids [b2, b1] against dataList [b1, b3, b2]
	 * give [b1, b2]. The break stops after the first match, so a repeated id in the child list
	 * does not repeat a book.
	 */
	public List<BookEntity> filterBooks(BookListEntity bookdatalist, ChildSerieEntity subSeriesitem){              
         //过滤清单中只存在该系列下的书的信息
		List<BookEntity> bookDataList = new ArrayList<BookListEntity.BookEntity>(); 
		
    	if (bookdatalist == null) {
			return null;
		}
    	if (subSeriesitem == null) {
			return null;
		}
        List<String> bookIdtable = new ArrayList<String>();
        for (int m = 0; m < subSeriesitem.childSeriesBookIdList.size(); m++) {
        	bookIdtable.add(subSeriesitem.childSeriesBookIdList.get(m));
		}
        for(int k=0;k< bookdatalist.dataList.size();k++){
            for(int n=0; n< bookIdtable.size();n++){
                if(bookIdtable.get(n).equals(bookdatalist.dataList.get(k).id)){
                	BookEntity book =new BookEntity();

                	book.childSeriesId =subSeriesitem.childSeriesId;
                	book.seriesId =subSeriesitem.seriesId;
                	book.childSeriesName = subSeriesitem.childSeriesName;
                	book._id = bookdatalist.dataList.get(k)._id;
                	book.id = bookdatalist.dataList.get(k).id;
                	book.bookName = bookdatalist.dataList.get(k).bookName;
                	book.booktypeId = bookdatalist.dataList.get(k).booktypeId;
                	book.booktypeName = bookdatalist.dataList.get(k).booktypeName;
                	book.bookFileSize = bookdatalist.dataList.get(k).bookFileSize;
                	book.versionCode = bookdatalist.dataList.get(k).versionCode;
                	book.download_url = bookdatalist.dataList.get(k).download_url;
                	book.bookZipState = bookdatalist.dataList.get(k).bookZipState;
                	book.progress = bookdatalist.dataList.get(k).progress;
                	book.bCanUpdate = bookdatalist.dataList.get(k).bCanUpdate;
                	book.columnId = bookdatalist.dataList.get(k).columnId;
                	book.displayName = bookdatalist.dataList.get(k).displayName;
                	book.bookFileLongSize = bookdatalist.dataList.get(k).bookFileLongSize;
                	book.currentBookFileLongSize = bookdatalist.dataList.get(k).currentBookFileLongSize;
                	book.currentBookId = bookdatalist.dataList.get(k).currentBookId;
                	book.doWhatClick = bookdatalist.dataList.get(k).doWhatClick;
                	book.suffix = bookdatalist.dataList.get(k).suffix;
                	bookDataList.add(book);
                	LogUtils.info("DATA",bookdatalist.dataList.get(k).bookName);
                	LogUtils.info("DATA",bookdatalist.dataList.get(k).suffix);
                	break;
                }
            }
        }

         return bookDataList;                            
    }

	/**
	 * The refresh flag makes a successful load also start TechnicalDataUpdateService with
	 * isFirstInstall false; the Activity parameters passed to execute are not read.
	 */
	public class LoadBookListTask extends AsyncTask<Activity, Integer, List<SerieSelection>> {
		List<BookEntity> mdata = new ArrayList<BookListEntity.BookEntity>();
		private Activity activity;
		private boolean refresh;
		/**
		 * Built in the constructor, so on the calling thread, and passed to loadBooks in the
		 * background.
		 */
		DeviceInfo deviceInfo;

		public LoadBookListTask(Activity activity, boolean refresh) {
			this.activity = activity;
			this.refresh = refresh;
			deviceInfo = new DeviceInfo(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtils.info("DATA", "onPreExecute");
		}

		@Override
		protected List<SerieSelection> doInBackground(Activity... params) {
			try {
				if (!seriesItems.isEmpty()) {
					seriesItems.clear();
				}

				series = dataLoader.loadLocalSeries();

				ResultHolder holder = new ResultHolder();                      
                LogUtils.debug("dddddddd","j1");       
				holder = dataLoader.loadBooks(deviceInfo);
				int status = holder.status;
				if (status == 2) {
					totalCount = holder.count;
					BookListEntity result = (BookListEntity) holder.extra;
					bookList = result;
					LogUtils.debug("dddddddd","j1-2");
					
					if(refresh){
						LogUtils.info("DATA","点击刷新按钮时启动更新的服务");
						Intent intent = new Intent(DownloadManagerActivityV2.this,
								TechnicalDataUpdateService.class);
						intent.putExtra("isFirstInstall", false);
						startService(intent);
						LogUtils.debug("dddddddd","j1-3");
					}
					
					// One top-level row per local series with parent id "0"; its count comes from
					// the child-series entry at the same index i.
					if(!series.isEmpty()){
						for (int i = 0; i < series.size(); i++) {
							SerieSelection mSerie = new SerieSelection(series.get(i).id, "0", series.get(i).name,"",result.childSeriesBooksList.get(i).childSeriesCount);
							mSerie.setSerie(series.get(i));
							seriesItems.add(mSerie);
						}
						 LogUtils.debug("dddddddd","j1-4"); 
					}
					
				
					// Then one row per child series, keyed to its seriesId, counting its book ids;
					// 2 series and 3 child series give 5 rows, series first.
					for (int i = 0; i < result.childSeriesBooksList.size(); i++) {
						SerieSelection mSeries = new SerieSelection(result.childSeriesBooksList.get(i).childSeriesId, result.childSeriesBooksList.get(i).seriesId,
								result.childSeriesBooksList.get(i).childSeriesName, "",result.childSeriesBooksList.get(i).childSeriesBookIdList.size());
						mSeries.setChildSerie(result.childSeriesBooksList.get(i));
						seriesItems.add(mSeries);
						
					}                              
					LogUtils.debug("dddddddd","j1-5");                    
					return seriesItems;
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<SerieSelection> result) {
			super.onPostExecute(result);
			// An empty list, as well as null, ends in the reload panel rather than the empty
			// panel.
			if (result != null && !result.isEmpty()) {   
				 LogUtils.debug("dddddddd","j1-6");
				LogUtils.info("DATA","显示"+AppUtil.getFullDateTime());
				HctApplication.syncProgress = 100;
				try {
					// isDone comes from BookStateStore, and the activity is set as listener so
					// node clicks reach onNodeClick; an IllegalAccessException from the adapter is
					// only printed, and the panels still switch to the list.
					boolean isDone = BookStateStore.isBookDownloadFinished(getApplication());
					bookAdapter = new ThreeLevelBookAdapter<SerieSelection>(threeLevelList, activity, result, 1, 0, isDone);
					threeLevelList.setAdapter(bookAdapter);
					bookAdapter.setListener(DownloadManagerActivityV2.this);//设置点击监听
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				LogUtils.info("DATA", "完成显示"+AppUtil.getFullDateTime());
				threeLevelLoad.setVisibility(View.GONE);
				threeLevelEmpty.setVisibility(View.GONE);
				threeLevelReload.setVisibility(View.GONE);
				threeLevelList.setVisibility(View.VISIBLE);
				
			} else {
				LogUtils.info("DATA", "onPostExecute");
				threeLevelLoad.setVisibility(View.GONE);
				threeLevelEmpty.setVisibility(View.GONE);
				threeLevelReload.setVisibility(View.VISIBLE);
				threeLevelList.setVisibility(View.GONE);
			}
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			threeLevelLoad.setVisibility(View.GONE);
		}
	
		
	}

	/**
	 * Asks the server for the book data version on a worker thread and handles the answer on the
	 * thread that called this method, normally the UI thread.
	 */
	public void checkDataVersion() {
		// The no-argument Handler binds to the calling thread's Looper, so handleMessage runs on
		// that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder holder = new ResultHolder();
				switch (msg.what) {
				case 2:
					holder = (ResultHolder) msg.obj;
					DataVersionCodeEntity entity = (DataVersionCodeEntity) holder.extra;

					String localVersionCode = DataVersionStore.getBookDataVersion(currentActivity);
					LogUtils.info("DATA", "书-localVersionCode=" + localVersionCode);
					LogUtils.info("DATA", "书-entity.versionCode=" + entity.versionCode);
					// A new version is stored and the download flag is cleared before
					// refreshListIfNewDay, so switchList sees unfinished data and starts the
					// update service instead of loading locally. The catalogue tab is then
					// selected and a fresh progress dialog is shown.
					if (!localVersionCode.equals(entity.versionCode)) {

						DataVersionStore.setBookDataVersion(currentActivity, entity.versionCode);
						BookStateStore.setBookDownloadFinished(currentActivity, false);

						refreshListIfNewDay(0,true);
						
						if (threeLevelParent.getVisibility() == View.GONE) {
							threeLevelParent.setVisibility(View.VISIBLE);
						}
						
						if (!downloadListBox.isChecked()) {
							downloadListBox.setChecked(true);
						}
						hasDownloadBox.setChecked(false);
						
						LogUtils.info("DATA", "启动新的dialog");
						HctApplication.syncProgress = 5;
						(progressDialog = new ProgressDialogHelper(DownloadManagerActivityV2.this))
								.createDialog(R.style.AlertDialogStyle)
								.setDimAmount(0.05)
								.startProgress(100)
								.setBackKeyHandler(DownloadManagerActivityV2.this)
								.setCancelableOnTouchOutside(false).show2();
					} else {
						// Same version: a dialog whose confirm button only dismisses it.
						AlertDialog.Builder dataDialog = new AlertDialog.Builder(
								DownloadManagerActivityV2.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
						dataDialog.setTitle(R.string.dialog_default_title_hint).setMessage(R.string.download_manager_data_new)
								.setPositiveButton(R.string.dialog_confirm_hint, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						dataDialog.create().show();
					}
					break;
				case 0:
					// 添加对网络异常时的处理
					Toast.makeText(currentActivity,
							currentActivity.getString(R.string.net_error_hint),
							Toast.LENGTH_SHORT).show();
					break;
				}

			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				ResultHolder holder = new ResultHolder();
				// what defaults to 0, so an exception before it is set still sends a message,
				// which shows the network error toast.
				Message msg = new Message();
				try {
					holder = new HctController(DownloadManagerActivityV2.this)
							.getBookDataVersionCode();
					int status = holder.status;
					if (status == 2) {
						msg.what = status;
						msg.obj = holder;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	DataVersionCodeEntity versionCodeEntity = null;


	/**
	 * Thin wrapper: resId 0 opens the catalogue, and rush becomes the task's refresh flag.
	 */
	public void showList(int resId,boolean rush) {
		LogUtils.debug("dddddddd","j-1");
		switchList(resId,rush);
	}

	/**
	 * 0 显示三级资料列表, 其他显示已下载资料列表
	 */
	private void switchList(int resId, boolean rush) {
		// The parent layouts are looked up again on each call.
		View root = findViewById(R.id.lyt_parent);
		threeLevelParent = (LinearLayout) root.findViewById(R.id.lst_three_level_parent);
		expandableListParent = (LinearLayout) root.findViewById(R.id.lst_expandable_list_parent);
		if (resId == 0) {
			if (threeLevelParent.getVisibility() == View.GONE) {
				threeLevelParent.setVisibility(View.VISIBLE);
			}
			if (expandableListParent.getVisibility() == View.VISIBLE) {
				expandableListParent.setVisibility(View.GONE);
			}
			LogUtils.debug("dddddddd","j0");
			// While the local data is incomplete the list is not loaded here; the update service's
			// broadcast later reaches DownloadStateReceiver, which starts the task. So rush only
			// has an effect once the data is complete.
			if (!BookStateStore.isBookDownloadFinished(this)) {
				LogUtils.info("DATA","启动TechnicalDataUpdateService服务");
				LogUtils.debug("dddddddd","k-3");
				Intent intent = new Intent(this, TechnicalDataUpdateService.class);
				intent.putExtra("isFirstInstall", true);
				startService(intent);
			} else {
				new LoadBookListTask(this, rush).execute();
			}
		} else {
			if (threeLevelParent.getVisibility() == View.VISIBLE) {
				threeLevelParent.setVisibility(View.GONE);
			}
			if (expandableListParent.getVisibility() == View.GONE) {
				expandableListParent.setVisibility(View.VISIBLE);
			}
			// updateListView attaches expandAdapter to this list and switches between it and the
			// empty panel.
			ExpandableListView lvDefaultList = (ExpandableListView) root.findViewById(R.id.lst_default_list);
			ServicePagedLoader loader = new ServicePagedLoader(this, root, resId, false);
			expandAdapter = new DownloadBookAdapter(lvDefaultList, this, root, R.layout.layout_loading,
					R.layout.layout_reloading, loader, resId);
		}
	}

	@Override
	public void onNodeClick(CatalogNode node, int position) {

		// Depth 2 is a book row: if openBook returns false the adapter is redrawn so the row shows
		// the book's current state.
		if (node.getDepth() == 2) {
			BookEntity book = bookAdapter.findBook(node);
			if (book != null) {
				BookOpenHelper bookHelper = new BookOpenHelper();
				try {
					if (!bookHelper.openBook(this, book, false)) {
						bookAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		}

		if (node.isRoot()) {
			return;
		}

		// A child-series row with no children yet gets its books from the bookList kept by the
		// last successful load, inserted under that position.
		if (node.getChildren().isEmpty()) {
			List<String> bookIdList = new ArrayList<String>();
			List<BookEntity> mBookList = new ArrayList<BookEntity>();
			mBookList = filterBooks(bookList, node.getChildSerie());
			
			
			bookAdapter.addChildBooks(mBookList, position);
		} else {
			if (node.isExpanded()) {
				node.setExpanded(false);
			} else {
				node.setExpanded(true);
			}
			// toggleItem flips the node once more and recomputes the visible rows.
			bookAdapter.toggleItem(position);
		}
	}

	private void setupRefreshButton() {
		Button rushButton = (Button) currentActivity.findViewById(R.id.btn_right);
		rushButton.setBackgroundResource(R.drawable.update_all_books);

		rushButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh runs only when the bound downloader reports no download and the
				// catalogue's loading panel is hidden.
				if (!DownloadManagerActivityV2.this.downloaderConnection().isDownloading() && DownloadManagerActivityV2.this
						.findViewById(R.id.lyt_three_level_load).getVisibility() != View.VISIBLE) {
					checkDataVersion();
				} else {
					LogUtils.info("DATA", "有资料在下载 不能刷新  return");
					return;
				}
			}

		});
	}

	private BookDownloaderConnection serviceConnection = new BookDownloaderConnection();
	/**
	 * BIND_AUTO_CREATE creates the service if it is not running; the same connection object is
	 * passed to unbindService in onDestroy.
	 */
	protected void bindDownloadService() {                             
		Intent intent = new Intent();
		intent.setClass(this, BookDownloaderService.class);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}
	
	public BookDownloaderConnection downloaderConnection() {
		return serviceConnection;
	}



 
	/**
	 * state true reloads the catalogue from local data with refresh false; false, or a missing
	 * extra, shows the timeout state.
	 */
	class DownloadStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.debug("dddddd","接收到广播");
			boolean  currentState = intent.getBooleanExtra("state", false);

			if (currentState) {
				new LoadBookListTask(DownloadManagerActivityV2.this,false).execute();
			} else {
				showTimeoutState();
			}
			
		}
    }
    
    /**
     * Broadcasts are ignored until the catalogue adapter exists. Switch-state broadcasts refresh
     * the row at once; the others pass at most once per clickInterval. With lastClickTime at 1000,
     * broadcasts at 2500 (gap 1500) and 3000 (gap exactly 2000) are dropped and one at 3100
     * passes; switch-state refreshes do not move lastClickTime.
     */
    public class DownloadUpdateReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("download_url");
			BookEntity currentBookitem = (BookEntity) intent.getSerializableExtra("BookEntity");
			boolean switchDownloadState = intent.getBooleanExtra("switch.download.state", false);
			if (bookAdapter == null) {
				return;
			}
			if (switchDownloadState) {
				LogUtils.info("DATA", "接收到广播,去更新状态");
				bookAdapter.refreshBookItem(url, currentBookitem);
			}else {
				if (!switchDownloadState) {
					if ((System.currentTimeMillis() - lastClickTime) > clickInterval) {
						lastClickTime = System.currentTimeMillis();
						bookAdapter.refreshBookItem(url, currentBookitem);
					}
				}
			}
		}
	}
    
    /**
     * Not exported, so only broadcasts from this app reach downloadReceiver.
     */
    private void registerDownloadReceiver() {
		downloadReceiver = new DownloadUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.zalrorix.intent.action.bookshelf.download.update");
		registerReceiver(downloadReceiver, intentFilter,
				Context.RECEIVER_NOT_EXPORTED);
	}
    
    private long lastClickTime = 0;
 	private final long clickInterval = 2000;//非切换状态广播的刷新间隔

	/**
	 * 每天首次刷新时记录日期并上报任务, 然后显示列表
	 */
	public void  refreshListIfNewDay(int resId,boolean isUpdate){
		// Today's local date, as yyyy-MM-dd, is compared with the stored one; on a mismatch it is
		// saved and fetchAddPoints runs, so it runs at most once per calendar day. showList runs
		// either way.
		String date = BookRefreshStore.getBookRefreshData(this);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = formatter.format(new Date());
		if (!date.equals(currentDate)) {
			BookRefreshStore.saveBookRefreshData(this, currentDate);
			AppUtil.fetchAddPoints(this, 1,"",false);
		}
		
		showList(resId,isUpdate);
		
	}
	
	public void updateListView(){
		// Has an effect only after the downloaded tab has created expandAdapter; null or empty
		// data shows the empty panel in place of the list.
		if (expandAdapter != null) {
			View root = findViewById(R.id.lyt_parent);
			ExpandableListView lvDefaultList= (ExpandableListView) root.findViewById(R.id.lst_default_list);
			lvDefaultList.setAdapter(expandAdapter);
			if(expandAdapter.getData() == null || expandAdapter.getData().isEmpty()){
				findViewById(R.id.lst_default_list).setVisibility(View.GONE);
				findViewById(R.id.lyt_default_list_empty).setVisibility(View.VISIBLE);
			}else {
				findViewById(R.id.lst_default_list).setVisibility(View.VISIBLE);
				findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
			}
			
			expandAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Same path as the back button.
		if (fromMain) {
			startActivity(new Intent(DownloadManagerActivityV2.this, MainActivityV2.class));
		}
		finish();
		super.onBackPressed();
	}  
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadReceiver);
		unregisterReceiver(stateReceiver); 
		unbindService(serviceConnection);


		Intent stopIntent = new Intent(
				DownloadManagerActivityV2.this,
				TechnicalDataUpdateService.class);
		stopService(stopIntent);
	}     

}
