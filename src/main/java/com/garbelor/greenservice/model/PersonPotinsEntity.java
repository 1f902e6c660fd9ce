/*
 * Reads a user's rank, star rating, points, sign-in bonus points, status code and message from a
 * JSON response into strings.
 */
package com.garbelor.greenservice.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 獲取个人的rank编码score内积分
 * 
 */
public class PersonPotinsEntity extends BaseEntity {
	private static final long serialVersionUID = 490472138337484883L;

	public String rank = "";// 用户等级
	public String rating = "";// 用户星星等级
	public String points = "";// 用户积分

	public String  addPoints  ="";//签到获取的积分
	
	public String statusCode="";
	public String msg="";
	
	/**
	 * A null JSON object gives an entity whose fields are all empty strings rather than an
	 * exception. Absent keys likewise keep their empty default, and the keys are read in no
	 * required order.
	 */
	public static PersonPotinsEntity parse(JSONObject json) throws JSONException {

		PersonPotinsEntity entity = new PersonPotinsEntity();
		if (json == null) {
			return entity;
		}

		if (json.has("rank")) {
			entity.rank = json.getString("rank");
		}
		if (json.has("rating")) {
			entity.rating = json.getString("rating");
		}
		if (json.has("points")) {
			entity.points = json.getString("points");
		}
		if (json.has("statusCode")) {
			entity.statusCode = json.getString("statusCode");
		}
		if (json.has("addPoints")) {
			entity.addPoints = json.getString("addPoints");
		}
		if (json.has("msg")) {
			entity.msg = json.getString("msg");
		}

		return entity;
	}
}
