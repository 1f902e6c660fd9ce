package com.garbelor.greenservice;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTestBase {

	@Test
	public void firstLaunchGoesThroughPrivacyAndTipsToLogin() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		WelcomeActivity welcome = launch(WelcomeActivity.class, launcher.setClass(app, WelcomeActivity.class));
		ShadowLooper.idleMainLooper(3500, java.util.concurrent.TimeUnit.MILLISECONDS);
		Dialog privacy = waitForDialog();
		privacy.findViewById(R.id.tv_yes).performClick();
		TipsActivity tips = follow(TipsActivity.class);
		org.taptwo.android.widget.ViewFlow flow = tips.findViewById(R.id.viewflow);
		flow.setSelection(2);
		idle();
		View enter = flow.getSelectedView().findViewById(R.id.btn_tips_enter);
		enter.performClick();
		LoginActivity login = follow(LoginActivity.class);
		assertTrue(login.findViewById(R.id.btn_login_in).isShown());
	}
}
