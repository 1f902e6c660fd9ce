/*
 * Parses a document click-count response: statusCode and msg strings, plus a bookClickList array
 * turned into BookClickEntity items, one per element, each holding a bookId and a clickCount
 * string.
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务宝典  文档点击量实体类
 */
public class BookClickListEntity  extends BaseEntity {

	private static final long serialVersionUID = -8763630950370969985L;
	
	private static final String BOOK_CLICK_LIST = "bookClickList";
	
	public static final String STATUS_CODE = "statusCode";
	
	public static final String MSG = "msg";
	
	/**
	 * Null when the response has no bookClickList key; an empty array gives an empty list.
	 */
	public ArrayList<BookClickEntity> dataList = null;
	
	public String statusCode = "";
	
	public String msg = "";
	
	
	/**
	 * Throws JSONException if bookClickList is not an array or holds a non-object element. A
	 * missing statusCode or msg keeps its empty default.
	 */
	public static BookClickListEntity parse(JSONObject obj) throws JSONException {
		
		BookClickListEntity entity = new BookClickListEntity();
		
		if(obj.has(STATUS_CODE)) {
			entity.statusCode = obj.getString(STATUS_CODE);
		}
		if(obj.has(MSG)) {
			entity.msg = obj.getString(MSG);
		}
		
		if(obj.has(BOOK_CLICK_LIST)) {
			
			JSONArray list = obj.getJSONArray(BOOK_CLICK_LIST);
			
			entity.dataList = new ArrayList<BookClickEntity>();
			
			for(int i = 0; i < list.length(); i++) {
				BookClickEntity book = BookClickEntity.parse(list.getJSONObject(i));
				entity.dataList.add(book);
			}
		}
		
		return entity;
	}
	
	
	/**
	 * 文档点击量
	 */
	public static class BookClickEntity  extends BaseEntity {

		private static final long serialVersionUID = -4768147878772825110L;
		
		//文档点击量
		public static final String CLICK_COUNT = "clickCount";
		//文档id
		public static final String BOOK_ID = "bookId";
		
		//文档点击量
		public String clickCount = "";
		//文档id
		public String bookId = "";
		
		
		/**
		 * The count stays a string as received. A missing key leaves it empty, so callers that
		 * convert it to a number must handle that case.
		 */
		public static BookClickEntity parse(JSONObject obj) throws JSONException {
			
			BookClickEntity entity = new BookClickEntity();
			
			if(obj.has(BOOK_ID)) {
				entity.bookId = obj.getString(BOOK_ID);
			}
			if(obj.has(CLICK_COUNT)) {
				entity.clickCount = obj.getString(CLICK_COUNT);
			}
			
			return entity;
		}
	}
}
