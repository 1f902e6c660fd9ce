/*
 * Lets the user choose between Chinese and English for the app. Each of the two rows saves its
 * index (0 for Chinese, 1 for English) through LanguagePreferences, ticks its own check box and
 * clears the other. switchLanguage then applies the locale to the app resources, broadcasts
 * "switch_language_action_name" and restarts from WelcomeActivity. On open, the saved index
 * decides which check box is ticked.
 */
package com.garbelor.greenservice;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbelor.greenservice.utils.LanguagePreferences;

import java.util.Locale;

/** 语言设置 */
public class LanguageSettingActivity extends BaseActivity {

	/** 初始化标题栏 */
	private void initTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.activity_setting_language));
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 切换语言
	 */
	private void switchLanguage(Locale locale) {
		// Changes the configuration held by the current Resources in place, so strings loaded
		// afterwards use the new locale. The broadcast lets any receiver registered for that
		// action react, and WelcomeActivity is restarted with "second_time" set while this screen
		// finishes.
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, dm);
		sendBroadcast(new Intent(
				"switch_language_action_name"));
		final Intent intent = new Intent(this, WelcomeActivity.class);
		intent.putExtra("second_time", "true");
		// NEW_TASK with CLEAR_TOP closes activities above an existing WelcomeActivity in the task,
		// so the app restarts from the welcome screen with the new language.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void initLanguageRows() {
		final CheckBox innerCheckBox = (CheckBox) findViewById(R.id.cb_inner);
		TextView dlStoreOneText = (TextView) findViewById(R.id.tv_first_setting);
		TextView dlStoreTwoText = (TextView) findViewById(R.id.tv_second_setting);
		dlStoreOneText.setText(getResources().getString(R.string.language_setting_chinese));
		dlStoreTwoText.setText(getResources().getString(R.string.language_setting_english));

		final CheckBox outerCheckBox = (CheckBox) findViewById(R.id.cb_outter);

		View innerSdPathLayout = findViewById(R.id.lyt_download_inner_sd);
		View outerSdPathLayout = findViewById(R.id.lyt_download_outter_sd);

		innerSdPathLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preference is saved before switchLanguage runs, because this activity
				// finishes right after that call.
				LanguagePreferences.setLanguage(getApplicationContext(), 0);
				innerCheckBox.setChecked(true);
				outerCheckBox.setChecked(false);
				switchLanguage(Locale.CHINESE);
			}
		});

		outerSdPathLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LanguagePreferences.setLanguage(getApplicationContext(), 1);
				outerCheckBox.setChecked(true);
				innerCheckBox.setChecked(false);
				switchLanguage(Locale.ENGLISH);
			}
		});

		// Only the values -1, 0 and 1 are handled, with 0 and 1 matching what the row handlers
		// write; any other value leaves both boxes as the layout defines them.
		int language = LanguagePreferences.getLanguage(getApplicationContext());
		switch (language) {
			case -1:
				if (!getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
					innerCheckBox.setChecked(true);
					outerCheckBox.setChecked(false);
				} else {
					innerCheckBox.setChecked(true);
					outerCheckBox.setChecked(false);
				}
				break;
			case 0:
				innerCheckBox.setChecked(true);
				outerCheckBox.setChecked(false);
				break;
			case 1:
				innerCheckBox.setChecked(false);
				outerCheckBox.setChecked(true);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_setting);
		applyBackground();
		initTitleBar();
		initLanguageRows();
	}

}
