/*
 * Lets the user rate and describe their most recent phone call, then sends the rating, text,
 * person id and that call's duration to the server. The submit click reads the form and the call
 * log on the main thread. submitPhoneFeedBack then runs the request on a background thread and
 * hands the result to a main-thread Handler through a Message. Status code "0" closes the screen;
 * every other outcome shows the network error hint and leaves the form open.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.ResultEntity;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;
import com.umeng.analytics.MobclickAgent;

public class SubmitPhoneFeedBackActivity extends BaseActivity {
	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText(this
				.getString(R.string.submit_phone_feed_back_title_hint));
		((ImageButton) findViewById(R.id.btn_back))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * The clicked view stays unclickable until the Handler answers, so only one request is in
	 * flight at a time.
	 */
	private void submitPhoneFeedBack(final View view, final String feedScore,
			final String phoneContent, final String personId,
			final String duration) {
		view.setClickable(false);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		progressBar.setVisibility(View.VISIBLE);
		MobclickAgent.onEvent(this, "Dial_feadback");
		// -----
		// 异步访问网络
		// -------------------------
		// 1.开启一个线新建一个消息，封装访问返回结果
		// 2.定义Hander处理返回消息
		// -------------------------
		// 注意：不可以在新线程中去通知ui去更新
		// 也就是ui更新的方法并不能直接写在线程中
		// ---------------------
		final Activity activity = SubmitPhoneFeedBackActivity.this;
		// Runs on the main thread; msg.what is 2 for a completed request and 0 for any failure.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				view.setClickable(true);
				progressBar.setVisibility(View.GONE);
				ResultHolder resultInfo = new ResultHolder();
				switch (msg.what) {
				case 0: {
					// 网络错误
					Toast.makeText(activity,
							SubmitPhoneFeedBackActivity.this
									.getString(R.string.net_error_hint),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 2: {
					// 成功
					resultInfo = (ResultHolder) msg.obj;
					ResultEntity subResult = (ResultEntity) resultInfo.extra;
					// Any status code other than "0" shows the same network error text as a failed
					// request, not a server message.
					if (subResult.statusCode.equals("0")) {
						// 成功
						Toast.makeText(
								activity,
								SubmitPhoneFeedBackActivity.this
										.getString(R.string.add_feed_sucess_hint),
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (!subResult.statusCode.equals("0")) {
						// 失败
						Toast.makeText(
								activity,
								SubmitPhoneFeedBackActivity.this
										.getString(R.string.net_error_hint),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				default: {
					break;
				}
				}
			}
		};
		// 1.开启一个线新建一个消息，封装访问返回结果

		new Thread() {
			@Override
			public void run() {
				// A new Message has what 0, so an exception in the controller still reaches the
				// Handler as a network error.
				Message msg = new Message();
				try {
					HctController hctController = new HctController(activity);
					ResultHolder resultInfo = new ResultHolder();
					resultInfo = hctController.submitPhoneFeedback(feedScore,
							phoneContent, personId, duration);
					if (resultInfo.status == 2) {
						msg.what = resultInfo.status;
						msg.obj = resultInfo;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 2.将消息发送到主线程的消息队列
				handler.sendMessage(msg);
			}
		}.start();
	};

	private void initSubmitForm() {
		final RadioGroup scoreRadioGroup = (RadioGroup) findViewById(R.id.rg_score);
		// Starting on rb_type_1 means the form opens with score 1 chosen.
		scoreRadioGroup.check(R.id.rb_type_1);
		final EditText editPhoneCotentET = (EditText) findViewById(R.id.et_content);
		Button sendButton = (Button) findViewById(R.id.btn_submit);
		sendButton.setOnClickListener(new OnClickListener() {
			// 获得最近一通电话的通话时长

			private String getLastCallDuration() {
				// Reads the newest call-log entry by sorting on DATE descending; index 4 is
				// DURATION in the projection's order. A null cursor or an empty log yields "0", so
				// feedback can still be sent without any call.
				ContentResolver resolver = getContentResolver();
				Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI,
						new String[] { Calls.NUMBER, Calls.CACHED_NAME,
								Calls.TYPE, Calls.DATE, Calls.DURATION },
						null, null, Calls.DATE + " DESC");

				if (cursor == null || !cursor.moveToPosition(0)) {
					return "0";
				}
				return String.valueOf(cursor.getLong(4));
			}

			// Maps the checked radio button to "1" through "5"; any other id, including -1 when
			// none is checked, falls back to "1".
			private String getSelectedScore(RadioGroup scoreRadioGroup) {
				String score = "1";
				if (scoreRadioGroup.getCheckedRadioButtonId() == R.id.rb_type_1) {
					score = "1";
				} else if (scoreRadioGroup.getCheckedRadioButtonId() == R.id.rb_type_2) {
					score = "2";
				} else if (scoreRadioGroup.getCheckedRadioButtonId() == R.id.rb_type_3) {
					score = "3";
				} else if (scoreRadioGroup.getCheckedRadioButtonId() == R.id.rb_type_4) {
					score = "4";
				} else if (scoreRadioGroup.getCheckedRadioButtonId() == R.id.rb_type_5) {
					score = "5";
				}
				return score;
			}

			@Override
			public void onClick(View view) {
				String phoneContent = editPhoneCotentET.getText().toString()
						.trim(), duration;
				// Only the content text is required, and blank or whitespace-only input stops
				// here.
				if ("".equals(phoneContent)) {
					Toast.makeText(
							SubmitPhoneFeedBackActivity.this,
							SubmitPhoneFeedBackActivity.this
									.getString(R.string.add_feed_input_not_null_hint),
							Toast.LENGTH_SHORT).show();
					return;
				}
				String feedScore = getSelectedScore(scoreRadioGroup);
				String personId = LoginResultStore
						.getLoginResult(SubmitPhoneFeedBackActivity.this).personId;
				// 获得最近一通电话,提交电话反馈
				duration = getLastCallDuration();
				// The clicked button itself is passed, so submitPhoneFeedBack can disable it while
				// the request runs.
				submitPhoneFeedBack(view, feedScore, phoneContent, personId,
						duration);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_phone_feed_back);
		applyBackground();
		initTitleBar();
		initSubmitForm();

	}
}
