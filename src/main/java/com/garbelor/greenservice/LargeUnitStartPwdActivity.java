/*
 * Collects the data for a large-unit start password (barcode, address, project, owner, phone,
 * remark, industry and region) and validates it. It then asks the server for the password on a
 * background thread, stores the returned records through PasswordDao and opens ShowPwdActivity.
 * Workers never touch views: they post a Message to a Handler built on the main thread, and that
 * Handler updates the UI. Before a local-server submission, a relevance hint for the scanned
 * machine may show a dialog or open MachineRelevanceTipActivity instead. Province, city and
 * district spinners cascade from SQLite tables, and a location fix preselects them. When the
 * intent carries a phone and a barcode, an automatic login runs first and can send the user to the
 * login screen.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Location fixes arrive through onLocationReceived after startLocating calls requestLocation with
 * this activity as the receiver.
 */
public class LargeUnitStartPwdActivity extends LocationAwareActivity {

	
	private Button submitButton;
	private Button scanButton;
	private Button picButton;
	private ImageButton backButton;
	private Button historyButton;
	private androidx.appcompat.app.AlertDialog.Builder dialog;
	/**
	 * Holds the first record that pwdStore.queryAll returns in onCreate; fillForm uses it to
	 * prefill the form.
	 */
	private PwdEntity latestEntity;
	
	private Spinner provinceSpinner;
	private Spinner citySpinner;
	private Spinner districtSpinner;
	
	private EditText codeEdit;
	private EditText addressEdit;
	private EditText projectEdit;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText noteEdit;
	/**
	 * Set to true only after a successful automatic login with intent extras present; passed on as
	 * isGREEDAQ when the relevance page opens.
	 */
	public boolean greedaqMode;
	
	private LocationHelper locationTracker;
	private final String tag = LargeUnitStartPwdActivity.class.getSimpleName();
	private SQLiteDatabase database;
	
	private PasswordDao pwdStore;
	/**
	 * Replaced as a whole in onLocationReceived; the three spinner listeners then write the chosen
	 * province, city and district labels into whichever instance is current.
	 */
	private LocationEntity location = new LocationEntity();
	
	/**
	 * Index 0 is always the default placeholder that loadProvinces adds before the database rows.
	 */
	private List<OptionItem> provinces = new ArrayList<OptionItem>();
	/**
	 * Picks which machine view validates and submits. Only this declaration assigns it, so the
	 * Bigunit branch (4) is the one taken in both switches.
	 */
	private int machineType = 4;
	/**
	 * Filled by loadMachine from the local machine library. An empty string means the barcode
	 * matched no machine, and then the relevance check is skipped.
	 */
	private String machineId;
	private String machineName;
	private LibraryDao machineDao;
	private Activity activity;
	/**
	 * Taken from the industry spinner's tag in buildEntity. Its en_name goes into the request and
	 * its name into the stored records.
	 */
	private IndustryEntity industry;
	
	private MutipleMachineView multipleMachine;
	private SY_HotWaterMachine hotWaterMachine;
	private JYHotWaterMachineView jyHotWaterMachine;
	private Bigunit bigUnit;
	/**
	 * Non-null only after a successful automatic login. The back button then forwards these extras
	 * to MainActivityV2, and ShowPwdActivity gets isGREEDAQ=true.
	 */
	private Bundle intentExtras;
	
	/**
	 * Badge count of records whose review result was just written locally. Opening history or
	 * pausing the activity resets it to zero.
	 */
	private int unreadCount = 0;
	
	private FrameLayout msgLayout;
	private TextView newMsgCount;
	
	private boolean fromLocation = false;
	private boolean locationPaused = false;
	
	/**
	 * Request codes that onActivityResult compares against; 3023, 3024 and 3099 are used there as
	 * literals.
	 */
	private final int requestAlbum = 3025;
	private final int requestCrop = 3026;
		/**
		 * Read from the intent in onCreate and forwarded unchanged to the login call and to every
		 * activity started from here.
		 */
		public int pingCount =0;
		/**
		 * When true, submission goes straight to submitPassword without the relevance hint
		 * request.
		 */
		private boolean whichServer = false;
	
	private CheckBox batchCheckBox;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Loaded from preferences in onCreate. When true, the form is refilled from the latest stored
	 * record and the industry spinner preselects that record's industry.
	 */
	private boolean batchInstallation = false;
	
	/**
	 * True when onCreate received both a phone and a barcode extra. fillForm then takes the
	 * project name from the extras instead of the stored record.
	 */
	private boolean dispatching = false;
	/**
	 * Checked before the relevance request and at the top of submitPassword, which returns at once
	 * while it is true.
	 */
	private boolean submitting = false;
	
	/**
	 * One listener serves every button; it switches on the view id that initViews registered it
	 * for.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.sub_btn:
					// buildEntity runs validateBarcode again and returns null on any failed check,
					// after showing its own toast.
					if(!validateBarcode())return;
					final PwdEntity entity = buildEntity();//组装
					boolean valid = true;
					
					// The machine view's own check runs even when entity is null, so its prompts
					// can appear beside buildEntity's; the null check comes afterwards.
					switch(machineType){
					case 1:
						valid = multipleMachine.validateView();//验证大机组信息
						break;
					case 2:
						valid = jyHotWaterMachine.validateView(); //验证金逸热水机组信息
						break;
					case 3:
						valid = hotWaterMachine.validateView();//验证生元热水机组信息
						break;
					case 4:
						valid = bigUnit.validateView();//验证大机组信息
						break;
					}
					if(!valid)break;
					if(entity == null) return;
					// Looks up the machine for the whole barcode text so machineId reflects what
					// is in the field right now, not an earlier focus change.
					loadMachine(codeEdit.getText().toString());
					// With a known machine on the local server, checkRelevance decides whether a
					// hint comes first. With no machine found, or on the cloud platform, the
					// password is requested directly.
					if(!TextUtils.isEmpty(machineId)) {//查找所扫条码的机器，如果找到，则检查是否有关联图书或视频
						if(!whichServer) {
							//请求关联提示信息开始，当在本地服务器进行登机时，请求关联提示信息，如果有重复提交图书和视频的提示，就跳转到提示页面
							if(!submitting)
							checkRelevance(machineId,entity);
						}else {//在云平台不请求关联提示信息，直接提交
							LogUtils.log("DATA","在云平台上，不获取关联提示");
							submitPassword(entity);//
						}
					}else {
						//请求关联提示信息结束
						submitPassword(entity);//
					}
					break;
				case R.id.pic_btn:
					// The picture selector reports through the callback. A picked image's first
					// item path is decoded for a barcode in handleImagePath.
					PictureUtils.getPictureSelector(activity).a(new i<com.luck.picture.lib.h.a>() {
				        @Override
				        public void a() {
				            // 取消
				        }
				        @Override
				        public void a(List<com.luck.picture.lib.h.a> result) {
				            // 结果回调
				            String imagePath = result.get(0).c();
				            handleImagePath(imagePath);

				        }
				    });
					break;
				case R.id.scan_btn:
    		    	// Request code 3024 matches none of the explicit branches in onActivityResult,
    		    	// so the result reaches the final branch, which reads SCAN_RESULT.
    		    	Intent intent = new Intent(activity,CustomActivity2.class);
       		    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       		    	startActivityForResult(intent,3024);
					break;
				case R.id.btn_back:	//返回按钮
				    new KeyboardUtils();
					KeyboardUtils.hideKeyboard(v);
					// In the dispatch flow, the original extras go back to MainActivityV2 with
					// assignLogin set to "false"; otherwise a bare intent is used.
					Intent intent1 = new Intent();
					intent1.setClass(LargeUnitStartPwdActivity.this,MainActivityV2.class);
					if(intentExtras != null){
						intent1.putExtras(intentExtras);
						intent1.putExtra("assignLogin", "false");
					}
					startActivity(intent1);
					finish();
					break;
				case R.id.btn_right:	//右侧按钮-历史数据 
					// Opening the history page clears the unread badge, because the user is about
					// to see the results.
					Intent intent2 = new Intent(activity,HisRecordActivity.class);
					intent2.putExtra("PING_COUNT", pingCount);
					intent2.putExtra("WHICH_SERVER", whichServer);
					intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent2);
					if(unreadCount!=0){
						unreadCount=0;
					}
					showUnreadCount();
					break;
				case R.id.btn_right_first:	//右侧按钮 ：跳转帮助文档页面
					String type = "Machine_Help";
					Intent intent_help = new Intent(activity,SupportMidActivity.class);
					intent_help.putExtra("info_type", type);
					startActivity(intent_help);
					break;
				default:
					break;

				}
			}	
	};

	/*******************************************************************************************************
    *******************************以下是逻辑处理代码**********************************
	******************************************************************************************************* */
	
