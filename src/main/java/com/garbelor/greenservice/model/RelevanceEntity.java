/*
 * Parses the related content returned when stepping to the previous or next news item: a content
 * string, an integer flag, and lists of linked books and videos. parse is an instance method, and
 * BookClass and VedioClass are inner classes that need an enclosing object, so callers reach parse
 * through the shared instance from getInstance. Each call still returns a fresh RelevanceEntity,
 * but the list items it creates have the shared instance as their outer object.
 */
package com.garbelor.greenservice.model;

import android.text.TextUtils;

import com.garbelor.greenservice.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻查看上一上下一条的生成内容实体
 */

public class RelevanceEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	
	public String content;
	public int flag;
	public ArrayList<BookClass> bookList;
	public ArrayList<VedioClass> vedioList;
	
	/**
	 * A single shared instance created when the class loads. It serves only as the receiver for
	 * parse, and parse never writes to its fields.
	 */
	private static RelevanceEntity relevanceEntity = new RelevanceEntity();
	
	public class BookClass implements Serializable{
		public String bookId;
		public String bookName;
		
		public void setBookId(String bookId) {
			this.bookId = bookId;
		}

		public void setBookName(String bookName) {
			this.bookName = bookName;
		}
		
		public String getBookId(){
			return bookId;
		}
		
		public String getBookName(){
			return bookName;
		}
	}
	
	public class VedioClass implements Serializable{
		public String vedioId;
		public String vedioName;
		
		public void setVedioId(String vedioId) {
			this.vedioId = vedioId;
		}

		public void setVedioName(String vedioName) {
			this.vedioName = vedioName;
		}
		
		public String getVedioId(){
			return vedioId;
		}
		
		public String getVedioName(){
			return vedioName;
		}
	}
	
	public static RelevanceEntity getInstance(){
		return relevanceEntity;
	}
	
	/**
	 * A null argument returns an entity with null lists and a flag of 0. Otherwise both lists are
	 * always created, and each is empty when its key is absent.
	 */
	public RelevanceEntity parse(JSONObject json) throws JSONException {
		RelevanceEntity relevance = new RelevanceEntity();
		if(json == null) return relevance;
		
		if(json.has("content")){
			relevance.content = json.getString("content");
		}
		if(json.has("flag")){
			String NewsFlag = json.getString("flag");
			// flag arrives as text and is converted here. A non-numeric value throws
			// NumberFormatException, which escapes this method unchecked.
			relevance.flag = Integer.parseInt(NewsFlag);
		}
		relevance.bookList = new ArrayList<BookClass>();
		if(json.has("bookList")){
			JSONArray jsonArray = json.getJSONArray("bookList");
			if(jsonArray!=null && jsonArray.length()>0){ 
				for(int i=0;i<jsonArray.length();i++){
					BookClass tempBookClass = new BookClass();
					JSONObject bookObject = jsonArray.getJSONObject(i);
					LogUtils.log("pm","RelevanceEntity:book json obj="+i+bookObject);
					// An empty bookId drops the whole entry, but a missing bookId key keeps the
					// entry with a null id. An empty bookName is only logged, and the entry is
					// kept with a null name.
					if(bookObject.has("bookId")){
						if(TextUtils.isEmpty(bookObject.getString("bookId"))){
							LogUtils.log("pm", "RelevanceEntity:bookid="+i+"null");
							continue;
						}else{
							tempBookClass.setBookId(bookObject.getString("bookId"));
						}
					}
					if(bookObject.has("bookName")){
						if(TextUtils.isEmpty(bookObject.getString("bookName"))){
							LogUtils.log("pm", "RelevanceEntity:bookname="+i+"null");
						}else{
							tempBookClass.setBookName(bookObject.getString("bookName"));
						}
					}
					relevance.bookList.add(tempBookClass);
				}
				
			}
		}
		relevance.vedioList = new ArrayList<VedioClass>();
		if(json.has("videoList")){
			JSONArray jsonArray = json.getJSONArray("videoList");
			if(jsonArray != null && jsonArray.length()>0){
				for(int i=0;i<jsonArray.length();i++){
					VedioClass vedioClass = new VedioClass();
					JSONObject vedioObject = jsonArray.getJSONObject(i);
					LogUtils.log("pm", "RelevanceEntity:vedio json obj="+i+vedioObject);
					// Videos are filtered more strictly than books: an empty videoId or an empty
					// videoName drops the entry, while absent keys keep it with null fields. The
					// JSON keys use "video" spellings for the vedio fields.
					if(vedioObject.has("videoId")){
						if(TextUtils.isEmpty(vedioObject.getString("videoId"))){
							LogUtils.log("pm", "RelevanceEntity:vedioId="+i+"null");
							continue;
						}else{
							vedioClass.setVedioId(vedioObject.getString("videoId"));
						}
					}
					if(vedioObject.has("videoName")){
						if(TextUtils.isEmpty(vedioObject.getString("videoName"))){
							LogUtils.log("pm", "RelevanceEntity:vedioname="+i+"null");
							continue;
						}else{
							vedioClass.setVedioName(vedioObject.getString("videoName"));
						}
					}
					relevance.vedioList.add(vedioClass);
					
				}
			}
		}
		
		return relevance;
	}

}
