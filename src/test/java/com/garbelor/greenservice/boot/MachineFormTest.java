/*
 * Drives the start password screen through the machine sub-forms that the barcode's series brings
 * up, using the base test's helpers to type, select, click and follow started activities. Each
 * test reaches its sub-form through formFor, fills the spinners and fields, and checks that
 * incomplete input is refused with a toast and no request. It then follows each screen the submit
 * opens until ShowPwdActivity lists the password. Last, it reads the recorded requests to check
 * which JSON keys carry the form's choices, comparing them with the string arrays the spinners
 * use.
 */
package com.garbelor.greenservice.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.garbelor.greenservice.MachineRelevanceTipActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.RefrigerantCalculatorActivity;
import com.garbelor.greenservice.ShowPwdActivity;
import com.garbelor.greenservice.StartPwdActivity;
import com.garbelor.greenservice.VideoPartsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The machine sub-forms the start password screen shows for the series of the barcode. */
public class MachineFormTest extends PasswordTestBase {

	/**
	 * Opens the screen, types the barcode and owner details and submits once. This first submit
	 * only reveals the sub-form for the barcode's series, and the empty request list shows nothing
	 * was sent before the machine details existed.
	 */
	private StartPwdActivity formFor(String barcode, int formLayout) {
		StartPwdActivity screen = openPasswordScreen(1, StartPwdActivity.class);
		type(screen, R.id.code_edit, barcode);
		fillOwner(screen);
		click(screen, R.id.sub_btn);
		assertEquals(View.VISIBLE, screen.findViewById(formLayout).getVisibility());
		assertTrue(requests().isEmpty());
		return screen;
	}

	/**
	 * Sets position 1 on each listed spinner, in the order given.
	 */
	private void selectFirst(Activity a, int... spinners) {
		for (int id : spinners) {
			select(a, id, 1);
		}
	}

	/**
	 * Follows to the activity the submit started and reads the password from the first row of its
	 * list, so it only works after a submit that succeeded.
	 */
	private String passwordShown() {
		ShowPwdActivity shown = follow(ShowPwdActivity.class);
		ListView list = shown.findViewById(R.id.xListView);
		return ((TextView) row(list, 0).findViewById(R.id.pwd_txt)).getText().toString();
	}

	@Test
	public void multiSplitTakesTheRefrigerantAmountFromTheCalculator() {
		StartPwdActivity screen = formFor("G5S0100000001", R.id.Layout_MutipleMachine);
		selectFirst(screen, R.id.spinner_in_out_length, R.id.spinner_in_in_lc, R.id.spinner_installation_site,
				R.id.spinner_construction_area);
		// Position 3 is chosen so the request checks at the end can look up the same index in
		// in_out_lc_tag and out_max_length_tag.
		select(screen, R.id.spinner_in_out_lc_type, 3);
		select(screen, R.id.spinner_out_max_length_type, 3);
		// the total line and the refrigerant amount are still empty
		ShadowToast.reset();
		click(screen, R.id.sub_btn);
		assertEquals(string(R.string.barcode_info_is_incomplete), ShadowToast.getTextOfLatestToast());
		assertTrue(requests().isEmpty());
		type(screen, R.id.edit_out_totle_line, "35");

		click(screen, R.id.button_lengmei_add);
		RefrigerantCalculatorActivity calculator = follow(RefrigerantCalculatorActivity.class);
		assertEquals("GMV5S直流变频多联室外机", selectedText(calculator, R.id.Spinner_module_name));
		select(calculator, R.id.spinner_module_capacity_1, 1);
		type(calculator, R.id.editText_inner_count, "3");
		type(calculator, R.id.editText_inner_capacityCount, "20");
		type(calculator, R.id.row_text3, "10");
		click(calculator, R.id.sub_btn);
		// The calculator's submit shows its computed amount as the latest dialog.
		AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
		// 20 / 22.4 puts the indoor share in class 1: 0.5 kg, plus 10 m of the third pipe size at 0.35 kg/m
		assertEquals("4.00 kg", ((TextView) result.findViewById(android.R.id.message)).getText().toString());
		// Confirming the result dialog is what ends the calculator, and isFinishing is checked
		// after idle().
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(calculator.isFinishing());
		// Robolectric does not deliver the calculator's result to the screen by itself, so its
		// result code and intent are passed in by hand. That fills edit_lengmei_add with 0.5 + 10
		// × 0.35 = 4.00.
		shadowOf(screen).receiveResult(calculator.getIntent(), shadowOf(calculator).getResultCode(),
				shadowOf(calculator).getResultIntent());
		assertEquals("4.00", text(screen, R.id.edit_lengmei_add));

		// the relevant material first, then the request with the form's choices
		click(screen, R.id.sub_btn);
		// Confirming this dialog opens the materials screen, and the password only follows once
		// finish_read_btn is pressed there.
		waitForDialog().findViewById(R.id.dialog_confirm_btn).performClick();
		click(follow(MachineRelevanceTipActivity.class), R.id.finish_read_btn);
		assertEquals("密码：791357", passwordShown());
		JSONObject request = requests().get(0);
		assertEquals("4.00", request.getString("addCoolantWeight"));
		// The total line typed into edit_out_totle_line is sent as diameter, and the calculator's
		// amount is sent as addCoolantWeight.
		assertEquals("35", request.getString("diameter"));
		assertEquals(app.getResources().getStringArray(R.array.in_out_lc_tag)[3], request.getString("inDropHeight"));
		assertEquals(app.getResources().getStringArray(R.array.out_max_length_tag)[3], request.getString("tubeLength"));
	}

