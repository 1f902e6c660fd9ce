/*
 * Runs the login screen: it asks for runtime permissions in a fixed chain, fills in the phone
 * number, checks the app version, requests an activation code with a countdown, and submits the
 * login. Each network call runs on a worker thread and posts a Message to a Handler created on the
 * main thread, which then updates the views. Shared fields carry state between these paths:
 * pingCount and disasterMode drive the retry loop between doLogin and attemptLogin, and sentCode,
 * countdown and countdownCancelled tie the code request to the countdown and the login check.
 * initViews must run before requestStartupPermissions, because the latter may install the
 * listeners that read the views.
 */
package com.garbelor.greenservice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.CheckVersionEntity;
import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.ui.widget.DialogHelper;
import com.garbelor.greenservice.utils.AppConfig;
import com.garbelor.greenservice.utils.AppPreferences;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.AppVersionUtil;
import com.garbelor.greenservice.utils.DeviceIdHelper;
import com.garbelor.greenservice.utils.KeyboardUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.NetworkUtil;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.ScreenUtils;
import com.garbelor.greenservice.utils.ToastUtil;
import com.garbelor.greenservice.utils.UpdateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login listeners are installed only once every permission in the startup chain is granted (or
 * below Android M), so before that the button does nothing.
 */
public class LoginActivity extends BaseActivity {
	private EditText phoneInput;
	/** 登录 */
	private Button loginButton;
	private EditText crossCodeInput;
	/** 重新获取 */
	private TextView backupPwdLink;
	/** 输入验证码布局 */
	private LinearLayout crossCodeLayout;
	/**
	 * Holds the code built on the last link click, set only when the request returns a statusCode
	 * other than "1"; it is cleared when the countdown ends or after a successful unbind, and the
	 * login click refuses to proceed while it is null and needsCrossCode is true.
	 */
	private String sentCode;
	private Activity activity;

	private DeviceIdHelper deviceInfo;
	private int fetchState = 0;
	public int unbindRequestCode = 1002;

	/**
	 * One countdown step is sent per second, so 600 steps give a ten-minute window before the link
	 * is re-enabled.
	 */
	private final int maxCountdown = 600;

	/** 重新获取倒计时 */
	private int countdown = maxCountdown;

	private boolean countdownCancelled = false;

	/**
	 * Starts true, so the first login already demands a typed code and a sentCode; a status "5"
	 * reply in disaster mode turns it off, after which empty strings are sent in place of both
	 * codes.
	 */
	private boolean needsCrossCode = true;
	/** 尝试登录重试 */
	public int pingCount = 0;

	private String lastPhone = null;
	/** 容灾模式 */
	private boolean disasterMode = false;

	// 当前是否是调度模式
	private boolean dispatching = false;

	// 重连次数
	private final int retryLimit = 2;

	private int contactsPermission;
	private int cameraPermission;
	private int locationPermission;
	private int storagePermission;

	// 权限列表
	String[] requiredPermissions = { Manifest.permission.READ_PHONE_STATE, };

	// 权限检测列表
	boolean[] permissionFlags = new boolean[requiredPermissions.length];


	private final String logTag = "LoginActivity";

