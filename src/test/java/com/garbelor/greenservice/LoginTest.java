/*
 * Checks the login screen against the in-process backend: a phone-and-code login and the session
 * it stores, how the code is made, the permission chain that runs before login can work, the local
 * input checks, and the backend's refusals. Backend accounts are picked by phone number, and codes
 * are read from or removed in the backend's loginCodes.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.utils.DeviceIdHelper;
import com.garbelor.greenservice.utils.LoginResultStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AccountTestBase {

	@Test
	public void loginWithPhoneAndCodeOpensMainWithSession() {
		MainActivityV2 main = login(PHONE);
		LoginResultEntity session = LoginResultStore.getLoginResult(main);
		assertEquals("P1001", session.personId);
		assertEquals("张伟", session.personName);
		// The functions string wraps each id in "!" marks, so "!8!" matches id 8 only and not ids
		// like 18 or 80.
		assertTrue(session.functions.contains("!8!") && session.functions.contains("!101!"));
		// The token stored on the phone maps back to this account on the backend.
		assertEquals(PHONE, server.store.accountByToken(session.token).getString("phone"));
	}

	@Test
	public void getCodeSendsTheCodeMadeFromDeviceAndTime() {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_phone, PHONE);
		click(login, R.id.link_backuppwd);
		// The request runs off the main thread, so the code is waited for.
		waitFor(() -> server.store.loginCodes.get(PHONE) != null, "the code");
		String device = new DeviceIdHelper(login).getDeviceUniqueId();
		String code = server.store.loginCodes.get(PHONE);
		assertEquals(8, code.length());
		// The first four characters of the 8-character code are the last four of the device id: a
		// device id ending "a1b2" gives a code "a1b2" followed by four more characters.
		assertEquals(device.substring(device.length() - 4), code.substring(0, 4));
		assertTrue(text(login, R.id.link_backuppwd).startsWith("重新获取("));
		waitForToast("验证码已发送，请查收短信");
	}

	@Test
	public void permissionsAreAskedOneAfterAnotherBeforeLoginWorks() {
		// Only these four are denied; the other permissions granted by the base stay granted.
		shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LoginActivity login = launch(LoginActivity.class);
		// Each step asks for one permission, or location and storage as pairs; the assertion
		// checks only the first of each pair.
		String[][] chain = { { Manifest.permission.READ_CONTACTS }, { Manifest.permission.CAMERA },
				{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION },
				{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE } };
		for (String[] step : chain) {
			// nothing works until every permission is granted
			click(login, R.id.btn_login_in);
			// The click only asks for the next permission; no input check runs yet, so no toast
			// appears.
			assertEquals(null, ShadowToast.getTextOfLatestToast());
			ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
			assertEquals(step[0], request.requestedPermissions[0]);
			answerPermissions(login, true);
		}
		click(login, R.id.btn_login_in);
		// Once all are granted the click reaches the input checks, and an empty phone field is the
		// first one.
		waitForToast("请输入手机号码");
	}

	@Test
	public void storageGrantedWhenAskedLetsTheLoginGoOn() {
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LoginActivity login = launch(LoginActivity.class);
		answerPermissions(login, true);
		login(login, PHONE);
	}

	@Test
	public void aDeniedPermissionAsksToOpenTheSettings() {
		shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
		LoginActivity login = launch(LoginActivity.class);
		// Refusing makes the app show a dialog that names the permission and asks to open the
		// settings.
		answerPermissions(login, false);
		Dialog dialog = waitForDialog();
		assertTrue(dialogText(dialog).contains(string(R.string.contacts)));
	}

	@Test
	public void inputIsCheckedBeforeAnythingIsSent() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.btn_login_in);
		// The checks run in a fixed order: phone, then code, then whether a code was requested at
		// all; none of them sends anything, so no loading is shown.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_phone, PHONE);
		click(login, R.id.btn_login_in);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_cross_code, "12345678");
		click(login, R.id.btn_login_in);
		assertEquals("请获取验证码", ShadowToast.getTextOfLatestToast());
		assertFalse(login.findViewById(R.id.pb_loading).isShown());
	}

	@Test
	public void refusedLoginsToastTheServersMessage() {
		// This number belongs to a disabled account in the backend data; the toast is the
		// backend's own message.
		LoginActivity login = requestCodeAndType("13800000004");
		click(login, R.id.btn_login_in);
		waitForToast("该账号已停用，请联系管理员");
		login = requestCodeAndType(PHONE);
		type(login, R.id.edit_cross_code, "00000000");
		click(login, R.id.btn_login_in);
		waitForToast("验证码错误，请重新获取");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void anExpiredCodeShowsTheCodeFieldAgain() {
		LoginActivity login = requestCodeAndType(PHONE);
		// Removing the code makes the backend treat the typed code as expired; hiding the code
		// field shows that the reply makes the app show it again.
		server.store.loginCodes.remove(PHONE);
		login.findViewById(R.id.cross_code_Layout).setVisibility(View.GONE);
		click(login, R.id.btn_login_in);
		waitFor(() -> login.findViewById(R.id.pb_loading).getVisibility() == View.GONE, "the reply");
		assertTrue(login.findViewById(R.id.cross_code_Layout).isShown());
		assertEquals("验证码已发送，请查收短信", ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.btn_login_in).isClickable());
		assertFalse(login.isFinishing());
	}

	@Test
	public void anAccountBoundElsewhereIsOfferedUnbinding() {
		// This account is bound to another phone in the backend data.
		LoginActivity login = requestCodeAndType("13800000003");
		click(login, R.id.btn_login_in);
		AlertDialog dialog = (AlertDialog) waitForDialog();
		assertTrue(dialogText(dialog).contains("该账号已绑定其他手机"));
		// the dialog's second button applies for unbinding
		assertEquals(string(R.string.get_cross_code_apply), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		UnbundlingActivity unbind = follow(UnbundlingActivity.class);
		// The unbinding screen opens with the phone already filled in.
		assertEquals("13800000003", text(unbind, R.id.edit_phone));
	}

}
