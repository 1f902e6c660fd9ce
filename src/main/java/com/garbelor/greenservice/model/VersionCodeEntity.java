/*
 * Parses a version-check response: a top-level state plus a "body" object whose code, state,
 * hcode, explain and url strings go into BodyEntity. The outer and inner state are separate fields
 * read from different levels of the JSON.
 */
package com.garbelor.greenservice.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCodeEntity extends BaseEntity {

	private static final long serialVersionUID = -1229959364723349933L;

	public static final String STATE = "state";
	private static final String BODY = "body";

	
	public String state = "";
	public BodyEntity bodyEntity = null;
	

	public static class BodyEntity extends BaseEntity{

		private static final long serialVersionUID = -5277269118034272059L;
		
		public static final String CODE = "code";
		public static final String STATE= "state";
		public static final String H_CODE= "hcode";	
		public static final String EXPLAIN= "explain";
		public static final String URL= "url";
		
		public String code = "";
		public String state = "";
		public String hcode= "";
		public String explain = "";
		public String url = "";

		/**
		 * Copies each key only when present. BodyEntity.STATE hides the outer STATE constant but
		 * names the same key one level down.
		 */
		public static BodyEntity parse(JSONObject obj) throws JSONException {
			BodyEntity entity = new BodyEntity();
					
			if (obj.has(CODE)) {
				entity.code = obj.getString(CODE);
			}
			
			if (obj.has(STATE)) {
				entity.state = obj.getString(STATE);
			}
			
			if (obj.has(H_CODE)) {
				entity.hcode = obj.getString(H_CODE);
			}
			
			if (obj.has(EXPLAIN)) {
				entity.explain = obj.getString(EXPLAIN);
			}
			
			if (obj.has(URL)) {
				entity.url = obj.getString(URL);
			}
			
			return entity;
		}
	}


	public static VersionCodeEntity parse(JSONObject obj) throws JSONException {
		VersionCodeEntity entity = new VersionCodeEntity();

		if (obj.has(STATE)) {
			entity.state = obj.getString(STATE);		
		}
		
		if (obj.has(BODY)) {
			JSONObject bodyObj = obj.getJSONObject(BODY);		
			entity.bodyEntity = BodyEntity.parse(bodyObj);
		}
		// Guarantees bodyEntity is non-null after parse. When "body" is missing, an all-empty
		// BodyEntity is put in its place, so callers can read its fields without a null check.
		if (entity.bodyEntity == null) {
			entity.bodyEntity = new BodyEntity();
		}
	
		return entity;
	}
}
