/*
 * Shows the training menu and opens a screen for each of its three rows, all handled by one
 * onClick switch on view id after setContentView supplies the rows.
 */
package com.garbelor.greenservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/** 培训：资料学习、培训考试、家用培训及验收 */
public class TrainActivity extends BaseActivity implements View.OnClickListener {

	/** 初始化标题栏 */
	private void initTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.train_title));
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
		// The activity is the listener for all three rows; any other id reaching onClick is
		// ignored.
		findViewById(R.id.lyt_train_learning_materials).setOnClickListener(this);
		findViewById(R.id.lyt_train_examine).setOnClickListener(this);
		findViewById(R.id.lyt_train_new_training).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lyt_train_learning_materials:
			startActivity(new Intent(TrainActivity.this, LearningActivity.class));
			break;
		case R.id.lyt_train_examine:
			startActivity(new Intent(TrainActivity.this, ExamSearchActivity.class));
			break;
		case R.id.lyt_train_new_training:
			// This entry goes through HomeRepairInstallActivity's static start helper instead of
			// building an Intent here.
			HomeRepairInstallActivity.start(TrainActivity.this);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train);
		applyBackground();
		initTitleBar();
		initEntries();
	}
}
