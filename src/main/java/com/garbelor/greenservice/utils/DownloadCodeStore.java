/*
 * Persists one integer code in its own preferences file and reads it back, with 0 when nothing has
 * been saved. MODE_MULTI_PROCESS makes reads reload the file, so values written by another process
 * are seen.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadCodeStore {
	
		public static void saveDownloadCode(Context mContext, int code) {
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("download.store.code.store.file.name", 
					Context.MODE_MULTI_PROCESS); 
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putInt("download.store.code.store.key.value", code); 
			// commit writes synchronously; its boolean result is not checked.
			editor.commit(); 
		}
		
		public static int getDownloadCode(Context mContext) {
			SharedPreferences sharedPreferences = mContext.getSharedPreferences("download.store.code.store.file.name", 
					Context.MODE_MULTI_PROCESS); 
			
			return sharedPreferences.getInt("download.store.code.store.key.value", 0);
		}

}
