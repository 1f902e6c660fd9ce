/*
 * Turns a message-list JSON response into a MessagesListEntity that holds the response's
 * statusCode and msg, plus one MessagesEntity for each element of its messageList array. The outer
 * parse hands each array element to MessagesEntity.parse. It then stamps the caller-supplied
 * readStatus onto that item's recentMsg, so one call marks a whole batch the same way. Keys
 * missing from the JSON leave fields at their defaults.
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 * 
 * 
 */
public class MessagesListEntity extends BaseEntity {
	private static final long serialVersionUID = -8787292749589542322L;
	private static final String MESSAGE_LIST = "messageList";
	public List<MessagesEntity> dataList = null;

	public static final String STATUS_CODE = "statusCode";
	public static final String MSG = "msg";
	public String statusCode = "";

	public String msg = "";

	/**
	 * A missing messageList key leaves dataList null, while a present but empty array gives an
	 * empty list, so callers must handle both cases. JSONException propagates if messageList is
	 * not an array or one of its elements is not an object.
	 */
	public static MessagesListEntity parse(JSONObject json, int readStatus)
			throws JSONException {
		MessagesListEntity cat = new MessagesListEntity();
		if (json.has(STATUS_CODE)) {
			cat.statusCode = json.getString(STATUS_CODE);
		}
		if (json.has(MSG)) {
			cat.msg = json.getString(MSG);
		}
		if (json.has(MESSAGE_LIST)) {
			JSONArray array = json.getJSONArray(MESSAGE_LIST);

			cat.dataList = new ArrayList<MessagesEntity>();
			for (int i = 0; i < array.length(); i++) {
				MessagesEntity entity = MessagesEntity.parse(array
						.getJSONObject(i));
				// The readStatus argument is stored in recentMsg, not in the item's readStatus
				// field, and every item from one response gets the same value.
				entity.recentMsg=readStatus;
				cat.dataList.add(entity);
			}
		}
		return cat;
	}

	public static class MessagesEntity extends BaseEntity {
		private static final long serialVersionUID = 4635307216179275243L;

		public static final String ID = "id";
		public static final String MSG_TITLE = "msgTitle";
		public static final String SERIES_NAME = "seriesName";
		public static final String DATE = "date";

		public String id = "";
		public String msgTitle = "";
		public String seriesName = "";
		public String date = "";
		public int readStatus;
		public int recentMsg=0; // 1:最近，大于一个月
		public String msgContent="";
		public static final String MSG_CONTENT = "msgContent";

		public static final String STATUS_CODE = "statusCode";
		public String statusCode = "";

		public static final String MSG = "msg";
		public String msg = "";
		public String attachmentPath;

		/**
		 * Each key is copied only when present. Absent keys keep the empty-string defaults, except
		 * attachmentPath, which stays null.
		 */
		public static MessagesEntity parse(JSONObject json) throws JSONException {
			MessagesEntity dhis = new MessagesEntity();
			if (json.has(STATUS_CODE)) {
				dhis.statusCode = json.getString(STATUS_CODE);
			}
			if (json.has(MSG)) {
				dhis.msg = json.getString(MSG);
			}

			if (json.has(ID)) {
				dhis.id = json.getString(ID);
			}
			if (json.has(MSG_TITLE)) {
				dhis.msgTitle = json.getString(MSG_TITLE);
			}
			if (json.has(SERIES_NAME)) {
				dhis.seriesName = json.getString(SERIES_NAME);
			}
			if (json.has(DATE)) {
				dhis.date = json.getString(DATE);
			}
			if (json.has(MSG_CONTENT)) {
				dhis.msgContent = json.getString(MSG_CONTENT);
			}
			if (json.has("attachmentPath")) {
				dhis.attachmentPath = json.getString("attachmentPath");
			}
			return dhis;
		}

	}

}
