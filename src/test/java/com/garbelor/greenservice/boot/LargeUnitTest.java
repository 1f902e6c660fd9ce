/*
 * Drives the big-unit password flow against the backend replacement. apply() fills the application
 * on tile 20, goes through the power-up check, adds one equipment entry and submits. The tests
 * then follow to the shown list and change the unit's review status on the server. They reopen a
 * password screen so the poll picks up that change. The approved case reads the kept record and
 * signs off from the history, and the refused case also checks which barcodes the big-unit form
 * accepts.
 */
package com.garbelor.greenservice.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.garbelor.greenservice.HisRecordActivity;
import com.garbelor.greenservice.LargeUnitStartPwdActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.ShowPwdActivity;
import com.garbelor.greenservice.database.PasswordDao;
import com.garbelor.greenservice.model.PwdEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Big units: the application waits for review; the approval poll brings the password; the technician signs off. */
public class LargeUnitTest extends PasswordTestBase {

	/**
	 * Returns the form still open after the second submit; callers follow the started
	 * ShowPwdActivity themselves.
	 */
	private LargeUnitStartPwdActivity apply(String barcode) {
		LargeUnitStartPwdActivity screen = openPasswordScreen(20, LargeUnitStartPwdActivity.class);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.Layout_bigUnit).getVisibility());
		type(screen, R.id.code_edit, barcode);
		fillOwner(screen);
		type(screen, R.id.edit_input_Usearea, "1200");
		// The first submit must stop at the power-up toast, so the checkbox is ticked only
		// afterwards; this proves the check runs before any application is sent.
		click(screen, R.id.sub_btn);
		waitForToast(string(R.string.bigUnit_mustPowerUp));
		click(screen, R.id.checkbox_bigunit_is_power_up);
		// Adding equipment opens a type list; item 0 is picked, and the manufacturer field is then
		// found by its tag inside the added layout.
		click(screen, R.id.bt_bigUnit_add_equipment);
		AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
		types.getListView().performItemClick(null, 0, 0);
		idle();
		View equipment = screen.findViewById(R.id.layout_bigUnit_add_equipment);
		((EditText) equipment.findViewWithTag("热源泵厂家")).setText("格力");
		click(screen, R.id.sub_btn);
		return screen;
	}

	@Test
	public void applicationIsApprovedThroughThePollAndSignedOff() {
		apply(LARGE_UNIT);
		ShowPwdActivity shown = follow(ShowPwdActivity.class);
		TextView pending = row((ListView) shown.findViewById(R.id.xListView), 0).findViewById(R.id.pwd_txt);
		assertEquals("密码：" + string(R.string.bigunit_password_appling), pending.getText().toString());
		// The application as the backend recorded it; its region comes from the geocoder shadow's
		// sub-locality, and the sign-off assertion later reads this same object again.
		JSONObject application = server.store.submitted("largeUnitApply").get(0);
		assertEquals("1200", application.getString("usedArea"));
		assertEquals("格力", application.getString("manufactorRY1"));
		assertEquals("香洲区", application.getString("region"));

		// the reviewer approves; the next opening of a password screen polls it
		server.store.find("units.json", "largeUnits", "barcode", LARGE_UNIT).put("verifyStatus", "1");
		openTile(main, 20);
		LargeUnitStartPwdActivity again = follow(LargeUnitStartPwdActivity.class);
		// The notice has to be closed, as in openPasswordScreen, before the badge can be waited
		// for.
		closeNotice();
		waitFor(() -> again.findViewById(R.id.lyt_msg).getVisibility() == View.VISIBLE, "the approval badge");
		assertEquals("1", text(again, R.id.tv_new_msg_count));
		// The poll rewrites the local record: the password arrives and verifyStatus becomes 1.
		PwdEntity kept = new PasswordDao(app).queryAll(app).get(0);
		assertEquals("924680", kept.openPassword);
		assertEquals("1", kept.verifyStatus);

		click(again, R.id.btn_right);
		HisRecordActivity history = follow(HisRecordActivity.class);
		View row = row((ListView) history.findViewById(R.id.xListView), 0);
		assertEquals("密码：924680", ((TextView) row.findViewById(R.id.pwd_txt)).getText().toString());
		row.findViewById(R.id.bigUnit_complete_btn).performClick();
		waitForToast("调试已完成");
		assertEquals("1", application.getString("finished"));
		// In these tests an approval leaves status 1, a refusal 2, and sign-off moves the record
		// to 3.
		assertEquals("3", new PasswordDao(app).queryAll(app).get(0).verifyStatus);
	}

	@Test
	public void refusedApplicationShowsTheReasonAndOnlyBigUnitCodesAreTaken() {
		LargeUnitStartPwdActivity screen = apply("LU00100000002");
		follow(ShowPwdActivity.class);
		// With the application already sent, the same form rejects a barcode of another series and
		// a 14-character one, both before any request.
		type(screen, R.id.code_edit, UNIT);
		click(screen, R.id.sub_btn);
		waitForToast("请输入大机组条码！");
		type(screen, R.id.code_edit, "LU001000000011");
		click(screen, R.id.sub_btn);
		waitForToast("大机组条码长度只能为13位，请重新输入");

		openTile(main, 20);
		follow(LargeUnitStartPwdActivity.class);
		closeNotice();
		// No badge is waited for here; the local record is polled until verifyStatus turns 2,
		// after which the password field holds the apply-result text and the refusal reason is
		// filled.
		waitFor(() -> "2".equals(new PasswordDao(app).queryAll(app).get(0).verifyStatus), "the refusal");
		PwdEntity kept = new PasswordDao(app).queryAll(app).get(0);
		assertEquals(string(R.string.bigunit_password_apply_result), kept.openPassword);
		assertTrue(kept.refuseReason.startsWith("现场水系统"));
	}
}
