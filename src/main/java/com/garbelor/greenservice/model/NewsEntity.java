/*
 * Builds a NewsEntity from JSON text. Null or empty input returns null. Otherwise a new entity is
 * returned even when the text fails to parse, because the exception is printed and swallowed.
 */
package com.garbelor.greenservice.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class NewsEntity extends BaseEntity {

	private static final long serialVersionUID = 257L;
	
	public static NewsEntity parseJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		NewsEntity entity = new NewsEntity();
		try {
			JSONObject object = new JSONObject(json);
			if (object.has("")) {
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return entity;
	}

}
