/*
 * Drives the hot-water machine section of an install form: six spinners plus a dialog-gated
 * inlet-sequence spinner each hold one chosen option. Each choice goes both into a String field
 * and into the shared machineEntity. The call order is initView first to bind the views, then
 * showView to fill the spinners and attach listeners, then validateView to check that every field
 * is set. After that, getPwdResult or buildRequest pass the choices, with the user's PwdEntity and
 * LocationEntity data, to controller.getBootPassword in a fixed argument order. hideView hides the
 * section and clears extraInfo.
 */
package com.garbelor.greenservice.machineManager.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.machineManager.MachineManagerBase;
import com.garbelor.greenservice.model.JYHotWaterMachineEntity;
import com.garbelor.greenservice.model.LocationEntity;
import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.ui.adapter.StringListAdapter;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.ResultHolder;

/**
 * 说明：热水机模块
 * 定义、初始化页面相关的控件
 * 进行校验页面输入的必要信息是否填写完整
 * 组装提交请求参数信息
 */
public class JYHotWaterMachineView extends MachineManagerBase {

	/**
	 * Starts out without a visible choice; setupWaterInletSequence makes it visible only after the
	 * user confirms the tip dialog opened from waterInletDialogLayout.
	 */
	private android.widget.Spinner waterInletSequenceSpinner;
	// 机型属性显示或隐藏布局
	private android.view.View machineAttrLayout;
	// 机型属性
	private android.widget.Spinner machineAttrSpinner;
	private android.widget.Spinner waterTankPositionSpinner;
	private android.widget.Spinner refrigerantTubeSpinner;
	private android.widget.Spinner useOfWaterSpinner;
	private android.widget.Spinner peopleCountSpinner;
	private android.widget.Spinner hotWaterPointSpinner;
	/**
	 * Each of these selection fields is null while its spinner sits on position 0, the placeholder
	 * entry, and holds the chosen string otherwise; validateView treats null as missing.
	 */
	private String tankPosition;
	private String refrigerantTube;
	private String useOfWater;
	private String peopleCount;
	private String hotWaterPoint;

	/**
	 * Mirrors each spinner choice through a setter as it happens, so buildRequest can be handed
	 * this entity instead of reading the fields. Several choices land in slots whose setter names
	 * differ from the field names.
	 */
	public JYHotWaterMachineEntity machineEntity = new JYHotWaterMachineEntity();
	private android.widget.Spinner apartmentAreaSpinner;
	private String apartmentArea;
	private String waterInletSequece;
	private String selectedValue;

