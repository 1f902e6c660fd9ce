/*
 * Shows three home air-conditioning training entries (install, repair, install-and-repair) and
 * lets the user open only the one that matches AppConfig.serviceType. onCreate first wires the
 * entries as click targets. updateTabs then greys out and disables the two that don't match, or
 * closes the screen with a toast when the service type is empty or matches none of the six listed
 * names. A click on the enabled entry opens NewStudentTrainActivity with empty filter extras and a
 * trainType of "0", "1" or "2", chosen by the tapped entry.
 */
package com.garbelor.greenservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.utils.AppConfig;

/** 家用培训与验收 */
public class HomeRepairInstallActivity extends BaseActivity implements
		View.OnClickListener {

	public static Handler handler;

	private LinearLayout homeInstallLayout, homeRepairLayout,
			installRepairLayout;
	private TextView homeInstallText, homeRepairText, installRepairText;

	private void initViews() {
		homeInstallLayout = (LinearLayout) findViewById(R.id.lyt_new_home_install);
		homeInstallLayout.setOnClickListener(this);
		homeRepairLayout = (LinearLayout) findViewById(R.id.lyt_new_home_repair);
		homeRepairLayout.setOnClickListener(this);
		installRepairLayout = (LinearLayout) findViewById(R.id.lyt_new_install_repair);
		installRepairLayout.setOnClickListener(this);

		homeInstallText = (TextView) findViewById(R.id.tvHomeInstall);
		homeRepairText = (TextView) findViewById(R.id.tvHomeRepair);
		installRepairText = (TextView) findViewById(R.id.tvHomeInstallRepair);
	}

	/**
	 * Convenience launcher that adds no extras, so the opened screen depends entirely on
	 * AppConfig.serviceType.
	 */
	public static void start(Activity activity) {
		Intent itt = new Intent(activity, HomeRepairInstallActivity.class);
		activity.startActivity(itt);
	}

	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("家用培训及验收");
		ImageButton imbtBack = (ImageButton) findViewById(R.id.btn_back);
		imbtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void updateTabs() {
		// An empty or null serviceType means no home training role at all, so the screen shows a
		// toast and finishes instead of showing disabled entries.
		if (!TextUtils.isEmpty(AppConfig.serviceType)) {
			// Each entry accepts two names from serviceTypeNames: indices 0 or 3 select install, 1
			// or 4 repair, and 2 or 5 install-and-repair. For example, a serviceType equal to
			// serviceTypeNames[4] leaves only the repair entry clickable and black, with the other
			// two grey (0xffaaaaaa) and not clickable.
			if (AppConfig.serviceType.equals(AppConfig.serviceTypeNames[0])
					|| AppConfig.serviceType
							.equals(AppConfig.serviceTypeNames[3])) {
				// 家用空调安装
				homeInstallLayout.setClickable(true);
				homeInstallText.setTextColor(0xff000000);
				homeRepairLayout.setClickable(false);
				homeRepairText.setTextColor(0xffaaaaaa);
				installRepairLayout.setClickable(false);
				installRepairText.setTextColor(0xffaaaaaa);
			} else if (AppConfig.serviceType
					.equals(AppConfig.serviceTypeNames[1])
					|| AppConfig.serviceType
							.equals(AppConfig.serviceTypeNames[4])) {
				// 家用空调维修
				homeRepairLayout.setClickable(true);
				homeRepairText.setTextColor(0xff000000);
				homeInstallLayout.setClickable(false);
				homeInstallText.setTextColor(0xffaaaaaa);
				installRepairLayout.setClickable(false);
				installRepairText.setTextColor(0xffaaaaaa);
			} else if (AppConfig.serviceType
					.equals(AppConfig.serviceTypeNames[2])
					|| AppConfig.serviceType
							.equals(AppConfig.serviceTypeNames[5])) {
				// 家用空调安维
				installRepairLayout.setClickable(true);
				installRepairText.setTextColor(0xff000000);
				homeInstallLayout.setClickable(false);
				homeInstallText.setTextColor(0xffaaaaaa);
				homeRepairLayout.setClickable(false);
				homeRepairText.setTextColor(0xffaaaaaa);
			} else {
				// Any other non-empty type also ends the screen; finish() only schedules the
				// close, so onCreate still goes on to initHandler afterwards.
				Toast.makeText(this, "您暂时没有家用空调身份", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		} else {
			Toast.makeText(this, "您暂时没有家用培训身份", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int type = msg.what;
			}
		};
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// itt stays null only on the default branch, which returns before the shared putExtra
		// below.
		Intent itt = null;
		String trainType = "";
		switch (view.getId()) {
		// All three cases send the same empty studyTypeId, personId, childtypeId and searchKey;
		// only trainType differs.
		case R.id.lyt_new_home_install:
			itt = new Intent(HomeRepairInstallActivity.this,
					NewStudentTrainActivity.class);
			itt.putExtra("studyTypeId", "");
			itt.putExtra("personId", "");
			itt.putExtra("childtypeId", "");
			itt.putExtra("searchKey", "");
			trainType = "0";
			break;
		case R.id.lyt_new_home_repair:
			itt = new Intent(HomeRepairInstallActivity.this,
					NewStudentTrainActivity.class);
			itt.putExtra("studyTypeId", "");
			itt.putExtra("personId", "");
			itt.putExtra("childtypeId", "");
			itt.putExtra("searchKey", "");
			trainType = "1";
			break;
		case R.id.lyt_new_install_repair:
			itt = new Intent(HomeRepairInstallActivity.this,
					NewStudentTrainActivity.class);
			itt.putExtra("studyTypeId", "");
			itt.putExtra("personId", "");
			itt.putExtra("childtypeId", "");
			itt.putExtra("searchKey", "");
			trainType = "2";
			break;
		default:
			return;
		}
		itt.putExtra("trainType", trainType);
		startActivity(itt);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_repair_install);
		applyBackground();
		initViews();
		initTitleBar();
		// Must run after initViews. setOnClickListener makes a view clickable again,
		// so calling that later would undo the disabled entries.
		updateTabs();
		initHandler();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
