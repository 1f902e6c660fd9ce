/*
 * Stores theme choices in two preference files and maps them to drawable resources. saveThemeName
 * writes a code to theme.setting.store.file.name, which getThemeBackground and
 * getThemeItemBackground read. saveThemeSetting writes to theme.setting.file.store.file.name,
 * which getThemeName reads. Codes are stored as text such as R.drawable.ic_skin_2_bg and matched
 * by string comparison to choose a resource id.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.garbelor.greenservice.R;

public class ThemeStore {
	
		public static String getThemeName(Activity mActivity) {
			SharedPreferences sharedPreferences = mActivity.getSharedPreferences("theme.setting.file.store.file.name", 
					Activity.MODE_PRIVATE); 
			
			// Returns an empty string until saveThemeSetting has stored a value.
			return sharedPreferences.getString("theme.setting.file.store.key.value", ""); 
		}
		
		public static void saveThemeName(Activity mActivity, String code) {
			SharedPreferences mySharedPreferences = mActivity.getSharedPreferences("theme.setting.store.file.name", 
					Activity.MODE_PRIVATE); 
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("theme.setting.store.key.value", code); 
			editor.commit(); 
		}
		
		public static int getThemeBackground(Activity mActivity) {
			SharedPreferences sharedPreferences = mActivity.getSharedPreferences("theme.setting.store.file.name", 
					Activity.MODE_PRIVATE); 
			
			// With nothing saved, the default code selects ic_default_activity_bg; a code that
			// matches no branch also leaves that default.
			String currentThemeCode = sharedPreferences.getString("theme.setting.store.key.value", "R.drawable.ic_default_activity_bg"); 
			int resourceID = R.drawable.ic_default_activity_bg;
			
			if (currentThemeCode.equals("R.drawable.ic_default_activity_bg")) {
				resourceID = R.drawable.ic_default_activity_bg;
			}else if (currentThemeCode.equals("R.drawable.ic_skin_2_bg")) {
				resourceID = R.drawable.ic_skin_2_bg;
			}else if (currentThemeCode.equals("R.drawable.ic_skin_3_bg")) {
				resourceID = R.drawable.ic_skin_3_bg;
			}else if (currentThemeCode.equals("R.drawable.ic_skin_4_bg")) {
				resourceID = R.drawable.ic_skin_4_bg;
			}else if (currentThemeCode.equals("R.drawable.ic_skin_5_bg")) {
				resourceID = R.drawable.ic_skin_5_bg;
			}else if (currentThemeCode.equals("native_file")) {
				// native_file yields -1, which is not a resource id, so callers must check for it
				// before using the value as a drawable.
				resourceID = -1;
			}
			
			return resourceID;
		}
		
		public static void saveThemeSetting(Activity mActivity, String code) {
			SharedPreferences mySharedPreferences = mActivity.getSharedPreferences("theme.setting.file.store.file.name", 
					Activity.MODE_PRIVATE); 
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("theme.setting.file.store.key.value", code); 
			editor.commit(); 
		}
		
		public static int getThemeItemBackground(Activity mActivity) {
			SharedPreferences sharedPreferences = mActivity.getSharedPreferences("theme.setting.store.file.name", 
					Activity.MODE_PRIVATE); 
			
			String currentThemeCode = sharedPreferences.getString("theme.setting.store.key.value", "R.drawable.ic_default_activity_bg"); 
			// Each skin code maps to its item background; native_file and unknown codes keep the
			// skin 1 item background, so this never returns -1.
			int resourceID = R.drawable.lyt_skin_1_item_bg;
			
			if (currentThemeCode.equals("R.drawable.ic_default_activity_bg")) {
				resourceID = R.drawable.lyt_skin_1_item_bg;
			}else if (currentThemeCode.equals("R.drawable.ic_skin_2_bg")) {
				resourceID = R.drawable.lyt_skin_2_item_bg;
			}else if (currentThemeCode.equals("R.drawable.ic_skin_3_bg")) {
				resourceID = R.drawable.lyt_skin_3_item_bg;
			}else if (currentThemeCode.equals("R.drawable.ic_skin_4_bg")) {
				resourceID = R.drawable.lyt_skin_4_item_bg;
			}else if (currentThemeCode.equals("R.drawable.ic_skin_5_bg")) {
				resourceID = R.drawable.lyt_skin_5_item_bg;
			}
			
			return resourceID;
		}

}
