/*
 * Floor-heating input panel in which nine spinners, each filled from a string-array resource,
 * collect the project details for a boot-password request. Whenever a spinner reports a position,
 * its listener stores the chosen text, or null for position 0, both in a String field and in
 * floorHeatEntity, whose setters are reused for floor-heating values. The constructor binds the
 * widgets through initView, showView then fills and wires them, validateView checks that all nine
 * fields are set, and getPwdResult sends the field values through HctController. queryPwdResult
 * sends the same request from a supplied entity, reading each value back through the getter that
 * matches the setter used here.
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
 * 【地板采暖】
 */
public class FloorHeatPanel extends MachineManagerBase {

	/**
	 * The spinners are looked up by initView, but adapters and listeners are attached only when
	 * showView calls the init methods.
	 */
	private Spinner spinnerHeatingForm;//采暖形式
	private Spinner spinnerSurfaceLayer;//地面表层结构
	private Spinner spinnerPipeLayingMethod;//采暖管道排布方式
	private Spinner spinnerTubeOuterDiameter;//地暖采暖管道外径
	private Spinner spinnerTubeSpacing;//地暖采暖管道间距
	private Spinner spinnerBuiltArea;//建筑面积 内机安装位置 容积
	private Spinner spinnerInstallationPosition;
	private Spinner  spinnerTankCapacity;//水箱容量 膨胀容积
	private Spinner spinnerExpansionVolume;
	/**
	 * Each String field holds the selected item's text, or null while the placeholder row at
	 * position 0 is selected.
	 */
	private String expansionVolume;
	private String tubeSpacing;
	private String builtArea;
	private String installationPosition;
	private String heatingForm;
	private String surfaceLayerStructure;
	private String pipeLayingMethod;
	private String tubeOuterDiameter;
	private String tankCapacity;
	/**
	 * Set from outside through setOperationSite rather than by a spinner in this panel.
	 */
	private String operationSite;
	/**
	 * 已选择的地暖工程数据
	 */
	public SYHotWaterMachineEntity  floorHeatEntity;

	// private Layout
	private View layoutFloorHeat;
	
