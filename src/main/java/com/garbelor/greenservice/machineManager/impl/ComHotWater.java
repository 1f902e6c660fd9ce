/*
 * Drives the hot-water section of the same kind of form as the floor-heating class: five spinners,
 * each from a string-array resource, fill five String fields that go into the same boot-password
 * request. The constructor binds views, and showView makes the section visible and rebuilds every
 * spinner with its field cleared. Listeners store the picked text, with the first item counted as
 * no choice. validateView demands all five fields, and getPwdResult sends them with empty strings
 * in the slots this machine does not fill.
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
 * 机器模型 - 热水器
 * 
 * 
 */
public class ComHotWater extends MachineBase {

	/**
	 * Container toggled by showView and hideView. Each String field holds the picked text of the
	 * spinner its Javadoc label names, or null while the first item is selected; for example,
	 * ioConnectionLength holds the installation position.
	 */
	private View layout_HotWater;
	/** 用水情况 */
	private String inDropHeight;
	/** 机组安装位置 */
	private String ioConnectionLength;
	/** 是否安装回水器 */
	private String tubeLength;
	/** 热水器和水箱落差 */
	private String dropHeight;
	/** 保温水箱容量 */
	private String matchWaterbox;
	/**
	 * Filled only through setOperationSite and sent unchanged; null if never set.
	 */
	private String operationSite;

	private Spinner spinner_tank_size;// 水箱规格
	private Spinner spinner_installation_position;// 机组安装位置
	private Spinner spinner_unit_and_the_water_tank_drop;// 机组与水箱的落差
	private Spinner spinner_backwater_position;// 是否安装回水器
	private Spinner spinner_use_of_water;// 用水情况

	/** 热水器构造函数 */
	public ComHotWater(Activity act) {
		super(act);
		// The activity's content view must already include this section's ids when the object is
		// built.
		initView();
	}

	public void setOperationSite(String operationSite) {
		this.operationSite = operationSite;
	}

	@Override
	public void initView() {
		layout_HotWater = findViewById(R.id.layout_HotWater);

		spinner_tank_size = (Spinner) findViewById(R.id.spinner_tank_size);
		spinner_installation_position = (Spinner) findViewById(R.id.spinner_installation_position);
		spinner_unit_and_the_water_tank_drop = (Spinner) findViewById(R.id.spinner_unit_and_the_water_tank_drop);
		spinner_backwater_position = (Spinner) findViewById(R.id.spinner_backwater_position);
		// Unlike the others, the use-of-water spinner is found under an id with an extra suffix.
		spinner_use_of_water = (Spinner) findViewById(R.id.spinner_use_of_water_sy);
	}

	@Override
	public void showView() {
		// Every call clears all five fields and installs new adapters, so earlier picks do not
		// survive a hide and show.
		layout_HotWater.setVisibility(View.VISIBLE);

		initTankSize();
		initUnit_installation_position();
		initUnit_and_the_water_tank_drop();
		initWhether_to_install();
		initHWUse_of_water();
	}

	@Override
	public void hideView() {
		layout_HotWater.setVisibility(View.GONE);
	}

	@Override
	public boolean validateView() {
		boolean flag = true;
		// All five fields must be non-null; one toast covers any number of gaps, and false is
		// returned.
		if (inDropHeight == null || tubeLength == null || dropHeight == null
				|| matchWaterbox == null || ioConnectionLength == null) {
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
		// Compared with the floor-heating request, the first four field slots match, then come two
		// empty strings and matchWaterbox. Three empty strings follow where that class sends
		// installationSite, constructionArea and its own empty string.
		result = controller.getBootPassword(paramEntity.phone,
				paramEntity.stripeCode,locationEntity.getmGpsLocation(), locationEntity.getmBaseLocation(), locationEntity.getmWifiLocation(), locationEntity
						.getProvince_loc(), locationEntity.getCity_loc(), locationEntity.getProvince(),
				locationEntity.getCity(),locationEntity.getDistrict(), 
				paramEntity.street, paramEntity.projectName, paramEntity.ownerName, paramEntity.ownerPhone,
				paramEntity.remark,paramEntity.industry, ioConnectionLength, inDropHeight, dropHeight, tubeLength,
				"", "",matchWaterbox, "", "", "",locationEntity.getmLatitude() + "",
				locationEntity.getmLongitude() + "",operationSite, clounFlag);
		return result;
	}

	/** 水箱规格 */
	private void initTankSize() {
		// Tank size is kept in matchWaterbox; position 0 of the tank_size array counts as no
		// choice, so picking index 1 stores items[1].
		final String[] items = getResources()
				.getStringArray(R.array.tank_size);
		matchWaterbox = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,
				items);
		spinner_tank_size.setAdapter(adapter);
		spinner_tank_size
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
	private void initUnit_installation_position() {
		// Same array as the floor-heating installation spinner, but the pick goes into
		// ioConnectionLength here.
		final String[] items = getResources().getStringArray(
				R.array.unit_installation_position);
		ioConnectionLength = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,
				items);
		spinner_installation_position.setAdapter(adapter);
		spinner_installation_position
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

	/** 机组与水箱的落差 */
	private void initUnit_and_the_water_tank_drop() {
		final String[] items = getResources().getStringArray(
				R.array.unit_and_the_water_tank_drop);
		dropHeight = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,
				items);
		spinner_unit_and_the_water_tank_drop.setAdapter(adapter);
		spinner_unit_and_the_water_tank_drop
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

	/** 是否安装回水器 */
	private void initWhether_to_install() {
		final String[] items = getResources().getStringArray(
				R.array.whether_to_install_a_backwater_position);
		// Whether a return-water device is installed is kept in tubeLength.
		tubeLength = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,
				items);
		spinner_backwater_position.setAdapter(adapter);
		spinner_backwater_position
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position == 0) {
							tubeLength = null;

						} else {
							tubeLength = items[position];
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/** 用水情况 */
	private void initHWUse_of_water() {
		final String[] items = getResources().getStringArray(
				R.array.use_of_water);
		// Use of water is kept in inDropHeight; onNothingSelected leaves it unchanged.
		inDropHeight = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,
				items);
		spinner_use_of_water.setAdapter(adapter);
		spinner_use_of_water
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
}
