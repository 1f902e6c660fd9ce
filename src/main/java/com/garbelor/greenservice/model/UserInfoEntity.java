/*
 * Parses a user-info response in which state sits at the top level and userId, userName,
 * userDepart and userAut sit inside a nested "body" object.
 */
package com.garbelor.greenservice.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoEntity extends BaseEntity {
	
	private static final long serialVersionUID = 1763969765820367713L;

	
	public static final String STATE = "state";
	
	private static final String BODY= "body";
	private static final String USER_ID = "userId";
	private static final String USER_NAME = "userName";
	private static final String USER_DEPART = "userDepart";
	private static final String USER_AUT = "userAut";
	public String state = "";
	
	public String userId = "";
	public String userName = "";
	public String userDepart = "";
	public String userAut = "";
	
	

	public static UserInfoEntity parse(JSONObject obj) throws JSONException {
		UserInfoEntity en = new UserInfoEntity();	
		if(obj.has(STATE)){
			en.state = obj.getString(STATE);
		}
	
		// Without a "body" key all four user fields stay empty. A body that is not a JSON object
		// makes getJSONObject throw JSONException.
		if(obj.has(BODY)){
			JSONObject o = obj.getJSONObject(BODY);		
			if(o.has(USER_ID)){
				en.userId = o.getString(USER_ID);
			}
			if(o.has(USER_NAME)){
				en.userName = o.getString(USER_NAME);
			}
			if(o.has(USER_DEPART)){
				en.userDepart = o.getString(USER_DEPART);
			}
			
			if(o.has(USER_AUT)){
				en.userAut = o.getString(USER_AUT);
			}
		}
		
		return en;
	}
}
