/*
 * Saves and loads one menu string under a fixed key in private SharedPreferences. The getter
 * returns "" when nothing is saved, and the save uses commit(), so it writes synchronously.
 */
package com.garbelor.greenservice.utils;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

public class MainMenuStore {
	public static String getMainMenu(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"main.menu.store.file.name", MODE_PRIVATE);
		return sharedPref.getString(
				"main.menu.store.key.value", "");
	}

	public static void saveMainMenu(Context context, String mainMenu) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"main.menu.store.file.name", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(
				"main.menu.store.key.value", mainMenu);
		editor.commit();
	}
}
