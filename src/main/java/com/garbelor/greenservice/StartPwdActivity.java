/*
 * Collects a machine barcode, install address, project, owner contact and industry, validates
 * them, and requests a boot password either directly through HctController or through one of four
 * machine-type views. Saved results go to PasswordDao and are then shown in ShowPwdActivity.
 * checkBarcode classifies the barcode by its first five characters through LibraryDao series
 * lookups and sets the shared machineType: 0 is the plain route, and 1 to 4 pick the view to show,
 * validate and ask for the result. Each network call runs on its own thread and posts a Message to
 * a main-thread Handler, with what 2 for success and 0 for failure. Province, city and district
 * spinners load in cascade from the application database, and location callbacks pre-select them.
 * On create the activity may auto-login, polls big unit password status for an unread badge, and
 * prefills the form from the newest saved record.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.database.PasswordDao;
import com.garbelor.greenservice.machineManager.impl.Bigunit;
import com.garbelor.greenservice.machineManager.impl.JYHotWaterMachineView;
import com.garbelor.greenservice.machineManager.impl.MutipleMachineView;
import com.garbelor.greenservice.machineManager.impl.SY_HotWaterMachine;
import com.garbelor.greenservice.model.BigUnitPasswordStatusEntity;
import com.garbelor.greenservice.model.BootPasswordEntity;
import com.garbelor.greenservice.model.IndustryEntity;
import com.garbelor.greenservice.model.LocationEntity;
import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.model.MachineListEntity;
import com.garbelor.greenservice.model.OptionItem;
import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.model.RelevanceEntity;
import com.garbelor.greenservice.model.SerieListEntity;
import com.garbelor.greenservice.model.SubmitBigUnitInfoEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.ui.adapter.IndustryListAdapter;
import com.garbelor.greenservice.ui.adapter.TextPairAdapter;
import com.garbelor.greenservice.ui.widget.DialogHelper;
import com.garbelor.greenservice.utils.AppConfig;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.DeviceIdHelper;
import com.garbelor.greenservice.utils.InputValidator;
import com.garbelor.greenservice.utils.KeyboardUtils;
import com.garbelor.greenservice.utils.LocationHelper;
import com.garbelor.greenservice.utils.LogUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.PictureUtils;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.StartPasswordDialog;
import com.garbelor.greenservice.utils.TokenUtil;
import com.luck.picture.lib.k.i;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动开机密码界面
 */

public class StartPwdActivity extends LocationAwareActivity {
	private static final String tag = "StartPwdActivity";
	private SQLiteDatabase database;
	private LocationHelper locationHelper;
	/**
	 * Newest saved record, taken as the first element of pwdStore.queryAll on the UI thread in
	 * onCreate and used only to prefill the form.
	 */
	private PwdEntity latestEntity;
	/**
	 * Replaced wholesale by onLocationReceived; the three spinner listeners then write province,
	 * city and district into whichever instance is current, and submitPwd reads coordinates and
	 * region from it.
	 */
	private LocationEntity location = new LocationEntity();
	private Button submitButton, scanButton, picButton;
	private ImageButton backButton;
	private Button historyButton;
	private Spinner provinceSpinner, citySpinner, districtSpinner;
	private EditText codeEdit, addressEdit, projectEdit;
	private EditText nameEdit, phoneEdit, noteEdit;
	private List<OptionItem> provinces = new ArrayList<OptionItem>();
	private Activity activity;
	private IndustryEntity industry;
	private PasswordDao pwdStore;
	private FrameLayout msgLayout;
	private TextView msgCountView;
	/**
	 * Unread badge value: the number of rows updated by loadPwdStatus. It is reset to zero on
	 * pause and when the history screen is opened.
	 */
	private int msgCount = 0;
	private boolean fromLocation = false;
	/**
	 * Set in onPause so that onResume restarts location only after a pause and only while no fix
	 * has been obtained.
	 */
	private boolean locationPaused = false;
	/**
	 * Both request codes are matched in onActivityResult.
	 */
	private final int albumRequestCode = 3025;
	private final int pictureRequestCode = 3026;
	/**
	 * Taken from the PING_COUNT extra and forwarded unchanged to appLogin and to the history,
	 * relevance and result screens.
	 */
	public int pingCount = 0;
	/**
	 * When true, submission skips the relevance check, and the flag is passed to every password
	 * request.
	 */
	private boolean cloudServer = false;
	/**
	 * Assigned only by a successful auto-login with loginStatus "0". When non-null, the result
	 * screen gets isGREEDAQ and back navigation forwards these extras.
	 */
	private Bundle extras;
	/**
	 * Read once in onCreate. It decides whether the form is prefilled from the newest record and
	 * whether setupIndustry pre-selects an industry. Toggling the checkbox only changes the stored
	 * preference.
	 */
	private boolean batchInstall = false;
	private CheckBox batchCheckBox;
	private SharedPreferences prefs;
	public boolean greeDaq;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Created in onResume, so findMachine works only after the first resume.
	 */
	private LibraryDao machineDb;
	/**
	 * Set by findMachine for the full barcode text, or to empty strings when no machine matches; a
	 * non-empty id routes submission through checkRelevance.
	 */
	private String machineId;
	private String machineName;
	// 多联机选择
	private MutipleMachineView multipleMachine;
	// 商用热水
	private SY_HotWaterMachine hotWaterMachine;
	// 热水机
	private JYHotWaterMachineView jyHotWaterMachine;
	// 大机组
	private Bigunit bigUnit;
	// 机器类型
	private int machineType;
	/**
	 * Set by checkBarcode from machineName prefix rules. While true, submitPwd and the submit
	 * branch return without any request.
	 */
	private boolean invalidBarcode;
	/**
	 * Built anew on every checkBarcode call; onPause drops it so the next check starts fresh.
	 */
	private AlertDialog.Builder dialogBuilder;

	/**
	 * True only when the activity was started with both phone and barcode extras. It changes how
	 * fillForm takes the project name and makes onCreate prefill the form even without batch mode.
	 */
	private boolean fromDispatch = false;

	/**
	 * Fills the form from intent extras, falling back to the saved record's fields when an extra
	 * is missing. It returns early only when both the record and the phone extra are null.
	 */
	private void fillForm(PwdEntity data) {
		Bundle bundle = getIntent().getExtras();
		String phone = bundle.getString("phone");
		String barcode = bundle.getString("barcode");
		String projectName = bundle.getString("projectName");
		String owner = bundle.getString("owner");
		String ownerPhone = bundle.getString("ownerPhone");
		String installPlace = bundle.getString("installPlace");
		if (data == null && phone == null) {
			return;
		}

		// In dispatch mode the project comes only from the extra, blanked when absent; otherwise
		// it always comes from the saved record.
		if (fromDispatch) {
			if (projectName == null) {
				projectEdit.setText("");
			} else {
				projectEdit.setText(projectName);
			}
		} else {
			projectEdit.setText(data.projectName);
		}

		// The barcode comes only from the extra; a saved record's barcode is never reused.
		codeEdit.setText(barcode == null ? "" : barcode);
		nameEdit.setText(owner == null ? data.ownerName : owner);
		phoneEdit.setText(ownerPhone == null ? data.ownerPhone : ownerPhone);
		noteEdit.setText(data.remark);
		// An installPlace extra wins over the saved industry; setupIndustry applies it to the
		// spinner only in batch mode.
		setupIndustry(installPlace == null ? data.industry : installPlace);
	}

