/*
 * Backend replacement: accounts, device binding, verification codes, sessions, points, versions, the loading
 * screen, the data catalogue versions and the catalogue the main screen syncs (see BackendServer).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class AccountEndpoints {

	/** A verification code is good for as long as the app counts down before offering a new one. */
	static final long CODE_LIFETIME_MS = 600 * 1000L;

	static void register(final BackendServer server) {
		final Store store = server.store;
		// When each phone's login code was sent.
		final Map<String, Long> codeSent = new ConcurrentHashMap<String, Long>();

		server.on("person-mobile!appLoginsForNew.do", call -> {
			synchronized (store) {
				Long sent = codeSent.get(call.param("phone"));
				if (sent != null && System.currentTimeMillis() - sent > CODE_LIFETIME_MS) {
					store.loginCodes.remove(call.param("phone"));
					codeSent.remove(call.param("phone"));
				}
				return login(store, call);
			}
		});

		// The app makes the code and sends it here; the backend sends it by SMS to the phone (here: to the log).
		server.on("account-mobile!getActivateCode.do", call -> {
			JSONObject account = store.accountByPhone(call.param("phone"));
			if (account == null || call.param("identityCode").isEmpty()) {
				return accountReply("1", "该手机号未注册，无法获取验证码");
			}
			store.loginCodes.put(call.param("phone"), call.param("identityCode"));
			codeSent.put(call.param("phone"), System.currentTimeMillis());
			BackendServer.log("SMS to " + call.param("phone") + ": verification code " + call.param("identityCode"));
			return accountReply("0", "验证码已发送，请查收短信");
		});

		server.on("account-mobile!getAccountActivateCode.do", call -> {
			JSONObject account = store.accountByPhone(call.param("phone"));
			if (account == null || !account.getString("name").equals(call.param("userName"))) {
				return accountReply("1", "姓名与手机号不符");
			}
			store.unbindCodes.put(call.param("phone"), call.param("identityCode"));
			BackendServer.log("SMS to " + call.param("phone") + ": unbinding code " + call.param("identityCode"));
			return accountReply("0", "验证码已发送，请查收短信");
		});

		server.on("account-mobile!compareActivateCode.do", call -> {
			synchronized (store) {
				JSONObject account = store.accountByPhone(call.param("phone"));
				String code = store.unbindCodes.get(call.param("phone"));
				if (account == null || !account.getString("name").equals(call.param("userName")) || code == null
						|| !code.equals(call.param("identityCode")) || !code.equals(call.param("activeCode"))) {
					return accountReply("1", "验证码错误");
				}
				store.unbindCodes.remove(call.param("phone"));
				account.put("boundDevice", "");
				store.dropTokens(account.getString("phone"));
				return accountReply("0", "解绑成功，请用本机重新登录");
			}
		});

		server.on("person-mobile!assignLogin.do", call -> {
			JSONObject account = store.accountByPhone(call.param("phone"));
			JSONObject o = new JSONObject(true);
			o.put("JsonCode", account == null ? "1" : "0");
			o.put("JsonMessage", account == null ? "账号不存在" : "");
			o.put("Result", account != null && account.getBooleanValue("dispatch") ? "true" : "false");
			return o;
		});

		// The first call of a day awards the daily login points.
		server.on("person-mobile!getLoginPoint.do", call -> {
			synchronized (store) {
				JSONObject account = store.accountByPersonId(call.param("personId"));
				if (account == null) {
					return BackendServer.fail("用户不存在");
				}
				int added = 0;
				String today = LocalDate.now().toString();
				if (!today.equals(account.getString("lastLoginPointDay"))) {
					added = store.data("accounts.json").getIntValue("loginPoints");
					account.put("points", account.getIntValue("points") + added);
					account.put("lastLoginPointDay", today);
				}
				return points(store, account, added);
			}
		});

		server.on("point-mobile!submitPoint.do", call -> {
			synchronized (store) {
				JSONObject account = store.accountByPersonId(call.param("personId"));
				int added;
				try {
					added = Integer.parseInt(call.param("points"));
				} catch (NumberFormatException e) {
					return BackendServer.fail("积分有误");
				}
				if (account == null) {
					return BackendServer.fail("用户不存在");
				}
				account.put("points", account.getIntValue("points") + added);
				return points(store, account, added);
			}
		});

		server.on("version-mobile!checkVersion.do", call -> {
			JSONObject version = store.data("version.json");
			boolean current = compareVersions(call.param("clientVersion"), version.getString("latest")) >= 0;
			JSONObject o = BackendServer.ok();
			o.put("isNew", current ? "true" : "false");
			o.put("theNewVersionCode", version.getString("latest"));
			o.put("updateFlag", current ? "" : version.getString("updateFlag"));
			return o;
		});

		server.on("version-mobile!getNewApp.do", call -> store.file(store.data("version.json").getString("apk")));

		server.on("loading-mobile!getLoadingInfo.do", call -> {
			JSONObject loading = store.data("loading.json");
			JSONObject o = BackendServer.ok();
			o.put("id", loading.getString("id"));
			o.put("message", loading.getString("message"));
			return o;
		});

		// index 4: phone picture, 5: large screen picture.
		server.on("loading-mobile!outPicStream.do", call -> {
			JSONObject loading = store.data("loading.json");
			if (!loading.getString("id").equals(call.param("id"))) {
				return null;
			}
			return store.file(loading.getJSONObject("pictures").getString(call.param("index")));
		});

		server.on("sync-data-mobile!getDataVersionCode.do", call -> version(store, "dataVersion"));
		server.on("sync-data-mobile!getBookDataVersionCode.do", call -> version(store, "bookDataVersion"));

		server.on("sync-data-mobile!getAllSeries.do", call -> catalogue(store, "series"));
		server.on("sync-data-mobile!getAllMachines.do", call -> catalogue(store, "machines"));
		server.on("sync-data-mobile!getAllColumns.do", call -> catalogue(store, "columns"));

		server.on("info-mobile!getContentByInfoType.do", call -> {
			String content = store.data("info.json").getString(call.param("infoType"));
			if (content == null) {
				return BackendServer.fail("没有该类信息");
			}
			JSONObject o = BackendServer.ok();
			o.put("content", content);
			return o;
		});

		server.on("report-mobile!submitReport.do", call -> {
			if (call.param("content").trim().isEmpty()) {
				return BackendServer.fail("内容不能为空");
			}
			JSONObject record = new JSONObject(true);
			record.put("personId", call.param("personId"));
			record.put("content", call.param("content"));
			store.submit("report", record);
			return BackendServer.ok();
		});
	}

	private static JSONObject login(Store store, BackendServer.Call call) {
		JSONObject account = store.accountByPhone(call.param("phone"));
		if (account == null) {
			return loginReply("1", "该手机号未注册，请联系管理员");
		}
		if (!account.getBooleanValue("enabled")) {
			return loginReply("7", "该账号已停用，请联系管理员");
		}
		String phone = account.getString("phone");
		String device = call.param("imeiCode");
		boolean codeGiven = !call.param("activeCode").isEmpty() && !call.param("identityCode").isEmpty();
		if (codeGiven) {
			String sent = store.loginCodes.get(phone);
			if (sent == null) {
				// never sent, or expired: the app must fetch a code first
				return loginReply("5", "验证码已失效，请重新获取验证码");
			}
			if (!sent.equals(call.param("identityCode")) || !sent.equals(call.param("activeCode"))) {
				return loginReply("2", "验证码错误，请重新获取");
			}
		}
		String bound = account.getString("boundDevice");
		if (bound != null && !bound.isEmpty() && !bound.equals(device)) {
			return loginReply("3", "该账号已绑定其他手机，如需在本机登录请申请解绑");
		}
		if ((bound == null || bound.isEmpty()) && !codeGiven) {
			return loginReply("5", "首次在本机登录，请获取验证码");
		}
		if (codeGiven) {
			store.loginCodes.remove(phone);
		}
		// Sessions end when the account is unbound from its device; a new login on the same device keeps the
		// others (the app may still have requests under an earlier token in flight).
		account.put("boundDevice", device);
		JSONObject o = loginReply("0", "登录成功");
		o.put("personId", account.getString("personId"));
		o.put("personName", account.getString("name"));
		o.put("assign", account.getString("assign"));
		o.put("token", store.newToken(account));
		o.put("tags", account.getJSONArray("tags"));
		o.put("functions", account.getJSONArray("functions"));
		JSONObject p = points(store, account, 0);
		for (String key : new String[] {"rank", "rating", "points", "addPoints"}) {
			o.put(key, p.getString(key));
		}
		return o;
	}

	private static JSONObject loginReply(String status, String message) {
		JSONObject o = BackendServer.ok();
		o.put("loginStatus", status);
		o.put("loginMsg", message);
		return o;
	}

	private static JSONObject accountReply(String status, String message) {
		JSONObject o = new JSONObject(true);
		o.put("statusCode", status);
		o.put("accountMsg", message);
		return o;
	}

	/** Points, the rank among all accounts (1 = most points) and the rating of the account's points. */
	private static JSONObject points(Store store, JSONObject account, int added) {
		JSONObject accounts = store.data("accounts.json");
		int points = account.getIntValue("points");
		int rank = 1;
		for (Object other : accounts.getJSONArray("accounts")) {
			if (((JSONObject) other).getIntValue("points") > points) {
				rank++;
			}
		}
		String rating = "";
		for (Object level : accounts.getJSONArray("ratings")) {
			if (points >= ((JSONObject) level).getIntValue("from")) {
				rating = ((JSONObject) level).getString("name");
			}
		}
		JSONObject o = BackendServer.ok();
		o.put("points", String.valueOf(points));
		o.put("rank", String.valueOf(rank));
		o.put("rating", rating);
		o.put("addPoints", String.valueOf(added));
		return o;
	}

	private static JSONObject version(Store store, String key) {
		JSONObject o = BackendServer.ok();
		o.put("versionCode", store.data("catalog.json").getString(key));
		return o;
	}

	private static JSONObject catalogue(Store store, String key) {
		JSONObject o = BackendServer.ok();
		o.put(key, store.list("catalog.json", key));
		return o;
	}

	/** Compares dotted version names numerically ("1.10" > "1.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
