/*
 * Describes one HTTP request for NetworkRequestRunner. A non-null body means a POST with that
 * body; otherwise a non-empty formParams means a form POST; otherwise the request is a GET.
 * onBegin and onFinish are optional hooks around handleStream.
 */
package cn.zalrorix.zlibrary.core.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class NetworkRequest {
	String url;
	public final String contentType;
	public final String body;
	public final Map<String,String> formParams = new HashMap<String,String>();
	private final boolean cacheable;

	protected NetworkRequest(final String url, final String contentType, final String postBody) {
		this(url, contentType, postBody, false);
	}

	protected NetworkRequest(final String url, final String contentType, final String postBody, boolean useCache) {
		this.url = url;
		this.contentType = contentType;
		this.body = postBody;
		this.cacheable = useCache;
	}

	public void onBegin() {
	}

	/**
	 * Receives the response stream, already gunzipped if needed, and the Content-Length value; the
	 * runner closes the stream afterwards.
	 */
	public abstract void handleStream(InputStream inputStream, int length) throws ZLNetworkException, IOException;

	public void onFinish(boolean success) {
	}
}
