/*
 * Checks whether external storage is mounted and, when it is, creates a directory path under its
 * root.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {
	
	public static boolean isExternalStorageMounted(Context context) {
		boolean ret = false;
		
		String stage = Environment.getExternalStorageState();
		if (stage.equals(Environment.MEDIA_MOUNTED)) { 
			ret = true;
		}
		
		return ret;
	}
	
	public static boolean createExternalDir(String dir) {
		boolean ret = false;
		
		String stage = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(stage)) { 
			// dir is appended as text, so it should start with a separator: "/books" gives root +
			// "/books". True is returned whenever storage is mounted, whatever mkdirs returns.
			String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + dir;
			File file = new File(rootDir);

			if(!file.exists())  {
				file.mkdirs();  
			}
			
			ret = true;
		}
		
		return ret;
	}
	
}
