/*
 * Backend replacement: the exam endpoints (see BackendServer). Two parallel products answer in the same shapes:
 * after-sales exams under exam-mobile! (request keys examPage. / examPersonPage.) and sale exams under
 * sale-exam-mobile! (saleExamPage. / saleExamPersonPage., plus a time range and the recent papers). Modules, series,
 * papers and their questions come from exams.json. The app scores a paper itself and submits only the score and
 * whether it passed: the backend checks the paper, the person and the score range, keeps the record and answers a
 * person's records and their count from what was kept.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers one identical set of handlers twice, once for each product, varying only the URL
 * prefix, the exams.json section, the request-key prefixes and the store kind of submitted
 * records. Each handler reads its section afresh on every call. Paper creation times are not
 * stored: they are computed as the current time minus the paper's ageDays. So papers sorted by
 * ascending ageDays come out newest first, and the time-range filter compares against that
 * computed time. Submitted scores are checked against the sum of the paper's question points
 * before being kept. Record lists reverse the stored order.
 */
class ExamEndpoints {
	static final String DATA = "exams.json";
	/** Store kinds of the submitted papers: {personId, pageId, name, score, isPass, remark, staffRole, createTime}. */
	static final String RECORDS = "examRecord";
	static final String SALE_RECORDS = "saleExamRecord";
	/** How many papers the sale exam hub lists as recent. */
	static final int RECENT = 10;

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** Sale list time ranges: "0" a week, "1" a month, "2" a year back from now. */
	private static final int[] RANGE_DAYS = {7, 30, 365};

	static void register(BackendServer server) {
		register(server, "exam-mobile!", "exam", "examPage.", "examPersonPage.", RECORDS);
		register(server, "sale-exam-mobile!", "sale", "saleExamPage.", "saleExamPersonPage.", SALE_RECORDS);
	}

	private static void register(BackendServer server, String module, final String kind, final String page,
			final String personPage, final String records) {
		final Store store = server.store;

		server.on(module + "getExamModule.do", call -> {
			JSONArray data = new JSONArray();
			for (Object o : section(store, kind).getJSONArray("modules")) {
				data.add(attr((JSONObject) o));
			}
			return list(data);
		});

		server.on(module + "getExamSeries.do", call -> {
			String moduleId = call.param("moduleId");
			if (moduleId.isEmpty()) {
				return BackendServer.fail("请选择考试模块");
			}
			JSONArray data = new JSONArray();
			for (Object o : section(store, kind).getJSONArray("series")) {
				if (moduleId.equals(((JSONObject) o).getString("moduleId"))) {
					data.add(attr((JSONObject) o));
				}
			}
			return list(data);
		});

		// By module, series and a part of the name (sale: also a time range), or the recent papers (first=1).
		server.on(module + "getExamPagesList.do", call -> {
			LocalDateTime now = LocalDateTime.now().withNano(0);
			List<JSONObject> papers = papersNewestFirst(store, kind);
			JSONArray data = new JSONArray();
			if ("1".equals(call.param("first"))) {
				if (store.accountByPersonId(call.param("personId")) == null) {
					return BackendServer.fail("人员不存在");
				}
				for (JSONObject p : papers.subList(0, Math.min(RECENT, papers.size()))) {
					data.add(paper(p, now));
				}
				return list(data);
			}
			String moduleId = call.param(page + "moduleId");
			String seriesId = call.param(page + "seriesId");
			String name = call.param(page + "name").trim();
			String time = call.param("time");
			LocalDateTime from = null;
			if (!time.isEmpty()) {
				int range = "0".equals(time) ? 0 : "1".equals(time) ? 1 : "2".equals(time) ? 2 : -1;
				if (range < 0) {
					return BackendServer.fail("时间范围有误");
				}
				from = now.minusDays(RANGE_DAYS[range]);
			}
			for (JSONObject p : papers) {
				if ((moduleId.isEmpty() || moduleId.equals(p.getString("moduleId")))
						&& (seriesId.isEmpty() || seriesId.equals(p.getString("seriesId")))
						&& p.getString("name").contains(name)
						&& (from == null || !created(p, now).isBefore(from))) {
					data.add(paper(p, now));
				}
			}
			return list(data);
		});

		server.on(module + "getExamPageById.do", call -> {
			JSONObject p = findPaper(store, kind, call.param("pageId"));
			if (p == null) {
				return BackendServer.fail("试卷不存在");
			}
			JSONObject o = BackendServer.ok();
			o.put("data", paper(p, LocalDateTime.now().withNano(0)));
			return o;
		});

		server.on(module + "getExamPageSub.do", call -> {
			JSONObject p = findPaper(store, kind, call.param("pageId"));
			if (p == null) {
				return BackendServer.fail("试卷不存在");
			}
			String createTime = created(p, LocalDateTime.now().withNano(0)).format(TIME);
			JSONArray data = new JSONArray();
			for (Object o : p.getJSONArray("questions")) {
				JSONObject q = (JSONObject) o;
				JSONObject sub = new JSONObject(true);
				for (String key : new String[] {"id", "type", "name", "optionAnswer", "correctAnswer", "analytical"}) {
					sub.put(key, q.getString(key));
				}
				sub.put("point", q.getIntValue("point"));
				sub.put("createTime", createTime);
				sub.put("remark", "");
				data.add(sub);
			}
			return list(data);
		});

		server.on(module + "submitPage.do", call -> {
			synchronized (store) {
				String personId = call.param(personPage + "personId");
				JSONObject p = findPaper(store, kind, call.param(personPage + "pageId"));
				if (p == null) {
					return BackendServer.fail("试卷不存在");
				}
				if (store.accountByPersonId(personId) == null
						|| !personId.equals(call.account.getString("personId"))) {
					return BackendServer.fail("考试人员不符");
				}
				int score;
				try {
					score = Integer.parseInt(call.param(personPage + "score"));
				} catch (NumberFormatException e) {
					return BackendServer.fail("分数有误");
				}
				if (score < 0 || score > total(p)) {
					return BackendServer.fail("分数超出试卷总分");
				}
				String isPass = call.param(personPage + "isPass");
				if (!isPass.equals("0") && !isPass.equals("1")) {
					return BackendServer.fail("是否及格有误");
				}
				JSONObject record = new JSONObject(true);
				record.put("personId", personId);
				record.put("pageId", p.getString("id"));
				record.put("name", p.getString("name"));
				record.put("score", score);
				record.put("isPass", Integer.parseInt(isPass));
				record.put("remark", call.param(personPage + "remark"));
				record.put("staffRole", call.param("staffRole"));
				record.put("createTime", LocalDateTime.now().withNano(0).format(TIME));
				store.submit(records, record);
				BackendServer.log(kind + " paper " + p.getString("id") + " by " + personId + ": " + score + " pass " + isPass);
				return BackendServer.ok();
			}
		});

		server.on(module + "getPersonRecord.do", call -> {
			if (store.accountByPersonId(call.param("personId")) == null) {
				return BackendServer.fail("人员不存在");
			}
			List<JSONObject> mine = records(store, records, call.param("personId"));
			Collections.reverse(mine);
			JSONArray data = new JSONArray();
			for (JSONObject r : mine) {
				JSONObject p = findPaper(store, kind, r.getString("pageId"));
				JSONObject o = new JSONObject(true);
				o.put("id", r.getString("pageId"));
				o.put("name", r.getString("name"));
				o.put("createTime", r.getString("createTime"));
				o.put("score", r.getIntValue("score"));
				o.put("isPass", r.getIntValue("isPass"));
				if (p != null) {
					o.put("passScore", p.getIntValue("passScore"));
					o.put("moduleId", p.getString("moduleId"));
					o.put("seriesId", p.getString("seriesId"));
				}
				data.add(o);
			}
			return list(data);
		});

		server.on(module + "getPersonRecordNum.do", call -> {
			if (store.accountByPersonId(call.param("personId")) == null) {
				return BackendServer.fail("人员不存在");
			}
			JSONObject o = BackendServer.ok();
			o.put("data", records(store, records, call.param("personId")).size());
			return o;
		});
	}

