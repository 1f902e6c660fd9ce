/*
 * Parses a JSON reply into a "state" string and a list of KnowledgeTypeEntity items from the
 * "body" array. The list is null unless "body" is present or state is "-1", which forces an empty
 * list. Each item reads only "id" and "typeName". Its count, dataLst and isChecked fields are not
 * touched by parse and keep their defaults for callers to fill.
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题库获取题库种类实体
 */
public class KnowledgeTypeListEntity extends BaseEntity {
	private static final long serialVersionUID = -7931464402125974377L;
	public static final String STATE = "state";
	private static final String BODY = "body";

	public List<KnowledgeTypeEntity> dataList = null;
	public String state = "";

	public static KnowledgeTypeListEntity parse(JSONObject jObj)
			throws JSONException {
		KnowledgeTypeListEntity entity = new KnowledgeTypeListEntity();
		if (jObj.has(STATE)) {
			entity.state = jObj.getString(STATE);
		}
		if (jObj.has(BODY)) {
			// A non-object element makes getJSONObject throw, which aborts the parse.
			JSONArray objArray = jObj.getJSONArray(BODY);// 解析[]
			entity.dataList = new ArrayList<KnowledgeTypeEntity>();
			KnowledgeTypeEntity obj;
			for (int i = 0; i < objArray.length(); i++) {
				obj = KnowledgeTypeEntity.parse(objArray.getJSONObject(i));
				entity.dataList.add(obj);
			}
		}

		// 状态为-1且没有列表时给出空列表
		if (entity.state.equals("-1")) {
			// With any state other than "-1" and no "body", dataList stays null.
			if(entity.dataList == null)
			entity.dataList = new ArrayList<KnowledgeTypeEntity>();
		}
		return entity;
	}
	
	public static class KnowledgeTypeEntity extends BaseEntity {
		private static final long serialVersionUID = -2520630841338004284L;
		public static final String ID = "id";
		public static final String TYPE_NAME = "typeName";

		public String id = "";
		public String typeName = "";
		public int count = 0;
		/**
		 * Every instance gets its own empty list, so adding exams to one type never changes
		 * another.
		 */
		public List<AllExamListEntity.ExamEntity> dataLst = new ArrayList<AllExamListEntity.ExamEntity>();
		public boolean isChecked = false;
		
		public static KnowledgeTypeEntity parse(JSONObject jObj) throws JSONException {
			KnowledgeTypeEntity entity = new KnowledgeTypeEntity();

			if (jObj.has(ID)) {
				entity.id = jObj.getString(ID);
			}

			if (jObj.has(TYPE_NAME)) {
				entity.typeName = jObj.getString(TYPE_NAME);
			}

			return entity;
		}
	}	
}
