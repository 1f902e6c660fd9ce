/*
 * Offers two connectivity checks. pingBaidu runs one system ping to a public host and treats exit
 * status 0 as reachable, and it blocks the calling thread until ping exits. isNetworkConnected
 * only asks ConnectivityManager whether an active network exists.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetworkUtil {

	/**
	 * ping百度
	 */
	public static boolean pingBaidu()
	{
		Runtime runtime = Runtime.getRuntime();
        boolean result = false;
        try
        {
            // -c 1 sends a single echo request, and -w 1 gives ping a one-second deadline.
            Process process = runtime.exec("ping -c 1 -w 1 "+"www.baidu.com");
            InputStream is = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String line;
            // All output is read before waitFor so ping cannot stall on a full output pipe.
            while ((line = br.readLine()) != null)
            {
                sb.append(line);
            }
            LogUtils.log("DATA", " ping百度结果    " + sb.toString());
            int status = process.waitFor();
            LogUtils.log("DATA", " ping status    " + status);
            process.destroy();
            // ping exits with 0 when a reply arrived. Any other status, or an exception, leaves
            // result false.
            if (status == 0)
            {
                result = true;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        return result;

	}
	
	public static boolean isNetworkConnected(Activity act){
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo in = cm.getActiveNetworkInfo();
		// Any non-null active NetworkInfo counts as connected, and isConnected() is not checked.
		if(in != null){
			return true ;
		}
		return false;
	}
	
}
