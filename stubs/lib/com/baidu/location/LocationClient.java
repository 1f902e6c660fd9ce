/*
 * Stand-in for the Baidu location SDK (an outside location service). The real client asks Baidu's servers;
 * this one reports the device's own location: each start() takes one fix from android.location.LocationManager
 * (a recent last-known fix, else the first update from the GPS or network provider), fills province, city,
 * district, street and address from the platform Geocoder when the option asks for an address, and hands the
 * result to the registered listeners on the main thread. Coordinates stay as the device gives them (WGS84).
 * No enabled provider or no permission gives TypeCriteriaException; no fix within 30 s gives TypeServerError.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private static final long TIMEOUT_MS = 30000;
	private static final long LAST_KNOWN_MAX_AGE_MS = 2 * 60 * 1000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private LocationManager manager;
	private boolean started;
	private boolean waiting;

	private final LocationListener fixListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			onFix(location);
		}
	};

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (waiting) {
				stopUpdates();
				report(failure(BDLocation.TypeServerError));
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDAbstractLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDAbstractLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		for (String name : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if (manager != null && manager.isProviderEnabled(name)) {
				providers.add(name);
			}
		}
		try {
			Location best = null;
			for (String name : providers) {
				Location last = manager.getLastKnownLocation(name);
				if (last != null && System.currentTimeMillis() - last.getTime() <= LAST_KNOWN_MAX_AGE_MS
						&& (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			}
			if (best != null) {
				onFix(best);
				return;
			}
			if (providers.isEmpty()) {
				report(failure(BDLocation.TypeCriteriaException));
				return;
			}
			waiting = true;
			for (String name : providers) {
				// Updates end at the first fix in this stub, so each start gives one result; the
				// Baidu SDK keeps reporting at the option's scan span when one is set.
				manager.requestLocationUpdates(name, 1000, 0, fixListener, Looper.getMainLooper());
			}
			handler.postDelayed(timeout, TIMEOUT_MS);
		} catch (SecurityException e) {
			stopUpdates();
			report(failure(BDLocation.TypeCriteriaException));
		}
	}

	public void stop() {
		started = false;
		stopUpdates();
	}

	private void stopUpdates() {
		waiting = false;
		handler.removeCallbacks(timeout);
		if (manager != null) {
			manager.removeUpdates(fixListener);
		}
	}

	private BDLocation failure(int locType) {
		BDLocation result = new BDLocation();
		result.locType = locType;
		result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		return result;
	}

	private void onFix(Location location) {
		stopUpdates();
		final BDLocation result = new BDLocation();
		result.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		// The device's WGS84 coordinates are copied unchanged in this stub; the Baidu SDK converts
		// to the coordinate type set in the option, such as gcj02 or bd09ll.
		result.longitude = location.getLongitude();
		result.latitude = location.getLatitude();
		result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(location.getTime()));
		if (!option.isNeedAddress || !Geocoder.isPresent()) {
			report(result);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> found = new Geocoder(context, Locale.getDefault())
							.getFromLocation(result.latitude, result.longitude, 1);
					if (found != null && !found.isEmpty()) {
						Address address = found.get(0);
						result.province = address.getAdminArea();
						result.city = address.getLocality();
						result.district = address.getSubLocality();
						result.street = address.getThoroughfare();
						result.addrStr = address.getAddressLine(0);
					}
				} catch (Exception e) {
					// 地址解析失败：只报坐标
				}
				report(result);
			}
		}).start();
	}

	private void report(final BDLocation result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
					listener.onReceiveLocation(result);
				}
			}
		});
	}
}
