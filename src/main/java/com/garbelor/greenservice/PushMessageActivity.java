/*
 * Shows the title and alert text of a push notification taken from the intent extras. It uses the
 * message detail layout with its loading, reload and date views hidden.
 */
package com.garbelor.greenservice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garbelor.greenservice.ui.widget.PatchedTextView;

public class PushMessageActivity extends BaseActivity {

	/**
	 * 初始化 TitleBar
	 */
	private void initTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.message_detail_title_hint));

		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 显示推送通知的标题和内容
	private void showPushMessage() {
		// Both panels are hidden at once because the text comes from the intent rather than from a
		// request.
		LinearLayout llLoading = (LinearLayout)findViewById(R.id.lyt_default_load);
		LinearLayout llReLoading = (LinearLayout)findViewById(R.id.lyt_default_reload);
		llLoading.setVisibility(View.GONE);
		llReLoading.setVisibility(View.GONE);
		
		PatchedTextView contentTv = (PatchedTextView) findViewById(R.id.tv_msg_content);
		TextView msgTitleTextView = (TextView) findViewById(R.id.tv_msg_title);
		TextView dateTextView = (TextView) findViewById(R.id.tv_date);
		dateTextView.setVisibility(View.GONE);
        // getExtras is used directly, so the activity expects to be started with extras.
        Bundle bundle = getIntent().getExtras();
		// Keys are the JPush notification title and alert extras; either may be absent.
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		String msgContent = bundle.getString(JPushInterface.EXTRA_ALERT);
		
		// A missing title hides the title view; a missing alert sets empty content text.
		if(title != null){
			msgTitleTextView.setText(title);
		}else {
			msgTitleTextView.setVisibility(View.GONE);
		}
        if(msgContent != null)
        	contentTv.setText(msgContent);
        else
        	contentTv.setText("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message_detail);
		applyBackground();
		initTitleBar();
		showPushMessage();
	}

}