	public String getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}

	private android.view.View hotWaterLayout;

	public JYHotWaterMachineView(Activity activity) {
		super(activity);
	}

	/**
	 * 安装位置：水箱部分安装位置
	 */
	private void setupWaterTankPosition() {
		// Every setup method follows the same pattern: load a string array, clear the field, bind
		// a StringListAdapter, then map each selection back to the field and the entity.
		final String[] temp = getResources().getStringArray(R.array.water_tank_installation_position);
		tankPosition = null;
		StringListAdapter adapter = new StringListAdapter(activity, temp);
		waterTankPositionSpinner.setAdapter(adapter);
		waterTankPositionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 maps to null, so the first array entry can never be submitted; for
				// example, position 2 stores temp[2].
				tankPosition = position == 0 ? null : temp[position];
				// The tank position goes into the IoConnectionLength slot, which buildRequest
				// reads back as the tank-position argument.
				machineEntity.setIoConnectionLength(tankPosition);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * 冷媒连接管长度
	 */
	private void setupRefrigerantTube() {
		final String[] temp = getResources().getStringArray(R.array.refrigerant_connecting_tube);
		refrigerantTube = null;
		StringListAdapter adapter = new StringListAdapter(activity, temp);
		refrigerantTubeSpinner.setAdapter(adapter);
		refrigerantTubeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				refrigerantTube = position == 0 ? null : temp[position];
				// The refrigerant tube choice is stored via setDropHeight; buildRequest reads
				// getDropHeight in the refrigerant-tube argument position.
				machineEntity.setDropHeight(refrigerantTube);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 用水情况
	 */
	private void setupUseOfWater() {
		final String[] temp = getResources().getStringArray(R.array.use_of_water);
		useOfWater = null;
		StringListAdapter adapter = new StringListAdapter(activity, temp);
		useOfWaterSpinner.setAdapter(adapter);
		useOfWaterSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				useOfWater = position == 0 ? null : temp[position];
				// The water-use choice is kept in the InDropHeight slot, which matches what
				// buildRequest passes as water use.
				machineEntity.setInDropHeight(useOfWater);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 用水人数
	 */
	private void setupPeopleCount() {
		final String[] temp = getResources().getStringArray(R.array.number_of_people_use);
		peopleCount = null;
		StringListAdapter adapter = new StringListAdapter(activity, temp);
		peopleCountSpinner.setAdapter(adapter);
		peopleCountSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				peopleCount = position == 0 ? null : temp[position];
				// The people count goes into the TubeLength slot.
				machineEntity.setTubeLength(peopleCount);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * 热水点个数
	 */
	private void setupHotWaterPoint() {
		final String[] temp = getResources().getStringArray(R.array.hot_water_point);
		hotWaterPoint = null;
		StringListAdapter adapter = new StringListAdapter(activity, temp);
		hotWaterPointSpinner.setAdapter(adapter);
		hotWaterPointSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				hotWaterPoint = position == 0 ? null : temp[position];
				// The hot-water point count goes into the AddCoolantWeight slot.
				machineEntity.setAddCoolantWeight(hotWaterPoint);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 公寓户型面积
	 */
	private void setupApartmentArea() {
		final String[] temp = getResources().getStringArray(R.array.apartment_layout_area);
		apartmentArea = null;
		StringListAdapter adapter = new StringListAdapter(activity, temp);
		apartmentAreaSpinner.setAdapter(adapter);
		apartmentAreaSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				apartmentArea = position == 0 ? null : temp[position];
				// The apartment area goes into the Diameter slot.
				machineEntity.setDiameter(apartmentArea);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 进水先后顺序
	 */
	private void setupWaterInletSequence() {
		// Tapping the placeholder layout shows a tip dialog. Only its single confirm button
		// reveals the actual spinner, so the user must read the tip before choosing a sequence.
		waterInletDialogLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
						.setTitle(R.string.dialog_default_title_hint)
						.setMessage(R.string.tip_water_inlet_sequence)
						.setNegativeButton(getString(R.string.dialog_confirm_hint), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Swapping visibility here means the placeholder cannot be tapped
								// again and the spinner takes its place for the rest of this
								// showing.
								waterInletDialogLayout.setVisibility(View.GONE);
								waterInletSequenceSpinner.setVisibility(View.VISIBLE);
							}
						})
						.create()
						.show();
			}
		});

		final String[] temp = getResources().getStringArray(R.array.water_inlet_sequence);
		waterInletSequece = null;
		StringListAdapter adapter = new StringListAdapter(activity, temp);
		waterInletSequenceSpinner.setAdapter(adapter);
		waterInletSequenceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				waterInletSequece = position == 0 ? null : temp[position];
				// The inlet sequence goes into the InstallationSite slot, which buildRequest sends
				// as the inlet-sequence argument.
				machineEntity.setInstallationSite(waterInletSequece);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private android.view.View waterInletDialogLayout;

	/**
	 * Sent by getPwdResult in the argument slot where buildRequest sends
	 * entity.getMatchWaterbox(); it starts empty and hideView resets it to empty.
	 */
	private String extraInfo = "";

	/**
	 * 组装请求参数
	 */
	public ResultHolder buildRequest(PwdEntity pwdBean, LocationEntity locData, boolean vIsInstall, JYHotWaterMachineEntity entity) {
		ResultHolder resultHolder = new ResultHolder();
		resultHolder = controller.getBootPassword(
				pwdBean.phone, // 登录手机号
				pwdBean.stripeCode, // 条码
				locData.getmGpsLocation(),
				locData.getmBaseLocation(),
				locData.getmWifiLocation(),
				locData.getProvince_loc(), // province_loc
				locData.getCity_loc(), // city_loc
				locData.getProvince(), // province
				locData.getCity(), // city
				locData.getDistrict(), // district
				pwdBean.street, // 详细地址
				pwdBean.projectName, // 工程名称
				pwdBean.ownerName, // 联系人
				pwdBean.ownerPhone, // 联系电话
				pwdBean.remark, // 备注
				pwdBean.industry, // 行业
				entity.getIoConnectionLength(), // 水箱安装位置
				entity.getInDropHeight(), // 用水情况
				entity.getDropHeight(), // 冷媒连接管长度
				entity.getTubeLength(), // 用水人数
				entity.getAddCoolantWeight(), // 热水点个数
				entity.getDiameter(), // 公寓户型面积
				entity.getMatchWaterbox(),
				entity.getInstallationSite(), // 进水先后顺序
				"", "",
				"" + locData.getmLatitude(), // 坐标 纬度LAT
				"" + locData.getmLongitude(), // 坐标 经度LON
				"", vIsInstall);
		return resultHolder;
	}

	@Override
	public ResultHolder getPwdResult(PwdEntity pwdBean, LocationEntity locData, boolean vIsInstall) {
		ResultHolder resultHolder = new ResultHolder();
		// The ResultHolder created above is replaced by the controller's result.
		resultHolder = controller.getBootPassword(
				pwdBean.phone, // 登录手机号
				pwdBean.stripeCode, // 条码
				locData.getmGpsLocation(),
				locData.getmBaseLocation(),
				locData.getmWifiLocation(),
				locData.getProvince_loc(), // province_loc
				locData.getCity_loc(), // city_loc
				locData.getProvince(), // province
				locData.getCity(), // city
				locData.getDistrict(), // district
				pwdBean.street, // 详细地址
				pwdBean.projectName, // 工程名称
				pwdBean.ownerName, // 联系人
				pwdBean.ownerPhone, // 联系电话
				pwdBean.remark, // 备注
				pwdBean.industry, // 行业
				tankPosition, // 水箱安装位置
				useOfWater, // 用水情况
				refrigerantTube, // 冷媒连接管
				peopleCount, // 用水人数
				hotWaterPoint, // 热水点个数
				apartmentArea, // 公寓户型面积
				extraInfo,
				waterInletSequece, // 进水先后顺序
				"", "",
				"" + locData.getmLatitude(), // 坐标 纬度LAT
				"" + locData.getmLongitude(), // 坐标 经度LON
				"", vIsInstall);
		return resultHolder;
	}

	@Override
	public void hideView() {
		hotWaterLayout.setVisibility(View.GONE);
		// Clearing extraInfo here means an earlier value does not carry over when another machine
		// type's section is shown instead.
		extraInfo = "";
	}

	@Override
	public void initView() {
		// Must run before showView, because every setup method and listener dereferences these
		// view references.
		hotWaterLayout = findViewById(R.id.Layout_JY_HotWaterMachine);
		machineAttrLayout = findViewById(R.id.layout_MachineAttr);
		waterInletSequenceSpinner = (Spinner) findViewById(R.id.spinner_water_inlet_sequence);
		machineAttrSpinner = (Spinner) findViewById(R.id.spinner_MachineAttr);
		waterTankPositionSpinner = (Spinner) findViewById(R.id.spinner_waterTank_position);
		refrigerantTubeSpinner = (Spinner) findViewById(R.id.spinner_refrigerant_connecting_tube);
		useOfWaterSpinner = (Spinner) findViewById(R.id.spinner_use_of_water);
		peopleCountSpinner = (Spinner) findViewById(R.id.spinner_number_of_people_use);
		hotWaterPointSpinner = (Spinner) findViewById(R.id.spinner_hot_water_point);
		apartmentAreaSpinner = (Spinner) findViewById(R.id.spinner_apartment_layout_area);
		waterInletDialogLayout = findViewById(R.id.dialog_water_inlet_sequence);
	}

	@Override
	public void showView() {
		// Each setup call resets its field to null and rebinds the adapter, so showing the section
		// again requires the choices to be made again.
		hotWaterLayout.setVisibility(View.VISIBLE);
		setupWaterTankPosition();
		// 冷媒连接管长度
		setupRefrigerantTube();
		// 用水情况
		setupUseOfWater();
		// 用水人数
		setupPeopleCount();
		// 热水点个数
		setupHotWaterPoint();
		// 公寓户型面积
		setupApartmentArea();
		// 进水先后顺序
		setupWaterInletSequence();
	}

	@Override
	public boolean validateView() {
		// Requires every selection field to be non-null and shows a single incomplete-info toast
		// otherwise, without naming which choice is missing.
		if (extraInfo != null && useOfWater != null && peopleCount != null && refrigerantTube != null && tankPosition != null
				&& apartmentArea != null && waterInletSequece != null && hotWaterPoint != null) {
			return true;
		} else {
			AppUtil.showShortToast(activity, getString(R.string.barcode_info_is_incomplete));
			return false;
		}
	}

}
