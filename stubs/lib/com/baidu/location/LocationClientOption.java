/*
 * Stand-in for the Baidu location SDK (an outside location service): the options the app sets. The stand-in
 * reads only isNeedAddress (whether the result gets a geocoded address); the others are kept as set.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	boolean isNeedAddress;
	boolean isNeedLocationDescribe;
	boolean needDeviceDirect;
	boolean locationNotify;
	boolean ignoreKillProcess = true;
	boolean ignoreCacheException;
	boolean needNewVersionRgc;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
		this.isNeedLocationDescribe = isNeedLocationDescribe;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}

	public void SetIgnoreCacheException(boolean ignoreCacheException) {
		this.ignoreCacheException = ignoreCacheException;
	}

	public void setNeedNewVersionRgc(boolean needNewVersionRgc) {
		this.needNewVersionRgc = needNewVersionRgc;
	}
}
