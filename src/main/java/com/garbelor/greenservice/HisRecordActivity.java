/*
 * Lists locally stored unit password records and lets the user filter, delete, transmit and report
 * on them. Records come from PasswordDao into one list, and the adapter holds that same list.
 * Every change therefore edits the list in place and then calls notifyDataSetChanged. Clicks on
 * the filter controls and on row buttons all go through clickListener. Row buttons carry their
 * position as a view tag, which is copied into selectedIndex before any action reads records.
 * Network calls run on plain threads through HctController, and their results come back to
 * main-thread Handlers by message code: 2 for a usable result, 0 for failure. Password
 * transmission works the same way.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.database.PasswordDao;
import com.garbelor.greenservice.model.SpareBootPasswordEntity;
import com.garbelor.greenservice.model.SubmitBigUnitInfoEntity;
import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.ui.adapter.HistoryListAdapter;
import com.garbelor.greenservice.utils.irremote.GoogleIrDevice;
import com.garbelor.greenservice.utils.irremote.GreeIrFcode;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.InputValidator;
import com.garbelor.greenservice.utils.TokenUtil;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.ResultHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.taptwo.android.widget.MyXListView;

public class HisRecordActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static fields that sendPassword replaces with new instances on every send.
	 */
	public static GreeIrFcode encoder;
	public static GoogleIrDevice deviceSender;
	private TextView endDateView;
	private TextView startDateView;
	private TextView stripeCodeView;
	private TextView noDataView;

	private int vibrateDuration = 3000;
	private Vibrator vibrator;

	public int pingCount = 0;
	/**
	 * Read from the launching intent; passed unchanged to every HctController call to choose the
	 * server.
	 */
	private boolean whichServer = false;
	private Activity activity;
	/**
	 * Row position of the record being acted on, taken from the clicked view's tag; the methods
	 * that follow index records with it.
	 */
	int selectedIndex;
	private int year;
	private int month;
	private int day;
	private TextView pickedDateView;
	private Button searchButton;

	private List<PwdEntity> records;
	private PasswordDao passwordDao;
	private MyXListView listView;
	private HistoryListAdapter adapter;
	private ProgressBar progressBar;

	/**
	 * Stores the picked date in the fields that onPrepareDialog shows next time, then validates it
	 * and writes it into whichever field opened the picker.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			HisRecordActivity.this.year = year;
			HisRecordActivity.this.month = monthOfYear;
			HisRecordActivity.this.day = dayOfMonth;
			applyPickedDate();
		}
	};
	/**
	 * Message 0 opens the date dialog by id 1. The click handler sets pickedDateView before
	 * sending the message, so the result lands in the right field.
	 */
	Handler dateHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showDialog(1);
			}
		}
	};

	/**
	 * The one click handler for every control on the screen and every row button, chosen by view
	 * id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.search_btn:
				String startDate = HisRecordActivity.this.startDateView.getText().toString().trim();
				String endDate = HisRecordActivity.this.endDateView.getText().toString().trim();
				String stripeCode = HisRecordActivity.this.stripeCodeView.getText().toString().trim();
				// A blank code or one with non-ASCII characters stops the search with a toast. The
				// dates can be empty, and they go to the query as typed.
				if (InputValidator.isBlank(stripeCode)) {
					AppUtil.showShortToast(activity, getString(R.string.barcode_info_is_vilidate));
				} else if (AppUtil.containsNonAscii(stripeCode)) {
					AppUtil.showShortToast(activity, getString(R.string.barcode_length_is_zh));
				} else {
					Map<String, String> queryParams = new HashMap<String, String>();
					queryParams.put("date_start", startDate);
					queryParams.put("date_end", endDate);
					queryParams.put("stripeCode", stripeCode);
					// Cleared and refilled rather than replaced, because the adapter holds a
					// reference to this same list.
					records.clear();
					records.addAll(passwordDao.queryFiltered(queryParams, activity));
					adapter.notifyDataSetChanged();
					updateEmptyView(records);
				}
				break;
			case R.id.date_start_edit: {
				Message msg = new Message();
				msg.what = 0;
				pickedDateView = startDateView;
				dateHandler.sendMessage(msg);
				break;
			}

			case R.id.date_end_edit: {
				Message msg = new Message();
				msg.what = 0;
				pickedDateView = endDateView;
				dateHandler.sendMessage(msg);
				break;
			}
			case R.id.link_backuppwd:
				// Tag values are Integers; a view without an integer tag would fail this cast.
				selectedIndex = (Integer) v.getTag();
				requestSpareBootPassword(v);
				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.del_btn:
				new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
						.setTitle("提示")
						.setMessage("是否删除该记录")
						.setPositiveButton(activity.getString(R.string.dialog_confirm_hint),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The tag is read again inside the confirm callback, so
										// the row deleted is the one whose button opened the
										// dialog.
										selectedIndex = (Integer) v.getTag();
										// For large-unit machines the server is told first, with
										// status "1"; the local delete follows whatever that
										// background call returns.
										if (adapter.isLargeUnitMachine(records.get(selectedIndex).stripeCode)) {
											submitSignAsync(LoginResultStore.getLoginResult(activity).personId,LoginResultStore.getLoginResult(activity).phone,records.get(selectedIndex).identityCode,records.get(selectedIndex).stripeCode,"1");
										}
										passwordDao.deleteById(records.get(selectedIndex));
										records.remove(selectedIndex);
										adapter.notifyDataSetChanged();
										updateEmptyView(records);
									}
								})
						.setNegativeButton(activity.getString(R.string.dialog_cancel_hint), null).show();

				break;
			case R.id.button_sentPassword:
				selectedIndex = (Integer) v.getTag();
				showPasswordChoices(v);
				break;
			case R.id.bigUnit_complete_btn:
				Log.i("DATA", "报完成--------1");
				selectedIndex = (Integer) v.getTag(); // 获取位置
				// Changes only the in-memory record. The value "1" then becomes the verify status
				// sent to the server.
				records.get(selectedIndex).finished = "1";   // 修改finished
				String personID=LoginResultStore.getLoginResult(activity).personId;
				String phone=LoginResultStore.getLoginResult(activity).phone;
				String unitID=records.get(selectedIndex).identityCode;
				String rsCode=records.get(selectedIndex).stripeCode;
				String verifyStatus=records.get(selectedIndex).finished;
				submitBigUnitComplete( personID, phone, unitID, rsCode,verifyStatus,whichServer );
				break;
			}
		}
	};
	
	DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			passwordDao.deleteById(records.get(selectedIndex));
			records.remove(selectedIndex);
			adapter.notifyDataSetChanged();
			updateEmptyView(records);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_his_record);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.title_his_record));
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(clickListener);
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);

		endDateView = (TextView) findViewById(R.id.date_end_edit);
		endDateView.setOnClickListener(clickListener);
		startDateView = (TextView) findViewById(R.id.date_start_edit);
		startDateView.setOnClickListener(clickListener);
		stripeCodeView = (TextView) findViewById(R.id.stripeCode_edit);
		searchButton = (Button) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(clickListener);

		// Today's date is the picker's initial value. The month is zero-based, as Calendar and
		// DatePickerDialog use it.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		noDataView = (TextView) findViewById(R.id.no_data_txt);
		listView = (MyXListView) findViewById(R.id.xListView);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		Intent intent = getIntent();
		// Defaults are 0 and false when the launching intent does not carry these extras.
		pingCount = intent.getIntExtra("PING_COUNT", 0);
		whichServer = intent.getBooleanExtra("WHICH_SERVER", false);

		passwordDao = new PasswordDao(activity);
		// The DAO must exist before this call, and resubmitPending and the adapter both need the
		// loaded list.
		records = passwordDao.queryAll(activity);

		// Runs before the adapter exists; its threads only send data and do not change records.
		resubmitPending();

		// The adapter is given clickListener, so row buttons route back through the same switch.
		adapter = new HistoryListAdapter(activity, records, clickListener, passwordDao);
		listView.setAdapter(adapter);

		updateEmptyView(records);

		TokenUtil.syncInBackground(activity);
	}

	private void resubmitPending() {
		if (!records.isEmpty()){
			for (int i = 0; i < records.size(); i++) {
				// Records in verifyStatus "2" are reported again with verify status "1".
				if (records.get(i).verifyStatus.equals("2")){
					submitSignAsync(LoginResultStore.getLoginResult(activity).personId,LoginResultStore.getLoginResult(activity).phone,records.get(i).identityCode,records.get(i).stripeCode,"1");
				}
			}
		}
	}

	private void showPasswordChoices(View v) {
		PwdEntity pwdEntity = records.get(selectedIndex);
		List<String> itemsList = new ArrayList<String>();
		itemsList.add(0,pwdEntity.openPassword);
		// Spare passwords are stored as one string joined by the "或" character. Each piece is
		// trimmed, and empty pieces are dropped, so "A或或B" adds two entries after the open
		// password.
		String[] pwdStrings = pwdEntity.sparebootPwd.toString().split("或");
		for (int i = 0; i < pwdStrings.length; i++) {
			if (!pwdStrings[i].isEmpty()){
				itemsList.add(pwdStrings[i].trim());
			}
		}
		final String[] choices = new String[itemsList.size()];
		for (int i = 0; i < itemsList.size(); i++) {
			choices[i] = itemsList.get(i);
		}
		// With no spare passwords the open password is sent at once. Otherwise a single-choice
		// dialog starts with the open password selected, and a pick sends that entry and closes
		// the dialog.
		if (choices.length > 1) {
			new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle("单选框").setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(choices, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendPassword(choices[which]);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).create().show();
		} else {
			sendPassword(choices[0]);
		}
	}

	private void sendPassword(final String password) {
		// Fresh encoder and sender objects are created for each send, and the worker thread reads
		// them through the static fields.
		encoder = new GreeIrFcode();
		deviceSender = new GoogleIrDevice(activity);
		// 获取手机震动服务
		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// A short vibration confirms the tap; the finally block cancels any vibration once the
		// send ends.
		vibrator.vibrate(50L);
		// 声明发送结果消息处理器
		final Handler resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: // 发送成功
					Toast.makeText(activity, "已发送密码：" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 2: // 发送异常
					Toast.makeText(activity, "红外发送密码：" + msg.obj.toString() + "异常", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// Encoding and IR transmission run off the main thread. The result goes back as message 1
		// (sent) or 2 (exception), each carrying the password for the toast.
		Thread sendThread = new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					deviceSender.sendIrCode(encoder.getRateFcodeStr(encoder.getPassCodeBytes(password)));
					msg.what = 1;
					msg.obj = password;
					resultHandler.sendMessage(msg);
				} catch (Exception ex) {
					Message errMsg = new Message();
					errMsg.what = 2;
					errMsg.obj = password;
					resultHandler.sendMessage(errMsg);
					ex.printStackTrace();
				} finally {
					vibrator.cancel();
				}
			}
		};
		sendThread.start();
	}
	//提交大机完成
	private void submitBigUnitComplete(final String personID, final String phone, final String unitID, final String rsCode, final String verifyStatus, final boolean whichServer) {
		// The record is captured now, so the reply updates this entity even if selectedIndex
		// changes before the server answers.
		final PwdEntity submittedEntity = records.get(selectedIndex);
		final Handler submitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Looked up by id from the whole activity, so this is the first view with that id
				// in the layout.
				Button button = (Button) findViewById(R.id.bigUnit_complete_btn);
				ResultHolder holder = new ResultHolder();
				switch (msg.what) {
				case 2: {
					holder = (ResultHolder) msg.obj;
					SubmitBigUnitInfoEntity unitInfoEntity = (SubmitBigUnitInfoEntity) holder.extra;
					// Only statusCode "0" together with unitStatus "0" marks debugging complete.
					// The record is then saved with verifyStatus "3" and its button is disabled.
					if (unitInfoEntity.statusCode.equals("0")) {
						if (unitInfoEntity.unitStatus.equals("0")) { // 调试完成
							Log.i("DATA","调试报完成--修改verifyStatus");
							PwdEntity pwdEntity = submittedEntity;
							pwdEntity.verifyStatus = "3"; // 调试已完成
							passwordDao.updateVerifyStatus(pwdEntity);
							Toast.makeText(activity, unitInfoEntity.unitMsg, Toast.LENGTH_SHORT).show();
							button.setClickable(false);
							button.setText("调试已完成");
							button.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_gray_rect_bg));
							adapter.notifyDataSetChanged();
						}
						break;
					} else if(unitInfoEntity.statusCode.equals("0")) {
					} else {
						if (!unitInfoEntity.unitMsg.equals("")) {
							Toast.makeText(activity, unitInfoEntity.unitMsg, Toast.LENGTH_SHORT).show();
							button.setClickable(true);
							button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange));
							break;
						} else if (!unitInfoEntity.unitMsg.equals("")) {
							break;
						}
					}
				}
				case 0: {
					Toast.makeText(activity, getString(R.string.bigUnit_complete_failed), Toast.LENGTH_SHORT).show();
					break;
				}
				}
			}
		};
		Thread submitThread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HctController controller = new HctController(activity);
					ResultHolder holder = new ResultHolder();
					holder = controller.submitSign(personID, phone, unitID, rsCode, verifyStatus, whichServer);
					// Only controller status 2 passes the holder to the handler; any other status,
					// or an exception, becomes message 0 and shows the failure toast.
					if (holder.status == 2) {
						msg.what = 2;
						msg.obj = holder;
					} else {
						msg.what = 0;
					}
				} catch (Exception ex) {
					msg.what = 0;
					ex.printStackTrace();
				}
				submitHandler.sendMessage(msg);
			}
		};
		submitThread.start();
	}

	/**
	 * A null or empty list hides the list view and shows the no-data text; otherwise the reverse.
	 */
	private void updateEmptyView(List<PwdEntity> list2) {
		if (list2 != null && list2.size() > 0) {
			noDataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			noDataView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	private void applyPickedDate() {
		// Zero-pads month and day. For example, month index 2 and day 5 give the suffix "-03-05",
		// which matches the yyyy-MM-dd pattern used to compare dates.
		String selectedDate = "" + year + (month + 1 < 10 ? "-0" : "-") + (month + 1) + (day < 10 ? "-0" : "-") + day;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date_end = "";
		String date_start = "";
		date_end = (String) endDateView.getText();
		date_start = (String) startDateView.getText();
		try {
			// A new start date later than a set end date, or a new end date earlier than a set
			// start date, is rejected with a toast and the field keeps its old text. When the
			// other field is empty, the date is accepted without a check.
			if (pickedDateView == startDateView && !date_end.equals("")) {
				if (format.parse(selectedDate).getTime() > format.parse(date_end).getTime()) {
					Toast toast = Toast.makeText(activity, "开始时间不能大于结束时间！", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				pickedDateView.setText(selectedDate);
			} else if (pickedDateView == endDateView && !date_start.equals("")) {
				if (format.parse(selectedDate).getTime() < format.parse(date_start).getTime()) {
					Toast toast = Toast.makeText(activity, "结束时间不能小于开始时间！", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				pickedDateView.setText(selectedDate);
			} else {
				pickedDateView.setText(selectedDate);
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			// The dialog is built once for id 1; onPrepareDialog then resets it to the stored date
			// on each later show.
			return new DatePickerDialog(this, dateSetListener, year, month, day);
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// Moves the reused picker to the date last chosen or to today's date from onCreate.
		case 1:
			((DatePickerDialog) dialog).updateDate(year, month, day);
			break;
		}
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * 请求备用开机密码
	 */
	private void requestSpareBootPassword(final View v) {
		// The record is captured before the request so the reply updates it. The link stays
		// unclickable and the progress bar stays visible until the handler runs.
		final PwdEntity pwdEntity = records.get(selectedIndex);
		v.setClickable(false);
		progressBar.setVisibility(View.VISIBLE);
		final Handler reqHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressBar.setVisibility(View.GONE);
				v.setClickable(true);
				ResultHolder holder = new ResultHolder();
				switch (msg.what) {
				case 2: {
					holder = (ResultHolder) msg.obj;
					SpareBootPasswordEntity bootEntity = (SpareBootPasswordEntity) holder.extra;
					if (bootEntity.statusCode.equals("0")) {
						// Removes brackets and quotes from the server value, so ["12"] is stored
						// as 12.
						String str = bootEntity.bootPwd.replace("[", "").replace("]", "").replace("\"", "");
						PwdEntity pwdEntity2 = new PwdEntity();
						pwdEntity2 = pwdEntity;
						pwdEntity2.sparebootPwd = str;
						passwordDao.updatePassword(pwdEntity2);
						// After the update, the list is reloaded with the current filter fields,
						// so the new spare password shows in the visible rows.
						records.clear();
						String date_start = startDateView.getText().toString().trim();
						String date_end = endDateView.getText().toString().trim();
						String stripeCode = stripeCodeView.getText().toString().trim();
						Map<String, String> queryParams = new HashMap<String, String>();
						queryParams.put("date_start", date_start);
						queryParams.put("date_end", date_end);
						queryParams.put("stripeCode", stripeCode);
						records.addAll(passwordDao.queryFiltered(queryParams, activity));
						adapter.notifyDataSetChanged();
						updateEmptyView(records);
						break;
					} else if (bootEntity.statusCode.equals("0")) {
						break;
					} else if (!bootEntity.bootMsg.equals("")) {
						Toast.makeText(activity, bootEntity.bootMsg, Toast.LENGTH_SHORT).show();
						break;
					} else if (!bootEntity.bootMsg.equals("")) {
						break;
					}
				}
				case 0: {
					Toast.makeText(activity, activity.getString(R.string.net_error_hint), Toast.LENGTH_SHORT).show();
					break;
				}

				}

			}
		};

		Thread reqThread = new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HctController controller = new HctController(activity);
					// Status 2 is sent to the handler as message 2 with the holder; anything else
					// shows the network error toast.
					ResultHolder holder = controller.getSpareBootPassword(pwdEntity, whichServer);
					if (holder.status == 2) {
						msg.what = holder.status;
						msg.obj = holder;
					} else
						msg.what = 0;
				} catch (Exception ex) {
					msg.what = 0;
					ex.printStackTrace();
				}
				reqHandler.sendMessage(msg);
			};
		};
		reqThread.start();
	}
	/**
	 * Reports a record's sign status to the server on a background thread; nothing on screen is
	 * updated.
	 */
	public void submitSignAsync(final String personID, final String phone, final String unitID,
			final String rsCode, final String verifyStatus) {
		Thread submitThread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HctController controller = new HctController(activity);
					ResultHolder holder = new ResultHolder();
					holder = controller.submitSign(personID, phone, unitID, rsCode, verifyStatus, whichServer);
					if (holder.status == 2) {
						msg.what = 2;
						msg.obj = holder;
					} else {
						msg.what = 0;
					}
				} catch (Exception ex) {
					msg.what = 0;
					ex.printStackTrace();
				}
			}
		};
		submitThread.start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		applyBackground();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed here, after the lifecycle call, because every query and update in this activity
		// goes through this DAO.
		this.passwordDao.close();
	}
}
