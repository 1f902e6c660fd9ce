/*
 * Reads an exam submission reply, copying statusCode, msg and state from the JSON when present and
 * leaving empty strings otherwise.
 */
package com.garbelor.greenservice.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试提交结果
 * 
 * 
 */
public class ResultEntity extends BaseEntity {

	private static final long serialVersionUID = 1763969765820367713L;

	/**
	 * STATE_CODE holds the key "statusCode" and is separate from STATE, which holds "state"; parse
	 * reads both.
	 */
	public static final String STATE_CODE = "statusCode";
	public String statusCode = "";

	public static final String MSG = "msg";
	public String msg = "";

	public static final String STATE = "state";
	public String state = "";

	public static ResultEntity parse(JSONObject json) throws JSONException {
		ResultEntity cat = new ResultEntity();
		if (json.has(STATE_CODE)) {
			cat.statusCode = json.getString(STATE_CODE);
		}
		if (json.has(MSG)) {
			cat.msg = json.getString(MSG);
		}
		if (json.has(STATE)) {
			cat.state = json.getString(STATE);
		}

		return cat;
	}

}
