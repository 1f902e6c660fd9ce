/*
 * Backend replacement: the endpoints of one area of the app (see BackendServer).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class TrainEndpoints {
	/** Store kind of the praise ("1") / step ("0") a person gave a study item: {personId, studyId, evaluate}. */
	static final String EVALUATIONS = "studyEvaluation";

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
	}
}
