/*
 * Parses an exam paper detail response into a PaperEntity: header values such as state, id, title,
 * date, times, subject count and total points, plus one DataEntity for each element of the body
 * array. Each DataEntity carries a t_id and a t_name read from keys of the same names. Its
 * isChecked flag is never set by parsing and stays false.
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据试卷号获取试卷详情
 * 
 * 
 */
public class PaperEntity extends BaseEntity {

	private static final long serialVersionUID = -7318621047372984172L;
	private static final String BODY = "body";
	public List<DataEntity> dataList = null;

	public static final String STATE = "state";
	public String state = "";

	public static final String ID = "id";
	public String id = "";

	public static final String TITLE = "title";
	public String title = "";

	public static final String DATE = "date";
	public String date = "";

	public static final String TIMES = "times";
	public String times = "";

	public static final String SUBJECT_NUM = "subjectNum";
	public String subjectNum = "";

	public static final String TOTAL_POINT = "totalPoint";
	public String totalPoint = "";

	/**
	 * Header keys are copied only when present. dataList stays null when there is no body key and
	 * is empty for an empty body array. JSONException propagates if body is not an array of
	 * objects.
	 */
	public static PaperEntity parse(JSONObject json) throws JSONException {
		PaperEntity cat = new PaperEntity();
		if (json.has(STATE)) {
			cat.state = json.getString(STATE);
		}
		if (json.has(ID)) {
			cat.id = json.getString(ID);
		}
		if (json.has(TITLE)) {
			cat.title = json.getString(TITLE);
		}
		if (json.has(DATE)) {
			cat.date = json.getString(DATE);
		}
		if (json.has(TIMES)) {
			cat.times = json.getString(TIMES);
		}
		if (json.has(SUBJECT_NUM)) {
			cat.subjectNum = json.getString(SUBJECT_NUM);
		}
		if (json.has(TOTAL_POINT)) {
			cat.totalPoint = json.getString(TOTAL_POINT);
		}
		if (json.has(BODY)) {
			JSONArray array = json.getJSONArray(BODY);

			cat.dataList = new ArrayList<DataEntity>();
			for (int i = 0; i < array.length(); i++) {
				DataEntity entity = DataEntity.parse(array.getJSONObject(i));

				cat.dataList.add(entity);
			}
		}
		return cat;
	}

	public static class DataEntity extends BaseEntity {
		private static final long serialVersionUID = 8988744547631832363L;

		/**
		 * The constant names differ from the keys they hold: KNO_ID holds "t_id" and SUBJECT holds
		 * "t_name".
		 */
		public static final String KNO_ID = "t_id";
		public String t_id = "";

		public static final String SUBJECT = "t_name";
		public String t_name = "";
		public boolean isChecked=false;

		public static DataEntity parse(JSONObject json) throws JSONException {
			DataEntity entity = new DataEntity();
			if (json.has(KNO_ID)) {
				entity.t_id = json.getString(KNO_ID);
			}
			if (json.has(SUBJECT)) {
				entity.t_name = json.getString(SUBJECT);
			}

			return entity;
		}

	}
}
