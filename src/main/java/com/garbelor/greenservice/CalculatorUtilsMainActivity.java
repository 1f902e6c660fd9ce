/*
 * Menu screen in which one shared click listener dispatches on view id: the back button closes the
 * screen and the other button opens RefrigerantCalculatorActivity.
 */
package com.garbelor.greenservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 计算工具：列出可用的计算器（目前只有冷媒追加量计算）
 */
public class CalculatorUtilsMainActivity extends BaseActivity {

	/**
	 * One listener serves both buttons; ids not listed in the switch are ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_refrigerant_calculator:
				// 不带 barcode：结果只显示，不回传
				startActivity(new Intent(CalculatorUtilsMainActivity.this, RefrigerantCalculatorActivity.class));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title and listeners are set right after inflating, because findViewById needs the layout
		// in place.
		setContentView(R.layout.activity_calculator_utils_main);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_calculator_utils);
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(clickListener);
		((Button) findViewById(R.id.btn_refrigerant_calculator)).setOnClickListener(clickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applying the background on every resume rather than in onCreate means it is applied
		// again on returning from the calculator.
		applyBackground();
	}
}
