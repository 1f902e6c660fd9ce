/*
 * Reads two shapes of response into BigUnitPasswordStatusEntity objects. A status envelope with
 * statusCode and msg is handled by the static parse. A data array, whose elements each carry
 * review and password details, is handled by parseJSONForBigUnit. Each parser fills only its own
 * set of fields and leaves the others at their empty-string defaults.
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigUnitPasswordStatusEntity extends BaseEntity{

	private static final long serialVersionUID = 439712719693268736L;
	
	public static final String STATUS_CODE = "statusCode";
	
	public static final String MSG = "msg";
	
	public static final String EXAMINE_STATUS ="examineStatus";
	
	public static final String REFUSEREASON="refuseReason";
	
	public static final String BOOT_PWD="bootPwd";
	
	public static final String IDENTITY_CODE="identityCode";
	
	public static final String BARCODE="barcode";
	
	public static final String SEARCH_DATE="searchDate";
	
	public static final String VERIFY_STATUS="verifyStatus";
	
	public String statusCode ="";
	
	public String msg="";
	
	public String examineStatus="";
	
	public String refuseReason="";
	
	public String bootPwd="";
	
	public String identityCode="";
	
	public String barcode="";
	
	public String searchDate="";
	
	public String verifyStatus="";
	
	
	
	
	/**
	 * Reads only statusCode and msg; the review and password keys are ignored here even if
	 * present.
	 */
	public static BigUnitPasswordStatusEntity parse(JSONObject obj)
			throws JSONException {

		BigUnitPasswordStatusEntity entity = new BigUnitPasswordStatusEntity();
		if (obj.has(STATUS_CODE)) {
			entity.statusCode = obj.getString(STATUS_CODE);
		}

		if (obj.has(MSG)) {
			entity.msg = obj.getString(MSG);
		}
		
		return entity;
	}
	
	/**
	 * Builds one new entity for each element of the data array, in array order; it neither reads
	 * nor changes the instance it is called on. Throws JSONException when data is missing or is
	 * not an array. The cast below throws ClassCastException if an element is not a JSON object.
	 */
	public ArrayList<BigUnitPasswordStatusEntity> parseJSONForBigUnit(JSONObject object) throws JSONException{
		ArrayList<BigUnitPasswordStatusEntity> bigUnitPasswords = new ArrayList<BigUnitPasswordStatusEntity>();
		JSONArray data = object.getJSONArray("data");
		for(int i =0;i<data.length();i++){
			BigUnitPasswordStatusEntity bigUnitPassword = new BigUnitPasswordStatusEntity();
			JSONObject datam =(JSONObject) data.get(i);
			if(datam.has(EXAMINE_STATUS)){
				bigUnitPassword.examineStatus = datam.getString(EXAMINE_STATUS);
			}
			if(datam.has(REFUSEREASON)){
				bigUnitPassword.refuseReason = datam.getString(REFUSEREASON);
			}
			if(datam.has(BOOT_PWD)){
				bigUnitPassword.bootPwd = datam.getString(BOOT_PWD);
			}
			if(datam.has(IDENTITY_CODE)){
				bigUnitPassword.identityCode = datam.getString(IDENTITY_CODE);
			}
			if(datam.has(BARCODE)){
				bigUnitPassword.barcode = datam.getString(BARCODE);
			}
			if(datam.has(SEARCH_DATE)){
				bigUnitPassword.searchDate = datam.getString(SEARCH_DATE);
			}
			if(datam.has(VERIFY_STATUS)){
				bigUnitPassword.verifyStatus = datam.getString(VERIFY_STATUS);
			}
			// Each element's keys are optional; any that are missing stay as empty strings in that
			// entity.
			bigUnitPasswords.add(bigUnitPassword);
		}
		
		return bigUnitPasswords;

	}
	
	
}
