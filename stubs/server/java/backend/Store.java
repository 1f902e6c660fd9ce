/*
 * Data of the backend replacement: the seed files of stubs/server/data (read once, then changed in memory) and
 * what the app submits.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
	private final File dir;
	private final Map<String, JSONObject> files = new HashMap<String, JSONObject>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, List<JSONObject>> submitted = new HashMap<String, List<JSONObject>>();
	/** Verification codes by phone: for login on a new device and for unbinding. */
	public final Map<String, String> loginCodes = new HashMap<String, String>();
	public final Map<String, String> unbindCodes = new HashMap<String, String>();

	public Store(File dir) {
		this.dir = dir;
	}

	public File file(String name) {
		return new File(dir, name);
	}

	/** A seed file as a JSON object, read once. */
	public synchronized JSONObject data(String name) {
		JSONObject o = files.get(name);
		if (o == null) {
			try {
				o = JSON.parseObject(new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException("missing seed file " + name, e);
			}
			files.put(name, o);
		}
		return o;
	}

	public JSONArray list(String file, String key) {
		return data(file).getJSONArray(key);
	}

	/** The element of file's array key whose field equals value, or null. */
	public JSONObject find(String file, String key, String field, String value) {
		for (Object o : list(file, key)) {
			JSONObject e = (JSONObject) o;
			if (value != null && value.equals(e.getString(field))) {
				return e;
			}
		}
		return null;
	}

	public synchronized JSONObject accountByPhone(String phone) {
		return find("accounts.json", "accounts", "phone", phone);
	}

	public synchronized JSONObject accountByPersonId(String personId) {
		return find("accounts.json", "accounts", "personId", personId);
	}

	public synchronized JSONObject accountByToken(String token) {
		return token == null || token.isEmpty() ? null : accountByPhone(tokens.get(token));
	}

	public synchronized String newToken(JSONObject account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, account.getString("phone"));
		return token;
	}

	/** Forgets every session of the account (a token then answers 102). */
	public synchronized void dropTokens(String phone) {
		tokens.values().removeIf(phone::equals);
	}

	public synchronized void submit(String kind, JSONObject record) {
		submitted.computeIfAbsent(kind, k -> new ArrayList<JSONObject>()).add(record);
	}

	public synchronized List<JSONObject> submitted(String kind) {
		return new ArrayList<JSONObject>(submitted.getOrDefault(kind, new ArrayList<JSONObject>()));
	}
}
