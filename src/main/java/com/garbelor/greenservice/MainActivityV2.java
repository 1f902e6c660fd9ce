/*
 * Hosts the home screen: it builds a MainListAdapter over a pull-to-refresh list, opens the screen
 * a launch or push intent asks for, and keeps two broadcast receivers, the staff role and the
 * version check in step with the rest of the app. onCreate reads the ping count and server flag,
 * builds the adapter, routes the intent, registers the points and language receivers and starts
 * the staff-role query; onDestroy unregisters both receivers. routedIntent is shared by
 * routeLaunchIntent, onNewIntent, onResume and the saved state so that each intent opens its
 * screen once. Results from the message list, the update flow and barcode scans come back through
 * onActivityResult.
 */
package com.garbelor.greenservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import cn.jpush.android.api.JPushInterface;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.CheckVersionEntity;
import com.garbelor.greenservice.model.MachineListEntity;
import com.garbelor.greenservice.model.StaffRoleEntity;
import com.garbelor.greenservice.service.TechnicalDataUpdateService;
import com.garbelor.greenservice.ui.adapter.MainListAdapter;
import com.garbelor.greenservice.ui.widget.PullToRefreshListView;
import com.garbelor.greenservice.utils.AppConfig;
import com.garbelor.greenservice.utils.AppVersionUtil;
import com.garbelor.greenservice.utils.BookStateStore;
import com.garbelor.greenservice.utils.HttpManager;
import com.garbelor.greenservice.utils.LogUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.StorageState;
import com.garbelor.greenservice.utils.UpdateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivityV2  extends BaseActivity{
	
	private final String logTag = "MainActivityV2";

	/**
	 * Bundle key for the grid's current page, written in onSaveInstanceState and read back in
	 * onRestoreInstanceState.
	 */
	private final static String currentPageKey = "CURRENT_PAGE_KEY";
	/**
	 * Bundle key for whether the intent current at save time had already been routed; onCreate
	 * reads it so a recreated activity does not open that screen a second time.
	 */
	private final static String routedKey = "ROUTED_KEY";
	
	private final static String dropGridKey = "DROP_GRID_KEY";

	private MainListAdapter gridAdapter;
	
	private MainActivityV2 activity;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
	 * the first press always show the toast.
	 */
	private long lastBackTime = 0;

	private int pingCount;

	private boolean  useTestServer;

	/**
	 * Both receivers are kept in fields so onDestroy can unregister the same objects that onCreate
	 * registered.
	 */
	private PointsReceiver pointsReceiver;

	private FinishReceiver finishReceiver2;
	
	private static int instanceCounter = 0;
	
	/** The intent routeLaunchIntent routed last; kept across recreation in the saved state. */
	private Intent routedIntent;

	/**
	 * Compared exactly against running service class names in onResume, so it must be the full
	 * class name of TechnicalDataUpdateService.
	 */
	private final String serviceClassName="com.garbelor.greenservice.service.TechnicalDataUpdateService";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.b(logTag, "onCreate");
		super.onCreate(savedInstanceState);
		
		this.swipeEnabled=false;
		
		setContentView(R.layout.activity_main_v2);
		
		 JPushInterface.init(getApplicationContext());
		
		activity = this;
		// These two extras must be read before initGridAdapter, because both are passed to the
		// MainListAdapter constructor.
		pingCount = getIntent().getIntExtra("PING_COUNT", 0);
		useTestServer = getIntent().getBooleanExtra("WHICH_SERVER", false);
		
		initGridAdapter();
		// After recreation the same intent comes back; if it was routed before, setting
		// routedIntent to it here makes the next routeLaunchIntent call return without opening
		// anything.
		if (savedInstanceState != null && savedInstanceState.getBoolean(routedKey)) {
			routedIntent = getIntent();
		}
		routeLaunchIntent();
		
		// The adapter is built in initGridAdapter before this point, so PointsReceiver never sees
		// a null gridAdapter.
		registerPointsReceiver();
		
		registerLanguageReceiver();

		loadStaffRole();
	}

	/** 查询登录人员的员工身份（家用安装/维修...），家用培训和考试按它进行 */
	private void loadStaffRole() {
		// The person id is read on the calling thread and captured for the worker, which replaces
		// the role only when the reply has error code 0 and a non-empty staff work type; otherwise
		// the defaults set below stay in place.
		final String personId = LoginResultStore.getLoginResult(this).personId;
		// 先用默认身份（不沿用上一位登录人员的），查到身份后再替换
		AppConfig.serviceType = "";
		// updateServiceTypeCode is only called after serviceType has been replaced, so a failed or
		// empty reply keeps this code.
		AppConfig.serviceTypeCode = "1";
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("personId", personId);
				HttpManager manager = HttpManager.getInstance();
				StaffRoleEntity role = manager.parseStaffWorkResult(manager.get2(
						"http://aftersales.service.example:7002/api/person-mobile!getStaffWorkType.do", params, "getStaffWorkType"));
				if (role != null && role.getErrorCode() == 0 && !TextUtils.isEmpty(role.getStaffWorkType())) {
					AppConfig.serviceType = role.getStaffWorkType();
					AppConfig.updateServiceTypeCode();
				}
			}
		}.start();
	}

	private void registerPointsReceiver() {
		pointsReceiver = new PointsReceiver();
		IntentFilter filter = new IntentFilter();
		// The action string is matched exactly, so senders must use this same spelling.
		filter.addAction("upadte_person_points_action_name");  
		registerReceiver(pointsReceiver,filter);
	}
	
	private void registerLanguageReceiver() {
		finishReceiver2 = new FinishReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("switch_language_action_name");  
		registerReceiver(finishReceiver2,filter);
	}

	@Override
	protected void onDestroy() {
		LogUtils.b(logTag, "onDestroy");
		// Each receiver was registered once in onCreate, so each is unregistered once here.
		unregisterReceiver(pointsReceiver);
		unregisterReceiver(finishReceiver2);
		super.onDestroy();
	}

	/**
	 * Refreshes the person stats in the grid adapter on every points broadcast; the adapter
	 * already exists because it is built before registration.
	 */
	public class PointsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			gridAdapter.refreshPersonStats();
		}
	}
	/**
	 * Closes this screen whenever the language-switch broadcast arrives.
	 */
	public class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivityV2.this.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first BACK event of a press (repeat count 0) is consumed; held-key repeats and
		// all other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			handleBackPress();
			return true;
		}
		return false;}

	/**
	 * Routes the launch intent: a push alert opens the matching screen by text match, and any
	 * other extras open the message list. It runs from onCreate and again from every onResume, and
	 * onNewIntent swaps in the new intent first. Each intent is routed once.
	 */
	private void routeLaunchIntent() {
		Bundle extras = getIntent().getExtras();
		// Identity, not equals: the same intent object seen again from onResume is skipped, while
		// onNewIntent installs a new object that gets routed. Example: launch routes in onCreate,
		// the first onResume returns here, and a later push goes through onNewIntent then onResume
		// and is routed once.
		if (extras == null || getIntent() == routedIntent) {
			return;
		}
		// Marked before any branch, so intents that open nothing, such as account handoff
		// launches, also count as routed.
		routedIntent = getIntent();
		String message=extras.getString("cn.jpush.android.ALERT");
		Intent intent;
		// The alert text is matched by substring in order: feedback reply, data update and video
		// update each open their screen; any other alert opens the message list with request 281
		// so onActivityResult refreshes the count.
		if(message!=null&&message.trim().length()>0){//推送消息解析
			Log.w("cn.jpush.android.ALERT", message);
			if(message.contains("管理员已回复您提交的反馈")){
				intent=new Intent(this,MyFeedbackActivity.class);
				intent.putExtra("fromMain", true);
				startActivity(intent);
			}else if(message.contains("资料有更新了，快去下载吧！")){
				intent=new Intent(this,DownloadManagerActivityV2.class);
				intent.putExtra("fromMain", true);
				startActivity(intent);
				
			}else if(message.contains("视频有更新了，快去看看吧！")){
				intent=new Intent(this,VideoTypesActivity.class);
				intent.putExtra("fromMain", true);
				startActivity(intent);
				
			} else{//普通消息
				intent=new Intent();
				intent.putExtra("fromMain", true);
				intent.setClass(this, MessageFirstActivityV2.class);
				startActivityForResult(intent,281);
			}
		} else{//非推送消息
			// Launches from logout or account assignment carry no message to show, so nothing
			// opens.
			if(extras.containsKey("loginout_phone")||extras.containsKey("assignLogin")){//管理账号分配
				return;
			}
			intent=new Intent();
			intent.putExtra("fromMain", true);
			intent.setClass(this, MessageFirstActivityV2.class);
			startActivityForResult(intent,281);
		}
	}

	private void openMachineDetail(String barcode) {
		// A blank barcode does nothing, a barcode not found in the local library shows a toast,
		// and a match opens DebugBooksActivity with the machine entity as an extra.
		barcode = barcode.trim();
		if (barcode.equals("")) {
			return;
		}
		MachineListEntity.MachineEntity machine = new LibraryDao(this).findMachineByBarcode(barcode);
		if (machine == null) {
			Toast.makeText(this, 
					R.string.edit_input_select_is_null, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, DebugBooksActivity.class);
		intent.putExtra("MachineEntity", machine);
		startActivity(intent);
	}
	

	/**
	 * Runs the version check on a worker thread and picks the update path on the handler's thread;
	 * responseCode is only logged.
	 */
	private void checkAppVersion(final String version, int responseCode) {
		System.out.println("到达这里了。 loadVersionStatus" + responseCode);
		
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder result = new ResultHolder();
				switch (msg.what) {
				case 2:
					result = (ResultHolder) msg.obj;
					CheckVersionEntity cve = (CheckVersionEntity) result.extra;
					// When the version is not current, updateFlag chooses: Enforce forces the
					// update, empty or Recommend offers it, and Ignore or any other value does
					// nothing.
					if(cve.isNew.equals("true")){//已经是最新版本
						return;
					}
					if(cve.updateFlag.equals("Enforce")){
						new UpdateUtil().forceUpdate(MainActivityV2.this, cve);
					}else if(cve.updateFlag.equals("")||cve.updateFlag.equals("Recommend")){
						new UpdateUtil().checkUpdate(MainActivityV2.this, cve);
					}else if(cve.updateFlag.equals("Ignore")){
						return;
					}
					break;
				default:
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				System.out.println("到达这里了。 Message message = new Message();");
				try {
					ResultHolder result = new HctController(MainActivityV2.this)
							.checkVersion(version);
					// Only status 2 carries a result; other statuses, and an exception from
					// checkVersion, leave what at 0, which the handler ignores.
					if (result.status == 2) {
						msg.what = result.status;
						msg.obj = result;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("到达这里了。handler.sendMessage(message)" + msg.what);
				handler.sendMessage(msg);
			}

		}.start();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is a different object from routedIntent, so the onResume that follows
		// routes it.
		this.setIntent(intent);
		if(gridAdapter!=null){
			Log.w("onNewIntent____mAdapter.getDragDropGrid()", gridAdapter.getGrid()+","+gridAdapter.getGridAdapter());
		}
	}
	
	
	private void initGridAdapter() {
		PullToRefreshListView lstTiles = (PullToRefreshListView) findViewById(R.id.lyt_parent)
				.findViewById(R.id.lst_default_list);
		gridAdapter = new MainListAdapter(this, lstTiles, activity,
				pingCount, useTestServer);
		
	}
	
	@Override
	protected void onResume() {
		LogUtils.b(logTag, "onResume");
		super.onResume();
		// A pending storage change takes priority: the flag and path are cleared first so the
		// login screen receives the path once, and this activity finishes without routing.
		if(StorageState.isReady()){
			StorageState.setReady(false);
			String path=StorageState.getCurrentStorePath();
			StorageState.setCurrentStorePath(null);
			Intent intent=new Intent(this,LoginActivity.class);
			intent.putExtra("loginout_phone", path);
			startActivity(intent);
			finish();
			return;
		}
		routeLaunchIntent();
		JPushInterface.onResume(this);
		applyBackground();
		if(gridAdapter!=null){
			Log.w("onResume______mAdapter.getDragDropGrid()",gridAdapter.getGrid()+","+gridAdapter.getGridAdapter());
		}
		
		// When the update service is not running, the stored update-book flag is set to false.
		boolean isR=isServiceRunning(activity, serviceClassName);
		if(!isR){//服务没有运行
			LogUtils.a("DATA", "TechnicalDataUpdateService服务没有启动");
			BookStateStore.setUpdateBookOpen(activity,false);
		}
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		PagedDragDropGrid grid = gridAdapter.getGrid();
		if(grid != null){
			outState.putInt(currentPageKey, grid.currentPage());
		}
		// Lets onCreate tell whether the intent it is recreated with was already routed.
		outState.putBoolean(routedKey, getIntent() == routedIntent);
		super.onSaveInstanceState(outState);
	};
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt returns 0 when the key is absent, for example when the grid was null at save
		// time, so the first page is restored.
		int currentPage = savedInstanceState.getInt(currentPageKey);
		PagedDragDropGrid grid = gridAdapter.getGrid();
		if(grid != null){
			grid.restoreCurrentPage(currentPage);
		}
	};

	@Override
	protected void onPause() {
		LogUtils.b(logTag, "onPause");
		super.onPause();
		JPushInterface.onPause(this);
		if(gridAdapter!=null){
			Log.w("onPause_____mAdapter.getDragDropGrid()",gridAdapter.getGrid()+","+gridAdapter.getGridAdapter());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; 281 is the message-list request started by
		// routeLaunchIntent.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if(requestCode == 281){
			gridAdapter.refreshMessageCount(false);
			gridAdapter.notifyDataSetChanged();
		}else if(requestCode == UpdateUtil.updateMagic){
			System.out.println("到达这里了。 onActivityResult");
			String version =  AppVersionUtil.getAppVersionName(this);
			checkAppVersion(version ,888);
		}
		else {
			// Any other request code is treated as a barcode scan whose text arrives in the result
			// extra.
			String barcode = data.getStringExtra("result");
			openMachineDetail(barcode);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("到达这里了。 onStart");

	}
	
	private void handleBackPress() {
		// Two presses within 2000 ms exit: a press at time t shows the toast and stores t; another
		// at t+1500 exits, while one at t+2500 shows the toast again and restarts the window.
		if (System.currentTimeMillis() - lastBackTime > 2000) {
			Toast.makeText(
					this,
					getString(R.string.double_touch_exit_title)
							+ getString(R.string.app_name), Toast.LENGTH_SHORT)
					.show();
			lastBackTime = System.currentTimeMillis();
		} else {
			LogUtils.b(logTag, "onKeyDown");
			
			//停止后台下载服务
			Intent intent=new Intent(activity,TechnicalDataUpdateService.class);
			stopService(intent);
			LogUtils.b(logTag, "结束TechnicalDataUpdateService服务");
				
			if(!BookStateStore.isBookDownloadFinished(activity)){
				BookStateStore.setUpdateBookOpen(activity,false);
				LogUtils.a("MainActivityV2", "333333333333333333333333333");
			}else{
				BookStateStore.setUpdateBookOpen(activity,false);
				LogUtils.a("MainActivityV2", "444444444444444444444444444");
			}
				
			this.finish();
			System.exit(0);
		}
	}
	
	/***判断某个服务是否正在运行的方法
	 * 
	 * @param mContext
	 * @param serviceName   是包名+服务的类名
	 * @return true代表正在运行，false代表服务没有正在运行
	 */
	public boolean isServiceRunning(Context mContext,String serviceName) {
		boolean isRunning =  false;    
		ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);    
		List<ActivityManager.RunningServiceInfo> serviceList                    
		= activityManager.getRunningServices(40);       
		if (!(serviceList.size()>0)) {       
			return false;      
		}
		for (int i=0; i<serviceList.size(); i++) {      
			if (serviceList.get(i).service.getClassName().toString().equals(serviceName)) {          
				isRunning = true;       
				break;        
			}     
		}     
		return isRunning; 
	} 
}
