/*
 * Stores search keywords in a local keywords table, one row per distinct keyword text. saveKeyword
 * refuses duplicates by checking keywordExists first. loadAll lists rows newest first by _id.
 * deleteKeyword removes a row by _id and resolves it from the text when the entity has none.
 */
package com.garbelor.greenservice.dao;

import android.database.Cursor;

import com.garbelor.greenservice.database.SearchKeywordDatabase;
import com.garbelor.greenservice.model.KeywordListEntity;
import com.garbelor.greenservice.model.KeywordListEntity.KeywordEntity;

import java.util.ArrayList;

public class KeywordDao {
	private SearchKeywordDatabase dbAdapter;

	/**
	 * The database wrapper is supplied by the caller rather than taken from the application.
	 */
	public KeywordDao(SearchKeywordDatabase adapter) {
		dbAdapter = adapter;
	}

	private Cursor queryAll() {
		Cursor cursor;
		cursor = dbAdapter.rawQuery("select * from keywords order by _id desc", null);
		return cursor;
	}
	
	private int findRowId(KeywordEntity keyword) {
		String sql = "select _id from keywords where keyword=?";
		Cursor c = dbAdapter.rawQuery(sql, new String[] {String.valueOf(keyword.keyword)});
		c.moveToFirst();
		int row = c.getColumnIndex("_id");
		int rowid = -1;
		try {
			// With no matching row, getInt throws on the empty cursor; the catch closes it and -1
			// is returned.
			rowid = c.getInt(row);
			c.close();
		}catch(Exception e) {
			c.close();
		}
		return rowid;
	}

	public KeywordListEntity loadAll() {
		Cursor cursor = queryAll();
		KeywordListEntity keywords = new KeywordListEntity();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			KeywordEntity keyword = new KeywordEntity();
			int _id = cursor.getColumnIndex("_id");
			int word = cursor.getColumnIndex("keyword");

			keyword._id = cursor.getInt(_id);
			keyword.keyword = cursor.getString(word);
			// The list is created when the first row is read if still null, so for an empty table
			// dataList keeps whatever the new entity starts with.
			if(keywords.dataList == null){
				keywords.dataList = new ArrayList<KeywordEntity>();
			}
			keywords.dataList.add(keyword);
			cursor.moveToNext();
		}
		cursor.close();
		return keywords;
	}

	public boolean deleteKeyword(KeywordEntity keyword) {
		// An _id of 0 means not yet known; the lookup by keyword text returns -1 when absent, and
		// then false is returned without deleting.
		if (keyword._id == 0) {
			keyword._id = findRowId(keyword);
		}
		if (keyword._id != -1) {
			dbAdapter.execSqlWithArgs("delete from keywords where _id=?"
					, new Object[] {keyword._id});
			return true;
		}
		return false;
	}

	public boolean saveKeyword(KeywordEntity keyword) {
		// Returns false for a keyword already stored, so repeating a search adds no row.
		if (keywordExists(keyword)) {
			return false;
		}
		dbAdapter
				.execSqlWithArgs("insert into keywords (keyword) values (?);",
						new Object[] { keyword.keyword });
		return true;
	}

	public boolean keywordExists(KeywordEntity keyword) {
		String sql = "select count(*) from keywords where keyword=?";
		Cursor c = dbAdapter.rawQuery(sql, new String[] {String.valueOf(keyword.keyword)});
		c.moveToFirst();
		if (c.getInt(0) > 0) {
			c.close();
			return true;
		}
		c.close();
		return false;
	}

}
