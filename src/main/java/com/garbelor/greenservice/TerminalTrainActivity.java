/*
 * Routes three tappable rows to their screens through one onClick switch on view id. initEntries
 * must run after setContentView because it finds the rows in the layout, and the activity itself
 * is the shared listener.
 */
package com.garbelor.greenservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/** 培训入口：终端资料学习、终端考试，以及售后培训（资料学习、考试、新员工培训） */
public class TerminalTrainActivity extends BaseActivity implements View.OnClickListener {

	/** 初始化标题栏 */
	private void initTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.terminal_train_title));
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 每个入口打开一个界面 */
	private void initEntries() {
		// Registering this activity on each row sends all taps to onClick, where an id not listed
		// in the switch does nothing.
		findViewById(R.id.lyt_terminal_learning_materials).setOnClickListener(this);
		findViewById(R.id.lyt_terminal_examination).setOnClickListener(this);
		findViewById(R.id.lyt_terminal_after_sales_train).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lyt_terminal_learning_materials:
			startActivity(new Intent(TerminalTrainActivity.this, TerminalLearningMaterialsActivity.class));
			break;
		case R.id.lyt_terminal_examination:
			startActivity(new Intent(TerminalTrainActivity.this, TerminalExamActivity.class));
			break;
		// The after-sales row opens the same TrainActivity menu, which holds its own learning,
		// exam and new-staff entries.
		case R.id.lyt_terminal_after_sales_train:
			startActivity(new Intent(TerminalTrainActivity.this, TrainActivity.class));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terminal_train);
		applyBackground();
		initTitleBar();
		initEntries();
	}
}
