package cn.zalrorix.zlibrary.core.url;

public class UrlHost {
	public static String extractHost(String url) {
		final int schemePos = url.indexOf("://");
		final int start = (schemePos != -1) ? schemePos + 3 : 0;
		url = url.substring(start);
		final int pos = url.indexOf("/");
		final String host = (pos != -1) ? url.substring(0, pos) : url;
		return host;
	}
}
