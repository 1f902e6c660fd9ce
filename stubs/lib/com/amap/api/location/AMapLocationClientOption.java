/*
 * Stand-in for the AMap location SDK (an outside location service): the option the app sets (whether a result
 * gets a geocoded address).
 */
package com.amap.api.location;

public class AMapLocationClientOption {
	boolean needAddress = true;

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
		return this;
	}
}
