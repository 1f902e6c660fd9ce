/*
 * Stand-in for the network acceleration SDK: the address of the HTTP proxy that the app's requests go through.
 */
package com.mato.sdk.proxy;

public class Address {
	private final String host;
	private final int port;

	public Address(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
