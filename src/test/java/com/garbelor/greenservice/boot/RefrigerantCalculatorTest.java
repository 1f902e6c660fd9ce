/*
 * Drives the refrigerant calculator through login, the calculators tile and its menu button, then
 * checks the amounts, messages and help it shows for chosen modules, capacities, unit counts and
 * pipe lengths. openCalculator gives each test a fresh calculator. result presses submit and
 * returns either the latest toast or the text of the result dialog. It closes that dialog so that
 * the next calculation starts with none showing.
 */
package com.garbelor.greenservice.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.CalculatorUtilsMainActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.RefrigerantCalculatorActivity;
import com.garbelor.greenservice.SupportMidActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The refrigerant calculator from the calculators tile. */
public class RefrigerantCalculatorTest extends PasswordTestBase {

	/**
	 * Stores the logged-in main screen in the inherited main field, opens tile 101 and presses the
	 * refrigerant button on the calculators screen; every call logs in again.
	 */
	private RefrigerantCalculatorActivity openCalculator() {
		main = login(PHONE);
		openTile(main, 101);
		CalculatorUtilsMainActivity calculators = follow(CalculatorUtilsMainActivity.class);
		click(calculators, R.id.btn_refrigerant_calculator);
		return follow(RefrigerantCalculatorActivity.class);
	}

	private String result(RefrigerantCalculatorActivity calculator) {
		// Cleared first so that a toast from an earlier calculation is not taken for this one's
		// answer.
		ShadowToast.reset();
		click(calculator, R.id.sub_btn);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A toast wins over a dialog. getLatestDialog can still return an earlier, dismissed
		// dialog, so one that is not showing counts as no result and the toast text, possibly
		// null, is returned.
		if (ShadowToast.getTextOfLatestToast() != null || dialog == null || !dialog.isShowing()) {
			return ShadowToast.getTextOfLatestToast();
		}
		String shown = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		// Closing with the negative button and idling leaves only a new dialog for the next call
		// to find.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		return shown;
	}

	@Test
	public void calculatorFromTheMenuAddsTableAmountAndPipes() {
		RefrigerantCalculatorActivity calculator = openCalculator();
		select(calculator, R.id.Spinner_module_name, 3);
		select(calculator, R.id.spinner_module_capacity, 5);
		type(calculator, R.id.editText_inner_count, "5");
		type(calculator, R.id.editText_inner_capacityCount, "45");
		type(calculator, R.id.row_text1, "2");
		// Submitted directly rather than through result, so the dialog's buttons can be inspected
		// before it is closed.
		click(calculator, R.id.sub_btn);
		// 2 m × 0.68 kg/m is 1.36 kg, which added to 3.5 kg gives the expected 4.86 kg.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// TOPS 45 kW fully used by five indoor units: 3.5 kg, and 2 m of the largest pipe at 0.68 kg/m
		assertEquals("4.86 kg", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// opened without a unit, the amount has nowhere to go back to
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// A lone decimal point in the pipe length turns the answer into the incomplete-input
		// message instead of an amount.
		type(calculator, R.id.row_text1, ".");
		assertEquals(string(R.string.barcode_info_is_incomplete), result(calculator));

		// The right-hand header button opens the help screen titled for this calculator.
		click(calculator, R.id.btn_right_first);
		SupportMidActivity help = follow(SupportMidActivity.class);
		assertEquals(string(R.string.activity_support_mid_cold_calculator), text(help, R.id.tv_title));
		// the backend's HTML shows as text
		String expected = server.store.data("info.json").getString("Cold_Calculator").replaceAll("</?p>", "");
		// The help text arrives asynchronously, so the test waits until the trimmed text equals
		// the backend's value with its opening and closing p tags removed by the regex.
		waitFor(() -> text(help, R.id.tv_support_mid_content).trim().equals(expected), "the help");
	}

	@Test
	public void modulesChooseTheirRule() {
		RefrigerantCalculatorActivity calculator = openCalculator();
		// With no module chosen, submitting gives a toast rather than a dialog.
		assertEquals(string(R.string.toast_NotSelectModule), result(calculator));

		// large ES modules: only the three thin pipes count
		select(calculator, R.id.Spinner_module_name, 1);
		select(calculator, R.id.spinner_module_capacity, 9);
		// This module and capacity hide the inner module layout, so only pipe lengths are entered.
		assertEquals(View.GONE, calculator.findViewById(R.id.layout_inner_module_message).getVisibility());
		type(calculator, R.id.row_text6, "10");
		type(calculator, R.id.row_text7, "10");
		type(calculator, R.id.row_text8, "10");
		assertEquals("1.86 kg", result(calculator));
		// a lone decimal point is no number
		type(calculator, R.id.row_text7, ".");
		assertEquals(string(R.string.barcode_info_is_incomplete), result(calculator));
		// Restored so that the next case starts from valid pipe lengths.
		type(calculator, R.id.row_text7, "10");

		select(calculator, R.id.spinner_module_capacity, 1);
		// Capacity position 1 needs the inner unit count; left empty, it makes the input
		// incomplete.
		type(calculator, R.id.editText_inner_count, "");
		assertEquals(string(R.string.barcode_info_is_incomplete), result(calculator));
		type(calculator, R.id.editText_inner_count, "2");
		type(calculator, R.id.editText_inner_capacityCount, "40");
		// Two units totalling 40 with this capacity give the calculator's error message instead of
		// an amount.
		assertEquals(string(R.string.erro_RefrigerantCalculator), result(calculator));

		// home Star: the first 20 m are free; from 20 kW on the 12.7 mm pipe counts as well
		select(calculator, R.id.Spinner_module_name, 4);
		// Right after the module changes, submitting reports incomplete input until a capacity is
		// picked.
		assertEquals(string(R.string.barcode_info_is_incomplete), result(calculator));
		select(calculator, R.id.spinner_module_capacity, 2);
		// This module hides the row of the sixth pipe field, leaving the seventh and eighth to
		// fill.
		assertFalse(calculator.findViewById(R.id.layout_row_text6).isShown());
		type(calculator, R.id.row_text7, "25");
		type(calculator, R.id.row_text8, "5");
		assertEquals("0.38 kg", result(calculator));
		// Only the capacity changes; the same 25 m and 5 m now give a larger amount.
		select(calculator, R.id.spinner_module_capacity, 8);
		assertEquals("2.56 kg", result(calculator));

		// a scanned or typed code picks the module of its machine
		type(calculator, R.id.code_edit, "HW00100000001");
		// The first code matches no module, which a toast reports; the second one selects the
		// module expected in the spinner.
		waitForToast(string(R.string.toast_hasNotModule));
		type(calculator, R.id.code_edit, "G5S0100000001");
		assertEquals("GMV5S直流变频多联室外机", selectedText(calculator, R.id.Spinner_module_name));
	}
}
