/*
 * Stores two version strings in private shared preferences, one file and key for general data and
 * another pair for book data. Each getter returns an empty string when nothing has been saved yet.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DataVersionCodeUtil {
	public static  void save(Activity a,String valueStr){
		SharedPreferences preferences = a.getSharedPreferences("data.version.code.store.file.name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("data.version.code.store.key.value", valueStr);
		// commit writes synchronously and returns only after the value is stored; the same holds
		// in saveBookVersion.
		editor.commit();
		return;
	}
	
	public static  String get(Activity a){
		SharedPreferences preferences = a.getSharedPreferences("data.version.code.store.file.name", Context.MODE_PRIVATE);
		String valueStr = preferences.getString("data.version.code.store.key.value","");
		return valueStr;
	}
	
	public static  void saveBookVersion(Activity a,String valueStr){
		SharedPreferences preferences = a.getSharedPreferences("book.data.version.code.store.file.name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("book.data.version.code.store.key.value", valueStr);
		editor.commit();
		return;
	}
	
	public static  String getBookVersion(Activity a){
		SharedPreferences preferences = a.getSharedPreferences("book.data.version.code.store.file.name", Context.MODE_PRIVATE);
		String valueStr = preferences.getString("book.data.version.code.store.key.value","");
		return valueStr;
	}
}
