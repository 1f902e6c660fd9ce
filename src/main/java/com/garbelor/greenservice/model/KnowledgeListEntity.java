/*
 * Parses a paged JSON reply into a "state" string, a list of KnowledgeEntity items from the "body"
 * array, and the paging values countRow, currentPage and totalPages, all kept as strings. Missing
 * keys leave empty-string defaults and a null list. The exception is state "-1", where a missing
 * list is replaced with an empty one. Each body element goes through the nested
 * KnowledgeEntity.parse, which copies six optional keys into fields with a rep_ prefix.
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeListEntity extends BaseEntity {
	private static final long serialVersionUID = -541451821784002680L;
	public static final String STATE = "state";
	private static final String BODY = "body";
	public static final String COUNT_ROW = "countRow";
	public static final String CURRENT_PAGE = "currentPage";
	public static final String TOTAL_PAGES = "totalPages";

	/**
	 * Null unless "body" is present or state is "-1", so callers should check it before iterating.
	 */
	public List<KnowledgeEntity> dataList = null;
	public String state = "";
	public String countRow = "";
	public String currentPage = "";
	public String totalPages = "";

	public static KnowledgeListEntity parse(JSONObject jObj)
			throws JSONException {
		KnowledgeListEntity entity = new KnowledgeListEntity();
		if (jObj.has(STATE)) {
			entity.state = jObj.getString(STATE);
		}
		if (jObj.has(BODY)) {
			// Each element must be a JSON object; getJSONObject throws otherwise, and the whole
			// parse fails.
			JSONArray objArray = jObj.getJSONArray(BODY);// 解析[]
			entity.dataList = new ArrayList<KnowledgeEntity>();
			KnowledgeEntity obj;
			for (int i = 0; i < objArray.length(); i++) {
				obj = KnowledgeEntity.parse(objArray.getJSONObject(i));
				entity.dataList.add(obj);
			}
		}
		// The paging values are stored as text, so callers compare or convert them themselves.
		if (jObj.has(COUNT_ROW)) {
			entity.countRow = jObj.getString(COUNT_ROW);
		}
		if (jObj.has(CURRENT_PAGE)) {
			entity.currentPage = jObj.getString(CURRENT_PAGE);
		}		
		if (jObj.has(TOTAL_PAGES)) {
			entity.totalPages = jObj.getString(TOTAL_PAGES);
		}
		

		// 状态为-1且没有列表时给出空列表
		if (entity.state.equals("-1")) {
			// For any other state a missing body keeps dataList null; for example, {"state":"0"}
			// gives null while {"state":"-1"} gives an empty list.
			if(entity.dataList == null)
			entity.dataList = new ArrayList<KnowledgeEntity>();
		}
		return entity;
	}
	
	public static class KnowledgeEntity extends BaseEntity {
		private static final long serialVersionUID = 7228406311084104644L;
		/**
		 * The JSON keys do not match the field names: "context" fills rep_context, "repType" fills
		 * rep_type and "lcd" fills rep_lcd.
		 */
		public static final String REP_ID = "id";
		public static final String REP_TITLE = "title";
		public static final String REP_CONTEXT = "context";
		public static final String REP_COMMENT = "comment";
		public static final String REP_TYPE = "repType";
		public static final String REP_LCD = "lcd";

		public String rep_id = "";
		public String rep_title = "";
		public String rep_context = "";
		public String rep_comment = "";
		public String rep_type = "";
		public String rep_lcd = "";

		/**
		 * Each key is checked on its own, so a partial object yields an entity with the missing
		 * fields left as "".
		 */
		public static KnowledgeEntity parse(JSONObject jObj) throws JSONException {
			KnowledgeEntity entity = new KnowledgeEntity();

			if (jObj.has(REP_ID)) {
				entity.rep_id = jObj.getString(REP_ID);
			}

			if (jObj.has(REP_TITLE)) {
				entity.rep_title = jObj.getString(REP_TITLE);
			}

			if (jObj.has(REP_CONTEXT)) {
				entity.rep_context = jObj.getString(REP_CONTEXT);
			}

			if (jObj.has(REP_COMMENT)) {
				entity.rep_comment = jObj.getString(REP_COMMENT);
			}

			if (jObj.has(REP_TYPE)) {
				entity.rep_type = jObj.getString(REP_TYPE);
			}

			if (jObj.has(REP_LCD)) {
				entity.rep_lcd = jObj.getString(REP_LCD);
			}
			
			return entity;
		}
	}
}
