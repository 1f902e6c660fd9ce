/*
 * Backend replacement: start passwords of units (see BackendServer). The units it knows, their passwords and
 * spare passwords, the big units with their review state, the relevance hints per machine and earlier setup
 * infos come from data/units.json; what the app submits is kept in the store:
 *   "bootPwdRequest"  one record per barcode of a granted password request (unit, owner, address, industry,
 *                     machine-type details, location);
 *   "largeUnitApply"  one record per big-unit application (the whole form), with its identityCode and
 *                     "finished" ("1" once the technician signed the debugging as complete).
 * A big unit's review state is read from its entry in units.json at each poll, so a test (or an operator) can
 * approve or refuse one by changing verifyStatus there.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class BootEndpoints {
	static final String DATA = "units.json";
	static final String REQUESTS = "bootPwdRequest";
	static final String APPLICATIONS = "largeUnitApply";

	/** What a start password request records besides the barcode and the person. */
	private static final String[] REQUEST_FIELDS = {"projectName", "owner", "ownerPhone", "industry", "remark",
			"province", "city", "region", "street", "bakProvince", "bakCity", "latitude", "longitude", "gpsLocation",
			"baseLocation", "wifiLocation", "operationSite", "crossCode", "ioConnectionLength", "dropHeight",
			"inDropHeight", "tubeLength", "addCoolantWeight", "diameter", "matchWaterbox", "installationSite",
			"constructionArea"};
	private static final String[] REQUIRED = {"projectName", "owner", "ownerPhone", "industry", "province", "city",
			"street"};

	static void register(BackendServer server) {
		final Store store = server.store;

		// One barcode or several comma-separated: all known -> their passwords in barcode order, else the refusal.
		server.on("boot-mobile!getBootPwd.do", call -> {
			synchronized (store) {
				String[] barcodes = call.param("barCodeId").toUpperCase().split(",");
				if (call.param("barCodeId").trim().isEmpty()) {
					return bootReply("1", "条码不能为空", null);
				}
				for (String field : REQUIRED) {
					if (call.param(field).trim().isEmpty()) {
						return bootReply("1", "申请信息不完整，请补充后重新提交", null);
					}
				}
				if (call.param("gpsLocation").isEmpty() && call.param("baseLocation").isEmpty()
						&& call.param("wifiLocation").isEmpty()) {
					return bootReply("1", "没有收到定位信息，请定位后重新申请", null);
				}
				JSONArray passwords = new JSONArray();
				for (String barcode : barcodes) {
					JSONObject unit = store.find(DATA, "units", "barcode", barcode.trim());
					if (unit == null) {
						// a big unit asked for directly (the factory-internal screen) when it has a password
						unit = store.find(DATA, "largeUnits", "barcode", barcode.trim());
						unit = unit == null || unit.getString("password").isEmpty() ? null : unit;
					}
					if (unit == null) {
						return bootReply("1", String.format(store.data(DATA).getString("refusal"), barcode.trim()), null);
					}
					passwords.add(unit.getString("password"));
				}
				for (String barcode : barcodes) {
					JSONObject record = new JSONObject(true);
					record.put("id", "R" + (store.submitted(REQUESTS).size() + 1));
					record.put("barcode", barcode.trim());
					record.put("phone", call.param("phone"));
					record.put("personId", call.account.getString("personId"));
					for (String field : REQUEST_FIELDS) {
						record.put(field, call.param(field));
					}
					record.put("searchDate", now());
					store.submit(REQUESTS, record);
				}
				return bootReply("0", "", passwords);
			}
		});

		// The whole big-unit form is kept as a pending application; the reply is the review state it starts in.
		server.on("largeunit-boot-mobile!submitLargeunitInfo.do", call -> {
			synchronized (store) {
				JSONObject unit = store.find(DATA, "largeUnits", "barcode", call.param("barcode").toUpperCase());
				if (unit == null) {
					return unitReply("1", "1", String.format(store.data(DATA).getString("refusal"), call.param("barcode")));
				}
				if (call.param("identityCode").isEmpty() || call.param("usedArea").isEmpty()
						|| !"1".equals(call.param("powerOn")) || call.param("managerPhone").isEmpty()) {
					return unitReply("1", "1", "大机组信息不完整，请补充后重新提交");
				}
				JSONObject application = new JSONObject(true);
				application.putAll(call.params);
				application.remove("token");
				application.put("barcode", call.param("barcode").toUpperCase());
				application.put("finished", "0");
				store.submit(APPLICATIONS, application);
				return unitReply("0", "0", "大机组开机申请已提交，请等待审核");
			}
		});

		// The approval poll: the person's applications with the review state and password of their big unit.
		server.on("largeunit-boot-mobile!searchUnitInfoByPerson.do", call -> {
			synchronized (store) {
				JSONArray data = new JSONArray();
				for (JSONObject application : store.submitted(APPLICATIONS)) {
					if (!application.getString("personId").equals(call.param("personId"))) {
						continue;
					}
					JSONObject unit = store.find(DATA, "largeUnits", "barcode", application.getString("barcode"));
					String status = unit.getString("verifyStatus");
					JSONObject item = new JSONObject(true);
					item.put("barcode", application.getString("barcode"));
					item.put("identityCode", application.getString("identityCode"));
					item.put("verifyStatus", status);
					item.put("examineStatus", status);
					item.put("bootPwd", "1".equals(status) ? unit.getString("password") : "");
					item.put("refuseReason", "2".equals(status) ? unit.getString("refuseReason") : "");
					item.put("searchDate", application.getString("searchDate"));
					data.add(item);
				}
				JSONObject o = BackendServer.ok();
				o.put("data", data);
				return o;
			}
		});

		// "Debugging complete" of an approved application (also sent when the technician deletes its record).
		server.on("largeunit-boot-mobile!submitSign.do", call -> {
			synchronized (store) {
				JSONObject application = application(store, call.param("identityCode"), call.param("barcode"));
				if (application == null || !application.getString("personId").equals(call.param("personId"))) {
					return unitReply("1", "1", "没有找到该大机组的开机申请");
				}
				JSONObject unit = store.find(DATA, "largeUnits", "barcode", application.getString("barcode"));
				if (!"1".equals(unit.getString("verifyStatus"))) {
					return unitReply("0", "1", "该大机组开机申请尚未审核通过，不能报完成");
				}
				if (!"1".equals(call.param("finished"))) {
					return unitReply("1", "1", "提交的调试状态有误");
				}
				application.put("finished", "1");
				application.put("finishedDate", now());
				return unitReply("0", "0", "调试已完成");
			}
		});

		// Spare passwords of a unit whose password was granted before (or of an approved big unit), joined by 或.
		server.on("spare-boot-mobile!getSpareBootPwd.do", call -> {
			synchronized (store) {
				String barcode = call.param("barCodeId").toUpperCase();
				JSONObject unit = store.find(DATA, "units", "barcode", barcode);
				boolean granted = false;
				for (JSONObject request : store.submitted(REQUESTS)) {
					granted |= request.getString("barcode").equals(barcode);
				}
				if (unit == null) {
					unit = store.find(DATA, "largeUnits", "barcode", barcode);
					granted |= unit != null && "1".equals(unit.getString("verifyStatus"));
				}
				if (unit == null) {
					return spareReply("1", String.format(store.data(DATA).getString("refusal"), barcode), null);
				}
				if (!granted) {
					return spareReply("1", "请先申请该条码的开机密码", null);
				}
				JSONArray spares = unit.getJSONArray("sparePasswords");
				if (spares.isEmpty()) {
					return spareReply("1", "该条码没有备用密码", null);
				}
				return spareReply("0", "", String.join("或", spares.toJavaList(String.class)));
			}
		});

		// Books and videos to read before starting this machine: flag 0 none, 1 a text only, 2 lists.
		server.on("boot-mobile!getRelevanceHint.do", call -> {
			JSONObject hint = store.find(DATA, "relevance", "machineId", call.param("machineId"));
			JSONObject o = BackendServer.ok();
			JSONArray books = new JSONArray();
			JSONArray videos = new JSONArray();
			if (hint != null) {
				books.addAll(hint.getJSONArray("books"));
				videos.addAll(hint.getJSONArray("videos"));
			}
			o.put("content", hint == null ? "" : hint.getString("content"));
			o.put("flag", hint == null ? "0" : books.isEmpty() && videos.isEmpty() ? "1" : "2");
			o.put("bookList", books);
			o.put("videoList", videos);
			return o;
		});

		// Setup infos of the units of a machine (barcode or its prefix): earlier ones and the granted requests.
		server.on("boot-mobile!getSetupInfoList.do", call -> {
			synchronized (store) {
				if (store.accountByPersonId(call.param("personId")) == null) {
					return BackendServer.fail("用户不存在");
				}
				String prefix = call.param("barCodeId").toUpperCase();
				List<JSONObject> records = new ArrayList<JSONObject>();
				for (Object o : store.list(DATA, "setupInfos")) {
					records.add((JSONObject) o);
				}
				records.addAll(store.submitted(REQUESTS));
				JSONArray list = new JSONArray();
				for (JSONObject record : records) {
					String barcode = record.getString("barcode");
					if (prefix.isEmpty() || !barcode.startsWith(prefix)) {
						continue;
					}
					JSONObject item = new JSONObject(true);
					item.put("id", record.getString("id"));
					JSONObject machine = barcode.length() < 5 ? null
							: store.find("catalog.json", "machines", "barcode", barcode.substring(0, 5));
					item.put("machine", machine == null ? barcode : machine.getString("name"));
					for (String field : new String[] {"province", "city", "region", "street", "projectName", "owner",
							"industry", "searchDate", "remark"}) {
						item.put(field, record.getString(field));
					}
					list.add(0, item);
				}
				JSONObject o = BackendServer.ok();
				o.put("bootList", list);
				return o;
			}
		});
	}

	private static JSONObject application(Store store, String identityCode, String barcode) {
		for (JSONObject application : store.submitted(APPLICATIONS)) {
			if (application.getString("identityCode").equals(identityCode)
					&& application.getString("barcode").equalsIgnoreCase(barcode)) {
				return application;
			}
		}
		return null;
	}

	private static JSONObject bootReply(String status, String message, JSONArray passwords) {
		JSONObject o = status.equals("0") ? BackendServer.ok() : BackendServer.fail(message);
		o.put("bootStatus", status);
		o.put("bootMsg", message);
		o.put("bootPwd", passwords == null ? "" : passwords.toJSONString());
		return o;
	}

	private static JSONObject unitReply(String status, String unitStatus, String message) {
		JSONObject o = status.equals("0") ? BackendServer.ok() : BackendServer.fail(message);
		o.put("unitStatus", unitStatus);
		o.put("unitMsg", message);
		o.put("unitPwd", "");
		return o;
	}

	private static JSONObject spareReply(String status, String message, String passwords) {
		JSONObject o = status.equals("0") ? BackendServer.ok() : BackendServer.fail(message);
		o.put("sparebootStatus", status);
		o.put("sparebootMsg", message);
		o.put("sparebootPwd", passwords == null ? "" : passwords);
		return o;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
