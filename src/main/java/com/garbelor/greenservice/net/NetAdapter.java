/*
 * Sends the app's API calls to the service and returns each response body as a string after
 * TokenUtil.checkTokenResponse has processed it. The constructor reads the session token, the
 * phone and the device id once. Every request method, except for the appLogins.do and
 * getLoadingInfo.do actions, appends those values as token, phonet and imeiCodet and prefixes the
 * controller with token-. The form posts, multipart upload and getSecure each build a new Apache
 * DefaultHttpClient per call, routed through the Proxy address when one is set. getRequest goes
 * through OkHttp via executeOkHttp.
 */
package com.garbelor.greenservice.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garbelor.greenservice.HomeRepairInstallActivity;
import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.utils.AppConfig;
import com.garbelor.greenservice.utils.DeviceIdHelper;
import com.garbelor.greenservice.utils.LogUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.MimeTypeUtil;
import com.garbelor.greenservice.utils.TokenUtil;
import com.mato.sdk.proxy.Proxy;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetAdapter {

	protected Context context;
	/**
	 * These session values are read only in the constructor, so a login that happens after this
	 * adapter is built is seen only by a new NetAdapter.
	 */
	private String token;
	private String phone;
	private String imei;
	/**
	 * A new client is assigned on every executeOkHttp call.
	 */
	private OkHttpClient client = null;
	/**
	 * Holds the last request built by getRequest and is overwritten on each call.
	 */
	private Request request;


	public NetAdapter(Context context) {
		this.context = context;
		loadSession();
		loadDeviceId();
	}


	/**
	 * Joins params as name=value pairs separated by &, URL-encoding each value as UTF-8 and
	 * leaving names unchanged. A null value gives name= with nothing after it. The trailing & is
	 * cut off: [a=1, b=null] becomes "a=1&b=&", then "a=1&b=". An empty list gives an empty
	 * string.
	 */
	private String buildQuery(List<NameValuePair> params) {
		String data = "";
		for (int i = 0, len = params.size(); i < len; i++) {
			NameValuePair nameValuePair = params.get(i);
			try {
				if (nameValuePair.getValue() == null) {
					data += nameValuePair.getName() + "=" + "&";
				} else {
					data += nameValuePair.getName() + "=" + URLEncoder.encode(nameValuePair.getValue(), "UTF-8") + "&";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (data.length() > 1) {
			data = data.substring(0, data.length() - 1);
		}
		return data;
	}

	private void loadSession() {
		LoginResultEntity session = LoginResultStore.getLoginResult(context);
		token = session.token;
		phone = session.phone;
	}

	private void loadDeviceId() {
		DeviceIdHelper dih = new DeviceIdHelper(context);
		// The value returned by DeviceIdHelper is what every tokened request sends as imeiCodet.
		imei = dih.getDeviceUniqueId();
	}

	/**
	 * Posts params as a UTF-8 form body, with 60 seconds each to connect and to wait for data. A
	 * caller's list is changed in place, so passing the same list to two calls sends the session
	 * pairs twice. Any status other than 200 throws an Exception carrying the code, and network
	 * errors propagate from execute.
	 */
	public String postForm(String controller, String action, List<NameValuePair> params) throws Exception {
		// These two actions get neither the token- prefix nor the session pairs; every other
		// action gets both.
		if ("appLogins.do".equals(action) || "getLoadingInfo.do".equals(action)) {
		} else {
			controller = "token-" + controller;
			if (params == null) {
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("phonet", phone));
				params.add(new BasicNameValuePair("imeiCodet", imei));
			} else {
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("phonet", phone));
				params.add(new BasicNameValuePair("imeiCodet", imei));
			}
		}


		HttpPost post = new HttpPost("http://aftersales.service.example:7002/api/" + controller + action);
		Log.d("请求地址","http://aftersales.service.example:7002/api/" + controller + action);
		UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		post.setEntity(ent);
		DefaultHttpClient client = new DefaultHttpClient();
		// When Proxy reports an address, this client sends all its traffic through that host and
		// port; otherwise it connects directly.
		if (Proxy.getAddress() != null) {
			HttpHost proxy = new HttpHost(Proxy.getAddress().getHost(), Proxy.getAddress().getPort());
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
		HttpResponse r = client.execute(post);
		int code = r.getStatusLine().getStatusCode();
		if (code == HttpStatus.SC_OK) {
			String content = EntityUtils.toString(r.getEntity());
			// Callers receive the result of checkTokenResponse, not the raw body.
			content = TokenUtil.checkTokenResponse(context, content);
			return content;
		} else {
			throw new Exception("http exception code:" + code);
		}
	}

	/**
	 * Builds one multipart body: pictures as numbered parts, every video, an optional attachment,
	 * then every param as a UTF-8 text part. pics and vdios are looped without a null check, so
	 * both must be non-null, even if empty. No timeouts are set on this client, unlike the form
	 * posts.
	 */
	public String uploadMultipart(String controller, String action, List<NameValuePair> params, List<String> pics, List<String> vdios, String attFileLocation) throws Exception {
		if ("appLogins.do".equals(action) || "getLoadingInfo.do".equals(action)) {
		} else {
			controller = "token-" + controller;
			if (params == null) {
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("phonet", phone));
				params.add(new BasicNameValuePair("imeiCodet", imei));
			} else {
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("phonet", phone));
				params.add(new BasicNameValuePair("imeiCodet", imei));
			}

		}


		HttpPost httpPost = new HttpPost("http://aftersales.service.example:7002/api/" + controller + action);
		httpPost.addHeader("charset", HTTP.UTF_8);
		HttpClient httpClient = new DefaultHttpClient();
		if (Proxy.getAddress() != null) {
			HttpHost proxy = new HttpHost(Proxy.getAddress().getHost(), Proxy.getAddress().getPort());
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		httpClient.getParams().setParameter("charset", HTTP.UTF_8);
		MultipartEntity mpEntity = new MultipartEntity();
		/**
		 * 上传图片 循环添加图片参数
		 */
		for (int i = 0; i < pics.size(); i++) {
			String pic = pics.get(i);
			File file = new File(pic);
			FileBody cbFile = new FileBody(file, MimeTypeUtil.getMimeType(file.getName()));
			// Part names count from 1, so three pictures become pic_file1, pic_file2 and
			// pic_file3.
			mpEntity.addPart("pic_file" + (i + 1), cbFile);
		}

		/**
		 * 上传视频 循环添加视频参数
		 */
		for (int i = 0; i < vdios.size(); i++) {
			String vdio = vdios.get(i);
			File videoFile = new File(vdio);
			// Every video uses the same part name, video, so several videos arrive as repeated
			// parts with that one name.
			mpEntity.addPart("video", new FileBody(videoFile, MimeTypeUtil.getMimeType(videoFile.getName())));
		}

		/**
		 * 上传附件位置
		 */
		if (!TextUtils.isEmpty(attFileLocation)) {
			Log.d("dddddddd0", attFileLocation);
			File file = new File(attFileLocation);
			Log.d("dddddddd1", attFileLocation);
			mpEntity.addPart("attachment", new FileBody(file));
			// The attachment's name is added to params before the loop below, so it is also sent
			// as the attFileName text part.
			params.add(new BasicNameValuePair("attFileName", file.getName()));
		}

		// 设置的是各个参数
		for (int i = 0; i < params.size(); i++) {
			mpEntity.addPart(params.get(i).getName(), new StringBody(params.get(i).getValue(), Charset.forName(HTTP.UTF_8)));
		}

		httpPost.setEntity(mpEntity);
		HttpResponse r = httpClient.execute(httpPost);
		int code = r.getStatusLine().getStatusCode();
		if (code == HttpStatus.SC_OK) {
			String content = EntityUtils.toString(r.getEntity());
			content = TokenUtil.checkTokenResponse(context, content);
			return content;
		} else {
			throw new Exception("http exception code:" + code);
		}
	}

	/**
	 * 使用OKHttp执行请求
	 * @param request 请求体
	 * @return 或完成的响应，如果出现异常，返回为null
	 */
	public Response executeOkHttp(Request request) {
		// A new client with 60-second connect, write and read timeouts is built for each call, and
		// execute blocks the calling thread until the response arrives.
		client = new OkHttpClient.Builder()
				.connectTimeout(60, TimeUnit.SECONDS)//设置连接超时
				.writeTimeout(60, TimeUnit.SECONDS)//设置写入超时
				.readTimeout(60,TimeUnit.SECONDS)//设置读取超时
				.build();
		Response response = null;
		try {
			response = client.newCall(request).execute();
		} catch (IOException e) {
			// If the check does not report the call as cancelled, message 1 is sent to
			// HomeRepairInstallActivity.handler when that handler is set. In both branches the
			// method goes on to return null.
			if (client.newCall(request).isCanceled()){
				e.printStackTrace();
			}else{
				if (HomeRepairInstallActivity.handler != null) {
					HomeRepairInstallActivity.handler.sendMessage(HomeRepairInstallActivity.handler.obtainMessage(1));
				}
			}
		}
		// Null means the call failed. A non-null response can still have an error status.
		return response;
	}

	/**
	 * Same flow as postForm, except that connecting and reading each time out after 10 seconds, so
	 * a slow server throws here much sooner.
	 */
	public String postFormShortTimeout(String controller, String action, List<NameValuePair> params) throws Exception {
		if ("appLogins.do".equals(action) || "getLoadingInfo.do".equals(action)) {


		} else {
			controller = "token-" + controller;
			if (params == null) {
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("phonet", phone));
				params.add(new BasicNameValuePair("imeiCodet", imei));
			} else {
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("phonet", phone));
				params.add(new BasicNameValuePair("imeiCodet", imei));
			}
		}


		HttpPost post = new HttpPost("http://aftersales.service.example:7002/api/" + controller  + action);
		UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		post.setEntity(ent);
		DefaultHttpClient client = new DefaultHttpClient();
		if (Proxy.getAddress() != null) {
			HttpHost proxy = new HttpHost(Proxy.getAddress().getHost(), Proxy.getAddress().getPort());
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		HttpResponse r = client.execute(post);
		int code = r.getStatusLine().getStatusCode();
		if (code == HttpStatus.SC_OK) {
			String content = EntityUtils.toString(r.getEntity());
			content = TokenUtil.checkTokenResponse(context, content);
			return content;
		} else {
			throw new Exception("http exception code:" + code);
		}
	}

	/**
	 * Same flow as postForm, but over HTTPS to a separate host, with 30-second connect and read
	 * timeouts.
	 */
	public String postFormSecure(String controller, String action, List<NameValuePair> params) throws Exception {
		if ("appLogins.do".equals(action) || "getLoadingInfo.do".equals(action)) {
		} else {
			controller = "token-" + controller;
			if (params == null) {
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("phonet", phone));
				params.add(new BasicNameValuePair("imeiCodet", imei));
			} else {
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("phonet", phone));
				params.add(new BasicNameValuePair("imeiCodet", imei));
			}
		}


		HttpPost post = new HttpPost("https://zstold.service.example:7002/api/" + controller + action);
		UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		post.setEntity(ent);
		DefaultHttpClient client = new DefaultHttpClient();
		if (Proxy.getAddress() != null) {
			HttpHost proxy = new HttpHost(Proxy.getAddress().getHost(), Proxy.getAddress().getPort());
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		HttpResponse r = client.execute(post);
		int code = r.getStatusLine().getStatusCode();
		if (code == HttpStatus.SC_OK) {
			String content = EntityUtils.toString(r.getEntity());
			content = TokenUtil.checkTokenResponse(context, content);
			return content;
		} else {
			throw new Exception("http exception code:" + code);
		}
	}

	/**
	 * Sends params as a query string through OkHttp and never throws. A null response, a status
	 * outside 2xx, or an IOException while reading all give null, so callers must treat null as
	 * failure.
	 */
	public String getRequest(String controller, String action, List<NameValuePair> params) {
		LogUtils.log("dddddddd","kkk1");
		if ("appLogins.do".equals(action) || "getLoadingInfo.do".equals(action)) {
		} else {
			controller = "token-" + controller;
			if (params == null) {
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("phonet", phone));
				params.add(new BasicNameValuePair("imeiCodet", imei));
			} else {
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("phonet", phone));
				params.add(new BasicNameValuePair("imeiCodet", imei));
			}

			// updateFlag works as a one-shot switch: the next tokened GET carries staffRole with
			// the current serviceTypeCode, and clearing the flag here keeps it off all later
			// requests.
			if (AppConfig.updateFlag) {
				AppConfig.updateFlag = false;
				params.add(new BasicNameValuePair("staffRole", AppConfig.serviceTypeCode));
			}
		}


		String path = "http://aftersales.service.example:7002/api/" + controller + action;
		// For example, one param id=5 on a tokened action gives
		// path?id=5&token=…&phonet=…&imeiCodet=…, with each value encoded by buildQuery.
		String url = path + "?" + buildQuery(params);
		// the query string carries the session token, so only the path is logged
		LogUtils.log("NetAdapter", "url = " + path);
		HttpGet get = new HttpGet(url);


		DefaultHttpClient client = new DefaultHttpClient();
		if (Proxy.getAddress() != null) {
			HttpHost proxy = new HttpHost(Proxy.getAddress().getHost(), Proxy.getAddress().getPort());
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

		if (action.equals("getAllBooks.do")){
			LogUtils.log("dddddddd","kkk111");
		}
		if (action.equals("getAllMachines.do")){
			LogUtils.log("jjjjjjj", "打点-3");
		}
		//开始拼接请求体
		request = new Request.Builder().url(url).get().tag("NetAdapter").build();

		try {

			// executeOkHttp returns null on a network failure, and that case falls through to the
			// final return null.
			Response response = executeOkHttp(request);
			//打点
			if (action.equals("getAllMachines.do")){
				LogUtils.log("jjjjjjj", "打点-2");
			}
			if (response != null  && response.isSuccessful()) {
				//打点
				if (action.equals("getAllMachines.do")){
					LogUtils.log("jjjjjjj", "打点-1.75"+"   耗时"+System.currentTimeMillis());
				}
				// string() reads the whole body into memory and consumes it, so it can be read
				// only once.
				String content = response.body().string();
				if (null == content) {
					LogUtils.log("请求超时", "请求超时");
				}
				//打点
				if (action.equals("getAllMachines.do")){
					LogUtils.log("jjjjjjj", "打点-1.5"+"  耗时"+System.currentTimeMillis());

				}
				response.close();
				content = TokenUtil.checkTokenResponse(context, content);

				return content;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached when the response is null or not successful, or when reading the body threw.
		return null;
	}

	/**
	 * The HTTPS counterpart of getRequest, but built on the Apache client. It throws on any status
	 * other than 200 instead of returning null, uses 60-second timeouts, and never reads or clears
	 * updateFlag.
	 */
	public String getSecure(String controller, String action, List<NameValuePair> params) throws Exception {
		if ("appLogins.do".equals(action) || "getLoadingInfo.do".equals(action)) {
		} else {
			controller = "token-" + controller;
			if (params == null) {
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("phonet", phone));
				params.add(new BasicNameValuePair("imeiCodet", imei));
			} else {
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("phonet", phone));
				params.add(new BasicNameValuePair("imeiCodet", imei));
			}
		}


		String path = "https://zstold.service.example:7002/api/" + controller + action;
		String url = path + "?" + buildQuery(params);
		// the query string carries the session token, so only the path is logged
		LogUtils.log("NetAdapter", "url = " + path);
		HttpGet get = new HttpGet(url);
		DefaultHttpClient client = new DefaultHttpClient();
		if (Proxy.getAddress() != null) {
			HttpHost proxy = new HttpHost(Proxy.getAddress().getHost(), Proxy.getAddress().getPort());
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

		HttpResponse r = client.execute(get);
		int code = r.getStatusLine().getStatusCode();
		if (code == HttpStatus.SC_OK) {
			String content = EntityUtils.toString(r.getEntity());
			content = TokenUtil.checkTokenResponse(context, content);
			return content;
		} else {
			throw new Exception("http exception code:" + code);
		}
	}

}
