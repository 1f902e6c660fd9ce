/*
 * Parses a category list for random or special practice: the response state, plus one
 * RepTypeEntity for each body element, each with an id and a typeName from the JSON. Each category
 * also carries a count, an isChecked flag and an exam list in dataLst, none of which parsing
 * fills.
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [随机/专项] - 获取分类以及试卷号列表
 * 
 * 
 */
public class RepTypeListEntity extends BaseEntity {

	private static final long serialVersionUID = -6536034442973890736L;
	// body
	private static final String BODY = "body";
	public List<RepTypeEntity> dataList = null;

	public static final String STATE = "state";
	public String state = "";

	public static RepTypeListEntity parse(JSONObject json) throws JSONException {
		RepTypeListEntity cat = new RepTypeListEntity();
		if (json.has(STATE)) {
			cat.state = json.getString(STATE);
		}

		if (json.has(BODY)) {
			JSONArray array = json.getJSONArray(BODY);

			cat.dataList = new ArrayList<RepTypeEntity>();
			for (int i = 0; i < array.length(); i++) {
				RepTypeEntity entity = RepTypeEntity.parse(array
						.getJSONObject(i));

				cat.dataList.add(entity);
			}
		}
		// When state is "-1" and no body array was present, dataList becomes an empty list instead
		// of null. Other states without a body keep it null.
		if(cat.state.equals("-1")&&cat.dataList==null){
			cat.dataList = new ArrayList<RepTypeEntity>();;
		}
		return cat;
	}

	public static class RepTypeEntity extends BaseEntity {
		private static final long serialVersionUID = 7260147593619791665L;

		public static final String ID = "id";
		public String id = "";

		public static final String TYPE_NAME = "typeName";
		public String typeName = "";
		
		public int count=0;
		
		public boolean isChecked=false;
		
		/**
		 * This list is created empty for each instance, so items can be added to it without a null
		 * check.
		 */
		public  List<AllExamListEntity.ExamEntity>  dataLst= new ArrayList<AllExamListEntity.ExamEntity>();

		public static RepTypeEntity parse(JSONObject json) throws JSONException {
			RepTypeEntity entity = new RepTypeEntity();
			if (json.has(ID)) {
				entity.id = json.getString(ID);
			}
			if (json.has(TYPE_NAME)) {
				entity.typeName = json.getString(TYPE_NAME);
			}

			return entity;
		}

	}
}
