/*
 * Drives the single-row main screen inside a pull-to-refresh list: each getView inflates the whole
 * layout, sizes the banner, shows the stored user name and points, builds the paged menu grid and
 * starts background requests. Each request runs on its own thread and sends a Message, or posts a
 * Runnable, back to the UI thread; what 2 means success and anything else failure. Data loading is
 * a chain of series, then machines, then columns; only the last step stores the new data version
 * code. The chain starts when the startup version check or a pull refresh finds a server version
 * code that differs from the stored one. The visibility of the loading and reload panels also
 * serves as a busy flag that makes onRefresh ignore pulls while a load or retry is showing.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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

import ca.laplanete.mobile.pageddragdropgrid.OnPageChangedListener;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import com.garbelor.greenservice.MainActivityV2;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.ctr.HctController;
import com.garbelor.greenservice.db.DBMessageManager;
import com.garbelor.greenservice.model.AssignLoginEntity;
import com.garbelor.greenservice.model.DataVersionCodeEntity;
import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.model.PersonPotinsEntity;
import com.garbelor.greenservice.service.WifiUpdateService;
import com.garbelor.greenservice.ui.widget.PullToRefreshListView;
import com.garbelor.greenservice.utils.DataVersionCodeUtil;
import com.garbelor.greenservice.utils.DownloadBookLstInitFinishUtil;
import com.garbelor.greenservice.utils.HctResult;
import com.garbelor.greenservice.utils.LanguageSettingUtil;
import com.garbelor.greenservice.utils.LoginResultStoreUtil;
import com.garbelor.greenservice.utils.MainFreshStoreUtil;
import com.garbelor.greenservice.utils.PersonPointsStoreUtil;
import com.garbelor.greenservice.utils.ScreenUtil;
import com.garbelor.greenservice.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * MainActivityV2界面ListView的adapter
 * 
 */
public class MainV3ListAdapter extends BaseAdapter implements PullToRefreshListView.OnRefreshListener {

	/**
	 * Context for controllers, stores and dialogs; its launching intent also carries the optional
	 * "assignLogin" extra.
	 */
	private Activity mActivity;

	private PullToRefreshListView mListView;

	/**
	 * Passed to the menu adapter and used as the context for the version check and the message
	 * badge.
	 */
	private MainActivityV2 mSelf;

	/**
	 * The row most recently inflated by getView; null until getView first runs, and the public
	 * refresh methods act on it.
	 */
	private View mConvertView;

	/**
	 * Its visibility, together with reloadLyt's, is read by onRefresh to decide whether a load is
	 * in progress.
	 */
	private LinearLayout loadLyt;

	private LinearLayout reloadLyt;

	private Button reloadBtn;

	private TextView loadTv;

	private PagedDragDropGrid dragDropGrid;

	/**
	 * Replaced on every initTitleButtonBar call and null before the first one, which is why
	 * updateMsgCount checks it.
	 */
	private MenuPagedDragDropGridAdapter menuAdapter;

	/**
	 * Set only by the checkDataVersionCode handler; false means the server reported a different
	 * data version code.
	 */
	public boolean isNewVersion = true;

	public int pingCount = 0;

	/**
	 * When true, pull refresh shows a dialog instead of downloading data.
	 */
	private boolean isCloudServer = false;

	/**
	 * Registers this object as both the list's adapter and its refresh listener, so constructing
	 * it is enough to wire the screen.
	 */
	public MainV3ListAdapter(Activity activity,
			PullToRefreshListView listView, MainActivityV2 self, int pingCount,
			boolean whichServer) {
		this.mActivity = activity;
		this.mListView = listView;
		this.mSelf = self;
		this.mListView.setAdapter(this);
		this.mListView.setOnRefreshListener(this);
		this.pingCount = pingCount;
		isCloudServer = whichServer;
	}

