/*
 * Uses the same layout as the exam store but in its own file, terminalexamine.db. TerminalExamSub
 * question rows join TerminalExamPaper rows by paperId. One writable handle, opened in the
 * constructor, is shared by the query and exec wrappers and by getDatabase, and stays valid only
 * until close.
 */
package com.garbelor.greenservice.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TerminalExamDatabase {
	private TerminalExamDbHelper helper;
	private Context context;
	private SQLiteDatabase database;
	
	public TerminalExamDatabase(Context context) {
		this.context = context;
		helper = new TerminalExamDbHelper(this.context);
		database = helper.getWritableDatabase();
	}
	
	private class TerminalExamDbHelper extends SQLiteOpenHelper {

		public TerminalExamDbHelper(Context context) {
			// At version 2, an older file is upgraded by dropping both tables and calling onCreate
			// again, which discards every stored paper and answer.
			super(context, "terminalexamine.db", null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table TerminalExamSub (_id integer primary key autoincrement, id text, createTime text, analyze text, point text, remark text, name text,answer text,type text,option text,inputAnswer text,paperId text);");
			db.execSQL("create table TerminalExamPaper (_id integer primary key autoincrement, id text, createTime text, name text,remark text,score text, passScore text, personId text, isPass text);");
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS TerminalExamSub");
			db.execSQL("DROP TABLE IF EXISTS TerminalExamPaper");
			onCreate(db);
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
	 * Values in args bind in order to the ? placeholders, so callers pass them here instead of
	 * joining them into sql.
	 */
	public void execSqlWithArgs(String sql, Object[] args) {
		database.execSQL(sql, args);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

}
