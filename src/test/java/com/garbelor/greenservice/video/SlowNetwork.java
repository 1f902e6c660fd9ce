/*
 * Every forwarded request's URI is kept in requests. Tests point the downloads at port and release
 * one permit on gate for each response they want finished. stop releases enough permits for any
 * response still held before it shuts the server down.
 */
package com.garbelor.greenservice.video;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A slow network between the download service and the backend: an HTTP proxy that fetches each file from the backend,
 * sends its first half, optionally after a pause one more block, and the rest only when the test lets it through
 * (gate). So a download is seen while it runs.
 */
class SlowNetwork {
	/**
	 * Size in bytes of the extra chunk sent after the pause.
	 */
	static final int BLOCK = 8192;
	/**
	 * Starts with no permits, so every response is held until the test releases one.
	 */
	final Semaphore gate = new Semaphore(0);
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Milliseconds after the first half before one more block is sent (0: none). */
	volatile long pause;
	private final HttpServer http;

	SlowNetwork(final int backendPort) throws IOException {
		// Port 0 lets the system pick a free port, which port() reads back.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool gives each held response its own thread, so one waiting at the gate does
		// not stall the others.
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", ex -> {
			URI uri = ex.getRequestURI();
			requests.add(uri.toString());
			// Forwards the raw path and query unchanged and bypasses any configured proxy.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backendPort + uri.getRawPath()
					+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())).openConnection(java.net.Proxy.NO_PROXY);
			if (c.getResponseCode() != 200) {
				// Other statuses are passed through with no body (length -1).
				ex.sendResponseHeaders(c.getResponseCode(), -1);
				ex.close();
				return;
			}
			byte[] body;
			try (InputStream in = c.getInputStream()) {
				body = in.readAllBytes();
			}
			// The full length is declared up front, so the client sees a fixed-size body that
			// arrives in parts.
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			try {
				// For a 100000-byte body, 50000 bytes go at once. With a pause, 8192 more bring
				// the total to 58192, and the last 41808 wait for the gate.
				int sent = body.length / 2;
				out.write(body, 0, sent);
				out.flush();
				if (pause > 0) {
					Thread.sleep(pause);
					out.write(body, sent, BLOCK);
					out.flush();
					sent += BLOCK;
				}
				// The result is ignored: after 15 seconds without a permit, the rest is sent
				// anyway.
				gate.tryAcquire(15, TimeUnit.SECONDS);
				out.write(body, sent, body.length - sent);
				out.close();
			} catch (IOException | InterruptedException e) {
				// the app went away (a cancelled download)
			}
			ex.close();
		});
		http.start();
	}

	int port() {
		return http.getAddress().getPort();
	}

	void stop() {
		// Releases permits for any responses still held, so their threads finish before the server
		// stops.
		gate.release(100);
		http.stop(0);
	}
}
