/*
 * Holds an id/name pair with a selection flag, built either directly or from a JSON object with id
 * and name keys.
 */
package com.garbelor.greenservice.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障信息属性
 * 
 */
public class AttrEntity extends BaseEntity {

	private static final long serialVersionUID = 7084740916307013863L;

	public String id = "";
	public String name = "";
	public boolean isSelected = false;
	public AttrEntity() {
		
	}
	
	public AttrEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Returns an entity with empty id and name when obj is null. isSelected starts false and is
	 * not read from the JSON.
	 */
	public static AttrEntity parse(JSONObject obj) throws JSONException {

		AttrEntity entity = new AttrEntity();

		if (obj == null)
			return entity;

		if (obj.has("id")) {
			entity.id = obj.getString("id");
		}

		if (obj.has("name")) {
			entity.name = obj.getString("name");
		}

		return entity;
	}

}
