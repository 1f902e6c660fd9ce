/*
 * Lets a logged-in user enter one or more comma-separated barcodes, waits for a location fix, and
 * requests start passwords from the server, saving the returned records through PasswordDao and
 * opening ShowPwdActivity with them. On submit, the click handler looks up the machine for the
 * typed text and builds a PwdEntity through validateBarcode and the form checks. When a machine
 * record exists and whichServer is false, checkRelevance fetches a hint first and may show a
 * dialog before calling submitPassword; otherwise it calls submitPassword directly. Each server
 * call runs on a worker thread and posts a Message to a main-thread Handler: what is 2 when the
 * result status is 2, and 0 on any other status or an exception. The fields location, machineId,
 * machineName, machineType and barcodeInvalid are shared by these steps, and onCreate also starts
 * auto-login and the big-unit status refresh that drives the unread badge.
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
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
 * 内部加密界面
 */

public class InternalStartPwdActivity extends LocationAwareActivity {

    private final String tag = "InternalStartPwdActivity";
    /**
     * Assigned in onCreate before anything else, and used as the Context in listeners, handlers
     * and worker threads.
     */
    private Activity mActivity;
    private ImageButton backButton;
    private Button rightButton;
    private Button scanButton;
    private Button picButton;
    private Button submitButton;
    private EditText codeEdit;
    private TextView newMsgCount;
    private FrameLayout msgLayout;
    /**
     * Starts as an empty entity so the isTextLocation and isLocation checks in buildPwdEntity and
     * onResume can run before any fix arrives. onLocationReceived replaces the whole object.
     */
    private LocationEntity location = new LocationEntity();
    private EditText addressEdit;
    private EditText noteEdit;
    /**
     * A new entity is created by each buildPwdEntity call. The submit result handler reads its
     * name, so it depends on buildPwdEntity having run for the same submit.
     */
    private IndustryEntity industry;
    /**
     * onLocationReceived binds this list to the province spinner and selects the first entry whose
     * label is contained in the located province.
     */
    private List<OptionItem> provinces = new ArrayList<>();
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private Spinner districtSpinner;
    /**
     * Filled by loadBigUnitStatus. It is reset to 0 when the history button is pressed and in
     * onPause, and showUnreadCount turns it into the badge.
     */
    private int unreadCount = 0;
    private PasswordDao pwdRecordDao;
    private LibraryDao machineInfoDao;
    /**
     * Written together with machineName by loadMachine. Both are set to empty strings when no
     * record matches the text, and both keep their old values if the lookup throws.
     */
    private String machineId;
    private String machineName;
    /**
     * Rebuilt on every validateBarcode call. onPause drops it by setting it to null.
     */
    private androidx.appcompat.app.AlertDialog.Builder dialogBuilder;
    /**
     * Stays null unless autoLogin succeeds with launch extras present. When it is set, the back
     * button forwards it and the result screen receives isGREEDAQ true.
     */
    private Bundle extras;
    /**
     * Set to true together with extras in autoLogin, and passed on to MachineRelevanceTipActivity.
     */
    public boolean isGreedAq;
    /**
     * Set by every validateBarcode call from the machine name prefix checks. While it is true,
     * submitPassword does nothing and the local-server submit path returns early.
     */
    private boolean barcodeInvalid;

    private LocationHelper appHelper;

    /**
     * Taken from the "loc" launch extra, and forced to true when the screen is opened with both
     * phone and barcode extras.
     */
    private boolean locationRequested = false;
    /**
     * Set in onPause. onResume restarts location only if this is set and no fix has been obtained
     * yet.
     */
    private boolean locationPaused = false;

    /**
     * Request codes compared in onActivityResult. The scanner uses 3024, which matches no explicit
     * branch there and so reaches the final else.
     */
    private final int requestPickImage = 3025;
    private final int requestPhoto = 3026;
    /**
     * Private preferences file. Only the batch installation flag is read from it, once, in
     * onCreate.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Taken from the PING_COUNT extra. It is forwarded to the history, result and relevance
     * screens and passed to appLogin.
     */
    public int pingCount = 0;
    /**
     * Taken from the WHICH_SERVER extra. When it is true, submit skips the relevance lookup. The
     * value is also passed to getBootPassword and searchBigUnitInfo.
     */
    private boolean whichServer = false;

    private boolean batchInstallation = false;
    private SQLiteDatabase database;

    /**
     * Becomes true only when onCreate starts autoLogin. It is forwarded to LoginActivity on every
     * failure path.
     */
    private boolean isDispatching = false;

    /**
     * Set by validateBarcode from the detected series: 0 none, 1 multiple machine, 2 household hot
     * water, 3 commercial hot water, 4 big unit. checkRelevance uses it to choose which machine
     * entity to forward.
     */
    private int machineType;

    /**
     * These four views are created in initViews. checkRelevance reads their entity fields
     * according to machineType, and submitPassword reads the big unit's identity code.
     */
    private MutipleMachineView multipleMachine;
    private SY_HotWaterMachine hotWaterMachine;
    private JYHotWaterMachineView jyHotWaterMachine;
    private Bigunit bigUnit;

