/*
 * Builds a machine search record from a JSON object by copying each known key, if present, into
 * the matching public string field. Absent keys leave their field null, and a null object gives an
 * entity whose fields are all null.
 */
package com.garbelor.greenservice.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineSearchEntity {
	/**
	 * Filled from the JSON key "id".
	 */
	public String recordId;
	public String machine;
	public String province;
	public String city;
	public String region;
	public String street;
	public String projectName;
	public String owner;
	public String industry;
	public String searchDate;
	public String remark;

	/**
	 * Each key is checked with has() before getString(), so a missing key is skipped rather than
	 * raising. Any JSONException from getString is passed to the caller, since nothing here
	 * catches it.
	 */
	public static MachineSearchEntity parseJson(JSONObject obj)
			throws JSONException {
		MachineSearchEntity searchEntity = new MachineSearchEntity();
		if (obj == null) {
			return searchEntity;
		}

		// id
		if (obj.has("id")) {
			searchEntity.recordId = obj.getString("id");
		}

		// Machine
		if (obj.has("machine")) {
			searchEntity.machine = obj.getString("machine");
		}

		// province
		if (obj.has("province")) {
			searchEntity.province = obj.getString("province");
		}

		// city
		if (obj.has("city")) {
			searchEntity.city = obj.getString("city");
		}

		// region
		if (obj.has("region")) {
			searchEntity.region = obj.getString("region");
		}

		// street
		if (obj.has("street")) {
			searchEntity.street = obj.getString("street");
		}

		// projectName
		if (obj.has("projectName")) {
			searchEntity.projectName = obj.getString("projectName");
		}

		// owner
		if (obj.has("owner")) {
			searchEntity.owner = obj.getString("owner");
		}

		// industry
		if (obj.has("industry")) {
			searchEntity.industry = obj.getString("industry");
		}

		// machine
		if (obj.has("machine")) {
			searchEntity.machine = obj.getString("machine");
		}

		// searchDate
		if (obj.has("searchDate")) {
			searchEntity.searchDate = obj.getString("searchDate");
		}

		// remark
		if (obj.has("remark")) {
			searchEntity.remark = obj.getString("remark");
		}

		return searchEntity;
	}
}
