/*
 * Builds a setup record from a JSON object by copying each known key into the public string field
 * of the same name.
 */
package com.garbelor.greenservice.model;

import org.json.JSONObject;

public class SetupInfoEntity {

	public String id,// 安调标识,
			machine,	// 机型,
			province,	// 安装省,
			city,	// 安装市,
			region,	// 安装地区,
			street,// 安装街道,
			projectName,	// 项目名称,
			owner,//	业主,
			industry,	// 行业类型,
			searchDate,	// 安调日期,
			remark;// 预约备注,

	
	
	/**
	 * A null object yields an entity with every field null. Keys absent from the object likewise
	 * leave their fields null, and keys not listed here are ignored.
	 */
	public static SetupInfoEntity parse(JSONObject jsonObject) throws Exception{
		SetupInfoEntity entity = new SetupInfoEntity();
		if (jsonObject == null) {
			return entity;
		}
		// has() guards each getString, so a missing key is skipped instead of throwing.
		if (jsonObject.has("id")) {
			entity.id = jsonObject.getString("id");
		}
		if (jsonObject.has("machine")) {
			entity.machine = jsonObject.getString("machine");
		}
		if (jsonObject.has("province")) {
			entity.province = jsonObject.getString("province");
		}
		if (jsonObject.has("city")) {
			entity.city = jsonObject.getString("city");
		}
		if (jsonObject.has("region")) {
			entity.region = jsonObject.getString("region");
		}
		if (jsonObject.has("street")) {
			entity.street = jsonObject.getString("street");
		}
		if (jsonObject.has("projectName")) {
			entity.projectName = jsonObject.getString("projectName");
		}
		if (jsonObject.has("owner")) {
			entity.owner = jsonObject.getString("owner");
		}
		if (jsonObject.has("industry")) {
			entity.industry = jsonObject.getString("industry");
		}
		if (jsonObject.has("machine")) {
			entity.machine = jsonObject.getString("machine");
		}
		if (jsonObject.has("searchDate")) {
			entity.searchDate = jsonObject.getString("searchDate");
		}
		if (jsonObject.has("remark")) {
			entity.remark = jsonObject.getString("remark");
		}
		
		return entity;
	}
}
