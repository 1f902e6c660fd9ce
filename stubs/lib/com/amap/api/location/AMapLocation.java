/*
 * Stand-in for the AMap location SDK (an outside location service): one location result. It is the device's
 * android.location.Location (provider "gps", or "lbs" for a network fix) with the geocoded address parts and an
 * error code (0 = located) that AMapLocationClient fills.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public static final int LOCATION_SUCCESS = 0;
	public static final int ERROR_CODE_FAILURE_LOCATION = 4;
	public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

	int errorCode;
	String province;
	String city;
	String district;
	String street;
	String address;

	public AMapLocation(String provider) {
		super(provider);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getAddress() {
		return address;
	}
}
