/*
 * Backend replacement: the endpoints of one area of the app (see BackendServer).
 * Training: the study types and study data of the after-sales (train-mobile!) and sales (sale-train-mobile!)
 * training, the new-staff training, the praise/step a person gives a study item and the staff role of a person.
 * Seed data: train.json (study dates are given as days before today); pictures of the study contents: train_pic.png.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

class TrainEndpoints {
	/** Store kind of the praise ("1") / step ("0") a person gave a study item: {personId, studyId, evaluate}. */
	static final String EVALUATIONS = "studyEvaluation";
	static final String DATA = "train.json";
	/** Days a time range of the sales list reaches back: "0" a week, "1" a month, "2" a year. */
	private static final int[] TIME_RANGE_DAYS = {7, 30, 365};
	/** Store kinds of the exam papers handed in (ExamEndpoints): {personId, pageId, isPass, ...}. */
	private static final String EXAM_RECORDS = "examRecord";
	private static final String SALE_EXAM_RECORDS = "saleExamRecord";
	/** Items of the lists that are not paged (newest after-sales items, recent sales items). */
	private static final int NEWEST_COUNT = 10;

	static void register(BackendServer server) {
		final Store store = server.store;

		// The evaluations a person gave; the app merges them into its study lists by id.
		BackendServer.Handler evaluations = call -> {
			JSONArray list = new JSONArray();
			for (JSONObject e : store.submitted(EVALUATIONS)) {
				if (e.getString("personId").equals(call.param("personId"))) {
					JSONObject item = new JSONObject(true);
					item.put("id", e.getString("studyId"));
					item.put("evaluate", e.getString("evaluate"));
					list.add(item);
				}
			}
			JSONObject o = BackendServer.ok();
			o.put("studydataList", list);
			return o;
		};
		server.on("train-mobile!getStudyDataListByPersonId.do", evaluations);
		server.on("sale-train-mobile!getStudyDataListByPersonId.do", evaluations);

		// (the after-sales detail screens also open the new-staff items)
		registerModule(server, "train-mobile!", EXAM_RECORDS, "studyTypes", "studies", "newStaffStudies");
		registerModule(server, "sale-train-mobile!", SALE_EXAM_RECORDS, "saleStudyTypes", "saleStudies");

		// After-sales learning: the newest items, no filter.
		server.on("train-mobile!getNewStudyDataList.do", call -> {
			List<JSONObject> items = filter(store, "studies", "", "", "", "", "");
			return studyList(store, items.subList(0, Math.min(NEWEST_COUNT, items.size())), "", EXAM_RECORDS);
		});
		// New-staff training of a train type ("0" install, "1" repair, "2" both), paged.
		server.on("train-mobile!getNewPersonStudyDataList.do", call -> {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject s : filter(store, "newStaffStudies", call.param("studytypeId"), call.param("childtypeId"),
					call.param("keywords"), "", "")) {
				if ("2".equals(call.param("trainType")) || s.getString("trainType").equals(call.param("trainType"))) {
					items.add(s);
				}
			}
			return studyList(store, page(items, call), call.param("personId"), EXAM_RECORDS);
		});
		// A person's new-staff training items with the evaluations the person gave, paged.
		server.on("train-mobile!getNewStudyDataListByPersonId.do", call -> studyList(store,
				page(filter(store, "newStaffStudies", call.param("studytypeId"), call.param("childtypeId"),
						call.param("keywords"), "", ""), call), call.param("personId"), EXAM_RECORDS));

		// A person praises ("1") or steps on ("0") a study item once.
		server.on("statistics-mobile!addStudyPraiseCount.do", call -> evaluate(store, call, "1"));
		server.on("statistics-mobile!addStudyStepCount.do", call -> evaluate(store, call, "0"));

		// The staff role of a person: the name of the account's service type (1-based index of the role names).
		server.on("person-mobile!getStaffWorkType.do", call -> {
			JSONObject account = store.accountByPersonId(call.param("personId"));
			JSONArray names = store.list(DATA, "staffWorkTypes");
			JSONObject o = new JSONObject(true);
			int index = account == null ? 0 : account.getIntValue("serviceType");
			if (index < 1 || index > names.size()) {
				o.put("errorCode", 1);
				o.put("staffWorkType", "");
			} else {
				o.put("errorCode", 0);
				o.put("staffWorkType", names.getString(index - 1));
			}
			return o;
		});

		// The pictures in the study contents.
		server.on("train-mobile!getStudyPic.do", call -> findStudy(store, call.param("id")) == null ? null
				: store.file("train_pic.png"));
	}

	/** The endpoints that the after-sales and the sales training share, on their own data. */
	private static void registerModule(BackendServer server, String module, final String exams, final String types,
			final String studies, final String... alsoById) {
		final Store store = server.store;
		server.on(module + "getAllStudyType.do", call -> {
			JSONArray list = new JSONArray();
			for (Object o : store.list(DATA, types)) {
				list.add(attr((JSONObject) o));
			}
			JSONObject o = BackendServer.ok();
			o.put("studytypes", list);
			return o;
		});
		server.on(module + "getChildTypeByTypeId.do", call -> {
			JSONArray list = new JSONArray();
			JSONObject type = find(store.list(DATA, types), call.param("studytypeId"));
			if (type != null) {
				for (Object o : type.getJSONArray("children")) {
					list.add(attr((JSONObject) o));
				}
			}
			JSONObject o = BackendServer.ok();
			o.put("childtypes", list);
			return o;
		});
		server.on(module + "getStudyDataList.do", call -> {
			List<JSONObject> items = filter(store, studies, call.param("studytypeId"), call.param("childtypeId"),
					call.param("keywords"), call.param("title"), call.param("time"));
			if ("1".equals(call.param("first"))) {
				// the recent items shown on the sales learning screen
				return studyList(store, items.subList(0, Math.min(NEWEST_COUNT, items.size())), call.param("personId"),
						exams);
			}
			return studyList(store, page(items, call), call.account == null ? "" : call.account.getString("personId"), exams);
		});
		server.on(module + "getStudyDataById.do", call -> {
			JSONObject s = find(store.list(DATA, studies), call.param("id"));
			for (int i = 0; s == null && i < alsoById.length; i++) {
				s = find(store.list(DATA, alsoById[i]), call.param("id"));
			}
			if (s == null) {
				return BackendServer.fail("资料不存在");
			}
			JSONObject o = BackendServer.ok();
			o.putAll(study(store, s, call.account == null ? "" : call.account.getString("personId"), exams));
			return o;
		});
	}

	private static JSONObject evaluate(Store store, BackendServer.Call call, String evaluate) {
		String personId = call.param("personId");
		String studyId = call.param("studyId");
		if (findStudy(store, studyId) == null) {
			return BackendServer.fail("资料不存在");
		}
		synchronized (store) {
			for (JSONObject e : store.submitted(EVALUATIONS)) {
				if (e.getString("personId").equals(personId) && e.getString("studyId").equals(studyId)) {
					return BackendServer.fail("您已经进行过评价");
				}
			}
			JSONObject e = new JSONObject(true);
			e.put("personId", personId);
			e.put("studyId", studyId);
			e.put("evaluate", evaluate);
			store.submit(EVALUATIONS, e);
		}
		JSONObject o = BackendServer.ok();
		o.put("state", "1");
		return o;
	}

	/** The items of a data list that pass the filters (empty = any), newest first. */
	private static List<JSONObject> filter(Store store, String studies, String typeId, String childTypeId,
			String keywords, String title, String time) {
		int days = Integer.MAX_VALUE;
		if (!time.isEmpty()) {
			days = TIME_RANGE_DAYS[Integer.parseInt(time)];
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Object o : store.list(DATA, studies)) {
			JSONObject s = (JSONObject) o;
			if ((typeId.isEmpty() || typeId.equals(s.getString("studyTypeId")))
					&& (childTypeId.isEmpty() || childTypeId.equals(s.getString("childTypeId")))
					&& (keywords.isEmpty() || s.getString("title").contains(keywords)
							|| s.getString("content").contains(keywords))
					&& (title.isEmpty() || s.getString("title").contains(title))
					&& s.getIntValue("daysAgo") <= days) {
				items.add(s);
			}
		}
		items.sort(Comparator.comparingInt(s -> s.getIntValue("daysAgo")));
		return items;
	}

	/** The page pageNum (1-based) of pageSize items. */
	private static List<JSONObject> page(List<JSONObject> items, BackendServer.Call call) {
		int size = call.param("pageSize").isEmpty() ? 20 : Integer.parseInt(call.param("pageSize"));
		int from = (Integer.parseInt(call.param("pageNum")) - 1) * size;
		return from >= items.size() ? new ArrayList<JSONObject>() : items.subList(from, Math.min(from + size, items.size()));
	}

	private static JSONObject studyList(Store store, List<JSONObject> items, String personId, String exams) {
		JSONArray list = new JSONArray();
		for (JSONObject s : items) {
			list.add(study(store, s, personId, exams));
		}
		JSONObject o = BackendServer.ok();
		o.put("studydataList", list);
		return o;
	}

	/** A study item as the app reads it: its date, its praise and step counts with the evaluations given. */
	private static JSONObject study(Store store, JSONObject s, String personId, String exams) {
		JSONObject o = new JSONObject(true);
		for (String key : new String[] {"id", "title", "content", "studyTypeId", "bookId", "bookName", "videoId",
				"videoName", "examId", "examName"}) {
			o.put(key, s.getString(key) == null ? "" : s.getString(key));
		}
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_YEAR, -s.getIntValue("daysAgo"));
		o.put("date", new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
		o.put("downloads", String.valueOf(s.getIntValue("downloads")));
		int praises = s.getIntValue("praises");
		int step = s.getIntValue("step");
		String evaluate = "";
		for (JSONObject e : store.submitted(EVALUATIONS)) {
			if (e.getString("studyId").equals(s.getString("id"))) {
				if ("1".equals(e.getString("evaluate"))) {
					praises++;
				} else {
					step++;
				}
				if (e.getString("personId").equals(personId)) {
					evaluate = e.getString("evaluate");
				}
			}
		}
		o.put("praises", String.valueOf(praises));
		o.put("step", String.valueOf(step));
		if (!personId.isEmpty()) {
			o.put("evaluate", evaluate);
		}
		o.put("examStatus", s.getString("examId") == null ? "" : examStatus(store, exams, personId, s.getString("examId")));
		return o;
	}

	/** "0" not taken, "1" not passed, "2" passed: from the papers the person handed in. */
	private static String examStatus(Store store, String exams, String personId, String examId) {
		String status = "0";
		for (JSONObject r : store.submitted(exams)) {
			if (personId.equals(r.getString("personId")) && examId.equals(r.getString("pageId"))) {
				if (r.getIntValue("isPass") == 1) {
					return "2";
				}
				status = "1";
			}
		}
		return status;
	}

	private static JSONObject findStudy(Store store, String id) {
		for (String studies : new String[] {"studies", "newStaffStudies", "saleStudies"}) {
			JSONObject s = find(store.list(DATA, studies), id);
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	private static JSONObject find(JSONArray list, String id) {
		for (Object o : list) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject attr(JSONObject type) {
		JSONObject o = new JSONObject(true);
		o.put("id", type.getString("id"));
		o.put("name", type.getString("name"));
		return o;
	}
}
