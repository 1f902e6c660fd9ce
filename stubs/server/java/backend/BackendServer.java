/*
 * Backend replacement: a small working stand-in for the after-sales backend that the app talks to (the real one can't
 * be had). It answers the paths as the app builds them: /api/<module>!<action> and /api/token-<module>!<action> (GET
 * query or POST form / multipart body), plus the file paths under /app/ and /service/. It does the real work on its
 * own data, seeded from the JSON files in stubs/server/data, and keeps what the app submits (in memory).
 * The app reaches it through the setting greenservice.backend=host:port (see com.mato.sdk.proxy.Proxy in stubs/lib):
 * it receives the app's requests as an HTTP proxy would, whatever host the app names.
 *
 * Run alone: java ... backend.BackendServer [port] [dataDir]  (default 7002, stubs/server/data)
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class BackendServer {

	/** One endpoint. Returns a JSONObject (sent as JSON), a byte[] or a File (sent as bytes), or null (404). */
	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	/** A file sent in a multipart body. */
	public static class Part {
		public final String fileName;
		public final byte[] data;

		Part(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	/** One request as the handlers see it. */
	public static class Call {
		public String method;
		/** "/api", "/app" or "/service". */
		public String root;
		/** module!action, e.g. "person-mobile!appLoginsForNew.do". */
		public String action;
		public boolean tokenPath;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, Part> files = new LinkedHashMap<String, Part>();
		/** The account of the session token, null on paths without one. */
		public JSONObject account;

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	/** Actions the app sends before it has a token (on token- paths, with an empty token). */
	private static final Set<String> PRE_LOGIN = new HashSet<String>(Arrays.asList(
			"person-mobile!appLoginsForNew.do", "version-mobile!checkVersion.do", "account-mobile!getActivateCode.do",
			"account-mobile!getAccountActivateCode.do", "account-mobile!compareActivateCode.do"));

	public final Store store;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final HttpServer http;

	public BackendServer(int port, File dataDir) throws IOException {
		store = new Store(dataDir);
		AccountEndpoints.register(this);
		BookEndpoints.register(this);
		VideoEndpoints.register(this);
		TrainEndpoints.register(this);
		ExamEndpoints.register(this);
		MessageEndpoints.register(this);
		BootEndpoints.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
	}

	public static BackendServer start(int port, File dataDir) throws IOException {
		BackendServer server = new BackendServer(port, dataDir);
		server.http.start();
		log("listening on 127.0.0.1:" + server.port() + ", data " + dataDir);
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public void on(String action, Handler handler) {
		handlers.put(action, handler);
	}

	public static void log(String line) {
		System.out.println("[backend] " + line);
	}

	public static JSONObject ok() {
		JSONObject o = new JSONObject(true);
		o.put("statusCode", "0");
		o.put("msg", "成功");
		return o;
	}

	public static JSONObject fail(String msg) {
		JSONObject o = new JSONObject(true);
		o.put("statusCode", "1");
		o.put("msg", msg);
		return o;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Call call = new Call();
			call.method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			int slash = path.indexOf('/', 1);
			call.root = slash > 0 ? path.substring(0, slash) : path;
			String action = path.substring(path.lastIndexOf('/') + 1);
			if (action.startsWith("token-")) {
				call.tokenPath = true;
				action = action.substring("token-".length());
			}
			call.action = action;
			parseQuery(ex.getRequestURI().getRawQuery(), call.params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), call);
			} else if (body.length > 0) {
				parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
			}
			Object reply;
			if (call.tokenPath && !PRE_LOGIN.contains(action)
					&& (call.account = store.accountByToken(call.param("token"))) == null) {
				reply = new JSONObject();
				((JSONObject) reply).put("statusCode", "102");
				((JSONObject) reply).put("msg", "登录已过期");
			} else {
				Handler h = handlers.get(action);
				reply = h == null ? null : h.handle(call);
			}
			log(call.method + " " + path + " " + call.params.keySet() + " -> "
					+ (reply == null ? "404" : reply instanceof JSONObject ? abbreviate(reply.toString()) : "bytes"));
			if (reply == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else if (reply instanceof JSONObject) {
				send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof File) {
				send(ex, 200, "application/octet-stream", Files.readAllBytes(((File) reply).toPath()));
			} else {
				send(ex, 200, "application/octet-stream", (byte[]) reply);
			}
		} catch (Exception e) {
			log("error " + ex.getRequestURI() + ": " + e);
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String abbreviate(String s) {
		return s.length() > 200 ? s.substring(0, 200) + "..." : s;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void parseQuery(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			// Some values (a book name in a download URL) come unencoded: keep them when they don't decode.
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException ignored) {
			}
			if (!key.isEmpty()) {
				into.put(key, value);
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Call call) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = headerValue(headers, "name");
			String fileName = headerValue(headers, "filename");
			if (fileName != null) {
				call.files.put(name, new Part(fileName, data));
			} else if (name != null) {
				call.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String key) {
		String marker = " " + key + "=\"";
		int i = headers.indexOf(marker);
		if (i < 0) {
			marker = ";" + key + "=\"";
			i = headers.indexOf(marker);
		}
		if (i < 0) {
			return null;
		}
		int from = i + marker.length();
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7002;
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
		start(port, data);
	}
}
