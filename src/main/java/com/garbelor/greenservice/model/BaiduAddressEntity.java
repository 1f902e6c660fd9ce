/*
 * Copies the city, district, province, street and street_number strings from a JSON object into a
 * serializable address holder.
 */
package com.garbelor.greenservice.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduAddressEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String city;// 市
	
	public String district;// 区

	public String province;// 省

	public String street;// 街道

	public String street_number;

	/**
	 * The fields have no initial value, so a null obj or any missing key leaves the matching field
	 * null rather than an empty string.
	 */
	public static BaiduAddressEntity parse(JSONObject obj) throws JSONException {
		BaiduAddressEntity entity = new BaiduAddressEntity();
		if (obj == null)
			return entity;
		if (obj.has("city")) {
			entity.city = obj.getString("city");
		}
		if (obj.has("district")) {
			entity.district = obj.getString("district");
		}
		if (obj.has("province")) {
			entity.province = obj.getString("province");
		}
		if (obj.has("street")) {
			entity.street = obj.getString("street");
		}
		if (obj.has("street_number")) {
			entity.street_number = obj.getString("street_number");
		}
		return entity;
	}

}
