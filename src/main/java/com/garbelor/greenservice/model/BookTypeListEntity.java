/*
 * Parses a document-type response into statusCode, msg and a list of BookTypeEntity id/name pairs,
 * one per element of the booktypes array, kept in array order.
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookTypeListEntity  extends BaseEntity {

	private static final long serialVersionUID = -6369655887298214108L;

	private static final String BOOK_TYPES = "booktypes";

	public static final String STATUS_CODE = "statusCode";

	public static final String MSG = "msg";

	/**
	 * Null when booktypes is absent; an empty array gives an empty list.
	 */
	public List<BookTypeEntity> dataList = null;
	
	public String statusCode = "";

	public String msg = "";

	/**
	 * Throws JSONException when booktypes is not an array or contains a non-object element. A
	 * missing statusCode or msg stays empty.
	 */
	public static BookTypeListEntity parse(JSONObject obj)
			throws JSONException {

		BookTypeListEntity entity = new BookTypeListEntity();

		if (obj.has(STATUS_CODE)) {
			entity.statusCode = obj.getString(STATUS_CODE);
		}

		if (obj.has(MSG)) {
			entity.msg = obj.getString(MSG);
		}

		if (obj.has(BOOK_TYPES)) {

			JSONArray list = obj.getJSONArray(BOOK_TYPES);

			entity.dataList = new ArrayList<BookTypeEntity>();

			for (int i = 0; i < list.length(); i++) {
				BookTypeEntity severMessage = BookTypeEntity.parse(list.getJSONObject(i));
				entity.dataList.add(severMessage);
			}
		}

		return entity;
	}

	public static class BookTypeEntity  extends BaseEntity {

		private static final long serialVersionUID = 6265669583798259579L;

		public static final String NAME = "name";

		public static final String ID = "id";

		public String name = "";

		public String id = "";
		
		
		/**
		 * A missing name or id key keeps the empty-string default.
		 */
		public static BookTypeEntity parse(JSONObject obj) throws JSONException {

			BookTypeEntity type = new BookTypeEntity();

			if (obj.has(NAME)) {
				type.name = obj.getString(NAME);
			}

			if (obj.has(ID)) {
				type.id = obj.getString(ID);
			}
			
			return type;
		}
	}
}
