/*
 * Holds one exam paper: its ids, name, scores, pass flag and the books it covers, filled from JSON
 * by parse. parse is an instance method, so it is called on the shared instance from getInstance
 * or on any other object. It returns a new object instead of filling the one it is called on.
 * paperType marks whether a paper came from the network or from a cache, and parse always sets it
 * to network.
 */
package com.garbelor.greenservice.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamPaperEntity extends BaseEntity {

	private static final long serialVersionUID = 6433L;
	
	/**
	 * A single shared instance is created when the class loads, and getInstance returns that same
	 * object on every call.
	 */
	private static ExamPaperEntity examPaperEntity = new ExamPaperEntity();
	public static ExamPaperEntity getInstance(){
		return examPaperEntity;
	}
	
	public enum PAPER_TYPE {
        TYPE_NET,
        TYPE_CACHE,
	}
	/**
	 * This defaults to TYPE_NET, and parse sets it to TYPE_NET again explicitly.
	 */
	public PAPER_TYPE paperType = PAPER_TYPE.TYPE_NET;
	
	public String id;
	public String createTime;
	public String moduleId;
	public String remark;
	public String lastUpdateTime;
	public String name;
	/**
	 * These are Integer rather than int, so score and passScore stay null when their keys are
	 * absent. isPass, by contrast, defaults to 0, which reads as not passed.
	 */
	public Integer score;
	public Integer passScore;
	public String seriesId;
	public String creator;
	public List<BookClass> bookList;
	public int isPass;//0表示不通过，1表示通过；
	public String personId;
	

	/**
	 * BookClass is an inner (non-static) class, so each instance holds a reference to an enclosing
	 * ExamPaperEntity. In parse, that enclosing object is the one parse was called on.
	 */
	public class BookClass implements Serializable{
		public String bookId;
		public String bookName;
		public void setBookId(String bookId){
			this.bookId = bookId;
		}
		public void setBookName(String bookName){
			this.bookName = bookName;
		}
		public String getBookId(){
			return bookId;
		}
		public String getBookName(){
			return bookName;
		}
	}
	
	public ExamPaperEntity parse(JSONObject ele) throws JSONException {
		ExamPaperEntity m = new ExamPaperEntity();
		// A null argument gives a paper whose fields are all null except paperType TYPE_NET and
		// isPass 0.
		if (ele == null) return m;
		
		if (ele.has("id")) m.id = ele.getString("id");
		if (ele.has("createTime")) m.createTime = ele.getString("createTime");
		if (ele.has("creator")) m.creator = ele.getString("creator");
		if (ele.has("moduleId")) m.moduleId = ele.getString("moduleId");
		if (ele.has("name")) m.name = ele.getString("name");
		// getInt throws JSONException when the value cannot be read as an int, and this aborts the
		// rest of the parse.
		if (ele.has("passScore")) m.passScore = ele.getInt("passScore");
		if (ele.has("remark")) m.remark = ele.getString("remark");
		if (ele.has("score")) m.score = ele.getInt("score");
		if (ele.has("seriesId")) m.seriesId = ele.getString("seriesId");
		if (ele.has("isPass")) m.isPass = ele.getInt("isPass");
		
		// bookList becomes an empty list when the array is empty and stays null when the key is
		// absent. add(i, bc) appends, because i always equals the current size of the list.
		if(ele.has("bookList")) {
			m.bookList  = new ArrayList<BookClass>();
			JSONArray bookArray = ele.getJSONArray("bookList");
			if (bookArray != null && bookArray.length() > 0) {
				for(int i = 0; i < bookArray.length(); i ++) {
					JSONObject bookObject = bookArray.getJSONObject(i);
					BookClass bc = new BookClass();
					if(bookObject.has("bookId")) bc.setBookId(bookObject.getString("bookId"));
					if(bookObject.has("bookName")) bc.setBookName(bookObject.getString("bookName"));
					m.bookList.add(i, bc);
				}
			}
		}
		
		m.paperType = PAPER_TYPE.TYPE_NET;
		return m;	
    }
	

	/**
	 * personId and lastUpdateTime are printed here but never set by parse, so after parsing they
	 * show as null.
	 */
	@Override
	public String toString() {
		return "ExamPaperEntity{" +
				"id='" + id + '\'' +
				", createTime='" + createTime + '\'' +
				", moduleId='" + moduleId + '\'' +
				", remark='" + remark + '\'' +
				", lastUpdateTime='" + lastUpdateTime + '\'' +
				", name='" + name + '\'' +
				", score=" + score +
				", passScore=" + passScore +
				", seriesId='" + seriesId + '\'' +
				", creator='" + creator + '\'' +
				", bookList=" + bookList +
				", isPass=" + isPass +
				", personId='" + personId + '\'' +
				", paperType=" + paperType +
				'}';
	}
}
