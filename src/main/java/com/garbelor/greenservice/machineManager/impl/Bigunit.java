/*
 * Builds and reads a form for a big unit's pumps and cooling towers, then turns it into a
 * BigUnitEntity for submission. initView wires an add button and a power checkbox. Each pick in
 * the add dialog goes through PumpTypeSelectListener, which checks a per-type cap and then appends
 * a card of labels and tagged inputs via setBigUnitEquipmentValue and buildViewForBigUnit. A
 * card's delete button lowers that cap counter again. validateView counts the cards by their type
 * label, flattens the container into per-type entity lists with the traversalViewFor* methods, and
 * has the getDataFor* methods copy those lists into numbered slots of dataForBigUnit. The first
 * getPwdResult then adds owner, location and login data to that entity and passes it to the
 * controller, so validateView has to run first.
 */
package com.garbelor.greenservice.machineManager.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.machineManager.MachineManagerBase;
import com.garbelor.greenservice.model.BigUnitEntity;
import com.garbelor.greenservice.model.LQTPumpEntity;
import com.garbelor.greenservice.model.LocationEntity;
import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.model.RHSPumpEntity;
import com.garbelor.greenservice.model.RYPumpEntity;
import com.garbelor.greenservice.model.SYPumpEntity;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.DeviceIdHelper;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Bigunit extends MachineManagerBase implements Serializable {
	/**
	 * Replaced by a new entity on every validateView that passes its checks; no other code in this
	 * class creates it, so the getDataFor* methods and the first getPwdResult see null until
	 * validation has run.
	 */
	public BigUnitEntity dataForBigUnit;
	private View layout_bigUnit;
	private EditText useArea_edit;
	/**
	 * Mirrors the power checkbox through its change listener; validateView rejects the form while
	 * this is false.
	 */
	private boolean isPowerUp = false;
	private String[] pumpTypeItems; // 泵类型
	/**
	 * Read from the use-area field by validateView and copied into the entity there and again in
	 * the first getPwdResult.
	 */
	private String useAreaForBigUnit;
	/**
	 * This counter and the next three hold how many cards of each type are on screen.
	 * PumpTypeSelectListener caps them at 3, 2, 2 and 3, and the delete button lowers them, never
	 * below zero.
	 */
	private int sourceOfHeatPumpNum = 0; // 热源泵数量
	private int heapRecoveryPumpNum = 0;// 热回收泵数量
	private int coolingTowerNum = 0;// 冷却塔数量
	private int usingPumpNum = 0; // 使用泵的数量计数器
	/**
	 * The four sub_ counters are zeroed and recounted from the card labels on each validateView.
	 * They decide how many numbered slots each getDataFor* method fills.
	 */
	private int sub_RHSPumpNum = 0;// 如果计数器不为零，说明有热回收泵
	private int sub_SYPumpNum = 0;
	private int sub_LQTPumpNum = 0;// 如果计数器不为零，说明有冷却塔
	private int sub_RYPumpNum = 0;
	private int bigUnitPwdStatusMsg = 0;
	/**
	 * After validateView, holds the four sub_ counts keyed by their field names.
	 */
	private HashMap<String, Integer> amountOfPump = new HashMap<String, Integer>(); // 放置泵器材数量

	/**
	 * The traversalViewFor* recursion fills these lists and returns them. They outlive each call,
	 * so validateView clears them before every pass; otherwise the previous pass's entries would
	 * sit at the front and be read first.
	 */
	private ArrayList<RHSPumpEntity> listRHS = new ArrayList<RHSPumpEntity>();
	private ArrayList<SYPumpEntity> listSY = new ArrayList<SYPumpEntity>();
	private ArrayList<RYPumpEntity> listRY = new ArrayList<RYPumpEntity>();
	private ArrayList<LQTPumpEntity> listLQT = new ArrayList<LQTPumpEntity>();

	public Bigunit(Activity activity) {
		super(activity);
	}

	/**
	 * 选择泵类型后为用户展示的界面布局
	 */
	private LinearLayout buildViewForBigUnit(final String pumpType) {
		// Returns a detached vertical card that the caller adds to the container. Each input is
		// tagged with pumpType plus a suffix: 厂家, 型号 and 流量, then 能力 and 数量 for 冷却塔, or 扬程, 用 and
		// 备 for the other types. The traversalViewFor* methods find fields only by these exact
		// tags, so a suffix changed here has to be changed there as well.
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_box));
		final LinearLayout layout_title = new LinearLayout(activity);
		// In these LayoutParams -1 is MATCH_PARENT and -2 is WRAP_CONTENT; a third argument of 1
		// gives the view the row's leftover width.
		layout_title.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -2));
		layout_title.setOrientation(LinearLayout.HORIZONTAL);
		TextView txv_pumpType = new TextView(activity);
		txv_pumpType.setText("泵类型:");
		txv_pumpType.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-2, -2));
		txv_pumpType.setTextColor(getResources().getColor(R.color.black));
		txv_pumpType.setTextSize(18);
		TextView txv_pump_Type = new TextView(activity);
		// doView and the traversalViewFor* methods match this label's text to recognise and count
		// a card, so it must stay exactly one of the four type names.
		txv_pump_Type.setText(pumpType);
		txv_pump_Type.setTag(pumpType);
		txv_pump_Type.setTextColor(getResources().getColor(R.color.black));
		txv_pump_Type.setTextSize(18);
		txv_pump_Type.setGravity(Gravity.LEFT);

		android.widget.LinearLayout.LayoutParams param_for_type = new android.widget.LinearLayout.LayoutParams(-1, -2, 1);
		param_for_type.leftMargin = 20;
		txv_pump_Type.setLayoutParams(param_for_type);
		Button btn_delete = new Button(activity);
		btn_delete.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_video_delete_normal));
		RelativeLayout.LayoutParams params_for_deleteButton = new RelativeLayout.LayoutParams(-2, -2);
		params_for_deleteButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params_for_deleteButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		btn_delete.setLayoutParams(params_for_deleteButton);
		// Deleting a card lowers its type's counter, so the dialog cap lets a card of that type be
		// added again. It then removes this card, the captured layout, from the container.
		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 删除泵时对应的计数器减1
				if (pumpType.equals("热源泵")) {
					if (sourceOfHeatPumpNum > 0) {
						sourceOfHeatPumpNum--;
					}
				} else if (pumpType.equals("热回收泵")) {
					if (heapRecoveryPumpNum > 0) {
						heapRecoveryPumpNum--;
						Log.i("DATA", "heapRecoveryPumpNum2==" + heapRecoveryPumpNum);
					}
				} else if (pumpType.equals("冷却塔")) {
					if (coolingTowerNum > 0) {
						coolingTowerNum--;
					}
				} else if (pumpType.equals("使用泵")) {
					if (usingPumpNum > 0) {
						usingPumpNum--;
					}
				}
				// All four sub_ counters drop by one when positive, whatever the card's type.
				// validateView zeroes and recounts them from the remaining cards before any are
				// read, so these decrements never reach the entity.
				if (sub_RYPumpNum > 0) {
					sub_RYPumpNum--;
				}

				if (sub_RHSPumpNum > 0) {
					sub_RHSPumpNum--;
				}
				if (sub_LQTPumpNum > 0) {
					sub_LQTPumpNum--;
				}
				if (sub_SYPumpNum > 0) {
					sub_SYPumpNum--;
				}
				// The container is looked up at click time. Once the card is removed, its fields
				// are gone from every later traversal.
				LinearLayout contain = (LinearLayout) findViewById(R.id.layout_bigUnit_add_equipment);
				contain.removeView(layout);
			}
		});

		LinearLayout layout_manufactor = new LinearLayout(activity);
		android.widget.LinearLayout.LayoutParams param_for_manufactor = new android.widget.LinearLayout.LayoutParams(-1, -2);
		param_for_manufactor.topMargin = 20;
		layout_manufactor.setLayoutParams(param_for_manufactor);
		layout_manufactor.setOrientation(LinearLayout.HORIZONTAL);
		TextView txv_manufactor = new TextView(activity);
		txv_manufactor.setText("厂家:");
		txv_manufactor.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-2, -2));
		txv_manufactor.setTextColor(getResources().getColor(R.color.black));
		txv_manufactor.setTextSize(14);
		EditText edt_manufactor = new EditText(activity);
		edt_manufactor.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_box));
		edt_manufactor.setSingleLine();
		edt_manufactor.setTextColor(getResources().getColor(R.color.black));
		edt_manufactor.setTextSize(14);
		edt_manufactor.setTag(pumpType + "厂家");
		android.widget.LinearLayout.LayoutParams param_edt_manyufactor = new android.widget.LinearLayout.LayoutParams(-1, -2, 1);
		param_edt_manyufactor.leftMargin = 30;
		edt_manufactor.setLayoutParams(param_edt_manyufactor);

		LinearLayout layout_model = new LinearLayout(activity);
		android.widget.LinearLayout.LayoutParams param_for_model = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param_for_model.topMargin = 20;
		layout_model.setLayoutParams(param_for_model);
		layout_model.setOrientation(LinearLayout.HORIZONTAL);
		TextView txv_model = new TextView(activity);
		txv_model.setText("型号:");
		txv_model.setTextColor(getResources().getColor(R.color.black));
		txv_model.setTextSize(14);
		android.widget.LinearLayout.LayoutParams param_txv_model = new android.widget.LinearLayout.LayoutParams(-2, -2);
		txv_model.setLayoutParams(param_txv_model);
		EditText edt_model = new EditText(activity);
		edt_model.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_box));
		edt_model.setSingleLine();
		edt_model.setTextColor(getResources().getColor(R.color.black));
		edt_model.setTextSize(14);
		edt_model.setTag(pumpType + "型号");
		android.widget.LinearLayout.LayoutParams param_edt_model = new android.widget.LinearLayout.LayoutParams(-1, -2, 1);
		param_edt_model.leftMargin = 30;
		edt_model.setLayoutParams(param_edt_model);

		LinearLayout layout_flow = new LinearLayout(activity);
		android.widget.LinearLayout.LayoutParams param_for_flow = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param_for_flow.topMargin = 20;
		layout_flow.setLayoutParams(param_for_flow);
		layout_flow.setOrientation(LinearLayout.HORIZONTAL);
		TextView txv_flow = new TextView(activity);
		txv_flow.setText("流量:");
		android.widget.LinearLayout.LayoutParams txv_flow_param = new android.widget.LinearLayout.LayoutParams(-2, -2);
		txv_flow.setLayoutParams(txv_flow_param);
		txv_flow.setTextColor(getResources().getColor(R.color.black));
		txv_flow.setTextSize(14);
		EditText edt_flow = new EditText(activity);
		edt_flow.setSingleLine();
		edt_flow.setTextColor(getResources().getColor(R.color.black));
		edt_flow.setTextSize(14);

		edt_flow.setTag(pumpType + "流量");
		// Accepts digits only and requests the numeric keypad; see NumericKeyListener.
		edt_flow.setKeyListener(new NumericKeyListener());

		// Four characters at most, so flow can be typed up to 9999.
		edt_flow.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		edt_flow.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_box));
		android.widget.LinearLayout.LayoutParams edt_flow_param = new android.widget.LinearLayout.LayoutParams(-1, -2, 1);
		edt_flow_param.leftMargin = 30;
		edt_flow.setLayoutParams(edt_flow_param);
		TextView txv_flow_measure_unit = new TextView(activity);
		txv_flow_measure_unit.setText("m^3/h");
		txv_flow_measure_unit.setTextColor(getResources().getColor(R.color.black));
		txv_flow_measure_unit.setTextSize(14);
		android.widget.LinearLayout.LayoutParams txv_flow_measure_param = new android.widget.LinearLayout.LayoutParams(-2, -2);
		txv_flow_measure_unit.setLayoutParams(txv_flow_measure_param);

		LinearLayout layout_lift = new LinearLayout(activity);
		android.widget.LinearLayout.LayoutParams param_for_lift = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param_for_lift.topMargin = 20;
		layout_lift.setLayoutParams(param_for_lift);
		layout_lift.setOrientation(LinearLayout.HORIZONTAL);

		// The last row differs by type: a cooling tower gets capacity and quantity, every other
		// type gets lift, in-use count and spare count. The final input of this row is what ends
		// the slot-1 scan in the getDataFor* methods: 数量 for 冷却塔 and 备 for the rest.
		if (pumpType.equals("冷却塔")) {
			TextView txv_capacity = new TextView(activity);
			txv_capacity.setText("能力:");
			txv_capacity.setLayoutParams(txv_flow_param);
			txv_capacity.setTextColor(getResources().getColor(R.color.black));
			txv_capacity.setTextSize(14);
			EditText edt_capacity = new EditText(activity);
			edt_capacity.setSingleLine();
			edt_capacity.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_box));
			edt_capacity.setTextColor(getResources().getColor(R.color.black));
			edt_capacity.setTextSize(14);
			edt_capacity.setTag(pumpType + "能力");
			// 数字键盘
			edt_capacity.setKeyListener(new NumericKeyListener());
			// Capacity is limited to four characters, up to 9999.
			edt_capacity.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
			android.widget.LinearLayout.LayoutParams capacity_param = new android.widget.LinearLayout.LayoutParams(-1, -2, 1);
			capacity_param.leftMargin = 30;
			edt_capacity.setLayoutParams(capacity_param);
			TextView txv_quantity = new TextView(activity);
			txv_quantity.setText("数量:");
			android.widget.LinearLayout.LayoutParams quantity_param = new android.widget.LinearLayout.LayoutParams(-2, -2);
			quantity_param.leftMargin = 20;
			txv_quantity.setLayoutParams(quantity_param);
			txv_quantity.setTextColor(getResources().getColor(R.color.black));
			txv_quantity.setTextSize(14);
			EditText edt_quantity = new EditText(activity);
			edt_quantity.setSingleLine();
			edt_quantity.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_box));
			edt_quantity.setTextColor(getResources().getColor(R.color.black));
			edt_quantity.setTextSize(14);

			edt_quantity.setTag(pumpType + "数量");
			edt_quantity.setKeyListener(new NumericKeyListener());

			// 数量限制不得超过两位
			edt_quantity.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
			android.widget.LinearLayout.LayoutParams edt_quantity_param = new android.widget.LinearLayout.LayoutParams(-1, -2, 1);
			edt_quantity_param.leftMargin = 10;
			edt_quantity.setLayoutParams(edt_quantity_param);
			layout_lift.addView(txv_capacity);
			layout_lift.addView(edt_capacity);
			layout_lift.addView(txv_quantity);
			layout_lift.addView(edt_quantity);
		} else {
			TextView txv_lift = new TextView(activity);
			txv_lift.setText("扬程:");
			txv_lift.setTextColor(getResources().getColor(R.color.black));
			txv_lift.setTextSize(14);
			android.widget.LinearLayout.LayoutParams param_txv_lift = new android.widget.LinearLayout.LayoutParams(-2, -2);
			txv_lift.setLayoutParams(param_txv_lift);
			EditText edt_lift = new EditText(activity);
			edt_lift.setSingleLine();
			edt_lift.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_box));
			edt_lift.setTextColor(getResources().getColor(R.color.black));
			edt_lift.setTextSize(14);
			edt_lift.setTag(pumpType + "扬程");
			// 数字键盘
			edt_lift.setKeyListener(new NumericKeyListener());
			// Lift is limited to three characters, so at most 999 m.
			edt_lift.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
			android.widget.LinearLayout.LayoutParams param_edt_lift = new android.widget.LinearLayout.LayoutParams(-1, -2, 1);
			param_edt_lift.leftMargin = 30;
			edt_lift.setLayoutParams(param_edt_lift);
			TextView txv_lift_measure_unit = new TextView(activity);
			txv_lift_measure_unit.setText("m;");
			txv_lift_measure_unit.setLayoutParams(txv_flow_measure_param);
			txv_lift_measure_unit.setTextColor(getResources().getColor(R.color.black));
			txv_lift_measure_unit.setTextSize(14);

			EditText edt_quantity = new EditText(activity);
			edt_quantity.setSingleLine();
			edt_quantity.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_box));
			edt_quantity.setTextColor(getResources().getColor(R.color.black));
			edt_quantity.setTextSize(14);
			// The 用 field is the in-use count; the traversal stores it as the entity's quantity.
			edt_quantity.setTag(pumpType + "用");
			// 数字键盘
			edt_quantity.setKeyListener(new NumericKeyListener());
			edt_quantity.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
			android.widget.LinearLayout.LayoutParams param_edt_quantity = new android.widget.LinearLayout.LayoutParams(-1, -2, 1);
			param_edt_quantity.leftMargin = 20;
			edt_quantity.setLayoutParams(param_edt_quantity);
			TextView txv_use_measure = new TextView(activity);
			txv_use_measure.setText("用");
			txv_use_measure.setLayoutParams(txv_flow_measure_param);
			txv_use_measure.setTextColor(getResources().getColor(R.color.black));
			txv_use_measure.setTextSize(14);
			EditText edt_spare = new EditText(activity);
			edt_spare.setSingleLine();
			edt_spare.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_box));
			edt_spare.setTextColor(getResources().getColor(R.color.black));
			edt_spare.setTextSize(14);
			// The 备 field is the spare count, stored as the entity's device field. It is the last
			// input in this card's tree order.
			edt_spare.setTag(pumpType + "备");

			edt_spare.setKeyListener(new NumericKeyListener());
			edt_spare.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
			android.widget.LinearLayout.LayoutParams param_edt_spare = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			param_edt_spare.leftMargin = 20;
			edt_spare.setLayoutParams(param_edt_spare);
			TextView txv_spare = new TextView(activity);
			txv_spare.setText("备");
			txv_spare.setLayoutParams(txv_flow_measure_param);
			txv_spare.setTextColor(getResources().getColor(R.color.black));
			txv_spare.setTextSize(14);
			layout_lift.addView(txv_lift);
			layout_lift.addView(edt_lift);
			layout_lift.addView(txv_lift_measure_unit);
			layout_lift.addView(edt_quantity);
			layout_lift.addView(txv_use_measure);
			layout_lift.addView(edt_spare);
			layout_lift.addView(txv_spare);

		}

		// The order of these addView calls sets the depth-first order that the traversals see:
		// title, manufacturer, model, flow, then the last row. The getDataFor* scans depend on the
		// last row's final input coming last.
		layout_title.addView(txv_pumpType);
		layout_title.addView(txv_pump_Type);
		layout_title.addView(btn_delete);

		layout.addView(layout_title);

		layout_manufactor.addView(txv_manufactor);
		layout_manufactor.addView(edt_manufactor);
		layout.addView(layout_manufactor);

		layout_model.addView(txv_model);
		layout_model.addView(edt_model);
		layout.addView(layout_model);

		layout_flow.addView(txv_flow);
		layout_flow.addView(edt_flow);
		layout_flow.addView(txv_flow_measure_unit);
		layout.addView(layout_flow);
		layout.addView(layout_lift);

		return layout;
	}

	// 根据TextView中的泵名称统计各类泵的数量
	private void doView(View subView) {
		// Only a view whose text equals a type name counts. Labels such as "泵类型:" carry a colon
		// and never match. Example: two 热源泵 cards and one 冷却塔 card give sub_RYPumpNum 2 and
		// sub_LQTPumpNum 1.
		if (subView instanceof TextView) {
			TextView rhs_txv_tag = (TextView) subView;
			if (rhs_txv_tag.getText().toString().equals("热回收泵")) {
				sub_RHSPumpNum++;
			}
			if (rhs_txv_tag.getText().toString().equals("使用泵")) {
				sub_SYPumpNum++;
			}
			if (rhs_txv_tag.getText().toString().equals("冷却塔")) {
				sub_LQTPumpNum++;
			}
			if (rhs_txv_tag.getText().toString().equals("热源泵")) {
				sub_RYPumpNum++;
			}
		}

	}

	/**
	 * 根据泵类型添加相应的泵
	 * 
	 * @param title_text 泵类型
	 */
	private void setBigUnitEquipmentValue(String title_text) {
		// Cards are added to the end of this container with a 12-pixel top margin, so on-screen
		// order is adding order, and that order decides which numbered slot each card fills.
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_bigUnit_add_equipment);
		android.widget.LinearLayout.LayoutParams params_for_pumpType = new android.widget.LinearLayout.LayoutParams(-1, -2);
		params_for_pumpType.setMargins(0, 12, 0, 0);

		layout.addView(buildViewForBigUnit(title_text), params_for_pumpType);
	}

	public BigUnitEntity getDataForBigUnit() {
		// Null until validateView has run.
		return dataForBigUnit;
	}

	/**
	 * Fills cooling-tower slots 1 and 2. traversalViewForLQT returns one entity per visited view
	 * with at most one field taken from that view, in tree order. Pass 0 copies fields from the
	 * start of the list until it meets an entity that has an amount, the last input of the first
	 * card, and records that index in number. Pass 1 copies every later entity into slot 2. Passes
	 * beyond i == 1 do nothing.
	 */
	public void getDataForLQTPump(ViewGroup allViewGroup) {
		// The empty list created here is immediately replaced by the shared listLQT that the
		// traversal returns.
		ArrayList<LQTPumpEntity> arrayList_for_LQT = new ArrayList<LQTPumpEntity>();
		arrayList_for_LQT = traversalViewForLQT(allViewGroup);
		// The count from the preceding traversalView sets how many passes run; zero leaves every
		// cooling-tower slot unset.
		if (sub_LQTPumpNum != 0) {
			int number = 0;
			for (int i = 0; i < sub_LQTPumpNum; i++) {
				if (i == 0) {
					for (int j = 0; j < arrayList_for_LQT.size(); j++) {
						// Every entity in the range is tried against each field check, so slot 1
						// takes whatever values pass the != "" tests among the first card's
						// entities.
						if (arrayList_for_LQT.get(j).getPumpLQT() != "") {
							dataForBigUnit.setPumpLQT1("冷却塔1");
						}
						if (arrayList_for_LQT.get(j).getManufactorLQT() != "") {
							dataForBigUnit.setManufactorLQT1(arrayList_for_LQT.get(j).getManufactorLQT());
						}
						if (arrayList_for_LQT.get(j).getModelLQT() != "") {
							dataForBigUnit.setModelLQT1(arrayList_for_LQT.get(j).getModelLQT());
						}
						if (arrayList_for_LQT.get(j).getFlowLQT() != "") {
							dataForBigUnit.setFlowLQT1(arrayList_for_LQT.get(j).getFlowLQT());
						}
						if (arrayList_for_LQT.get(j).getAbilityLQT() != "") {
							dataForBigUnit.setAbilityLQT1(arrayList_for_LQT.get(j).getAbilityLQT());
						}
						if (arrayList_for_LQT.get(j).getAmountLQT() != "") {
							dataForBigUnit.setAmountLQT1(arrayList_for_LQT.get(j).getAmountLQT());
							// Storing j lets pass 1 start just after the first card's amount
							// field.
							number = j;
							break;
						}
					}
				}
				if (i == 1) {
					// Slot 2 has no break and reads to the end of the list, which after the first
					// card holds only the second card (there are at most two).
					for (int j = number + 1; j < arrayList_for_LQT.size(); j++) {
						if (arrayList_for_LQT.get(j).getPumpLQT() != "") {
							dataForBigUnit.setPumpLQT2("冷却塔2");
						}
						if (arrayList_for_LQT.get(j).getManufactorLQT() != "") {
							dataForBigUnit.setManufactorLQT2(arrayList_for_LQT.get(j).getManufactorLQT());
						}
						if (arrayList_for_LQT.get(j).getModelLQT() != "") {
							dataForBigUnit.setModelLQT2(arrayList_for_LQT.get(j).getModelLQT());
						}
						if (arrayList_for_LQT.get(j).getFlowLQT() != "") {
							dataForBigUnit.setFlowLQT2(arrayList_for_LQT.get(j).getFlowLQT());
						}
						if (arrayList_for_LQT.get(j).getAbilityLQT() != "") {
							dataForBigUnit.setAbilityLQT2(arrayList_for_LQT.get(j).getAbilityLQT());
						}
						if (arrayList_for_LQT.get(j).getAmountLQT() != "") {
							dataForBigUnit.setAmountLQT2(arrayList_for_LQT.get(j).getAmountLQT());
						}
					}
				}
			}
		}

	}

	/**
	 * Same scan as the cooling-tower method for up to two heat-recovery cards. Here the spare (备)
	 * value, stored as the device field, is the last input of a card and ends slot 1.
	 */
	public void getDataForRHSPump(ViewGroup allViewGroup) {
		ArrayList<RHSPumpEntity> rhs = new ArrayList<RHSPumpEntity>();
		// Replaced by the shared listRHS that the traversal fills.
		rhs = traversalViewForRHS(allViewGroup);
		int number = 0;

		if (sub_RHSPumpNum != 0) {
			for (int i = 0; i < sub_RHSPumpNum; i++) {
				if (i == 0) {
					for (int j = 0; j < rhs.size(); j++) {
						if (rhs.get(j).getPumpRHS() != "") {
							dataForBigUnit.setPumpRHS1("热回收泵1");
						}
						if (rhs.get(j).getManufactorRHS() != "") {
							dataForBigUnit.setManufactorRHS1(rhs.get(j).getManufactorRHS());
						}
						if (rhs.get(j).getModelRHS() != "") {
							dataForBigUnit.setModelRHS1(rhs.get(j).getModelRHS());
						}
						if (rhs.get(j).getFlowRHS() != "") {
							dataForBigUnit.setFlowRHS1(rhs.get(j).getFlowRHS());
						}
						if (rhs.get(j).getLiftRHS() != "") {
							dataForBigUnit.setLiftRHS1(rhs.get(j).getLiftRHS());
						}
						if (rhs.get(j).getQuantityRHS() != "") {
							dataForBigUnit.setQuantityRHS1(rhs.get(j).getQuantityRHS());
						}
						if (rhs.get(j).getDeviceRHS() != "") {
							dataForBigUnit.setDeviceRHS1(rhs.get(j).getDeviceRHS());
							// Marks where slot 2 begins: the entry right after the first card's
							// spare field.
							number = j;
							break;
						}
					}
				}
				if (i == 1) {
					// Slot 2 reads from just past the first card to the end of the list with no
					// break.
					for (int j = number + 1; j < rhs.size(); j++) {
						if (rhs.get(j).getPumpRHS() != "") {
							dataForBigUnit.setPumpRHS2("热回收泵2");
						}
						if (rhs.get(j).getManufactorRHS() != "") {
							dataForBigUnit.setManufactorRHS2(rhs.get(j).getManufactorRHS());
						}
						if (rhs.get(j).getModelRHS() != "") {
							dataForBigUnit.setModelRHS2(rhs.get(j).getModelRHS());
						}
						if (rhs.get(j).getFlowRHS() != "") {
							dataForBigUnit.setFlowRHS2(rhs.get(j).getFlowRHS());
						}
						if (rhs.get(j).getLiftRHS() != "") {
							dataForBigUnit.setLiftRHS2(rhs.get(j).getLiftRHS());
						}
						if (rhs.get(j).getQuantityRHS() != "") {
							dataForBigUnit.setQuantityRHS2(rhs.get(j).getQuantityRHS());
						}
						if (rhs.get(j).getDeviceRHS() != "") {
							dataForBigUnit.setDeviceRHS2(rhs.get(j).getDeviceRHS());
						}
					}
				}
			}
		}

	}

	/**
	 * Three-slot version for heat-source cards, since the dialog allows three. Slots 1 and 2 each
	 * stop at a card's spare (device) field and record its index; slot 3 takes everything after
	 * the second card.
	 */
	public void getDataForRYPump(ViewGroup allViewGroup) {
		ArrayList<RYPumpEntity> ry = new ArrayList<RYPumpEntity>();
		ry = traversalViewForRY(allViewGroup);
		int number = 0;
		if (sub_RYPumpNum != 0) {
			for (int i = 0; i < sub_RYPumpNum; i++) {
				if (i == 0) {
					for (int j = 0; j < ry.size(); j++) {
						if (ry.get(j).getPumpRY() != "") {
							dataForBigUnit.setPumpRY1("热源泵1");
						}
						if (ry.get(j).getManufactorRY() != "") {
							dataForBigUnit.setManufactorRY1(ry.get(j).getManufactorRY());
						}
						if (ry.get(j).getModelRY() != "") {
							dataForBigUnit.setModelRY1(ry.get(j).getModelRY());
						}
						if (ry.get(j).getFlowRY() != "") {
							dataForBigUnit.setFlowRY1(ry.get(j).getFlowRY());
						}
						if (ry.get(j).getLiftRY() != "") {
							dataForBigUnit.setLiftRY1(ry.get(j).getLiftRY());
						}
						if (ry.get(j).getQuantityRY() != "") {
							dataForBigUnit.setQuantityRY1(ry.get(j).getQuantityRY());
						}
						if (ry.get(j).getDeviceRY() != "") {
							dataForBigUnit.setDeviceRY1(ry.get(j).getDeviceRY());
							number = j;
							break;
						}
					}
				}
				if (i == 1) {
					for (int j = number + 1; j < ry.size(); j++) {
						if (ry.get(j).getPumpRY() != "") {
							dataForBigUnit.setPumpRY2("热源泵2");
						}
						if (ry.get(j).getManufactorRY() != "") {
							dataForBigUnit.setManufactorRY2(ry.get(j).getManufactorRY());
						}
						if (ry.get(j).getModelRY() != "") {
							dataForBigUnit.setModelRY2(ry.get(j).getModelRY());
						}
						if (ry.get(j).getFlowRY() != "") {
							dataForBigUnit.setFlowRY2(ry.get(j).getFlowRY());
						}
						if (ry.get(j).getLiftRY() != "") {
							dataForBigUnit.setLiftRY2(ry.get(j).getLiftRY());
						}
						if (ry.get(j).getQuantityRY() != "") {
							dataForBigUnit.setQuantityRY2(ry.get(j).getQuantityRY());
						}
						if (ry.get(j).getDeviceRY() != "") {
							dataForBigUnit.setDeviceRY2(ry.get(j).getDeviceRY());
							// Updating number here moves slot 3's start past the second card.
							number = j;
							break;
						}
					}
				}
				if (i == 2) {
					// Slot 3 has no break and scans to the end of the list.
					for (int j = number + 1; j < ry.size(); j++) {
						if (ry.get(j).getPumpRY() != "") {
							dataForBigUnit.setPumpRY3("热源泵3");
						}
						if (ry.get(j).getManufactorRY() != "") {
							dataForBigUnit.setManufactorRY3(ry.get(j).getManufactorRY());
						}
						if (ry.get(j).getModelRY() != "") {
							dataForBigUnit.setModelRY3(ry.get(j).getModelRY());
						}
						if (ry.get(j).getFlowRY() != "") {
							dataForBigUnit.setFlowRY3(ry.get(j).getFlowRY());
						}
						if (ry.get(j).getLiftRY() != "") {
							dataForBigUnit.setLiftRY3(ry.get(j).getLiftRY());
						}
						if (ry.get(j).getQuantityRY() != "") {
							dataForBigUnit.setQuantityRY3(ry.get(j).getQuantityRY());
						}
						if (ry.get(j).getDeviceRY() != "") {
							dataForBigUnit.setDeviceRY3(ry.get(j).getDeviceRY());
						}
					}
				}
			}
		}

	}

	/**
	 * Three-slot version for using-pump cards, with the same stop-at-spare rule as the heat-source
	 * method.
	 */
	public void getDataForSYPump(ViewGroup allViewGroup) {
		ArrayList<SYPumpEntity> sy = new ArrayList<SYPumpEntity>();
		sy = traversalViewForSY(allViewGroup);
		int number = 0;
		if (sub_SYPumpNum != 0) {
			for (int i = 0; i < sub_SYPumpNum; i++) {
				if (i == 0) {
					for (int j = 0; j < sy.size(); j++) {
						if (sy.get(j).getPumpSY() != "") {
							dataForBigUnit.setPumpSY1("使用泵1");
						}
						if (sy.get(j).getManufactorSY() != "") {
							dataForBigUnit.setManufactorSY1(sy.get(j).getManufactorSY());
						}
						if (sy.get(j).getModelSY() != "") {
							dataForBigUnit.setModelSY1(sy.get(j).getModelSY());
						}
						if (sy.get(j).getFlowSY() != "") {
							dataForBigUnit.setFlowSY1(sy.get(j).getFlowSY());
						}
						if (sy.get(j).getLiftSY() != "") {
							dataForBigUnit.setLiftSY1(sy.get(j).getLiftSY());
						}
						if (sy.get(j).getQuantitySY() != "") {
							dataForBigUnit.setQuantitySY1(sy.get(j).getQuantitySY());
						}
						if (sy.get(j).getDeviceSY() != "") {
							dataForBigUnit.setDeviceSY1(sy.get(j).getDeviceSY());
							number = j;
							break;
						}
					}
				}
				if (i == 1) {
					for (int j = number + 1; j < sy.size(); j++) {
						if (sy.get(j).getPumpSY() != "") {
							dataForBigUnit.setPumpSY2("使用泵2");
						}
						if (sy.get(j).getManufactorSY() != "") {
							dataForBigUnit.setManufactorSY2(sy.get(j).getManufactorSY());
						}
						if (sy.get(j).getModelSY() != "") {
							dataForBigUnit.setModelSY2(sy.get(j).getModelSY());
						}
						if (sy.get(j).getFlowSY() != "") {
							dataForBigUnit.setFlowSY2(sy.get(j).getFlowSY());
						}
						if (sy.get(j).getLiftSY() != "") {
							dataForBigUnit.setLiftSY2(sy.get(j).getLiftSY());
						}
						if (sy.get(j).getQuantitySY() != "") {
							dataForBigUnit.setQuantitySY2(sy.get(j).getQuantitySY());
						}
						if (sy.get(j).getDeviceSY() != "") {
							dataForBigUnit.setDeviceSY2(sy.get(j).getDeviceSY());
							// Moves the start of slot 3 past the second using-pump card.
							number = j;
							break;
						}
					}
				}
				if (i == 2) {
					// The final slot reads to the end of the list with no break.
					for (int j = number + 1; j < sy.size(); j++) {
						if (sy.get(j).getPumpSY() != "") {
							dataForBigUnit.setPumpSY3("使用泵3");
						}
						if (sy.get(j).getManufactorSY() != "") {
							dataForBigUnit.setManufactorSY3(sy.get(j).getManufactorSY());
						}
						if (sy.get(j).getModelSY() != "") {
							dataForBigUnit.setModelSY3(sy.get(j).getModelSY());
						}
						if (sy.get(j).getFlowSY() != "") {
							dataForBigUnit.setFlowSY3(sy.get(j).getFlowSY());
						}
						if (sy.get(j).getLiftSY() != "") {
							dataForBigUnit.setLiftSY3(sy.get(j).getLiftSY());
						}
						if (sy.get(j).getQuantitySY() != "") {
							dataForBigUnit.setQuantitySY3(sy.get(j).getQuantitySY());
						}
						if (sy.get(j).getDeviceSY() != "") {
							dataForBigUnit.setDeviceSY3(sy.get(j).getDeviceSY());
						}
					}
				}
			}
		}

	}

	/**
	 * Concatenates the last four characters of the device id with the last four digits of the
	 * current millisecond clock, giving eight characters. Example: an id ending "ab12" at a time
	 * ending 6789 gives "ab126789". A device id shorter than four characters makes substring
	 * throw.
	 */
	public String getNowDateAsIdentityCode() {
		DeviceIdHelper helper = new DeviceIdHelper(activity);
		String curTime = String.valueOf(System.currentTimeMillis());
		// The millisecond count has far more than four digits, so this cut is always in range; its
		// last four digits repeat every 10000 ms, i.e. every 10 seconds.
		curTime = curTime.substring(curTime.length() - 4, curTime.length());
		String deviceID = helper.getDeviceUniqueId();
		String deviceIDLastFourNumber = deviceID.substring(deviceID.length() - 4, deviceID.length());
		return (deviceIDLastFourNumber + curTime);
	}

	/**
	 * Adds barcode, phone, logged-in person id, address, owner, remark, time stamp, coordinates
	 * and identity code to the entity that validateView built, then submits it. The result is the
	 * controller's ResultHolder; the one created on the next line is only a placeholder that gets
	 * replaced.
	 */
	@Override
	public ResultHolder getPwdResult(PwdEntity pwdEntity, LocationEntity lacationEntity, boolean isPencil) {
		ResultHolder pwdResult = new ResultHolder();
		dataForBigUnit.setBarcode(pwdEntity.stripeCode);
		dataForBigUnit.setPhone(pwdEntity.phone);
		// The person id comes from the stored login result, looked up with the activity as
		// Context.
		dataForBigUnit.setPersonId(LoginResultStore.getLoginResult((Context) activity).personId);
		dataForBigUnit.setProvince(lacationEntity.getProvince());
		dataForBigUnit.setCity(lacationEntity.getCity());
		dataForBigUnit.setRegion(lacationEntity.getDistrict());
		dataForBigUnit.setStreet(pwdEntity.street);
		dataForBigUnit.setProjectName(pwdEntity.projectName);
		dataForBigUnit.setIndustry(pwdEntity.industry);
		dataForBigUnit.setManager(pwdEntity.ownerName);
		dataForBigUnit.setManagerPhone(pwdEntity.ownerPhone);
		// Power state and use area are written again with the values validateView already stored.
		dataForBigUnit.setPowered(isPowerUp);
		dataForBigUnit.setRemark(pwdEntity.remark);
		dataForBigUnit.setSearchDate(AppUtil.getDateTimeStamp());
		dataForBigUnit.setUsedArea(useAreaForBigUnit);
		// Besides the resolved province and city, the location's own province and city go into the
		// backup fields.
		dataForBigUnit.setBakProvince(lacationEntity.getProvince_loc());
		dataForBigUnit.setBakCity(lacationEntity.getCity_loc());
		// Coordinates are stored as decimal strings produced by Double.toString.
		dataForBigUnit.setLongitude(Double.toString(lacationEntity.getmLongitude()));
		dataForBigUnit.setLatitude(Double.toString(lacationEntity.getmLatitude()));
		dataForBigUnit.setIdentityCode(getNowDateAsIdentityCode());
		// The GPS, base-station and Wi-Fi locations go to the controller as separate arguments,
		// along with the isPencil flag.
		pwdResult = controller.submitBigUnitInfo(dataForBigUnit, lacationEntity.getmGpsLocation(), lacationEntity.getmBaseLocation(), lacationEntity.getmWifiLocation(), isPencil);
		return pwdResult;
	}

	/**
	 * Same filling and submit, but on a caller-supplied entity. It leaves dataForBigUnit alone,
	 * does not need validateView, and does not set the power or use-area fields.
	 */
	public ResultHolder getPwdResult(PwdEntity pwdEntity, LocationEntity lacationEntity, boolean isPencil, BigUnitEntity info) {
		ResultHolder pwdResult = new ResultHolder();
		info.setBarcode(pwdEntity.stripeCode);
		info.setPhone(pwdEntity.phone);
		info.setPersonId(LoginResultStore.getLoginResult((Context) activity).personId);
		info.setProvince(lacationEntity.getProvince());
		info.setCity(lacationEntity.getCity());
		info.setRegion(lacationEntity.getDistrict());
		info.setStreet(pwdEntity.street);
		info.setProjectName(pwdEntity.projectName);
		info.setIndustry(pwdEntity.industry);
		info.setManager(pwdEntity.ownerName);
		info.setManagerPhone(pwdEntity.ownerPhone);
		info.setRemark(pwdEntity.remark);
		info.setSearchDate(AppUtil.getDateTimeStamp());
		info.setBakProvince(lacationEntity.getProvince_loc());
		info.setBakCity(lacationEntity.getCity_loc());
		info.setLongitude(Double.toString(lacationEntity.getmLongitude()));
		info.setLatitude(Double.toString(lacationEntity.getmLatitude()));
		info.setIdentityCode(getNowDateAsIdentityCode());
		pwdResult = controller.submitBigUnitInfo(info, lacationEntity.getmGpsLocation(), lacationEntity.getmBaseLocation(), lacationEntity.getmWifiLocation(), isPencil);
		return pwdResult;
	}

	@Override
	public void hideView() {
		// GONE also frees the panel's layout space. layout_bigUnit is set by initView, so that
		// must have run.
		layout_bigUnit.setVisibility(View.GONE);
	}

	@Override
	public void initView() {
		// initView must run before the other methods, because it assigns layout_bigUnit,
		// useArea_edit and pumpTypeItems. The resource strings have to equal the four type names
		// that PumpTypeSelectListener checks, or picking them adds nothing.
		layout_bigUnit = findViewById(R.id.Layout_bigUnit);
		useArea_edit = (EditText) findViewById(R.id.edit_input_Usearea);
		pumpTypeItems = getResources().getStringArray(R.array.bigunit_pumpType);
		Button btn_add_pumpType = (Button) findViewById(R.id.bt_bigUnit_add_equipment);
		btn_add_pumpType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog;
				// Each click builds a fresh dialog; setItems passes the chosen index to
				// PumpTypeSelectListener.
				dialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
				dialog.setTitle(getString(R.string.bigunit_pumpType));
				dialog.setItems(pumpTypeItems, new PumpTypeSelectListener());
				// The dialog from create() is discarded; show() builds and displays its own.
				dialog.create();
				dialog.show();
			}
		});
		CheckBox checkBox_for_ispowerup = (CheckBox) findViewById(R.id.checkbox_bigunit_is_power_up);
		checkBox_for_ispowerup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isPowerUp = isChecked;

			}
		});

	}

	@Override
	public void showView() {
		layout_bigUnit.setVisibility(View.VISIBLE);
	}

	/**
	 * 遍历整个ViewTree
	 * 
	 * @param allViewGroup
	 */
	public void traversalView(ViewGroup allViewGroup) {
		// Depth-first walk: containers recurse and leaf views go to doView. doView only
		// increments, so the caller has to zero the sub_ counters first.
		int childCount = allViewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View subView = allViewGroup.getChildAt(i);
			if (subView instanceof ViewGroup) {
				traversalView((ViewGroup) subView);
			} else {
				doView(subView);
			}
		}
	}

	/**
	 * Flattens the tree into listLQT. It creates a new entity for every child at every level,
	 * containers included. A child container's entities are appended before the container's own
	 * empty entity, so a title row of three views adds three entries and then one for the row.
	 * Each leaf entity holds at most one field, the one matching that view.
	 */
	public ArrayList<LQTPumpEntity> traversalViewForLQT(ViewGroup allViewGroup) {
		int childCount = allViewGroup.getChildCount();
		LQTPumpEntity lqt;
		for (int i = 0; i < childCount; i++) {
			lqt = new LQTPumpEntity();
			View subView = allViewGroup.getChildAt(i);
			if (subView instanceof ViewGroup) {
				// The recursive call's return value is ignored because it appends to the same
				// listLQT.
				traversalViewForLQT((ViewGroup) subView);
			} else {
				if (subView instanceof TextView) {
					TextView lqt_txv_pump = (TextView) subView;
					if (lqt_txv_pump.getText().toString().equals("冷却塔")) {
						lqt.setPumpLQT(lqt_txv_pump.getText().toString());
					}
				}
				if (subView instanceof EditText) {
					EditText lqt_edt_tag = (EditText) subView;
					// Every EditText under the container has to carry a tag; an untagged one would
					// make getTag() return null, and calling equals on it would throw.
					if (lqt_edt_tag.getTag().equals("冷却塔厂家")) {
						lqt.setManufactorLQT(lqt_edt_tag.getText().toString());
					} else if (lqt_edt_tag.getTag().equals("冷却塔型号")) {
						lqt.setModelLQT(lqt_edt_tag.getText().toString());
					} else if (lqt_edt_tag.getTag().equals("冷却塔流量")) {
						lqt.setFlowLQT(lqt_edt_tag.getText().toString());
					} else if (lqt_edt_tag.getTag().equals("冷却塔能力")) {
						lqt.setAbilityLQT(lqt_edt_tag.getText().toString());
					} else if (lqt_edt_tag.getTag().equals("冷却塔数量")) {
						lqt.setAmountLQT(lqt_edt_tag.getText().toString());
					}
				}
			}
			// An entity is appended even when nothing matched, so the list has one entry per
			// visited view.
			listLQT.add(lqt);
		}
		return listLQT;
	}

	/**
	 * Same flattening into listRHS, matching the 热回收泵 label and its tags (厂家, 型号, 流量, 扬程, 用, 备).
	 */
	public ArrayList<RHSPumpEntity> traversalViewForRHS(ViewGroup allViewGroup) {
		int childCount = allViewGroup.getChildCount();
		RHSPumpEntity recovery;

		for (int i = 0; i < childCount; i++) {
			recovery = new RHSPumpEntity();
			View subView = allViewGroup.getChildAt(i);
			if (subView instanceof ViewGroup) {
				// Appends into the shared listRHS; the returned reference is the same list.
				traversalViewForRHS((ViewGroup) subView);
			} else {
				if (subView instanceof TextView) {
					TextView rhs_txv_pump = (TextView) subView;
					if (rhs_txv_pump.getText().toString().equals("热回收泵")) {
						recovery.setPumpRHS(rhs_txv_pump.getText().toString());
						Log.i("DATA", "获得泵类型");
					}
				}
				if (subView instanceof EditText) {
					EditText recovery_edt_tag = (EditText) subView;
					if (recovery_edt_tag.getTag().equals("热回收泵厂家")) {
						recovery.setManufactorRHS(recovery_edt_tag.getText().toString());
					} else if (recovery_edt_tag.getTag().equals("热回收泵型号")) {
						recovery.setModelRHS(recovery_edt_tag.getText().toString());
					} else if (recovery_edt_tag.getTag().equals("热回收泵流量")) {
						recovery.setFlowRHS(recovery_edt_tag.getText().toString());
					} else if (recovery_edt_tag.getTag().equals("热回收泵扬程")) {
						recovery.setLiftRHS(recovery_edt_tag.getText().toString());
					} else if (recovery_edt_tag.getTag().equals("热回收泵用")) {
						recovery.setQuantityRHS(recovery_edt_tag.getText().toString());
					} else if (recovery_edt_tag.getTag().equals("热回收泵备")) {
						recovery.setDeviceRHS(recovery_edt_tag.getText().toString());
					}
				}
			}
			// Empty entities are kept too, so the index positions follow view order exactly.
			listRHS.add(recovery);
		}
		return listRHS;
	}

	/**
	 * Same flattening into listRY for 热源泵 cards.
	 */
	public ArrayList<RYPumpEntity> traversalViewForRY(ViewGroup allViewGroup) {
		int childCount = allViewGroup.getChildCount();
		RYPumpEntity source;
		for (int i = 0; i < childCount; i++) {
			source = new RYPumpEntity();
			View subView = allViewGroup.getChildAt(i);
			if (subView instanceof ViewGroup) {
				traversalViewForRY((ViewGroup) subView);
			} else {
				if (subView instanceof TextView) {
					TextView ry_txv_pump = (TextView) subView;
					if (ry_txv_pump.getText().toString().equals("热源泵")) {
						source.setPumpRY(ry_txv_pump.getText().toString());
					}
				}
				if (subView instanceof EditText) {
					EditText source_edt_tag = (EditText) subView;
					if (source_edt_tag.getTag().equals("热源泵厂家")) {
						source.setManufactorRY(source_edt_tag.getText().toString());
					} else if (source_edt_tag.getTag().equals("热源泵型号")) {
						source.setModelRY(source_edt_tag.getText().toString());
					} else if (source_edt_tag.getTag().equals("热源泵流量")) {
						source.setFlowRY(source_edt_tag.getText().toString());
					} else if (source_edt_tag.getTag().equals("热源泵扬程")) {
						source.setLiftRY(source_edt_tag.getText().toString());
					} else if (source_edt_tag.getTag().equals("热源泵用")) {
						source.setQuantityRY(source_edt_tag.getText().toString());
					} else if (source_edt_tag.getTag().equals("热源泵备")) {
						source.setDeviceRY(source_edt_tag.getText().toString());
					}

				}
			}
			// One entry per visited view, matched or not.
			listRY.add(source);
		}
		return listRY;

	}

	/**
	 * Same flattening into listSY for 使用泵 cards.
	 */
	public ArrayList<SYPumpEntity> traversalViewForSY(ViewGroup allViewGroup) {
		int childCount = allViewGroup.getChildCount();
		SYPumpEntity use;
		for (int i = 0; i < childCount; i++) {
			use = new SYPumpEntity();
			View subView = allViewGroup.getChildAt(i);
			if (subView instanceof ViewGroup) {
				traversalViewForSY((ViewGroup) subView);
			} else {
				if (subView instanceof TextView) {
					TextView sy_txv_pump = (TextView) subView;
					if (sy_txv_pump.getText().toString().equals("使用泵")) {
						use.setPumpSY(sy_txv_pump.getText().toString());
					}
				}
				if (subView instanceof EditText) {
					EditText use_edt_tag = (EditText) subView;
					if (use_edt_tag.getTag().equals("使用泵厂家")) {
						use.setManufactorSY(use_edt_tag.getText().toString());
					} else if (use_edt_tag.getTag().equals("使用泵型号")) {
						use.setModelSY(use_edt_tag.getText().toString());
					} else if (use_edt_tag.getTag().equals("使用泵流量")) {
						use.setFlowSY(use_edt_tag.getText().toString());
					} else if (use_edt_tag.getTag().equals("使用泵扬程")) {
						use.setLiftSY(use_edt_tag.getText().toString());
					} else if (use_edt_tag.getTag().equals("使用泵用")) {
						use.setQuantitySY(use_edt_tag.getText().toString());
					} else if (use_edt_tag.getTag().equals("使用泵备")) {
						use.setDeviceSY(use_edt_tag.getText().toString());
					}
				}
			}
			// One entry per visited view, matched or not.
			listSY.add(use);
		}
		return listSY;
	}

	/**
	 * Order matters: check inputs, reset the counters and lists, recount cards, build a fresh
	 * entity, then fill it. A false return leaves the previous entity and counts untouched.
	 */
	@Override
	public boolean validateView() {
		// Only an empty field fails; a value of spaces passes because the text is not trimmed.
		useAreaForBigUnit = useArea_edit.getText().toString();
		if (useAreaForBigUnit.isEmpty()) {
			AppUtil.showShortToast(activity, getString(R.string.barcode_info_is_incomplete));
			return false;
		}
		if (!isPowerUp) {
			Toast.makeText(activity, R.string.bigUnit_mustPowerUp, Toast.LENGTH_SHORT).show();
			return false;
		}
		// The sub_ counters have to be zeroed because traversalView only adds to them; without
		// this, a second validation would double each count.
		if (sub_LQTPumpNum != 0 || sub_RHSPumpNum != 0 || sub_RYPumpNum != 0 || sub_SYPumpNum != 0) {
			sub_SYPumpNum = 0;
			sub_RYPumpNum = 0;
			sub_RHSPumpNum = 0;
			sub_LQTPumpNum = 0;
		}
		if (!amountOfPump.isEmpty()) {
			amountOfPump.clear();
		}
		// The traversalViewFor* methods append, so the lists are emptied before being rebuilt.
		if (!listRHS.isEmpty() || !listSY.isEmpty() || !listRY.isEmpty() || !listLQT.isEmpty()) {
			listRHS.clear();
			listLQT.clear();
			listRY.clear();
			listSY.clear();
		}
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_bigUnit_add_equipment);
		// Must come before the getDataFor* calls, whose pass counts are these freshly counted sub_
		// values.
		traversalView(layout);
		amountOfPump.put("sub_LQTPumpNum", sub_LQTPumpNum);
		amountOfPump.put("sub_RHSPumpNum", sub_RHSPumpNum);
		amountOfPump.put("sub_RYPumpNum", sub_RYPumpNum);
		amountOfPump.put("sub_SYPumpNum", sub_SYPumpNum);

		// A fresh entity ensures slots filled by an earlier pass, such as a since-deleted second
		// pump, do not remain.
		dataForBigUnit = new BigUnitEntity();

		LinearLayout layout_1 = (LinearLayout) findViewById(R.id.layout_bigUnit_add_equipment);
		// Each call writes only its own type's slots, so the four calls can run in any order.
		getDataForRHSPump(layout_1);
		getDataForSYPump(layout_1);
		getDataForRYPump(layout_1);
		getDataForLQTPump(layout_1);

		dataForBigUnit.setPowered(isPowerUp);
		dataForBigUnit.setUsedArea(useAreaForBigUnit);
		return true;
	}

	/**
	 * The no-argument DigitsKeyListener accepts only the digits 0 to 9, with no sign or decimal
	 * point. Reporting TYPE_CLASS_NUMBER makes the soft keyboard show its number pad.
	 */
	class NumericKeyListener extends DigitsKeyListener {

		@Override
		public int getInputType() {
			return android.text.InputType.TYPE_CLASS_NUMBER;
		}

	}

	/**
	 * 点击会跳出一个弹出框，选择你要添加的泵类型，此类为监听类
	 */
	class PumpTypeSelectListener implements DialogInterface.OnClickListener {

		/**
		 * Holds the type picked most recently; it is overwritten on every click.
		 */
		private String title_text;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the row index in the dialog, which is the same index in pumpTypeItems.
			title_text = pumpTypeItems[which]; // 获取选中的泵类型
			// Increment first, then check the cap, and undo when over. Example: a fourth 热源泵
			// raises the count to 4, which is over 3, so it drops back to 3, a toast is shown and
			// no card is added.
			if (title_text.equals("热源泵")) {
				sourceOfHeatPumpNum++;
				if (sourceOfHeatPumpNum > 3) {
					sourceOfHeatPumpNum--;
					Toast.makeText(activity, "热源泵只能添加3个！", Toast.LENGTH_LONG).show();
					return;
				}
			} else if (title_text.equals("热回收泵")) {
				heapRecoveryPumpNum++;
				if (heapRecoveryPumpNum > 2) {
					heapRecoveryPumpNum--;
					Toast.makeText(activity, "热回收泵只能添加2个！", Toast.LENGTH_LONG).show();
					return;
				}
			} else if (title_text.equals("冷却塔")) {
				coolingTowerNum++;
				if (coolingTowerNum > 2) {
					coolingTowerNum--;
					Toast.makeText(activity, "冷却塔只能添加2个！", Toast.LENGTH_LONG).show();
					return;
				}
			} else if (title_text.equals("使用泵")) {
				usingPumpNum++;
				if (usingPumpNum > 3) {
					usingPumpNum--;
					Toast.makeText(activity, "使用泵只能添加3个！", Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				// An entry outside the four known names adds no card and changes no counter.
				return;
			}
			// Reached only when the type's count is still within its cap.
			setBigUnitEquipmentValue(title_text);

		}
	}

}
