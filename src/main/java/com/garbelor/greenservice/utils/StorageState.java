/*
 * Holds app-wide static storage state: the chosen store path, a ready flag, and the selected
 * first-level and second-level catalog entries. Every caller shares this state through plain
 * getters and setters.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.garbelor.greenservice.model.EntryCatalogEntity;

public class StorageState {
	public final static String EXTERNAL_STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static String externalRootPath = Environment.getExternalStorageDirectory().getPath();
	/** 就绪状态 */
	public static boolean isReady = false;
	/** 当前存储路径 */
	public static String currentStorePath = null;

	/**
	 * Uses the saved download code as an index into the storage paths, but only when more than one
	 * path exists. For example, code 1 with two paths picks the second. With one path or none, or
	 * on any exception such as an out-of-range code, it falls back to the external storage
	 * directory.
	 */
	public static String resolveStorePath(Context context) {
		// 按下标选择存储路径，取不到时使用外部存储根目录
		String storePath = externalRootPath;
		try {
			int pcFlag = DownloadCodeStore.getDownloadCode(context);
			Log.w("storePath===", pcFlag + "");
			String[] storagePaths = AppUtil.getStoragePaths(context);
			if (storagePaths != null && storagePaths.length > 1) {
				storePath = storagePaths[pcFlag];
			} else {
				storePath = Environment.getExternalStorageDirectory().getPath();
			}
		} catch (Exception e) {
			storePath = Environment.getExternalStorageDirectory().getPath();
			e.printStackTrace();
		}
		LogUtils.log("rrrrrrr", storePath);
		return storePath;
	}

	public static void setCurrentStorePath(String currentStorePath) {
		StorageState.currentStorePath = currentStorePath;
	}

	public static void setReady(boolean isReady) {
		StorageState.isReady = isReady;
	}

	public static boolean isReady() {
		return isReady;
	}

	public static String getCurrentStorePath() {
		return currentStorePath;
	}

	public static EntryCatalogEntity.EntryLevel1Entity getSelectedLevel1Entry() {
		return selectedLevel1Entry;
	}

	public static EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity getSelectedLevel2Entry() {

		return selectedLevel2Entry;
	}

	/** 二级目录实体 */
	public static EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity selectedLevel2Entry = null;
	/** 一级目录实体 */
	public static EntryCatalogEntity.EntryLevel1Entity selectedLevel1Entry = null;
}
