/*
 * Reads bundled JSON files from the app's raw resources into strings. Each public load method
 * passes one fixed raw resource id to readRawResource, which does all the reading and decoding.
 * Every loader therefore shares the same UTF-8 handling and the same behavior on failure.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;

import com.garbelor.greenservice.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 自制raw文件夹json数据加载工具类
 * 
 */
public class RawJsonLoader {

	/**
	 * Never throws and never returns null. Any exception while opening or reading is printed, and
	 * whatever text was appended so far is returned, which may be an empty string.
	 */
	private String readRawResource(Context context, int rawResourceId) {

		StringBuffer sb = new StringBuffer();
		try {
			InputStream inputStream = context.getResources().openRawResource(rawResourceId);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
			BufferedReader reader = new BufferedReader(inputStreamReader);

			int len = -1;
			char[] buf = new char[1024];
			// Chunks of up to 1024 chars are appended using the count actually read, so a short
			// final read adds no stale chars left in the buffer.
			while ((len = reader.read(buf)) != -1) {
				sb.append(new String(buf, 0, len));
			}

			inputStream.close();
			inputStreamReader.close();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Each loader reads the resource again on every call; no field caches the result.
	 */
	public String loadAllSeriesJson(Context context) {
		return readRawResource(context, R.raw.get_all_series);
	}

	public String loadAllMachinesJson(Context context) {
		return readRawResource(context, R.raw.get_all_machines);
	}

	public String loadAllBooksJson(Context context) {
		return readRawResource(context, R.raw.get_all_books);
	}

	public String loadAppLoginJson(Context context) {
		return readRawResource(context, R.raw.app_login);
	}

	public String loadBootPwdJson(Context context) {
		return readRawResource(context, R.raw.get_boot_pwd);
	}

	public String loadDefaultResultJson(Context context) {
		return readRawResource(context, R.raw.default_result);
	}

	public String loadFeedbackJsonByPersonId(Context context) {
		return readRawResource(context, R.raw.get_feedback_json_by_person_id);
	}

	public String loadRecentMessagesJson(Context context) {
		return readRawResource(context, R.raw.get_recent_messages);
	}

	public String loadMessagesFromDateJson(Context context) {
		return readRawResource(context, R.raw.get_messages_from_date);
	}

	public String loadMessageByIdJson(Context context) {
		return readRawResource(context, R.raw.get_message_by_id);
	}

	public String loadCheckVersionJson(Context context) {
		return readRawResource(context, R.raw.check_version);
	}

	public String loadDataVersionCodeJson(Context context) {
		return readRawResource(context, R.raw.get_data_version_code);
	}

	public String loadAllColumnsJson(Context context) {
		return readRawResource(context, R.raw.get_all_columns);
	}

	public String loadContentByInfoTypeJson(Context context) {
		return readRawResource(context, R.raw.get_content_by_info_type);
	}

	public String loadBookClickJson(Context context) {
		return readRawResource(context, R.raw.get_book_click);
	}

}
