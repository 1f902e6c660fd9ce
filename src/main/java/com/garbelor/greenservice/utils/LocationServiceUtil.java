/*
 * Races two location SDKs, the Baidu LocationClient and the AMap LocationManagerProxy, and hands
 * whichever answers first to a StartPwdActivity as a LocationEntity. startLocationService checks
 * connectivity, shows a progress dialog, clears both error flags and starts both providers. The
 * first good callback claims the shared locationType tag, stops the other provider and calls
 * onActivityLocationService. A failed callback sets its own error flag, and if the other flag is
 * already set, the progress dialog closes and a retry dialog offers to restart both.
 * stopLocationService stops both and clears the tag so a later run can race again.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garbelor.greenservice.StartPwdActivity;
import com.garbelor.greenservice.model.LocationEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationServiceUtil implements AMapLocationListener {
	private LocationClient bdLocationManager = null;
	private LocationClientOption mOption;
	private LocationClientOption DIYoption;
	private LocationManagerProxy gdLocationManagerProxy = null;
	/**
	 * Guards creation of the providers and starting or stopping the Baidu client; the synchronized
	 * getters and setters lock on this instance instead, so the two locks are independent.
	 */
	private Object objLock = new Object();
	/*百度服务是否出现异常*/
	private boolean BDServerError = false;
	/*高德服务是否出现异常*/
	private boolean GDServerError = false;
	/*当前定位类型：百度高德*/
	private String locationType;

	private Context mContext;
	/**
	 * Receiver of results; while it is null, a fix is still parsed but not delivered.
	 */
	private StartPwdActivity locationActivity;
	/**
	 * Set by startLocationService or the retry button; both callbacks cancel it directly, so
	 * startLocationService must have run before any result arrives.
	 */
	private ProgressDialog mypDialog;
	private Dialog againDialog;
	private Utils utils;
	
	/**
	 * Without an activity, nothing is delivered until startLocationService supplies one; both
	 * constructors give the Baidu client the cached default options and take the AMap proxy for
	 * the given context.
	 */
	public LocationServiceUtil(Context locationContext){
		/*
		 * 创建locationManager
		 */
		synchronized (objLock) {
			if (bdLocationManager == null) {
				bdLocationManager = new LocationClient(locationContext);
				bdLocationManager.setLocOption(getDefaultLocationClientOption());
			}
            
			if(gdLocationManagerProxy == null){
				gdLocationManagerProxy = LocationManagerProxy.getInstance(locationContext);
			}
			mContext = locationContext;
			Log.d("location", "初始化2");
		}
	}
	
	public LocationServiceUtil(Context locationContext,StartPwdActivity Activity){
		/*
		 * 创建locationManager
		 */
		synchronized (objLock) {
			if (bdLocationManager == null) {
				bdLocationManager = new LocationClient(locationContext);
				bdLocationManager.setLocOption(getDefaultLocationClientOption());
			}
            
			if(gdLocationManagerProxy == null){
				gdLocationManagerProxy = LocationManagerProxy.getInstance(locationContext);
			}
			mContext = locationContext;
			locationActivity = Activity;
			Log.d("location", "初始化1");
		}
	}
	
	public void startLocationService(StartPwdActivity location){
		// Gives up with a toast when both Utils connectivity checks fail, so no dialog is shown
		// and neither provider starts.
		if (!Utils.isNetworkConnected(location) && !Utils.isWifiNetworkConnected(location)) {
			Toast.makeText(location, "连接网络异常，无法定位", Toast.LENGTH_SHORT).show();
			return;
		}

		locationActivity = location;
		// The dialog is cancelable, so the back key closes only the dialog while both providers
		// keep running.
		mypDialog = ProgressDialog.show(locationActivity, "", "正在努力定位", false, true);
		initAgainDialog(locationActivity);
		
		// Clearing both flags keeps a failure left over from an earlier run from making a single
		// failure in this run show the retry dialog.
		setBDServerError(false);
		setGDServerError(false);
		//==============开启百度定位
		startBDLocation();
		
		//==============开启高德定位
		startGDLocation();
	}
	
	public void stopLocationService(){
		if (mypDialog != null)
			mypDialog.cancel();
		// With the activity and the tag cleared, late callbacks deliver nothing, and the next
		// run's first good fix can claim the tag again.
		locationActivity = null;
		setLocationType(null);
		//==============停止百度定位
		stopBDLocation();
		
		///==============停止高德定位
		stopGDLocation();
	}
	
	private boolean registerListener(BDLocationListener listener)
	{
		boolean isSuccess = false;
		if (listener != null){
			bdLocationManager.registerLocationListener(listener);
			isSuccess = true;
		}
		return isSuccess;
	}
	
	private void unregisterListener(BDLocationListener listener)
	{
		if (listener != null){
			bdLocationManager.unRegisterLocationListener(listener);
		}
	}

	/**
	 * 
	 * @return 默认设置
	 */
	private LocationClientOption getDefaultLocationClientOption()
	{
		// Built once and cached, so the constructors and every startBDLocation apply the same
		// option object.
		if(mOption == null){
			mOption = new LocationClientOption();
			//设置定位模式：高精度
			mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			//设置返回经纬度坐标类型
			//bd09ll：百度经纬度坐标
			mOption.setCoorType("bd09ll");
			
			//返回的定位结果包含地址信息
			mOption.setIsNeedAddress(true);
			//返回的定位结果包含位置语义化信息
			mOption.setIsNeedLocationDescribe(true);
			//返回的定位结果不包含手机机头方向
			mOption.setNeedDeviceDirect(false);
			//不按固定频率输出GPS结果
			mOption.setLocationNotify(false);
			// 忽略杀死进程
			mOption.setIgnoreKillProcess(true);
			//返回的定位结果包含位置语义化信息
			mOption.setIsNeedLocationDescribe(true);
			//不忽略崩溃信息的收集
			mOption.SetIgnoreCacheException(false);
			
		}
		return mOption;
	}
	

	private void start()
	{
		synchronized (objLock) {
			if (bdLocationManager != null && !bdLocationManager.isStarted()) {
				bdLocationManager.start();
			}
		}
	}

    private void stop()
    {
    	synchronized (objLock) {
            if (bdLocationManager != null && bdLocationManager.isStarted()) {
            	bdLocationManager.stop();
            }
        }
    }
	
	/**
	 * A running client is stopped before the option is applied, so the following start() runs with
	 * it; the option is also kept in DIYoption for getOption.
	 */
	private boolean setLocationOption(LocationClientOption option)
	{
		boolean isSuccess = false;
		if(option != null){
			if(bdLocationManager.isStarted())
				bdLocationManager.stop();
			DIYoption = option;
			bdLocationManager.setLocOption(option);
		}
		return isSuccess;
	}
	
	private LocationClientOption getOption()
	{
		return DIYoption;
	}
	
	private void stopBDLocation(){
		unregisterListener(mListener);
		stop();
		Log.d("location", "停止百度定位");
	}
	
	private void startBDLocation(){
		// The listener is registered before the client starts so the first fix is not missed; the
		// option call then stops any running client, and start() restarts it.
		registerListener(mListener);	//注册监听函数
		setLocationOption(getDefaultLocationClientOption());	//启用默认的参数
		
		start();//定位SDK
		Log.d("location", "开启百度定位");
	}
	
	private void startGDLocation(){
		gdLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
		Log.d("location", "开启高德定位");
	}
	
	private void stopGDLocation(){
		gdLocationManagerProxy.removeUpdates(this);
		gdLocationManagerProxy.destroy();
		Log.d("location", "停止高德定位");
	}
	
	/**
	 * 定位SDK监听函数
	 * 回复位置信息
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		// A result counts as good unless it is null or one of four error location types. The first
		// good result while the tag is null claims "百度" and stops AMap; once "高德" holds the tag,
		// Baidu results are ignored and the error flag is left alone.
		public void onReceiveLocation(BDLocation location) {

			//定位类型
			if ((location != null)
					&& (location.getLocType() != BDLocation.TypeOffLineLocation)
					&& (location.getLocType() != BDLocation.TypeServerError)
					&& (location.getLocType() != BDLocation.TypeNetWorkException)
					&& (location.getLocType() != BDLocation.TypeCriteriaException)) {
				if(getLocationType() == null){
					setLocationType("百度");
					stopGDLocation();
				}
				
				if (getLocationType().equals("百度")) {
					stopGDLocation();
					
					double mLongitude = 0;
					double mLatitude = 0;
					String mBaseLocation = null;
					String mWifiLocation = null;
					String mGpsLocation = null;
					
					String province = null;
					String province_loc = null;
					String city = null;
					String city_loc = null;
					String district = null;
					String district_loc = null;
					String street = null;
					
					String locationType = "百度";
					String locationTime = null;
					
					mLongitude = location.getLongitude();
					mLatitude = location.getLatitude();
					
					// Each _loc variable gets the same value as its plain counterpart, so
					// LocationEntity receives province, city and district twice.
					province = location.getProvince();
					province_loc = location.getProvince();
					
					city = location.getCity();
					city_loc = location.getCity();
					
					district = location.getDistrict();
					district_loc = location.getDistrict();
					
					street = location.getStreet();
					
					// Baidu supplies the time as a string, so unlike the AMap branch no formatting
					// is needed.
					locationTime = location.getTime();
					// The address goes into one slot chosen by fix type: GPS fixes fill the GPS
					// slot; network fixes fill the Wi-Fi slot when Wi-Fi is connected and the
					// base-station slot otherwise; any other accepted type leaves all three null.
					// For example, a network fix over mobile data sets only mBaseLocation.
					if (location.getLocType() == BDLocation.TypeGpsLocation) {
						mGpsLocation = location.getAddrStr();
						
					} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
						if(Utils.isWifiNetworkConnected(mContext)){
							mWifiLocation = location.getAddrStr();
						}else{
							mBaseLocation = location.getAddrStr();
						}
					} 
					
					LocationEntity locationEntity = new LocationEntity(mLongitude,mLatitude,mBaseLocation,mWifiLocation,mGpsLocation
															,province,city,district,street
															,province_loc,city_loc,district_loc
															,locationType, locationTime);
					
					// Delivery also needs an attached activity and the tag still set to Baidu;
					// otherwise the entity is dropped.
					if(locationActivity != null && getLocationType().equals("百度")){
						mypDialog.cancel();
						locationActivity.onActivityLocationService(locationEntity);
					}
				}
			}else{
				// The other provider's flag is checked before this one is set, so the retry dialog
				// appears only on the second failure of a run: if AMap fails first, only its flag
				// is set, and the later Baidu failure sees it and shows the dialog.
				if(isGDServerError()){
					mypDialog.cancel();
					againDialog.show();
				}
				setBDServerError(true);
			}
		}
	};

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Success means a non-null result whose AMap exception reports error code 0; the claiming
		// rules mirror the Baidu listener, with "高德" as the tag.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			if(getLocationType() == null){
				setLocationType("高德");
				stopBDLocation();
			}
			
			if (getLocationType().equals("高德")) {
				stopBDLocation();
				
				double mLongitude = 0;
				double mLatitude = 0;
				String mBaseLocation = null;
				String mWifiLocation = null;
				String mGpsLocation = null;
				
				String province = null;
				String province_loc = null;
				String city = null;
				String city_loc = null;
				String district = null;
				String district_loc = null;
				String street = null;
				
				String locationType = "高德";
				String locationTime = null;
				
				mLongitude = amapLocation.getLongitude();
				mLatitude = amapLocation.getLatitude();
				
				province = amapLocation.getProvince();
				province_loc = amapLocation.getProvince();
				
				city = amapLocation.getCity();
				city_loc = amapLocation.getCity();
				
				district = amapLocation.getDistrict();
				district_loc = amapLocation.getDistrict();
				// AMapLocation 的getRoad() 获取当前道路信息
				street = amapLocation.getRoad();
				
				// AMap gives the time as epoch milliseconds, formatted here into text in the
				// device's default time zone.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
				Date date = new Date(amapLocation.getTime());
				locationTime = df.format(date);//定位时间
				
				// Provider "lbs" addresses go to the Wi-Fi or base-station slot depending on Wi-Fi
				// state, "gps" addresses go to the GPS slot, and any other provider leaves all
				// three null.
				if (amapLocation.getProvider().equals("lbs")) {
					if(Utils.isWifiNetworkConnected(mContext)){
						mWifiLocation = amapLocation.getAddress();
					}else{
						mBaseLocation = amapLocation.getAddress();
					}
				} else if (amapLocation.getProvider().equals("gps")) {
					mGpsLocation = amapLocation.getAddress();
				}
				
				LocationEntity locationEntity = new LocationEntity(mLongitude,mLatitude,mBaseLocation,mWifiLocation,mGpsLocation
																	,province,city,district,street
																	,province_loc,city_loc,district_loc
																	,locationType, locationTime);
				
				if(locationActivity != null && getLocationType().equals("高德")){
					mypDialog.cancel();
					locationActivity.onActivityLocationService(locationEntity);
				}
			}
		}else{
			// Mirrors the Baidu failure path: the dialog appears only if Baidu has already failed.
			if(isBDServerError()){
				mypDialog.cancel();
				againDialog.show();
			}
			setGDServerError(true);
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
	

	
	/**
	 * Builds a spinner dialog that the back key or an outside touch can dismiss, shows it and
	 * stores it in mypDialog, the field the callbacks cancel.
	 */
	private void showProgressDialog(Activity activity)
	{
		// 实例化
		mypDialog=new ProgressDialog(activity);
		//对话框风格
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//设置对话框显示的信息
		mypDialog.setMessage("正在努力定位");
		//设置进度条是否不明确
		mypDialog.setIndeterminate(false);
		//设置进度是否可以按返回键取消
		mypDialog.setCancelable(true);
		//设置触摸屏幕外时dialog消失
		mypDialog.setCanceledOnTouchOutside(true);
		//显示
		mypDialog.show();
	}
	
	/**
	 * The buttons capture the activity of the run that built the dialog, so a retry reopens the
	 * progress dialog on that same activity.
	 */
	protected void initAgainDialog(final Activity activity) {
		AlertDialog.Builder againBuilder = new AlertDialog.Builder(activity);
		againBuilder.setMessage("定位不给力，再试试?");
		againBuilder.setTitle("非常遗憾");
		againBuilder.setPositiveButton("再来一次",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mypDialog = ProgressDialog.show(activity, "","正在努力定位", false, true);
						startBDLocation();
						startGDLocation();
						dialog.dismiss();
					}
				});
		againBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel stops both providers but, unlike stopLocationService, keeps
						// locationActivity and the tag.
						stopBDLocation();
						stopGDLocation();
						
						dialog.dismiss();
					}
				});
		againDialog = againBuilder.create();
	}

	/**
	 * The tag and both flags are read and written by both callbacks through this instance's
	 * monitor.
	 */
	public synchronized String getLocationType() {
		return locationType;
	}

	public synchronized void setLocationType(String locationType) {
		this.locationType = locationType;
	}

	public synchronized boolean isBDServerError() {
		return BDServerError;
	}

	public synchronized void setBDServerError(boolean bDServerError) {
		BDServerError = bDServerError;
	}

	public synchronized boolean isGDServerError() {
		return GDServerError;
	}

	public synchronized void setGDServerError(boolean gDServerError) {
		GDServerError = gDServerError;
	}
}
