/*
 * Covers two ways into a password request besides the plain form. One is the factory-internal
 * screen on tile 19, which needs only a barcode and takes the contact from the logged-in
 * technician. The other is StartPwdActivity launched with the extras that dispatch() builds. One
 * dispatch test logs in first and expects a prefilled form. The other starts without a session and
 * expects the screen to hand over to LoginActivity carrying the phone.
 */
package com.garbelor.greenservice.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.garbelor.greenservice.InternalStartPwdActivity;
import com.garbelor.greenservice.LoginActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.ShowPwdActivity;
import com.garbelor.greenservice.StartPwdActivity;
import com.garbelor.greenservice.database.PasswordDao;
import com.garbelor.greenservice.model.PwdEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The factory-internal screen and the entry from the dispatch app. */
public class PasswordEntryTest extends PasswordTestBase {

	/**
	 * All extras are strings; the owner phone given here is checked against the request's
	 * ownerPhone at the end.
	 */
	private Intent dispatch() {
		return new Intent(app, StartPwdActivity.class).putExtra("phone", PHONE).putExtra("barcode", UNIT_2)
				.putExtra("projectName", "派工单工程").putExtra("owner", "林小姐").putExtra("ownerPhone", "13700001111")
				.putExtra("installPlace", "地产住宅");
	}

	@Test
	public void internalDecryptionUsesTheTechnicianAsContact() {
		InternalStartPwdActivity screen = openPasswordScreen(19, InternalStartPwdActivity.class);
		type(screen, R.id.code_edit, UNIT);
		click(screen, R.id.sub_btn);
		ShowPwdActivity shown = follow(ShowPwdActivity.class);
		TextView pwd = row((ListView) shown.findViewById(R.id.xListView), 0).findViewById(R.id.pwd_txt);
		assertEquals("密码：135790", pwd.getText().toString());
		// The street comes from the geocoder shadow's thoroughfare.
		JSONObject request = requests().get(0);
		assertEquals("厂内解密", request.getString("projectName"));
		assertEquals("张伟", request.getString("owner"));
		assertEquals(PHONE, request.getString("ownerPhone"));
		assertEquals("Other", request.getString("industry"));
		assertEquals("情侣中路", request.getString("street"));
		PwdEntity kept = new PasswordDao(app).queryAll(app).get(0);
		// The internal record is kept with verifyStatus 4, and its industry is stored as the
		// displayed label while the request sends Other.
		assertEquals("4", kept.verifyStatus);
		assertEquals("其他", kept.industry);
	}

	@Test
	public void dispatchAppOpensTheFormFilledAndLogsInAgain() {
		login(PHONE);
		StartPwdActivity screen = launch(StartPwdActivity.class, dispatch());
		closeNotice();
		waitForToast("掌上通成功获取定位");
		assertEquals(UNIT_2, text(screen, R.id.code_edit));
		assertEquals("派工单工程", text(screen, R.id.project_edit));
		assertEquals("林小姐", text(screen, R.id.name_edit));
		// Industry is not among the extras, so it is picked by hand before submitting.
		select(screen, R.id.btn_industry, 1);
		click(screen, R.id.sub_btn);
		ShowPwdActivity shown = follow(ShowPwdActivity.class);
		// After a dispatch entry, the shown list offers the button that leads back to the dispatch
		// app.
		assertTrue(shown.findViewById(R.id.login_GREEDAQ).isShown());
		// the dispatch app is not installed on this device: it is offered for download
		click(shown, R.id.login_GREEDAQ);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.dispath_download_and_install),
				((TextView) offer.findViewById(android.R.id.message)).getText().toString());
		// The owner phone from the extras, not the logged-in phone, is what the request sends.
		assertEquals("13700001111", requests().get(0).getString("ownerPhone"));
	}

	@Test
	public void dispatchOnADeviceNeverLoggedInGoesToLogin() {
		launch(StartPwdActivity.class, dispatch());
		waitFor(() -> ShadowToast.showedToast(string(R.string.auto_login_warn)), "the sign-in warning");
		Intent next;
		// Skips started intents that lack a phone extra; if none carries one, the loop ends on
		// null and the class assertion throws.
		while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getStringExtra("phone") == null) {
			// the screen's own requests without a session also lead to the login screen, without the phone
		}
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PHONE, next.getStringExtra("phone"));
	}
}
