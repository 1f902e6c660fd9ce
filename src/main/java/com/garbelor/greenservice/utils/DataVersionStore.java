/*
 * Stores two version strings, general data and book data, in separate private SharedPreferences
 * files. The getters return an empty string until a value has been saved.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DataVersionStore {

	
	public static String getDataVersion(Activity activity){
		SharedPreferences store = activity.getSharedPreferences("data.version.code.store.file.name", Context.MODE_PRIVATE);
		return store.getString("data.version.code.store.key.value", "");
	}
	
	public static void setDataVersion(Activity activity,String value){
		SharedPreferences store = activity.getSharedPreferences("data.version.code.store.file.name", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = store.edit();
		edit.putString("data.version.code.store.key.value", value);
		edit.commit();
	}
	
	public static void setBookDataVersion(Context context,String value){

		// This setter takes a Context while the getter takes an Activity. Both open the same file
		// and key, so a value written from any context of the app reads back in an activity.
		SharedPreferences store = context.getSharedPreferences("book.data.version.code.store.file.name", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = store.edit();
		edit.putString("book.data.version.code.store.key.value", value);
		edit.commit();
	}
	
	public static String getBookDataVersion(Activity activity){
		SharedPreferences store = activity.getSharedPreferences("book.data.version.code.store.file.name", Context.MODE_PRIVATE);
		// UpdateChecker compares this with the server's versionCode. The empty default makes any
		// non-empty server version count as different.
		return store.getString("book.data.version.code.store.key.value", "");
	}
}
