/*
 * Opens the SQLite file "column.db" at schema version 1 through a private open helper and keeps
 * one writable handle. Every public method hands raw SQL straight to that handle. On first
 * creation the helper builds a columns table with an autoincrement _id plus id, icon and name text
 * columns.
 */
package com.garbelor.greenservice.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ColumnDatabase {
	private ColumnOpenHelper openHelper;
	private SQLiteDatabase database;
	private Context context;

	public ColumnDatabase(Context context) {
		this.context = context;
		openHelper = new ColumnOpenHelper(this.context);
		// The file is opened or created here in the constructor, so onCreate has already run by
		// the time any other method is called.
		database = openHelper.getWritableDatabase();
	}

	private class ColumnOpenHelper extends SQLiteOpenHelper {

		public ColumnOpenHelper(Context context) {
			super(context, "column.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String createColumnsSql = "create table columns (_id integer primary key autoincrement,"
					+ " id text, icon text, name text);";
			db.execSQL(createColumnsSql);
		}

		/**
		 * Left empty, so raising the version number changes no tables unless code is added here.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	/**
	 * The returned cursor belongs to the caller, who must close it.
	 */
	public Cursor rawQuery(String selectSql, String[] selectTerms) {
		return database.rawQuery(selectSql, selectTerms);
	}

	/**
	 * Closing the handle makes every later call on this object fail, so call it last.
	 */
	public void close() {
		database.close();
	}

	public void execSql(String sql) {
		database.execSQL(sql);
	}

	public void execSqlWithArgs(String sql, Object[] args) {
		database.execSQL(sql, args);

	}

}