	/**
	 * 用最近一条记录或派工传入的数据填充表单
	 */
	private void fillForm(PwdEntity entity) {
		// The barcode always comes from the extras and becomes empty when absent. Owner, owner
		// phone and industry prefer the extras and fall back to the stored record. For example,
		// with no owner extra the record's ownerName is shown.
		Bundle extras = getIntent().getExtras();
		String phone = extras.getString("phone");
		String barcode = extras.getString("barcode");
		String projectName = extras.getString("projectName");
		String owner = extras.getString("owner");
		String ownerPhone = extras.getString("ownerPhone");
		String installPlace = extras.getString("installPlace");
		// Returns only when both the record and the phone extra are null. Both callers pass
		// latestEntity after a non-empty query, so the later entity fields can be read.
		if(null == entity && null == phone)return;
		if(dispatching){//数据派工处理
			if(null == projectName){
				projectEdit.setText("");
			}else{
				projectEdit.setText(projectName);
			}
			
		}else{
			projectEdit.setText(entity.projectName);
		}
		codeEdit.setText(barcode == null ? "":barcode);
		nameEdit.setText(owner == null ? entity.ownerName:owner);
		phoneEdit.setText(ownerPhone == null ? entity.ownerPhone:ownerPhone);
		noteEdit.setText(entity.remark);
		// Rebuilds the industry spinner; the name is used for preselection only while
		// batchInstallation is true.
		setupIndustrySpinner(installPlace == null ? entity.industry:installPlace);
	}

