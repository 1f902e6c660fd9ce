/*
 * Turns a JSON reply into a list entity with a status code, a message, a phone string and a list
 * of FeedBackEntity items, each built by the nested static parse. Every key is optional, and a
 * missing key leaves its field at the default: an empty string for text, null for the list. The
 * nested FeedBackEntity.parse reads its text fields, a picture-name array and a messages array,
 * and hands each message to FeedBackMessageEntity.parse. Each call builds a fresh entity, so no
 * state is shared between parses.
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackListEntity extends BaseEntity {
	private static final long serialVersionUID = -7297446194764688277L;
	public static final String STATUS_CODE = "statusCode";
	public static final String MSG = "msg";
	public static final String PHONE = "phone";
	private static final String FEED_BACKS = "feedbacks";
	/**
	 * Stays null when the JSON has neither "feedbacks" nor "opencases", so callers must tell a
	 * null list apart from an empty one.
	 */
	public List<FeedBackEntity> dataList = null;
	public String statusCode = "";
	public String msg = "";
	public String phone = "";

	@SuppressWarnings("unused")
	public static FeedBackListEntity parse(JSONObject jObj)
			throws JSONException {

		FeedBackListEntity entity = new FeedBackListEntity();

		if (jObj.has(STATUS_CODE)) {
			entity.statusCode = jObj.getString(STATUS_CODE);
		}
		if (jObj.has(MSG)) {
			entity.msg = jObj.getString(MSG);
		}
		if (jObj.has(PHONE)) {
			entity.phone = jObj.getString(PHONE);
		}

		if (jObj.has(FEED_BACKS)) {
			JSONArray objArray = jObj.getJSONArray(FEED_BACKS);
			entity.dataList = new ArrayList<FeedBackEntity>();
			FeedBackEntity obj;
			for (int i = 0; i < objArray.length(); i++) {
				// getJSONObject throws JSONException if an element is not an object, and that
				// aborts the whole parse with no partial list returned.
				obj = FeedBackEntity.parse(objArray.getJSONObject(i));
				entity.dataList.add(obj);
			}
		}
		// When both keys are present, this block assigns a new list over the one built from
		// "feedbacks", so only the "opencases" items remain; for example, 3 feedbacks and 2
		// opencases give a list of 2.
		if (jObj.has("opencases")) {
			JSONArray objArray = jObj.getJSONArray("opencases");
			entity.dataList = new ArrayList<FeedBackEntity>();
			FeedBackEntity obj;
			for (int i = 0; i < objArray.length(); i++) {
				obj = FeedBackEntity.parse(objArray.getJSONObject(i));
				entity.dataList.add(obj);
			}
		}
		return entity;
	}

	public static class FeedBackEntity extends BaseEntity {
		private static final long serialVersionUID = 3307012525680511212L;
		public static final String ID = "id";
		public static final String CONTENT = "content";
		public static final String TITLE = "title";
		public static final String ANSWER_CONTENT = "answerContent";
		public static final String ANSWER_NAME = "answerName";
		public static final String SERIES_NAME = "seriesName";
		public static final String SUBMIT_DATE = "submitDate";
		public static final String SCORE = "score";
		public static final String PIC_NAMES = "picNames";
		
		public static final String MESSAGES = "messages";
		public static final String PIC_FILE_SEPRATOR = ",";
		
		/**
		 * parse never assigns barcode, videoPath, picPathes or uploadFilePath, so they keep their
		 * empty strings unless set directly.
		 */
		public String barcode = "";
		public String id = "";
		public String content = "";
		public String answerContent = "";
		public String title = "";
		public String answerName = "";
		public String seriesName = "";
		public String submitDate = "";
		public String score = "";
		public String videoPath = "";
		public String picPathes = "";
		public String uploadFilePath = "";
		/**
		 * Starts as its own empty list, and parse swaps in a new list only when "picNames" is
		 * present.
		 */
		public List<String> picNames = new ArrayList<String>();

		/**
		 * Appended to rather than replaced, so it stays empty when "messages" is absent or empty.
		 */
		public List<FeedBackMessageEntity> msgs = new ArrayList<FeedBackMessageEntity>();

		public static FeedBackEntity parse(JSONObject jObj)
				throws JSONException {
			FeedBackEntity entity = new FeedBackEntity();

			if (jObj.has(ID)) {
				entity.id = jObj.getString(ID);
			}

			if (jObj.has(CONTENT)) {
				entity.content = jObj.getString(CONTENT);
			}

			if (jObj.has(ANSWER_CONTENT)) {
				entity.answerContent = jObj.getString(ANSWER_CONTENT);
			}

			if (jObj.has(TITLE)) {
				entity.title = jObj.getString(TITLE);
			}

			if (jObj.has(ANSWER_NAME)) {
				entity.answerName = jObj.getString(ANSWER_NAME);
			}

			if (jObj.has(SERIES_NAME)) {
				entity.seriesName = jObj.getString(SERIES_NAME);
			}

			if (jObj.has(SUBMIT_DATE)) {
				entity.submitDate = jObj.getString(SUBMIT_DATE);
			}

			if (jObj.has(SCORE)) {
				entity.score = jObj.getString(SCORE);
			}

			if (jObj.has(PIC_NAMES)) {
				JSONArray objArray = jObj.getJSONArray(PIC_NAMES);
				entity.picNames = new ArrayList<String>();
				for (int i = 0; i < objArray.length(); i++) { 
					// Blank or whitespace-only names are skipped, but kept names are added
					// untrimmed; for example, ["a.jpg", "  ", " b.jpg"] yields ["a.jpg", "
					// b.jpg"].
					if(!"".equals(objArray.getString(i).trim())){
					entity.picNames.add(objArray.getString(i));
					}
				}
			}
			if (jObj.has(MESSAGES)) {
				JSONArray messages = jObj.getJSONArray(MESSAGES);

				if (messages != null && messages.length() > 0) {
					for (int i = 0; i < messages.length(); i++) {
						JSONObject objt = messages.getJSONObject(i);
						entity.msgs.add(FeedBackMessageEntity.parse(objt));
					}
				}
			}

			return entity;
		}
	}
}
