/*
 * Parses a JSON reply into a status code, a message and a list of MachineEntity items from the
 * "machines" array. Each item copies its barcode, name, seriesId, childSeriesId and id strings,
 * and any missing key leaves "". The list stays null when "machines" is absent and is empty when
 * the array is empty, so callers can tell the two cases apart.
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MachineListEntity extends BaseEntity {
	private static final long serialVersionUID = -8254623654417851462L;
	public static final String STATUS_CODE = "statusCode";
	public static final String MSG = "msg";
	private static final String MACHINES = "machines";

	/**
	 * Null means the reply had no "machines" key; an empty list means the key held an empty array.
	 */
	public List<MachineEntity> dataList = null;
	public String statusCode = "";
	public String msg = "";

	@SuppressWarnings("unused")
	public static MachineListEntity parse(JSONObject jObj)
			throws JSONException {
		MachineListEntity entity = new MachineListEntity();
		if (jObj.has(STATUS_CODE)) {

			entity.statusCode = jObj.getString(STATUS_CODE);

		}
		if (jObj.has(MSG)) {
			entity.msg = jObj.getString(MSG);
		}
		if (jObj.has(MACHINES)) {
			JSONArray objArray = jObj.getJSONArray(MACHINES);// 解析[]
			entity.dataList = new ArrayList<MachineEntity>();
			MachineEntity obj;
			for (int i = 0; i < objArray.length(); i++) {
				// A non-object element makes getJSONObject throw, so the whole parse fails and no
				// partial list is returned.
				obj = MachineEntity.parse(objArray.getJSONObject(i));
				entity.dataList.add(obj);
			}
		}
		return entity;
	}

	/**
	 * Static nested, so items are created by parse without any outer MachineListEntity instance.
	 */
	public static class MachineEntity extends BaseEntity {
		private static final long serialVersionUID = 689454275024674468L;
		public static final String BAR_CODE = "barcode";
		public static final String NAME = "name";
		public static final String SERIES_ID = "seriesId";
		public static final String CHILD_SERIES_ID = "childSeriesId";
		public static final String ID = "id";

		public String barcode = "";
		public String name = "";
		public String seriesId = "";
		public String childSeriesId = "";
		public String id = "";

		@SuppressWarnings("unused")
		public static MachineEntity parse(JSONObject jObj) throws JSONException {
			MachineEntity entity = new MachineEntity();

			if (jObj.has(BAR_CODE)) {
				entity.barcode = jObj.getString(BAR_CODE);
			}

			if (jObj.has(NAME)) {
				entity.name = jObj.getString(NAME);
			}

			if (jObj.has(SERIES_ID)) {
				entity.seriesId = jObj.getString(SERIES_ID);
			}

			if (jObj.has(CHILD_SERIES_ID)) {
				entity.childSeriesId = jObj.getString(CHILD_SERIES_ID);
			}

			if (jObj.has(ID)) {
				entity.id = jObj.getString(ID);
			}

			return entity;
		}
	}
}
