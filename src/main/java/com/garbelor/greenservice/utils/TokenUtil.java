/*
 * Checks server JSON responses for an expired-session status and, when it is found, sends the user
 * back to LoginActivity. The response string is always returned unchanged, so callers can pass
 * every response through this check. syncInBackground separately starts a data-version request on
 * a new thread.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garbelor.greenservice.LoginActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;

/**
 * 用来检查当前请求的Token是否有效，如果无效，将会退回到登陆界面重新登陆
 * 
 */
public class TokenUtil {

    public static String checkTokenResponse(final Context mContext, final String jsonString) {
        try {
            // The context must be an Activity: a null context returns at once, and any other type
            // throws ClassCastException, which the catch absorbs, so the string still comes back
            // untouched.
            final Activity a = (Activity) mContext;
            if (a == null) {
                return jsonString;
            }
            // 检查json字符串中的信息
            JSONObject json = JSON.parseObject(jsonString);
            if (json.containsKey("statusCode")) {
                // Only status "102" is acted on. The screen changes are posted to the UI thread
                // because this check may run on a worker thread.
                if (json.getString("statusCode").equals("102")) {
                    // 提示要重新登陸,跳转到登陆界面
                    a.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.log("TokenUtil", "jsonString = " + jsonString);
                            Toast.makeText(a, a.getString(R.string.login_token_overtime), Toast.LENGTH_LONG).show();
                            Intent loginIntent = new Intent(a, LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK starts login in a fresh task and
                            // removes the existing activity stack; finish() then closes the
                            // current screen as well.
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            a.startActivity(loginIntent);
                            a.finish();
                        }
                    });

                }
            }
            json.clear();
        }
        catch (Exception e) {
            // An empty or unparsable response fails inside the try and is only printed.
            e.printStackTrace();
        }
        LogUtils.log("TokenUtil", "jsonString = " + jsonString);
        return jsonString;
    }

    public static void syncInBackground(final Context context) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    HctController mHctController = new HctController(context);
                    // The returned value is discarded, and failures are only printed.
                    mHctController.getDataVersionCode();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
}
