/*
 * Persists one boolean in a private SharedPreferences file: the setter writes it with commit, and
 * the getter reads it back.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class WifiFreshStateStore {

	public static void setWifiFreshState(Context context,boolean state){
		SharedPreferences store = context.getSharedPreferences("wifi_fresh_state.code.store.file.name", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = store.edit();
		edit.putBoolean("wifi_fresh_state.code.store.key.value", state);
		edit.commit();
	}
	
	public static boolean isWifiFreshState(Context context){
		SharedPreferences store = context.getSharedPreferences("wifi_fresh_state.code.store.file.name", Context.MODE_PRIVATE);
		// Unlike the other stores, the default here is true, so the state reads as set until false
		// is saved.
		return store.getBoolean("wifi_fresh_state.code.store.key.value", true);
	}
}
