/*
 * Saves the login result as one semicolon-joined string in private SharedPreferences and parses it
 * back into a LoginResultEntity. The order is personId, personName, phone, functions, assign,
 * token. Writes use commit(), so they are on disk when the call returns.
 */
package com.garbelor.greenservice.utils;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.garbelor.greenservice.model.LoginResultEntity;

public class LoginResultStore {
	public static LoginResultEntity getLoginResult(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"login.result.store.file.name", MODE_PRIVATE);
		
		String loginResultdata = sharedPref.getString(
				"login.result.store.key.value", "");

		return parseLoginResult(loginResultdata);
	}

	/**
	 * Fewer than three parts gives an empty entity; the stored default "" splits into one element.
	 * split drops trailing empty parts, so "1;Ann;555;;;" yields three parts and the optional
	 * fields stay unset. A value containing ";" shifts every later field.
	 */
	private static LoginResultEntity parseLoginResult(String resultStr) {

		String[] resultArray = resultStr.split(";");

		LoginResultEntity loginResultEntity = new LoginResultEntity();

		if (resultArray == null || resultArray.length <= 2)
			return loginResultEntity;

		loginResultEntity.personId = resultArray[0];
		loginResultEntity.personName = resultArray[1];
		loginResultEntity.phone = resultArray[2];
		if(resultArray.length>=4) {
			loginResultEntity.functions = resultArray[3];
		}
		
		if(resultArray.length>=5) {
			loginResultEntity.assign = resultArray[4];
		}
		
		if(resultArray.length>=6) {
			loginResultEntity.token = resultArray[5];
		}
		return loginResultEntity;
	}
	
	/**
	 * A null field is joined in as the text "null", which parsing reads back as the string "null".
	 */
	private static String formatLoginResult(LoginResultEntity loginResultEntity) {
		return loginResultEntity.personId + ";" + loginResultEntity.personName + ";" + loginResultEntity.phone + ";" + loginResultEntity.functions + ";"+loginResultEntity.assign +";"+loginResultEntity.token;
	}
	
	/**
	 * Stores "" instead of removing the key, and "" parses back to an empty entity.
	 */
	public static void clearLoginResult(Activity activity){
		 SharedPreferences sharedPref = activity.getSharedPreferences(
				"login.result.store.file.name", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("login.result.store.key.value", "");
		editor.commit();
	}

	public static void saveLoginResult(Context context, LoginResultEntity loginResultEntity){
		 SharedPreferences sharedPref = context.getSharedPreferences(
				"login.result.store.file.name", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("login.result.store.key.value", formatLoginResult(loginResultEntity));
		editor.commit();
	}
}
