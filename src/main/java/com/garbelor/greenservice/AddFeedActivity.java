/*
 * Collects feedback text and submits it. The submit button checks for non-empty input, disables
 * itself and shows a spinner, and a background thread calls the controller with the logged-in
 * person id. A main-thread Handler then re-enables the button and shows success (and closes), the
 * server's message or a network error.
 */
package com.garbelor.greenservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.ResultEntity;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

/**
 * 问题与建议：填写文字后提交（report-mobile!submitReport.do）
 */
public class AddFeedActivity extends BaseActivity {

	/**
	 * 初始化 TitleBar
	 */
	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.activity_add_feed_title));

		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initSubmitButton() {
		final EditText contentEdit = (EditText) findViewById(R.id.et_add_feed_content);
		final Button submitButton = (Button) findViewById(R.id.btn_add_feed_submit);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so input of only whitespace counts as empty.
				String content = contentEdit.getText().toString().trim();
				// 非空判断
				if (content.equals("")) {
					Toast.makeText(AddFeedActivity.this, R.string.activity_add_feed_content_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				// The person id is read from the stored login result on every click.
				String personId = LoginResultStore.getLoginResult(AddFeedActivity.this).personId;
				submitReport(submitButton, personId, content);
			}
		});
	}

	/**
	 * 提交问题与建议
	 */
	private void submitReport(final Button button, final String personId, final String content) {
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		// Disabling clicks stops a second submission while the request runs; the Handler always
		// restores it.
		button.setClickable(false);
		progressBar.setVisibility(View.VISIBLE);

		// Created on the main thread, so handleMessage runs where view changes are allowed.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				button.setClickable(true);
				progressBar.setVisibility(View.GONE);

				// 2 carries the ResultHolder; 0 covers both a non-2 status and a thrown exception;
				// any other value changes nothing beyond restoring the button and spinner.
				switch (msg.what) {
				case 2: // 成功返回数据
					ResultEntity entity = (ResultEntity) ((ResultHolder) msg.obj).extra;
					// statusCode "0" means the report was accepted: toast and close; any other
					// code shows the server's msg.
					if (entity.statusCode.equals("0")) {
						Toast.makeText(AddFeedActivity.this, R.string.activity_add_feed_success, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(AddFeedActivity.this, entity.msg, Toast.LENGTH_SHORT).show();
					}
					break;
				case 0: // 网络异常
					Toast.makeText(AddFeedActivity.this, getString(R.string.net_error_hint), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		new Thread() {
			public void run() {
				// A new Message starts with what = 0, so if the controller throws, the handler
				// shows the network error.
				Message msg = new Message();
				try {
					HctController controller = new HctController(AddFeedActivity.this);
					ResultHolder result = controller.submitReport(personId, content);
					if (result.status == 2) {
						msg.what = result.status; // 获取数据成功
						msg.obj = result;
					} else {
						msg.what = 0; // 网络异常
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Always sent, even after an exception, so the button and spinner are always
				// restored.
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_feed);
		applyBackground();
		initTitleBar();
		initSubmitButton();
	}

}
