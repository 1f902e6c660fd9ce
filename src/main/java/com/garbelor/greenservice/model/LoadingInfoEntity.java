/*
 * Reads "statusCode", "id" and "message" from a JSON reply into string fields, each left as ""
 * when its key is missing.
 */
package com.garbelor.greenservice.model;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Json eg:
 * {
	"statusCode":0,
	"id":"...",
	"message":"ok"
	}
 */
public class LoadingInfoEntity extends BaseEntity {
	private static final long serialVersionUID = -710404169361709516L;
	public static final String STATE_CODE = "statusCode";
	public static final String ID = "id";
	public static final String MESSAGE = "message";

	/**
	 * Stored as a string, so callers compare it as text, and a missing key gives "" rather than
	 * null.
	 */
	public String statusCode = "";
	public String id = "";
	public String message = "";

	public static LoadingInfoEntity parse(JSONObject jObj) throws JSONException {
		LoadingInfoEntity entity = new LoadingInfoEntity();

		if (jObj.has(STATE_CODE)) {
			entity.statusCode = jObj.getString(STATE_CODE);
		}

		if (jObj.has(ID)) {
			entity.id = jObj.getString(ID);
		}

		if (jObj.has(MESSAGE)) {
			entity.message = jObj.getString(MESSAGE);
		}

		return entity;
	}
}
