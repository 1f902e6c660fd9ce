/*
 * Checks the launch path from WelcomeActivity: privacy dialog and tips before login on a first
 * launch, straight to login afterwards, nothing opened after leaving the splash early, and the
 * privacy link. The first-launch state is set by writing the app's shared preferences directly
 * before the launch.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.garbelor.greenservice.utils.AppPreferences;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTestBase {

	private WelcomeActivity launchApp() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		WelcomeActivity welcome = launch(WelcomeActivity.class, launcher.setClass(app, WelcomeActivity.class));
		// The main looper's clock is moved on 3.5 seconds so the splash's timed step runs before
		// anything is checked.
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		return welcome;
	}

	@Test
	public void firstLaunchGoesThroughPrivacyAndTipsToLogin() {
		launchApp();
		Dialog privacy = waitForDialog();
		privacy.findViewById(R.id.tv_yes).performClick();
		TipsActivity tips = follow(TipsActivity.class);
		org.taptwo.android.widget.ViewFlow flow = tips.findViewById(R.id.viewflow);
		// Selection 2 is the third page, the one whose view holds the enter button.
		flow.setSelection(2);
		idle();
		View enter = flow.getSelectedView().findViewById(R.id.btn_tips_enter);
		enter.performClick();
		LoginActivity login = follow(LoginActivity.class);
		assertTrue(login.findViewById(R.id.btn_login_in).isShown());
		// Passing the tips clears the first-launch flag, so the next launch skips them.
		assertEquals(false, AppPreferences.isFirstInstall(login));
	}

	@Test
	public void aLaterLaunchGoesStraightToLogin() {
		// a user who went through the first launch before
		app.getSharedPreferences("is.first.install.store.file.name", 0).edit()
				.putBoolean("is.first.install.store.key.value", false).commit();
		launchApp();
		LoginActivity login = follow(LoginActivity.class);
		assertTrue(login.findViewById(R.id.btn_login_in).isShown());
		// A later launch shows no privacy dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void leavingTheSplashBeforeItEndsOpensNothingLater() throws Exception {
		app.getSharedPreferences("is.first.install.store.file.name", 0).edit()
				.putBoolean("is.first.install.store.key.value", false).commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		WelcomeActivity welcome = launch(WelcomeActivity.class, launcher.setClass(app, WelcomeActivity.class));
		// a permission request that was interrupted is answered with empty arrays
		welcome.onRequestPermissionsResult(1, new String[0], new int[0]);
		welcome.onBackPressed();
		// Waits past the splash's time, then runs the looper, so any start still pending would
		// show up below.
		Thread.sleep(4000);
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void thePrivacyLinkOpensThePolicy() {
		launchApp();
		TextView policy = waitForDialog().findViewById(R.id.tv_policy);
		// The first clickable span covers the bracketed policy title; clicking it opens the policy
		// page.
		ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
		assertEquals("《隐私政策》", policy.getText().subSequence(((Spanned) policy.getText()).getSpanStart(links[0]),
				((Spanned) policy.getText()).getSpanEnd(links[0])).toString());
		links[0].onClick(policy);
		PrivacyPolicyActivity page = follow(PrivacyPolicyActivity.class);
		assertEquals(string(R.string.activity_privacy_policy_title), text(page, R.id.tv_title));
	}
}
