/*
 * Offers two independent connectivity checks: one asks the system for an active network, the other
 * runs a single ping and uses its exit status.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CheckNetworkUtil {
	/**
	 * 判断用户是否连接了可上网的网络。
	 * true表示连接了可上网的网络；false表示没连接可上网的网络。
	 * */
	public static boolean checkNetwork(Activity self) {

		// Returns true as soon as an active NetworkInfo exists; its connected state is not
		// examined.
		ConnectivityManager connectivityManager = (ConnectivityManager) self.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
		boolean isNetWorkConnected = false;
		
		if(networkInfo == null){
			isNetWorkConnected = false;
		 }else{
			 isNetWorkConnected = true;
		 }
		
		return isNetWorkConnected;
	}
	
	
	/**
	 * 可以简单以ping命令去检测
	 */
	public static boolean isNetworkAvailable()
    {  
        Process process = null;
        String ip = "www.baidu.com";
        try
        {  
            // Sends one packet with a one-second deadline; the call blocks until ping ends, so it
            // belongs off the UI thread.
            process = Runtime.getRuntime().exec("ping -c 1 -w 1 " + ip);
            InputStream inputStream = process.getInputStream();
            BufferedReader stringBufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            String content = null;
            // The output is drained before waitFor so the process cannot stall on a full pipe; it
            // is only logged.
            while((content=stringBufferedReader.readLine())!=null){
                stringBuffer.append(content);
            }
            Log.i("DATA", " ping百度结果    " + stringBuffer.toString());

            int status = process.waitFor();
            Log.i("DATA", " ping status    " + status);

            process.destroy();
            // Exit status 0 means a reply arrived; any other status, and any exception below,
            // gives false.
            if (status == 0)
            {  
                return true;  
            }  
            else
            {  
                return false;  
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
        return false;
    }
	
}
