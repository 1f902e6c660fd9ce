/*
 * Gives the account-area tests shared steps on top of the base launch and wait helpers. These
 * steps request and type a login code, spot a newly shown dialog, gather the texts of a dialog or
 * screen, answer a permission request as the system would, and drag a view with synthetic touches.
 * Every step that changes the UI runs the main looper before returning, so callers can assert on
 * the result straight away.
 */
package com.garbelor.greenservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Helpers of the login, main screen and settings tests (area A). */
public abstract class AccountTestBase extends AppTestBase {

	/** Login screen with the phone typed, a code fetched from the backend and typed in. */
	protected LoginActivity requestCodeAndType(String phone) {
		// The code is never read from a device. The backend's store holds it per phone, and that
		// is where it is taken from below.
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_phone, phone);
		click(login, R.id.link_backuppwd);
		// Waiting for the store entry first ensures that the value typed at the end is not null.
		waitFor(() -> server.store.loginCodes.get(phone) != null, "the code of " + phone);
		// the app keeps the code it sent once the reply is in; the reply's message shows then
		waitFor(() -> "验证码已发送，请查收短信".equals(ShadowToast.getTextOfLatestToast()), "the reply to get code");
		// The code is typed only after the reply toast, so the app already holds the code it sent
		// and compares against this same value.
		type(login, R.id.edit_cross_code, server.store.loginCodes.get(phone));
		return login;
	}

	/** Waits for a dialog other than the one shown before. */
	protected Dialog waitForNewDialog(Dialog before) {
		// Compares by identity with the dialog passed in, so passing null accepts any showing
		// dialog. A dialog object shown again does not count as new.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), "a new dialog");
		return ShadowDialog.getLatestDialog();
	}

	/** All texts a dialog shows. */
	protected static String dialogText(Dialog dialog) {
		// One line per TextView in a depth-first walk of the window's view tree. Hidden and empty
		// views are included, and an empty text adds just a newline.
		StringBuilder sb = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/**
	 * Same walk as dialogText, over the activity's decor view, so title and toolbar texts are part
	 * of the result too.
	 */
	protected static String screenText(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/**
	 * Visits children in index order; EditText and Button are TextView subclasses, so typed texts
	 * and button labels are collected as well.
	 */
	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Answers the activity's last permission request as the system does, granting or denying all it asked. */
	protected void answerPermissions(Activity a, boolean grant) {
		// Precondition: the activity must already have made a permission request, since the
		// shadow's last recorded request supplies both the names and the request code.
		String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
		int[] results = new int[asked.length];
		// Every permission gets the same answer; a mixed grant and deny can't be expressed through
		// this helper.
		java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		// The grant is also recorded on the application shadow so later permission checks agree
		// with the answer. A denial revokes nothing, so permissions granted in startBackend stay
		// granted.
		if (grant) {
			shadowOf(app).grantPermissions(asked);
		}
		// The result intent carries the names and results under the extras keys the framework's
		// permission result uses, so the activity's own dispatch path can unpack them.
		Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		// The dispatch method is not public, so it is called by reflection with the original
		// request code.
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "dispatchRequestPermissionsResult",
				ClassParameter.from(int.class, shadowOf(a).getLastRequestedPermission().requestCode),
				ClassParameter.from(Intent.class, data));
		idle();
	}

	/** Drags a view with the finger: down at from, moves in steps, up at to (view coordinates). */
	protected void drag(View v, float fromX, float fromY, float toX, float toY) {
		// All events share the same down time t. The moves land at t+20 through t+200 ms, and the
		// up lands at t+300.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// Ten equal steps: from x 0 to 100 the moves land at 10, 20 … 100, so the last move
		// already reaches the target before the up.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, toX, toY, 0));
		idle();
	}
}
