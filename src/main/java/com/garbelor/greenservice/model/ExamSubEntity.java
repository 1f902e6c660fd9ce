/*
 * Holds one exam question together with the user's answer state. parse fills only the question
 * part from JSON and maps server keys onto fields with different names: analytical to analyze,
 * correctAnswer to answer, and optionAnswer to option.
 */
package com.garbelor.greenservice.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamSubEntity extends BaseEntity {

	private static final long serialVersionUID = 6434L;
	
	public String id = "";
	public String analyze = "";
	public String answer = "";
	public String createTime;
	public String name = "";
	public String option = "";
	public String remark = "";
	public String type;
	/**
	 * point stays null when its key is absent. createTime and type also default to null, unlike
	 * the string fields that start as "".
	 */
	public Integer point;
	/**
	 * The answer lists, the inputAnswer fields, inputAnswerScore, wrongAnswer and paperId are not
	 * touched by parse, so they keep their defaults.
	 */
	public List<String> pictureAnswerList;
	public List<String> rightAnswerList;
	public List<String> wrongAnswerList;
	public List<String> inputAnswerList;
	public List<String> offerAnswerList;
	public String inputAnswer = "";
	public String wrongAnswer = "";
	public String inputAnswerResult = "";
    public double inputAnswerScore = 0;
	
	public String paperId = "";
	
	public String pic_a = "";
	public String pic_b = "";
	public String pic_c = "";
	public String pic_d = "";
	
	
	/**
	 * A null argument returns a question that has only its default values.
	 */
	public static ExamSubEntity parse(JSONObject ele) throws JSONException {
		ExamSubEntity m = new ExamSubEntity();
		if (ele == null) return m;
		
		if (ele.has("id")) m.id = ele.getString("id");
		if (ele.has("analytical")) m.analyze = ele.getString("analytical");
		if (ele.has("correctAnswer")) m.answer = ele.getString("correctAnswer");
		if (ele.has("createTime")) m.createTime = ele.getString("createTime");
		if (ele.has("name")) m.name = ele.getString("name");
		// Only space characters are removed. For example, "A. red, B. blue" becomes
		// "A.red,B.blue", while tabs and newlines are kept.
		if (ele.has("optionAnswer")) m.option = ele.getString("optionAnswer").replace(" ", "");
		if (ele.has("point")) m.point = ele.getInt("point");
		if (ele.has("remark")) m.remark = ele.getString("remark");
		if (ele.has("type")) m.type = ele.getString("type");
		
		// The four option picture fields are copied as raw strings, and "" means the JSON had no
		// picture for that option.
		if (ele.has("pic_a")) m.pic_a = ele.getString("pic_a");
		if (ele.has("pic_b")) m.pic_b = ele.getString("pic_b");
		if (ele.has("pic_c")) m.pic_c = ele.getString("pic_c");
		if (ele.has("pic_d")) m.pic_d = ele.getString("pic_d");
		
		return m;	
    }
}
