/*
 * Unbinds an account in two steps: first it requests an activation code for the entered name and
 * phone, then it submits that code with the cross code the user typed. The get-code action builds
 * an eight-character code from the last four characters of the device id and four random digits
 * and sends it on a worker thread. A second thread ticks a 600-step countdown on the button. The
 * request reply reaches resultHandler as -1 and the submit reply as -4, while countdownHandler
 * handles ticks as -2 and expiry as -3. The code is kept in verifyCode until expiry, and submit
 * refuses to run without it; a submit reply with statusCode "0" opens a dialog whose OK closes the
 * screen.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.DeviceIdHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * 解绑账号
 * 
 */
public class UnbundlingActivity extends BaseActivity {
	private TextView titleView;
	private ImageButton backButton;
	private EditText nameInput;
	private EditText phoneInput;
	private EditText crossCodeInput;
	private TextView helpLink;
	private Button getCodeButton;
	private Button submitButton;
	private Button cancelButton;
	//验证码
	private String verifyCode;
	
	//倒计时600秒
	private final int countdownTotal=600;
	/**
	 * Number shown on the button; it drops by one per label update and goes back to 600 on expiry
	 * or failure.
	 */
	private int countdownRemaining=countdownTotal;
	/**
	 * Set true to end the countdown thread's loop at its next check; cleared each time a new code
	 * is requested.
	 */
	private boolean countdownStopped=false;

