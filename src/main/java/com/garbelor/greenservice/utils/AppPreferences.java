/*
 * Persists two boolean flags in private SharedPreferences files: whether the app is on its first
 * install and whether auto-login is on. Each write builds an editor and calls apply(), so the
 * method returns before the value reaches disk, though later reads in the same process already see
 * it.
 */
package com.garbelor.greenservice.utils;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.SharedPreferences;

public class AppPreferences {
	public static void setFirstInstall(Activity context, boolean isFirstInstall) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"is.first.install.store.file.name", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(
				"is.first.install.store.key.value", isFirstInstall);
		editor.apply();
	}

	/**
	 * A missing key reads as true, so this stays true until setFirstInstall(context, false) has
	 * been stored.
	 */
	public static boolean isFirstInstall(Activity context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"is.first.install.store.file.name", MODE_PRIVATE);
		return sharedPref.getBoolean(
				"is.first.install.store.key.value", true);
	}

	/**
	 * Has the same effect as setAutoLogin(context, false): it writes false to the same file and
	 * key.
	 */
	public static void clearAutoLogin(Activity context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"is.auto.login.in.store.file.name", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("is.auto.login.in.store.key.value", false);
		editor.apply();
	}

	public static void setAutoLogin(Activity context, boolean autoLogin) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"is.auto.login.in.store.file.name", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("is.auto.login.in.store.key.value", autoLogin);
		editor.apply();
	}

}
