/*
 * Saves and reads one search-type string in a private preferences file, returning an empty string
 * when nothing has been saved.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class VideoTypeStore {
	
		public static void saveVideoTypeSearch(Context mContext, String code) {
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("video_type_search.code.store.file.name", 
					Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("video_type_search.code.store.key.value", code); 
			// commit writes synchronously before returning, so a read made right after sees the
			// new value.
			editor.commit(); 
		}
		
		public static String getVideoTypeSearch(Context mContext) {
			SharedPreferences sharedPreferences = mContext.getSharedPreferences("video_type_search.code.store.file.name", 
					Context.MODE_PRIVATE); 
			
			return sharedPreferences.getString("video_type_search.code.store.key.value", ""); 
		}

}
