/*
 * Parses a random-practice response whose body object holds a semicolon-separated ids string. The
 * raw text is kept in ids and the split pieces in idsList.
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随机练习 - 获取试卷号列表
 * 
 * 
 */
public class RandomExamListEntity extends BaseEntity {

	private static final long serialVersionUID = -6178589713947032141L;
	private static final String BODY = "body";
	
	public static final String STATE = "state";
	public String state = "";
	
	private static final String IDS = "ids";
	public String ids = "";
	public List<String> idsList=null;
	
	/**
	 * Splits on ";" and keeps the pieces in order, so "12;34;56" gives ["12","34","56"].
	 * String.split drops trailing empty pieces, so "12;34;" gives two entries.
	 */
	private static void addIdsList(RandomExamListEntity cat,String idsStr){
		String ids[] = idsStr.split(";");
		if(ids!=null&&ids.length>0){
			cat.idsList=new ArrayList<String>();
			for(String id:ids){
				cat.idsList.add(id);
			}
		}
	}
	
	public static RandomExamListEntity parse(JSONObject json) throws JSONException {
		RandomExamListEntity cat = new RandomExamListEntity();
		if (json.has(STATE)) {
			cat.state = json.getString(STATE);
		}
		if (json.has(BODY)) {
			JSONObject bodyData = json.getJSONObject(BODY);
			if(bodyData.has(IDS)){
				String idsStr = bodyData.getString(IDS);
				addIdsList(cat,idsStr);
				cat.ids = idsStr;
			}
		}
		// When state is "-1" and no ids text was read, idsList becomes an empty list instead of
		// null. For any other state without ids it stays null.
		if(cat.state.equals("-1")&&(cat.ids==null||cat.ids.equals(""))){
			cat.idsList=new ArrayList<String>();
		}
		return cat;
	}

}
