/*
 * Copies the JsonCode, JsonMessage and Result strings from a JSON object into an
 * AssignLoginEntity.
 */
package com.garbelor.greenservice.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignLoginEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public String JsonCode;

	public String JsonMessage;

	public String Result;

	/**
	 * A null object gives an entity whose three fields are all null. An object without those keys
	 * does the same, because the fields have no defaults.
	 */
	public static AssignLoginEntity parse(JSONObject obj) throws JSONException {

		AssignLoginEntity entity = new AssignLoginEntity();

		if (obj == null)
			return entity;

		if (obj.has("JsonCode")) {
			entity.JsonCode = obj.getString("JsonCode");
		}

		if (obj.has("JsonMessage")) {
			entity.JsonMessage = obj.getString("JsonMessage");
		}

		if (obj.has("Result")) {
			entity.Result = obj.getString("Result");
		}

		return entity;
	}
}
