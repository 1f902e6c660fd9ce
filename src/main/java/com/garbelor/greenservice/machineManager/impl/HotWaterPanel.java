/*
 * Hot-water input panel in which five spinners, each filled from a string-array resource, collect
 * the details for a hot-water boot-password request. Each listener stores the chosen text, or null
 * for position 0, in a String field and in hotWaterEntity through a reused setter. The constructor
 * binds the widgets via initView, showView fills and wires them, validateView requires all five,
 * and getPwdResult sends them through HctController with empty strings in the slots that only
 * floor heating uses. queryPwdResult sends the same request from a supplied entity using the
 * matching getters.
 */
package com.garbelor.greenservice.machineManager.impl;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.machineManager.MachineManagerBase;
import com.garbelor.greenservice.model.LocationEntity;
import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.model.SYHotWaterMachineEntity;
import com.garbelor.greenservice.ui.adapter.StringListAdapter;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.ResultHolder;

/**
 * 热水工程面板
 */
public class HotWaterPanel extends MachineManagerBase {

	private Spinner spinnerTankSize;
	private Spinner spinnerInstallationPosition;
	private Spinner spinnerUnitWaterTankDrop;
	private Spinner spinnerBackwaterPosition;
	private Spinner spinnerUseOfWater;
	/**
	 * Each field holds the selected text, or null while row 0 is chosen, and showView resets it to
	 * null.
	 */
	private String tankSize;//水箱大小
	private String installationPosition;//安装位置
	private String unitWaterTankDrop;//内机和水箱落差
	private String useOfWater;//用水情况
	private String backwaterPosition;//是否安装回水位置
	/**
	 * Set only through setOperationSite, which, unlike the one in FloorHeatPanel, does not copy
	 * the value into hotWaterEntity.
	 */
	private String operationSite;
	/**
	 * 已选择的热水工程数据
	 */
	public SYHotWaterMachineEntity hotWaterEntity;

	// private Layout
	private View layoutHotWater;

	/**
	 * 水箱大小
	 */
	private void initTankSize() {
		final String[] items = getResources().getStringArray(R.array.tank_size);
		// Reset before the adapter is replaced, so a re-shown panel has no tank size until the
		// spinner reports a row.
		tankSize = null;
        StringListAdapter adapter = new StringListAdapter(this.activity,items);
        spinnerTankSize.setAdapter(adapter);
		spinnerTankSize.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(arg2 == 0){
					tankSize = null;
				}else{
					tankSize = items[arg2];
				}
				// Tank size goes into the matched-water-box slot, the seventh machine-value
				// argument in both request methods.
				hotWaterEntity.setMatchWaterbox(tankSize);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}

	/**
	 * 安装位置
	 */
	private void initInstallationPosition() {
		final String[] items = getResources().getStringArray(
				R.array.unit_installation_position);
		installationPosition = null;
        StringListAdapter adapter = new StringListAdapter(this.activity,items);
        spinnerInstallationPosition.setAdapter(adapter);
		spinnerInstallationPosition
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if(arg2 == 0){
							installationPosition = null;
						}else{
							installationPosition = items[arg2];
						}
						// Installation position is stored in the IO-connection-length slot, the
						// first machine value sent.
						hotWaterEntity.setIoConnectionLength(installationPosition);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

	}

	/**
	 * 内机和水箱落差
	 */
	private void initUnitWaterTankDrop() {
		final String[] items = getResources().getStringArray(
				R.array.unit_and_the_water_tank_drop);
		unitWaterTankDrop = null;
        StringListAdapter adapter = new StringListAdapter(this.activity,items);
        spinnerUnitWaterTankDrop.setAdapter(adapter);
		spinnerUnitWaterTankDrop
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if(arg2 == 0){
							unitWaterTankDrop = null;
						}else{
							unitWaterTankDrop = items[arg2];
						}
						// The unit-to-tank drop maps to the drop-height slot.
						hotWaterEntity.setDropHeight(unitWaterTankDrop);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

	}
	
	/**
	 * 是否安装回水位置
	 */
	private void initBackwaterPosition() {
		final String[] items = getResources().getStringArray(
				R.array.whether_to_install_a_backwater_position);
		backwaterPosition = null;
        StringListAdapter adapter = new StringListAdapter(this.activity,items);
        spinnerBackwaterPosition.setAdapter(adapter);
		spinnerBackwaterPosition
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if(arg2 == 0){
							backwaterPosition = null;
						}else{
							backwaterPosition = items[arg2];
						}
						// Backwater position maps to the tube-length slot.
						hotWaterEntity.setTubeLength(backwaterPosition);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

	}
	
	
	

	

