/*
 * Opens examine.db at schema version 2 through an inner SQLiteOpenHelper that holds an
 * exam-question table and an exam-paper table. It passes SQL, inserts and raw queries straight to
 * one writable SQLiteDatabase opened in the constructor. Exceptions from these calls reach the
 * caller unchanged. Any version upgrade drops both tables and recreates them empty.
 */
package com.garbelor.greenservice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbExamAdapter {
	private Context mContext;
	// 数据库版本
	private static final int DBVERSION = 2;
	// 数据库的名称
	private static final String DATABASE_NAME = "examine.db";

	private SQLiteDatabase mDatabase;
	private DBHelper mHelper;
	/* 数据库表格 */

	private static final String CREATE_KNOWLEDGE_TABLE_SQL = "create table ExamSub (_id integer primary key autoincrement, id text, createTime text, analyze text, point text, remark text, name text,answer text,type text,option text,inputAnswer text,paperId text);";
	private static final String CREATE_EXAM_PAPER_TABLE_SQL = "create table ExamPaper (_id integer primary key autoincrement, id text, createTime text, name text,remark text,score text, passScore text, personId text, isPass text);";

	/**
	 * 构造函数
	 */
	public DbExamAdapter(Context context) {
		this.mContext = context;
		this.mHelper = new DBHelper(this.mContext);
		this.mDatabase = this.mHelper.getWritableDatabase();
	}

	/**
	 * 执行sql语句
	 * 
	 * @param sql
	 */
	public void execSQL(String sql) {
		this.mDatabase.execSQL(sql);
	}

	/**
	 * 执行带参数的sql语句
	 * 
	 * @param sql
	 * @param o
	 */
	public void execSQL(String sql, Object[] o) {
		this.mDatabase.execSQL(sql, o);
	}

	/** 插入数据 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return this.mDatabase.insert(table, nullColumnHack, values);
	}

	/** 根据指定条件查询记录并返回Cursor */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return this.mDatabase.rawQuery(sql, selectionArgs);
	}

	/** 关闭数据库连接 */
	public void close() {
		this.mDatabase.close();
	}

	/** 取得数据库对象 */
	public SQLiteDatabase getDatabase() {
		return this.mDatabase;
	}

	/**
	 * 数据库帮助类 创建数据库
	 * 
	 */
	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DBVERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {// 创建表时调用该方法，执行创建表语句
			// These creates have no IF NOT EXISTS, so they succeed only when the tables are
			// absent, which holds on first creation and after onUpgrade drops them.
			db.execSQL(DbExamAdapter.CREATE_KNOWLEDGE_TABLE_SQL);// 创建试题表
			db.execSQL(DbExamAdapter.CREATE_EXAM_PAPER_TABLE_SQL);// 创建试卷表
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {// 升级表时使用的方法
			// Both tables are dropped before onCreate runs, whatever the old version, so an
			// upgrade discards every stored question and paper.
			db.execSQL("DROP TABLE IF EXISTS ExamSub");
			db.execSQL("DROP TABLE IF EXISTS ExamPaper");
			onCreate(db);
		}
	}
}
