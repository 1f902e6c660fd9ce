/*
 * Parses a series-list JSON response into entities using org.json. The outer parse reads
 * statusCode and msg, then turns each object in the "series" array into a SerieEntity, keeping
 * array order. ChildSerieEntity is parsed on its own by either an org.json or a fastjson overload,
 * and both map the same keys. Any absent key leaves its field at its initial value, so after
 * parsing a missing key and an empty string look the same.
 */
package com.garbelor.greenservice.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SerieListEntity extends BaseEntity {
	private static final long serialVersionUID = 2717167378367248608L;

	public static final String STATUS_CODE = "statusCode";
	public static final String MSG = "msg";
	private static final String SERIES = "series";

	/**
	 * Stays null when the response has no "series" key. An empty array gives an empty list
	 * instead.
	 */
	public List<SerieEntity> dataList = null;
	public String statusCode = "";
	public String msg = "";
	
	public static class ChildSerieEntity extends BaseEntity {
		
		private static final long serialVersionUID = 8090264377822604019L;
		public static final String CHILD_SERIES_ID = "childSeriesId";
		public static final String CHILD_SERIES_NAME = "childSeriesName";
		public static final String CHILD_SERIES_BOOK_ID_LIST = "childSeriesBookIdList";
		public static final String SERIES_ID = "seriesId";
	
		public String childSeriesId = "";
		public String childSeriesName = "";
		public String seriesId = "";
		/**
		 * Neither parse sets seriesName or the fields below the book id list. They keep their
		 * initial values, and isOff starts as true.
		 */
		public String seriesName = "";
		/**
		 * A present key replaces this list with a new one filled in array order. For example,
		 * ["b1","b2"] gives b1 then b2. Otherwise the empty initial list remains.
		 */
		public ArrayList<String> childSeriesBookIdList = new ArrayList<String>();
		public List<BookListEntity.BookEntity> dataList = null;
		public int childSeriesCount = 0;
		public boolean isSelected = false;	
		public boolean isOff = true;
		
		/**
		 * fastjson overload. It checks keys with containsKey and walks the array with size(), and
		 * otherwise maps the same keys as the org.json overload below.
		 */
		public static ChildSerieEntity parse(com.alibaba.fastjson.JSONObject obj){
			ChildSerieEntity entity = new ChildSerieEntity();
			
			if(obj.containsKey(CHILD_SERIES_ID)){
				entity.childSeriesId = obj.getString(CHILD_SERIES_ID);
			}
			
			if(obj.containsKey(CHILD_SERIES_NAME)){
				entity.childSeriesName = obj.getString(CHILD_SERIES_NAME);
			}
			
			if(obj.containsKey(SERIES_ID)){
				entity.seriesId = obj.getString(SERIES_ID);
			}
			
			if(obj.containsKey(CHILD_SERIES_BOOK_ID_LIST)){
				com.alibaba.fastjson.JSONArray ja = obj.getJSONArray(CHILD_SERIES_BOOK_ID_LIST);
				entity.childSeriesBookIdList = new ArrayList<String>();
				for(int i = 0; i < ja.size(); i++){
					String bookId = ja.getString(i);
					entity.childSeriesBookIdList.add(bookId);
				}
			}
			
			return entity;
		}
		
		/**
		 * org.json overload. getJSONArray throws JSONException when the value is not an array,
		 * which aborts the whole parse.
		 */
		public static ChildSerieEntity parse(JSONObject obj) throws JSONException {
			ChildSerieEntity entity = new ChildSerieEntity();
			
			if(obj.has(CHILD_SERIES_ID)){
				entity.childSeriesId = obj.getString(CHILD_SERIES_ID);
			}
			
			if(obj.has(CHILD_SERIES_NAME)){
				entity.childSeriesName = obj.getString(CHILD_SERIES_NAME);
			}
			
			if(obj.has(SERIES_ID)){
				entity.seriesId = obj.getString(SERIES_ID);
			}
			
			if(obj.has(CHILD_SERIES_BOOK_ID_LIST)){
				JSONArray ja = obj.getJSONArray(CHILD_SERIES_BOOK_ID_LIST);
				entity.childSeriesBookIdList = new ArrayList<String>();
				for(int i = 0; i < ja.length(); i++){
					String bookId = ja.getString(i);
					entity.childSeriesBookIdList.add(bookId);
				}
			}
			
			return entity;
		}
	}

	public static class SerieEntity extends BaseEntity{

		private static final long serialVersionUID = -1184120074012623470L;

		public static final String ID = "id";
		public static final String NAME = "name";

		public String id = "";
		public String name = "";
		public String seriesTypeName = "";

		public List<BookListEntity.BookEntity> dataList = null;
		public List<ChildSerieEntity> childList = null;
		public boolean isSelected = false;	
		public boolean isOff = true;

		/**
		 * Reads id and name, and reads the JSON key "seriesType" into seriesTypeName. childList
		 * and dataList are left null.
		 */
		public static SerieEntity parse(JSONObject obj, Context context) throws JSONException {
			SerieEntity entity = new SerieEntity();

			if (obj.has(ID)) {
				entity.id = obj.getString(ID);
			}

			if (obj.has(NAME)) {
				entity.name = obj.getString(NAME);
			}
			
			if (obj.has("seriesType")) {
				entity.seriesTypeName = obj.getString("seriesType");
			}

			return entity;
		}
	}

	public static SerieListEntity parse(JSONObject obj, Context context) throws JSONException {
		SerieListEntity entity = new SerieListEntity();
		if (obj.has(STATUS_CODE)) {
			entity.statusCode = obj.getString(STATUS_CODE);
		}

		if (obj.has(MSG)) {
			entity.msg = obj.getString(MSG);
		}

		if (obj.has(SERIES)) {
			JSONArray arr = obj.getJSONArray(SERIES);
			entity.dataList = new ArrayList<SerieEntity>();
			// Each element must be a JSON object, because getJSONObject throws JSONException
			// otherwise. One bad element therefore fails the whole response.
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.getJSONObject(i);
				SerieEntity serie = SerieEntity.parse(item, context);
				entity.dataList.add(serie);
			}
		}

		return entity;
	}
}
