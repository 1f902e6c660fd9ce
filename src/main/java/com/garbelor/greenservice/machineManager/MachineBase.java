/*
 * Shared base for the per-machine sections of one form screen. It keeps the hosting activity and
 * forwards view, string and resource lookups to it, so subclass code reads like activity code. It
 * also gives each subclass an HctController built from the same activity. Subclasses locate their
 * views, show or hide and refresh their inputs, check that the inputs are filled, and request a
 * boot password with the collected values.
 */
package com.garbelor.greenservice.machineManager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.LocationEntity;
import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.utils.ResultHolder;

public abstract class MachineBase {

	protected HctController controller;

	protected Activity activity;

	protected View findViewById(int id) {
		return activity.findViewById(id);
	}

	protected String getString(int id) {
		return activity.getString(id);
	}

	protected Resources getResources() {
		return activity.getResources();
	}

	protected Looper getMainLooper() {
		return activity.getMainLooper();
	}

	protected Context getApplicationContext() {
		return activity.getApplicationContext();
	}

	/**
	 * Both fields are set here before any subclass constructor body runs, so a subclass may call
	 * initView and the lookup helpers from its own constructor.
	 */
	public MachineBase(Activity act) {
		this.activity = act;
		controller = new HctController(act);
	}

	/**
	 * 控件初始化
	 * */
	public abstract void initView();

	/**
	 * 显示控件
	 */
	public abstract void showView();

	/**
	 * 隐藏控件
	 */
	public abstract void hideView();

	/**
	 * 验证控件
	 */
	public abstract boolean validateView();

	/**
	 * 请求开机密码
	 * @throws Exception
	 */
	public abstract ResultHolder getPwdResult(PwdEntity paramEntity,
			LocationEntity locationEntity, boolean urlFlag) throws Exception;
}
