/*
 * Saves and restores a LoadingInfoEntity as one "id;message" string in a private SharedPreferences
 * file. getLoadingInfo always returns a new entity. Its fields are filled only when the stored
 * string splits into exactly two parts.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.garbelor.greenservice.model.LoadingInfoEntity;

/**
 * 欢迎页数据存储类
 */
public class WelcomePicStore {

	public static LoadingInfoEntity getLoadingInfo(Activity activity){
		SharedPreferences store = activity.getSharedPreferences("welcome.pic.store.file.name", Context.MODE_PRIVATE);
		String loadingInfoStr = store.getString("welcome.pic.store.key.value", "");
		return parseLoadingInfo(loadingInfoStr);
	}
	
	// 存储格式为 "id;message"
	private static LoadingInfoEntity parseLoadingInfo(String loadingInfoStr){
		// Example: "12;Hi" gives id "12" and message "Hi". An empty store, a message containing
		// ';', or an empty message fails the length check, because split drops trailing empty
		// strings.
		String[] loadingInfos = loadingInfoStr.split(";");
		LoadingInfoEntity loadingInfo = new LoadingInfoEntity();
		if(loadingInfos != null && loadingInfos.length == 2){
			loadingInfo.id = loadingInfos[0];
			loadingInfo.message = loadingInfos[1];
		}
		return loadingInfo;
	}
	
	private static String formatLoadingInfo(LoadingInfoEntity loadingInfo){
		// A null id or message is written as the text "null" and reads back as that string.
		return loadingInfo.id + ";" + loadingInfo.message;
	}
	
	public static void saveLoadingInfo(Activity activity,LoadingInfoEntity loadingInfo){
		SharedPreferences store = activity.getSharedPreferences("welcome.pic.store.file.name", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = store.edit();
		edit.putString("welcome.pic.store.key.value", formatLoadingInfo(loadingInfo));
		edit.commit();
	}
}