	/** 
	 * 派工跳转进入时自动登录，登录失败或无开机密码权限时跳转到登录页面
	 * */
	private void autoLogin(String phone,String deviceId,String imei) {
		// Records a login analytics event. The handler later sends the elapsed milliseconds as the
		// event value.
		MobclickAgent.onEvent(this, "Account_login");
		final long start = System.currentTimeMillis();
		final String mPhone = phone;
		final String mDeviceId = deviceId;
		final String mImei = imei;
		
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Elapsed time from the start of autoLogin until the reply reaches the main
				// thread, including the network call.
				int runTime = (int)(System.currentTimeMillis() - start);
				MobclickAgent.onEventValue(activity, "Account_login", null, runTime);
				ResultHolder holder = new ResultHolder();

				switch(msg.what){
					case 2:
						holder = (ResultHolder)msg.obj;
						LoginResultEntity result = (LoginResultEntity)holder.extra;
						result.phone = mPhone;
						// Status "0" is the only branch that can keep the user on this page. Any
						// other status shows the auto-login warning and opens LoginActivity with
						// the phone and the dispatch flag.
						if(result.loginStatus.equals("0")){
							if(getIntent().getExtras() != null){
								intentExtras = getIntent().getExtras();
								if(intentExtras != null){
									greedaqMode = true;
									
								}
							}
							String functions = result.functions;
							// The account's functions string must contain the literal "!1!".
							// Otherwise the phone number is prefixed to a warning and the user is
							// sent to LoginActivity, and this activity finishes.
							if(!result.functions.contains("!1!")){
								Toast.makeText(LargeUnitStartPwdActivity.this, mPhone+getString(R.string.auto_login_nogetpassword_warn), Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setClass(LargeUnitStartPwdActivity.this,LoginActivity.class);
								intent.putExtra("phone", mPhone);
								intent.putExtra("isDispatching", dispatching);
								startActivity(intent);
								finish();
								break;
							}
							// Saved here so buildEntity and loadBigUnitStatus can read the phone
							// from LoginResultStore afterwards.
							LoginResultStore.saveLoginResult(LargeUnitStartPwdActivity.this,result);//保存登录结果
						}else{
							Toast.makeText(LargeUnitStartPwdActivity.this, getString(R.string.auto_login_warn), Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setClass(LargeUnitStartPwdActivity.this,LoginActivity.class);
							intent.putExtra("phone", mPhone);
							intent.putExtra("isDispatching", dispatching);
							startActivity(intent);
							finish();
						}
						break;
					// Covers every non-2 status and any exception from the login call; the user is
					// routed to LoginActivity just as for a failed login status.
					case 0:
						Toast.makeText(LargeUnitStartPwdActivity.this, getString(R.string.auto_login_warn), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(LargeUnitStartPwdActivity.this,LoginActivity.class);
						intent.putExtra("phone", mPhone);
						
						intent.putExtra("isDispatching", dispatching);
						startActivity(intent);
						finish();
						break;
					}
			}	
		};
		
		
		// The network call runs off the main thread. The handler was created in onCreate's thread,
		// so its handleMessage runs on the main thread.
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					HctController hct = new HctController(LargeUnitStartPwdActivity.this);
					ResultHolder rh = hct.appLogin(phone,mDeviceId,mImei,"","",pingCount);
					// Only status 2 passes the holder along; any other status, or a thrown
					// exception, becomes what=0.
					if(rh.status == 2){
						msg.what = rh.status;
						msg.obj = rh;
					}else{
						msg.what = 0;
					}
				}catch(Exception e) {
					msg.what = 0;
					e.printStackTrace();
				}
				handler.sendMessage(msg);	
			}
		}.start();
	}
	
	
	/**
	 * 判断以逗号分隔的条码串中是否已包含该条码
	 */
	private boolean containsCode(String codes,String code){
		// Matches whole entries only. For example, codes "AB,CD" with code "CD" gives true, while
		// codes "ABC" with code "AB" gives false because the single value must equal the code.
		if(codes.contains(",")){
			String[] allCodes = codes.split(",");
			for(String c : allCodes){
				if(c.equals(code))return true;
			}
		}else{
			if(codes.equals(code))return true;
		}
		return false;
	}

	/**
	 * 查询机型关联的图书和视频，有关联时先弹出提示，否则直接提交
	 */
	private void checkRelevance(final String machineId,final PwdEntity entity){
		// The submit button stays unclickable until submitPassword's handler re-enables it, or
		// until the relevance page is opened.
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		submitButton.setClickable(false);
		progressBar.setVisibility(View.VISIBLE);
		final Handler handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				switch(msg.what){
					case 2:
						progressBar.setVisibility(View.GONE);
						ResultHolder holder = (ResultHolder)msg.obj;
						try {
							final RelevanceEntity relevance = (RelevanceEntity)holder.extra;
							// A missing relevance payload, or flag 0, means there is nothing to
							// show, so the password request goes ahead directly.
							if(relevance == null){
								submitPassword(entity);
								return;
							}
							int flag = relevance.flag;
							StringBuilder builder = new StringBuilder("");
							if(flag == 0){//无关联，直接提交
								submitPassword(entity);
								return;
							}
							if(!TextUtils.isEmpty(relevance.content)){
								builder.append(relevance.content + "\n");
							}
							// For every flag other than 1, the book and video names are listed
							// after the content text. A flag of 2 with both lists null still
							// submits directly.
							if(flag != 1){
								if(flag == 2 && relevance.bookList == null && relevance.vedioList == null){
									submitPassword(entity);
									return;
								}
								if(relevance.bookList != null && relevance.bookList.size() > 0){
									for(int i=0;i<relevance.bookList.size();i++){
										builder.append((i + 1) + "." + relevance.bookList.get(i).bookName + ";\n");
									}
								}
								if(relevance.vedioList != null && relevance.vedioList.size() > 0){
									//视频序号接在图书序号之后
									int bookCount = (relevance.bookList != null && relevance.bookList.size() > 0) ? relevance.bookList.size() : 0;
									for(int i=0;i<relevance.vedioList.size();i++){
										builder.append((bookCount + i + 1) + "." + relevance.vedioList.get(i).vedioName + ";\n");
									}
								}
							}
							// Flag 1 shows only the content text in a one-button dialog, and the
							// request is sent whatever button is pressed. Other flags use a
							// confirm dialog whose choice 1 opens the relevance page.
							if(flag == 1){
								new DialogHelper().showSingleButtonDialog(LargeUnitStartPwdActivity.this, "", builder.toString(), "", new DialogHelper.DialogCallback() {
									@Override
									public void onResult(int which) {
										submitPassword(entity);
									}
								});
							}else{
								new DialogHelper().showConfirmDialog(LargeUnitStartPwdActivity.this, "", builder.toString(), "", "", new DialogHelper.DialogCallback() {
									@Override
									public void onResult(int which) {
										if(which == 1){//跳转到关联提示页面
											Intent intent = new Intent();
											intent.putExtra("PwdEntity", entity);
											Serializable machineData;
											switch(machineType){
											case 1:
												// The relevance page receives the active machine
												// view's data under a key that depends on
												// machineType. For type 3 the key depends on whether
												// the engineering type is hot water (1) or floor
												// heating.
												machineData = multipleMachine.machineEntity;
												intent.putExtra("mutipleMachine", machineData);
												break;
											case 2:
												machineData = jyHotWaterMachine.machineEntity;
												intent.putExtra("jy_HotWaterMachine", machineData);
												break;
											case 3:
												machineData = hotWaterMachine.engineeringType == 1
														? hotWaterMachine.comHotWater.hotWaterEntity
														: hotWaterMachine.comFloorHeat.floorHeatEntity;
												intent.putExtra("sy_HotWaterMachine", machineData);
												break;
											case 4:
												machineData = bigUnit.dataForBigUnit;
												intent.putExtra("bigunit", machineData);
												break;
											}
											intent.putExtra("bookList", relevance.bookList);
											intent.putExtra("vedioList", relevance.vedioList);
											intent.putExtra("MachineType", machineType);
											intent.putExtra("PING_COUNT", pingCount);
											intent.putExtra("WHICH_SERVER", whichServer);
											intent.putExtra("locationEntity", location);
											intent.putExtra("industryEntity", industry);
											intent.putExtra("isGREEDAQ", greedaqMode);
											intent.setClass(LargeUnitStartPwdActivity.this, MachineRelevanceTipActivity.class);
											startActivity(intent);
											// No submission happens on this path, so the button is
											// re-enabled here; the relevance page takes over from
											// this point.
											submitButton.setClickable(true);
										}else{
											submitPassword(entity);
										}
									}
								});
							}
						}catch(Exception e) {
							e.printStackTrace();
						}
						break;
					// A failed relevance request does not block the user. submitPassword shows the
					// progress bar again and hides it when its own request finishes.
					case 0:
						LogUtils.log("DATA","关联提示异常");
						submitPassword(entity);
						break;
				}
			}
		};
		
		// run is overridden, so no looper is prepared; the thread only does the blocking request
		// and posts the result.
		new HandlerThread("getRelevance"){
			@Override
			public void run() {
				HctController hct = new HctController(LargeUnitStartPwdActivity.this);
				Message msg = handler.obtainMessage();
				try {
					ResultHolder result = hct.getRelevanceHint(machineId);
					if(result.status == 2){
						msg.what = result.status;
						msg.obj = result;
					}else{
						msg.what = 0;
					}
				}catch(Exception e) {
					msg.what = 0;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Requests the password, stores the returned records through pwdStore and opens
	 * ShowPwdActivity with them. On any error it shows a toast and leaves the form as it is.
	 */
	private void submitPassword(final PwdEntity entity){
		//提交开机密码开始，避免重复提交相同数据
		if(submitting){
			return;
		}
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		//提交数据的时候，将按钮设置为不可操作，避免重复提交造成的多次数据填入数据库
		submitButton.setClickable(false);
		progressBar.setVisibility(View.VISIBLE);
		MobclickAgent.onEvent(this, "Submit_start_pwd");
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				//设置提交完成后，将按钮设置为可以操作
				submitButton.setClickable(true);
				progressBar.setVisibility(View.GONE);
				ArrayList<PwdEntity> pwdlist = new ArrayList<PwdEntity>();
				ResultHolder result = new ResultHolder();
				switch(msg.what){
					case 2:
						result = (ResultHolder)msg.obj;
						// The success flag picks how the payload is read: true means a
						// SubmitBigUnitInfoEntity, false means a BootPasswordEntity. Each has a
						// statusCode where "0" means the records are stored.
						if(result.success){
							SubmitBigUnitInfoEntity mResult3=(SubmitBigUnitInfoEntity) result.extra;
							if(!mResult3.statusCode.equals("0")){
								if(!mResult3.statusCode.equals("0")){
									// An empty server message falls back to the generic network
									// hint. Returning here skips storing and leaves this page in
									// place.
									if(mResult3.unitMsg.equals("")){
										Toast mToast = Toast.makeText(activity, "网络异常，请尝试重新登录！", Toast.LENGTH_SHORT);
										mToast.show();
									}else{
										Toast mToast = Toast.makeText(activity, mResult3.unitMsg, Toast.LENGTH_SHORT);
										mToast.show();
									}
									return;
								}
							}else{
								entity.date = AppUtil.getDateTimeStamp();
								entity.identityCode = bigUnit.getDataForBigUnit().identityCode;
								entity.isBigUnit = "1";//大机组
								entity.time = AppUtil.getTimeOfDay();
								// Only the part before the first comma is stored. For example,
								// "A123,B456" is saved as "A123".
								entity.stripeCode = entity.stripeCode.split(",")[0];//避免大机组用“，”连接两个压机条形码
								entity.sparebootPwd = "";
								entity.finished = "0";
								// Stores the display name of the industry, while the request
								// itself carried industry.en_name from buildEntity.
								entity.industry = industry.name;
								pwdlist.add(entity);
								pwdStore.insertAll(pwdlist); 
							}
						}else{
							BootPasswordEntity mResult11=(BootPasswordEntity) result.extra;
							if(!mResult11.statusCode.equals("0")){
								if(!mResult11.statusCode.equals("0")){
									if(mResult11.bootMsg.equals("")){
										Toast mToast = Toast.makeText(activity, "网络异常，请尝试重新登录！", Toast.LENGTH_SHORT);
										mToast.show();
									}else{
										Toast mToast = Toast.makeText(activity, mResult11.bootMsg, Toast.LENGTH_SHORT);
										mToast.show();
									}
									return;
								}
							}else{
								// Barcodes and passwords are paired by position. For example,
								// stripeCode "X1,X2" with bootPwd ["111","222"] splits into
								// "[\"111\"" and "\"222\"]", and stripping brackets and quotes
								// leaves 111 for X1 and 222 for X2.
								String[] barcodes = entity.stripeCode.split(",");
								String[] passwords = mResult11.bootPwd.split(",");
								for(int i=0;i<barcodes.length;i++){
									PwdEntity item = new PwdEntity();
									item.phone = entity.phone;
									item.street = entity.street;
									item.projectName = entity.projectName;
									item.ownerName = entity.ownerName;
									item.ownerPhone = entity.ownerPhone;
									item.remark = entity.remark;
									
									item.note = entity.remark;
									item.stripeCode = barcodes[i];
									item.industry = industry.name;
									item.province = location.getProvince();
									item.city = location.getCity();
									item.district = location.getDistrict();
									item.date = AppUtil.getDateTimeStamp();
									// Each barcode i takes password part i with every '[', ']' and
									// '"' removed.
									item.openPassword = passwords[i].replace("[", "").replace("]", "").replace("\"", "");
									item.time = AppUtil.getTimeOfDay();
									item.stripeCode = barcodes[i];
									item.sparebootPwd = "";
									pwdlist.add(item);
								}
								
								pwdStore.insertAll(pwdlist); 
							}
						}
						break;
					case 0:
						Toast mToast = Toast.makeText(activity, "网络异常，请尝试重新登录！", Toast.LENGTH_SHORT);
						mToast.show();
						return;
					default:
						return;
				}
				
				// Reached only after records were stored. The list travels as parcelables to
				// ShowPwdActivity, while this activity stays on the back stack.
				Intent intent = new Intent();
				intent.setClass(activity,ShowPwdActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("pwdlist", pwdlist);
				if(intentExtras != null){
					bundle.putBoolean("isGREEDAQ", true);
				}
				intent.putExtras(bundle);
				intent.putExtra("PING_COUNT", pingCount);
				intent.putExtra("WHICH_SERVER", whichServer);
				startActivity(intent);
				
			}
		};
		
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HctController hct = new HctController(activity);
					ResultHolder result = new ResultHolder();
					// Branch 0 calls the controller directly, filling the unused request fields
					// with empty strings. Branches 1 to 4 delegate to the machine view, which
					// builds its own request from the same entity, location and server flag.
					switch(machineType){
					case 0: //MachineView：单机
						result = hct.getBootPassword(entity.phone, entity.stripeCode, 
								location.getmGpsLocation(), location.getmBaseLocation(), location.getmWifiLocation(), 
								location.getProvince_loc(), location.getCity_loc(), 
								location.getProvince(), location.getCity(), location.getDistrict(), 
								entity.street, entity.projectName, entity.ownerName, entity.ownerPhone, entity.remark,
								entity.industry, "", "", "", "", "", "", "", "", "", "", location.getmLatitude()+"",location.getmLongitude()+"","",whichServer);
						break;
					case 1: //MutipleMachineView：大机组
						result = multipleMachine.getPwdResult(entity,location,whichServer);
						break;
					case 2: //JYHotWaterMachineView：金逸热水
						result = jyHotWaterMachine.getPwdResult(entity,location,whichServer);
						break;
					case 3: //SY_HotWaterMachine：生元热水
						result = hotWaterMachine.getPwdResult(entity, location,whichServer);
						break;
					case 4: //Bigunit：大机组(开机密码)
						result = bigUnit.getPwdResult(entity, location,whichServer);
						break;
					}
					
					// Status 2 forwards the holder to the handler; anything else becomes what=0,
					// which the handler shows as a network error.
					if(result.status == 2){
						msg.what = result.status;
						msg.obj = result;
					}else{
						msg.what = 0;
					}
				}catch(Exception e) {
					msg.what = 0;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
				
			}
		}.start();
	}
	
	private void startLocating(){
		// onCreate already takes the application's shared helper, so a new one is created only if
		// that call returned null.
		if(locationTracker == null){
			locationTracker = new LocationHelper(activity);
		}
		locationTracker.requestLocation(this);
		
	}
	
	/*
     * 初始化行业下拉列表，批量安装时选中指定的行业 */
    private void setupIndustrySpinner(String industryName){
    	// A fresh adapter is built on every call. The selection listener stores the chosen
    	// IndustryEntity as the spinner's tag, which buildEntity reads, so a selection event must
    	// have fired before submitting.
    	final IndustryListAdapter adapter=new IndustryListAdapter(this); //行业列表
		final Spinner industrySpinner = (Spinner) findViewById(R.id.btn_industry);
		industrySpinner.setAdapter(adapter);
		if(batchInstallation){
			ArrayList<IndustryEntity> mIndustries = adapter.getIndustries();
			int index = 0;
			// The loop keeps going after a match, so the last entry with that name wins. With no
			// match, or a null or empty name, index 0 is selected.
			for(int i=0;i<mIndustries.size();i++){
				if(mIndustries.get(i).name.equals(industryName)){
					index = i;
				}
			}
			industrySpinner.setSelection(index, true);
		}
		industrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<IndustryEntity> mIndustries = adapter.getIndustries();
				industrySpinner.setTag(mIndustries.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});

    }
	
	
	/**
	 * Looks the full barcode text up in the local library. When nothing is found, both fields
	 * become empty strings. If the lookup throws, the earlier values are kept.
	 */
	private void loadMachine(String barcode){
		try{
			MachineListEntity.MachineEntity entity = machineDao.findMachineByBarcode(barcode);
			if(entity != null){
				machineId = entity.id;
				machineName = entity.name;
			}else{
				machineId = "";
				machineName = "";
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private boolean isBigUnit(String barcode){
		Log.i("DATA", "isBigUnit----1---"+barcode);
		// Anything shorter than five characters fails at once. The machine lookup uses only the
		// first five characters; for example, a 13-character code "ABCDE12345678" is looked up as
		// "ABCDE".
		if(barcode == null || barcode.length() < 5 )return false;
		LibraryDao machineDao = new LibraryDao(activity);
		MachineListEntity.MachineEntity entity = machineDao.findMachineByBarcode(barcode.substring(0, 5));
		// The machine must have a series id that is not blank once spaces are removed. Its series
		// must then have the type name "largeUnit_machine" for the code to count as a large unit.
		if(entity == null || entity.seriesId.replace(" ", "").length() < 1 )return false;
		SerieListEntity.SerieEntity serie = machineDao.findSerie(entity.seriesId);
		Log.i("DATA", "isBigUnit----1---"+(serie != null ? serie.seriesTypeName : null));
			
		if(serie != null && serie.seriesTypeName!=null) { 
			Log.i("DATA", "isBigUnit----1---"+barcode);
			if(serie.seriesTypeName.equals("largeUnit_machine"))
				return true;
		}
		return false;
	}
	
	private void hideKeyboardOnRootClick(){
		LinearLayout rootLayout = (LinearLayout)findViewById(R.id.lyt_root);
		// A tap on the background hides the keyboard and clears focus from the barcode field. That
		// fires the focus listener from initViews, which reloads the machine and validates the
		// code.
		rootLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				new KeyboardUtils();
				KeyboardUtils.hideKeyboard(view);
				codeEdit.clearFocus();
			}
		});
	}
	
	
	private void handleImagePath(String path) {
		// The library call returns the text decoded from the image file. addBarcode ignores a null
		// result and rejects duplicates.
		String barcode = com.king.zxing.a.a.a(path);
		addBarcode(barcode);
	}
	
	
	
	private void initViews(){
		
		// The machine views are built and their initView runs before bigUnit.showView below; only
		// the large-unit view is shown on this page.
		StartPasswordDialog.showStartPasswordDialog(activity);
		TokenUtil.syncInBackground(activity);
		multipleMachine = new MutipleMachineView(activity);
		hotWaterMachine = new SY_HotWaterMachine(activity);
		jyHotWaterMachine = new JYHotWaterMachineView(activity);
		bigUnit = new Bigunit(activity);
		multipleMachine.initView();
		hotWaterMachine.initView();
		jyHotWaterMachine.initView();
		bigUnit.initView();
		((TextView)findViewById(R.id.tv_title)).setText("大机组开机");
		msgLayout = (FrameLayout)findViewById(R.id.lyt_msg);
		newMsgCount = (TextView)msgLayout.findViewById(R.id.tv_new_msg_count);
		

		//上方导航栏
		backButton = (ImageButton)findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);
		
		historyButton = (Button)findViewById(R.id.btn_right);
		historyButton.setOnClickListener(clickListener);
		
		historyButton.setVisibility(View.VISIBLE);
		historyButton.setBackgroundResource(R.drawable.btn_pwd_history_selector);
		
		Button helpButton = (Button)findViewById(R.id.btn_right_first);
		helpButton.setBackgroundResource(R.drawable.btn_common_help_selector);
		helpButton.setOnClickListener(clickListener);
		
		//表单按钮
		submitButton = (Button)findViewById(R.id.sub_btn);
		submitButton.setOnClickListener(clickListener);
		
		scanButton = (Button)findViewById(R.id.scan_btn);
		scanButton.setOnClickListener(clickListener);
		
		picButton = (Button)findViewById(R.id.pic_btn);
		picButton.setOnClickListener(clickListener);

		provinceSpinner = (Spinner) findViewById(R.id.province_spinner);
		citySpinner = (Spinner) findViewById(R.id.city_spinner);
		districtSpinner = (Spinner) findViewById(R.id.district_spinner);
		
		codeEdit = (EditText)findViewById(R.id.code_edit);
		addressEdit = (EditText) findViewById(R.id.address_edit);
		projectEdit = (EditText) findViewById(R.id.project_edit);
		nameEdit = (EditText) findViewById(R.id.name_edit);
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		noteEdit = (EditText)findViewById(R.id.note_edit);
		
		batchCheckBox = (CheckBox)findViewById(R.id.cb_batch_installation);
		// prefs must already exist here, so onCreate creates it before calling initViews.
		batchCheckBox.setChecked(prefs.getBoolean("batch.installation", false));
		
		provinceSpinner.setPrompt("选择省份");
		citySpinner.setPrompt("选择城市");
		districtSpinner.setPrompt("选择地区");
		
		// Loading provinces attaches the listener that cascades to cities and districts. The
		// industry spinner starts with nothing preselected because the name is null.
		loadProvinces();
		setupIndustrySpinner(null);
		bigUnit.showView();
		codeEdit.setHint("请输入条码");
		// Leaving the barcode field reloads the machine and runs the full barcode check, so errors
		// show before the user reaches submit.
		codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					loadMachine(codeEdit.getText().toString());
					validateBarcode();
				}
			}
		});
		
		codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
            		int count) {
            	
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
            		int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            	
            }
        });
		codeEdit.setFocusable(true);
		
	}

	/*
   	 * 将条形码存入EdidText中
   	 * */
    private void addBarcode(String barcode){
    	// A null code is ignored. A code already in the comma list shows the duplicate toast and
    	// is not added.
    	if(null == barcode) return;
    	String codes = codeEdit.getText().toString().replace(" ", "");
		if(!codes.replace(" ", "").equals("")){
			if(containsCode(codes,barcode)){
				Toast.makeText(activity, getString(R.string.barcode_info_is_repeat), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		if(codeEdit.getText().toString().replace(" ", "").equals("")){
			codeEdit.setText(barcode);
		}else{
			// Appends to the field's current text, spaces included. For example, "A1" plus "B2"
			// becomes "A1,B2".
			codeEdit.setText(codeEdit.getText()+","+barcode);
		}
		AppUtil.moveCursorToEnd(codeEdit);//移动光标至文本末尾处方法
    }
    
    //验证开机密码申请的条形码：是否为空、是否含中文、长度以及是否为大机组条码
    private boolean validateBarcode(){

		// Checks in order: blank, non-ASCII characters, exact length 13, then large-unit series
		// lookup; the first failure shows its toast and returns false.
		String barcode = codeEdit.getText().toString().replace(" ", "");
		if(InputValidator.isBlank(barcode)){
			AppUtil.showShortToast(activity,getString(R.string.barcode_info_is_vilidate));
			return false;
		}
		
		if(AppUtil.containsNonAscii(barcode)){//条码里面含有中文
			AppUtil.showShortToast(activity,getString(R.string.barcode_length_is_zh));
			return false;
		}
		// Upper-casing is written back into the field, so buildEntity and loadMachine read the
		// normalized code afterwards.
		barcode = barcode.toUpperCase();
		codeEdit.setText(barcode);
		// The whole field after space removal must be exactly 13 characters, so two comma-joined
		// codes of this length are rejected.
		if(barcode.length() != 13) {
			AppUtil.showShortToast(activity,"大机组条码长度只能为13位，请重新输入");
			return false;
		}
		if(isBigUnit(barcode))
			return true;
		else {
			AppUtil.showShortToast(activity,"请输入大机组条码！");
			return false;
		}
    }
    
    //开机密码填写结束后，必填数据的判定；以及组装
    private PwdEntity buildEntity(){
    	if(!validateBarcode())return null;
    	
    	String barcode = codeEdit.getText().toString();
		// The applicant's phone is the logged-in user's phone stored in LoginResultStore, not the
		// owner phone typed into the form.
		String phone = LoginResultStore.getLoginResult((Context) activity).phone;
		String address = addressEdit.getText().toString().replace(" ", "");
		String projectName = projectEdit.getText().toString().replace(" ", "");
		String ownerName = nameEdit.getText().toString().replace(" ", "");
		String ownerPhone  = phoneEdit.getText().toString().replace(" ", "");
		String remark = noteEdit.getText().toString().replace(" ", "");
		
		Spinner mIndustrySpinner = (Spinner) findViewById(R.id.btn_industry);
		// The tag is set only by the industry spinner's selection listener; see
		// setupIndustrySpinner.
		industry = (IndustryEntity)mIndustrySpinner.getTag();//获取当前Tag标签对应着的行业名；
		
		// Every listed field must be non-empty after spaces are removed. Remark is the only
		// free-text field that may stay empty.
		if(phone.isEmpty() ||address.isEmpty() ||  projectName.isEmpty() || ownerName.isEmpty() || ownerPhone.isEmpty()|| industry.en_name.equals("")){//以上所填项任一为空
			AppUtil.showShortToast(activity, getString(R.string.barcode_info_is_incomplete));
			return null;
		}
		
		// Two location checks: the administrative-region text must be known, and then a position
		// fix must exist. Each has its own hint toast.
		if(!location.isTextLocation()){//行政区域信息未获取
			Toast.makeText(LargeUnitStartPwdActivity.this, R.string.nolocation_hint, Toast.LENGTH_SHORT).show();
			return null;
		}
		
		if(!location.isLocation()){//位置信息未获取
			Toast.makeText(LargeUnitStartPwdActivity.this, R.string.gps_waiting_hint, Toast.LENGTH_SHORT).show();
			return null;
		}
		
		if (!InputValidator.isValidName(ownerName)) {
			AppUtil.showShortToast(activity, getString(R.string.barcode_name_is_wrong));
			return null;
		}
		
		// Name limit is 20 characters and project limit is 40, both counted after spaces are
		// removed.
		if(ownerName.replace(" ", "").length()>20){
			AppUtil.showShortToast(activity, getString(R.string.barcode_name_length_is_wrong));
			return null;
		}
		
		if (projectName.replace(" ", "").length()>40) {
			AppUtil.showShortToast(activity, getString(R.string.barcode_project_name_length_is_wrong));
			return null;
		}
		if (!InputValidator.isValidPhone(ownerPhone)) {
			AppUtil.showShortToast(activity, getString(R.string.barcode_phone_is_wrong));
			return null;
		}
		PwdEntity entity = new PwdEntity();
		entity.stripeCode = barcode;
		entity.phone = phone;
		entity.street = address;
		entity.projectName = projectName;
		entity.ownerName = ownerName;
		entity.ownerPhone = ownerPhone;
		entity.remark = remark;
		// The request carries the industry's en_name. submitPassword later overwrites the stored
		// copy with industry.name.
		entity.industry = industry.en_name;
		entity.province = location.getProvince();
		entity.city = location.getCity();
		entity.district = location.getDistrict();
		return entity;
    }
    
    private void setupBatchCheckbox(){
    	// commit writes the preference synchronously. The value is read back as batchInstallation
    	// on the next onCreate.
    	batchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {                    
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
    			if (isChecked) {
    				prefsEditor.putBoolean("batch.installation",true);
    			} else {
    				prefsEditor.putBoolean("batch.installation",false);
    			}
    			prefsEditor.commit();
    		}
    	});
    }
	
	
    /*******************************************************************************************************
    *******************************以下是Sqlite数据库存储以及选择器等代码
	******************************************************************************************************* */
	
	/**
	 * 初始化省份下拉列表内容(数据库查询)
	 * */
	public void loadProvinces() {

		// The list is cleared and reseeded so that repeated calls never duplicate rows. The
		// placeholder keeps index 0, and the database rows follow in query order.
		provinces.clear();
		provinces.add(OptionItem.createDefault());
		try{
			String sql = "select * from province";
			Cursor cursor = database.rawQuery(sql, null);
			while(cursor.moveToNext()){
				OptionItem oi = new OptionItem();
				String code = cursor.getString(cursor.getColumnIndex("code"));
				String name = cursor.getString(cursor.getColumnIndex("name")).trim();
				oi.setLabel(name);
				oi.setValue(code);
				provinces.add(oi);
			}
			cursor.close();
		}catch(Exception e){
			
		}
			
		//initAdapter
		TextPairAdapter adapter = new TextPairAdapter(this, provinces);
		
		provinceSpinner.setAdapter(adapter);
		provinceSpinner.setOnItemSelectedListener(new ProvinceSelectListener());
	}
	
	@Override
	public void onLocationReceived(LocationEntity location) {
		// Replaces the whole location object and copies its street into the address field before
		// reselecting the province.
		Toast.makeText(this, "掌上通成功获取定位", Toast.LENGTH_SHORT).show();
		this.location = location;
		addressEdit.setText(location.getStreet()); 
		
		//initAdapter
		TextPairAdapter adapter = new TextPairAdapter(this, provinces);
		provinceSpinner.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		for(int i=0;i<provinces.size();i++){
			// Selects the first province whose label appears inside the located province text. For
			// example, a located text "XX省" matches the label "XX". Selecting it fires
			// ProvinceSelectListener, which loads the cities.
			if(this.location.getProvince_loc() != null && this.location.getProvince_loc().contains(provinces.get(i).getLabel())){
				provinceSpinner.setSelection(i,true);
				break;
			}
		}
	}
	

	
	/*省份选择监听*/
	class ProvinceSelectListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
			// The label is stored in the current location object, and the code is used as the
			// parent key for the city query.
			String label = ((OptionItem)parent.getItemAtPosition(position)).getLabel();
			location.setProvince(label);
			String value = ((OptionItem)parent.getItemAtPosition(position)).getValue();
			
				
			loadCities(value);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	/**
	 * Loads the cities whose pcode equals the province code, puts the placeholder first, and
	 * selects the city whose label exactly equals the located city text. That selection cascades
	 * to the districts.
	 */
	public void loadCities(String provinceId) {
		List<OptionItem> cities = new ArrayList<OptionItem>();
		cities.add(OptionItem.createDefault());
		try{
			String sql = "select * from city where pcode=?";
			Cursor cursor = database.rawQuery(sql, new String[]{provinceId});
			
			while(cursor.moveToNext()){
				OptionItem oi = new OptionItem();
				String code = cursor.getString(cursor.getColumnIndex("code"));
				String name = cursor.getString(cursor.getColumnIndex("name")).trim();
				oi.setLabel(name);
				oi.setValue(code);
				cities.add(oi);
			}
			cursor.close();
		}catch(Exception e){}
		
		//initAdapter
		TextPairAdapter adapter = new TextPairAdapter(this, cities);
		
		citySpinner.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		citySpinner.setOnItemSelectedListener(new CitySelectListener());
		
		if(location.getCity_loc() != null){
			for(int i=0;i<cities.size();i++){
				if(cities.get(i).getLabel().equals(location.getCity_loc())){
					citySpinner.setSelection(i,true);
					break;
				}
			}
		}
	}
	
	class CitySelectListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
			String label = ((OptionItem)parent.getItemAtPosition(position)).getLabel();
			location.setCity(label);
			String value = ((OptionItem)parent.getItemAtPosition(position)).getValue();
			loadDistricts(value);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	/**
	 * Loads the districts whose pcode equals the city code, in the same way as loadCities, and
	 * selects the one whose label exactly equals the located district text.
	 */
	public void loadDistricts(String cityId) {
		List<OptionItem> districts = new ArrayList<OptionItem>();
		districts.add(OptionItem.createDefault());
		try{
			String sql = "select * from district where pcode=?";
			Cursor cursor = database.rawQuery(sql, new String[]{cityId});
			while(cursor.moveToNext()){
				OptionItem oi = new OptionItem();
				String code = cursor.getString(cursor.getColumnIndex("code"));
				String name = cursor.getString(cursor.getColumnIndex("name")).trim();
				oi.setLabel(name);
				oi.setValue(code);
				districts.add(oi);
			}
			cursor.close();
		}catch(Exception e){}
		// Only the placeholder means the city has no district rows. The list is then replaced by a
		// single empty item, so the district recorded in the location becomes "".
		if(districts.size()<2){
			districts = new ArrayList<OptionItem>();
			OptionItem item = new OptionItem();
			item.setLabel("");
			item.setValue("");
			districts.add(item);
		}
		//initAdapter
		TextPairAdapter adapter = new TextPairAdapter(this, districts);
		districtSpinner.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		districtSpinner.setOnItemSelectedListener(new DistrictSelectListener());
		
		if(location.getDistrict_loc() != null){
			for(int i=0;i<districts.size();i++){
				if(districts.get(i).getLabel().equals(location.getDistrict_loc())){
					districtSpinner.setSelection(i,true);
					break;
				}
			}
		}
	}
	
	
	/**
	*查询当前用户大机组开机密码的审核结果，更新本地记录和未读个数
	**/
	public void loadBigUnitStatus(String phone,String personId,boolean machineMgr){
		final String mPhone = phone;
		final String mPersonId = personId;
		final boolean mMachineMgr = machineMgr;
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ResultHolder holder = new ResultHolder();
				switch(msg.what){
					case 2:
						holder = (ResultHolder)msg.obj;
						ArrayList<BigUnitPasswordStatusEntity> results = (ArrayList<BigUnitPasswordStatusEntity>)holder.extra;
						int showPW= 0;
						for(int i=0;i<results.size();i++){
							PwdEntity entity = new PwdEntity();
							// Status "1" stores the password with brackets and quotes removed.
							// Status "2", or examine status "2", stores the refusal reason, a
							// fixed result text and verify status "2".
							if(results.get(i).verifyStatus.equals("1")){
								String temp = results.get(i).bootPwd.replace("[", "").replace("]", "").replace("\"", "");
									
								entity.stripeCode = results.get(i).barcode;
								entity.openPassword = temp;
								entity.identityCode = results.get(i).identityCode;
								entity.verifyStatus = results.get(i).verifyStatus;
								entity.dateTime = AppUtil.getFullDateTime();
							}
							else if(results.get(i).verifyStatus.equals("2") || results.get(i).examineStatus.equals("2")){
								entity.stripeCode = results.get(i).barcode;
								entity.refuseReason = results.get(i).refuseReason;
								entity.openPassword = getResources().getString(R.string.bigunit_password_apply_result);
								entity.identityCode = results.get(i).identityCode;
								entity.verifyStatus = "2";
								entity.dateTime = AppUtil.getFullDateTime();
							}
							// Results in neither state still pass an empty entity to
							// updateOpenPassword. Its return value is added to the badge count
							// whatever the state.
							showPW += pwdStore.updateOpenPassword(entity);
							
						}
						unreadCount = showPW;
						showUnreadCount();
						
						break;
					case 0:
						break;
				}
				
			}
		};

		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HctController hct = new HctController(activity);
					ResultHolder result = new ResultHolder();
					result = hct.searchBigUnitInfo(mPhone,mPersonId,mMachineMgr);
					if(result.status == 2){
						msg.what = result.status;
						msg.obj = result;
					}else{
						msg.what = 0;
					}
				}catch(Exception e) {
					msg.what = 0;
					e.printStackTrace();
				}
				handler.sendMessage(msg);	
			}
		}.start();
	}
	/**
	 * 更新未读消息个数
	 * */			
	public void showUnreadCount() {
		// Any count above zero shows the badge with that number; zero or less hides it.
		int a=unreadCount;
		if(a > 0){
			msgLayout.setVisibility(View.VISIBLE);
			newMsgCount.setText(Integer.toString(unreadCount));
		}else if(unreadCount <= 0) {
			msgLayout.setVisibility(View.GONE);
		}
	}
	
	/*地区选择监听*/
	class DistrictSelectListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The chosen label, possibly "" from the empty fallback item, becomes the district
			// sent with the request.
			String label = ((OptionItem)parent.getItemAtPosition(position)).getLabel();

			location.setDistrict(label);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	

	/*******************************************************************************************************
    *******************************以下是onActiviryResult以及生命周期重写代码
	******************************************************************************************************* */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  
		// Every branch below handles only RESULT_OK results; cancelled pickers or scans return
		// here.
		if(resultCode != Activity.RESULT_OK) {  
			return;
		}
		String imagePath = null;
	   
		// 3023 resolves a gallery content URI to a file path through the media store's DATA
		// column, then decodes a barcode from that file.
		if (requestCode == 3023) {

			// 获取选中图片的路径
	        Uri selectedImage = data.getData();
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };
	        Cursor cursor = getContentResolver().query(selectedImage,  filePathColumn, null, null, null);
	        cursor.moveToFirst();
	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        imagePath = cursor.getString(columnIndex);
	        cursor.close();
	        handleImagePath(imagePath);
		}else if(requestCode == requestAlbum && resultCode == Activity.RESULT_OK){
			if (data == null) {
				return ;
			}
			PictureUtils mPictureUtils = new PictureUtils();
	        String path = mPictureUtils.getCropCachePath();
	        handleImagePath(path);
		}else if(requestCode  == requestCrop && resultCode == Activity.RESULT_OK){
			LogUtils.logInfo("qqqqqq", PictureUtils.getFilePath(this, data.getData()));
		}else if(requestCode == 3099 ){
			if(data!=null){
				String source = data.getStringExtra("RefrigerantCalculator");
				TextView mTextView1 = (TextView)this.findViewById(R.id.edit_lengmei_add);
				mTextView1.setText(source);
			}
		}else{
			// Any other request code, including the scanner's 3024, is treated as a scan result
			// and appended as a barcode.
			final String scanResult = data.getStringExtra("SCAN_RESULT");
			addBarcode(scanResult);
		}
		
    }
    
    
	   @Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
		 
			// activity is assigned before super.onCreate, so listeners and helpers created later
			// can use it.
			activity = this;
			super.onCreate(savedInstanceState);
			database = ((HctApplication)getApplication()).getDatabase();
			locationTracker = ((HctApplication) getApplication()).getLocationHelper();
			setContentView(R.layout.activity_start_pwd);

			hideKeyboardOnRootClick();
			fromLocation = getIntent().getBooleanExtra("loc", false);
			pingCount = getIntent().getIntExtra("PING_COUNT", 0); 
			whichServer = getIntent().getBooleanExtra("WHICH_SERVER", false); 
			// Preferences are opened before initViews, which reads the batch flag into the
			// checkbox.
			prefs = getSharedPreferences("start.pw.page.file.name", MODE_PRIVATE);
			prefsEditor = prefs.edit();
			batchInstallation = prefs.getBoolean("batch.installation", false);
			
			DeviceIdHelper deviceHelper = new DeviceIdHelper(activity);
			String phone = getIntent().getStringExtra("phone");
			AppConfig.selectedCategory = phone;
			// A phone plus a barcode in the intent marks the dispatch flow and starts the
			// automatic login in parallel with the rest of setup.
			if(phone != null && getIntent().getStringExtra("barcode") != null){
				fromLocation = true;
				dispatching = true;
				String deviceId = deviceHelper.getAndroidId();
				String imei = deviceHelper.getDeviceUniqueId();
				
				autoLogin(phone,deviceId,imei);//自动登录
			}
			
			initViews();
			setupBatchCheckbox();
			
			// pwdStore must exist before loadBigUnitStatus and the latest-record query, both of
			// which use it.
			pwdStore = new PasswordDao(activity);
			loadBigUnitStatus(LoginResultStore.getLoginResult((Context) activity).phone,LoginResultStore.getLoginResult((Context) activity).personId,whichServer);
			new HandlerThread("getLatestPwd"){
				@Override
				public void run() {
					// The local query runs off the main thread, and the form is filled through
					// runOnUiThread.
					final List<PwdEntity> entities = pwdStore.queryAll(activity);
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// With no stored records, the form takes barcode, project, owner and
							// owner phone from the intent extras, using empty text for missing
							// ones.
							if(entities==null || entities.isEmpty()){
								Bundle extras = getIntent().getExtras();
								String barcode = extras.getString("barcode");
								String projectName = extras.getString("projectName");
								String owner = extras.getString("owner");
								String ownerPhone = extras.getString("ownerPhone");
								codeEdit.setText(barcode == null ? "":barcode);
								projectEdit.setText(projectName == null ? "":projectName);
								nameEdit.setText(owner == null ? "":owner);
								phoneEdit.setText(ownerPhone == null ? "":ownerPhone);
							}else{
								latestEntity = entities.get(0);
								// With stored records, the form is prefilled only in the dispatch
								// or batch-installation case; otherwise the fields are cleared and
								// the industry spinner is rebuilt with no match.
								if(dispatching){//派工数据信息
									fillForm(latestEntity);
								}else{
									if(batchInstallation){
										fillForm(latestEntity);
									}else{
										codeEdit.setText("");
										projectEdit.setText("");
										nameEdit.setText("");
										phoneEdit.setText("");
										noteEdit.setText("");
										setupIndustrySpinner("");
									}
								}
							}
						}
					});
				}
				}.start();
			
			// Location is requested last, after the spinners exist, because onLocationReceived
			// rebuilds the province adapter.
			startLocating();
		}

	    
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Stops location updates and closes the password store opened in onCreate.
	        locationTracker.reset();
	        pwdStore.close();
	    }

	    
	    @Override
	    protected void onPause() {
	    	super.onPause();
	    	// Leaving the page clears the badge, so results counted on this visit are not shown
	    	// again.
	    	if (unreadCount != 0){//恢复数据
	    		unreadCount = 0;
	    		showUnreadCount();
	    	}
	    	locationTracker.reset();
	    	// Marks the pause so that onResume restarts locating only if no fix was obtained
	    	// before.
	    	locationPaused = true;
	    	if(dialog != null){
				dialog.create().dismiss();
				dialog = null;
	    	}
	    	new DialogHelper().dismissDialog();	

	    	
	    }
	    
	    
	    @Override
		protected void onResume() {
			super.onResume();
			applyBackground();
			// A new library DAO is created on every resume; loadMachine depends on it for barcode
			// lookups.
			machineDao = new LibraryDao(this);
			// Locating restarts only after a pause and only when the current location has no fix
			// yet, then the pause flag is cleared.
			if(locationPaused && !location.isLocation()){
				startLocating();
			}
			locationPaused = false;
		}
	
}
