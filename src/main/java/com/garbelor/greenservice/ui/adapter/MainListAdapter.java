/*
 * Drives the app's main screen as a single-row list adapter. getView inflates the whole layout,
 * fills in the user's name and points, and starts background checks. Pull-to-refresh asks the
 * server for a data version code. When the server's code differs from the stored one, three
 * section loads (machines, series, columns) run on worker threads and report back through
 * main-thread Handlers. Shared flags close the loading overlay and store the new version only
 * after all three succeed, and a failing section shows a reload overlay whose button restarts all
 * three.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import ca.laplanete.mobile.pageddragdropgrid.OnPageChangedListener;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import com.garbelor.greenservice.MainActivityV2;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.database.MessagesDao;
import com.garbelor.greenservice.model.AssignLoginEntity;
import com.garbelor.greenservice.model.DataVersionCodeEntity;
import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.model.PersonPotinsEntity;
import com.garbelor.greenservice.ui.widget.PullToRefreshListView;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.BookStateStore;
import com.garbelor.greenservice.utils.DataVersionStore;
import com.garbelor.greenservice.utils.LogUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.MainRefreshDataStore;
import com.garbelor.greenservice.utils.PersonPointsStore;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/*******************************************************************************
 * Filename:
 *
 *      MainListAdapter.java
 *
 * Description:
 *
 *      This is the major adapter for MainActivityV2.
 *
 *
 ******************************************************************************/

public class MainListAdapter extends BaseAdapter implements PullToRefreshListView.OnRefreshListener{

	private Activity activity;
	private PullToRefreshListView listView;
	private LinearLayout loadingLayout;
	private LinearLayout reloadLayout;
	private Button reloadButton;
	private MainActivityV2 mainActivity;
    private TextView loadingText;
    /**
     * Set when a version mismatch starts a full reload; loadMachines reads it so such a reload
     * still shows the loading overlay. checkLocalVersion clears it when the versions match or the
     * check fails.
     */
    public boolean refreshing = false;
    /**
     * Handed to MainMenuAdapter each time the grid is built.
     */
    public int mode = 0;
    /**
     * When true, getView skips the startup version check and pull-to-refresh shows a dialog
     * instead of contacting the server; it is also passed to MainMenuAdapter.
     */
    private boolean cacheOnly = false;
	
	/**
	 * The view last inflated by getView; version checks, stats and message count callbacks work on
	 * this view, even when they were started for an earlier inflation.
	 */
	private View rootView;
	
	/**
	 * One flag per section. markSectionLoaded sets each one on that section's success and clears
	 * all three together once the set is complete, so the next round starts empty; a failed
	 * section leaves its flag false while the others keep theirs.
	 */
	private Boolean seriesLoaded = false;
	private Boolean machinesLoaded = false;
	private Boolean columnsLoaded = false;
    private PagedDragDropGrid grid;
	private MainMenuAdapter gridAdapter;
	
	/**
	 * Constructor of MainListAdapter
	 * 
	 * @param activity
	 *            Activity which contains MainListAdapter
	 * @param listView
	 *            PullToRefreshListView which uses MainListAdapter as an adapter
	 * @param mainActivity
	 * 			  MainActivityV2
	 */
	public MainListAdapter(Activity activity, PullToRefreshListView listView, MainActivityV2 mainActivity, int mode, boolean cacheOnly) {
		this.activity = activity;
		this.listView = listView;
		this.mainActivity = mainActivity;
		// Registers itself both as the list's adapter and as its refresh listener, so getView and
		// onRefresh both come from this list.
		this.listView.setAdapter(this);
		this.listView.setOnRefreshListener(this);
		this.mode = mode;
		this.cacheOnly = cacheOnly;
	}

