/*
 * Saves and loads one string of main refresh data in private SharedPreferences. The getter returns
 * "" when nothing is saved.
 */
package com.garbelor.greenservice.utils;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.SharedPreferences;

public class MainRefreshDataStore {
    public static String getMainRefreshData(Activity context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "main_refresh_data.store.file.name", MODE_PRIVATE);
        return sharedPref.getString(
                "main_refresh_data.store.key.value", "");
    }

    /**
     * Despite its name, mainMenu is stored under the refresh-data key. commit() writes before
     * returning.
     */
    public static void saveMainRefreshData(Activity context, String mainMenu) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "main_refresh_data.store.file.name", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(
				"main_refresh_data.store.key.value", mainMenu);
		editor.commit();
    }
}