	@Override
	public int getCount() {
		// The whole main layout is this one row, so the list only supplies the pull-to-refresh
		// gesture around it.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("MainV3ListAdapter", "getView");
		// convertView is never reused; every call inflates a new row and starts every background
		// request below again.
		View view = View.inflate(mActivity, R.layout.layout_main_v3, null);
		// Must be stored before the render calls, because renderPersionPointsTv reads mConvertView
		// rather than its argument.
		this.mConvertView = view;

		// 处理广告
		dealTopBannerParams(view);

		// 显示人员信息和积分
		renderPersionNameTv(view);
		// Shows the points already stored; getLoginPoints renders again once the server answers.
		renderPersionPointsTv();
		getLoginPoints();
		// The version check that follows answers through a Handler on this same UI thread, so it
		// cannot run before getView returns; initWindow therefore reads isNewVersion as it was
		// before this check.
		assignLogin();
		// 获取版本号
		checkDataVersionCode();

		// 初始化控件
		initWindow(view, false, null);

		return view;
	}

	/**
	 * 指定登录：请求成功后为当前用户追加权限"!100!"
	 */
	private void assignLogin() {
		// The extra only acts as a switch; the request itself sends the phone number from the
		// stored login.
		String assignLogin = mActivity.getIntent().getStringExtra("assignLogin");
		if(!TextUtils.isEmpty(assignLogin)){
			final LoginResultEntity loginEntity = LoginResultStoreUtil.get(mActivity);
			// Created on the calling UI thread, so handleMessage may touch menuAdapter; only case
			// 2 is handled and failures change nothing.
			final Handler handler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					HctResult hctResult = new HctResult();
					switch(msg.what){
					case 2://成功
						hctResult = (HctResult)msg.obj;
						AssignLoginEntity data = (AssignLoginEntity)hctResult.data;
						// A null Result is treated as "false"; only the exact string "true" grants
						// the extra function.
						if(data != null && "true".equals(data.Result!=null?data.Result:"false")){
							// Saved back to the store so later readers of the login entity see the
							// added function.
							loginEntity.functions = loginEntity.functions+",!100!";
							LoginResultStoreUtil.save(mActivity, loginEntity);
							menuAdapter.setAssignViewLogin(true);
						}
						break;
					}
					
				}
				
			};
			Thread t = new Thread(){
				@Override
				public void run() {
					// A new Message has what 0, so both a non-2 status and an exception reach the
					// handler as failure.
					Message message = new Message();
					try {
						HctController ctr = new HctController(mActivity);
						HctResult hctResult = ctr.assignLogin(loginEntity.phone);
						if (hctResult.status == 2) {
							message.what = hctResult.status;
							message.obj = hctResult;
						} else {
							message.what = 0;
						}
					} catch (Exception e) {
						message.what = 0;
						e.printStackTrace();
					}
	
					handler.sendMessage(message);
				}
			};
			t.start();
		}
		
	}

	private void initTitleButtonBar(View convertView) {

		dragDropGrid = (PagedDragDropGrid) convertView
				.findViewById(R.id.gridview);
		// A new adapter is built on every call, replacing the one held by the field and any
		// listeners on the old grid.
		menuAdapter = new MenuPagedDragDropGridAdapter(mSelf, dragDropGrid,pingCount,isCloudServer);
		dragDropGrid.setAdapter(menuAdapter);

		// 新增一排轮换的图片
		final RadioGroup radioGroup = (RadioGroup) convertView
				.findViewById(R.id.rg_page);
		// Page indicator buttons are only added when the menu spans more than one page.
		if (menuAdapter.getPageSize() > 1) {
			Utils.showImgCount(radioGroup, menuAdapter.getPageSize(), mActivity);
		}
		dragDropGrid.setOnPageChangedListener(new OnPageChangedListener() {

			@Override
			public void onPageChanged(PagedDragDropGrid sender,
					int newPageNumber) {
				// With at most one indicator child nothing is checked; a bad index or cast is
				// caught and printed.
				if (radioGroup.getChildCount() > 1) {
					try {
						((RadioButton) radioGroup.getChildAt(newPageNumber))
								.setChecked(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});

	}

	/** 初始化截取操作按钮 */
	private void initStartPwdButton(Button startPWDButton) {

		// Setting 1 disables the button and -1 follows the system locale; any other value leaves
		// it enabled.
		int language = LanguageSettingUtil.get(mActivity);
		if (language == 1) {
			startPWDButton.setEnabled(false);

		} else if (language == -1) {// 跟随系统
			Locale locale = mActivity.getResources().getConfiguration().locale;

			// For example, a locale language of "zh" keeps the button enabled, while "en" disables
			// it.
			if (!locale.getLanguage().endsWith("zh")) {

				startPWDButton.setEnabled(false);
			}
		}
	}

	/**
	 * Must run before any load step, since those read these four fields; calling it again rebinds
	 * them to the given row.
	 */
	private void initView(View convertView) {
		// 正在加载状态
		loadLyt = (LinearLayout) convertView
				.findViewById(R.id.lyt_default_load);
		reloadLyt = (LinearLayout) convertView
				.findViewById(R.id.lyt_default_reload);
		reloadBtn = (Button) convertView.findViewById(R.id.btn_default_reload);
		loadTv = (TextView) convertView.findViewById(R.id.tv_default_load);

	}

	private void initWindow(View convertView, boolean bTopRefresh,
			DataVersionCodeEntity dataVersionCode) {

		initView(convertView);
		
		// When the last version check found a different code, the load chain starts here with that
		// check's entity.
		if (!isNewVersion) {
			getAllSeries(convertView, bTopRefresh, dataVersionCode);
		}
		// 加载菜单类型
		initTitleButtonBar(convertView);

		// 更新消息数字
		updateMsgCount(true, convertView);
	}

	/**
	 * Works on the message view held by the menu adapter, so it has no effect before the menu has
	 * been built.
	 */
	public void updateMsgCount(boolean update) {
		updateMsgCount(update, mConvertView);
	}

	/**
	 * Rebuilds the menu grid on the last inflated row, then refreshes the badge, fetching messages
	 * from the server first.
	 */
	public void initMenuAdapter() {
		initTitleButtonBar(mConvertView);

		// 更新消息数字
		updateMsgCount(true, mConvertView);
	}

	/** 登录积分 */
	private void getLoginPoints() {
		new Thread() {
			public void run() {
				HctController ctr = new HctController(mActivity);

				try {
					LoginResultEntity loginEntity = LoginResultStoreUtil
							.get(mActivity);
					final HctResult hctResult = ctr.getLoginPoints(loginEntity.personId);
					// A null result skips the whole UI update, including re-rendering the points.
					if(hctResult != null){
						mActivity.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								PersonPotinsEntity pointsEntity = (PersonPotinsEntity)hctResult.data;
								// For example, addPoints "5" shows a toast for 5 points; "0",
								// blank or non-numeric text shows none.
								if(pointsEntity != null && pointsEntity.addPoints!=null && pointsEntity.addPoints.trim().length()>0){
									try {
										Integer addPoints = Integer.parseInt(pointsEntity.addPoints);
										if(addPoints>0){
											Utils.showAddPointsToast(mActivity, addPoints, mActivity.getString(R.string.add_point_oper_login));
										}
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
								
								// Re-reads the stored points after every answered request, whether
								// or not points were added.
								renderPersionPointsTv();
							}
							
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 更新新消息数目 */
	private void updateMsgCount(final boolean update, View convertView) {
		LoginResultEntity loginEntity = LoginResultStoreUtil.get(mSelf);

		final String functions = loginEntity.functions;
		// The badge is only handled when the stored functions contain "!4!" and the menu has a
		// message view; otherwise no thread starts.
		if (functions != null && functions.contains("!4!")
				&& menuAdapter != null && menuAdapter.getMsgView() != null) {

			// 获取数目

			final TextView newMsgCountTv = (TextView) menuAdapter.getMsgView()
					.findViewById(R.id.tv_new_msg_count);

			final ImageView newMsgCountBgIv = (ImageView) menuAdapter
					.getMsgView().findViewById(R.id.iv_new_msg_count);
			// Used as a plain worker thread: run is overridden, so no looper is set up or used.
			HandlerThread thread = new HandlerThread("get_count") {
				public void run() {
					try {
						// With update true, recent messages are fetched from the server before
						// counting; false only recounts the local database.
						if (update) {
							HctController ctr = new HctController(mActivity);
							ctr.getRecentMessages();
						}
						DBMessageManager dbMessageManager = new DBMessageManager(
								mActivity);
						final Integer count = dbMessageManager
								.getUnreadMessageCount();

						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// For example, a count of 3 shows "3" with its background and
								// panel; 0 or null hides all three.
								if (count != null && count != 0) {

									newMsgCountTv.setText("" + count);
									newMsgCountTv.setVisibility(View.VISIBLE);
									newMsgCountBgIv
											.setVisibility(View.VISIBLE);
									menuAdapter.getMsgView()
											.findViewById(R.id.lyt_msg)
											.setVisibility(View.VISIBLE);
								} else {
									newMsgCountTv.setVisibility(View.GONE);
									newMsgCountBgIv.setVisibility(View.GONE);

									menuAdapter.getMsgView()
											.findViewById(R.id.lyt_msg)
											.setVisibility(View.GONE);
								}
							}

						});
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			thread.start();
		}
	}

	/** 显示人员信息 */
	private void renderPersionNameTv(View convertView) {
		// The name always comes from the stored login entity, not from any request made here.
		if (convertView != null) {
			TextView persionNameTv = (TextView) convertView
					.findViewById(R.id.tv_persion_name);

			LoginResultEntity loginEntity = LoginResultStoreUtil
					.get(mActivity);
			persionNameTv.setText(loginEntity.personName);
		}
	}

	/**
	 * 显示登陆用户的积分和排名
	 */
	public void renderPersionPointsTv() {
		// Does nothing until getView has stored a row; all three values come from the points
		// store.
		if (mConvertView != null) {
			TextView pointsTv = (TextView) mConvertView
					.findViewById(R.id.tv_person_points);
			TextView rankTv = (TextView) mConvertView
					.findViewById(R.id.tv_person_rank);
			TextView ratingTv = (TextView) mConvertView
					.findViewById(R.id.tv_person_rating);
			String points = PersonPointsStoreUtil.get(mActivity).points;
			String rank = PersonPointsStoreUtil.get(mActivity).rank;
			String rating = PersonPointsStoreUtil.get(mActivity).rating;

			pointsTv.setText(points);
			rankTv.setText(rank);
			ratingTv.setText(rating);
		}
	}

	/** 获取系列 */
	private void getAllSeries(final View convertView,
			final boolean bTopRefresh, final DataVersionCodeEntity entity) {
		Log.d("MainV3ListAdapter","getAllSeries");
		// First step of the load chain; like the later steps, its handler is bound to the calling
		// UI thread.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				HctResult hctResult = new HctResult();
				switch (msg.what) {
				case 0:// 网络或解析失败
					// During a pull refresh a failure keeps the reload panel hidden and finishes
					// the pull indicator; otherwise the panel appears.
					if (bTopRefresh) {

						reloadLyt.setVisibility(View.GONE);
					} else {

						reloadLyt.setVisibility(View.VISIBLE);
					}

					// The reload button retries only this step, with the same row, mode and
					// entity.
					reloadBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getAllSeries(convertView, bTopRefresh,entity);

						}
					});

					if (bTopRefresh) {
						mListView.onRefreshComplete();
					}
					break;
				case 2:// 获取成功
					loadLyt.setVisibility(View.GONE);
					reloadLyt.setVisibility(View.GONE);

					// Success only advances to the next step; the result in msg.obj is not read
					// here.
					getAllMachines(convertView, bTopRefresh,entity);
					break;
				}

			}
		};
		// Both branches hide the loading views, so this step shows no loading panel in either
		// mode.
		if(bTopRefresh){
			loadTv.setVisibility(View.GONE);
			loadLyt.setVisibility(View.GONE);
		}else{
			loadTv.setVisibility(View.GONE);
			loadLyt.setVisibility(View.GONE);
		}
		reloadLyt.setVisibility(View.GONE);
		Thread t = new Thread() {
			public void run() {
				Message message = new Message();
				try {
					HctController ctr = new HctController(mActivity);
					HctResult hctResult = ctr.getAllSeries(bTopRefresh);
					if (hctResult.status == 2) {
						message.what = hctResult.status;
						message.obj = hctResult;
					} else {
						message.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		};
		t.start();
	}

	/**
	 * Second step of the chain; unlike the first, it shows the loading panel outside pull refresh,
	 * which also blocks onRefresh while visible.
	 */
	private void getAllMachines(final View convertView,
			final boolean bTopRefresh, final DataVersionCodeEntity entity) {
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				HctResult hctResult = new HctResult();
				switch (msg.what) {
				case 0:// 网络或解析失败
					if (bTopRefresh) {

						reloadLyt.setVisibility(View.GONE);
					} else {

						reloadLyt.setVisibility(View.VISIBLE);
					}
					// The loading panel is hidden on failure as well, leaving at most the reload
					// panel shown.
					loadLyt.setVisibility(View.GONE);
					reloadBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getAllMachines(convertView, bTopRefresh, entity);

						}
					});
					if (bTopRefresh) {
						mListView.onRefreshComplete();
					}
					break;
				case 2:// 获取成功
					loadLyt.setVisibility(View.GONE);
					reloadLyt.setVisibility(View.GONE);
					// Advances to the last step, passing the same entity along.
					getAllColumns(convertView, bTopRefresh, entity);
					break;

				}

			}
		};
		if (bTopRefresh) {
			loadTv.setVisibility(View.GONE);
			loadLyt.setVisibility(View.GONE);
		} else {

			loadTv.setVisibility(View.VISIBLE);
			loadLyt.setVisibility(View.VISIBLE);
		}
		reloadLyt.setVisibility(View.GONE);
		Thread t = new Thread() {
			public void run() {
				Message message = new Message();
				try {
					HctController ctr = new HctController(mActivity);
					HctResult hctResult = ctr.getAllMachines(bTopRefresh);
					if (hctResult.status == 2) {
						message.what = hctResult.status;
						message.obj = hctResult;
					} else {
						message.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		};
		t.start();

	}

	/** 获取栏目 */
	private void getAllColumns(final View convertView,
			final boolean bTopRefresh, final DataVersionCodeEntity entity) {
		// Last step of the chain; only its success stores the version code.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				HctResult hctResult = new HctResult();
				switch (msg.what) {
				case 0:// 网络或解析失败
					loadLyt.setVisibility(View.GONE);
					// Unlike the earlier steps, failure here shows the reload panel even during a
					// pull refresh.
					reloadLyt.setVisibility(View.VISIBLE);

					reloadBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getAllColumns(convertView, bTopRefresh, entity);

						}
					});
					if (bTopRefresh) {
						mListView.onRefreshComplete();
					}
					break;
				case 2:// 获取成功
					loadLyt.setVisibility(View.GONE);
					reloadLyt.setVisibility(View.GONE);
					// 数据初始化成功后保存版本号
					Log.i("hh","刷新调试维修条目");
					Log.i("hh","entity="+entity);
					// The version code is saved only after all three steps succeed; a chain
					// started with a null entity, as from getView, saves nothing.
					if(entity!=null){
						DataVersionCodeUtil.save(mActivity, entity.versionCode);
					}

					if (bTopRefresh) {
						// Finishes the pull indicator that getDataVersionCode left running when it
						// started a refresh load.
						mListView.onRefreshComplete();
					} else {
						if (DownloadBookLstInitFinishUtil
								.getInitFinished(mActivity)) {
						}
					}
					break;

				}

			}
		};
		loadTv.setVisibility(View.GONE);
		loadLyt.setVisibility(View.GONE);
		reloadLyt.setVisibility(View.GONE);
		Thread t = new Thread() {
			public void run() {
				Message message = new Message();
				try {
					HctController ctr = new HctController(mActivity);
					HctResult hctResult = ctr.getAllColumns(bTopRefresh);
					if (hctResult.status == 2) {
						message.what = hctResult.status;
						message.obj = hctResult;
					} else {
						message.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		};
		t.start();

	}

	/** 获取booktypes */
	@Deprecated
	private void getAllBooktypes(final View convertView,
			final boolean bTopRefresh) {
		// A single request with the same reload and retry pattern; on success it reads the list
		// out of the result and goes no further.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				HctResult hctResult = new HctResult();
				switch (msg.what) {
				case 0:// 网络或解析失败
					loadLyt.setVisibility(View.GONE);
					reloadLyt.setVisibility(View.VISIBLE);

					reloadBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getAllBooktypes(convertView, bTopRefresh);

						}
					});
					break;
				case 2:// 获取成功
					loadLyt.setVisibility(View.GONE);
					reloadLyt.setVisibility(View.GONE);

					hctResult = (HctResult) msg.obj;
					List data = (List) hctResult.data;
					break;

				}

			}
		};
		// Always shows the loading panel, whatever the refresh mode.
		loadLyt.setVisibility(View.VISIBLE);
		reloadLyt.setVisibility(View.GONE);
		Thread t = new Thread() {
			public void run() {
				Message message = new Message();
				try {
					HctController ctr = new HctController(mActivity);
					HctResult hctResult = ctr.getAllBooktypes(bTopRefresh);
					if (hctResult.status == 2) {
						message.what = hctResult.status;
						message.obj = hctResult;
					} else {
						message.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		};
		t.start();

	}

	/**
	 * Sizes the banner to a 300:640 height-to-width ratio and gives the bottom area the remaining
	 * height minus 25 dp.
	 */
	private void dealTopBannerParams(View convertView) {
		ScreenUtil screen = new ScreenUtil();
		int screenWidth = screen.getScreenWidth(mActivity);

		int screenHeight = screen.getScreenHeight(mActivity);

		// Integer division truncates; for example, a width of 1080 gives 324000 / 640 = 506
		// pixels.
		int topHeight = screenWidth * 300 / 640;
		LinearLayout topBannerIv = (LinearLayout) convertView
				.findViewById(R.id.lyt_banner);
		FrameLayout bottomLyt = (FrameLayout) convertView
				.findViewById(R.id.lyt_main_bottom);
		LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, topHeight);
		topBannerIv.setLayoutParams(params);

		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenHeight - topHeight
						- Utils.dipToPx(25, mActivity));
		bottomLyt.setLayoutParams(bottomParams);
	}

	/**
	 * 下拉刷新获取最新数据版本号
	 */
	private void getDataVersionCode() {
		// Runs for a pull refresh; its handler decides between a full reload and a dialog saying
		// the data is current.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				HctResult hctResult = new HctResult();
				switch (msg.what) {
				case 0:// 网络或解析失败
					// Shows an error dialog and finishes the pull indicator, so the list is not
					// left refreshing.
					dialogTips(R.string.net_error_hint);
					mListView.onRefreshComplete();
					break;
				case 2:// 获取成功
					//对比最近的日期
					String dateText = MainFreshStoreUtil.get(mActivity);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				    String currentDate=formatter.format(new Date());
					// At most once per calendar day, as formatted by yyyy-MM-dd, the date is
					// stored and points are submitted.
					if(!dateText.equals(currentDate)){
						MainFreshStoreUtil.save(mActivity,currentDate);
						Utils.submitPoints(mActivity, 1, "", false);
					}
					hctResult = (HctResult) msg.obj;
					DataVersionCodeEntity dataVersionCode = (DataVersionCodeEntity) hctResult.data;
					String selfVersionCode = DataVersionCodeUtil.get(mActivity);
					// A different code rebuilds the current row and reruns the chain in refresh
					// mode with the new entity, which finishes the pull indicator later.
					if (!selfVersionCode.equals(dataVersionCode.versionCode)) {
						// 再初始化一次数据
						initView(mConvertView);
						getAllSeries(mConvertView, true, dataVersionCode);
						initTitleButtonBar(mConvertView);
						updateMsgCount(true, mConvertView);
						Intent i = new Intent(mActivity, WifiUpdateService.class);
					} else {
						 dialogTips(R.string.dataversion_new);
						mListView.onRefreshComplete();
					}
					break;

				}

			}
		};
		Thread t = new Thread() {
			public void run() {
				Message message = new Message();
				try {
					HctController ctr = new HctController(mActivity);
					HctResult hctResult = ctr.getDataVersionCode();
					if (hctResult.status == 2) {
						message.what = hctResult.status;
						message.obj = hctResult;
					} else {
						message.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		};
		t.start();

	}

	@Override
	public void onRefresh() {
		// Before getView runs the panels are null; while a load or retry panel is showing, the
		// pull is finished at once, so loads never overlap.
		if (loadLyt == null || reloadLyt == null
				|| (loadLyt != null && loadLyt.getVisibility() == View.VISIBLE  //有网络数据下载
						|| reloadLyt != null && reloadLyt.getVisibility() == View.VISIBLE)) {
			mListView.onRefreshComplete();
		} else {
			// In this mode no version check is made and the pull ends right after the dialog.
			if(isCloudServer){
				//容灾服务器时不用下载数据
				dialogTips(R.string.disaster_recovery_could_not_download);
				mListView.onRefreshComplete();
			}else{
				getDataVersionCode();
			}
		}
	}

	public PagedDragDropGrid getDragDropGrid() {
		return dragDropGrid;
	}

	public MenuPagedDragDropGridAdapter getMenuAdapter() {
		return menuAdapter;
	}

	/**
	 * 检查数据版本号，有新版本时重新加载数据
	 */
	private void checkDataVersionCode() {
		// Startup check: a different server code starts the load chain in non-refresh mode; a
		// matching code leaves the data as stored.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				HctResult hctResult = new HctResult();
				switch (msg.what) {
				case 0:// 网络或解析失败
					// A failed check counts as up to date, so no reload is attempted.
					isNewVersion = true;
					break;
				case 2:// 获取成功
					hctResult = (HctResult) msg.obj;
					DataVersionCodeEntity dataVersionCode = (DataVersionCodeEntity) hctResult.data;
					// The store is read with mSelf as the context, here and in the request below.
					String selfVersionCode = DataVersionCodeUtil.get(mSelf);
					if (!selfVersionCode.equals(dataVersionCode.versionCode)) {

						isNewVersion = false;
						// The entity is passed on, so getAllColumns saves the new version code
						// after this load succeeds.
						getAllSeries(mConvertView, false, dataVersionCode);
					} else {

						isNewVersion = true;
					}

					break;

				}

			}
		};
		Thread t = new Thread() {
			public void run() {
				Message message = new Message();
				try {
					HctController ctr = new HctController(mSelf);
					HctResult hctResult = ctr.getDataVersionCode();
					if (hctResult.status == 2) {
						message.what = hctResult.status;
						message.obj = hctResult;
					} else {
						message.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		};
		t.start();

	}
	
	/** 提示对话框 */
	public void dialogTips(int id) {
		// Any exception while building or showing the dialog is printed and then ignored.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(R.string.dialog_default_title_hint)
					.setMessage(id)
					.setPositiveButton(R.string.dialog_confirm_hint,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
