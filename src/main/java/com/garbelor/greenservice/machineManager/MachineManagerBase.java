/*
 * Abstract base for one machine type's input panel. It keeps the hosting Activity and an
 * HctController built from it, and forwards view lookup, context, looper, resource and string
 * calls to that Activity so subclasses can use them as if they were inside it. Subclasses supply
 * showing, hiding, view binding, validation and the password request.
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

public abstract class MachineManagerBase {

	protected Activity activity;
	protected HctController controller;

	public MachineManagerBase(Activity activity) {
		super();
		this.activity = activity;
		// Each panel instance builds its own controller from the same activity.
		this.controller = new HctController(activity);
	}

	protected View findViewById(int code) {
		return activity.findViewById(code);
	}

	protected Context getApplicationContext() {
		return activity.getApplicationContext();
	}

	protected Looper getMainLooper() {
		return activity.getMainLooper();
	}

	protected Resources getResources() {
		return activity.getResources();
	}

	protected String getString(int code) {
		return activity.getString(code);
	}

	public abstract void showView();

	public abstract void hideView();

	public abstract void initView();
	
	public abstract ResultHolder getPwdResult(PwdEntity pwdEntity, LocationEntity mLocationEntity,boolean isServicing);

	public abstract boolean validateView();

}