	/**
	 * 申请开机密码前检查条码关联提示信息
	 */
	private void checkRelevance(final String barcode, final PwdEntity pwdEntity) {
		// Disables submit and shows the spinner, then fetches the hint on a worker thread. On
		// failure (what 0) it submits straight away; submitPwd's own handler later hides the
		// spinner and re-enables the button. On success the RelevanceEntity flag decides the next
		// step: 0 submits, 1 shows the content in a one-button dialog and then submits, and other
		// values list books and then videos in a confirm dialog.
		final ProgressBar progressBar = (ProgressBar) this
				.findViewById(R.id.pb_loading);
		submitButton.setClickable(false);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		final Handler handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case 0:
					LogUtils.info("DATA", "关联提示异常");
					submitPwd(pwdEntity);
					break;
				case 2:
					progressBar.setVisibility(ProgressBar.GONE);
					final ResultHolder result = (ResultHolder) msg.obj;
					try {
						final RelevanceEntity relevance = (RelevanceEntity) result.extra;
						// With no RelevanceEntity in the response, nothing is submitted and no
						// dialog appears.
						if (relevance == null)
							return;
						int flag = relevance.flag;
						final StringBuilder msgSB = new StringBuilder("");
						if(flag==0){
							submitPwd(pwdEntity);
							return;
						}
						if (!TextUtils.isEmpty(relevance.content)) {
							msgSB.append(relevance.content + "\n");
						}
						// For flags other than 0 and 1, flag 2 with neither list present needs no
						// prompt and submits at once.
						if (flag != 1) {
							if (flag == 2 && relevance.bookList == null
									&& relevance.vedioList == null) {
								submitPwd(pwdEntity);
								return;
							}

							if (relevance.bookList != null
									&& relevance.bookList.size() > 0) {
								for (int i = 0; i < relevance.bookList.size(); i++) {
									msgSB.append((i + 1) + "."
											+ relevance.bookList.get(i).bookName
											+ ";\n");
								}
							}
							if (relevance.vedioList != null
									&& relevance.vedioList.size() > 0) {
								int index = 0;
								// Video numbering continues after the books: for example, 2 books
								// and 3 videos give entries 1 and 2 for the books and 3, 4 and 5
								// for the videos.
								index = relevance.bookList != null
										&& relevance.bookList.size() > 0 ? relevance.bookList
										.size() : 0;
								for (int i = 0; i < relevance.vedioList.size(); i++) {
									msgSB.append((index + i + 1) + "."
											+ relevance.vedioList.get(i).vedioName
											+ ";\n");
								}
							}
						}
						if (flag == 1) {
							// 提示框
							 DialogHelper dialogHelper = new DialogHelper();
							dialogHelper.showSingleButtonDialog(
									    StartPwdActivity.this,
										"",
										msgSB.toString(),
										"",
										new DialogHelper.DialogCallback() {
											@Override
											public void onResult(int which) {
												// 直接弹出密码
												submitPwd(pwdEntity);
											}

										});

						} else {
							// 弹出框
							DialogHelper dialogHelper = new DialogHelper();
							dialogHelper.showConfirmDialog(
									StartPwdActivity.this, "",
									msgSB.toString(), "", "",
									new DialogHelper.DialogCallback() {

										@Override
										public void onResult(int result) {
											// Result 1 opens MachineRelevanceTipActivity with the
											// pending entity, the machine-type data and the
											// current context, instead of submitting. The button
											// is re-enabled here because submitPwd is not called
											// on this path.
											if (result == 1) {
												Intent intents = new Intent();
												intents.putExtra("PwdEntity",
														pwdEntity);
												switch (machineType) {
												case 1:
													intents.putExtra(
															"mutipleMachine",
															multipleMachine.machineEntity);
													break;
												case 2:
													intents.putExtra(
															"jy_HotWaterMachine",
															jyHotWaterMachine.machineEntity);
													break;
												case 3:
													// For commercial hot water, engineeringType 1 sends
													// the hot water entity and any other value sends the
													// floor heating entity, both under the same key.
													if (hotWaterMachine.engineeringType == 1) {
														intents.putExtra(
																"sy_HotWaterMachine",
																hotWaterMachine.comHotWater.hotWaterEntity);
													} else {
														intents.putExtra(
																"sy_HotWaterMachine",
																hotWaterMachine.comFloorHeat.floorHeatEntity);
													}
													break;
												case 4:
													intents.putExtra(
															"bigunit",
															bigUnit.dataForBigUnit);
													break;
												default:
													break;
												}
												intents.putExtra("bookList",
														relevance.bookList);
												intents.putExtra("vedioList",
														relevance.vedioList);
												intents.putExtra(
														"MachineType",
														machineType);
												intents.putExtra("PING_COUNT",
														pingCount);
												intents.putExtra("WHICH_SERVER",
														cloudServer);
												intents.putExtra(
														"locationEntity",
														location);
												intents.putExtra(
														"industryEntity",
														industry);
												intents.putExtra("isGREEDAQ",
														greeDaq);
												intents.setClass(
														StartPwdActivity.this,
														MachineRelevanceTipActivity.class);
												startActivity(intents);

												submitButton
														.setClickable(true);
											} else {
												// 直接弹出密码
												submitPwd(pwdEntity);
											}
										}
									});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};

		// run is overridden, so no looper is prepared; the thread performs one request, posts one
		// message and ends.
		HandlerThread thread = new HandlerThread("getRelevance") {
			@Override
			public void run() {
				HctController model = new HctController(StartPwdActivity.this);
				Message msg = handler.obtainMessage();
				try {
					ResultHolder result = model.getRelevanceHint(barcode);
					// Only status 2 is treated as success; any other status, and any exception, is
					// reported as what 0.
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
		};
		thread.start();

	}

	/**
	 * 自动重新登录
	 */
	private void autoLogin(final String phone, final String deviceId,
			final String deviceMac) {
		// Logs the login event and measures elapsed time for the analytics value. What 0 means
		// failure: it shows a warning and opens LoginActivity. What 2 with loginStatus "0" saves
		// the login and keeps the user on this page only when the functions string contains "!1!";
		// otherwise it warns. Every path that builds an intent also opens LoginActivity and
		// finishes this activity.
		MobclickAgent.onEvent(this, "Account_login");
		final long startTime = System.currentTimeMillis();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Elapsed milliseconds since the request started, narrowed to int for the
				// analytics call.
				int usedTime = (int) (System.currentTimeMillis() - startTime);
				MobclickAgent.onEventValue(activity, "Account_login", null, usedTime);

				ResultHolder rh = new ResultHolder();
				String prompt = "";
				Intent intent = null;

				switch (msg.what) {
				case 0:
					prompt = getString(R.string.auto_login_warn);
					Toast.makeText(StartPwdActivity.this, prompt,
							Toast.LENGTH_SHORT).show();
					intent = new Intent();
					break;

				case 2:
					rh = (ResultHolder) msg.obj;
					LoginResultEntity entity = (LoginResultEntity) rh.extra;
					entity.phone = phone;
					if (entity.loginStatus.equals("0")) {
						extras = getIntent().getExtras();
						// Any intent extras count as the flagged launch; the captured bundle is
						// later forwarded by back navigation and marks the result screen.
						if (extras != null)
						{
							greeDaq = true;
						}

						String functions = entity.functions;

						if (functions.contains("!1!")) {
							LoginResultStore.saveLoginResult(
									StartPwdActivity.this, entity);
							return;

						} else {
							prompt = phone
									+ getString(R.string.auto_login_nogetpassword_warn);

							Toast.makeText(StartPwdActivity.this, prompt,
									Toast.LENGTH_SHORT).show();
						}
						intent = new Intent();

					} else {
						prompt = getString(R.string.auto_login_warn);
						Toast.makeText(StartPwdActivity.this, prompt,
								Toast.LENGTH_SHORT).show();
						intent = new Intent();
					}
					break;
				// Other message codes are ignored, so no navigation happens.
				default:
					return;
				}

				intent.setClass(StartPwdActivity.this, LoginActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("isDispatching", fromDispatch);
				startActivity(intent);
				StartPwdActivity.this.finish();
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HctController loginModel = new HctController(
							StartPwdActivity.this);
					ResultHolder rh = loginModel.appLogin(phone, deviceId,
							deviceMac, "", "", pingCount);
					if (rh.status == 2) {
						msg.what = rh.status;
						msg.obj = rh;
					} else {
						msg.what = 0;
					}

				} catch (Exception e) {
					msg.what = 0;
					e.printStackTrace();
				}

				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	/**
	 * 逗号分隔的条码串中是否已包含该条码
	 */
	private boolean containsItem(String string, String str) {
		// Compares whole items exactly, with no trimming: "A1,B2" contains "B2", but "A1" does not
		// contain "A".
		if (string.contains(",")) {
			String[] strg = string.split(",");
			for (String item : strg) {
				if (item.equals(str)) {
					return true;
				}
			}

		} else {
			if (string.equals(str)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Sends the request that matches machineType on a worker thread. A success message whose
	 * holder has success set is read as a big unit reply and saved as one record. Any other
	 * success is read as a boot password reply and saved as one record per barcode. After saving,
	 * ShowPwdActivity opens with the records.
	 */
	private void submitPwd(final PwdEntity entity) {
		// Returns silently; checkBarcode has already shown a dialog explaining why the barcode is
		// refused.
		if (invalidBarcode)
			return;
		final ProgressBar progressBar = (ProgressBar) this
				.findViewById(R.id.pb_loading);
		submitButton.setClickable(false);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		MobclickAgent.onEvent(this, "Submit_start_pwd");

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Re-enabled on every outcome, including network failure and server-side refusal.
				submitButton.setClickable(true);
				progressBar.setVisibility(ProgressBar.GONE);
				ArrayList<PwdEntity> pwds = new ArrayList<PwdEntity>();
				ResultHolder rh = new ResultHolder();
				String prompt = "";
				switch (msg.what) {
				case 0:
					prompt = "网络异常，请尝试重新登录！";
					Toast.makeText(activity, prompt, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					rh = (ResultHolder) msg.obj;
					if (rh.success) {
						SubmitBigUnitInfoEntity data = (SubmitBigUnitInfoEntity) rh.extra;
						if (data.statusCode.equals("0")) {
							entity.date = AppUtil.getDateTimeStamp();
							// The identity code comes from the big unit view's current data, not
							// from the server reply.
							entity.identityCode = bigUnit
									.getDataForBigUnit().identityCode;
							entity.isBigUnit = "1";
							entity.time = AppUtil.getTimeOfDay();
							// Only the first barcode is kept for a big unit record: "ABC,DEF"
							// becomes "ABC".
							entity.stripeCode = entity.stripeCode.split(",")[0];
							entity.sparebootPwd = "";
							entity.finished = "0";
							entity.industry = industry.name;
							pwds.add(entity);
							pwdStore.insertAll(pwds);
						} else {
							// An empty server message is shown as the generic network error;
							// otherwise the server's message is shown as it is.
							if (data.unitMsg.equals("")) {
								prompt = "网络异常，请尝试重新登录！";
								Toast.makeText(activity, prompt,
										Toast.LENGTH_SHORT).show();
							} else {
								prompt = data.unitMsg;
								Toast.makeText(activity, prompt,
										Toast.LENGTH_SHORT).show();
							}
							return;
						}
					} else {
						BootPasswordEntity data = (BootPasswordEntity) rh.extra;
						if (data.statusCode.equals("0")) {
							// The i-th barcode is paired with the i-th password, and the loop runs
							// over the barcode count. For example, barcodes "A,B" and bootPwd
							// ["111","222"] split into two pieces each, and stripping brackets and
							// quotes leaves 111 for A and 222 for B.
							String[] strs = entity.stripeCode.split(",");
							String[] pwdStrs = data.bootPwd.split(",");
							for (int i = 0; i < strs.length; i++) {
								PwdEntity cached = new PwdEntity();
								cached.phone = entity.phone;
								cached.street = entity.street;
								cached.projectName = entity.projectName;
								cached.ownerName = entity.ownerName;
								cached.ownerPhone = entity.ownerPhone;
								cached.note = entity.note;
								cached.remark = entity.remark;
								cached.stripeCode = strs[i];
								// The stored industry is the display name, while the request
								// itself was sent with en_name.
								cached.industry = industry.name;
								cached.province = location.getProvince();
								cached.city = location.getCity();
								cached.district = location.getDistrict();
								cached.date = AppUtil.getDateTimeStamp();
								cached.openPassword = pwdStrs[i].replace("[", "")
										.replace("]", "").replace("\"", "");
								cached.time = AppUtil.getTimeOfDay();
								cached.stripeCode = strs[i];
								cached.sparebootPwd = "";
								pwds.add(cached);
							}
							pwdStore.insertAll(pwds);
						} else {
							if (data.bootMsg.equals("")) {
								prompt = "网络异常，请尝试重新登录！";
								Toast.makeText(activity, prompt,
										Toast.LENGTH_SHORT).show();
							} else {
								prompt = data.bootMsg;
								Toast.makeText(activity, prompt,
										Toast.LENGTH_SHORT).show();
							}
							return;
						}
					}

					// Reached only after a "0" status code on either path, once the records are
					// inserted.
					Intent intent = new Intent();
					intent.setClass(activity, ShowPwdActivity.class);
				    Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("pwdlist", pwds);
					if (extras != null) {
						bundle.putBoolean("isGREEDAQ", true);
					}
					intent.putExtras(bundle);
					intent.putExtra("PING_COUNT", pingCount);
					intent.putExtra("WHICH_SERVER", cloudServer);
					startActivity(intent);
					break;
				}
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HctController model = new HctController(activity);
					ResultHolder rh = new ResultHolder();
					// The plain route sends the entity and location fields directly and passes the
					// remaining parameters as empty strings; latitude and longitude are turned
					// into strings by concatenation.
					if (machineType == 0) {
						rh = model.getBootPassword(entity.phone,
								entity.stripeCode, location.getmGpsLocation(),
								location.getmBaseLocation(),
								location.getmWifiLocation(),
								location.getProvince_loc(),
								location.getCity_loc(),
								location.getProvince(), location.getCity(),
								location.getDistrict(), entity.street,
								entity.projectName, entity.ownerName,
								entity.ownerPhone, entity.remark,
								entity.industry, "", "", "", "", "", "",
								"", "", "", "", location.getmLatitude() + "",
								location.getmLongitude() + "", "", cloudServer);
					} else if (machineType == 1) {
						rh = multipleMachine.getPwdResult(entity, location,
								cloudServer);
					} else if (machineType == 2) {
						rh = jyHotWaterMachine.getPwdResult(entity, location,
								cloudServer);
					} else if (machineType == 3) {
						rh = hotWaterMachine.getPwdResult(entity, location,
								cloudServer);
					} else if (machineType == 4) {
						rh = bigUnit.getPwdResult(entity, location, cloudServer);
					}
					// The Handler sees only 2 or 0, so parsing the reply always happens on the
					// main thread.
					if (rh.status == 2)
					{
						msg.what = rh.status;
						msg.obj = rh;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					msg.what = 0;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		};

		thread.start();
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {
		// Normally the helper comes from the application in onCreate; one is created here only if
		// that left it null. The activity passes itself as the receiver for the result.
		if (null == locationHelper) {
			locationHelper = new LocationHelper(activity);
		}
		locationHelper.requestLocation(this);

	}

	/**
	 * Gives the industry spinner a new adapter on each call. In batch mode it pre-selects the
	 * entry whose name equals installPlace, defaulting to position 0, so null or an unknown name
	 * selects the first entry.
	 */
	private void setupIndustry(String installPlace) {
		final Spinner industrySpinner = (Spinner) this.findViewById(R.id.btn_industry);
		final IndustryListAdapter adapter = new IndustryListAdapter(this);
		industrySpinner.setAdapter(adapter);
		if (batchInstall) {
			ArrayList<IndustryEntity> indList = adapter.getIndustries();
			int index = 0;
			// There is no break, so when several names match, the last matching position wins.
			for (int i = 0; i < indList.size(); i++) {
				IndustryEntity Industry = indList.get(i);
				if (Industry.name.equals(installPlace)) {
					index = i;
				}
			}
			industrySpinner.setSelection(index, true);
		}
		industrySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						ArrayList<IndustryEntity> indList = adapter
								.getIndustries();
						IndustryEntity industry = indList.get(pos);
						// The selected IndustryEntity is kept as the spinner's tag, and
						// collectForm reads it from there.
						industrySpinner.setTag(industry);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	/**
	 * Looks up the whole field text, not the five-character prefix used by the isX checks. If an
	 * exception is thrown, machineId and machineName keep their earlier values.
	 */
	private void findMachine(String barcode) {
		try {
			MachineListEntity.MachineEntity tempEntity = machineDb.findMachineByBarcode(barcode);
			if (tempEntity != null) {
				machineId = tempEntity.id;
				machineName = tempEntity.name;
			} else {
				machineId = "";
				machineName = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean hasDuplicateBarcode(String barcode) {
		// The markers give every item a neighbour on both sides, so splitting by an item that
		// occurs twice yields more than two pieces. For example, "AB,CD,AB" becomes
		// "@,AB,CD,AB,@", and splitting by "AB" gives "@,", ",CD," and ",@", which is three
		// pieces. "AB,CD" gives two pieces. A single barcode with no comma is never reported.
		String wrapped = "@," + barcode + ",@";
		if (barcode.contains(",")) {
			String[] items = barcode.split(",");
			for (String item : items) {
				if (!item.equals("@")) {
					if (wrapped.split(item).length > 2) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void bindRootClick() {
		LinearLayout root = (LinearLayout) findViewById(R.id.lyt_root);
		// Tapping outside the fields hides the keyboard. Clearing focus on the code field fires
		// its focus listener, which re-runs findMachine and checkBarcode.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtils keyboard = new KeyboardUtils();
				keyboard.hideKeyboard(v);
				codeEdit.clearFocus();
			}
		});
	}

	/**
	 * Looks up the first five characters as a machine barcode, then its series. The result is true
	 * only when the series type name is "mutiple_Machine". A blank seriesId returns false before
	 * the series lookup. isCommercialHot, isHotWater and isBigUnit follow the same steps with
	 * another type name.
	 */
	private boolean isMultipleMachine(String barcode) {
		if (barcode == null || barcode.length() < 5)
			return false;
		String shortCode = barcode.substring(0, 5);
		LibraryDao dao = new LibraryDao(activity);
		MachineListEntity.MachineEntity machineEntity = dao.findMachineByBarcode(shortCode);
		if (machineEntity != null) {
			if (machineEntity.seriesId.replace(" ", "").length() < 1){
				return false;
			}
			SerieListEntity.SerieEntity serie = dao.findSerie(machineEntity.seriesId);
			if (serie != null && serie.seriesTypeName != null) {
				if (serie.seriesTypeName.equals("mutiple_Machine")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates and initialises the four machine-type views, then binds the buttons and fields.
	 * onCreate must set prefs before calling it, because the batch checkbox state is read here.
	 * Provinces and the industry spinner load last.
	 */
	private void initViews() {
		StartPasswordDialog.showStartPasswordDialog(activity);
		TokenUtil.syncInBackground(activity);
		// 实例化多联机选择
		multipleMachine = new MutipleMachineView(activity);
		hotWaterMachine = new SY_HotWaterMachine(activity);
		jyHotWaterMachine = new JYHotWaterMachineView(activity);
		bigUnit = new Bigunit(activity);

		multipleMachine.initView();
		hotWaterMachine.initView();
		jyHotWaterMachine.initView();
		bigUnit.initView();
		// 设置标题行文字
		TextView titleCtr = (TextView) this.findViewById(R.id.tv_title);
		titleCtr.setText(getString(R.string.title_start_pwd));
		msgLayout = (FrameLayout) findViewById(R.id.lyt_msg);
		msgCountView = (TextView) msgLayout
				.findViewById(R.id.tv_new_msg_count);

		backButton = (ImageButton) this.findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);

		historyButton = (Button) this.findViewById(R.id.btn_right);
		historyButton.setOnClickListener(clickListener);
		historyButton.setVisibility(View.VISIBLE);
		historyButton.setBackgroundResource(R.drawable.btn_pwd_history_selector);
		Button helpButton = (Button) this.findViewById(R.id.btn_right_first);
		helpButton.setBackgroundResource(R.drawable.btn_common_help_selector);
		helpButton.setOnClickListener(clickListener);
		submitButton = (Button) this.findViewById(R.id.sub_btn);
		submitButton.setOnClickListener(clickListener);
		scanButton = (Button) this.findViewById(R.id.scan_btn);
		scanButton.setOnClickListener(clickListener);
		picButton = (Button) this.findViewById(R.id.pic_btn);
		picButton.setOnClickListener(clickListener);
		provinceSpinner = (Spinner) this.findViewById(R.id.province_spinner);
		citySpinner = (Spinner) this.findViewById(R.id.city_spinner);
		districtSpinner = (Spinner) this.findViewById(R.id.district_spinner);
		codeEdit = (EditText) this.findViewById(R.id.code_edit);
		addressEdit = (EditText) this.findViewById(R.id.address_edit);
		projectEdit = (EditText) this.findViewById(R.id.project_edit);
		nameEdit = (EditText) this.findViewById(R.id.name_edit);
		phoneEdit = (EditText) this.findViewById(R.id.phone_edit);
		noteEdit = (EditText) this.findViewById(R.id.note_edit);
		batchCheckBox = (CheckBox) this
				.findViewById(R.id.cb_batch_installation);
		batchCheckBox.setChecked(prefs.getBoolean("batch.installation", false));
		provinceSpinner.setPrompt("选择省份");
		citySpinner.setPrompt("选择城市");
		districtSpinner.setPrompt("选择地区");
		loadProvinces();
		setupIndustry(null);
		// On losing focus, findMachine runs before checkBarcode because checkBarcode reads the
		// machineName it sets.
		codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					findMachine(codeEdit.getText().toString());
					checkBarcode();
				}

			}
		});
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable e) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		codeEdit.setFocusable(true);
	}

	private boolean isCommercialHot(String barcode) {
		if (barcode == null || barcode.length() < 5)
			return false;
		String shortCode = barcode.substring(0, 5);
		// Same lookup as isMultipleMachine; true only for the series type name
		// "commercialHot_Machine".
		LibraryDao dao = new LibraryDao(activity);
		MachineListEntity.MachineEntity machineEntity = dao.findMachineByBarcode(shortCode);
		if (machineEntity != null) {
			if (machineEntity.seriesId.replace(" ", "").length() < 1){
				return false;
			}
			SerieListEntity.SerieEntity serie = dao.findSerie(machineEntity.seriesId);
			if (serie != null && serie.seriesTypeName != null) {
				if (serie.seriesTypeName.equals("commercialHot_Machine")) {
					return true;
				}
			}
		}
		return false;
	}

	private void hideMachineViews() {
		// Hides all four views so that at most the one shown next is visible.
		multipleMachine.hideView();
		jyHotWaterMachine.hideView();
		hotWaterMachine.hideView();
		bigUnit.hideView();

	}

	private boolean isHotWater(String barcode) {
		if (barcode == null || barcode.length() < 5)
			return false;
		String shortCode = barcode.substring(0, 5);
		// Same lookup as isMultipleMachine; true only for the series type name "hotWater_machine".
		LibraryDao dao = new LibraryDao(activity);
		MachineListEntity.MachineEntity machineEntity = dao.findMachineByBarcode(shortCode);
		if (machineEntity != null) {
			if (machineEntity.seriesId.replace(" ", "").length() < 1){
				return false;
			}
			SerieListEntity.SerieEntity serie = dao.findSerie(machineEntity.seriesId);
			if (serie != null && serie.seriesTypeName != null) {
				if (serie.seriesTypeName.equals("hotWater_machine")) {
					return true;
				}
			}
		}
		return false;
	}

	// 检测条码是否合法，并且根据条码显示选择框
	private boolean checkBarcode() {

		// Returns true only when the barcode passes the format checks and machineType already
		// matches its classification. A newly found special type switches the visible view and
		// returns false, so the user fills that view and submits again. Side effects:
		// invalidBarcode is set, the field is rewritten in upper case, and machineType may change.
		dialogBuilder = new AlertDialog.Builder(this,
				R.style.Theme_AppCompat_Light_Dialog_Alert);
		dialogBuilder.setTitle(R.string.dialog_default_title_hint);
		dialogBuilder.setPositiveButton(R.string.i_konw, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		String barcode = codeEdit.getText().toString();
		barcode = barcode.replace(" ", "");
		// Name rules: an "FG" name longer than 18 characters whose character at index 17 is 'O',
		// or any name starting with "SX", shows a dialog and sets invalidBarcode. The checks below
		// still run; the flag blocks submission later.
		if (!TextUtils.isEmpty(machineName)) {
			if (machineName.length() > 18 && machineName.startsWith("FG")) {
				if (machineName.charAt(17) == 'O') {
					dialogBuilder.setMessage(R.string.wrong_barcode_1);
					dialogBuilder.create().show();
					invalidBarcode = true;
				} else {
					invalidBarcode = false;
				}
			} else if (machineName.startsWith("SX")) {
				dialogBuilder.setMessage(R.string.wrong_barcode_2);
				dialogBuilder.create().show();
				invalidBarcode = true;
			} else {
				invalidBarcode = false;
			}
		} else {
			invalidBarcode = false;
		}
		// Spaces were removed above, so a field holding only spaces is rejected here.
		if (InputValidator.isBlank(barcode)) {
			String prompt = getString(R.string.barcode_info_is_vilidate);
			AppUtil.showShortToast(activity, prompt);
			return false;
		}

		if (AppUtil.containsNonAscii(barcode)) {
			AppUtil.showShortToast(activity,
					getString(R.string.barcode_length_is_zh));
			return false;
		}
		// Upper-cased and written back, so collectForm and the request see the upper-case text.
		barcode = barcode.toUpperCase();
		codeEdit.setText(barcode);
		// With several barcodes, each item must be 13, 15 or 30 characters long and share its
		// first five characters with the first item, and no item may be of a special machine type.
		// Duplicates are checked after that. For example, "ABCDE12345678,ABCDF12345678" fails the
		// prefix check at item 2.
		if (barcode.contains(",")) {
			String[] strs = barcode.split(",");
			for (int i = 0; i < strs.length; i++) {
				// An item is rejected when it is neither 13, 15 nor 30 long.
				if (strs[i].length() != 13
						&& strs[i].length() != 15 && strs[i].length() != 30) {
					AppUtil.showShortToast(activity,
							getString(R.string.barcode_length_is_wrong) + "第"
									+ (i + 1) + "条条码");
					return false;
				}
				// Compares the first five characters of item 0 and item i; for i equal to 0 this
				// always matches.
				if (!strs[0].regionMatches(0, strs[i], 0, 5)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.barcode_input_many),
							Toast.LENGTH_LONG).show();
					return false;
				}
				
				if(isMultipleMachine(strs[i])){
					AppUtil.showShortToast(activity,
							getString(R.string.toast_is_not_fgj));
					return false;
				}
				if(isHotWater(strs[i]) || isCommercialHot(strs[i])){
					AppUtil.showShortToast(activity,
							getString(R.string.barcode_info_is_wrong_4));
					return false;
				}
				if(isBigUnit(strs[i])){
					AppUtil.showShortToast(
							activity,
							getString(R.string.barcode_info_is_wrong_3));
					return false;
				}
				
			}

			if (hasDuplicateBarcode(barcode)) {
				Toast.makeText(activity,
						getString(R.string.barcode_is_same),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			if (barcode.length() != 13 && barcode.length() != 15
					&& barcode.length() != 30) {
				AppUtil.showShortToast(activity,
						getString(R.string.barcode_length_is_wrong));
				return false;
			}
		}

		// A special type chosen earlier no longer fits: reset to the plain route, hide the views
		// and return false, so the next attempt uses the plain request.
		if (machineType != 0 && !isMultipleMachine(barcode)
				&& !isCommercialHot(barcode) && !isHotWater(barcode)
				&& !isBigUnit(barcode)) {
			machineType = 0;
			hideMachineViews();
			return false;
		}

		// For each special type, true is returned only when machineType already equals it; the
		// first detection only switches the view.
		if (isMultipleMachine(barcode)) {
			if (machineType == 1) {
				return true;
			}
			machineType = 1;
			hideMachineViews();
			multipleMachine.showView();
			// 多联机
			return false;
		}
		if (isCommercialHot(barcode)) {
			if (machineType == 3) {
				return true;
			}
			machineType = 3;
			hideMachineViews();
			hotWaterMachine.showView();
			// 商用热水
			return false;
		}
		if (isHotWater(barcode)) {
			// 按条码前五位同步热水机的选中项
			String memuCode = barcode.substring(0, 5);
			if (!memuCode.equals(jyHotWaterMachine.getSelectedValue())) {
				jyHotWaterMachine.setSelectedValue(memuCode);
			}
			if (machineType == 2) {
				return true;
			}
			machineType = 2;
			hideMachineViews();
			jyHotWaterMachine.showView();
			// 热水机
			return false;
		} else {
			if (isBigUnit(barcode)) {
				if (machineType == 4) {
					return true;
				}
				machineType = 4;
				hideMachineViews();
				bigUnit.showView();
				// 大机组
				return false;
			}
		}

		// Reached for a plain barcode while machineType is 0, which is the plain submit case.
		return true;
	}

	/**
	 * Same lookup as isMultipleMachine, with log traces; true only for the series type name
	 * "largeUnit_machine".
	 */
	private boolean isBigUnit(String barcode) {
		Log.i("DATA", "isBigUnit----1---" + barcode);
		if (barcode == null || barcode.length() < 5)
			return false;
		String shortCode = barcode.substring(0, 5);
		LibraryDao dao = new LibraryDao(activity);

		MachineListEntity.MachineEntity machineEntity = dao.findMachineByBarcode(shortCode);
		if (machineEntity != null) {
			if (machineEntity.seriesId.replace(" ", "").length() < 1){
				return false;
			}
			SerieListEntity.SerieEntity serie = dao.findSerie(machineEntity.seriesId);
			Log.i("DATA", "isBigUnit----1---" + (serie != null ? serie.seriesTypeName : null));
			if (serie != null && serie.seriesTypeName != null) {
				Log.i("DATA", "isBigUnit----1---" + barcode);
				if (serie.seriesTypeName.equals("largeUnit_machine")) {
					return true;
				}
			}
		}
		return false;
	}

	private PwdEntity collectForm() {
		// Barcode validation runs first, so the barcode read below is already upper case. Every
		// rejection shows a toast and returns null.
		if (!checkBarcode()) {
			return null;
		}
		String barcode = codeEdit.getText().toString();
		String user = LoginResultStore.getLoginResult(activity).phone;
		String address = addressEdit.getText().toString();
		address = address.replace(" ", "");
		String project = projectEdit.getText().toString();
		project = project.replace(" ", "");
		String name = nameEdit.getText().toString();
		name = name.replace(" ", "");
		String phone = phoneEdit.getText().toString();
		phone = phone.replace(" ", "");
		String note = noteEdit.getText().toString();
		note = note.replace(" ", "");
		Spinner sp = (Spinner) this.findViewById(R.id.btn_industry);
		// The tag set by setupIndustry's listener; collectForm keeps it in the field so submitPwd
		// can store its display name.
		industry = (IndustryEntity) sp.getTag();
		// Spaces were already removed, so a field holding only spaces counts as empty.
		if (user.isEmpty() || address.isEmpty() || project.isEmpty()
				|| name.isEmpty() || phone.isEmpty()
				|| industry.en_name.equals("")) {
			String prompt = getString(R.string.barcode_info_is_incomplete);
			AppUtil.showShortToast(activity, prompt);
			return null;
		}
		// 判断是否传递了定位
		if (!location.isTextLocation()) {

			Toast.makeText(this, R.string.nolocation_hint, Toast.LENGTH_SHORT)
					.show();
			return null;
		}
		// 是否已获得定位
		if (!location.isLocation()) {
			Toast.makeText(this, R.string.gps_waiting_hint, Toast.LENGTH_SHORT)
					.show();
			return null;
		}
		if (!InputValidator.isValidName(name)) {
			String prompt = getString(R.string.barcode_name_is_wrong);
			AppUtil.showShortToast(activity, prompt);
			return null;
		}
		// 联系人姓名不能超过20个字
		if (name.replace(" ", "").length() > 20) {
			String prompt = getString(R.string.barcode_name_length_is_wrong);
			AppUtil.showShortToast(activity, prompt);
			return null;
		}
		if (project.replace(" ", "").length() > 40) {
			String prompt = getString(R.string.barcode_project_name_length_is_wrong);
			AppUtil.showShortToast(activity, prompt);
			return null;
		}
		if (!InputValidator.isValidPhone(phone)) {
			String prompt = getString(R.string.barcode_phone_is_wrong);
			AppUtil.showShortToast(activity, prompt);
			return null;
		}

		// The industry is sent by its en_name, and the region comes from the spinner-updated
		// location.
		PwdEntity entity = new PwdEntity();
		entity.stripeCode = barcode;
		entity.phone = user;
		entity.street = address;
		entity.projectName = project;
		entity.ownerName = name;
		entity.ownerPhone = phone;
		entity.remark = note;
		entity.industry = industry.en_name;
		entity.province = location.getProvince();
		entity.city = location.getCity();
		entity.district = location.getDistrict();

		return entity;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
			case R.id.btn_back:
				KeyboardUtils keyboard = new KeyboardUtils();
				keyboard.hideKeyboard(view);
				intent = new Intent();
				intent.setClass(StartPwdActivity.this, MainActivityV2.class);
				// After a successful auto-login, the captured extras go back to the main screen
				// with assignLogin set to "false".
				if (extras != null) {
					intent.putExtras(extras);
					intent.putExtra("assignLogin", "false");
				}
				startActivity(intent);
				finish();
				break;
			case R.id.btn_right:
				intent = new Intent(activity, HisRecordActivity.class);
				intent.putExtra("PING_COUNT", pingCount);
				intent.putExtra("WHICH_SERVER", cloudServer);
				intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Opening history clears the unread badge.
				if (msgCount != 0) {
					msgCount = 0;
				}
				showUnreadCount();
				break;
			case R.id.btn_right_first:
				intent = new Intent(activity, SupportMidActivity.class);
				intent.putExtra("info_type", "Machine_Help");
				startActivity(intent);
				break;
			case R.id.scan_btn:
				intent = new Intent(activity, CustomActivity2.class);
				intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
				// This request code matches no explicit branch in onActivityResult, so the scan
				// result is read from the SCAN_RESULT extra in its final branch.
				startActivityForResult(intent, 3024);

				break;
			case R.id.pic_btn:
				PictureUtils.getPictureSelector(activity).a(
						new i<com.luck.picture.lib.h.a>() {

							@Override
							public void a() {
							}

							@Override
							public void a(List<com.luck.picture.lib.h.a> list) {
								// Only the first list element is used, and the string taken from
								// it is passed to decodeImageCode.
								com.luck.picture.lib.h.a media = list.get(0);
								String path = media.c();
								decodeImageCode(path);
							}

						});
				break;
			// collectForm runs checkBarcode first, so machineType is up to date before the
			// type-specific view is validated. entity stays null when the form is rejected, and
			// nothing is submitted. findMachine sets the machineName that checkBarcode reads.
			case R.id.sub_btn:
				findMachine(codeEdit.getText().toString());
				PwdEntity entity = collectForm();
				// Stays true for machineType 0, so plain barcodes are gated by collectForm alone.
				boolean validateResult = true;
				switch (machineType) {
				case 1:// multipleMachine
					validateResult = multipleMachine.validateView();
					break;
				case 2:
					validateResult = jyHotWaterMachine.validateView();
					break;
				case 3:
					validateResult = hotWaterMachine.validateView();
					break;
				case 4:
					validateResult = bigUnit.validateView();
					break;
				}
				if (validateResult) {
					if (entity != null) {
						findMachine(codeEdit.getText().toString());
						// The relevance lookup runs only for a known machine outside the cloud
						// platform, and it is keyed by the machine id, not by the barcode text.
						if (!TextUtils.isEmpty(machineId)) {
							// 是否为云平台
							if (!cloudServer) {
								if (invalidBarcode)
									return;
								checkRelevance(machineId, entity);
							} else {
								LogUtils.info("DATA", "在云平台上，不获取关联提示");
								submitPwd(entity);
							}
						} else {
							submitPwd(entity);
						}
					}
				}
				break;
			}
		}
	};

	private void decodeImageCode(String path) {
		// addBarcode ignores a null result, so a failed decode changes nothing.
		addBarcode(com.king.zxing.a.a.a(path));
	}

	/**
	 * 批量安装复选框选中事件
	 */
	private void bindBatchCheckBox() {
		// Each toggle is stored with commit, which writes synchronously. batchInstall is not
		// updated here, so the new value takes effect at the next onCreate.
		batchCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							prefsEditor.putBoolean("batch.installation", true);
						} else {
							prefsEditor
									.putBoolean("batch.installation", false);
						}
						prefsEditor.commit();

					}
				});
	}

	private void addBarcode(String barcode) {
		// Appends a scanned or decoded barcode to the field, separated by commas. An exact repeat
		// of an existing item shows a toast instead: adding "B2" to "A1" gives "A1,B2", and adding
		// "A1" again is refused.
		if (barcode == null) {
			return;
		}
		String str = codeEdit.getText().toString();
		str = str.replace(" ", "");
		if (!str.replace(" ", "").equals("")) {
			if (containsItem(str, barcode)) {

				Toast.makeText(activity,
						getString(R.string.barcode_info_is_repeat),
						Toast.LENGTH_SHORT).show();

				return;
			}
		}

		if (codeEdit.getText().toString().replace(" ", "").equals("")) {
			codeEdit.setText(barcode);
		} else {
			// The existing text is kept as typed; spaces are ignored only for the emptiness and
			// repeat checks.
			codeEdit.setText(codeEdit.getText() + "," + barcode);
		}

		AppUtil.moveCursorToEnd(codeEdit);
	}

	/**
	 * 加载省份列表
	 */
	public void loadProvinces() {
		// The list always starts with the default option. Any query failure leaves only that
		// entry, because the exception is caught.
		provinces.clear();

		provinces.add(OptionItem.createDefault());

		try {
			Cursor cursor = database.rawQuery("select * from province", null);
			while (cursor.moveToNext()) {
				OptionItem item = new OptionItem();
				String province_code = cursor.getString(cursor
						.getColumnIndex("code"));
				String province_name = cursor.getString(cursor
						.getColumnIndex("name"));
				item.setLabel(province_name.trim());
				item.setValue(province_code);
				provinces.add(item);
			}
			cursor.close();
		} catch (Exception e) {
		}

		TextPairAdapter provinceAdapter = new TextPairAdapter(this, provinces);
		provinceSpinner.setAdapter(provinceAdapter);
		// Each selection writes the province and loads its cities, which in turn loads districts.
		provinceSpinner.setOnItemSelectedListener(new ProvinceSelectListener());
	}

	class ProvinceSelectListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> adapter, View view, int pos,
				long id) {
			// The label goes into the location and the code selects the cities whose pcode equals
			// it.
			String pro_name = ((OptionItem) adapter.getItemAtPosition(pos))
					.getLabel();
			location.setProvince(pro_name);
			String pro_code = ((OptionItem) adapter.getItemAtPosition(pos))
					.getValue();
			loadCities(pro_code);
		}

		public void onNothingSelected(AdapterView<?> adapter) {

		}
	}

	@Override
	public void onLocationReceived(LocationEntity locInfo) {
		Toast.makeText(this, "掌上通成功获取定位", Toast.LENGTH_SHORT).show();
		// The new entity replaces the old one, so later spinner selections write into it.
		location = locInfo;
		addressEdit.setText(locInfo.getStreet());
		TextPairAdapter provinceAdapter = new TextPairAdapter(this, provinces);
		provinceSpinner.setAdapter(provinceAdapter);

		provinceAdapter.notifyDataSetChanged();
		// The first province whose label is contained in the located province text is selected.
		// For example, a label "Hebei" matches "Hebei Province". Selecting it triggers the city
		// load, which then matches city_loc exactly.
		for (int i = 0; i < provinces.size(); i++) {
			if (location.getProvince_loc() != null
					&& location.getProvince_loc().contains(
							provinces.get(i).getLabel())) {
				provinceSpinner.setSelection(i, true);
				break;
			}

		}
	}

	class CitySelectListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> adapter, View view, int pos,
				long id) {
			// Writes the city label into the location and loads the districts for that city's
			// code.
			String city_name = ((OptionItem) adapter.getItemAtPosition(pos))
					.getLabel();
			location.setCity(city_name);
			String city_code = ((OptionItem) adapter.getItemAtPosition(pos))
					.getValue();
			loadDistricts(city_code);
		}

		public void onNothingSelected(AdapterView<?> adapter) {

		}
	}

	/**
	 * Rebuilds the city list for a province code with a parameterised query, starting with the
	 * default option. A new listener is attached each time.
	 */
	public void loadCities(String code) {
		List<OptionItem> data = new ArrayList<OptionItem>();
		data.add(OptionItem.createDefault());
		try {
			String selectSQl = "select * from city where pcode=?";
			Cursor cursor = database.rawQuery(selectSQl, new String[] { code });
			while (cursor.moveToNext()) {
				OptionItem item = new OptionItem();
				String city_code = cursor.getString(cursor
						.getColumnIndex("code"));
				String city_name = cursor.getString(cursor
						.getColumnIndex("name"));
				item.setLabel(city_name.trim());
				item.setValue(city_code);
				data.add(item);
			}
			cursor.close();
		} catch (Exception e) {
		}
		TextPairAdapter cityAdapter = new TextPairAdapter(this, data);
		citySpinner.setAdapter(cityAdapter);

		cityAdapter.notifyDataSetChanged();
		citySpinner.setOnItemSelectedListener(new CitySelectListener());
		// Cities are pre-selected only on an exact label match with the located city.
		if (location.getCity_loc() != null) {
			for (int i = 0; i < data.size(); i++) {

				if (data.get(i).getLabel().equals(location.getCity_loc())) {
					citySpinner.setSelection(i, true);
					break;
				}
			}
		}
	}

	public void loadPwdStatus(String phone, String userNum, boolean server) {
		// Polls big unit applications on a worker thread and updates matching saved rows; failures
		// are ignored. Status "1" stores the password with brackets and quotes stripped, so
		// ["123456"] becomes 123456. A "2" in verifyStatus or examineStatus stores the refusal
		// reason and a fixed result text. Other statuses pass a PwdEntity with no fields set.
		final Handler hd = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder rh = new ResultHolder();
				switch (msg.what) {
				case 2:
					rh = (ResultHolder) msg.obj;
					int count = 0;
					ArrayList<BigUnitPasswordStatusEntity> entityList = (ArrayList<BigUnitPasswordStatusEntity>) rh.extra;
					for (int i = 0; i < entityList.size(); i++) {
						PwdEntity pwdEntity = new PwdEntity();
						if (entityList.get(i).verifyStatus.equals("1")) {
							String password = entityList.get(i).bootPwd
									.replace("[", "").replace("]", "")
									.replace("\"", "");
							pwdEntity.stripeCode = entityList.get(i).barcode;
							pwdEntity.openPassword = password;
							pwdEntity.identityCode = entityList.get(i).identityCode;
							pwdEntity.verifyStatus = entityList.get(i).verifyStatus;
							pwdEntity.dateTime = AppUtil.getFullDateTime();
						} else if (entityList.get(i).verifyStatus.equals("2")
								|| entityList.get(i).examineStatus.equals("2")) {
							pwdEntity.stripeCode = entityList.get(i).barcode;
							pwdEntity.refuseReason = entityList.get(i).refuseReason;
							pwdEntity.openPassword = getResources().getString(
									R.string.bigunit_password_apply_result);
							pwdEntity.identityCode = entityList.get(i).identityCode;
							pwdEntity.verifyStatus = "2";
							pwdEntity.dateTime = AppUtil.getFullDateTime();
						}
						// The sum of the update counts becomes the unread badge value.
						int result = pwdStore.updateOpenPassword(pwdEntity);
						count += result;
					}
					msgCount = count;
					showUnreadCount();
					break;
				default:
					break;
				}
			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HctController hn = new HctController(activity);
					ResultHolder rh = new ResultHolder();
					rh = hn.searchBigUnitInfo(phone, userNum, server);
					if (rh.status == 2) {
						msg.what = rh.status;
						msg.obj = rh;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					msg.what = 0;
					e.printStackTrace();
				}
				hd.sendMessage(msg);
			}
		};
		t.start();

	}

	public void showUnreadCount() {
		// Shows the badge with the count when it is positive and hides it otherwise.
		if (msgCount > 0) {
			msgLayout.setVisibility(View.VISIBLE);
			msgCountView.setText(Integer.toString(msgCount));

		} else if (msgCount <= 0) {
			msgLayout.setVisibility(View.GONE);
		}

	}

	public void loadDistricts(String code) {
		List<OptionItem> data = new ArrayList<OptionItem>();
		data.add(OptionItem.createDefault());
		try {
			String selectSQl = "select * from district where pcode=?";
			Cursor cursor = database.rawQuery(selectSQl, new String[] { code });
			while (cursor.moveToNext()) {
				OptionItem item = new OptionItem();
				String dis_code = cursor.getString(cursor.getColumnIndex("code"));
				String dis_name = cursor.getString(cursor.getColumnIndex("name"));
				item.setLabel(dis_name.trim());
				item.setValue(dis_code);
				data.add(item);
			}
			cursor.close();
		} catch (Exception e) {
		}
		// Only the default option means the city has no districts. The list is then replaced by
		// one empty item, so the district written into the location is "".
		if (data.size() < 2) {
			data = new ArrayList<OptionItem>();
			OptionItem item = new OptionItem();
			item.setLabel("");
			item.setValue("");
			data.add(item);
		}
		TextPairAdapter districtAdapter = new TextPairAdapter(this, data);
		districtSpinner.setAdapter(districtAdapter);
		districtAdapter.notifyDataSetChanged();
		districtSpinner.setOnItemSelectedListener(new DistrictSelectListener());
		// Districts are pre-selected only on an exact label match with the located district.
		if (location.getDistrict_loc() != null) {
			for (int i = 0; i < data.size(); i++) {

				if (data.get(i).getLabel().equals(location.getDistrict_loc())) {
					districtSpinner.setSelection(i, true);
					break;
				}
			}
		}
	}

	class DistrictSelectListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> adapter, View view, int pos,
				long id) {
			// Writes the selected district label into the location.
			String district_name = ((OptionItem) adapter.getItemAtPosition(pos))
					.getLabel();
			location.setDistrict(district_name);
		}

