/*
 * Saves a person's points, rating and rank as "points;rating;rank" in private SharedPreferences
 * and parses them back into a PersonPotinsEntity. Writes use commit(), so they are on disk when
 * the call returns.
 */
package com.garbelor.greenservice.utils;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.garbelor.greenservice.model.PersonPotinsEntity;

public class PersonPointsStore {
	public static PersonPotinsEntity getPersonPoints(Activity context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"person.points.store.file.name", MODE_PRIVATE);
		
		String personPointsdata = sharedPref.getString(
				"person.points.store.key.value", "");
		
		return parsePersonPoints(personPointsdata);
	}

	/**
	 * Fewer than three parts gives a default entity; this includes the stored default "". split
	 * drops a trailing empty rank, so "10;A;" has two parts and also gives a default entity. Any
	 * parts beyond the third are ignored.
	 */
	private static PersonPotinsEntity parsePersonPoints(String resultStr) {
		String[] resultArray = resultStr.split(";");

		PersonPotinsEntity personPotinsEntity = new PersonPotinsEntity();

		if (resultArray == null || resultArray.length <= 2)
			return personPotinsEntity;

		personPotinsEntity.points = resultArray[0];
		personPotinsEntity.rating = resultArray[1];
		personPotinsEntity.rank = resultArray[2];
		return personPotinsEntity;
	}
	
	/**
	 * A null field is joined in as the text "null", and parsing reads it back as the string
	 * "null".
	 */
	private static String formatPersonPoints(PersonPotinsEntity personPotinsEntity) {
		return personPotinsEntity.points + ";" + personPotinsEntity.rating + ";" + personPotinsEntity.rank;
	}

	public static void savePersonPoints(Context context, PersonPotinsEntity personPotinsEntity){
		 SharedPreferences sharedPref = context.getSharedPreferences(
				"person.points.store.file.name", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("person.points.store.key.value", formatPersonPoints(personPotinsEntity));
		editor.commit();
	}
}
