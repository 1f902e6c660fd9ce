/*
 * Shows the static privacy policy layout; onCreate must set the content view before initTitleBar,
 * which finds the title and back button in it, and back simply finishes.
 */
package com.garbelor.greenservice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 隐私政策页面：显示隐私政策全文
 */
public class PrivacyPolicyActivity extends BaseActivity {

	/**
	 * 初始化 TitleBar
	 */
	private void initTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		// The title comes from a string resource, so it follows the device language.
		titleTextView.setText(getString(R.string.activity_privacy_policy_title));

		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		applyBackground();
		initTitleBar();
	}

}
