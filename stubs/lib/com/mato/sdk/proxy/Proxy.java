/*
 * Stand-in for the network acceleration SDK (an outside service). The real SDK hands the app the address of an
 * HTTP proxy that carries its requests. Here that proxy is named by the setting "greenservice.backend"
 * (system property or environment variable GREENSERVICE_BACKEND, "host:port"); the backend replacement in
 * stubs/server answers there for every host the app names. Without the setting there is no proxy and the app
 * talks to its own hosts.
 */
package com.mato.sdk.proxy;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class Proxy {

	public static Address getAddress() {
		String setting = System.getProperty("greenservice.backend", System.getenv("GREENSERVICE_BACKEND"));
		if (setting == null || setting.trim().isEmpty()) {
			return null;
		}
		int colon = setting.lastIndexOf(':');
		return new Address(setting.substring(0, colon).trim(), Integer.parseInt(setting.substring(colon + 1).trim()));
	}

	/** Routes the URLConnection based clients (image loading) through the proxy too. */
	public static void start(Context context) {
		final Address address = getAddress();
		if (address == null) {
			return;
		}
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<java.net.Proxy> select(URI uri) {
				return Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP,
						InetSocketAddress.createUnresolved(address.getHost(), address.getPort())));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}
}