	/** 关闭对话框监听 */
	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	@SuppressLint("HandlerLeak")
	Handler loginHandler = new Handler() {
		// Reports the result of the activation-code request; the worker posts with what -1, and
		// the -4 branch shows the same reply format as a toast or a dialog.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A statusCode of "1" stops the countdown thread at its next check and re-enables the
			// link at once; the accountMsg toast is shown for every status.
			case -1: // 获取验证码的结果
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					if (jsonObject.getString("statusCode").equals("1")) {
						countdownCancelled = true;
						backupPwdLink.setText(getString(R.string.get_cross_code_submit_link));
						backupPwdLink.setClickable(true);
						countdown = maxCountdown;
					}
					String message = jsonObject.getString("accountMsg");
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Status "1" gives a short toast and "0" a blocking OK dialog; any other statusCode
			// shows nothing.
			case -4:
				jsonObject = (JSONObject) msg.obj;
				try {
					String accountMsg = jsonObject.getString("accountMsg");
					if (jsonObject.getString("statusCode").equals("1")) {
						Toast.makeText(activity, accountMsg, Toast.LENGTH_SHORT).show();
					} else if (jsonObject.getString("statusCode").equals("0")) {
						AppUtil.showOkDialog(activity, "", accountMsg, cancelListener);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler countdownHandler = new Handler() { // 处理计数问题
		@Override
		public void handleMessage(Message msg) {
			// -2 shows the current value and then decrements it, so the first tick after a click
			// shows 599 because the click itself already showed 600; -3 restores the link and
			// drops sentCode, so an expired code can no longer be used to log in.
			if (msg.what == -2) {
				backupPwdLink.setText("重新获取(" + (countdown--) + ")");
			} else if (msg.what == -3) {
				backupPwdLink.setText(getString(R.string.get_cross_code_submit_link));
				backupPwdLink.setClickable(true);
				countdown = maxCountdown;
				sentCode = null;
			}
		}
	};

	private final int requestContacts = 3;
	private final int requestCamera = 4;
	private final int requestLocation = 5;
	private final int requestStorage = 6;

	/**
	 * 点击登录
	 *
	 * @param btn
	 *            登录按钮
	 * @param phoneNumber
	 *            账号
	 * @param androidId
	 *            androidId
	 * @param imei
	 *            imei
	 */
	private void doLogin(final View btn, final String phoneNumber, final String androidId, final String imei) {
		// On Android M and later the login is refused unless all four startup permissions are
		// still granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			contactsPermission = ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_CONTACTS);
			cameraPermission = ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA);
			locationPermission = ActivityCompat.checkSelfPermission(LoginActivity.this,
					Manifest.permission.ACCESS_COARSE_LOCATION);
			storagePermission = ActivityCompat.checkSelfPermission(LoginActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);

			// checkSelfPermission returns 0 for granted and -1 for denied, so the sum is 0 only
			// when all four are granted; with one denied it is -1 and the method returns without
			// any message.
			if (contactsPermission + cameraPermission + locationPermission + storagePermission != 0) {
				return;
			}
		}

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		// The button stays unclickable until a reply handler re-enables it or the activity
		// finishes, which blocks a second submit while one is in flight.
		btn.setClickable(false);
		progressBar.setVisibility(View.VISIBLE);
		final CheckBox autoLoginBox = (CheckBox) findViewById(R.id.cb_auto_login_in);
		MobclickAgent.onEvent(LoginActivity.this, "login_time");
		final long startTime = System.currentTimeMillis();
		final Handler handler = new Handler() {
			public void handleMessage(final Message msg) {
				// Elapsed milliseconds since the click, cast to int for the analytics event value;
				// the counter is recorded for every reply, success or failure.
				int endTime = (int) (System.currentTimeMillis() - startTime);
				MobclickAgent.onEventValue(activity, // 上下文
						"Account_login", // 事件名称
						null, // 属性
						endTime);// 耗时
				progressBar.setVisibility(View.GONE);
				ResultHolder result = new ResultHolder();
				switch (msg.what) {
				case 2:
					// A successful reply that arrives after at least one retry switches the screen
					// into disaster mode; that flag then changes how status "5" and "3" are
					// handled and is passed on as WHICH_SERVER.
					if (pingCount >= 1) {
						disasterMode = true;
						ToastUtil.showToast(LoginActivity.this, R.string.disaster_recovery_login);
					}
					result = (ResultHolder) msg.obj;
					LoginResultEntity loginResult = (LoginResultEntity) result.extra;
					// Status "0" is the only outcome that leaves the screen; the auto-login
					// preference is written from the checkbox on every successful login, so
					// clearing the box turns it off.
					if (loginResult.loginStatus.equals("0")) {
						if (autoLoginBox.isChecked()) { // record auto login check message
							AppPreferences.setAutoLogin(LoginActivity.this, true);
						} else {
							AppPreferences.setAutoLogin(LoginActivity.this, false);
						}
						AppConfig.selectedCategory = phoneNumber;
						AppConfig.lastServiceCode = loginResult.personId;

						// 跳转主界面
						Intent intent = new Intent();
						intent.putExtra("PING_COUNT", pingCount);
						intent.putExtra("WHICH_SERVER", disasterMode);
						intent.setClass(LoginActivity.this, MainActivityV2.class);
						// Extras from the launching intent are copied first, so the assignLogin
						// value put afterwards replaces any incoming one.
						if (getIntent().getExtras() != null) {
							intent.putExtras(getIntent().getExtras());
						}

						intent.putExtra("assignLogin", "false");
						try {
							// Runs on the thread that owns this handler, so the screen waits one
							// second before the main screen starts.
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						startActivity(intent);

						// remember the login result
						loginResult.phone = phoneNumber;
						// The functions string is stored with "!101!" appended, so that code is
						// always present in the saved login result.
						loginResult.functions += "!101!"; // adding the default function
						LoginResultStore.saveLoginResult(LoginActivity.this, loginResult);

						// set alias and tags for Push Notifications
						if (loginResult.personId.trim().length() > 0) {
							// The alias and tags are registered only when personId is not blank
							// and tags is non-null and non-empty; the callback ignores the
							// outcome.
							if (!(loginResult.tags == null) && loginResult.tags.size() > 0) {
								JPushInterface.setAliasAndTags(LoginActivity.this, loginResult.personId,
										loginResult.tags, new TagAliasCallback() {
											@Override
											public void gotResult(int code, String alias, Set<String> tags) {

											}
										});
							}
						}

						// reset ping count
						pingCount = 0;

						// Returning here skips the retry block at the end of the handler, which
						// runs only for failed requests and unknown statuses.
						finish();
						return;
					} else if (loginResult.loginStatus.equals("5")) { // 需要验证码
						// Status "5" asks for an activation code: in disaster mode the code is
						// dropped from later requests and a dialog is shown, otherwise the code
						// becomes required; either way the code input row is shown.
						if (disasterMode) {
							needsCrossCode = false;
							AppUtil.showOkDialog(activity, "",
									activity.getResources().getString(R.string.disaster_recovery_get_activitecode),
									cancelListener);
						} else {
							needsCrossCode = true;
						}
						btn.setClickable(true);
						crossCodeLayout.setVisibility(View.VISIBLE);
						return;
					} else if (loginResult.loginStatus.equals("3")) {
						btn.setClickable(true);
						if (disasterMode) {
							AppUtil.showOkDialog(activity, "",
									activity.getResources().getString(R.string.disaster_recovery_bind),
									cancelListener);
						} else {
							// The second button opens the unbind screen for this phone number
							// through createUnbindListener.
							AppUtil.showTwoButtonDialog(LoginActivity.this, "", loginResult.loginMsg,
									R.string.dlg_cancel, R.string.get_cross_code_apply, cancelListener,
									createUnbindListener(phoneNumber));
						}
						return;
					} else if (loginResult.loginStatus.equals("7")) {
						// Statuses "7", "1" and "2" differ only in the server message shown; none
						// of them retries.
						btn.setClickable(true);
						Toast.makeText(LoginActivity.this, loginResult.loginMsg, Toast.LENGTH_SHORT).show();
						return;
					} else if (loginResult.loginStatus.equals("1")) {
						btn.setClickable(true);
						Toast.makeText(LoginActivity.this, loginResult.loginMsg, Toast.LENGTH_SHORT).show();
						return;
					} else if (loginResult.loginStatus.equals("2")) {
						btn.setClickable(true);
						Toast.makeText(LoginActivity.this, loginResult.loginMsg, Toast.LENGTH_SHORT).show();
						return;
					} else {
						// unknown status, log record & continue to login
						Log.d("loginStatus", loginResult.loginStatus);
					}
					// An unrecognised status is logged and then falls through to the same retry as
					// a failed request.
					break;
				// A failed request or a thrown exception reaches the retry below, after the
				// progress bar has been hidden.
				case 0:
					Log.d("STATUS_FAILD", "0");
					break;
				// A message code other than 0 or 2 ends here with no retry, and the button is left
				// unclickable.
				default:
					return;
				}

				// Retry counting: a first failure makes pingCount 1 and attemptLogin tries again;
				// a second failure makes it 2, which attemptLogin treats as the limit, so it shows
				// the error and resets the count. androidId and imei are passed in the same
				// positions that attemptLogin forwards back to doLogin.
				pingCount++;
				attemptLogin(phoneNumber, androidId, imei);
				btn.setClickable(true);
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ResultHolder result;
					// Both codes are sent only while needsCrossCode is true; pingCount is also
					// sent, so the server sees how many retries came before this request.
					String crossCode = crossCodeInput.getText().toString().trim();
					result = new HctController(LoginActivity.this).appLogin(phoneNumber, androidId, imei,
							needsCrossCode ? crossCode : "", needsCrossCode ? sentCode : "", pingCount);
					// Only status 2 carries a result to the handler; any other status is reduced
					// to 0, which triggers the retry path.
					if (result.status == 2) {
						msg.what = result.status;
						msg.obj = result;
					} else {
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
	 * The second argument is only printed; the handler does not read it.
	 */
	private void checkVersion(final String version, final int loadVersionStatus) {
		System.out.println("到达这里了。 loadVersionStatus" + loadVersionStatus);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder result = new ResultHolder();
				// Only a status 2 reply is handled; when the request throws, the message keeps its
				// default what of 0 and is dropped, but disasterMode has already been set on the
				// worker thread.
				switch (msg.what) {
				case 2:
					result = (ResultHolder) msg.obj;
					CheckVersionEntity resultObj = (CheckVersionEntity) result.extra;
					// The flags are checked in order: isNew "true" does nothing, "Enforce" forces
					// the update, an empty flag or "Recommend" offers it, and "Ignore" or any
					// other value does nothing.
					if (resultObj.isNew.equals("true")) {
						// 已是最新版本
					} else if (resultObj.updateFlag.equals("Enforce")) { // force to update
						new UpdateUtil().forceUpdate(LoginActivity.this, resultObj);
					} else if (resultObj.updateFlag.equals("") || resultObj.updateFlag.equals("Recommend")) {
						new UpdateUtil().checkUpdate(LoginActivity.this, resultObj);
					} else if (resultObj.updateFlag.equals("Ignore")) {
						// 忽略更新
					}
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				Message message = new Message();
				System.out.println("到达这里了。 Message message = new Message();");
				try {
					ResultHolder result = new HctController(LoginActivity.this).checkVersion(version);
					if (result.status == 2) {
						message.what = result.status;
						message.obj = result;
					} else {
						message.what = 0;
					}
				} catch (final Exception t) {
					t.printStackTrace();
					// 启动容灾
					disasterMode = true;
				}
				System.out.println("到达这里了。handler.sendMessage(message)" + message.what);
				handler.sendMessage(message);
			}
		}.start();
	}

	private void bindRootClick() {
		LinearLayout lytRoot = (LinearLayout) findViewById(R.id.lyt_root);
		lytRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hideKeyboard is static, so the created instance is not used; tapping anywhere on
				// the root layout closes the keyboard.
				new KeyboardUtils();
				KeyboardUtils.hideKeyboard(v);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// activity is set before anything else, so the handlers and dialogs that use it always
		// have it.
		activity = this;
		super.onCreate(savedInstanceState);
		swipeEnabled = false;
		setContentView(R.layout.activity_login);

		// The version check starts before the layout is filled in; its reply handler touches no
		// views, so the order is harmless.
		checkVersion(AppVersionUtil.getAppVersionName(this), 999);

		// app background
		applyBackground();

		bindRootClick();
		adjustLoginLayoutHeight();
		initPlaceholder();
		// initViews binds the fields that autoFillPhoneNumber and setupClickListeners read, so it
		// must run before requestStartupPermissions.
		initViews();
		// phone number
		requestStartupPermissions();
	}

	private void requestStartupPermissions() {
		// Below Android M permissions are granted at install, so the screen is made usable at
		// once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			autoFillPhoneNumber();
			setupClickListeners();
		} else {
			// Only the first missing permission in the order contacts, camera, location, storage
			// is requested here; onRequestPermissionsResult requests the next one and enables the
			// screen once all four are granted.
			contactsPermission = ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_CONTACTS);
			if (contactsPermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, requestContacts);
			} else {
				cameraPermission = ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA);
				if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.CAMERA}, requestCamera);
				} else {

					locationPermission = ActivityCompat.checkSelfPermission(LoginActivity.this,
							Manifest.permission.ACCESS_COARSE_LOCATION);
					if (locationPermission != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(LoginActivity.this,
								new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
										Manifest.permission.ACCESS_FINE_LOCATION},
								requestLocation);
					} else {
						storagePermission = ActivityCompat.checkSelfPermission(LoginActivity.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (storagePermission != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									requestStorage);
						} else {
							autoFillPhoneNumber();
							setupClickListeners();
						}
					}
				}
			}
		}
	}

	private void initViews() {
		deviceInfo = new DeviceIdHelper(this);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		loginButton = (Button) findViewById(R.id.btn_login_in);
		crossCodeInput = (EditText) findViewById(R.id.edit_cross_code);
		backupPwdLink = (TextView) findViewById(R.id.link_backuppwd);
		crossCodeLayout = (LinearLayout) findViewById(R.id.cross_code_Layout);
		CheckBox autoLoginBox = (CheckBox) findViewById(R.id.cb_auto_login_in);

		// 调度单进入
		Bundle bundle = getIntent().getExtras();
		// 当前调度标识
		dispatching = getIntent().getBooleanExtra("isDispatching", false);
		// Each later source overwrites the phone field: the dispatch extra first, then the number
		// passed on logout, then the stored login phone when not on a first install and that phone
		// is not empty.
		if (dispatching && bundle != null) {
			String number = "";
			if (bundle.getString("phone") != null) {
				number = bundle.getString("phone");
			}
			phoneInput.setText(number);
			phoneInput.setSelection(phoneInput.getText().length());
			// Entering from a dispatch turns the auto-login preference off.
			AppPreferences.setAutoLogin(activity, false);
		}
		// 退出登录传过来的电话号码
		String loginout_phone = getIntent().getStringExtra("loginout_phone");
		if (loginout_phone != null && !"".equals(loginout_phone.trim())) {
			phoneInput.setText(loginout_phone);
			phoneInput.setSelection(phoneInput.getText().length());
		}
		// check auto login and fill in the stored phone number
		if (!AppPreferences.isFirstInstall(this)) {
			// On any install after the first, the auto-login box starts checked and the cursor is
			// placed at the end of the filled number.
			autoLoginBox.setChecked(true);
			LoginResultEntity result = LoginResultStore.getLoginResult(this);
			if (!result.phone.equals("")) { // 退出登录后已清空，保留传过来的号码
				phoneInput.setText(result.phone);
			}
			phoneInput.setSelection(phoneInput.getText().length());
		}
	}

	private void initPlaceholder() {
	}

	// 自动填充手机号
	private void autoFillPhoneNumber() {
		try {
			// 电话能获取的话自动填充，否则是存储的值
			TelephonyManager tm = (TelephonyManager)LoginActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
			// The method returns early only when both READ_SMS and READ_PHONE_STATE are denied;
			// either one is enough to read the line number.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(this,
							Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			String phoneNumber = tm.getLine1Number();
			if(phoneNumber!=null&&!phoneNumber.trim().equals("")){
				// A country prefix is stripped, so "+8612345678901" becomes "12345678901"; an
				// empty or null number leaves the field as it was, and any exception is logged and
				// ignored.
				if (phoneNumber.startsWith("+86")) {
					phoneNumber = phoneNumber.substring(3, phoneNumber.length());
				}
				phoneInput.setText(phoneNumber);
				phoneInput.setSelection(phoneInput.getText().length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置点击监听
	private void setupClickListeners(){
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneNumber = phoneInput.getText().toString().trim();
				String crossCode = crossCodeInput.getText().toString().trim();
				// phone number is empty
				if (phoneNumber.equals("")) {
					// A blank phone number (after trimming) stops the login before any network
					// work.
					Toast.makeText(LoginActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					return;
				}

				// if login need cross code
				if (needsCrossCode) {
					// cross code null check
					if (crossCode.equals("")) {
						// While a code is required, the login also needs a typed code and a
						// sentCode from an earlier request; the typed value is not compared with
						// sentCode here.
						Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
						return;
					}

					// user first get cross code
					if (sentCode == null) {
						Toast.makeText(LoginActivity.this, "请获取验证码", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The android id and the device unique id go in as doLogin's androidId and imei
				// arguments.
				doLogin(v, phoneNumber, deviceInfo.getAndroidId(), deviceInfo.getDeviceUniqueId());
			}
		});

		phoneInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		backupPwdLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceIdHelper deviceIdHelper = new DeviceIdHelper(activity);
				String currentTime = String.valueOf(System.currentTimeMillis());
				// The code is the last four characters of the device unique id followed by the
				// last four digits of the current time in milliseconds, so an id ending "1234" at
				// a time ending "5678" gives "12345678"; the id must have at least four characters
				// for substring to work.
				final String time = currentTime.substring((currentTime.length() - 4), currentTime.length());
				String imei = deviceIdHelper.getDeviceUniqueId();
				final String code = imei.substring(imei.length() - 4, imei.length()) + time;
				final String phone = phoneInput.getText().toString();

				// 禁止再次点击
				backupPwdLink.setClickable(false);

				// This shows 600 and leaves countdown at 599, so the worker's first tick continues
				// from there.
				backupPwdLink.setText("重新获取(" + (countdown--) + ")");

				// Cleared before the countdown thread starts, so a flag left set by an earlier
				// cancel does not end the new countdown at once.
				countdownCancelled = false;

				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							int remaining = maxCountdown;
							// 每秒刷新一次计数，被取消时停止
							while (remaining > 0 && !countdownCancelled) {
								// One tick per second for up to 600 seconds; on the last pass -3
								// is queued right after the final -2, so the link text ends as the
								// submit link and not as a number.
								countdownHandler.sendEmptyMessage(-2);
								// 计数为1时
								if (remaining == 1) {
									countdownHandler.sendEmptyMessage(-3);
								}
								// The loop checks the cancel flag only once per pass, so a cancel
								// takes effect within about one second.
								Thread.sleep(1000);
								remaining--;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

				new Thread(new Runnable() {

					@Override
					public void run() {
						Message message = new Message();
						try {

							// 发送手机号码、验证码以及容灾状态
							JSONObject jsonObject = new HctController(LoginActivity.this).requestActivateCode(phone,
									code, disasterMode);
							// sentCode is recorded on the worker thread before the result is
							// posted, so the handler and a later login click see the same code.
							if (jsonObject.getString("statusCode") != null) {
								String status = jsonObject.getString("statusCode");
								if (!status.equals("1")) {
									sentCode = code;
								}
								message.what = -1;
								message.obj = jsonObject;

								loginHandler.sendMessage(message);
							}

						} catch (Exception e) {
							e.printStackTrace();
							// A failed request resets the link and countdown on the main thread
							// and shows a network error toast, so the user can ask again without
							// waiting ten minutes.
							loginHandler.post(new Runnable() {
								@Override
								public void run() {
									countdownCancelled = true;
									backupPwdLink.setText(getString(R.string.get_cross_code_submit_link));
									backupPwdLink.setClickable(true);
									countdown = maxCountdown;
									Toast.makeText(activity, getString(R.string.net_error_hint), Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
		});

	}

	// 打开解绑界面，传递原有参数与手机号
	protected DialogInterface.OnClickListener createUnbindListener(final String phoneNumber) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, UnbundlingActivity.class);
				if (getIntent().getExtras() != null) {
					intent.putExtras(getIntent().getExtras());
				}
				intent.putExtra("phone", phoneNumber);
				// Request code 1002 equals unbindRequestCode, which onActivityResult matches to
				// reset the code state after a successful unbind.
				startActivityForResult(intent, 1002);

			}
		};
	}

	public void attemptLogin(final String phoneNumber, final String imei, final String imsi) {
		// pingCount reaching retryLimit (2) ends the loop with a toast and resets the count, so
		// the next manual login starts from zero.
		if (pingCount >= retryLimit) { // 如果当前重试次数达到重试限定次数
			ToastUtil.showToast(LoginActivity.this, R.string.can_not_linkServer);
			pingCount = 0;
		} else {
			if (NetworkUtil.isNetworkConnected(this)) {
				// The pings block, so they run off the main thread; the login goes on back on it.
				new Thread() {
					public void run() {
						// The reachability check blocks, so it runs here and its result is handed
						// back to the main thread before doLogin touches any views.
						final boolean reached = pingWithRetries();
						runOnUiThread(new Runnable() {
							public void run() {
								if (reached) {
									// The second and third arguments keep the same positions as in
									// doLogin, so androidId and imei reach the server unchanged.
									doLogin(loginButton, phoneNumber, imei, imsi);
									Log.i("DATA", " 登录云服务器    ");
								} else {
									// An unreachable network also resets pingCount, so a later
									// manual login is not counted as a retry.
									pingCount = 0;
									ToastUtil.showToast(LoginActivity.this, R.string.disaster_recovery_unavailable_network);
								}
							}
						});
					}
				}.start();
			} else {
				pingCount = 0;
				ToastUtil.showToast(LoginActivity.this, R.string.disaster_recovery_link_network);
			}
		}
	}

	public boolean pingWithRetries() {
		int count = 0;
		// Tries up to three times with no pause and returns on the first success; it blocks the
		// calling thread, so it must not run on the main thread.
		while (count < 3) {
			if (NetworkUtil.pingBaidu()) {
				return true;
			} else {
				count++;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key is passed to exitOnDoubleBack and consumed;
		// other keys return false without going to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			exitOnDoubleBack(LoginActivity.this);

			return true;
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Each branch asks for the next permission in the chain (contacts, camera, location,
		// storage) and enables the screen only when all four are granted; a denial at any step
		// opens the settings dialog, which ends the process.
		if (requestCode == requestContacts) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 获取相机权限
				if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(LoginActivity.this, new String[] { Manifest.permission.CAMERA }, requestCamera);
				}

				// This may already be true when camera was granted earlier; the listeners are then
				// installed from whichever branch first sees all four granted.
				if (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
						&& hasPermission(Manifest.permission.CAMERA)
						&& hasPermission(Manifest.permission.READ_CONTACTS)
						&& hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					setupClickListeners();
					autoFillPhoneNumber();
				}
			} else {
				// 权限拒绝
				showPermissionDeniedDialog(Manifest.permission.READ_CONTACTS);
			}
		}
		if (requestCode == requestCamera) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 获取位置权限
				if (ActivityCompat.checkSelfPermission(LoginActivity.this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(LoginActivity.this,
							new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
									Manifest.permission.ACCESS_FINE_LOCATION},
							requestLocation);
				}
				if (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
						&& hasPermission(Manifest.permission.CAMERA)
						&& hasPermission(Manifest.permission.READ_CONTACTS)
						&& hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					setupClickListeners();
					autoFillPhoneNumber();
				}
			} else {
				// 权限拒绝
				showPermissionDeniedDialog(Manifest.permission.CAMERA);
			}
		}
		if (requestCode == requestLocation) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 获取文件写入权限
				if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					ActivityCompat.requestPermissions(LoginActivity.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_EXTERNAL_STORAGE},
							requestStorage);
				}
				if (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
						&& hasPermission(Manifest.permission.CAMERA)
						&& hasPermission(Manifest.permission.READ_CONTACTS)
						&& hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					setupClickListeners();
					autoFillPhoneNumber();
				}
			} else {
				// 权限拒绝
				showPermissionDeniedDialog(Manifest.permission.ACCESS_COARSE_LOCATION);
			}
		}
		if(requestCode == requestStorage) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
						&& hasPermission(Manifest.permission.CAMERA)
						&& hasPermission(Manifest.permission.READ_CONTACTS)
						&& hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					setupClickListeners();
					autoFillPhoneNumber();
				}
			} else {
				// 权限拒绝
				showPermissionDeniedDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}
	}

	/**
	 * 显示权限拒绝框
	 */
	private void showPermissionDeniedDialog(String permissionType) {
		// The permission name is chosen by matching the constant; an unmatched permission leaves
		// the text part empty.
		String permissionStr = "";
		if (permissionType.equals(Manifest.permission.CAMERA)) {
			permissionStr = getString(R.string.camera);
		} else if (permissionType.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			permissionStr = getString(R.string.location);
		} else if (permissionType.equals(Manifest.permission.READ_CONTACTS)) {
			permissionStr = getString(R.string.contacts);
		} else if (permissionType.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			permissionStr = getString(R.string.files);
		}
		DialogHelper dialogHelper = new DialogHelper();
		dialogHelper.showConfirmDialog(this,
				getString(R.string.apply_for_permission),
				getString(R.string.permission_tip)
						+ permissionStr
						+ getString(R.string.permission),
				getString(R.string.set_permission_now), getString(R.string.dont_set), new DialogHelper.DialogCallback() {
					@Override
					public void onResult(int status) {
						// Status 1 opens this app's system settings page; System.exit runs for
						// either choice, so the app closes whether or not the user goes to
						// settings.
						if (status == 1) {
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getApplication().getPackageName(), null);
							intent.setData(uri);
							startActivity(intent);
						}
						System.exit(0);
					}
				});
	}

	private boolean hasPermission(String permission) {
		return ActivityCompat.checkSelfPermission(LoginActivity.this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies are handled, so a cancelled update or unbind screen leaves the
		// state as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		// After the update screen returns OK, the version is checked again; 888 is only printed.
		if (requestCode == UpdateUtil.updateMagic) {
			System.out.println("到达这里了。 onActivityResult");
			checkVersion(AppVersionUtil.getAppVersionName(this), 888);
		}
		// A successful unbind clears everything tied to the old code: the countdown stops, the
		// link is re-enabled, sentCode is dropped and the typed code is erased.
		if (requestCode == unbindRequestCode) {
			countdownCancelled = true;
			backupPwdLink.setText(getString(R.string.get_cross_code_submit_link));
			backupPwdLink.setClickable(true);
			countdown = maxCountdown;
			sentCode = null;
			crossCodeInput.setText("");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		new DialogHelper().dismissDialog();
	}

	/**
	 * 按 640x896 的比例设置登录区域高度
	 */
	private void adjustLoginLayoutHeight(){
		int screenHeight = new ScreenUtils().getScreenHeight(this);
		// Sets the login area to 896/640 of the screen height, multiplying before the integer
		// divide, so a 1280-pixel screen gives 1280 * 896 / 640 = 1792.
		int layoutHeight = screenHeight * 896 / 640;
		LinearLayout lytLoginCenter = (LinearLayout) findViewById(R.id.lyt_login_center);
		ViewGroup.LayoutParams lytParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , layoutHeight);
		lytLoginCenter.setLayoutParams(lytParam);
	}
}
