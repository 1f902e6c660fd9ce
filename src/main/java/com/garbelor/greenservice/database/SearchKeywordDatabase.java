/*
 * Keeps a history of search keywords in search_keyword.db, one row per keyword. The autoincrement
 * _id records insertion order. Writes go through execSqlWithArgs with bound arguments and reads go
 * through rawQuery, both on the handle opened in the constructor.
 */
package com.garbelor.greenservice.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchKeywordDatabase {
	private SearchKeywordDbHelper helper;
	private Context context;
	private SQLiteDatabase database;
	
	public SearchKeywordDatabase(Context context) {
		super();
		this.context = context;
		helper = new SearchKeywordDbHelper(this.context);
		database = helper.getWritableDatabase();
	}
	
	private class SearchKeywordDbHelper extends SQLiteOpenHelper {

		public SearchKeywordDbHelper(Context context) {
			super(context, "search_keyword.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The keyword column has no unique constraint, so inserting the same keyword twice
			// gives two rows.
			db.execSQL("create table keywords (_id integer primary key autoincrement, keyword text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return database.rawQuery(sql, selectionArgs);
	}

	public void close() {
		database.close();
	}

	public void execSqlWithArgs(String sql, Object[] args) {
		database.execSQL(sql, args);
	}

}