	@Test
	public void hotWaterGoesThroughTheRelevantMaterialsFirst() {
		StartPwdActivity screen = formFor("HW00100000001", R.id.Layout_JY_HotWaterMachine);
		selectFirst(screen, R.id.spinner_waterTank_position, R.id.spinner_refrigerant_connecting_tube,
				R.id.spinner_use_of_water, R.id.spinner_number_of_people_use, R.id.spinner_hot_water_point,
				R.id.spinner_apartment_layout_area);
		// The inlet sequence dialog is opened and dismissed with its negative button before the
		// spinner is set.
		click(screen, R.id.dialog_water_inlet_sequence);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		selectFirst(screen, R.id.spinner_water_inlet_sequence);

		click(screen, R.id.sub_btn);
		Dialog hint = waitForDialog();
		String listed = ((TextView) hint.findViewById(R.id.dialog_content_tv)).getText().toString();
		// Both numbered entries must appear in the hint before its confirm button leads to the tip
		// screen.
		assertTrue(listed, listed.contains("1.KRS-3 热水机安装手册;") && listed.contains("2.热水机水路连接;"));
		hint.findViewById(R.id.dialog_confirm_btn).performClick();
		MachineRelevanceTipActivity tip = follow(MachineRelevanceTipActivity.class);
		ListView materials = tip.findViewById(R.id.relevance_lv);
		assertEquals(2, materials.getAdapter().getCount());
		// The first row only raises the relevance toast, while the second starts
		// VideoPartsActivity with videoId V0301.
		row(materials, 0).findViewById(R.id.related_book_item).performClick();
		waitForToast(string(R.string.relevance_tip));
		row(materials, 1).findViewById(R.id.related_book_item).performClick();
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoPartsActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("V0301", video.getStringExtra("videoId"));
		// While the materials are open nothing has been sent; the request goes out only after
		// finish_read_btn.
		assertTrue(requests().isEmpty());
		click(tip, R.id.finish_read_btn);

		assertEquals("密码：913579", passwordShown());
		JSONObject request = requests().get(0);
		String[] tank = app.getResources().getStringArray(R.array.water_tank_installation_position);
		// Position 1 of the tank position spinner is sent as ioConnectionLength, and the inlet
		// sequence is sent as installationSite.
		assertEquals(tank[1], request.getString("ioConnectionLength"));
		assertEquals(app.getResources().getStringArray(R.array.water_inlet_sequence)[1],
				request.getString("installationSite"));
	}

	@Test
	public void commercialHotWaterSendsTheFloorHeatingPanel() {
		StartPwdActivity screen = formFor("CH00100000001", R.id.Layout_SY_HotWaterMachine);
		// Position 2 of the engineering type reveals layout_FloorHeat, whose six spinners are
		// filled next.
		select(screen, R.id.spinner_EngineeringType, 2);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_FloorHeat).getVisibility());
		selectFirst(screen, R.id.spinner_use_of_places, R.id.spinner_heating_form,
				R.id.spinner_ground_surface_layer_structur, R.id.spinner_heating_pipe_laying_method,
				R.id.spinner_floor_heating_tube_outer_diameter, R.id.spinner_floor_heating_tube_spacing);
		// With only the floor heating choices set, the submit is refused; the area, unit position,
		// tank capacity and expansion volume are still needed.
		click(screen, R.id.sub_btn);
		waitForToast(string(R.string.barcode_info_is_incomplete));
		selectFirst(screen, R.id.spinner_built_area, R.id.spinner_unit_installation_position,
				R.id.spinner_engineering_tank_capacity, R.id.spinner_expansion_volume);
		click(screen, R.id.sub_btn);

		assertEquals("密码：113355", passwordShown());
		JSONObject request = requests().get(0);
		// The place of use is sent as operationSite and the built area as constructionArea, each
		// at position 1 of its array.
		assertEquals(app.getResources().getStringArray(R.array.use_of_places)[1], request.getString("operationSite"));
		assertEquals(app.getResources().getStringArray(R.array.built_area)[1], request.getString("constructionArea"));
	}
}