	/**
	 * 用水情况
	 */
	private void initUseOfWater() {
		final String[] items = getResources()
				.getStringArray(R.array.use_of_water);
		useOfWater = null;
        StringListAdapter adapter = new StringListAdapter(this.activity,items);
        spinnerUseOfWater.setAdapter(adapter);
		spinnerUseOfWater.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(arg2 == 0){
					useOfWater = null;
				}else{
					useOfWater = items[arg2];
				}
				// Water use maps to the in-drop-height slot, which queryPwdResult sends second.
				hotWaterEntity.setInDropHeight(useOfWater);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	public HotWaterPanel(Activity activity) {
		super(activity);
		this.initView();
		// The entity is created after initView, and the listeners that write to it are attached
		// only in showView.
		this.hotWaterEntity = new SYHotWaterMachineEntity();
	}

	/**
	 * Reads the five values and the operation site from mEntity, so it works without any choices
	 * in this panel; the slot order matches getPwdResult exactly.
	 */
	public ResultHolder queryPwdResult(PwdEntity pwdEntity,LocationEntity mLocationEntity,boolean isServicing, SYHotWaterMachineEntity mEntity) {
		ResultHolder holder = new ResultHolder();
		// Empty strings fill the slots that FloorHeatPanel uses for surface layer, expansion
		// volume, installation site, built area and its fixed empty value, in the same positions.
		return controller.getBootPassword(
				pwdEntity.phone, pwdEntity.stripeCode, 
				mLocationEntity.getmGpsLocation(), mLocationEntity.getmBaseLocation(),mLocationEntity.getmWifiLocation(), 
				mLocationEntity.getProvince_loc(),mLocationEntity.getCity_loc(),
				mLocationEntity.getProvince(),mLocationEntity.getCity(), mLocationEntity.getDistrict(),pwdEntity.street, 
				pwdEntity.projectName, pwdEntity.ownerName,pwdEntity.ownerPhone, pwdEntity.remark,pwdEntity.industry,
				mEntity.getIoConnectionLength(), mEntity.getInDropHeight(), mEntity.getDropHeight(),mEntity.getTubeLength(),
				"","", mEntity.getMatchWaterbox(), "", "", "", String.valueOf(mLocationEntity.getmLatitude()), 
				String.valueOf(mLocationEntity.getmLongitude()),mEntity.getOperationSite(),isServicing);
	}
	
	/**
	 * Stores the site only for getPwdResult; hotWaterEntity's own operation site is written by
	 * SY_HotWaterMachine's use-of-places listener.
	 */
	public void setOperationSite(String operationSite){
		this.operationSite = operationSite;
	}
	
	@Override
	public ResultHolder getPwdResult(PwdEntity pwdEntity,LocationEntity mLocationEntity,boolean isServicing) {
		ResultHolder holder = new ResultHolder();
		// There are no null checks, so an unselected spinner is sent as null and validateView is
		// the guard against incomplete input.
		return controller.getBootPassword(
				pwdEntity.phone, pwdEntity.stripeCode, mLocationEntity.getmGpsLocation(),
				mLocationEntity.getmBaseLocation(), mLocationEntity.getmWifiLocation(),
				mLocationEntity.getProvince_loc(),mLocationEntity.getCity_loc(),
				mLocationEntity.getProvince(),mLocationEntity.getCity(),
				mLocationEntity.getDistrict(),pwdEntity.street, 
				pwdEntity.projectName, pwdEntity.ownerName,pwdEntity.ownerPhone, 
				pwdEntity.remark,pwdEntity.industry,
				installationPosition, useOfWater, unitWaterTankDrop,backwaterPosition,
				"","", tankSize, "", "", "", String.valueOf(mLocationEntity.getmLatitude()), 
				String.valueOf(mLocationEntity.getmLongitude()),operationSite,isServicing);
	}

	@Override
	public void hideView() {
		// Hiding keeps the current selections; only showView clears them.
		layoutHotWater.setVisibility(View.GONE);
	}

	@Override
	public void initView() {
		// This panel's installation spinner has its own view id but shares the
		// unit_installation_position array with FloorHeatPanel.
		layoutHotWater = findViewById(R.id.layout_HotWater);
		spinnerTankSize = (Spinner) findViewById(R.id.spinner_tank_size);
		spinnerInstallationPosition = (Spinner) findViewById(R.id.spinner_installation_position); // 安装位置
		spinnerUnitWaterTankDrop = (Spinner) findViewById(R.id.spinner_unit_and_the_water_tank_drop); //内机和水箱落差
		spinnerBackwaterPosition = (Spinner) findViewById(R.id.spinner_backwater_position); //是否安装回水位置
		spinnerUseOfWater = (Spinner) findViewById(R.id.spinner_use_of_water_sy); 										// 用水情况
	}

	@Override
	public void showView() {
		// Every call rebuilds all five adapters and listeners, so showing the panel again discards
		// earlier choices.
		layoutHotWater.setVisibility(View.VISIBLE);
		this.initTankSize();
		this.initInstallationPosition();
		this.initUnitWaterTankDrop();
		this.initBackwaterPosition();
		this.initUseOfWater();
	}

	@Override
	public boolean validateView() {
		// All five selections must be non-null, and operationSite is not checked here. For
		// example, tank size left at row 0 gives false with a toast.
		if (useOfWater != null && backwaterPosition != null && unitWaterTankDrop != null && tankSize != null && installationPosition != null) {
			return true;
		} else {
			AppUtil.showShortToast(activity, getString(R.string.barcode_info_is_incomplete));
			return false;
		}
	}
}