	private static JSONObject section(Store store, String kind) {
		return store.data(DATA).getJSONObject(kind);
	}

	private static JSONObject findPaper(Store store, String kind, String id) {
		for (Object o : section(store, kind).getJSONArray("papers")) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static List<JSONObject> papersNewestFirst(Store store, String kind) {
		List<JSONObject> papers = new ArrayList<JSONObject>();
		for (Object o : section(store, kind).getJSONArray("papers")) {
			papers.add((JSONObject) o);
		}
		papers.sort((a, b) -> Integer.compare(a.getIntValue("ageDays"), b.getIntValue("ageDays")));
		return papers;
	}

	private static List<JSONObject> records(Store store, String kind, String personId) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject r : store.submitted(kind)) {
			if (r.getString("personId").equals(personId)) {
				mine.add(r);
			}
		}
		return mine;
	}

	private static LocalDateTime created(JSONObject paper, LocalDateTime now) {
		return now.minusDays(paper.getIntValue("ageDays"));
	}

	/** The paper's full score: the sum of its questions' points. */
	private static int total(JSONObject paper) {
		int total = 0;
		for (Object q : paper.getJSONArray("questions")) {
			total += ((JSONObject) q).getIntValue("point");
		}
		return total;
	}

	/** A paper as the app parses it (ExamPaperEntity), without its questions. */
	private static JSONObject paper(JSONObject p, LocalDateTime now) {
		JSONObject o = new JSONObject(true);
		o.put("id", p.getString("id"));
		o.put("name", p.getString("name"));
		o.put("remark", p.getString("remark"));
		o.put("creator", p.getString("creator"));
		o.put("moduleId", p.getString("moduleId"));
		o.put("seriesId", p.getString("seriesId"));
		o.put("createTime", created(p, now).format(TIME));
		o.put("score", total(p));
		o.put("passScore", p.getIntValue("passScore"));
		if (p.containsKey("bookList")) {
			o.put("bookList", p.getJSONArray("bookList"));
		}
		return o;
	}

	private static JSONObject attr(JSONObject e) {
		JSONObject o = new JSONObject(true);
		o.put("id", e.getString("id"));
		o.put("name", e.getString("name"));
		return o;
	}

	private static JSONObject list(JSONArray data) {
		JSONObject o = BackendServer.ok();
		o.put("data", data);
		return o;
	}
}
