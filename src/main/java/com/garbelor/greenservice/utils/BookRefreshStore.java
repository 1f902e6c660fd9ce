/*
 * Keeps one string in a private SharedPreferences file under a fixed key; saving overwrites the
 * previous value and reading returns "" until something has been saved.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class BookRefreshStore {
	private final static String book_refresh_data_store_file_name = "book_refresh_data.store.file.name";
	private final static String book_refresh_data_store_key = "book_refresh_data.store.key.value";

	public static void saveBookRefreshData(Activity activity, String data) {
		SharedPreferences sp = activity.getSharedPreferences(book_refresh_data_store_file_name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(book_refresh_data_store_key, data);
		// commit writes synchronously, blocking the caller until the file is written.
		editor.commit();
	}

	public static String getBookRefreshData(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences(book_refresh_data_store_file_name,
				Context.MODE_PRIVATE);
		return sp.getString(book_refresh_data_store_key, "");
	}
}