	@Override
	public int getCount() {
		// The entire main screen is one row, built by getView.
		return 1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Creates a fresh MainMenuAdapter for the grid in the given view and, for more than one page,
	 * page-indicator radio buttons that follow the grid's current page. Replacing gridAdapter
	 * means later calls such as loadMessageCount and checkAssignLogin act on the newest grid.
	 */
	private void setupGrid(View mainView){
        grid = (PagedDragDropGrid) mainView.findViewById(R.id.gridview);

        gridAdapter = new MainMenuAdapter(mainActivity, grid, mode, cacheOnly);

        // Plug the adapter into the grid.
        grid.setAdapter(gridAdapter);

        final RadioGroup pageRadioGroup = (RadioGroup)mainView.findViewById(R.id.rg_page);

        if(gridAdapter.getPageCount() > 1)
            AppUtil.buildRadioButtons(pageRadioGroup, gridAdapter.getPageCount(), activity);

        grid.setOnPageChangedListener(new OnPageChangedListener() {

            @Override
            public void onPageChanged(PagedDragDropGrid grid, int newPage) {
                // With zero or one indicator there is nothing to move; a page index with no
                // matching button fails on the null child and ends in the catch.
                if(pageRadioGroup.getChildCount() > 1){
                    try{
                        RadioButton button = (RadioButton)pageRadioGroup.getChildAt(newPage);
                        button.setChecked(true);
                    }catch(Exception e) {
						e.printStackTrace();	
					}
                }

            }
        });
	}
	
	private void refreshViews(View convertView, boolean ignoreVersionCode, DataVersionCodeEntity entity){
        // Overlay views are bound first because the section loaders and markSectionLoaded read
        // those fields; the message count comes last since it needs the page view of the grid
        // built just before.
        bindDefaultViews(convertView);
		setupGrid(convertView);
		loadMessageCount(true, convertView);
	}


    /**
     * 	当每个部分的数据都加载完后，关闭加载界面。
     * */
    private void markSectionLoaded(String tag, DataVersionCodeEntity entity, boolean ignoreVersionCode){
        switch(tag){
            case "AllSeries":
                seriesLoaded = true;
                break;
            case "AllMachines":
                machinesLoaded = true;
                break;
            case "AllColumns":
                columnsLoaded = true;
                break;
        }

        if (seriesLoaded & machinesLoaded & columnsLoaded){
            loadingLayout.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.GONE);

            if (entity != null){
                LogUtils.debug("hh", "保存版本号");
                // Saving the server's code only after all three sections succeed means a partial
                // load keeps the old code, so the next check still sees a mismatch and reloads.
                DataVersionStore.setDataVersion(activity, entity.versionCode);
            }

            seriesLoaded = false;
            machinesLoaded = false;
            columnsLoaded = false;

            Toast.makeText(activity,	"数据包更新完毕!" , Toast.LENGTH_SHORT).show();
            // Only rounds started with ignoreVersionCode close the pull-to-refresh header here.
            if (ignoreVersionCode){
                listView.onRefreshComplete();
            }else{
                if (BookStateStore.isBookListInitFinished(activity)){

                }
            }
        }
    }

