/*
 * Flat model for one study record parsed from a JSON object with org.json. parse copies each known
 * key into the field of the same name and leaves absent keys at their initial values. A null input
 * gives a blank entity instead of an exception. A few fields also have getters and setters, and
 * toString lists every field on one line.
 */
package com.garbelor.greenservice.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习
 */
public class StudyEntity extends BaseEntity {

	private static final long serialVersionUID = 7084740916307013863L;
	public String id = "";
	public String bookId = "";
	public String videoName = "";
	public String date = "";
	public String downloads = "";
	public String msg = "";
	public String content = "";
	public String statusCode = "";
	public String title = "";
	/**
	 * Unlike the other strings this starts as null. It stays null when the key is absent, and
	 * toString then prints null.
	 */
	public String studyTypeId;
	public String seriesName = "";
	public String praises = "";
	public String videoId = "";
	public String examId = "";
	public String examName = "";
	public String examStatus = "";
	public String studyTypeName = "";
	public String seriesId = "";
	public String bookName = "";
	/**
	 * Held as a string. Android's getString coerces a non-string JSON value, such as an array, to
	 * its JSON text.
	 */
	public String studydataList = "";
	public String step = "";
	public String evaluate = "";

	/**
	 * parse never sets this flag, so every freshly parsed entity has it false.
	 */
	public boolean isSelected = false;	

	/**
	 * @param obj
	 *            输入参数
	 * @return 返回结果
	 * @throws JSONException
	 */
	public static StudyEntity parse(JSONObject obj) throws JSONException {
		// A null input returns this blank entity, so the method returns an object even when there
		// is no JSON.
		StudyEntity en = new StudyEntity();
		if (obj == null) {
			return en;
		}
		// Keys are matched exactly, including case. getString coerces numbers and booleans to
		// text, so {"id":12} gives id "12".
		if (obj.has("id")) {
			en.id = obj.getString("id");
		}
		if (obj.has("bookId")) {
			en.bookId = obj.getString("bookId");
		}
		if (obj.has("videoName")) {
			en.videoName = obj.getString("videoName");
		}
		if (obj.has("date")) {
			en.date = obj.getString("date");
		}
		if (obj.has("downloads")) {
			en.downloads = obj.getString("downloads");
		}
		if (obj.has("msg")) {
			en.msg = obj.getString("msg");
		}
		if (obj.has("content")) {
			en.content = obj.getString("content");
		}
		if (obj.has("statusCode")) {
			en.statusCode = obj.getString("statusCode");
		}
		if (obj.has("title")) {
			en.title = obj.getString("title");
		}
		if (obj.has("studyTypeId")) {
			en.studyTypeId = obj.getString("studyTypeId");
		}
		if (obj.has("seriesName")) {
			en.seriesName = obj.getString("seriesName");
		}
		if (obj.has("praises")) {
			en.praises = obj.getString("praises");
		}
		if (obj.has("videoId")) {
			en.videoId = obj.getString("videoId");
		}
		if (obj.has("examId")) {
			en.examId = obj.getString("examId");
		}
		if (obj.has("examName")) {
			en.examName = obj.getString("examName");
		}
		if (obj.has("examStatus")) {
			en.examStatus = obj.getString("examStatus");
		}
		if (obj.has("studyTypeName")) {
			en.studyTypeName = obj.getString("studyTypeName");
		}
		if (obj.has("seriesId")) {
			en.seriesId = obj.getString("seriesId");
		}
		if (obj.has("bookName")) {
			en.bookName = obj.getString("bookName");
		}
		if (obj.has("step")) {
			en.step = obj.getString("step");
		}
		if (obj.has("evaluate")) {
			en.evaluate = obj.getString("evaluate");
		}
		if (obj.has("studydataList")) {
			en.studydataList = obj.getString("studydataList");
		}
		return en;
	}

	/**
	 * Accessors exist only for evaluate, examStatus, praises and step. All fields are public, so
	 * the accessors and direct field access reach the same values.
	 */
	public String getEvaluate() {
		return evaluate;
	}

	public String getExamStatus() {
		return examStatus;
	}

	public String getPraises() {
		return praises;
	}

	public String getStep() {
		return step;
	}

	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}

	public void setPraises(String praises) {
		this.praises = praises;
	}

	public void setStep(String step) {
		this.step = step;
	}

	@Override
	public String toString() {
		// Builds a single-line description in field order with string values quoted. isSelected
		// and studydataList come last and are appended without quotes.
		final StringBuilder sb = new StringBuilder("StudyEntity{");
		sb.append("id='").append(id).append('\'');
		sb.append(", bookId='").append(bookId).append('\'');
		sb.append(", videoName='").append(videoName).append('\'');
		sb.append(", date='").append(date).append('\'');
		sb.append(", downloads='").append(downloads).append('\'');
		sb.append(", msg='").append(msg).append('\'');
		sb.append(", content='").append(content).append('\'');
		sb.append(", statusCode='").append(statusCode).append('\'');
		sb.append(", title='").append(title).append('\'');
		sb.append(", studyTypeId='").append(studyTypeId).append('\'');
		sb.append(", seriesName='").append(seriesName).append('\'');
		sb.append(", praises='").append(praises).append('\'');
		sb.append(", videoId='").append(videoId).append('\'');
		sb.append(", examId='").append(examId).append('\'');
		sb.append(", examName='").append(examName).append('\'');
		sb.append(", examStatus='").append(examStatus).append('\'');
		sb.append(", studyTypeName='").append(studyTypeName).append('\'');
		sb.append(", seriesId='").append(seriesId).append('\'');
		sb.append(", bookName='").append(bookName).append('\'');
		sb.append(", step='").append(step).append('\'');
		sb.append(", evaluate='").append(evaluate).append('\'');
		sb.append(", isSelected=").append(isSelected);
		sb.append(", studydataList=").append(studydataList);
		sb.append('}');
		return sb.toString();
	}
}
