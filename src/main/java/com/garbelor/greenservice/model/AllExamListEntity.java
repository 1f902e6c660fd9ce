/*
 * Turns a JSON exam-list response into an AllExamListEntity that holds a state string and a list
 * of ExamEntity questions, one for each element of the body array. The outer parse reads state
 * first. It then passes each body element to ExamEntity.parse, which copies the known keys into
 * string fields and leaves any absent key as an empty string. The answer-tracking fields on
 * ExamEntity (offerAnswerList, wrongAnswer, inputAnswer and the rest) are not filled by parsing.
 * They start as null, empty or zero for other code to set.
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智慧考试   全算考试列表实体类
 */
public class AllExamListEntity  extends BaseEntity{
	private static final long serialVersionUID = -2613073625753371584L;
	
	private static final String BODY = "body";
	public static final String STATE = "state";
	
	/**
	 * Stays null when the response has no body key, except when state is "-1"; in that case parse
	 * replaces it with an empty list.
	 */
	public List<ExamEntity> dataList = null;
	public String state = "";
	
	/**
	 * Throws JSONException if body is present but is not an array, or if any of its elements is
	 * not an object. Parsed questions are kept in array order.
	 */
	public static AllExamListEntity parse(JSONObject obj) throws JSONException {
		
		AllExamListEntity entity = new AllExamListEntity();
		
		if(obj.has(STATE)) {
			entity.state = obj.getString(STATE);
		}
		
		if(obj.has(BODY)) {
			JSONArray jsb = obj.getJSONArray(BODY);
			entity.dataList = new ArrayList<ExamEntity>();
			
			for(int i = 0; i< jsb.length(); i++) {
				ExamEntity exam = ExamEntity.parse(jsb.getJSONObject(i));
				entity.dataList.add(exam);
			}
		}
		
		//处理此答题失败时，置考题为未获取的状态
		if(entity.state.equals("-1")&&entity.dataList == null) {
			// Reached only when state is exactly "-1" and body was missing, so callers get an
			// empty list instead of null. With any other state, a missing body leaves the list
			// null.
			entity.dataList = new ArrayList<ExamEntity>();
		}
		
		return entity;
	}

	
	/**
	 * 考题信息实体
	 */
	public static class ExamEntity  extends BaseEntity{

		private static final long serialVersionUID = 5762303378487399407L;
		
		//考题ID标识
		public static final String ID = "id";
		//考题内容
		public static final String SUBJECT = "subject";
		//选项
		public static final String OFFER_ANSWER = "offeranswer";
		//正确答案
		public static final String ANSWER = "answer";
		//答案提示
		public static final String HINT = "hint";
		//考题分值
		public static final String POINT = "point";
		//考题所属题型
		public static final String Q_TYPE = "qtype";
		//考题答案类型
		public static final String REP_TYPE = "repType";
		//考题答案类型ID
		public static final String REP_ID = "repid";
		//答案个数
		public static final String ANSWER_NUM = "answerNum";
		//选项类型
		public static final String CHOISE_TYPE = "choiseType";
		
		
		//考题ID标识
		public String id = "";
		//考题内容
		public String subject = "";
		//选项
		public String offerAnswer = "";
		//正确答案
		public String rightAnswer = "";
		//答案提示
		public String hint = "";
		//考题分值
		public String point = "";
		//考题所属题型
		public String qtype = "";
		//考题答案类型
		public String repType = "";
		//考题答案类型ID
		public String repid = "";
		//答案个数
		public String answerNum = "";
		//选项类型
		public String choiseType = "";
		
		//由选项字符串转化的选项List
		public List<String> offerAnswerList = null;
		//用户选项答案（为;分割方式）
		public String wrongAnswer = "";
		//由用户选项转化的用于比较的List
		public List<String> wrongAnswerList = null;
		//由正确答案转化的用于比较的List
		public List<String> rightAnswerList = null;
		
		//用于填空题用户输入字符
		public String inputAnswer = "";
		//用于填空题用户输入字符转化的List
		public List<String> inputAnswerList = null;
		//用于填空题用户输入结果判定
		public String inputAnswerResult = "";
		//用于填空题用户输入结果分值
		public double inputAnswerScore = 0.0;
		
		
		/**
		 * Each key is copied only when present, so a missing key keeps the field's empty-string
		 * default rather than null.
		 */
		public static ExamEntity parse(JSONObject obj) throws JSONException {
			
			ExamEntity entity = new ExamEntity();
			
			if(obj.has(ID)) {
				entity.id = obj.getString(ID);
			}
			if(obj.has(SUBJECT)) {
				entity.subject = obj.getString(SUBJECT);
			}
			if(obj.has(OFFER_ANSWER)) {
				entity.offerAnswer = obj.getString(OFFER_ANSWER).replace("\u3000","").replace(" ", "");
			}
			if(obj.has(ANSWER)) {
				entity.rightAnswer = obj.getString(ANSWER);
			}
			if(obj.has(HINT)) {
				entity.hint = obj.getString(HINT);
			}
			if(obj.has(POINT)) {
				entity.point = obj.getString(POINT);
			}
			if(obj.has(Q_TYPE)) {
				entity.qtype = obj.getString(Q_TYPE);
			}
			if(obj.has(REP_TYPE)) {
				entity.repType = obj.getString(REP_TYPE);
			}
			
			if(obj.has(REP_ID)) {
				entity.repid = obj.getString(REP_ID);
			}
			if(obj.has(ANSWER_NUM)) {
				entity.answerNum = obj.getString(ANSWER_NUM);
			}
			if(obj.has(CHOISE_TYPE)) {
				entity.choiseType = obj.getString(CHOISE_TYPE);
			}
			
			return entity;
		}
	}
}