	/**
	 * Runs only when the stored functions string contains "!4!" and the grid has built its page
	 * view. A worker optionally pulls recent messages from the server, counts unread messages in
	 * the local database and posts the count to the UI thread. A count above zero shows the badge,
	 * icon and message area; null or 0 hides all three. Example: 3 unread sets the text "3" and
	 * makes all three visible.
	 */
	private void loadMessageCount(final boolean fromServerAsWell, final View convertView){
		LoginResultEntity resultEntity = LoginResultStore.getLoginResult(mainActivity);
		final String functions = resultEntity.functions;
		if (functions == null || !functions.contains("!4!")) return;
		if (gridAdapter == null || gridAdapter.getPageView() == null) return;
		final TextView msgCountView = (TextView) gridAdapter.getPageView().findViewById(R.id.tv_new_msg_count);
		final ImageView msgIcon = (ImageView) gridAdapter.getPageView().findViewById(R.id.iv_new_msg_count);
		
		// Because run is overridden, this HandlerThread never prepares a Looper and behaves as a
		// plain background thread.
		Thread thread = new HandlerThread("get_count"){
			
			public void run(){
				try{
					if (fromServerAsWell){
						new HctController(activity).getRecentMessages();
					}
					final Integer unread = new MessagesDao(activity).countUnread();
					
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int vis = View.GONE;
							if (unread == null || unread == 0){
								vis = View.GONE;
							}else{
								vis = View.VISIBLE;
								msgCountView.setText(""+unread);
							}
							msgCountView.setVisibility(vis);
							msgIcon.setVisibility(vis);
							gridAdapter.getPageView().findViewById(R.id.lyt_msg).setVisibility(vis);
						}
					});
				}catch(Exception e){
					// A failure in the server call or the database leaves the badge as it was.
					e.printStackTrace();
				}
			}
			
			
		};thread.start();
	}
	
	/**
	 * Caches the loading and reload overlay views from the given root; this must run for each
	 * newly inflated root before any section loader or markSectionLoaded touches them.
	 */
	private void bindDefaultViews(View convertView){
		loadingLayout = (LinearLayout) convertView.findViewById(R.id.lyt_default_load);
		reloadLayout = (LinearLayout) convertView.findViewById(R.id.lyt_default_reload);
		reloadButton = (Button) convertView.findViewById(R.id.btn_default_reload);
		loadingText = (TextView) convertView.findViewById(R.id.tv_default_load);
	}

	/**
	 * Loads the series section on a worker thread and reports through a Handler built here. That
	 * Handler belongs to the calling thread's Looper, so this method must be called on the main
	 * thread. Success goes to markSectionLoaded; failure hides the loading overlay and arms the
	 * reload button.
	 */
	private void loadSeries(final View contentView, final boolean ignoreVersionCode, final DataVersionCodeEntity entity) {
		LogUtils.verbose("MainV3ListAdapter", "getAllSeries");
		
		final Handler handler = new Handler(){

			@SuppressWarnings("unused")
			public void handleMessage(Message msg){
				ResultHolder result = new ResultHolder();
				switch(msg.what){
					// For a version-driven load (ignoreVersionCode true) a failure keeps the
					// reload overlay hidden and closes the refresh header; otherwise the reload
					// overlay appears.
					case 0:
						if (ignoreVersionCode){
							reloadLayout.setVisibility(View.GONE);
						}else{
							reloadLayout.setVisibility(View.VISIBLE);
						}
						loadingLayout.setVisibility(View.GONE);
						reloadButton.setOnClickListener(new View.OnClickListener(){

							public void onClick(View v) {
								// Retry reloads every section, so a section that failed alongside
								// this one is loaded again as well.
								refreshAllSections(contentView, ignoreVersionCode, entity);
							}
							
						});
						if (ignoreVersionCode){
							listView.onRefreshComplete();
						}
						break;
					case 2:
						LogUtils.debug("hh", "刷新系列");
						markSectionLoaded("AllSeries", entity, ignoreVersionCode);
						break;
				}
			}
			
		};
		new Thread(){
			public void run(){
				Message msg = new Message();
				try{
					ResultHolder result = new HctController(activity).loadSeries(ignoreVersionCode);
					// Status 2 is the only success; any other status is sent as 0. If the call
					// throws, the new Message still has what 0, so exceptions are handled as
					// failures too.
					if (result.status == 2){
						msg.what = result.status;
						msg.obj = result;
					}else{
						msg.what = 0;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	
	/**
	 * Same pattern as loadSeries for the machines section, but it also prepares both overlays for
	 * the whole round, since refreshAllSections calls it first.
	 */
	private void loadMachines(final View contentView, final boolean ignoreVersionCode, final DataVersionCodeEntity entity) {
		Handler handler = new Handler(){

			@SuppressWarnings("unused")
			public void handleMessage(Message msg){
				ResultHolder result = new ResultHolder();
				switch(msg.what){
					case 0:
						if (ignoreVersionCode){
							reloadLayout.setVisibility(View.GONE);
						}else{
							reloadLayout.setVisibility(View.VISIBLE);
						}
                        loadingLayout.setVisibility(View.GONE);
						reloadButton.setOnClickListener(new View.OnClickListener(){

							public void onClick(View v) {
								refreshAllSections(contentView, ignoreVersionCode, entity);
							}
							
						});
						if (ignoreVersionCode){
							listView.onRefreshComplete();
						}
						break;
					case 2:
						LogUtils.debug("hh", "刷新机型");
                        markSectionLoaded("AllMachines", entity, ignoreVersionCode);
						break;
				}
			}
			
		};
		
		// The loading overlay is hidden only for a version-driven load with no refresh flagged.
		// Example: checkLocalVersion sets refreshing before reloading, so ignoreVersionCode true
		// with refreshing true still shows the overlay.
		if (ignoreVersionCode && !refreshing){
			loadingText.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		}else{

			loadingText.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
		}
		
		// Clears a reload overlay left by an earlier failed round as the new round begins.
		reloadLayout.setVisibility(View.GONE);
		
		new Thread(){
			public void run(){
				Message msg = new Message();
				try{
					ResultHolder result = new HctController(activity).loadMachines(ignoreVersionCode);
					if (result.status == 2){
						msg.what = result.status;
						msg.obj = result;
					}else{
						msg.what = 0;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Sizes the banner at a 640:300 width-to-height ratio of the screen width and gives the bottom
	 * area the remaining screen height minus 25dp. Example: width 1080 and height 1920 give
	 * bHeight 1080*300/640 = 506 after integer division, and a bottom height of 1920 - 506 -
	 * dpToPx(25). Multiplying before dividing keeps 300/640 from truncating to 0.
	 */
	private void layoutBanner(final View convertView){

		ScreenUtils screen = new ScreenUtils();
		int width = screen.getScreenWidth(activity);
		int height = screen.getScreenHeight(activity);

		int bHeight = 300*width/640;
		LinearLayout bannerLayout = (LinearLayout) convertView.findViewById(R.id.lyt_banner);
		FrameLayout bottomLayout = (FrameLayout) convertView.findViewById(R.id.lyt_main_bottom);
		bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bHeight));
		bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								height - bHeight - AppUtil.dpToPx(25, activity)));
	}
	
	/**
	 * Same pattern as loadSeries for the columns section; unlike the other two, a failure here
	 * always shows the reload overlay, whether or not the load was version-driven.
	 */
	private void loadColumns(final View contentView, final boolean ignoreVersionCode, final DataVersionCodeEntity entity){

		final Handler handler = new Handler(){

			@SuppressWarnings("unused")
			public void handleMessage(Message msg){
				ResultHolder result = new ResultHolder();
				switch(msg.what){
					case 0:
						loadingLayout.setVisibility(View.GONE);
						reloadLayout.setVisibility(View.VISIBLE);
						reloadButton.setOnClickListener(new View.OnClickListener(){

							public void onClick(View v) {
								refreshAllSections(contentView, ignoreVersionCode, entity);
							}
							
						});
						if (ignoreVersionCode){
							listView.onRefreshComplete();
						}
						break;
					case 2:
						LogUtils.debug("hh", "刷新调试维修条目");
						markSectionLoaded("AllColumns", entity, ignoreVersionCode);
						break;
				}
			}
			
		};
		new Thread(){
			public void run(){
				Message msg = new Message();
				try{
					ResultHolder result = new HctController(activity).loadColumns(ignoreVersionCode);
					if (result.status == 2){
						msg.what = result.status;
						msg.obj = result;
					}else{
						msg.what = 0;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Runs only when the launching intent carries a non-empty "assignLogin" extra. A worker asks
	 * the server whether the stored login's phone may assign. On status 2 with Result "true" it
	 * appends ",!100!" to the stored functions, saves the login result and enables the grid's
	 * dispatch button. Any other outcome, including an exception, arrives as what 0 and changes
	 * nothing.
	 */
	private void checkAssignLogin() {
		// 检查是否跳转登录
		if (TextUtils.isEmpty(activity.getIntent().getStringExtra("assignLogin"))) {
			return;
		}
		
		final LoginResultEntity loginResult = LoginResultStore.getLoginResult(activity);
		
		final Handler handler = new Handler(){
			public void handleMessage(Message msg){
				ResultHolder result = new ResultHolder();
				switch(msg.what){
					case 0:
						
						break;
					case 2:
						// This handler runs on the main thread only after getView returns, and by
						// then refreshViews has called setupGrid, so gridAdapter exists when the
						// dispatch button is enabled.
						result = (ResultHolder) msg.obj;
						AssignLoginEntity assignLoginEntity = (AssignLoginEntity) result.extra;
						if (assignLoginEntity != null) {
							if ("true".equals(assignLoginEntity.Result)) {
								// 允许指派： 发送一个标志位，允许指派
								loginResult.functions += ",!100!";
								LoginResultStore.saveLoginResult(activity,
										loginResult);
								// 该用户有指派的权限
								gridAdapter.enableDispatchButton(true);
							}
						}
						break;
				}
			}
		};
		
		new Thread(){
			
			public void run(){
				
				Message msg = new Message();
				try {
					ResultHolder result = new HctController(activity).assignLogin(loginResult.phone);
					
					if (result.status == 2){
						msg.what = result.status;
						msg.obj = result;
					}else{
						msg.what = 0;
					}
				} catch (Exception e) {
					msg.what = 0;
					e.printStackTrace();
				}
				
				handler.sendMessage(msg);
				
			}
			
		}.start();
		
	}
	
	/**
	 * Starts all three section loads at once. Machines goes first because loadMachines shows the
	 * loading overlay and hides the reload overlay for the round. Results arrive independently,
	 * and markSectionLoaded closes the overlay after the third success.
	 */
	private void refreshAllSections(View convertView, boolean ignoreVersionCode, DataVersionCodeEntity entity) {
		loadMachines(convertView, ignoreVersionCode, entity);
		loadSeries(convertView, ignoreVersionCode, entity);
		loadColumns(convertView, ignoreVersionCode, entity);
	}
	
	/**
	 * Fetches on a worker thread the points this login earned for the stored person. On the UI
	 * thread a positive whole number in addPoints shows a points toast, and the stats line is
	 * refreshed whenever a result came back. Example: "5" shows 5; "0" or blank show nothing, and
	 * "abc" shows nothing after a caught NumberFormatException.
	 */
	private void loadPersonPoints(){
		new Thread(){
			public void run(){
				final HctController controller = new HctController(activity);
				try {
					final ResultHolder result = controller.getLoginPoints(LoginResultStore.getLoginResult(activity).personId);
					if (result != null){
						activity.runOnUiThread(new Runnable(){
							public void run(){
								PersonPotinsEntity entity = (PersonPotinsEntity) result.extra;
								if (entity != null && entity.addPoints != null && entity.addPoints.trim().length() > 0){
									try{
										Integer points = Integer.parseInt(entity.addPoints);
										if (points > 0){
											AppUtil.showPointsToast(activity, points, activity.getString(R.string.add_point_oper_login));
										}
									} catch(NumberFormatException e){
										e.printStackTrace();
									}
								}
								refreshPersonStats();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Pull-to-refresh path that asks the server for its data version code. Failure shows a network
	 * error and closes the header. Success awards the daily points at most once per calendar day,
	 * then compares codes. A mismatch rebinds the overlays, sets refreshing, closes the header,
	 * reloads all three sections with the new entity and rebuilds the grid and message badge; a
	 * match shows an up-to-date dialog.
	 */
	private void checkDataVersion(){
		final Handler handler = new Handler(){

			@SuppressWarnings("unused")
			public void handleMessage(Message msg){
				ResultHolder result = new ResultHolder();
				DataVersionCodeEntity entity;
				switch(msg.what){
					case 0:
						showErrorDialog(R.string.net_error_hint);
                        listView.onRefreshComplete();
						break;
					case 2:
						String date = MainRefreshDataStore.getMainRefreshData(activity);
						SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");  
						String dateStr = formater.format(new Date());  

						// The stored date differs from today's yyyy-MM-dd on the first successful
						// refresh of a new day; the new date is saved first, so later refreshes
						// that day skip fetchAddPoints.
						if (!date.equals(dateStr)){
							MainRefreshDataStore.saveMainRefreshData(activity, dateStr);
							AppUtil.fetchAddPoints(activity, 1, "", false);
						}

						result = (ResultHolder) msg.obj;
						entity = (DataVersionCodeEntity) result.extra;
						
						String localVersionCode = DataVersionStore.getDataVersion(activity);
						if (!localVersionCode.equals(entity.versionCode)){
							// Overlays are rebound from rootView because the round below reads
							// loadingLayout and reloadLayout.
							bindDefaultViews(rootView);
							refreshing = true;
							listView.onRefreshComplete();

							refreshAllSections(rootView, true, entity);

							setupGrid(rootView);
							loadMessageCount(true, rootView);
						}else{
							showErrorDialog(R.string.dataversion_new);
							listView.onRefreshComplete();
						}
						break;
				}
			}
			
		};
		new Thread(){
			public void run(){
				Message msg = new Message();
				try{
					ResultHolder result = new HctController(activity).getDataVersionCode();
					if (result.status == 2){
						msg.what = result.status;
						msg.obj = result;
					}else{
						msg.what = 0;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Startup path from getView that runs the same server version check as checkDataVersion
	 * without any dialogs. A mismatch sets refreshing and reloads all three sections into
	 * rootView; a match or a failure only clears refreshing. The handler runs after getView has
	 * bound the overlays through refreshViews.
	 */
	private void checkLocalVersion(){
		final Handler handler = new Handler(){

			@SuppressWarnings("unused")
			public void handleMessage(Message msg){
				ResultHolder result = new ResultHolder();
				DataVersionCodeEntity entity;
				switch(msg.what){
					case 0:
						refreshing = false;
						break;
					case 2:
						result = (ResultHolder) msg.obj;
						entity = (DataVersionCodeEntity) result.extra;

						String localVersionCode = DataVersionStore.getDataVersion(mainActivity);
						LogUtils.debug("hh", "localVersionCode=" + localVersionCode);
						LogUtils.debug("hh", "entity.versionCode=" + entity.versionCode);
						if (!localVersionCode.equals(entity.versionCode)){
							refreshing = true;
							refreshAllSections(rootView, true, entity);
						}else{
							refreshing = false;
						}

						break;
				}
			}
			
		};
		new Thread(){
			public void run(){
				Message msg = new Message();
				try{
					ResultHolder result = new HctController(mainActivity).getDataVersionCode();
					if (result.status == 2){
						msg.what = result.status;
						msg.obj = result;
					}else{
						msg.what = 0;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Copies points, rank and rating from PersonPointsStore into the current root view; does
	 * nothing until getView has inflated one.
	 */
	public void refreshPersonStats(){
		if (rootView == null) return;
		
		TextView points = (TextView) rootView.findViewById(R.id.tv_person_points);
		TextView rank = (TextView) rootView.findViewById(R.id.tv_person_rank);
		TextView grade = (TextView) rootView.findViewById(R.id.tv_person_rating);
		
		points.setText(PersonPointsStore.getPersonPoints(activity).points);
		rank.setText(PersonPointsStore.getPersonPoints(activity).rank);
		grade.setText(PersonPointsStore.getPersonPoints(activity).rating);
	}
	
	/**
	 * Shows a one-button alert with the given message. Any exception while building or showing it
	 * is printed and swallowed, so the calling handlers carry on.
	 */
	public void showErrorDialog(int messageId){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, com.garbelor.greenservice.R.style.Theme_AppCompat_Light_Dialog_Alert);
			builder
				.setTitle(com.garbelor.greenservice.R.string.dialog_default_title_hint)
				.setMessage(messageId)
				.setPositiveButton(com.garbelor.greenservice.R.string.dialog_confirm_hint, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			AlertDialog dialog = builder.create();
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Lets the activity update the badge on the current root view; with false it only recounts the
	 * local unread messages.
	 */
	public void refreshMessageCount(boolean fromServerAsWell){
		loadMessageCount(fromServerAsWell, rootView);
	}
	
	@Override
	public void onRefresh() {

		// A pull is acted on only when both overlays are bound and neither is visible, meaning no
		// section round is loading or waiting for reload.
		if (loadingLayout != null && reloadLayout != null && loadingLayout.getVisibility() != View.VISIBLE && reloadLayout.getVisibility() != View.VISIBLE){
			if (!cacheOnly){
				checkDataVersion();
                // checkDataVersion closes the header itself in each outcome, so it must skip the
                // close below; every other path closes it there.
                return;
			}else{
				showErrorDialog(R.string.disaster_recovery_could_not_download);
			}
		}
        listView.onRefreshComplete();
	}

	
    public PagedDragDropGrid getGrid(){
        return grid;
    }
    
    public MainMenuAdapter getGridAdapter(){
    	return gridAdapter;
    }

	/**
	 * Ignores the recycled view and inflates the layout anew on each call, then stores it as
	 * rootView so every later callback targets it. Each call also restarts the points and
	 * assign-login background work, plus the startup version check unless cacheOnly is set.
	 */
	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		LogUtils.info("MainV3ListAdapter", "getView");
     
        contentView = View.inflate(activity, R.layout.layout_main_v3, null);
		rootView = contentView;
		
		layoutBanner(rootView);
		showPersonName(rootView);
	    refreshPersonStats();
	    loadPersonPoints();
		
		checkAssignLogin();
		if (!cacheOnly)
		checkLocalVersion();
		
	    refreshViews(rootView, false, null);
	    
		return contentView;
	}
	
	/**
	 * Shows the stored login's person name; a null root does nothing.
	 */
	private void showPersonName(View convertView) {
		if (convertView == null) return;
		TextView tvPersonName = (TextView) convertView.findViewById(R.id.tv_persion_name);
		LoginResultEntity entity = LoginResultStore.getLoginResult(activity);
		tvPersonName.setText(entity.personName);
	}
}