    /**
     * One listener serves the back, history, scan, submit and picture buttons, and dispatches on
     * the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    new KeyboardUtils();
                    KeyboardUtils.hideKeyboard(v);
                    Intent backIntent = new Intent();
                    backIntent.setClass(InternalStartPwdActivity.this, MainActivityV2.class);

                    // Launch extras are forwarded only after autoLogin has stored them, together
                    // with assignLogin set to "false".
                    if (extras != null) {
                        backIntent.putExtras(extras);
                        backIntent.putExtra("assignLogin", "false");
                    }

                    startActivity(backIntent);
                    // Finishing here removes this screen from the back stack once the main screen
                    // is started.
                    finish();
                    break;
                case R.id.btn_right:
                    // The history screen gets the same ping count and server flag. Opening it
                    // clears the badge count.
                    Intent record = new Intent(mActivity, HisRecordActivity.class);
                    record.putExtra("PING_COUNT", pingCount);
                    record.putExtra("WHICH_SERVER", whichServer);
                    record.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(record);
                    if (unreadCount != 0) {
                        unreadCount = 0;
                    }
                    showUnreadCount();
                    break;
                case R.id.scan_btn:
                    Intent intent = new Intent(mActivity, CustomActivity2.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The result comes back through onActivityResult's final else branch, which
                    // appends the SCAN_RESULT string to the barcode field.
                    startActivityForResult(intent, 3024);
                    break;
                case R.id.sub_btn:
                    // buildPwdEntity runs validateBarcode, which reads machineName from the
                    // loadMachine call just below, made for the submitted text.
                    loadMachine(codeEdit.getText().toString());
                    // A null result stops the submit. Any message for the failing check has
                    // already been shown by that check.
                    final PwdEntity pwd = buildPwdEntity();
                    if (pwd != null) {
                        // This second lookup is needed because validateBarcode may have rewritten
                        // the field in upper case and without spaces, so machineId now comes from
                        // the normalized text.
                        loadMachine(codeEdit.getText().toString());
                        // Only a barcode with a known machine record can go through the relevance
                        // check. An unknown barcode is submitted directly.
                        if (!TextUtils.isEmpty(machineId)) {
                            if (!whichServer) {
                                // The value comes from the validateBarcode run inside
                                // buildPwdEntity. The other two paths also do nothing in this
                                // case, because submitPassword checks the same flag.
                                if (barcodeInvalid)
                                    return;
                                checkRelevance(machineId, pwd);
                            } else {
                                LogUtils.log("DATA", "在云平台上，不获取关联提示");
                                submitPassword(pwd);
                            }
                        } else {
                            submitPassword(pwd);
                        }
                    }
                    break;
                case R.id.pic_btn:
                    // The picture selector reports through the second callback, and the first
                    // element of its list supplies the string passed to scanImageFile.
                    PictureUtils.getPictureSelector(mActivity).a(new i<com.luck.picture.lib.h.a>() {
                        @Override
                        public void a() {

                        }

                        @Override
                        public void a(List<com.luck.picture.lib.h.a> lst) {
                            scanImageFile(lst.get(0).c());
                        }
                    });
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing while barcodeInvalid is set. Otherwise it disables the submit button, shows the
     * spinner, and calls getBootPassword on a worker thread; the handler below restores the button
     * and then stores and shows the result.
     */
    private void submitPassword(final PwdEntity pwd) {
        if (!barcodeInvalid) {
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
            submitButton.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);

            MobclickAgent.onEvent(InternalStartPwdActivity.this, "Submit_start_pwd");
            // The Handler is created on the calling thread, which is the main thread for the click
            // and dialog callbacks that reach this method, so handleMessage can touch views.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The button and spinner are restored before branching, so every outcome,
                    // including the network error, leaves the form usable again.
                    submitButton.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                    List<PwdEntity> pwdlist = new ArrayList<>();
                    ResultHolder resultHolder = new ResultHolder();
                    switch (msg.what) {
                        case 2: {
                            resultHolder = (ResultHolder) msg.obj;
                            // A successful holder is read as a big-unit submission result; any
                            // other holder with status 2 is read as a boot password result.
                            if (resultHolder.success) {
                                SubmitBigUnitInfoEntity Info = (SubmitBigUnitInfoEntity) resultHolder.extra;
                                // Status "0" saves exactly one record marked isBigUnit "1", with
                                // finished "0" and the identity code taken from the big-unit view.
                                if (Info.statusCode.equals("0")) {
                                    pwd.date = AppUtil.getDateTimeStamp();
                                    pwd.identityCode = bigUnit.getDataForBigUnit().identityCode;
                                    pwd.isBigUnit = "1";
                                    pwd.time = AppUtil.getTimeOfDay();
                                    // Only the text before the first comma is kept, so "A,B" is
                                    // stored as "A".
                                    pwd.stripeCode = pwd.stripeCode.split(",")[0];
                                    pwd.sparebootPwd = "";
                                    pwd.finished = "0";
                                    // The stored record gets the display name "其他", while the
                                    // server request carried the English name "Other".
                                    pwd.industry = industry.name;
                                    pwdlist.add(pwd);
                                    pwdRecordDao.insertAll(pwdlist);
                                    Log.d("iiiiiiiiiiiiiiii", "big");
                                } else if (!Info.statusCode.equals("0")) {
                                    // An empty unitMsg shows the generic network message;
                                    // otherwise the server's text is shown. In both cases the
                                    // method returns without opening the result screen.
                                    if (Info.unitMsg.equals("")) {
                                        if (Info.unitMsg.equals("")) {
                                            Toast toast = Toast.makeText(mActivity, "网络异常，请尝试重新登录！", Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                    } else {
                                        Toast toast = Toast.makeText(mActivity, Info.unitMsg, Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                    return;
                                }
                            } else {
                                BootPasswordEntity bootpasswordentity = (BootPasswordEntity) resultHolder.extra;
                                if (bootpasswordentity.statusCode.equals("0")) {
                                    // Barcodes and passwords are paired by index. For example,
                                    // stripeCode "A,B" with bootPwd ["111","222"] splits into the
                                    // pieces [ "111" and "222" ], and stripping brackets and
                                    // quotes gives the records A→111 and B→222. The password
                                    // string must have at least as many comma pieces as there are
                                    // barcodes, or str[i] throws.
                                    String[] boxList = pwd.stripeCode.split(",");
                                    String[] str = bootpasswordentity.bootPwd.split(",");
                                    for (int i = 0; i < boxList.length; i++) {
                                        PwdEntity pwdEntity = new PwdEntity();
                                        pwdEntity.phone = pwd.phone;
                                        pwdEntity.street = pwd.street;
                                        pwdEntity.projectName = pwd.projectName;
                                        pwdEntity.ownerName = pwd.ownerName;
                                        pwdEntity.ownerPhone = pwd.ownerPhone;
                                        pwdEntity.note = pwd.note;
                                        pwdEntity.remark = pwd.remark;
                                        pwdEntity.stripeCode = boxList[i];
                                        pwdEntity.industry = industry.name;
                                        pwdEntity.province = location.getProvince();
                                        pwdEntity.city = location.getCity();
                                        pwdEntity.district = location.getDistrict();
                                        pwdEntity.date = AppUtil.getDateTimeStamp();
                                        pwdEntity.openPassword = str[i].replace("[", "").replace("]", "").replace("\"", "");
                                        pwdEntity.time = AppUtil.getTimeOfDay();
                                        pwdEntity.stripeCode = boxList[i];
                                        pwdEntity.sparebootPwd = "";
                                        // Boot password rows are stored with verifyStatus "4".
                                        // loadBigUnitStatus writes "1" or "2" to rows it updates.
                                        pwdEntity.verifyStatus = "4";
                                        pwdlist.add(pwdEntity);
                                    }
                                    // The records are saved before the result screen opens, so the
                                    // history holds them even if that screen is left at once.
                                    pwdRecordDao.insertAll(pwdlist);
                                } else if (!bootpasswordentity.statusCode.equals("0")) {
                                    if (bootpasswordentity.bootMsg.equals("")) {
                                        if (bootpasswordentity.bootMsg.equals("")) {
                                            Toast toast = Toast.makeText(mActivity, "网络异常，请尝试重新登录！", Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                    } else {
                                        Toast toast = Toast.makeText(mActivity, bootpasswordentity.bootMsg, Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                    return;
                                }
                            }
                            // Both accepted branches arrive here with a filled list. Both rejected
                            // branches returned earlier.
                            Intent intent = new Intent();
                            intent.setClass(InternalStartPwdActivity.this.mActivity, ShowPwdActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("pwdlist", (ArrayList<? extends Parcelable>) pwdlist);
                            // isGREEDAQ is added only when autoLogin has stored the launch extras.
                            if (extras != null)
                                bundle.putBoolean("isGREEDAQ", true);
                            intent.putExtras(bundle);
                            intent.putExtra("PING_COUNT", pingCount);
                            intent.putExtra("WHICH_SERVER", whichServer);
                            startActivity(intent);
                            break;
                        }
                        // Covers every server status other than 2 as well as exceptions thrown in
                        // the worker thread.
                        case 0:
                            Toast toast = Toast.makeText(mActivity, "网络异常，请尝试重新登录！", Toast.LENGTH_SHORT);
                            toast.show();
                            break;
                        default:
                            break;
                    }
                }
            };

            Thread th = new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();

                    try {
                        HctController hcd = new HctController(mActivity);
                        ResultHolder resultHolder = new ResultHolder();
                        // Sends the form fields, every location field, and latitude and longitude
                        // converted to strings. The unused positional parameters are passed as
                        // empty strings.
                        resultHolder = hcd.getBootPassword(pwd.phone, pwd.stripeCode, location.getmGpsLocation(), location.getmBaseLocation(), location.getmWifiLocation(), location.getProvince_loc(), location.getCity_loc(), location.getProvince(), location.getCity(), location.getDistrict(), pwd.street, pwd.projectName, pwd.ownerName, pwd.ownerPhone, pwd.remark, pwd.industry, "", "", "", "", "", "", "", "", "", "", location.getmLatitude() + "", location.getmLongitude() + "", "", whichServer);
                        if (resultHolder.status == 2) {
                            msg.what = resultHolder.status;
                            msg.obj = resultHolder;
                        } else {
                            msg.what = 0;
                        }
                    } catch (Exception e) {
                        msg.what = 0;
                        e.printStackTrace();
                    }
                    // A message is sent on every path, so the button is always re-enabled.
                    handler.sendMessage(msg);
                }
            };
            th.start();
        }
    }

    /**
     * Looks up a machine using the whole field text. machineInfoDao is assigned in onResume, so
     * this relies on onResume having run; a null DAO throws inside the try and leaves machineId
     * and machineName unchanged.
     */
    private void loadMachine(String barcodes) {

        try {
            MachineListEntity.MachineEntity machineEntities = machineInfoDao.findMachineByBarcode(barcodes);
            if (machineEntities != null) {
                machineId = machineEntities.id;
                machineName = machineEntities.name;
            }else {
                machineId = "";
                machineName = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the relevance hint for a machine id on a worker thread. Flag 0 submits at once and
     * flag 1 shows the content in a single-button dialog, then submits. Other flags build a
     * numbered list of books and videos; flag 2 with both lists null submits directly, and the
     * rest show a confirm dialog.
     */
    private void checkRelevance(final String id, final PwdEntity pwd) {
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        submitButton.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);

        // 获取关联消息提示
        final Handler handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {

                switch (msg.what) {
                    // The spinner stays visible here. submitPassword shows it again, and its
                    // handler hides it when the reply arrives.
                    case 0:		//关联获取提示异常，将不获取提示信息。
                        LogUtils.log("DATA", "关联提示异常");
                        submitPassword(pwd);
                        break;
                    case 2:
                    {
                        progressBar.setVisibility(View.GONE);
                        ResultHolder resultHolder = (ResultHolder) msg.obj;
                        try {
                            RelevanceEntity relevanceEntity = (RelevanceEntity) resultHolder.extra;
                            // A null entity ends the handling here, with no dialog and no submit.
                            if (null == relevanceEntity)
                                break;

                            int hasrelevance = relevanceEntity.flag;

                            StringBuilder builder = new StringBuilder("");
                            if (hasrelevance == 0) {	//没有关联,继续提交

                                submitPassword(pwd);
                                break;
                            }

                            // Any free-text content becomes the first line of the dialog message,
                            // ahead of the numbered items.
                            if (!TextUtils.isEmpty(relevanceEntity.content)) {

                                builder.append(relevanceEntity.content + "\n");
                            }

                            if (hasrelevance != 1) {	//需要继续提交
                                if ((null == relevanceEntity.bookList && null == relevanceEntity.vedioList) && hasrelevance == 2) {	//关联提示信息为空,且不弹出提示提醒，直接提交申请。
                                    submitPassword(pwd);
                                    break;

                                }

                                // Books are numbered from 1, and videos continue after them. For
                                // example, two books and one video give "1.x;", "2.y;" and "3.z;",
                                // each ending in a newline, because base is 2 for the videos.
                                if (null != relevanceEntity.bookList && relevanceEntity.bookList.size() > 0) {
                                    // 创建书籍列表字符串
                                    for (int index = 0; index < relevanceEntity.bookList.size(); index++) {
                                        String bookname = relevanceEntity.bookList.get(index).bookName;
                                        builder.append((index + 1) + "." +
                                                bookname + ";\n");
                                    }
                                }

                                if (null != relevanceEntity.vedioList && relevanceEntity.vedioList.size() > 0) {
                                    int base = 0;
                                    if (null != relevanceEntity.bookList && relevanceEntity.bookList.size() > 0) {	//创建前缀
                                        base = relevanceEntity.bookList
                                                .size();
                                    }

                                    //创建视频列表字符串
                                    for (int index = 0; index < relevanceEntity.vedioList.size(); index++) {
                                        builder.append((base + index + 1) + "." +
                                                relevanceEntity.vedioList
                                                        .get(index).vedioName
                                                + ";\n");

                                    }
                                }
                            }

                            if (hasrelevance == 1) {	//只显示关联提示，确定后继续提交

                                // For flag 1 the message holds only the content line, since the
                                // lists are built only for other flags. Any button press submits.
                                new DialogHelper().showSingleButtonDialog(InternalStartPwdActivity.this, "", builder.toString(), "", new DialogHelper.DialogCallback() {
                                    @Override
                                    public void onResult(int position) {
                                        submitPassword(pwd);
                                    }
                                });

                            } else {	// 显示提醒，并点击显示关联列表；否则直接提交

                                // Position 1 opens the relevance tip screen without submitting.
                                // Any other position submits the request.
                                new DialogHelper().showConfirmDialog(InternalStartPwdActivity.this, "", builder.toString(), "", "", new DialogHelper.DialogCallback() {
                                    @Override
                                    public void onResult(int position) {
                                        if (position == 1) {
                                            Intent intent = new Intent();
                                            intent.putExtra("PwdEntity", pwd);
                                            // The forwarded entity depends on machineType. With
                                            // type 0 no machine entity is added. Type 3 sends
                                            // either the hot water entity or the floor heating
                                            // entity under the same key, depending on
                                            // engineeringType.
                                            switch (machineType) {
                                                case 1:
                                                    intent.putExtra("mutipleMachine", multipleMachine.machineEntity);
                                                    break;
                                                case 2:
                                                    intent.putExtra("jy_HotWaterMachine", jyHotWaterMachine.machineEntity);
                                                    break;
                                                case 3:
                                                    if (hotWaterMachine.engineeringType == 1)
                                                        intent.putExtra("sy_HotWaterMachine", hotWaterMachine.comHotWater.hotWaterEntity);
                                                    else
                                                        intent.putExtra("sy_HotWaterMachine", hotWaterMachine.comFloorHeat.floorHeatEntity);
                                                    break;
                                                case 4:
                                                    intent.putExtra("bigunit", bigUnit.dataForBigUnit);
                                                    break;
                                            }

                                            intent.putExtra("bookList",
                                                    relevanceEntity.bookList);
                                            intent.putExtra("vedioList",
                                                    relevanceEntity.vedioList);
                                            intent.putExtra("MachineType", machineType);
                                            intent.putExtra("PING_COUNT", pingCount);
                                            intent.putExtra("WHICH_SERVER", whichServer);
                                            intent.putExtra("locationEntity", location);
                                            intent.putExtra("industryEntity", industry);
                                            intent.putExtra("isGREEDAQ", isGreedAq);
                                            intent.setClass(InternalStartPwdActivity.this, MachineRelevanceTipActivity.class);
                                            startActivity(intent);
                                            // The button is released here because this path does
                                            // not call submitPassword, whose handler would
                                            // otherwise restore it.
                                            submitButton.setClickable(true);
                                        } else {
                                            submitPassword(pwd);
                                        }
                                    }
                                });

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                }
            }
        };

        // Because run is overridden, this thread never starts a looper and only does the single
        // lookup.
        Thread thread = new HandlerThread("getRelevance") {
            @Override
            public void run() {
                HctController hcd = new HctController(InternalStartPwdActivity.this);
                ResultHolder resultHolder;
                // obtainMessage returns a message already targeted at the handler above.
                Message msg = handler.obtainMessage();

                try {
                    resultHolder = hcd.getRelevanceHint(id);
                    if (resultHolder.status == 2) {
                        msg.what = resultHolder.status;
                        msg.obj = resultHolder;
                    } else {
                        msg.what = 0;
                    }

                }catch (Exception ex) {
                    msg.what = 0;
                    ex.printStackTrace();
                }

                handler.sendMessage(msg);
            }
        };
        thread.start();
    }



    /**
     * Called from onCreate only when the screen is launched with both phone and barcode extras. It
     * logs in on a worker thread using the phone, the Android id, the device unique id and
     * pingCount. Success with the "!1!" function saves the login and stays on this screen; every
     * other outcome opens LoginActivity with the phone and finishes.
     */
    private void autoLogin(final String phone, final String androidId, final String simSerialNumber) {
        MobclickAgent.onEvent(InternalStartPwdActivity.this, "Account_login");
        final long startTime = System.currentTimeMillis();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // The elapsed milliseconds since the thread was started, reported as the event
                // value.
                int durationTime = (int) (System.currentTimeMillis() - startTime);
                MobclickAgent.onEventValue(mActivity, "Account_login", null, durationTime);
                ResultHolder resultHolder = new ResultHolder();
                switch (msg.what) {
                    case 2:
                        resultHolder = (ResultHolder) msg.obj;
                        LoginResultEntity loginResult = (LoginResultEntity) resultHolder.extra;
                        loginResult.phone = phone;
                        if (loginResult.loginStatus.equals("0")) {
                            // Launch extras are kept here so that back navigation and the result
                            // screen can use them, and isGreedAq is set to true with them.
                            if (getIntent().getExtras() != null) {
                                extras = getIntent().getExtras();
                                if (extras != null)
                                    isGreedAq = true;
                            }
                            String functions = loginResult.functions;
                            // The login is saved only when the functions string contains "!1!".
                            // Otherwise the user is warned and sent to LoginActivity.
                            if (loginResult.functions.contains("!1!")) {
                                LoginResultStore.saveLoginResult(InternalStartPwdActivity.this, loginResult);
                            } else {
                                Toast.makeText(InternalStartPwdActivity.this, (phone + getString(R.string.auto_login_nogetpassword_warn)), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.setClass(InternalStartPwdActivity.this, LoginActivity.class);
                                intent.putExtra("phone", phone);
                                intent.putExtra("isDispatching", isDispatching);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Toast.makeText(InternalStartPwdActivity.this, getString(R.string.auto_login_warn), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setClass(InternalStartPwdActivity.this, LoginActivity.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("isDispatching", isDispatching);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    case 0:
                        Toast.makeText(InternalStartPwdActivity.this, getString(R.string.auto_login_warn), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setClass(InternalStartPwdActivity.this, LoginActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("isDispatching", isDispatching);
                        startActivity(intent);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        Thread th = new Thread() {
            @Override
            public void run() {
                Message msg = new Message();

                try {
                    HctController hcd = new HctController(InternalStartPwdActivity.this);
                    ResultHolder resultHolder = new ResultHolder();
                    resultHolder = hcd.appLogin(phone, androidId, simSerialNumber, "", "", pingCount);
                    if (resultHolder.status == 2) {
                        msg.what = resultHolder.status;
                        msg.obj = resultHolder;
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
        th.start();
    }

    /**
     * Matches by exact equality, either against each comma-separated piece or against the whole
     * string. For example, "A,B" contains "B", but "AB" does not contain "A".
     */
    private boolean containsBarcode(String barcodes, String barcode) {
        if (barcodes.contains(",")) {
            String[] array = barcodes.split(",");
            for (String bc : array) {
                if (bc.equals(barcode)) {
                    return true;
                }
            }
        } else {
            return barcodes.equals(barcode);
        }
        return false;
    }

    /**
     * Creates the helper only if none exists yet. The result arrives later through
     * onLocationReceived.
     */
    private void startLocation() {
        if (appHelper == null) {
            appHelper = new LocationHelper(mActivity);
        }
        appHelper.requestLocation(this);
    }

    /**
     * 判断是否存在相同条码
     */
    private boolean hasDuplicateBarcode(String barcodes) {

        // Each code is wrapped with "@," and ",@". Splitting the wrapped text by a code that
        // occurs twice gives at least three pieces. For example, "A,B,A" becomes "@,A,B,A,@", and
        // splitting by "A" gives "@,", ",B," and ",@", so the method returns true. Text without a
        // comma always returns false.
        String wrapped = "@," + barcodes + ",@";
        if (barcodes.contains(",")) {
            String[] array = barcodes.split(",");
            for (String bc : array) {
                // A piece equal to "@" would always split on the two added markers, so it is
                // skipped.
                if (bc.equals("@"))
                    continue;
                String[] bcs = wrapped.split(bc);
                if (bcs.length > 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tapping the background hides the keyboard and clears focus from the barcode field. Losing
     * focus triggers that field's listener, which runs loadMachine and then validateBarcode.
     */
    private void bindRootClick() {
        LinearLayout lyt = (LinearLayout) findViewById(R.id.lyt_root);
        lyt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new KeyboardUtils();
                KeyboardUtils.hideKeyboard(v);
                codeEdit.clearFocus();
            }
        });
    }
    //多联机
    private boolean isMultipleMachine(String barcodes) {

        // Looks up a machine by the first five characters, then its series, and compares the
        // series type name. For example, "ABCDE12345678" is looked up as "ABCDE". A missing
        // machine, a blank series id or a missing series returns false. The hot water and big-unit
        // checks follow the same steps with a different type name.
        if (barcodes != null && barcodes.length() >= 5) {

            LibraryDao dao = new LibraryDao(mActivity);

            String serial_no = barcodes.substring(0, 5);

            MachineListEntity.MachineEntity machine = dao.findMachineByBarcode(serial_no);

            if (machine != null) {

                // Spaces are removed only to test for emptiness. findSerie receives the original
                // id.
                String serie_id = machine.seriesId.replace(" ", "");

                if (serie_id.length() >= 1) {
                    SerieListEntity.SerieEntity serie = dao.findSerie(machine.seriesId);
                    if (serie != null && serie.seriesTypeName != null) {
                        return serie.seriesTypeName.equals("mutiple_Machine");
                    }
                }

            }
        }
        return false;
    }
    //商用热水
    private boolean isCommercialHot(String barcodes) {

        // Same lookup as isMultipleMachine, matched against the commercial hot water type name.
        if (barcodes != null && barcodes.length() >= 5) {

            LibraryDao dao = new LibraryDao(mActivity);

            String serial_no = barcodes.substring(0, 5);

            MachineListEntity.MachineEntity machine = dao.findMachineByBarcode(serial_no);

            if (machine != null) {

                String serie_id = machine.seriesId.replace(" ", "");

                if (serie_id.length() >= 1) {
                    SerieListEntity.SerieEntity serie = dao.findSerie(machine.seriesId);
                    if (serie != null && serie.seriesTypeName != null) {
                        return serie.seriesTypeName.equals("commercialHot_Machine");
                    }
                }

            }
        }
        return false;
    }
    //家用热水
    private boolean isHotWaterSeries(String barcodes) {

        // Same lookup as isMultipleMachine, matched against the household hot water type name.
        if (barcodes != null && barcodes.length() >= 5) {

            LibraryDao dao = new LibraryDao(mActivity);

            String serial_no = barcodes.substring(0, 5);

            MachineListEntity.MachineEntity machine = dao.findMachineByBarcode(serial_no);

            if (machine != null) {

                String serie_id = machine.seriesId.replace(" ", "");

                if (serie_id.length() >= 1) {
                    SerieListEntity.SerieEntity serie = dao.findSerie(machine.seriesId);
                    if (serie != null && serie.seriesTypeName != null) {
                        return serie.seriesTypeName.equals("hotWater_machine");
                    }
                }

            }
        }
        return false;
    }

    /**
     * Shows the start password dialog, starts a token sync, creates the four machine views used by
     * the relevance screen, and attaches the shared click listener to the five buttons.
     */
    private void initViews() {
        StartPasswordDialog.showStartPasswordDialog(mActivity);
        TokenUtil.syncInBackground(mActivity);

        multipleMachine = new MutipleMachineView(mActivity);
        hotWaterMachine = new SY_HotWaterMachine(mActivity);
        jyHotWaterMachine = new JYHotWaterMachineView(mActivity);
        bigUnit = new Bigunit(mActivity);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.title_internal_start_pwd));

        msgLayout = (FrameLayout) findViewById(R.id.lyt_msg);
        newMsgCount = (TextView) msgLayout.findViewById(R.id.tv_new_msg_count);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);
        rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(clickListener);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.btn_pwd_history_selector);
        submitButton = (Button) findViewById(R.id.sub_btn);
        submitButton.setOnClickListener(clickListener);
        scanButton = (Button) findViewById(R.id.scan_btn);
        scanButton.setOnClickListener(clickListener);
        picButton = (Button) findViewById(R.id.pic_btn);
        picButton.setOnClickListener(clickListener);
        provinceSpinner = (Spinner) findViewById(R.id.province_spinner);
        citySpinner = (Spinner) findViewById(R.id.city_spinner);
        districtSpinner = (Spinner) findViewById(R.id.district_spinner);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        addressEdit = (EditText) findViewById(R.id.address_edit);
        noteEdit = (EditText) findViewById(R.id.note_edit);

        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When focus is lost, the machine is loaded before validation, because
                // validateBarcode reads machineName.
                if (!b) {
                    loadMachine(codeEdit.getText().toString());
                    validateBarcode();
                }
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        codeEdit.setFocusable(true);
    }

    /**
     * Same lookup as isMultipleMachine, matched against the big-unit type name, with logging at
     * each step.
     */
    private boolean isBigUnit(String barcodes) {
        Log.i("DATA", "isBigUnit----1---" + barcodes);
        if (barcodes != null && barcodes.length() >= 5) {
            LibraryDao dao = new LibraryDao(mActivity);

            String serial_no = barcodes.substring(0, 5);

            MachineListEntity.MachineEntity machine = dao.findMachineByBarcode(serial_no);

            if (machine != null) {

                String serie_id = machine.seriesId.replace(" ", "");

                if (serie_id.length() >= 1) {
                    SerieListEntity.SerieEntity serie = dao.findSerie(machine.seriesId);
                    Log.i("DATA", "isBigUnit----1---" + (serie != null ? serie.seriesTypeName : null));
                    if (serie != null && serie.seriesTypeName != null) {
                        Log.i("DATA", "isBigUnit----1---" + barcodes);
                        return serie.seriesTypeName.equals("largeUnit_machine");
                    }
                }
            }
        }
        return false;
    }

    //扫描照片二维码
    private void scanImageFile(final String path) {
        // The resulting string goes to addBarcode, which ignores null.
        final String result = com.king.zxing.a.a.a(path);
        addBarcode(result);
    }

    /**
     * First sets barcodeInvalid from machineName: a name starting with "FG", longer than 18
     * characters and with 'O' at index 17, or any name starting with "SX", shows a dialog and
     * marks the barcode invalid. Next come the format checks. The method returns true only when
     * the format passes and machineType already matches the detected series. For example, with
     * machineType 0 a big-unit barcode sets type 4 and returns false, and the next call on the
     * same text returns true.
     */
    private boolean validateBarcode() {
        dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(InternalStartPwdActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialogBuilder.setTitle(R.string.dialog_default_title_hint);
        dialogBuilder.setPositiveButton(R.string.i_konw, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        String barcodes = codeEdit.getText().toString().replace(" ", "");
        if (!TextUtils.isEmpty(machineName)) {
            // The length test guarantees that index 17, the eighteenth character, exists.
            if (machineName.length() > 18 && machineName.startsWith("FG")) {

                char productCode = machineName.charAt(17);

                if (productCode == 'O') {
                    dialogBuilder.setMessage(R.string.wrong_barcode_1);
                    dialogBuilder.create().show();
                    barcodeInvalid = true;
                } else {
                    barcodeInvalid = false;
                }
            } else if (machineName.startsWith("SX")) {
                dialogBuilder.setMessage(R.string.wrong_barcode_2);
                dialogBuilder.create().show();
                barcodeInvalid = true;
            } else {
                barcodeInvalid = false;
            }
        } else {
            barcodeInvalid = false;
        }

        // A blank field and text with non-ASCII characters each show a toast and fail before any
        // length checks.
        if (InputValidator.isBlank(barcodes)) {
            AppUtil.showShortToast(mActivity, getString(R.string.barcode_info_is_vilidate));
            return false;
        } else if (AppUtil.containsNonAscii(barcodes)) {
            AppUtil.showShortToast(mActivity, getString(R.string.barcode_length_is_zh));
            return false;
        }

        barcodes = barcodes.toUpperCase();
        // The normalized text is written back to the field, so later reads, including the second
        // loadMachine on submit, see upper case without spaces.
        codeEdit.setText(barcodes);

        // In a list, each piece must be 13, 15 or 30 characters long, share its first five
        // characters with the first piece, and belong to neither the multiple machine series nor a
        // hot water series. Errors name the 1-based piece, as in "第2条条码".
        if (barcodes.contains(",")) {
            String[] codes = barcodes.split(",");
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].length() != 13 && codes[i].length() != 15 && codes[i].length() != 30) {
                    AppUtil.showShortToast(mActivity, getString(R.string.barcode_length_is_wrong) + "第" + (i + 1) + "条条码");
                    return false;
                } else {
                    if (!codes[0].substring(0, 5).equals(codes[i].substring(0, 5))) {
                        Toast.makeText(getApplicationContext(), R.string.barcode_input_many, Toast.LENGTH_LONG).show();
                        return false;
                    } else {
                        if (isMultipleMachine(codes[i])) {
                            AppUtil.showShortToast(mActivity, getString(R.string.toast_is_not_fgj));
                            return false;
                        }
                        if (isHotWaterSeries(codes[i])||isCommercialHot(codes[i])) {
                            AppUtil.showShortToast(mActivity, getString(R.string.barcode_info_is_wrong_4));
                            return false;
                        }
                    }
                }
            }
            // Duplicates are checked only after every piece has passed.
            if (hasDuplicateBarcode(barcodes)) {
                Toast.makeText(mActivity, getString(R.string.barcode_is_same), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            // A single code has to be 13, 15 or 30 characters long.
            if (barcodes.length() != 13 && barcodes.length() != 15 && barcodes.length() != 30) {
                AppUtil.showShortToast(mActivity, getString(R.string.barcode_length_is_wrong));
                return false;
            }
        }

        // 机型改变时只切换类型，本次校验不通过
        if (machineType != 0 && !isMultipleMachine(barcodes) && !isCommercialHot(barcodes) && !isHotWaterSeries(barcodes) && !isBigUnit(barcodes)) {
            machineType = 0;
            return false;
        }

        if (isMultipleMachine(barcodes) && machineType != 1) {
            machineType = 1;
            return false;
        }

        if (isCommercialHot(barcodes) && machineType != 3) {
            machineType = 3;
            return false;
        }

        // Household hot water is checked before big unit, so big unit is considered only when the
        // code is not household hot water. The JY view's selection is synchronized to the prefix
        // even when the type is already 2.
        if (isHotWaterSeries(barcodes)) {
            String series = barcodes.substring(0, 5);

            if (!series.equals(jyHotWaterMachine.getSelectedValue())) {
                jyHotWaterMachine.setSelectedValue(series);
            }

            if (machineType != 2) {
                machineType = 2;
                return false;
            }
        }else if (isBigUnit(barcodes)&& machineType != 4){
            machineType = 4;
            return false;
        }

        // Reached when the type already matches the series, or when the type is 0 and no series
        // matches.
        return true;
    }

    /**
     * Returns null unless validateBarcode passes, a text location and a fix are both present, and
     * the contact name and phone from the stored login pass validation. Project name and industry
     * are fixed values, and address and note are read with spaces removed. The entity carries the
     * industry's English name and the location's province, city and district.
     */
    private PwdEntity buildPwdEntity() {
        if (!validateBarcode()) {
            return null;
        }

        String barcodes = codeEdit.getText().toString();
        String phone = LoginResultStore.getLoginResult(mActivity).phone;
        String address = addressEdit.getText().toString().replace(" ", "");
        String contactName = LoginResultStore.getLoginResult(mActivity).personName;
        String contactPhone = LoginResultStore.getLoginResult(mActivity).phone;
        String clientNote = noteEdit.getText().toString().replace(" ", "");
        String projectName = "厂内解密";
        Spinner industrySpinner = (Spinner) findViewById(R.id.btn_industry);
        industry = new IndustryEntity();
        industry.en_name = "Other";
        industry.name = "其他";

        // This check only shows a warning. The checks below decide whether null is returned.
        if (phone.isEmpty() || address.isEmpty() || contactName.isEmpty() || contactPhone.isEmpty() || industry.en_name.equals("")) {
            AppUtil.showShortToast(mActivity, getString(R.string.barcode_info_is_incomplete));
        }

        // A missing text location and a missing fix have separate messages. Either one stops the
        // build.
        if (!location.isTextLocation()) {
            Toast.makeText(this, R.string.nolocation_hint, Toast.LENGTH_SHORT).show();
            return null;
        }

        if (!location.isLocation()) {
            Toast.makeText(this, R.string.gps_waiting_hint, Toast.LENGTH_SHORT).show();
            return null;
        }

        if (!InputValidator.isValidName(contactName)) {
            AppUtil.showShortToast(mActivity, getString(R.string.barcode_name_is_wrong));
            return null;
        } else if (contactName.replace(" ", "").length() > 20) {
            AppUtil.showShortToast(mActivity, getString(R.string.barcode_name_length_is_wrong));
            return null;
        } else if (projectName.replace(" ", "").length() > 40) {
            AppUtil.showShortToast(mActivity, getString(R.string.barcode_project_name_length_is_wrong));
            return null;
        } else if (!InputValidator.isValidPhone(contactPhone)) {
            AppUtil.showShortToast(mActivity, getString(R.string.barcode_phone_is_wrong));
            return null;
        }
        PwdEntity entity = new PwdEntity();
        entity.stripeCode = barcodes;
        entity.phone = phone;
        entity.street = address;
        entity.projectName = projectName;
        entity.ownerName = contactName;
        entity.ownerPhone = contactPhone;
        entity.remark = clientNote;
        entity.industry = industry.en_name;
        entity.province = location.getProvince();
        entity.city = location.getCity();
        entity.district = location.getDistrict();
        return entity;
    }

    /**
     * Ignores null. A code already present as an exact piece is rejected with a toast. Otherwise
     * it becomes the field text when the field is empty, or is appended after a comma: "A" plus
     * "B" gives "A,B". The cursor is then moved to the end.
     */
    private void addBarcode(String code) {

        if (code == null) {
            return;
        }

        EditText et = codeEdit;
        String barcodes = et.getText().toString().replace(" ", "");
        if (!barcodes.replace(" ", "").equals("") &&
                containsBarcode(barcodes, code)) {
            Toast.makeText(mActivity, getString(R.string.barcode_info_is_repeat), Toast.LENGTH_SHORT).show();
            return;
        }

        if (codeEdit
                .getText().toString().replace(" ", "").equals("")) {
            et = codeEdit;
        } else {
            et = codeEdit;
            // Appends to the field's current text as it stands, while the duplicate check used the
            // text with spaces removed.
            code = et.getText() + "," + code;
        }

        et.setText(code);
        AppUtil.moveCursorToEnd(et);
    }

    /**
     * Shows the badge with the count when the count is positive, and hides it otherwise.
     */
    public void showUnreadCount() {
        if (unreadCount > 0) {
            msgLayout.setVisibility(View.VISIBLE);
            newMsgCount.setText(Integer.toString(unreadCount));
        } else if (unreadCount <= 0) {
            msgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the whole location entity, fills the address with the street, and rebinds the
     * province spinner. It then selects the first province whose label is contained in the located
     * province text; with no match, nothing is selected.
     */
    @Override
    public void onLocationReceived(LocationEntity entity) {
        Toast.makeText(this, "掌上通成功获取定位", Toast.LENGTH_SHORT).show();
        location = entity;

        addressEdit.setText(location.getStreet());
        TextPairAdapter provinceAdapter = new TextPairAdapter(this, provinces);
        provinceSpinner.setAdapter(provinceAdapter);
        provinceAdapter.notifyDataSetChanged();

        for (int i = 0; i < provinces.size(); i++) {
            if (location.getProvince_loc() != null && location.getProvince_loc().contains(provinces.get(i).getLabel())) {
                provinceSpinner.setSelection(i, true);
                break;
            }
        }

    }

    /**
     * onCreate passes the login phone as model and the personId as version. A reply with status 2
     * updates stored records. verifyStatus "1" writes the cleaned password; verifyStatus "2" or
     * examineStatus "2" writes the refusal reason and a fixed result text. Any other entry passes
     * an empty entity. The sum of the update counts becomes the badge count; other replies change
     * nothing.
     */
    public void loadBigUnitStatus(String model, String version, final boolean whichServer) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResultHolder resultHolder = new ResultHolder();
                if (msg.what == 2) {
                    resultHolder = (ResultHolder) msg.obj;

                    // This local count shadows the field and is copied into it once the loop ends.
                    int unreadCount = 0;
                    ArrayList<BigUnitPasswordStatusEntity> list = (ArrayList<BigUnitPasswordStatusEntity>) resultHolder.extra;

                    for (int i = 0; i < list.size(); i++) {
                        PwdEntity pwdEntity = new PwdEntity();
                        if (list.get(i).verifyStatus.equals("1")) {
                            // Brackets and quotes are stripped as in submitPassword, so ["123"] is
                            // stored as 123.
                            String pwd = list.get(i).bootPwd.replace("[", "").replace("]", "").replace("\"", "");
                            pwdEntity.stripeCode = list.get(i).barcode;
                            pwdEntity.openPassword = pwd;
                            pwdEntity.identityCode = list.get(i).identityCode;
                            pwdEntity.verifyStatus = list.get(i).verifyStatus;
                            pwdEntity.dateTime = AppUtil.getFullDateTime();

                        } else if (list.get(i).verifyStatus.equals("2") || list.get(i).examineStatus.equals("2")) {
                            pwdEntity.stripeCode = list.get(i).barcode;
                            pwdEntity.refuseReason = list.get(i).refuseReason;
                            pwdEntity.openPassword = getResources().getString(R.string.bigunit_password_apply_result);
                            pwdEntity.identityCode = list.get(i).identityCode;
                            pwdEntity.verifyStatus = "2";
                            pwdEntity.dateTime = AppUtil.getFullDateTime();
                        }
                        // Whatever updateOpenPassword returns is added to the count as is.
                        unreadCount += pwdRecordDao.updateOpenPassword(pwdEntity);
                    }
                    InternalStartPwdActivity.this.unreadCount = unreadCount;
                    showUnreadCount();
                }
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                Message msg = new Message();

                try {
                    HctController hcd = new HctController(mActivity);
                    ResultHolder resultHolder = new ResultHolder();
                    resultHolder = hcd.searchBigUnitInfo(model, version, whichServer);
                    if (resultHolder.status == 2) {
                        msg.what = resultHolder.status;
                        msg.obj = resultHolder;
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
     * Only RESULT_OK results are handled. 3023 reads the image path from the "_data" column of the
     * returned URI, requestPickImage scans the crop cache file, requestPhoto only logs the path,
     * and 0x0C1B copies the RefrigerantCalculator extra into edit_lengmei_add. Every other code,
     * including the scanner's 3024, appends its SCAN_RESULT string as a barcode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            String selectedImagePath = "";
            //选择本地图片
            if (requestCode == 3023) {

                Uri selectedImage = data.getData();
                String[] filePathColumn = {"_data"};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                selectedImagePath = cursor.getString(columnIndex);
                cursor.close();
                scanImageFile(selectedImagePath);

            } else if (requestCode == requestPickImage && resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                final String picturePath = new PictureUtils().getCropCachePath();
                scanImageFile(picturePath);
            } else if (requestCode == requestPhoto && resultCode == RESULT_OK) {
                final Uri uri = data.getData();
                String filePath = PictureUtils.getFilePath(this, uri);
                LogUtils.logValue("qqqqqq", filePath);
            } else if (requestCode == 0x0C1B) {
                if (data != null) {
                    String result = data.getStringExtra("RefrigerantCalculator");
                    TextView tv = (TextView) findViewById(R.id.edit_lengmei_add);
                    tv.setText(result);
                }
            } else {
                addBarcode(data.getStringExtra("SCAN_RESULT"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mActivity is assigned before super.onCreate so it is ready for every later step.
        mActivity = this;
        super.onCreate(savedInstanceState);

        database = ((HctApplication) getApplication()).getDatabase();
        appHelper = ((HctApplication) getApplication()).getLocationHelper();

        setContentView(R.layout.activity_internal_start_pwd);
        bindRootClick();

        // locationRequested, pingCount and whichServer come from the launch intent, with defaults
        // false, 0 and false.
        locationRequested = getIntent().getBooleanExtra("loc", false);
        pingCount = getIntent().getIntExtra("PING_COUNT", 0);
        whichServer = getIntent().getBooleanExtra("WHICH_SERVER", false);
        prefs = getSharedPreferences("start.pw.page.file.name", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        batchInstallation = prefs.getBoolean("batch.installation", false);

        DeviceIdHelper deviceIdHelper = new DeviceIdHelper(mActivity);

        String phone = getIntent().getStringExtra("phone");
        // The phone extra is copied into the shared config even when it is null.
        AppConfig.selectedCategory = phone;

        // A launch carrying both phone and barcode is treated as a dispatch and starts autoLogin.
        if (phone != null && getIntent().getStringExtra("barcode") != null) {
            locationRequested = true;
            isDispatching = true;
            autoLogin(phone, deviceIdHelper.getAndroidId(), deviceIdHelper.getDeviceUniqueId());
        }

        initViews();

        // The DAO has to exist before loadBigUnitStatus, whose handler updates records through it,
        // and before any submit saves records.
        pwdRecordDao = new PasswordDao(mActivity);
        loadBigUnitStatus(LoginResultStore.getLoginResult(mActivity).phone, LoginResultStore.getLoginResult(mActivity).personId, whichServer);
        startLocation();
    }

    /**
     * Stops the location helper and closes the password DAO.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        appHelper.reset();
        pwdRecordDao.close();
    }

    /**
     * Clears the badge, stops location updates, marks the screen as paused, drops the dialog
     * builder, and dismisses any DialogHelper dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (unreadCount != 0) {
            unreadCount = 0;
            showUnreadCount();
        }
        appHelper.reset();
        locationPaused = true;
        if (dialogBuilder != null) {
            dialogBuilder.create().dismiss();
            dialogBuilder = null;
        }
        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.dismissDialog();
    }

    /**
     * A new LibraryDao is created on every resume; loadMachine depends on it. Location is
     * restarted only after a pause that left no fix.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyBackground();
        machineInfoDao = new LibraryDao(this);
        if (locationPaused && !location.isLocation()) {
            startLocation();
        }
        locationPaused = false;
    }

}
