/*
 * Saves the user's chosen theme in SharedPreferences and maps it back to drawable resources. The
 * skin name and a skin file path are kept in two separate preference files, so each can be saved
 * and read on its own. getSkinId and getItemLayoutSkinId read the same stored skin name and
 * compare it against fixed literal names. getSkinId returns a screen background, and
 * getItemLayoutSkinId returns the matching list-item background. An unknown or missing name falls
 * back to the default skin.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.garbelor.greenservice.R;

public class ThemeStoreUtil {
	/**
	 * The stored string must equal one of the literal names compared in getSkinId, such as
	 * "R.drawable.ic_skin_2_bg" or "native_file", or readers treat it as the default skin; commit
	 * writes synchronously.
	 */
	public static void saveSkinId(Activity activity,String sSkinId){
		SharedPreferences sp = activity.getSharedPreferences("theme.setting.store.file.name", Activity.MODE_PRIVATE
				);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("theme.setting.store.key.value", sSkinId);
		editor.commit();
	}
	/**
	 * Uses a different preference file and key from saveSkinId, so saving a path leaves the skin
	 * name untouched.
	 */
	public static void saveSkinFilePath(Activity activity,String path){
		SharedPreferences sp = activity.getSharedPreferences("theme.setting.file.store.file.name", Activity.MODE_PRIVATE
				);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("theme.setting.file.store.key.value", path);
		editor.commit();
	}
	public static String getSkinFilePath(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences("theme.setting.file.store.file.name", Activity.MODE_PRIVATE
				);
		// Returns an empty string when no path has been saved.
		String skinId = sp.getString("theme.setting.file.store.key.value", "");
		return skinId;
	}
	public static int getSkinId(Activity activity){
		SharedPreferences sp = activity.getSharedPreferences("theme.setting.store.file.name", Activity.MODE_PRIVATE 
				);
		// With nothing saved, the default name is returned, which maps to ic_default_activity_bg
		// below.
		String skinName = sp.getString("theme.setting.store.key.value", "R.drawable.ic_default_activity_bg");
		// This initial value is also the result for any stored name that matches none of the
		// branches.
		int skinId = R.drawable.ic_default_activity_bg;
		if (skinName.equals("R.drawable.ic_default_activity_bg")){
			skinId = R.drawable.ic_default_activity_bg;
		}else if (skinName.equals("R.drawable.ic_skin_2_bg")){
			skinId=R.drawable.ic_skin_2_bg;
		}else if (skinName.equals("R.drawable.ic_skin_3_bg")){
			skinId=R.drawable.ic_skin_3_bg;
		}else if (skinName.equals("R.drawable.ic_skin_4_bg")){
			skinId=R.drawable.ic_skin_4_bg;
		}else if (skinName.equals("R.drawable.ic_skin_5_bg")){
			skinId=R.drawable.ic_skin_5_bg;
		}else if (skinName.equals("native_file")){
			// background comes from a local file instead of a resource
			skinId=-1;
		}
		return skinId;
	}
	public static int getItemLayoutSkinId(Activity activity){
		SharedPreferences sp = activity.getSharedPreferences("theme.setting.store.file.name", Activity.MODE_PRIVATE
				);
		String skinName = sp.getString("theme.setting.store.key.value", "R.drawable.ic_default_activity_bg");
		// For "native_file" or any unmatched name this skin-1 item background is kept, so callers
		// get a real resource even when getSkinId returns -1.
		int skinId = R.drawable.lyt_skin_1_item_bg;
		if (skinName.equals("R.drawable.ic_default_activity_bg")) {
			skinId = R.drawable.lyt_skin_1_item_bg;
		} else if (skinName.equals("R.drawable.ic_skin_2_bg")) {
			skinId = R.drawable.lyt_skin_2_item_bg;
		} else if (skinName.equals("R.drawable.ic_skin_3_bg")) {
			skinId = R.drawable.lyt_skin_3_item_bg;
		} else if (skinName.equals("R.drawable.ic_skin_4_bg")) {
			skinId = R.drawable.lyt_skin_4_item_bg;
		} else if (skinName.equals("R.drawable.ic_skin_5_bg")) {
			skinId = R.drawable.lyt_skin_5_item_bg;
		}
		return skinId;
	}
}
