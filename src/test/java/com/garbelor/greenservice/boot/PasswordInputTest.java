/*
 * Runs the start password form's local checks on tile 1, each by changing one field and
 * submitting. It asserts the toast that each wrong input produces and that no request reaches the
 * backend. The last step passes every local check with an unknown barcode and expects the
 * backend's refusal, still with no recorded password request.
 */
package com.garbelor.greenservice.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.StartPwdActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The checks of the start password form before anything is sent, and the backend's refusal. */
public class PasswordInputTest extends PasswordTestBase {

	/**
	 * Clears earlier toasts so a submit that shows none returns null instead of a stale message;
	 * the other fields keep whatever was typed before.
	 */
	private String submit(StartPwdActivity screen, int field, String value) {
		ShadowToast.reset();
		type(screen, field, value);
		click(screen, R.id.sub_btn);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void barcodesAreCheckedOneByOne() {
		StartPwdActivity screen = openPasswordScreen(1, StartPwdActivity.class);
		fillOwner(screen);
		assertEquals(string(R.string.barcode_info_is_vilidate), submit(screen, R.id.code_edit, "  "));
		assertEquals(string(R.string.barcode_length_is_zh), submit(screen, R.id.code_edit, "A1B2C条码00001"));
		assertEquals(string(R.string.barcode_length_is_wrong), submit(screen, R.id.code_edit, "A1B2C0001"));
		// In a list, the failing barcode is named by its 1-based position.
		assertEquals(string(R.string.barcode_length_is_wrong) + "第2条条码",
				submit(screen, R.id.code_edit, UNIT + ",A1B2C001"));
		// Mixing UNIT with a hot-water barcode in one submit is refused with a message of its own.
		assertEquals(string(R.string.barcode_input_many), submit(screen, R.id.code_edit, UNIT + ",HW00100000001"));
		assertEquals(string(R.string.barcode_length_is_wrong) + "第1条条码", submit(screen, R.id.code_edit, "AB,CDEFGHIJKLMN"));
		// Multi-split and big-unit barcodes each have their own message when more than one is
		// given.
		assertEquals(string(R.string.toast_is_not_fgj), submit(screen, R.id.code_edit, "G5S0100000001,G5S0100000002"));
		assertEquals(string(R.string.barcode_info_is_wrong_3), submit(screen, R.id.code_edit, "LU00100000001,LU00100000002"));
		// A duplicate anywhere in the list is caught, here the third entry repeating the first.
		assertEquals(string(R.string.barcode_is_same), submit(screen, R.id.code_edit, UNIT + "," + UNIT_2 + "," + UNIT));
		// spaces go and letters are upper-cased in the field before the length is checked
		assertEquals(string(R.string.barcode_length_is_wrong), submit(screen, R.id.code_edit, " a1b2c 000001"));
		// The field shows the cleaned text of 11 characters, which is why the length rule fails.
		assertEquals("A1B2C000001", text(screen, R.id.code_edit));
		assertTrue(requests().isEmpty());
	}

	@Test
	public void ownerDetailsAreCheckedAndAnUnknownBarcodeIsRefused() {
		StartPwdActivity screen = openPasswordScreen(1, StartPwdActivity.class);
		fillOwner(screen);
		type(screen, R.id.code_edit, UNIT);
		assertEquals(string(R.string.barcode_info_is_incomplete), submit(screen, R.id.project_edit, ""));
		type(screen, R.id.project_edit, "海湾花园二期");
		// A name containing a digit is refused first; the long name below has 21 characters and
		// fails the length rule instead.
		assertEquals(string(R.string.barcode_name_is_wrong), submit(screen, R.id.name_edit, "陈2号"));
		assertEquals(string(R.string.barcode_name_length_is_wrong),
				submit(screen, R.id.name_edit, "欧阳陈国栋欧阳陈国栋欧阳陈国栋欧阳陈国栋欧"));
		type(screen, R.id.name_edit, "陈国栋");
		// The project name here is 42 characters, six repeated seven times.
		assertEquals(string(R.string.barcode_project_name_length_is_wrong),
				submit(screen, R.id.project_edit, "海湾花园二期海湾花园二期海湾花园二期海湾花园二期海湾花园二期海湾花园二期海湾花园二期"));
		type(screen, R.id.project_edit, "海湾花园二期");
		// A 7-digit number is refused, while a landline with an area code passes below.
		assertEquals(string(R.string.barcode_phone_is_wrong), submit(screen, R.id.phone_edit, "1391234"));
		assertTrue(requests().isEmpty());

		type(screen, R.id.phone_edit, "0756-3312345");
		// This passes every local check, so the backend answers with its not-in-system message,
		// and the password request list stays empty.
		submit(screen, R.id.code_edit, "A1B2C99999999");
		waitForToast("条码A1B2C99999999不在系统中，请核对条码后重新申请");
		assertTrue(requests().isEmpty());
	}
}
