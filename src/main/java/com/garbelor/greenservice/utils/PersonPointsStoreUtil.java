/*
 * Stores a person's points, rating and rank in private SharedPreferences as one ';'-joined string
 * and parses it back; delete overwrites the string with an empty one.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.garbelor.greenservice.model.PersonPotinsEntity;

public class PersonPointsStoreUtil {

	public static void save(Context context,PersonPotinsEntity entity){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"person.points.store.file.name",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String userInfo = change2String(entity);
		editor.putString("person.points.store.key.value",userInfo);
		editor.commit();
	}
	
	public static void delete(Activity activity){
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"person.points.store.file.name",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("person.points.store.key.value","");
		editor.commit();
	}
	
	/**
	 * Field order must match the indexes read in change2Entity.
	 */
	private static String change2String(PersonPotinsEntity entity){
		return new StringBuilder()
		.append(entity.points)
		.append(";")
		.append(entity.rating)
		.append(";")
		.append(entity.rank)
		.toString();
	}
	
	public static PersonPotinsEntity get(Activity activity){
		
		String sLoginResult = activity.getSharedPreferences(
				"person.points.store.file.name",
				Activity.MODE_PRIVATE)
				.getString("person.points.store.key.value","");
		return change2Entity(sLoginResult);
	}
	
	private static PersonPotinsEntity change2Entity(String sLoginResult){
		String[] strings = sLoginResult.split(";");
		PersonPotinsEntity entity = new PersonPotinsEntity();
		// All three parts are required: split drops trailing empty strings, so "10;5;" yields two
		// parts and leaves every field unset, as does the empty string left by delete.
		if(strings != null && strings.length > 2){
			entity.points = strings[0];
			entity.rating = strings[1];
			entity.rank = strings[2];
		}
		return entity;
	}
	
}
