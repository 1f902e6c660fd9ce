/*
 * Fetches one block of HTML for the info_type extra through HctController on a worker thread and
 * shows it as styled text, with a title chosen from the same type. The worker posts what 2 with
 * the ResultHolder on success and 0 otherwise, including after an exception, and the UI-thread
 * Handler hides the spinner before acting.
 */
package com.garbelor.greenservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.SupportMidEntity;
import com.garbelor.greenservice.utils.ResultHolder;

/**
 * 按信息类型（info_type：Point_Rule 积分规则 / Support_Machine 支持机型 / Version_update 版本说明 /
 * Cold_Calculator 冷媒计算说明 / Machine_Help 机组帮助）从服务器取内容（HTML）并显示
 */
public class SupportMidActivity extends BaseActivity {

	/**
	 * 初始化 TitleBar，标题随信息类型变化
	 */
	private void initTitleBar(String infoType) {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		// Any other or missing info_type, including Support_Machine, falls to the
		// supported-machines title.
		if ("Point_Rule".equals(infoType)) {
			titleTextView.setText(getString(R.string.activity_support_mid_point_rule));
		} else if ("Version_update".equals(infoType)) {
			titleTextView.setText(getString(R.string.activity_support_mid_version_update));
		} else if ("Cold_Calculator".equals(infoType)) {
			titleTextView.setText(getString(R.string.activity_support_mid_cold_calculator));
		} else if ("Machine_Help".equals(infoType)) {
			titleTextView.setText(getString(R.string.activity_support_mid_machine_help));
		} else {
			titleTextView.setText(getString(R.string.activity_support_mid_support_machine));
		}

		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取信息内容
	 */
	private void loadContent(final String infoType) {
		final TextView contentView = (TextView) findViewById(R.id.tv_support_mid_content);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		progressBar.setVisibility(View.VISIBLE);

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Hidden first so the spinner stops on both success and failure.
				progressBar.setVisibility(View.GONE);
				switch (msg.what) {
				case 2: // 成功返回数据
					SupportMidEntity entity = (SupportMidEntity) ((ResultHolder) msg.obj).extra;
					// Html.fromHtml turns the server's markup into styled spans, and tags it does
					// not support are ignored.
					contentView.setText(Html.fromHtml(entity.content));
					break;
				case 0: // 网络异常
					Toast.makeText(SupportMidActivity.this, getString(R.string.net_error_hint), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		new Thread() {
			public void run() {
				// A fresh Message has what 0, so an exception below ends in the network error
				// toast.
				Message msg = new Message();
				try {
					HctController controller = new HctController(SupportMidActivity.this);
					ResultHolder result = controller.getSupportInfo(infoType);
					if (result.status == 2) {
						msg.what = result.status;
						msg.obj = result;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_mid);
		applyBackground();
		// May be null when the extra is missing; it is then passed unchanged to both methods.
		String infoType = getIntent().getStringExtra("info_type");
		initTitleBar(infoType);
		loadContent(infoType);
	}

}
