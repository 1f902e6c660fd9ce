/*
 * Runs a NetworkRequest synchronously with Apache HttpClient, optionally through a proxy. It
 * builds a POST or GET request, tries it up to three times, unwraps gzip and hands the stream to
 * handleStream. Each call creates and shuts down its own client. Every failure becomes a
 * ZLNetworkException after onFinish(false), and a success ends with onFinish(true).
 */
package cn.zalrorix.zlibrary.core.network;

import com.mato.sdk.proxy.Address;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import cn.zalrorix.zlibrary.core.url.UrlHost;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

public class NetworkRequestRunner {
	private static NetworkRequestRunner instance;
	/**
	 * The shared instance is created lazily and holds no state, so every execute call is
	 * independent.
	 */
	public static NetworkRequestRunner getInstance() {
		if (instance == null) {
			instance = new NetworkRequestRunner();
		}
		return instance;

	}

	/**
	 * A null address means a direct connection with no proxy.
	 */
	public void execute(NetworkRequest networkRequest, Address address) {
			HttpEntity entity = null;
			HttpClient client = null;
			InputStream inputStream = null;
			boolean succeeded = false;

		try {
			final BasicHttpContext localContext = new BasicHttpContext();
			networkRequest.onBegin();

			HttpParams httpParams = new BasicHttpParams();
			// Both the connect timeout and the read timeout are 30 seconds.
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			client = new DefaultHttpClient(httpParams);
			if(address!=null){
				HttpHost proxyHost = new HttpHost(address.getHost(),address.getPort());
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,proxyHost);
			}



			HttpUriRequest request;
			HttpResponse response = null;
			IOException ioException = null;
			// A body takes precedence, so formParams are ignored whenever body is non-null.
			if (networkRequest.body != null) {
				HttpPost httpPost = new HttpPost(networkRequest.url);
				((HttpPost) httpPost).setEntity(new StringEntity(networkRequest.body, "utf-8"));
				request = httpPost;
			} else if (!networkRequest.formParams.isEmpty()) {
				HttpPost httpPost = new HttpPost(networkRequest.url);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(networkRequest.formParams.size());
				for (Map.Entry<String,String> entry : networkRequest.formParams.entrySet()) {
					pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
				request = httpPost;
			} else {
				request = new HttpGet(networkRequest.url);
			}

			// Asking for gzip is why the response encoding is checked below before the stream is
			// handed on.
			request.setHeader("Accept-Encoding", "gzip");
			request.setHeader("Accept-Language", Locale.getDefault().getLanguage());

			// The loop stops at the first response that has an entity, or after three attempts.
			// ioException is cleared on success, so only the final attempt's failure counts; for
			// example, fail, fail, succeed continues normally, while three failures rethrow the
			// third IOException.
			int attemptCounter = 3;
			while (attemptCounter > 0 && entity == null) {
				--attemptCounter;
				try {
					response = client.execute(request, localContext);
					entity = response.getEntity();
					ioException = null;
				} catch (IOException e) {
					ioException = e;
				}
			}
			if (ioException != null) {
				throw ioException;
			}

			// Any status other than 200 leaves inputStream null; 401 maps to authenticationFailed,
			// and any other status uses the status line as the message.
			final int statusCode = response.getStatusLine().getStatusCode();
			if (entity != null && statusCode == HttpStatus.SC_OK) {
				inputStream = entity.getContent();
			}
			if (inputStream == null) {
				if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
					throw new ZLNetworkException("authenticationFailed");
				} else {
					throw new ZLNetworkException(true, response.getStatusLine().toString());
				}
			}
			final Header encoding = entity.getContentEncoding();
			if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
				inputStream = new GZIPInputStream(inputStream);
			}
			try {
				// The length is cast to int and may be -1 when the server sends no length. The
				// finally block closes the stream even if handleStream throws.
				networkRequest.handleStream(inputStream, (int)entity.getContentLength());
			} finally {
				inputStream.close();
			}
			succeeded = true;
		} catch (ZLNetworkException e) {
			// execute declares no throws clause, so ZLNetworkException must be unchecked; it is
			// rethrown unchanged so it does not get wrapped again.
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			// An UnknownHostException maps to couldntResolveHostMessage and any other IOException
			// to couldntConnectMessage, both reported with the URL's host.
			final String error = e instanceof UnknownHostException ? "couldntResolveHostMessage" : "couldntConnectMessage";
			throw new ZLNetworkException(error, UrlHost.extractHost(networkRequest.url), e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ZLNetworkException(true, e.getMessage(), e);
		} finally {
			// cleanup for the failure path; the success path finishes below
			if (!succeeded) {
				// Exceptions from consumeContent are ignored so that the original exception is the
				// one that propagates.
				networkRequest.onFinish(false);
				if (client != null)	client.getConnectionManager().shutdown();
				if (entity != null) {
					try {
						entity.consumeContent();
					} catch (IOException e) {
					}
				}
			}
		}
		// This is reached only when succeeded is true, because every failure path rethrows; client
		// is therefore non-null here.
		networkRequest.onFinish(true);
		client.getConnectionManager().shutdown();
		if (entity != null) {
			try {
				entity.consumeContent();
			} catch (IOException e) {
			}
		}
	}
}