	/**
     * 采暖形式
     */
    private void initHeatingForm() {
        // Reloading the array and adapter and resetting the field to null on every showView drops
        // any earlier choice; the entity value is overwritten when the spinner next reports its
        // selection.
        final String[]items = getResources().getStringArray(R.array.heating_form);
        heatingForm = null;
        StringListAdapter adapter = new StringListAdapter(this.activity,items);
        spinnerHeatingForm.setAdapter(adapter);
       
        spinnerHeatingForm.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Position 0 is treated as nothing chosen, and because a spinner starts at
				// position 0 its first report clears the value; choosing row 2 stores items[2].
				if(arg2 == 0){
					heatingForm = null;
				}else{
					heatingForm = items[arg2];
				}
				// The heating form is kept in the entity's tube-length slot, and queryPwdResult
				// reads it back with getTubeLength in the same argument position where
				// getPwdResult passes heatingForm.
				floorHeatEntity.setTubeLength(heatingForm);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        	
        });
    }
	
	
	
	/**
	 * 地暖采暖管道间距
	 */
	private void initTubeSpacing() {
		final String[] items = getResources().getStringArray(
				R.array.floor_heating_tube_spacing);
		tubeSpacing = null;
		StringListAdapter adapter = new StringListAdapter(this.activity,items);
		spinnerTubeSpacing.setAdapter(adapter);
		spinnerTubeSpacing.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(arg2 == 0){
					tubeSpacing = null;
				}else{
					tubeSpacing = items[arg2];
				}
				// Tube spacing goes into the in-drop-height slot, read back by getInDropHeight.
				floorHeatEntity.setInDropHeight(tubeSpacing);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
	}
	
	/**
	 * 水箱容量 -- 膨胀容积
	 */
	private void initExpansionVolume(){
		final String[] items = getResources().getStringArray(R.array.expansion_volume);
		expansionVolume = null;
		StringListAdapter adapter = new StringListAdapter(this.activity,items);
		spinnerExpansionVolume.setAdapter(adapter);
		spinnerExpansionVolume.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(arg2 == 0){
					expansionVolume = null;
				}else{
					expansionVolume = items[arg2];
				}
				// Expansion volume is stored in the diameter slot.
				floorHeatEntity.setDiameter(expansionVolume);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
	}
	
	/**
	 * 工程水箱容量--匹配水箱
	 */
	 private void initTankCapacity() {
		 // Only this spinner in the panel gets the select-hint prompt.
		 spinnerTankCapacity.setPrompt(getString(R.string.tag_select_hint));
	        final String[] items = getResources().getStringArray(R.array.engineering_tank_capacity);
	        tankCapacity = null;
	        StringListAdapter adapter = new StringListAdapter(this.activity,
	                items);
	        spinnerTankCapacity.setAdapter(adapter);
	        spinnerTankCapacity.setOnItemSelectedListener(new OnItemSelectedListener() {
	       
	            @Override
	            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	            	 if(arg2 == 0){
	            		 tankCapacity = null;
	            	 }else{
	            		 tankCapacity = items[arg2];
	            	 }
	            	 // Tank capacity maps to the matched-water-box slot.
	            	 floorHeatEntity.setMatchWaterbox(tankCapacity);
	            }
	            @Override
	            public void onNothingSelected(AdapterView<?> arg0) {
	    
	            }
	        
	        });
	    }
	 
	 
	 /**
		 * 内机安装位置
		 */
		private void initInstallationPosition() {
			final String[] items = getResources().getStringArray(
					R.array.unit_installation_position);
			installationPosition = null;
			StringListAdapter adapter = new StringListAdapter(this.activity,items);
			spinnerInstallationPosition.setAdapter(adapter);
			spinnerInstallationPosition.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if(arg2 == 0){
						installationPosition = null;
					}else{
						installationPosition = items[arg2];
					}
					// Installation position maps to the installation-site slot.
					floorHeatEntity.setInstallationSite(installationPosition);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
				
			});
			
		}
		
		/**
		 * 建筑面积
		 */
		private void initBuiltArea() {
			final String[] items = getResources().getStringArray(
					R.array.built_area);
			builtArea = null;
			StringListAdapter adapter = new StringListAdapter(this.activity,items);
			spinnerBuiltArea.setAdapter(adapter);
			spinnerBuiltArea.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if(arg2 == 0){
						builtArea = null;
					}else{
						builtArea = items[arg2];
					}
					// Built area maps to the construction-area slot.
					floorHeatEntity.setConstructionArea(builtArea);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
				
			});
			
		}
	
	
	
	/**
	 * 地暖采暖管道外径
	 */
	private void initTubeOuterDiameter() {
		final String[] items = getResources().getStringArray(
				R.array.floor_heating_tube_outer_diameter);
		tubeOuterDiameter = null;
		StringListAdapter adapter = new StringListAdapter(this.activity,items);
		spinnerTubeOuterDiameter.setAdapter(adapter);
		spinnerTubeOuterDiameter
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if(arg2 == 0){
							tubeOuterDiameter = null;
						}else{
							tubeOuterDiameter = items[arg2];
						}
						// Outer diameter is stored in the drop-height slot, not the diameter slot,
						// which holds the expansion volume.
						floorHeatEntity.setDropHeight(tubeOuterDiameter);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

	}
	
	/**
	 * 采暖管道排布方式
	 */
	private void initPipeLayingMethod() {
		final String[] items = getResources().getStringArray(
				R.array.heating_pipe_laying_method);
		pipeLayingMethod = null;
		StringListAdapter adapter = new StringListAdapter(this.activity,items);
		spinnerPipeLayingMethod.setAdapter(adapter);
		spinnerPipeLayingMethod
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if(arg2 == 0){
							pipeLayingMethod = null;
						}else{
							pipeLayingMethod = items[arg2];
						}
						// Pipe laying method maps to the IO-connection-length slot, the first of
						// the nine machine values in the request.
						floorHeatEntity.setIoConnectionLength(pipeLayingMethod);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

	}
	
	/**
	 * 地面表层结构
	 */
	private void initSurfaceLayerStructure() {
		final String[] items = getResources().getStringArray(
				R.array.ground_surface_layer_structur);
		surfaceLayerStructure = null;
		StringListAdapter adapter = new StringListAdapter(this.activity,items);
		spinnerSurfaceLayer.setAdapter(adapter);
		spinnerSurfaceLayer
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if(arg2 == 0){
							surfaceLayerStructure = null;
						}else{
							surfaceLayerStructure = items[arg2];
						}
						// Surface layer structure maps to the add-coolant-weight slot.
						floorHeatEntity.setAddCoolantWeight(surfaceLayerStructure);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

	}
	
	
	
	public FloorHeatPanel(Activity activity) {
		super(activity);
		// initView runs before floorHeatEntity exists, which works because the listeners that
		// write to the entity are attached only later by showView.
		this.initView();
		this.floorHeatEntity = new SYHotWaterMachineEntity();
	}
	
	/**
	 * Builds the same request as getPwdResult, but the nine machine values and the operation site
	 * come from mEntity instead of this panel's spinners, so no selection here is needed.
	 * pwdEntity, mLocationEntity and mEntity must be non-null because they are dereferenced
	 * directly.
	 */
	public ResultHolder queryPwdResult(PwdEntity pwdEntity,LocationEntity mLocationEntity,boolean isServicing, SYHotWaterMachineEntity mEntity) {
		ResultHolder holder = new ResultHolder();
		// The argument order must match getPwdResult: the fixed empty string fills the same slot
		// in both, and latitude and longitude are sent as text via String.valueOf.
		return controller.getBootPassword(pwdEntity.phone, pwdEntity.stripeCode,
				mLocationEntity.getmGpsLocation(), mLocationEntity.getmBaseLocation(), mLocationEntity.getmWifiLocation(),
				mLocationEntity.getProvince_loc(),mLocationEntity.getCity_loc(),
				mLocationEntity.getProvince(),mLocationEntity.getCity(), mLocationEntity.getDistrict(),pwdEntity.street, 
				pwdEntity.projectName, pwdEntity.ownerName,pwdEntity.ownerPhone, pwdEntity.remark,pwdEntity.industry, mEntity.getIoConnectionLength(),
				mEntity.getInDropHeight(),mEntity.getDropHeight() ,mEntity.getTubeLength(),mEntity.getAddCoolantWeight(),
				mEntity.getDiameter(),mEntity.getMatchWaterbox(),mEntity.getInstallationSite(),mEntity.getConstructionArea(),
				"",String.valueOf(mLocationEntity.getmLatitude()),String.valueOf(mLocationEntity.getmLongitude()),mEntity.getOperationSite(),isServicing);	
	}

	/**
	 * Updates both the field used by getPwdResult and the entity read by queryPwdResult.
	 */
	public void setOperationSite(String operationSite){
		this.operationSite = operationSite;
		floorHeatEntity.setOperationSite(operationSite);
	}
	
	@Override
	public ResultHolder getPwdResult(PwdEntity pwdEntity,
			LocationEntity mLocationEntity,boolean isServicing) {
		ResultHolder holder = new ResultHolder();
		// Nothing here checks for null, so a field left at position 0 is sent as null;
		// validateView is the check for that case.
		return controller.getBootPassword(pwdEntity.phone, pwdEntity.stripeCode,
				mLocationEntity.getmGpsLocation(), mLocationEntity.getmBaseLocation(), mLocationEntity.getmWifiLocation(),
				mLocationEntity.getProvince_loc(),mLocationEntity.getCity_loc(),
				mLocationEntity.getProvince(),mLocationEntity.getCity(), mLocationEntity.getDistrict(),pwdEntity.street, 
				pwdEntity.projectName, pwdEntity.ownerName,pwdEntity.ownerPhone, pwdEntity.remark,pwdEntity.industry, pipeLayingMethod,tubeSpacing,tubeOuterDiameter,
				heatingForm,surfaceLayerStructure,expansionVolume,tankCapacity,installationPosition,builtArea,"",String.valueOf(mLocationEntity.getmLatitude()),
				String.valueOf(mLocationEntity.getmLongitude()),operationSite,isServicing);	
	}

	@Override
	public void hideView() {
		// Hiding keeps the selected values; only showView resets them.
		layoutFloorHeat.setVisibility(View.GONE);
	}

	@Override
	public void initView() {
		// Lookups go through the activity, so the floor-heating layout must already be part of its
		// content view, or these fields stay null.
		layoutFloorHeat = findViewById(R.id.layout_FloorHeat);
		// 采暖形式
		spinnerHeatingForm = (Spinner) findViewById(R.id.spinner_heating_form);
		// 地面表层结构
		spinnerSurfaceLayer = (Spinner) findViewById(R.id.spinner_ground_surface_layer_structur);
		// 采暖管道排布方式
		spinnerPipeLayingMethod = (Spinner) findViewById(R.id.spinner_heating_pipe_laying_method);
		// 地暖采暖管道外径
		spinnerTubeOuterDiameter = (Spinner) findViewById(R.id.spinner_floor_heating_tube_outer_diameter);
		// 地暖采暖管道间距
		spinnerTubeSpacing = (Spinner) findViewById(R.id.spinner_floor_heating_tube_spacing);
		//建筑面积
		spinnerBuiltArea = (Spinner) findViewById(R.id.spinner_built_area); 
		//内机安装位置
		spinnerInstallationPosition = (Spinner) findViewById(R.id.spinner_unit_installation_position);
		spinnerTankCapacity = (Spinner) findViewById(R.id.spinner_engineering_tank_capacity);
		// 水膨胀容积
		spinnerExpansionVolume = (Spinner) findViewById(R.id.spinner_expansion_volume);
		
	}

	@Override
	public void showView() {
		layoutFloorHeat.setVisibility(View.VISIBLE);
		// The init order only decides the order in which adapters are attached, because each
		// spinner works independently of the others.
		this.initHeatingForm();
		this.initSurfaceLayerStructure();
		this.initPipeLayingMethod();
		this.initTubeOuterDiameter();
		this.initTubeSpacing();
		this.initBuiltArea();
		this.initInstallationPosition();
		this.initTankCapacity();
		this.initExpansionVolume();
	}
	

	@Override
	public boolean validateView() {
		// All nine spinner values must be non-null, and operationSite is not checked here. For
		// example, eight values chosen with built area left at row 0 gives false with a toast.
		if (tubeSpacing != null && 
				heatingForm != null && 
				tubeOuterDiameter != null && 
				tankCapacity != null && 
				pipeLayingMethod != null &&
				expansionVolume != null &&
				installationPosition != null &&
				builtArea != null &&
				surfaceLayerStructure != null
				) {
			return true;
		} else {
			// The toast reports incomplete input but does not say which spinner is missing.
			AppUtil.showShortToast(activity, getString(R.string.barcode_info_is_incomplete));
			return false;
		}
	}

}
