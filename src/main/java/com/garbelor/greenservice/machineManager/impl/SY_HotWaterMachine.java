/*
 * Hot-water machine panel that lets the user choose between the hot-water and floor-heating
 * sub-panels and picks a place of use shared by both. The engineering-type spinner shows one
 * sub-panel, hides the other, and records the type (0 none, 1 hot water, 2 floor heating) in
 * engineeringType and in the chosen panel's entity. The place-of-use spinner writes operationSite
 * into both entities. getPwdResult and validateView dispatch to the sub-panel matching
 * engineeringType, while the overload taking an entity dispatches on that entity's stored type
 * instead.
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

import java.io.Serializable;

/**
 * 热水机：按工程类型切换热水与地暖两个面板
 */
public class SY_HotWaterMachine extends MachineManagerBase implements Serializable {

	// private Layout
	private View layout_SY_HotWaterMachine;
	
	private Spinner spinner_EngineeringType;
	private Spinner spinner_use_of_places;
	private String operationSite;
	
	/**
	 * Stays 0 until a type is picked; validateView rejects 0, and getPwdResult then returns an
	 * empty holder.
	 */
	public int engineeringType = 0;
	public HotWaterPanel comHotWater;
	public FloorHeatPanel comFloorHeat;

	/**
	 * Unlike the sub-panels, this constructor does not call initView, so initView must run before
	 * showView or hideView, which use the views it binds; the two sub-panels bind their own views
	 * in their constructors.
	 */
	public SY_HotWaterMachine(Activity activity) {
		super(activity);
		comHotWater = new HotWaterPanel(activity);
		comFloorHeat = new FloorHeatPanel(activity);
	}
	
	private void initEngineeringType() {
        spinner_EngineeringType.setPrompt(getString(R.string.tag_select_hint));
        final String[] items = getResources().getStringArray(R.array.form_of_engineering_application);
        StringListAdapter adapter = new StringListAdapter(activity, items);
        spinner_EngineeringType.setAdapter(adapter);

        spinner_EngineeringType.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                        // Position 0 only resets the type and leaves whichever sub-panel is
                        // visible as it is.
                        switch (arg2) {
                            case 0:
                            	engineeringType = 0;
                                break;
                            case 1:
                                // Showing a sub-panel rebuilds its spinners, so switching type and
                                // back clears that panel's earlier choices.
                                comHotWater.showView();
                                comFloorHeat.hideView();
                                engineeringType = 1;
                                comHotWater.hotWaterEntity.setEngineeringType(engineeringType);
                                break;
                            case 2:
                                comFloorHeat.showView();
                                comHotWater.hideView();
                                engineeringType = 2;
                                comFloorHeat.floorHeatEntity.setEngineeringType(engineeringType);
                                break;
                            default:
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }

                });
	}
	
	private void initHWUse_of_places() {
        final String[] sites = getResources().getStringArray(R.array.use_of_places);
        // Cleared so that validateView fails until a place is chosen again after each showView.
        operationSite = null;

        StringListAdapter adapter = new StringListAdapter(activity, sites);
        spinner_use_of_places.setAdapter(adapter);
        spinner_use_of_places.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	if(arg2 == 0){
        			operationSite = null;
        		}else{
        			operationSite = sites[arg2];
        		}
        		
        		// Both entities get the site whatever the current type, so switching type keeps it
        		// in the entity of the newly shown panel.
        		comHotWater.hotWaterEntity.setOperationSite(operationSite);
        		comFloorHeat.floorHeatEntity.setOperationSite(operationSite);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
    }


	@Override
	public ResultHolder getPwdResult(PwdEntity pwdEntity,LocationEntity mLocationEntity,boolean isServicing) {
		ResultHolder holder = new ResultHolder();
		// The site is pushed into the panel before the request because each panel keeps its own
		// copy.
		if (engineeringType == 1) { // 热水
			comHotWater.setOperationSite(operationSite);
			holder = comHotWater.getPwdResult(pwdEntity,mLocationEntity,isServicing);
		} else if (engineeringType == 2) { // 地暖
			comFloorHeat.setOperationSite(operationSite);
			holder = comFloorHeat.getPwdResult(pwdEntity,mLocationEntity,isServicing);
		}
		return holder;
	}
	
	/**
	 * Dispatches on the type stored in mEntity rather than on the spinner, so no selection in this
	 * panel is needed; a type other than 1 or 2 returns an empty holder.
	 */
	public ResultHolder getPwdResult(PwdEntity pwdEntity,LocationEntity mLocationEntity,boolean isServicing, SYHotWaterMachineEntity mEntity ){
		ResultHolder holder = new ResultHolder();
		if(mEntity.getEngineeringType() == 1){ //热水
			comHotWater.setOperationSite(mEntity.getOperationSite());
			holder = comHotWater.queryPwdResult(pwdEntity,mLocationEntity,isServicing, mEntity);
		}else if(mEntity.getEngineeringType() == 2){ //地暖
			comFloorHeat.setOperationSite(mEntity.getOperationSite());
			holder = comFloorHeat.queryPwdResult(pwdEntity,mLocationEntity,isServicing, mEntity);
		}
		return holder;
	}

	@Override
	public void hideView() {
		layout_SY_HotWaterMachine.setVisibility(View.GONE);
		comHotWater.hideView();
		comFloorHeat.hideView();
	}

	@Override
	public void initView() {
		layout_SY_HotWaterMachine = findViewById(R.id.Layout_SY_HotWaterMachine);
		spinner_EngineeringType 	= (Spinner)findViewById(R.id.spinner_EngineeringType);
		spinner_use_of_places 	= (Spinner)findViewById(R.id.spinner_use_of_places);
	}

	@Override
	public void showView() {
		layout_SY_HotWaterMachine.setVisibility(View.VISIBLE);
		this.initEngineeringType();
		this.initHWUse_of_places();
		// The hot-water panel is shown by default before a type is chosen, but engineeringType
		// stays 0, so validation still fails.
		comHotWater.showView();
	}

	@Override
	public boolean validateView() {
		// The shared fields are checked first; then type 2 checks the floor-heating panel's nine
		// selections and type 1 checks the hot-water panel's five.
		if(operationSite == null || engineeringType == 0){
			AppUtil.showShortToast(activity, getString(R.string.barcode_info_is_incomplete));
			return false;
		}
		if(engineeringType == 1){
			return comHotWater.validateView();
		}else{
			return comFloorHeat.validateView();
		}
	}
	

}
