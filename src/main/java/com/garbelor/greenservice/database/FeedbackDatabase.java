/*
 * Stores submitted feedback items and their replies in the feedbacks table of feed_back.db,
 * through a single writable handle opened in the constructor. The transaction methods pass
 * straight to SQLite. Callers call beginTransaction, run execSql or execSqlWithArgs, call
 * setTransactionSuccessful, and always call endTransaction last. Ending without the success mark
 * rolls the batch back.
 */
package com.garbelor.greenservice.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FeedbackDatabase {
	private FeedbackDbHelper helper;
	private Context context;
	private SQLiteDatabase database;
	
	public FeedbackDatabase(Context context) {
		super();
		this.context = context;
		helper = new FeedbackDbHelper(this.context);
		database = helper.getWritableDatabase();
	}
	
	private class FeedbackDbHelper extends SQLiteOpenHelper {

		public FeedbackDbHelper(Context context) {
			super(context, "feed_back.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table feedbacks (_id integer primary key autoincrement, id text, content text, answerContent text, title text, answerName text, seriesName text, submitDate text, picNames text);");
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

	public void execSql(String sql) {
		database.execSQL(sql);
	}

	/**
	 * Values in args bind in order to the ? placeholders in sql, so they need no quoting inside
	 * the statement text.
	 */
	public void execSqlWithArgs(String sql, Object[] args) {
		database.execSQL(sql, args);
	}

	public void beginTransaction() {
		database.beginTransaction();
		
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
		
	}

	public void endTransaction() {
		database.endTransaction();
		
	}

}
