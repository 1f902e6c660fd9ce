/*
 * Builds one message entry by copying the optional keys "messageType", "messageContent",
 * "messageDate" and "messagePicPath" into string fields that default to empty strings.
 */
package com.garbelor.greenservice.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackMessageEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	public static FeedBackMessageEntity parse(JSONObject jObjt)
			throws JSONException {
		FeedBackMessageEntity entity = new FeedBackMessageEntity();

		// A null input returns an entity with all four fields empty instead of throwing.
		if (jObjt == null) {
			return entity;
		}
		if (jObjt.has("messageType")) {
			entity.messageType = jObjt.getString("messageType");
		}
		if (jObjt.has("messageContent")) {
			entity.messageContent = jObjt.getString("messageContent");
		}
		if (jObjt.has("messageDate")) {
			entity.messageDate = jObjt.getString("messageDate");
		}
		if (jObjt.has("messagePicPath")) {
			entity.messagePicPath = jObjt.getString("messagePicPath");
		}

		return entity;
	}

	public String messageType = "";
	public String messageContent = "";
	public String messageDate = "";
	public String messagePicPath = "";
}