		public void onNothingSelected(AdapterView<?> adapter) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = this;
		// Only successful results are handled; each branch is chosen by request code.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 3023) {
				Uri uri = data.getData();
				// For a picked image, the _data column of the returned Uri gives the file path to
				// decode.
				String[] projection = { "_data" };
				Cursor cursor = getContentResolver().query(uri, projection,
						null, null, null);
				cursor.moveToFirst();
				String path = cursor.getString(cursor
						.getColumnIndex(projection[0]));
				cursor.close();
				decodeImageCode(path);
			} else if (requestCode == 3099) {

				if (data != null) {
					String refrigerant = data
							.getStringExtra("RefrigerantCalculator");
					// Puts the returned RefrigerantCalculator extra into the edit_lengmei_add
					// view.
					TextView edit = (TextView) findViewById(R.id.edit_lengmei_add);
					edit.setText(refrigerant);
				}

			} else if (requestCode == albumRequestCode
					&& resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				// An album result is decoded from the crop cache path, not from the returned
				// intent's data.
				decodeImageCode(new PictureUtils().getCropCachePath());
				return;
			} else if (requestCode == pictureRequestCode
					&& resultCode == Activity.RESULT_OK) {
				String selectImgUrl = PictureUtils.getFilePath(this,
						data.getData());
				LogUtils.debug("qqqqqq", selectImgUrl);
			} else {
				// Every other request code, including the scanner's, is read as a scan result.
				addBarcode(data.getStringExtra("SCAN_RESULT"));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate; the handlers and helpers use this reference as their
		// Context.
		activity = this;
		super.onCreate(savedInstanceState);
		database = ((HctApplication) getApplication()).getDatabase();
		// 定位服务由全局 Application 提供
		locationHelper = ((HctApplication) getApplication()).getLocationHelper();
		setContentView(R.layout.activity_start_pwd);
		bindRootClick();
		fromLocation = getIntent().getBooleanExtra("loc", false);
		// 上一界面传入的 ping 值
		pingCount = getIntent().getIntExtra("PING_COUNT", 0);
		// 是否是在云平台上
		cloudServer = getIntent().getBooleanExtra("WHICH_SERVER", false);

		// prefs must be ready before initViews, which reads the batch flag from it.
		prefs = this.getSharedPreferences("start.pw.page.file.name",
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		batchInstall = prefs.getBoolean("batch.installation", false);
		DeviceIdHelper helper = new DeviceIdHelper(activity);
		String phone = getIntent().getStringExtra("phone");
		AppConfig.selectedCategory = phone;
		// A launch carrying both phone and barcode is treated as a dispatch. It starts an
		// auto-login with this device's identifiers.
		if (phone != null && getIntent().getStringExtra("barcode") != null) {
			fromLocation = true;
			fromDispatch = true;
			autoLogin(phone, helper.getAndroidId(), helper.getDeviceUniqueId());
		}

		initViews();
		bindBatchCheckBox();
		// pwdStore must exist before loadPwdStatus and the prefill thread, which both use it.
		pwdStore = new PasswordDao(activity);
		loadPwdStatus(LoginResultStore.getLoginResult(activity).phone,
				LoginResultStore.getLoginResult(activity).personId,
				cloudServer);

		// Reads saved records off the UI thread and applies them on it. Dispatch or batch mode
		// fills from the newest record; otherwise the fields are cleared. With no records, the
		// fields come straight from the intent extras.
		HandlerThread thread = new HandlerThread("getLatestPwd") {
			@Override
			public void run() {
				final List<PwdEntity> latest = pwdStore
						.queryAll(StartPwdActivity.this);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (latest != null && !latest.isEmpty()) {
							latestEntity = latest.get(0);
							if (fromDispatch) {
								fillForm(latestEntity);
							} else {
								if (batchInstall) {
									fillForm(latestEntity);
								} else {
									codeEdit.setText("");
									projectEdit.setText("");
									nameEdit.setText("");
									phoneEdit.setText("");
									noteEdit.setText("");
									setupIndustry("");
								}
							}
						} else {
							Bundle bundle = getIntent().getExtras();
							String barcode = bundle.getString("barcode");
							String projectName = bundle
									.getString("projectName");
							String owner = bundle.getString("owner");
							String ownerPhone = bundle.getString("ownerPhone");
							codeEdit.setText(barcode == null ? "" : barcode);
							projectEdit.setText(projectName == null ? ""
									: projectName);
							nameEdit.setText(owner == null ? "" : owner);
							phoneEdit.setText(ownerPhone == null ? ""
									: ownerPhone);
						}
					}
				});
			}
		};
		thread.start();
		// Location starts last, after the views and spinners it fills exist.
		startLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location and closes the password store opened in onCreate.
		locationHelper.reset();
		pwdStore.close();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the page clears the unread badge, stops location and marks the pause for
		// onResume.
		if (msgCount != 0) {
			msgCount = 0;
			showUnreadCount();
		}
		locationHelper.reset();
		locationPaused = true;
		// Drops the dialog builder so the next checkBarcode builds a new one.
		if (dialogBuilder != null) {
			dialogBuilder.create().dismiss();
			dialogBuilder = null;
		}
		DialogHelper dlgHlper = new DialogHelper();
		dlgHlper.dismissDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyBackground();
		// The library DAO is recreated on every resume. findMachine depends on it.
		machineDb = new LibraryDao(this);
		// Location is requested again only after a pause and only while no fix has been obtained.
		if (locationPaused && !location.isLocation()) {
			startLocation();
		}
		locationPaused = false;
	}

}
