/*
 * Shows a fixed help screen: onCreate inflates the layout, finds the title and back views, sets
 * the title text and attaches a listener that closes the screen when back is tapped, and each
 * onResume reapplies the chosen background.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class UnbundlingHelpActivity extends BaseActivity {

	private Activity activity;

	private ImageButton backButton;

	private TextView titleView;

	/**
	 * Switches on the clicked view id, so only the back button finishes the activity; other ids
	 * fall through with no effect.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_back://返回键
				finish();
				break;
			}

		}
	};

	
	/**
	 * Looks up the title and back views. It must run before initTitle and setBackListener,
	 * which use these fields without a null check.
	 */
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageButton) findViewById(R.id.btn_back);
	}


	private void initTitle() {
		titleView.setText(getString(R.string.get_cross_code_help_title_tv));
	}

	private void setBackListener() {
		backButton.setOnClickListener(backClickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_unbundling_help);

		bindViews();
		initTitle();
		setBackListener();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Runs on every resume rather than once in onCreate, so the background is set again each
		// time the screen returns to the foreground.
		super.onResume();
		applyBackground();//设置选择的背景皮肤
	}


}
