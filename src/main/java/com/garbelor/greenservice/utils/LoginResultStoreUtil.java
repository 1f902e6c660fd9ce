/*
 * Persists a login result in private SharedPreferences as one ';'-joined string of six fields and
 * parses it back. save writes personId, personName, phone, functions, assign and token in that
 * order; get reads and splits the string; delete overwrites it with an empty string, after which
 * get returns a blank entity.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.garbelor.greenservice.model.LoginResultEntity;

public class LoginResultStoreUtil {

	public static void save(Context activity,LoginResultEntity entity){
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"login.result.store.file.name",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String userInfo = change2String(entity);
		editor.putString("login.result.store.key.value",userInfo);
		editor.commit();
	}
	
	public static void delete(Activity activity){
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"login.result.store.file.name",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("login.result.store.key.value","");
		editor.commit();
	}
	
	/**
	 * The order here must match the indexes in change2Entity; a null field is stored as the text
	 * "null", and a ';' inside a value shifts every later field.
	 */
	private static String change2String(LoginResultEntity entity){
		return new StringBuilder()
		.append(entity.personId)
		.append(";")
		.append(entity.personName)
		.append(";")
		.append(entity.phone)
		.append(";")
		.append(entity.functions)
		.append(";")
		.append(entity.assign)
		.append(";")
		.append(entity.token)
		.toString();
	}
	
	public static LoginResultEntity get(Context activity){
		
		String sLoginResult = activity.getSharedPreferences(
				"login.result.store.file.name",
				Activity.MODE_PRIVATE)
				.getString("login.result.store.key.value","");
		return change2Entity(sLoginResult);
	}
	
	private static LoginResultEntity change2Entity(String sLoginResult){
		// split drops trailing empty parts, so fewer than three parts, as after delete, leave the
		// entity blank, while later fields that are missing stay unset; for example "a;b;c" fills
		// only personId, personName and phone.
		String[] strings = sLoginResult.split(";");
		LoginResultEntity entity = new LoginResultEntity();
		if(strings != null && strings.length > 2){
			entity.personId = strings[0];
			entity.personName = strings[1];
			entity.phone = strings[2];
			if(strings.length >= 4){
				entity.functions = strings[3];
			}
			if(strings.length >= 5){
				entity.assign = strings[4];
			}
			if(strings.length >= 6){
				entity.token = strings[5];
			}
		}
		return entity;
	}
	
}
