/*
 * Builds and drives the input panel for one kind of hot-water machine, whose spinner choices feed
 * a boot-password request. initView looks up the views once. showView fills every spinner and
 * resets the value each one writes. The showView overload that takes a code also starts a
 * background lookup of machine attributes, and its result reaches the UI thread through a Handler.
 * validateView checks that every value is set, and getPwdResult then passes those values, in a
 * fixed order, to the controller together with the caller's PwdEntity and LocationEntity.
 */
package com.garbelor.greenservice.machineManager.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.ctr.HctController;
import com.garbelor.greenservice.machineManager.MachineBase;
import com.garbelor.greenservice.model.AttrEntity;
import com.garbelor.greenservice.model.LocationEntity;
import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.ui.adapter.SpinnerAttrsAdapter;
import com.garbelor.greenservice.ui.adapter.SpinnerStringsAdapter;
import com.garbelor.greenservice.utils.HctResult;
import com.garbelor.greenservice.utils.Utils;

import java.util.List;

/**
 * Each spinner listener writes one String field, and position 0 clears that field back to null;
 * getPwdResult reads the fields only at call time, so what it sends is whatever the last selection
 * left there.
 */
public class JY_HotWaterMachine 
			extends 	MachineBase{

	/**
	 * Root container of this panel; showView and hideView toggle only its visibility and leave the
	 * spinner selections in place.
	 */
	private View layout_JY_HotWaterMachine;
	private Spinner spinner_water_inlet_sequence;//进水顺序
	private Spinner spinner_water_tank_installation_position;//水箱安装位置
	private Spinner spinner_refrigerant_connecting_tube;//制冷连接管距离
	private Spinner spinner_use_of_water;//用水量
	private Spinner spinner_number_of_people_use;//使用人数
	private Spinner spinner_hot_water_point;//热水点数量
	private Spinner spinner_apartment_layout_area;//户型面积
	/**
	 * Hint view that opens an explanatory dialog; confirming that dialog hides the hint and
	 * reveals spinner_water_inlet_sequence.
	 */
	private View dialogTip;
	
	/**
	 * Shown only when the attribute lookup in initMachineAttr returns status 2, and hidden on any
	 * other result or on failure.
	 */
	private View layout_MachineAttr;
	private Spinner spinner_MachineAttr;
	
	//私有字段
	private String ioConnectionLength;	//冷热水进出水管连接线长度
	/**
	 * Set from spinner_use_of_water, not from a spinner of its own.
	 */
	private String inDropHeight;			//进水口高度
	/**
	 * Set from spinner_refrigerant_connecting_tube.
	 */
	private String dropHeight;			//压缩机和水箱高度差
	/**
	 * Set from spinner_number_of_people_use.
	 */
	private String tubeLength;			//制冷连接管线长度
	/**
	 * Set from spinner_hot_water_point.
	 */
	private String addCoolantWeight;	//制冷剂添加量
	/**
	 * Set from spinner_apartment_layout_area.
	 */
	private String diameter;			//口径
	/**
	 * Set from spinner_water_inlet_sequence.
	 */
	private String installationSite;	//安装位置
	private String fiveCode;			//条码前五位
	/**
	 * Holds the selected attribute id, or "" when there is none; the shown code only ever assigns
	 * "" or an item id here, so it is never null.
	 */
	private String matchWaterbox="";
	
	/**
	 * Calls initView right after the base constructor, so every view reference is in place before
	 * any showView runs.
	 */
	public JY_HotWaterMachine(Activity activity) {
		super(activity);
		initView();
	}
	
	public String getFiveCode() {
		return fiveCode;
	}

	public void setFiveCode(String fiveCode) {
		this.fiveCode = fiveCode;
	}
	@Override
	public void initView() {
		layout_JY_HotWaterMachine = findViewById(R.id.Layout_JY_HotWaterMachine);
		layout_MachineAttr = findViewById(R.id.layout_MachineAttr);
		spinner_water_inlet_sequence = (Spinner)findViewById(R.id.spinner_water_inlet_sequence);
		spinner_MachineAttr = (Spinner)findViewById(R.id.spinner_MachineAttr);
		spinner_water_tank_installation_position = (Spinner)findViewById(R.id.spinner_waterTank_position);
		spinner_refrigerant_connecting_tube = (Spinner)findViewById(R.id.spinner_refrigerant_connecting_tube);
		spinner_use_of_water = (Spinner)findViewById(R.id.spinner_use_of_water);
		spinner_number_of_people_use = (Spinner)findViewById(R.id.spinner_number_of_people_use);
		spinner_hot_water_point = (Spinner)findViewById(R.id.spinner_hot_water_point);
		spinner_apartment_layout_area = (Spinner)findViewById(R.id.spinner_apartment_layout_area);
		dialogTip = findViewById(R.id.dialog_water_inlet_sequence);
	}

	/**
	 * Leaves matchWaterbox as it is, either "" from the start or from hideView, or whatever an
	 * earlier lookup set.
	 */
	@Override
	public void showView() {
		layout_JY_HotWaterMachine.setVisibility(View.VISIBLE);
		
		initInstallPosition();
		initConnectingTube();
		initUseWater();
		intUserNum();
		initHotWaterPoint();
		initDepartArea();
		//安装位置
		initWaterInletSequence();
	}
	/**
	 * initMachineAttr only starts a thread and returns, so the spinners below are filled first and
	 * matchWaterbox is set later, once the lookup answers.
	 */
	public void showView(String fiveCode) {
		layout_JY_HotWaterMachine.setVisibility(View.VISIBLE);
		initMachineAttr(fiveCode);
		initInstallPosition();
		initConnectingTube();
		initUseWater();
		intUserNum();
		initHotWaterPoint();
		initDepartArea();
		//安装位置
		initWaterInletSequence();
	}

	/**
	 * Clears matchWaterbox so an attribute picked earlier is not reused the next time the panel is
	 * shown.
	 */
	@Override
	public void hideView() {
		layout_JY_HotWaterMachine.setVisibility(View.GONE);
		matchWaterbox = "";
	}
	
	/**
	 * Returns true only when all eight values are non-null; in practice each of the seven spinners
	 * must be off its position-0 entry, since matchWaterbox is never null.
	 */
	@Override
	public boolean validateView() {
		if ((matchWaterbox != null) && (inDropHeight != null) && (tubeLength != null)
				&& (dropHeight != null) && (ioConnectionLength != null) && (diameter != null)
				&& (installationSite != null) && (addCoolantWeight != null)) {
			return true;
		} else {
			Utils.showToastCenter(activity, getString(R.string.barcode_info_is_incomplete));
			return false;
		}
	}

	/**
	 * Any exception from the controller goes to the caller; nothing is caught here.
	 */
	@Override
	public HctResult getPwdResult(PwdEntity paramEntity, LocationEntity locationEntity, boolean isClounServer)throws Exception {
		new HctResult();
		
		// Arguments are positional, and the comments beside them name the slots; latitude and
		// longitude become Strings through concatenation, e.g. 30.5 becomes "30.5".
		return this.controller.getBootPwd(paramEntity.phone,
				paramEntity.stripeCode, 
				locationEntity.getmGpsLocation(),
				locationEntity.getmBaseLocation(), 
				locationEntity.getmWifiLocation(),
				locationEntity.getProvince_loc(), 
				locationEntity.getCity_loc(),
				locationEntity.getProvince(), 
				locationEntity.getCity(), 
				locationEntity.getDistrict(), 
				paramEntity.street, 
				paramEntity.projectName,
				paramEntity.ownerName, 
				paramEntity.ownerPhone, 
				paramEntity.remark, 
				paramEntity.industry, 
				ioConnectionLength,		//安装地点：冷热水进水箱线长度
				inDropHeight, 			//进水口高度
				dropHeight, 			//压缩机和水箱高度差
				tubeLength,				//制冷连接管线长度
				addCoolantWeight,		//制冷剂添加量
				diameter,				//口径
				matchWaterbox,			//产品：热水器
				installationSite,       //nameplace
				"",
				"",
				locationEntity.getmLatitude()+"",
				locationEntity.getmLongitude()+"",
				"",						//机身条码
				isClounServer);
	}
	/**
	 * 获取未匹配过零部件，一体机从五码进去
	 */
	public void initMachineAttr(String mFiveCode){
		
		// Created with the main looper so the view and adapter changes in dispatchMessage run on
		// the UI thread; what 0 is failure, what 2 carries an HctResult.
		Handler mHandler = new Handler(getMainLooper()){
			
			public void dispatchMessage(android.os.Message msg){
				switch (msg.what) {
				case 0:
					//设为空
					matchWaterbox = "";
					//不存在隐藏机型属性选择框
					layout_MachineAttr.setVisibility(View.GONE);
					break;
				case 2:
					HctResult result = (HctResult) msg.obj;
					// Only status 2 fills the spinner; a null result or any other status falls
					// back to "" and hides the attribute row.
					if(result!=null && result.status==2){
						List<AttrEntity> items = (List<AttrEntity>)result.data;
						SpinnerAttrsAdapter adapter = new SpinnerAttrsAdapter(activity,items);
						spinner_MachineAttr.setAdapter(adapter);
						//显示机型属性选择框
						layout_MachineAttr.setVisibility(View.VISIBLE);
						//获取机型属性的第一条
						matchWaterbox = items.get(0).id;
						// Until the user changes the selection, the first item's id set just above
						// stays in matchWaterbox; each later pick replaces it with
						// items.get(position).id.
						spinner_MachineAttr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

							@Override
							public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
								matchWaterbox = items.get(position).id;
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
								
							}
						});
					}else{
						//设为空
						matchWaterbox = "";
						//不存在隐藏机型属性选择框
						layout_MachineAttr.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
				// Passes the message on to the base Handler after the switch has handled it.
				super.dispatchMessage(msg);
			};
		};
		// Runs the network lookup off the UI thread with its own controller instance, and reports
		// back only through mHandler.
		new Thread(){
			public void run(){
				HctController controller = new HctController(activity);
				try {
					// Sends only the first five characters of the code; a code shorter than five
					// characters, or null, throws here and ends up in the catch as message 0.
					HctResult result = controller.getMachineAttr(getApplicationContext(),mFiveCode.substring(0, 5));
					mHandler.sendMessage(mHandler.obtainMessage(2,result));
					
				} catch (Exception e) {
					// Failure path: the handler clears matchWaterbox and hides the attribute row.
					mHandler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			};
		}.start();
	}


	/**
	 * Resets ioConnectionLength to null before binding, so a value from an earlier showView cannot
	 * outlive the new adapter.
	 */
	private void initInstallPosition() {
		final String[] items = getResources().getStringArray(R.array.water_tank_installation_position);
		ioConnectionLength = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,items);
		spinner_water_tank_installation_position.setAdapter(adapter);
		spinner_water_tank_installation_position.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 0 is the prompt entry and counts as no choice; for example, picking
				// index 2 stores items[2].
				if(position==0) {
					ioConnectionLength = null;
				}else {
					ioConnectionLength = items[position];
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Same pattern as initInstallPosition, writing dropHeight.
	 */
	private void initConnectingTube() {
		final String[] items = getResources().getStringArray(R.array.refrigerant_connecting_tube);
		dropHeight = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,items);
		spinner_refrigerant_connecting_tube.setAdapter(adapter);
		spinner_refrigerant_connecting_tube.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(position==0) {
					dropHeight = null;
				}else {
					dropHeight = items[position];
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Same pattern, writing inDropHeight.
	 */
	private void initUseWater() {
		final String[] items = getResources().getStringArray(R.array.use_of_water);
		inDropHeight = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,items);
		spinner_use_of_water.setAdapter(adapter);
		spinner_use_of_water.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(position==0) {
					inDropHeight = null;
				}else {
					inDropHeight = items[position];
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Same pattern, writing tubeLength.
	 */
	private void intUserNum() {
		final String[] items = getResources().getStringArray(R.array.number_of_people_use);
		tubeLength = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,items);
		spinner_number_of_people_use.setAdapter(adapter);
		spinner_number_of_people_use.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(position==0) {
					tubeLength = null;
				}else {
					tubeLength = items[position];
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Same pattern, writing addCoolantWeight.
	 */
	private void initHotWaterPoint() {
		final String[] items = getResources().getStringArray(R.array.hot_water_point);
		addCoolantWeight = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,items);
		spinner_hot_water_point.setAdapter(adapter);
		spinner_hot_water_point.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(position==0) {
					addCoolantWeight = null;
				}else {
					addCoolantWeight = items[position];
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Same pattern, writing diameter.
	 */
	private void initDepartArea() {
		final String[] items = getResources().getStringArray(R.array.apartment_layout_area);
		diameter = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,items);
		spinner_apartment_layout_area.setAdapter(adapter);
		spinner_apartment_layout_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(position==0) {
					diameter = null;
				}else {
					diameter = items[position];
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
	}
	
	/**
	 * 安装位置
	 */
	private void initWaterInletSequence() {
		//点击提示
		dialogTip.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The dialog has only a negative button, labelled as confirm; dismissing it by
				// other means leaves the hint showing and the spinner unchanged.
				new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_default_title_hint)
				.setMessage(R.string.tip_water_inlet_sequence)
				.setNegativeButton(getString(R.string.dialog_confirm_hint), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Swaps the hint for the spinner, so the sequence can only be chosen after
						// the tip has been read and confirmed.
						dialogTip.setVisibility(View.GONE);
						spinner_water_inlet_sequence.setVisibility(View.VISIBLE);
					}
				}).create().show();
			}
		});
		
		final String[] items = getResources().getStringArray(R.array.water_inlet_sequence);
		// Cleared on every showView, so validateView fails until a sequence is picked again.
		installationSite = null;
		SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(activity,items);
		spinner_water_inlet_sequence.setAdapter(adapter);
		spinner_water_inlet_sequence.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				//第一项为提示项，视为未选择
				if(position==0) {
					installationSite = null;
				}else {
					installationSite = items[position];
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
}
