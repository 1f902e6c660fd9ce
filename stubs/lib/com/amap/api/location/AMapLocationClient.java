/*
 * Stand-in for the AMap location SDK (an outside location service). The real client asks AMap's servers; this
 * one reports the device's own location: startLocation() asks android.location.LocationManager for one update
 * from the best enabled provider (network before GPS), geocodes it with the platform Geocoder when the option
 * wants an address, and hands the AMapLocation to the listener on the main thread. A missing provider or
 * permission gives error code 12, no fix within 30 s gives error code 4.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
	private static final long TIMEOUT_MS = 30000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private LocationManager manager;
	private LocationListener active;
	// 每次 startLocation 递增；旧请求的结果作废
	private int request;

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void unRegisterLocationListener(AMapLocationListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public void startLocation() {
		stopLocation();
		final int current = request;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider = null;
		if (manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		}
		if (provider == null) {
			deliver(current, failed(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION));
			return;
		}
		final LocationListener single = active = new LocationListener() {
			@Override
			public void onLocationChanged(Location fix) {
				if (current == request) {
					locate(current, fix);
				}
			}
		};
		try {
			// Only one fix per startLocation in this stub; the AMap client by default keeps
			// locating at an interval until stopLocation.
			manager.requestSingleUpdate(provider, single, Looper.getMainLooper());
		} catch (SecurityException e) {
			deliver(current, failed(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION));
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopLocation();
				deliver(request, failed(AMapLocation.ERROR_CODE_FAILURE_LOCATION));
			}
		}, TIMEOUT_MS);
	}

	public void stopLocation() {
		request++;
		handler.removeCallbacksAndMessages(null);
		if (manager != null && active != null) {
			manager.removeUpdates(active);
		}
		active = null;
	}

	private AMapLocation failed(int errorCode) {
		AMapLocation result = new AMapLocation("lbs");
		result.errorCode = errorCode;
		result.setTime(System.currentTimeMillis());
		return result;
	}

	private void locate(final int current, Location fix) {
		handler.removeCallbacksAndMessages(null);
		final AMapLocation result = new AMapLocation(LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? "gps" : "lbs");
		// The device's coordinates are copied unchanged in this stub; AMap reports GCJ-02
		// coordinates for places within China.
		result.setLongitude(fix.getLongitude());
		result.setLatitude(fix.getLatitude());
		result.setAccuracy(fix.getAccuracy());
		result.setTime(fix.getTime());
		if (!option.needAddress || !Geocoder.isPresent()) {
			deliver(current, result);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> found = new Geocoder(context, Locale.getDefault())
							.getFromLocation(result.getLatitude(), result.getLongitude(), 1);
					if (found != null && !found.isEmpty()) {
						Address a = found.get(0);
						result.province = a.getAdminArea();
						result.city = a.getLocality();
						result.district = a.getSubLocality();
						result.street = a.getThoroughfare();
						result.address = a.getAddressLine(0);
					}
				} catch (Exception e) {
					// 逆地理编码失败：只报坐标
				}
				deliver(current, result);
			}
		}).start();
	}

	private void deliver(final int current, final AMapLocation result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (current == request && listener != null) {
					listener.onLocationChanged(result);
				}
			}
		});
	}
}
