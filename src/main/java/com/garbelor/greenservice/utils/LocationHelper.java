/*
 * Runs Baidu and AMap location requests side by side and hands the first usable fix to a
 * LocationAwareActivity as a LocationEntity. requestLocation checks connectivity, shows a progress
 * dialog, builds the retry dialog, clears both failure flags and starts both providers. The first
 * provider to succeed claims locationType and stops the other, and later results from the other
 * side are then dropped. Each provider records its own failure in one flag and shows the retry
 * dialog only if the other provider's flag is already set, so the dialog appears once both have
 * failed. reset() cancels the progress dialog, clears the callback and locationType, and stops
 * both clients.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garbelor.greenservice.LocationAwareActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.LocationEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationHelper implements AMapLocationListener {
    private Context context;
    private AppUtil network;
    /**
     * Monitor for client creation and for Baidu start and stop. It is a per-instance field, so the
     * null checks in the constructor hold for every new instance.
     */
    private Object lock = new Object();

    private LocationClient bdClient = null;
    private LocationClientOption defaultOption;
    private LocationClientOption currentOption;
    private NoopLocationListener noopListener = new NoopLocationListener();

    /**
     * Created by requestLocation and by the retry button. The failure and success paths cancel it
     * without a null check, so requestLocation must run before either provider reports.
     */
    private ProgressDialog progressDialog;
    /**
     * Built in requestLocation through showRetryDialog and shown only from the provider failure
     * paths.
     */
    private Dialog errorDialog;

    /**
     * Set by requestLocation and cleared by reset. While it is null, successful fixes still stop
     * the other provider but are not delivered.
     */
    private LocationAwareActivity callback;

    public AMapLocationClient amapClient = null;
    public AMapLocationClientOption amapOption = null;

    // 百度定位失败标记
    private boolean locating = false;
    // 高德定位失败标记
    private boolean locationFailed = false;

    /**
     * Treats a null result or a network, criteria, server-error or offline type as failure. On
     * failure it sets the "locating" flag and, if AMap has already set locationFailed, replaces
     * the progress dialog with the retry dialog.
     */
    private BDAbstractLocationListener bdListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location == null
                    || location.getLocType() == BDLocation.TypeNetWorkException
                    || location.getLocType() == BDLocation.TypeCriteriaException
                    || location.getLocType() == BDLocation.TypeServerError
                    || location.getLocType() == BDLocation.TypeOffLineLocation
            ) {
                if (isLocationFailed()) {
                    progressDialog.cancel();
                    errorDialog.show();
                }
                setLocating(true);
                return;
            }
            Log.e("pm", "bd" + JSON.toJSONString(location));

            // The first successful Baidu fix claims the provider tag and stops AMap. If AMap
            // already claimed it, the check that follows returns without delivering.
            if (TextUtils.isEmpty(getLocationType())) {
                setLocationType("百度");
                Log.e("pm", "bd first");
                stopAmapLocating();
            }

            if (!getLocationType().equals("百度")) {
                return;
            }

            stopAmapLocating();

            double longitude = location.getLongitude(); // 经度
            double latitude = location.getLatitude();   // 纬度
            String province = location.getProvince();   // 省信息
            String provinceName = location.getProvince();
            String city = location.getCity();           // 城市信息
            String distinct = location.getDistrict();   // 区县信息
            String adress = null;
            String adressGps = null;
            String adressNet = null;
            String timestamp = location.getTime();
            String cityName = location.getCity();
            String distinctName = location.getDistrict();
            String street = location.getStreet();
            // The address goes into exactly one field, chosen by fix type. A GPS fix fills
            // adressGps. A network fix fills adressNet when Wi-Fi is connected and adress
            // otherwise. Any other type leaves all three null.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                adressGps = location.getAddrStr();
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                if (AppUtil.isWifiConnected(context)) {
                    adressNet = location.getAddrStr();
                } else {
                    adress = location.getAddrStr();
                }
            }

            LocationEntity resultLocation = new LocationEntity(longitude, latitude, adress, adressNet, adressGps, province, city, distinct, street, provinceName, cityName, distinctName, "百度", timestamp);

            // The claim is checked again here so that only the winning provider's result reaches
            // the activity.
            if (callback != null && getLocationType().equals("百度")) {
                progressDialog.cancel();
                callback.onLocationReceived(resultLocation);
            }
        }
    };

    /**
     * Both clients are created with the given context, and Baidu gets the cached default option at
     * once.
     */
    public LocationHelper(Context context) {
        synchronized (lock) {
            if (bdClient == null) {
                bdClient = new LocationClient(context);
                bdClient.setLocOption(buildDefaultOption());
            }
            if (amapClient == null) {
                amapClient = new AMapLocationClient(context);
            }
            this.context = context;
            Log.d("location", "初始化2");
        }
    }

    /**
     * From KitKat on, it reads LOCATION_MODE, and a missing setting counts as disabled. Earlier
     * versions count location as enabled when the allowed-providers list is non-empty.
     */
    public static boolean isLocationEnabled(Context context) {
        // 判断定位服务是否开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            String locationProviders = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            );
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Returns true when a listener was registered and false for a null listener.
     */
    private boolean registerBdListener(BDAbstractLocationListener listener) {
        boolean isSuccess = false;
        if (listener != null) {
            //注册监听函数
            bdClient.registerLocationListener(listener);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * A running client is stopped first so that the new option applies on the next start. The
     * method returns false whatever happens.
     */
    private boolean setBdOption(LocationClientOption option) {
        if (option != null) {
            if (bdClient.isStarted()) {
                bdClient.stop();
            }
            this.currentOption = option;
            bdClient.setLocOption(option);
        }
        return false;
    }

    private void unregisterBdListener(BDAbstractLocationListener listener) {
        //注销掉监听
        if (listener != null) {
            bdClient.unRegisterLocationListener(listener);
        }
    }

    /**
     * Built once and cached, so each startBdLocating reapplies the same object: high accuracy,
     * bd09ll coordinates, and address plus description requested.
     */
    private LocationClientOption buildDefaultOption() {
        if (defaultOption == null) {
            LocationClientOption option = new LocationClientOption();
            //可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
            option.setCoorType("bd09ll");
            //可选，设置是否需要地址信息
            option.setIsNeedAddress(true);
            //可选，设置是否需要地址描述
            option.setIsNeedLocationDescribe(true);
            //可选，设置是否需要设备方向结果
            option.setNeedDeviceDirect(false);
            //可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
            option.setLocationNotify(false);
            //可选，默认true，定位SDK内部是一个service，并放到了独立进程。
            //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
            option.setIgnoreKillProcess(true);
            //可选，设置是否需要地址描述
            option.setIsNeedLocationDescribe(true);
            //可选，设置是否忽略缓存异常
            option.SetIgnoreCacheException(false);
            //可选，设置是否需要最新版本的地址信息
            option.setNeedNewVersionRgc(true);
            defaultOption = option;
        }
        return defaultOption;
    }

    /**
     * Checks isStarted under the lock so a second call does not start the client twice.
     */
    private void startBdClient() {
        synchronized (lock) {
            if (bdClient != null && !bdClient.isStarted()) {
                bdClient.start();
            }
        }
    }

    /**
     * Mirrors startBdClient and stops the client only when it is running.
     */
    private void stopBdClient() {
        synchronized (lock) {
            if (bdClient != null && bdClient.isStarted()) {
                bdClient.stop();
            }
        }
    }

    /**
     * Unregisters the listener before stopping the client.
     */
    private void stopBdLocating() {
        unregisterBdListener(bdListener);
        stopBdClient();
        Log.d("location", "停止百度定位");
    }

    /**
     * Registers the listener, reapplies the default option (which stops a running client), then
     * starts the client.
     */
    private void startBdLocating() {
        //注册监听函数
        registerBdListener(bdListener);

        setBdOption(buildDefaultOption());

        startBdClient();

        Log.d("location", "开启百度定位");
    }

    /**
     * Builds a fresh option with addresses on for each start, and registers this object as the
     * AMap listener.
     */
    private void startAmapLocating() {
        amapOption = new AMapLocationClientOption();
        //设置返回地址信息
        amapOption.setNeedAddress(true);
        //给定位客户端对象设置定位参数
        amapClient.setLocationOption(amapOption);
        //设置定位监听
        amapClient.setLocationListener(this);
        //启动定位
        amapClient.startLocation();

        Log.d("location", "开启高德定位");
    }

    private void stopAmapLocating() {
        amapClient.unRegisterLocationListener(this);
        amapClient.stopLocation();

        Log.d("location", "停止高德定位");
    }

    /**
     * The null check is needed because reset may be called before any requestLocation.
     */
    public void reset() {
        if (progressDialog != null) progressDialog.cancel();

        callback = null;
        setLocationType(null);

        stopBdLocating();
        stopAmapLocating();
    }

    /**
     * Builds the retry dialog without showing it. Retry opens a new progress dialog and restarts
     * both providers but leaves both failure flags set, so the next failure from either provider
     * shows the dialog again. Cancel stops both providers.
     */
    protected void showRetryDialog(final Activity activity) {

        androidx.appcompat.app.AlertDialog.Builder bd = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        bd.setMessage("定位不给力，再试试?");
        bd.setTitle("非常遗憾");
        bd.setPositiveButton("再来一次", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog = ProgressDialog.show(activity, "", "正在努力定位", false, true);
                startBdLocating();
                startAmapLocating();

                dialog.dismiss();
            }
        });
        bd.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopBdLocating();
                stopAmapLocating();
                dialog.dismiss();
            }
        });
        errorDialog = bd.create();
    }

    /**
     * A Baidu listener that ignores every event.
     */
    public class NoopLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    /**
     * AMap callback; mirrors the Baidu listener with the two failure flags swapped. A null result
     * or a non-zero getErrorCode() counts as failure.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Every AMap result, including failures, is logged before the failure check.
        LogUtils.log("pm", "AMapLocation=" + JSON.toJSONString(amapLocation));
        if (amapLocation == null || amapLocation.getErrorCode() != 0) {
            if (isLocating()) {
                progressDialog.cancel();
                errorDialog.show();
            }
            setLocationFailed(true);
            return;
        }

        //解析定位结果
        Log.e("pm", "gd" + JSON.toJSONString(amapLocation));

        // The first successful AMap fix claims the provider tag and stops Baidu, the mirror of the
        // Baidu listener.
        if (TextUtils.isEmpty(getLocationType())) {
            Log.e("pm", "gd first");
            setLocationType("高德");
            stopBdLocating();
        }

        if (!getLocationType().equals("高德")) {
            return;
        }

        stopBdLocating();

        double longitude = amapLocation.getLongitude(); // 经度
        double latitude = amapLocation.getLatitude();   // 纬度
        String province = amapLocation.getProvince();   // 省信息
        String provinceName = amapLocation.getProvince();
        String city = amapLocation.getCity();           // 城市信息
        String distinct = amapLocation.getDistrict();   // 区县信息
        String adress = null;
        String adressGps = null;
        String adressNet = null;
        long time = amapLocation.getTime();
        // AMap reports epoch milliseconds, which are formatted here in the default time zone so
        // LocationEntity gets a string timestamp, as it does from Baidu.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
        String cityName = amapLocation.getCity();
        String distinctName = amapLocation.getDistrict();
        String street = amapLocation.getStreet();
        // The "lbs" provider is treated as network and "gps" as satellite. Any other provider
        // leaves all three address fields null.
        if (amapLocation.getProvider().equals("lbs")) {
            if (AppUtil.isWifiConnected(context)) {
                adressNet = amapLocation.getAddress();
            } else {
                adress = amapLocation.getAddress();
            }
        } else if (amapLocation.getProvider().equals("gps")) {
            adressGps = amapLocation.getAddress();
        }

        LocationEntity resultLocation = new LocationEntity(longitude, latitude, adress, adressNet, adressGps, province, city, distinct, street, provinceName, cityName, distinctName, "高德", timestamp);

        if (callback != null && getLocationType().equals("高德")) {
            progressDialog.cancel();
            callback.onLocationReceived(resultLocation);
        }
    }

    /**
     * Returns after a toast when neither a network nor Wi-Fi is available. The activity is cast to
     * Activity and passed to ProgressDialog, so it must be an Activity.
     */
    public void requestLocation(LocationAwareActivity locationActivity) {
        if (!AppUtil.isNetworkAvailable(locationActivity)
                && !AppUtil.isWifiConnected(locationActivity)
                ) {
            Toast.makeText(locationActivity, "连接网络异常，无法定位", Toast.LENGTH_SHORT).show();
            return;
        }

        callback = locationActivity;

        // Both dialogs are created before the providers start, because the failure and success
        // callbacks use them directly.
        progressDialog = ProgressDialog.show(callback, "", "正在努力定位", false, true);
        showRetryDialog((Activity) callback);

        // Both failure flags are cleared so that a failure left over from an earlier request
        // cannot show the retry dialog on the first new failure.
        setLocating(false);
        setLocationFailed(false);

        startBdLocating();
        startAmapLocating();
    }

    /**
     * These accessors synchronize on this object, not on lock.
     */
    public synchronized void setLocating(boolean locating) {
        this.locating = locating;
    }

    public synchronized String getLocationType() {
        return locationType;
    }

    public synchronized void setLocationFailed(boolean locationFailed) {
        this.locationFailed = locationFailed;
    }

    public synchronized boolean isLocating() {
        return locating;
    }

    public synchronized boolean isLocationFailed() {
        return locationFailed;
    }

    public synchronized void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    /**
     * Null or empty means no provider has claimed the request yet. The first success sets it, and
     * reset clears it.
     */
    private String locationType;
}