	/**
	 * Source of the four random digits in each generated code.
	 */
	private final SecureRandom codeRandom = new SecureRandom();

	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_unbundling);
		bindViews();
		initTitleAndPhone();
		bindClickListeners();
		// The caller sees RESULT_OK however this screen closes, since no other result is set.
		setResult(RESULT_OK);
	}

	private void bindViews(){
		titleView = (TextView) findViewById(R.id.tv_title);// 标题栏
		backButton = (ImageButton) findViewById(R.id.btn_back);// 标题栏返回按钮
		nameInput = (EditText) findViewById(R.id.edit_name);
		phoneInput = (EditText) findViewById(R.id.edit_phone);
		crossCodeInput = (EditText) findViewById(R.id.edit_cross_code);
		helpLink = (TextView) findViewById(R.id.link_get_code_help);
		getCodeButton = (Button) findViewById(R.id.button_get_code);
		submitButton = (Button) findViewById(R.id.button_submit);
		cancelButton = (Button) findViewById(R.id.button_cancel);
	}

	private void initTitleAndPhone(){
		titleView.setText(getString(R.string.get_cross_code_title_tv));
		//电话号码获取
		if(null!=getIntent().getExtras()){
			String phone=getIntent().getExtras().getString("phone");
			phoneInput.setText(phone);
		}
	}

	private void bindClickListeners(){
		backButton.setOnClickListener(clickListener);
		helpLink.setOnClickListener(clickListener);
		getCodeButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyBackground();
	}

	private OnClickListener clickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// ==== 标题栏按钮 ====
			// 返回
				case R.id.btn_back:
					UnbundlingActivity.this.finish();
					break;
				case R.id.button_get_code:
					countdownStopped =false;
					final String telNum = phoneInput.getText().toString().trim();
					final String name = nameInput.getText().toString().trim();

					final String randomCodeStr;
					// Both fields must be non-blank and the phone exactly 11 characters; otherwise
					// a toast is shown and nothing is sent.
					if(name==null||name.trim().isEmpty()||telNum==null||telNum.trim().isEmpty()){
						Toast.makeText(UnbundlingActivity.this.activity,"请按要求填写完整！",Toast.LENGTH_SHORT).show();
						break;
					}
					if (telNum.trim().length()!=11) {
						Toast.makeText(UnbundlingActivity.this.activity, "请正确填写11位电话号码！", Toast.LENGTH_SHORT).show();
						break;
					}
					else{
						final DeviceIdHelper helper=new DeviceIdHelper(UnbundlingActivity.this.activity);
						// Example: a device id ending in "A1B2" and a random 37 give "A1B20037",
						// since %04d pads the number to four digits.
						String  timeSuffix=String.format(Locale.US, "%04d", codeRandom.nextInt(10000));
						String  deviceId=helper.getDeviceUniqueId();
						String deviceSuffix=deviceId.substring(deviceId.length()-4,deviceId.length());
						randomCodeStr=deviceSuffix+timeSuffix;
					}

					// 开启线程 去获取电话验证码
					getCodeButton.setClickable(false);//设置不可点击
					// The first label shows 600 and leaves 599; the button stays unclickable until
					// expiry, a failed request or a status "1" reply.
					getCodeButton.setText("重新获取(" + countdownRemaining-- + ")");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Sends 600 ticks one second apart. Tick n shows 600 − n, so the
								// last shows 0 and is followed at once by the expiry message,
								// about 599 seconds after the click. Setting countdownStopped ends
								// the loop early.
								for (int i = countdownTotal; countdownTotal > 0 && i > 0&&!countdownStopped ; i-- ) {
									countdownHandler.sendEmptyMessage(-2);
									if (i == 1) {
										countdownHandler.sendEmptyMessage(-3);
									}
									Thread.sleep(1000);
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
							JSONObject responseObject = null;
							try {
								HctController controller = new HctController(
										UnbundlingActivity.this);
								responseObject = controller.requestAccountActivateCode(
										telNum,
										name,
										randomCodeStr);
								// verifyCode is kept only when statusCode is not "1";
								// resultHandler treats "1" as failure. Any exception, including a
								// missing statusCode, is logged and the button is reset.
								if (responseObject.getString("statusCode") != null) {
									if (!responseObject.getString("statusCode")
											.equals("1")) {
										verifyCode = randomCodeStr;
									}
									message.what = -1;
									message.obj = responseObject;
									resultHandler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// A failed request stops the countdown and restores the button on
								// the main thread, so a new code can be requested.
								resultHandler.post(new Runnable() {
									@Override
									public void run() {
										countdownStopped =true;
										getCodeButton.setText("获取验证码");
										getCodeButton.setClickable(true);
										countdownRemaining=countdownTotal;
										Toast.makeText(activity, "请重新获取验证码！", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}).start();
					break;
			// ==== 内容区域按钮 ====
			// 获取验证码帮助
				case R.id.link_get_code_help:
					Intent intent = new Intent();
					intent.setClass(UnbundlingActivity.this.activity, UnbundlingHelpActivity.class);
					//界面的跳转
					if (null != getIntent().getExtras()) {	
						// The current extras, including any phone, are passed on to the help
						// screen.
						intent.putExtras(getIntent().getExtras());
					}
					startActivity(intent);
					break;
				case R.id.button_cancel:
					finish();
					break;
			// 提交
				case R.id.button_submit:
					final String telNumer = phoneInput.getText().toString().trim();
					final String userName = nameInput.getText().toString().trim();
					final String crossCode = crossCodeInput.getText().toString().trim();
					// The stored code is read on the main thread before the worker starts, so the
					// request uses the code current at the click.
					final String verifyCOde = verifyCode;

					if(userName.isEmpty()||telNumer.isEmpty()||crossCode.isEmpty()){
						Toast.makeText(UnbundlingActivity.this.activity,"请按要求填写完整！",Toast.LENGTH_SHORT).show();
						break;
					}
					else{
						// Null means no code has been kept yet or the countdown expired and
						// cleared it.
						if(verifyCOde==null){
							Toast.makeText(UnbundlingActivity.this.activity, "请重新获取验证码！",
									Toast.LENGTH_SHORT).show();
							break;
						}
						else{
							// 开启线程 提交验证码
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message message = new Message();
									JSONObject responseObject = null;
									try {
										HctController controller = new HctController(
												UnbundlingActivity.this);
										// Exceptions here are only logged, so a failed submit
										// shows no message.
										responseObject = controller.verifyActivateCode(telNumer, userName, verifyCOde, crossCode);
										if (responseObject.getString("statusCode") != null) {
											message.what = -4;
											message.obj = responseObject;
											resultHandler.sendMessage(message);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
					}
					break;
			}
		}
	};

	/**
	 * Created as a field on the main thread, so it runs there and may touch the views.
	 */
	Handler resultHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				JSONObject responseObj = (JSONObject) msg.obj;
				String message = null;
				try {
					// Status "1" means the code request failed, so the countdown is stopped and
					// the button reset; accountMsg is shown in either case.
					if(responseObj.getString("statusCode").equals("1")){
						countdownStopped =true;//停止倒计时
						//获取失败>>恢复按钮初始状态
						getCodeButton.setText("获取验证码");
						getCodeButton.setClickable(true);
						countdownRemaining=countdownTotal;
					}
					message =responseObj.getString("accountMsg");
					Toast.makeText(activity, message, Toast.LENGTH_SHORT)
							.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -4) {
				JSONObject responseObj = (JSONObject) msg.obj;
				String message = null;
				try {
					message=responseObj.getString("accountMsg");
					// Status "1" only toasts the message, "0" shows it in a dialog whose OK
					// finishes the screen, and any other status shows nothing.
					if(responseObj.getString("statusCode").equals("1")){
						Toast.makeText(activity, message,
								Toast.LENGTH_SHORT).show();
					}else if(responseObj.getString("statusCode").equals("0")){
						AppUtil.showOkDialog(UnbundlingActivity.this.activity, "", message,dialogListener);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	Handler countdownHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -2) {
				// Each tick both shows and then decrements the counter.
				getCodeButton.setText("重新获取(" + countdownRemaining-- + ")");
			} else if (msg.what == -3) {
				getCodeButton.setText("获取验证码");
				getCodeButton.setClickable(true);
				countdownRemaining=countdownTotal;
				helpLink.setVisibility(View.VISIBLE);
				// Expiry clears the code, so submit then asks for a new one, and reveals the help
				// link.
				verifyCode=null;
			}
		}
	};
	/**
	 * Closes the screen once the success dialog is confirmed.
	 */
	DialogInterface.OnClickListener dialogListener=new android.content.DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};
}
