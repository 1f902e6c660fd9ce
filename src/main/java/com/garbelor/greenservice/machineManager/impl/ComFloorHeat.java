/*
 * Drives the floor-heating section of a form: nine spinners, each backed by a string-array
 * resource, feed nine String fields that are sent with location and customer data in a
 * boot-password request. The constructor binds the views, and showView makes the section visible
 * and rebuilds every spinner, clearing the fields. Selection callbacks then store the chosen text,
 * with the first item meaning no choice. validateView reports whether all nine are set, while
 * getPwdResult sends them as they stand, nulls included.
 */
package com.garbelor.greenservice.machineManager.impl;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.machineManager.MachineBase;
import com.garbelor.greenservice.model.LocationEntity;
import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.ui.adapter.SpinnerStringsAdapter;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.AppUtil;

/**
 * 机器模型 - 地暖机
 * 
 */
public class ComFloorHeat extends MachineBase {

	/**
	 * Container of the whole section, toggled by showView and hideView. Each String field below
	 * holds the text picked in one spinner, or null while the first item is selected. The spinner
	 * that fills a field is the one its Javadoc label names, not what the field name suggests; for
	 * example, inDropHeight holds the tube spacing.
	 */
	private View layout_FloorHeat;
	/** 采暖管间距 */
	private String inDropHeight;
	/** 地面上层结构 */
	private String addCoolantWeight;
	/** 暖水管铺设方法 */
	private String ioConnectionLength;
	/** 暖气管外径 */
	private String dropHeight;
	/** 供暖形式 */
	private String tubeLength;
	/** 采暖面积 */
	private String constructionArea;
	/** 机组安装位置 */
	private String installationSite;
	/** 工程水箱容量 */
	private String matchWaterbox;
	/** 膨胀量 */
	private String diameter;
	/**
	 * No selection in this class sets this; it stays null until setOperationSite is called and is
	 * passed unchanged into the password request.
	 */
	private String operationSite;

	public void setOperationSite(String operationSite) {
		this.operationSite = operationSite;
	}

	/**
	 * Bound once in initView; their adapters and listeners are replaced on each showView.
	 */
	private Spinner spinner_heating_form;// 供暖形式
	private Spinner spinner_ground_surface_layer_structur;// 地面上层结构
	private Spinner spinner_heating_pipe_laying_method;// 铺设方法
	private Spinner spinner_floor_heating_tube_outer_diameter;// 暖气管外径
	private Spinner spinner_floor_heating_tube_spacing;// 采暖管间距
	private Spinner spinner_built_area;// 采暖面积
	private Spinner spinner_unit_installation_position;// 机组安装位置
	private Spinner spinner_engineering_tank_capacity;// 工程水箱容量
	private Spinner spinner_expansion_volume;// 膨胀量

	/** 地暖机构造函数 */
	public ComFloorHeat(Activity act) {
		super(act);
		// Views are looked up immediately, so the activity's content view must already include
		// this section's ids; otherwise these fields stay null and showView fails on them.
		initView();
	}

	@Override
	public void initView() {
		layout_FloorHeat = findViewById(R.id.layout_FloorHeat);

		spinner_heating_form = (Spinner) findViewById(R.id.spinner_heating_form);
		spinner_ground_surface_layer_structur = (Spinner) findViewById(R.id.spinner_ground_surface_layer_structur);
		spinner_heating_pipe_laying_method = (Spinner) findViewById(R.id.spinner_heating_pipe_laying_method);
		spinner_floor_heating_tube_outer_diameter = (Spinner) findViewById(R.id.spinner_floor_heating_tube_outer_diameter);
		spinner_floor_heating_tube_spacing = (Spinner) findViewById(R.id.spinner_floor_heating_tube_spacing);
		spinner_built_area = (Spinner) findViewById(R.id.spinner_built_area);
		spinner_unit_installation_position = (Spinner) findViewById(R.id.spinner_unit_installation_position);
		spinner_engineering_tank_capacity = (Spinner) findViewById(R.id.spinner_engineering_tank_capacity);
		spinner_expansion_volume = (Spinner) findViewById(R.id.spinner_expansion_volume);
	}

	@Override
	public void showView() {
		// Each call re-runs all nine init methods, which reset their fields to null and install
		// fresh adapters, so choices made before the last hide are dropped and must be picked
		// again.
		layout_FloorHeat.setVisibility(View.VISIBLE);

		initHeating_form();
		initGround_surface_layer_structur();
		initHeating_pipe_laying_method();
		initFloor_heating_tube_outer_diameter();
		initFloor_heating_tube_spacing();
		initBuilt_area();
		initFHUnit_installation_position();
		initEngineering_tank_capacity();
		initExpansion_volume();
	}

	@Override
	public void hideView() {
		layout_FloorHeat.setVisibility(View.GONE);
	}

	@Override
	public boolean validateView() {
		// All nine spinner fields must be non-null; operationSite is not checked. One toast is
		// shown however many fields are missing, and false is returned.
		boolean flag = true;
		if (inDropHeight == null || tubeLength == null || dropHeight == null
				|| matchWaterbox == null || ioConnectionLength == null
				|| diameter == null || installationSite == null
				|| constructionArea == null || addCoolantWeight == null) {
			flag = false;
			AppUtil.showShortToast(activity,
					getString(R.string.barcode_info_is_incomplete));
		}
		return flag;
	}

