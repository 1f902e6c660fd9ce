/*
 * Persists three independent boolean flags, each in its own private SharedPreferences file with
 * its own key: book list initialised, book download finished, and book updating allowed. Each
 * setter writes with commit, and each getter returns false until its setter has stored a value.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 图书相关状态记录工具类
 * */
public class BookStateStore {

	/**
	 * 图书列表初始化完成标识
	 */
	public static void setBookListInitFinished(Context context,boolean initFinished){
		// The file and key strings must match those in isBookListInitFinished exactly, or the read
		// falls back to false.
		SharedPreferences sp = context.getSharedPreferences("download.book.lst.init.finish.file.name", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("download.book.lst.init.finish.key.value", initFinished);
		// commit writes synchronously and returns a success flag, which is ignored here.
		edit.commit();
	}
	
	/**
	 * 判断图书列表是否初始化完成
	 */
	public static boolean isBookListInitFinished(Context context){
		SharedPreferences sp = context.getSharedPreferences("download.book.lst.init.finish.file.name", Context.MODE_PRIVATE);
		return sp.getBoolean("download.book.lst.init.finish.key.value", false);
	}
	
	/**
	 * 图书下载完成标识
	 */
	public static void setBookDownloadFinished(Context context,boolean initFinished){
		// A separate file from the list-init flag, so the two states are set and cleared
		// independently.
		SharedPreferences sp = context.getSharedPreferences("download.book.finish.file.name", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("download.book.finish.key.value", initFinished);
		edit.commit();
	}
	
	/**
	 * 判断图书下载是否完成
	 */
	public static boolean isBookDownloadFinished(Context context){
		SharedPreferences sp = context.getSharedPreferences("download.book.finish.file.name", Context.MODE_PRIVATE);
		return sp.getBoolean("download.book.finish.key.value", false);
	}

	/**
	 * 设置是否允许更新图书
	 */
	public static void setUpdateBookOpen(Context context,boolean isOpen){
		SharedPreferences sp = context.getSharedPreferences("update.book.open.file.name", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("update.book.open.key.value", isOpen);
		edit.commit();
	}

	public static boolean isUpdateBookOpen(Context context){
		SharedPreferences sp = context.getSharedPreferences("update.book.open.file.name", Context.MODE_PRIVATE);
		// The false default keeps updating disabled until setUpdateBookOpen(true) has been stored.
		return sp.getBoolean("update.book.open.key.value", false);
	}
}
