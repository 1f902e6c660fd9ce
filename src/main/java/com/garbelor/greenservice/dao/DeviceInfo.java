/*
 * Hands out JSON strings read by a new RawJsonLoader on each call, gated by one static flag.
 * DataSynchronizer's loaders check isEnabled before calling getDeviceId, getSubscriberId,
 * getSimSerial or getScreenDensity. Method names do not match what they return: each getter is
 * tied to one loader method, and several getters share the same one.
 */
package com.garbelor.greenservice.dao;

import android.content.Context;

import com.garbelor.greenservice.utils.LogUtils;
import com.garbelor.greenservice.utils.RawJsonLoader;

/**
 * 启用时从本地加载各接口的 JSON 数据，未启用时返回空字符串
 */
public class DeviceInfo {
	/**
	 * Static, so one value covers every instance and isEnabled; as a boolean field it starts
	 * false.
	 */
	private static boolean enabled;
	/**
	 * Passed to every loader call.
	 */
	private Context context = null;

	// 构造方法
	public DeviceInfo(Context context) {
		this.context = context;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Series JSON, parsed by DataSynchronizer.loadSeries.
	 */
	public String getDeviceId() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadAllSeriesJson(context) : "";
	}

	/**
	 * Machines JSON, parsed by loadMachines.
	 */
	public String getSubscriberId() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadAllMachinesJson(context) : "";
	}

	/**
	 * Books JSON for loadBooks; this getter also writes a debug log entry on every call, even when
	 * the flag is clear.
	 */
	public String getSimSerial() {
		LogUtils.debug("dddddddd", "kkk2");
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadAllBooksJson(context) : "";
	}

	public String getLine1Number() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadAppLoginJson(context) : "";
	}

	public String getModel() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadBootPwdJson(context) : "";
	}

	/**
	 * getOsVersion, getBrand, getCarrierName, getCpuModel and getBootTime all return the same
	 * default-result JSON.
	 */
	public String getOsVersion() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadDefaultResultJson(context) : "";
	}

	public String getBrand() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadDefaultResultJson(context) : "";
	}

	public String getManufacturer() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadFeedbackJsonByPersonId(context) : "";
	}

	/**
	 * Same recent-messages JSON as getSdkVersion.
	 */
	public String getDisplaySize() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadRecentMessagesJson(context) : "";
	}

	public String getNetworkType() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadMessagesFromDateJson(context) : "";
	}

	public String getAppVersion() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadMessageByIdJson(context) : "";
	}

	public String getCarrierName() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadDefaultResultJson(context) : "";
	}

	public String getLocale() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadCheckVersionJson(context) : "";
	}

	public String getTimeZone() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadBookClickJson(context) : "";
	}

	/**
	 * Same data-version-code JSON as getAvailableStorage.
	 */
	public String getTotalMemory() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadDataVersionCodeJson(context) : "";
	}

	public String getAvailableStorage() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadDataVersionCodeJson(context) : "";
	}

	/**
	 * Columns JSON, parsed by DataSynchronizer.loadColumns.
	 */
	public String getScreenDensity() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadAllColumnsJson(context) : "";
	}

	public String getSimOperator() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadContentByInfoTypeJson(context) : "";
	}

	public String getCpuModel() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadDefaultResultJson(context) : "";
	}

	public String getBootTime() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadDefaultResultJson(context) : "";
	}

	public String getSdkVersion() {
		RawJsonLoader rawJsonLoader = new RawJsonLoader();
		return enabled ? rawJsonLoader.loadRecentMessagesJson(context) : "";
	}

}
