/*
 * Wraps one writable SQLite handle on entry.db, which holds entry titles linked by parentId and
 * level and entry contents keyed by entryTitleId, both tagged with bookId. Writes are batched as
 * prepare, then any number of execSql calls, then finish, then reset. If reset runs without
 * finish, SQLite rolls every write in the batch back.
 */
package com.garbelor.greenservice.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EntryDatabase {
	private EntryDbHelper helper;
	private Context context;
	private SQLiteDatabase database;
	
	public EntryDatabase(Context context) {
		super();
		this.context = context;
		helper = new EntryDbHelper(this.context);
		// Opening the handle here runs onCreate the first time, so both tables exist before any
		// other method is called.
		database = helper.getWritableDatabase();
	}
	
	private class EntryDbHelper extends SQLiteOpenHelper {

		public EntryDbHelper(Context context) {
			super(context, "entry.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table entryTitleList (_id integer primary key autoincrement, id text, parentId text, level text, bookId text, titleContents text);");
			db.execSQL("create table entryList (_id integer primary key autoincrement, entryTitleId text, bookId text, contents text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	public void prepare() {
		database.beginTransaction();
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return database.rawQuery(sql, selectionArgs);
	}

	public void close() {
		database.close();
		
	}

	public void execSql(String sql,Object[] obj) {
		database.execSQL(sql, obj);
		
	}

	/**
	 * This only marks the transaction as successful. Nothing is committed until reset ends the
	 * transaction.
	 */
	public void finish() {
		database.setTransactionSuccessful();
	}

	public void reset() {
		database.endTransaction();
	}

}
