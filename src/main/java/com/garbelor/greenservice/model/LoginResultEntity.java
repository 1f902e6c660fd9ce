/*
 * Parses a login JSON reply into string fields for status, messages, person, score values and a
 * token, plus a sorted tag set and one flattened function string. Missing keys leave the defaults:
 * empty strings, except assign and tags, which stay null. Each code from the "functions" array is
 * wrapped in "!" and appended, so every FUNCTION_ constant matches one wrapped code and can be
 * found with a substring test.
 */
package com.garbelor.greenservice.model;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultEntity extends BaseEntity {
	private static final long serialVersionUID = 3095817584996924828L;

	public static final String STATUS_CODE = "statusCode";
	public static final String MSG = "msg";
	public static final String LOGIN_STATUS = "loginStatus";
	public static final String LOGIN_MSG = "loginMsg";
	public static final String ASSIGN = "assign";
	public static final String FUNCTIONS = "functions";
	public static final String PERSON_ID = "personId";
	public static final String PERSON_NAME = "personName";
	public static final String TAGS = "tags";

	/**
	 * Delimiter placed on both sides of every function code when the codes are flattened in parse.
	 */
	public static final String FUNCTION_TAG = "!";
	public static final String FUNCTION_CAPTURE = "!2!";// 拍照；
	public static final String FUNCTION_DEBUG = "!3!";// 调试；
	public static final String FUNCTION_TECHNICALDATA = "!5!";// 技术资料；
	public static final String FUNCTION_MESSAGEFIRST = "!4!";// 信息优先；
	public static final String FUNCTION_SETTING = "!8!";// 环境设置；
	public static final String FUNCTION_FEEDBACK = "!6!";// 反馈；
	public static final String FUNCTION_DOWNLOADMANAGER = "!7!";// 下载管理；
	public static final String FUNCTION_VIDEO = "!9!";// 视频接待；
	public static final String FUNCTION_STARTPWD = "!1!";

	public String statusCode = "";
	public String msg = "";
	public String loginStatus = "";
	public String loginMsg = "";
	/**
	 * Has no default, so it is null when "assign" is absent, unlike the other strings.
	 */
	public String assign;
	public String personId = "";
	public String personName = "";
	/**
	 * A TreeSet keeps tags sorted and drops duplicates; for example, ["b","a","b"] becomes {a, b}.
	 */
	public Set<String> tags = null;
	public String functions = "";// 用字符标识符把其分离，在app内见使用；
	public String rank = "";
	public String rating = "";
	public String points = "";
	public String addPoints = "";
	public String token = "";
	/**
	 * parse does not read phone, so it stays "" unless assigned directly.
	 */
	public String phone = "";

	public static LoginResultEntity parse(JSONObject jObj) throws JSONException {
		LoginResultEntity entity = new LoginResultEntity();

		if (jObj.has(STATUS_CODE)) {
			entity.statusCode = jObj.getString(STATUS_CODE);
		}

		if (jObj.has(MSG)) {
			entity.msg = jObj.getString(MSG);
		}

		if (jObj.has(LOGIN_STATUS)) {
			entity.loginStatus = jObj.getString(LOGIN_STATUS);
		}

		if (jObj.has(LOGIN_MSG)) {
			entity.loginMsg = jObj.getString(LOGIN_MSG);
		}

		if (jObj.has(ASSIGN)) {
			entity.assign = jObj.getString(ASSIGN);
		}

		if (jObj.has(PERSON_ID)) {
			entity.personId = jObj.getString(PERSON_ID);
		}

		if (jObj.has(PERSON_NAME)) {
			entity.personName = jObj.getString(PERSON_NAME);
		}

		if (jObj.has("rating")) {
			entity.rating = jObj.getString("rating");
		}

		if (jObj.has("rank")) {
			entity.rank = jObj.getString("rank");
		}

		if (jObj.has("points")) {
			entity.points = jObj.getString("points");
		}

		if (jObj.has("addPoints")) {
			entity.addPoints = jObj.getString("addPoints");
		}

		if (jObj.has("token")) {
			entity.token = jObj.getString("token");
		}

		if (jObj.has(TAGS)) {
			JSONArray objs = jObj.getJSONArray(TAGS);
			// An empty array leaves tags null rather than an empty set.
			if (objs != null && objs.length() > 0) {
				entity.tags = new TreeSet<String>();
				for (int i = 0; i < objs.length(); i++) {
					entity.tags.add(objs.getString(i));
				}
			}
		}

		// The entity is new on each call, so the codes append only to the "" default and never to
		// codes from an earlier reply.
		if (jObj.has(FUNCTIONS)) {
			JSONArray fnobj = jObj.getJSONArray(FUNCTIONS);
			if (fnobj != null && fnobj.length() > 0) {
				for (int i = 0; i < fnobj.length(); i++) {
					// ["2","5"] gives "!2!!5!"; wrapping both sides means "!1!" is not found
					// inside "!12!", so code 12 never passes for code 1.
					entity.functions += FUNCTION_TAG + fnobj.getString(i)
							+ FUNCTION_TAG;
				}
			}
		}
		return entity;
	}
	

}
