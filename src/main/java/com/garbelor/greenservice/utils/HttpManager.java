/*
 * Runs blocking HTTP GET requests through OkHttp and parses one JSON reply shape into a
 * StaffRoleEntity. get2 builds the query URL and hands the request to execute2. execute2 builds a
 * fresh client with 10-second timeouts, keeps it in the shared client field and runs the call on
 * the calling thread. cancelAll2 cancels through whichever client was stored last. A network
 * failure in execute2 can be reported to HomeRepairInstallActivity.handler as message 1.
 */
package com.garbelor.greenservice.utils;

import android.text.TextUtils;

import com.garbelor.greenservice.HomeRepairInstallActivity;
import com.garbelor.greenservice.model.StaffRoleEntity;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求工具类
 * 
 */
public class HttpManager {
	public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
	private static HttpManager instance = null;
	private Request request;

	private OkHttpClient client = null;

	private HttpManager() {
	}

	/**
	 * 获得HttpManager实例
	 * 
	 * @return
	 */
	public static HttpManager getInstance() {
		// The second null check inside the lock stops two threads that both saw null from each
		// creating an instance.
		if (instance == null) {
			synchronized (HttpManager.class) {
				if (instance == null) {
					instance = new HttpManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns null for null or empty input. If the JSON is malformed or a key is missing, the
	 * entity is still returned with only the fields set before the failure; for example, a reply
	 * lacking staffWorkType keeps its errorCode.
	 */
	public StaffRoleEntity parseStaffWorkResult(String result) {
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		StaffRoleEntity responseObj = null;
		try {
			responseObj = new StaffRoleEntity();
			JSONObject jsonObject = new JSONObject(result);

			responseObj.setErrorCode(jsonObject.getInt("errorCode"));

			responseObj.setStaffWorkType(jsonObject.getString("staffWorkType"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseObj;
	}

	/**
	 * Get请求
	 * 
	 * @param url
	 * @param paramMap
	 * @param callBackTag
	 *            Call back tag used to dispatch request
	 * @return 字符串结果集
	 */
	public String get2(String url, Map<String, String> paramMap, String callBackTag) {
		LogUtils.log("HttpUtil", "url = " + url);

		StringBuilder stringBuilder = new StringBuilder();
		// paramMap must not be null, since its key set is iterated. Pairs join as key=value& in
		// map iteration order, so {a=1, b=2} can end as url?a=1&b=2 once the trailing & is cut,
		// and an empty map leaves url followed by a bare question mark.
		for (String key : paramMap.keySet()) {
			stringBuilder.append(key);
			stringBuilder.append("=");
			stringBuilder.append(paramMap.get(key));
			stringBuilder.append("&");
		}
		String params = stringBuilder.toString();
		// 去掉末尾的"&"
		String requestUrl = url + "?" + (params.isEmpty() ? params : params.substring(0, params.length() - 1));

		LogUtils.log("HttpUtil", "requestUrl = " + requestUrl);
		request = new Request.Builder().url(requestUrl).get().tag(callBackTag).build();
		Response response;
		try {
			response = execute2(request);
			// Only a successful (2xx) response yields the body text; a failed status or a null
			// response from execute2 falls through to null.
			if (response != null && response.isSuccessful()) {
				String respString = response.body().string();
				LogUtils.log("HttpUtil", "respString = " + respString);
				return respString;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Response execute2(Request request) {
		client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
		Response response;
		try {
			response = client.newCall(request).execute();
			return response;
		} catch (IOException e) {
			// When this canceled check does not hold and the activity handler is set, message 1 is
			// posted to it; in every failure case the method returns null.
			if (client.newCall(request).isCanceled()) {
				e.printStackTrace();
			} else {
				// send msg
				if (null != HomeRepairInstallActivity.handler) {
					HomeRepairInstallActivity.handler.sendMessage(HomeRepairInstallActivity.handler.obtainMessage(1));
				}
			}
		}
		return null;
	}

	public void cancelAll2() {
		if (client != null) {
			client.dispatcher().cancelAll();
		}
	}
}
