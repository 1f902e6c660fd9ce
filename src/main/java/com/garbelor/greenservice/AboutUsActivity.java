/*
 * Shows a static about screen. onCreate inflates the layout, applies the inherited background and
 * then wires the title bar, whose back button closes the activity.
 */
package com.garbelor.greenservice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 关于我们页面（静态页面）
 */
public class AboutUsActivity extends BaseActivity {

	/**
	 * 初始化 TitleBar
	 */
	private void initTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.activity_about_us_title));

		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back only closes this activity; nothing is returned to the caller.
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		applyBackground();
		// Must follow setContentView, because the title bar views are looked up in the inflated
		// layout.
		initTitleBar();
	}

}