	@Override
	public ResultHolder getPwdResult(PwdEntity paramEntity,
			LocationEntity locationEntity, boolean clounFlag) throws Exception {
		ResultHolder result = new ResultHolder();
		// Arguments are positional: owner and project details, location values and the nine fields
		// in the order the controller expects, then an empty string, latitude and longitude turned
		// into text by concatenation, operationSite and the flag. All of these are Strings, so
		// swapping two field arguments would send a value in the wrong slot without any compile
		// error.
		result = controller.getBootPassword(paramEntity.phone, paramEntity.stripeCode, locationEntity.getmGpsLocation(),
				locationEntity.getmBaseLocation(), locationEntity.getmWifiLocation(),
				locationEntity.getProvince_loc(), locationEntity.getCity_loc(), locationEntity.getProvince(),
				locationEntity.getCity(), locationEntity.getDistrict(), paramEntity.street, paramEntity.projectName,
				paramEntity.ownerName, paramEntity.ownerPhone, paramEntity.remark, paramEntity.industry,
				ioConnectionLength, inDropHeight, dropHeight, tubeLength,
				addCoolantWeight, diameter, matchWaterbox, installationSite,
				constructionArea, "", locationEntity.getmLatitude() + "",
				locationEntity.getmLongitude() + "", operationSite, clounFlag);
		return result;
	}

	/** 供暖形式 */
	private void initHeating_form() {
		// Items come from the heating_form array, and index 0 serves as the placeholder, so the
		// array needs at least one entry.
		final String[] items = getResources().getStringArray(
				R.array.heating_form);
		// Cleared before the new adapter is set, so a value from an earlier showView cannot pass
		// validation while the spinner shows its first item.
		tubeLength = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,
				items);
		spinner_heating_form.setAdapter(adapter);
		spinner_heating_form
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 maps to null, and any other position stores the item text;
						// for example, choosing index 2 sets tubeLength to items[2].
						if (position == 0) {
							tubeLength = null;

						} else {
							tubeLength = items[position];
						}
					}

					// Left empty: the field keeps whatever was last stored.
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/** 采暖管间距 */
	private void initFloor_heating_tube_spacing() {
		final String[] items = getResources().getStringArray(
				R.array.floor_heating_tube_spacing);
		// Same pattern as above: reset to null, then the listener maps position 0 to null and
		// other positions to items[position], here storing the tube spacing in inDropHeight.
		inDropHeight = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,
				items);
		spinner_floor_heating_tube_spacing.setAdapter(adapter);
		spinner_floor_heating_tube_spacing
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position == 0) {
							inDropHeight = null;

						} else {
							inDropHeight = items[position];
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/** 膨胀量 */
	private void initExpansion_volume() {
		final String[] items = getResources().getStringArray(
				R.array.expansion_volume);
		// Expansion volume is stored in the field named diameter.
		diameter = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,
				items);
		spinner_expansion_volume.setAdapter(adapter);
		spinner_expansion_volume
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position == 0) {
							diameter = null;

						} else {
							diameter = items[position];
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/** 工程水箱容量 */
	private void initEngineering_tank_capacity() {
		// Only this spinner gets a prompt, the title Spinner shows in its dialog mode.
		spinner_engineering_tank_capacity.setPrompt(getString(R.string.tag_select_hint));
		final String[] items = getResources().getStringArray(
				R.array.engineering_tank_capacity);
		matchWaterbox = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,
				items);
		spinner_engineering_tank_capacity.setAdapter(adapter);
		spinner_engineering_tank_capacity
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position == 0) {
							matchWaterbox = null;

						} else {
							matchWaterbox = items[position];
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/** 机组安装位置 */
	private void initFHUnit_installation_position() {
		// The same unit_installation_position array is used by ComHotWater, which stores the pick
		// in a differently named field.
		final String[] items = getResources().getStringArray(
				R.array.unit_installation_position);
		installationSite = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,
				items);
		spinner_unit_installation_position.setAdapter(adapter);
		spinner_unit_installation_position
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position == 0) {
							installationSite = null;

						} else {
							installationSite = items[position];
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/** 建筑面积 */
	private void initBuilt_area() {
		final String[] items = getResources()
				.getStringArray(R.array.built_area);
		// Built area lands in constructionArea, which getPwdResult sends in the slot just before
		// the empty string.
		constructionArea = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,
				items);
		spinner_built_area.setAdapter(adapter);
		spinner_built_area
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position == 0) {
							constructionArea = null;

						} else {
							constructionArea = items[position];
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/** 采暖管外径 */
	private void initFloor_heating_tube_outer_diameter() {
		final String[] items = getResources().getStringArray(
				R.array.floor_heating_tube_outer_diameter);
		// Outer tube diameter is kept in dropHeight.
		dropHeight = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,
				items);
		spinner_floor_heating_tube_outer_diameter.setAdapter(adapter);
		spinner_floor_heating_tube_outer_diameter
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position == 0) {
							dropHeight = null;

						} else {
							dropHeight = items[position];
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/** 暖水管铺设方法 */
	private void initHeating_pipe_laying_method() {
		final String[] items = getResources().getStringArray(
				R.array.heating_pipe_laying_method);
		// Pipe laying method is kept in ioConnectionLength, the first of the nine fields in the
		// password request.
		ioConnectionLength = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,
				items);
		spinner_heating_pipe_laying_method.setAdapter(adapter);
		spinner_heating_pipe_laying_method
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position == 0) {
							ioConnectionLength = null;

						} else {
							ioConnectionLength = items[position];
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/** 地面上层结构 */
	private void initGround_surface_layer_structur() {
		final String[] items = getResources().getStringArray(
				R.array.ground_surface_layer_structur);
		// Ground surface structure is kept in addCoolantWeight; like the other eight fields, it is
		// cleared by each call to showView.
		addCoolantWeight = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,
				items);
		spinner_ground_surface_layer_structur.setAdapter(adapter);
		spinner_ground_surface_layer_structur
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position == 0) {
							addCoolantWeight = null;

						} else {
							addCoolantWeight = items[position];
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}
}
