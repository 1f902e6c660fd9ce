/*
 * Looks up this app's version name through the package manager. It returns an empty string when
 * the name is null or empty, or when the lookup throws, and prints progress messages to standard
 * output.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionUtil {
	
	public static String getAppVersionName(Context context) {
        String versionName = "";
        System.out.println("到达这里了。 getAppVersionName");
        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 requests only basic package info, which already includes versionName.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
            	System.out.println("到达这里了。return \"\"");
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("到达这里了。versionName \"\""+versionName);
        return versionName;
    }

}
