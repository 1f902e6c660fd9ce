/*
 * Checks that pushes sent as broadcasts show a notification only when their alias matches the
 * logged-in user, and that tapping one, or starting the main screen with an alert extra, opens the
 * right screen exactly once. push builds the intent the push library broadcasts when a
 * notification arrives, then compares the notification manager's count before and after to tell
 * whether one was shown. Each test logs in first.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

/** Pushes reach the device through the push service stand-in, which shows them; a tap opens the app's screens. */
public class PushTest extends MessageTestBase {

	/** The push service delivers a push to the device; returns the notification it shows, or null. */
	private Notification push(String title, String alert, String screen, String alias) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Counted before the broadcast, so a push that shows nothing leaves the count unchanged
		// and returns null.
		int before = shadowOf(nm).size();
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_ALERT, alert);
		// Extras passed as null are left out, as in a push that has none.
		if (title != null) {
			push.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
		}
		if (screen != null) {
			push.putExtra(JPushInterface.EXTRA_ACTIVITY, screen);
		}
		if (alias != null) {
			push.putExtra(JPushInterface.EXTRA_ALIAS, alias);
		}
		app.sendBroadcast(push);
		idle();
		return shadowOf(nm).size() == before ? null : shadowOf(nm).getAllNotifications().get(0);
	}

	private void tap(Notification n) throws Exception {
		// Sends the PendingIntent the notification holds, as a tap would.
		n.contentIntent.send();
		idle();
	}

	@Test
	public void aPushedMessageForThisUserOpensThePushMessageScreen() throws Exception {
		login(PHONE);
		// P1002 is another user's alias, so no notification appears.
		assertNull(push("培训通知", "明天 9:00 开始线上培训", PushMessageActivity.class.getName(), "P1002"));
		Notification n = push("培训通知", "明天 9:00 开始线上培训", PushMessageActivity.class.getName(), "P1001");
		assertEquals("明天 9:00 开始线上培训", n.extras.getString(Notification.EXTRA_TEXT));
		tap(n);
		PushMessageActivity screen = follow(PushMessageActivity.class);
		assertEquals("培训通知", text(screen, R.id.tv_msg_title));
		assertEquals("明天 9:00 开始线上培训", text(screen, R.id.tv_msg_content));
	}

	@Test
	public void aFeedbackReplyAlertOpensMyFeedbackThroughTheLauncherAndLogin() throws Exception {
		MainActivityV2 main = login(PHONE);
		notFirstInstall(main);
		// This push has no title and no screen, so only its alert text decides where the tap
		// leads; here it goes through the welcome screen.
		tap(push(null, "管理员已回复您提交的反馈，请查看", null, null));
		follow(WelcomeActivity.class);
		// Advances the main looper by 3.5 s so the welcome screen's delayed step runs.
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		LoginActivity login = follow(LoginActivity.class);
		assertEquals(PHONE, text(login, R.id.et_phone));
		click(login, R.id.link_backuppwd);
		// The server keeps the code it sends for each phone in loginCodes, so the test can read
		// and type it.
		waitFor(() -> server.store.loginCodes.get(PHONE) != null, "the verification code");
		type(login, R.id.edit_cross_code, server.store.loginCodes.get(PHONE));
		click(login, R.id.btn_login_in);
		follow(MainActivityV2.class);
		// After login the main screen forwards to the feedback screen with fromMain set to true.
		MyFeedbackActivity feedback = follow(MyFeedbackActivity.class);
		assertTrue(feedback.getIntent().getBooleanExtra("fromMain", false));
	}

	@Test
	public void theMainScreenRoutesEachAlertToItsScreen() {
		login(PHONE);
		String[][] routes = { { "资料有更新了，快去下载吧！", DownloadManagerActivityV2.class.getName() },
				{ "视频有更新了，快去看看吧！", VideoTypesActivity.class.getName() },
				{ "春节值班安排已发布", MessageFirstActivityV2.class.getName() } };
		for (String[] route : routes) {
			// The main screen is started with only the alert extra, and each alert text must lead
			// to its own screen.
			Intent opened = new Intent(app, MainActivityV2.class).putExtra(JPushInterface.EXTRA_ALERT, route[0]);
			ActivityController<MainActivityV2> main = Robolectric.buildActivity(MainActivityV2.class, opened).setup();
			idle();
			Intent next;
			// Skips any other screen the main screen starts until the expected one; null means it
			// was never started.
			do {
				next = shadowOf(app).getNextStartedActivity();
			} while (next != null && !route[1].equals(next.getComponent().getClassName()));
			assertEquals(route[0], route[1], next == null ? null : next.getComponent().getClassName());
			assertNull("opened once", shadowOf(app).getNextStartedActivity());
			// Resuming and recreating must not route the same alert again, so no further screen
			// may start.
			main.pause().resume(); // back on the main screen
			idle();
			assertNull("routed once", shadowOf(app).getNextStartedActivity());
			main.recreate(); // the phone turned
			idle();
			assertNull("routed once after recreation", shadowOf(app).getNextStartedActivity());
			main.pause().stop().destroy();
		}
	}
}
