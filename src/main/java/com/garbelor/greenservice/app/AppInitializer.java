/*
 * Call once with the Application before any utilcodex utility is used, since Utils.init is what
 * stores it.
 */
package com.garbelor.greenservice.app;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * 初始化工具库（utilcodex）：其工具类（如 SDCardUtils）通过 Utils.getApp() 取得 Application
 */
public class AppInitializer {

	public static void init(Application application) {
		Utils.init(application);
	}
}
