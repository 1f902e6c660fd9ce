/*
 * Tests unbinding an account that is bound to another device. openUnbinding logs in with BOUND,
 * whose login is answered with an offer dialog, and takes that dialog's negative button into
 * UnbundlingActivity. login and offer are kept in fields: results are handed back to the login
 * screen later, and the success dialog is told apart from the offer. Checks of the input on the
 * screen, refusals by the server and the help link are covered as well.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UnbundlingTest extends AccountTestBase {
	/**
	 * This account is bound to another device, as the last check of
	 * theServerRefusesAWrongNameOrCode reads back.
	 */
	private static final String BOUND = "13800000003";

	private LoginActivity login;
	private AlertDialog offer;

	/** Login of the account bound to another phone, then "apply for unbinding" in the dialog. */
	private UnbundlingActivity openUnbinding() {
		login = requestCodeAndType(BOUND);
		click(login, R.id.btn_login_in);
		offer = (AlertDialog) waitForDialog();
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return follow(UnbundlingActivity.class);
	}

	@Test
	public void unbindingLetsTheNextLoginPass() {
		UnbundlingActivity unbind = openUnbinding(); 
		type(unbind, R.id.edit_name, "王强");
		// Cleared so a toast shown earlier cannot satisfy the wait below.
		ShadowToast.reset();
		click(unbind, R.id.button_get_code);
		// the app keeps the code it asked for once the answer is in
		waitForToast("验证码已发送，请查收短信");
		type(unbind, R.id.edit_cross_code, server.store.unbindCodes.get(BOUND));
		click(unbind, R.id.button_submit);
		// waitForNewDialog is given the offer so it waits for a dialog other than that one.
		AlertDialog done = (AlertDialog) waitForNewDialog(offer);
		assertTrue(dialogText(done).contains("解绑成功"));
		done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(unbind.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(unbind).getResultCode());
		// back on the login screen, which asks for a new code
		shadowOf(login).receiveResult(new Intent(login, UnbundlingActivity.class), Activity.RESULT_OK, null);
		assertEquals("", text(login, R.id.edit_cross_code));
		// Emptied so the wait below only passes for a code issued after the unbinding.
		server.store.loginCodes.clear();
		click(login, R.id.link_backuppwd);
		waitFor(() -> server.store.loginCodes.get(BOUND) != null, "a new login code");
		type(login, R.id.edit_cross_code, server.store.loginCodes.get(BOUND));
		click(login, R.id.btn_login_in);
		follow(MainActivityV2.class);
	}

	@Test
	public void inputIsCheckedOnTheScreen() {
		UnbundlingActivity unbind = openUnbinding(); 
		click(unbind, R.id.button_get_code);
		// Each check is met in turn: name missing, then a 10-digit phone, then the code missing,
		// then a code typed without one having been requested.
		assertEquals("请按要求填写完整！", ShadowToast.getTextOfLatestToast());
		type(unbind, R.id.edit_name, "王强");
		type(unbind, R.id.edit_phone, "1380000000");
		click(unbind, R.id.button_get_code);
		assertEquals("请正确填写11位电话号码！", ShadowToast.getTextOfLatestToast());
		type(unbind, R.id.edit_phone, BOUND);
		click(unbind, R.id.button_submit);
		assertEquals("请按要求填写完整！", ShadowToast.getTextOfLatestToast());
		type(unbind, R.id.edit_cross_code, "12345678");
		click(unbind, R.id.button_submit);
		assertEquals("请重新获取验证码！", ShadowToast.getTextOfLatestToast());
		// None of these inputs got past the screen, so the server never issued an unbinding code.
		assertTrue(server.store.unbindCodes.isEmpty());
	}

	@Test
	public void theServerRefusesAWrongNameOrCode() {
		UnbundlingActivity unbind = openUnbinding(); 
		type(unbind, R.id.edit_name, "王五");
		click(unbind, R.id.button_get_code);
		waitForToast("姓名与手机号不符");
		// A refused request leaves the code button with its initial label.
		assertEquals("获取验证码", text(unbind, R.id.button_get_code));
		type(unbind, R.id.edit_name, "王强");
		click(unbind, R.id.button_get_code);
		waitForToast("验证码已发送，请查收短信");
		type(unbind, R.id.edit_cross_code, "00000000");
		click(unbind, R.id.button_submit);
		waitForToast("验证码错误");
		// A wrong code leaves the account bound to the other device.
		assertEquals("another-device-0001", server.store.accountByPhone(BOUND).getString("boundDevice"));
	}

	@Test
	public void helpLinkOpensTheHelpPage() {
		UnbundlingActivity unbind = openUnbinding(); 
		click(unbind, R.id.link_get_code_help);
		UnbundlingHelpActivity help = follow(UnbundlingHelpActivity.class);
		assertEquals(string(R.string.get_cross_code_help_title_tv), text(help, R.id.tv_title));
		click(help, R.id.btn_back);
		assertTrue(help.isFinishing());
	}
}
