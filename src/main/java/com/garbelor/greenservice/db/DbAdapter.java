/*
 * Opens the repair_service.db database at schema version 12 through an inner SQLiteOpenHelper. It
 * exposes thin pass-through methods for SQL execution, inserts, raw queries and transactions on
 * one shared SQLiteDatabase. On first open the helper creates six tables. On upgrade it drops some
 * or all of them, depending on the old version, and then recreates whatever is missing. The
 * constructor opens the database in writable mode, so the methods can be called right after
 * construction, and close() ends use of this instance.
 */
package com.garbelor.greenservice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @Description: 数据库适配器(用来管理数据库)
 */
public class DbAdapter {
	private Context mContext;
	// 数据库版本
	private static final int DBVERSION = 12;
	// 数据库的名称
	private static final String DATABASE_NAME = "repair_service.db";

	/**
	 * Opened once in the constructor and shared by every method; after close() this instance holds
	 * no other connection.
	 */
	private SQLiteDatabase mDatabase;
	private DBHelper mHelper;
	/* 数据库表格 */
	private static final String CREATE_MACHINE_TABLE_SQL = "create table IF NOT EXISTS machines (_id integer primary key autoincrement, seriesId text, name text, childSeriesId text, barcode text, id text);";
	private static final String CREATE_SERIES_TABLE_SQL = "create table IF NOT EXISTS series (_id integer primary key autoincrement, id text, seriesTypeName text,name text);";
	private static final String CREATE_BOOK_TYPES_TABLE_SQL = "create table IF NOT EXISTS book_types (_id integer primary key autoincrement, id text, name text);";
	private static final String CREATE_CHILD_SERIES_BOOK_LST_TABLE_SQL = "create table IF NOT EXISTS childSeriesBooks (_id integer primary key autoincrement, childSeriesId text, childSeriesName text, seriesId text, childSeriesBookIdList text);";
	private static final String CREATE_MACHINE_BOOK_LST_TABLE_SQL = "create table IF NOT EXISTS machineBooks (_id integer primary key autoincrement, machineId text, machineBookIdList text);";
	private static final String CREATE_BOOKS_TABLE_SQL = "create table IF NOT EXISTS books (_id integer primary key autoincrement, id text, bookName text, booktypeId text, booktypeName text, seriesId text, bookFileSize text, versionCode text, download_url text, childSeriesId text, bookZipState text, progress integer, bCanUpdate text, childSeriesName text, doWhatClick text, column text, suffix text,displayName text, bookFileLongSize text, currentBookFileLongSize text, currentBookId text);";

	public DbAdapter(Context context) {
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
		// Any exception is printed and swallowed, so the caller cannot tell a failed statement
		// from a successful one.
		try {
			this.mDatabase.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行带参数的sql语句
	 * 
	 * @param sql
	 * @param o
	 */
	public void execSQL(String sql, Object[] o) {
		// Exceptions are printed and passed on to the caller, so a failing statement does not
		// return normally.
		try {
			this.mDatabase.execSQL(sql, o);
		} catch (Exception e) {
			e.printStackTrace();
			throw (RuntimeException) e;
		}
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

	/** 开始事务 */
	public void beginTransaction() {
		// Callers must pair this with endTransaction in a finally block. endTransaction commits
		// only if setTransactionSuccessful was called in between; otherwise it rolls back.
		this.mDatabase.beginTransaction();
	}

	/** 设置事务标志为成功 */
	public void setTransactionSuccessful() {
		this.mDatabase.setTransactionSuccessful();
	}

	/** 结束事务 */
	public void endTransaction() {
		this.mDatabase.endTransaction();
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
			db.execSQL(DbAdapter.CREATE_SERIES_TABLE_SQL);// 创建1级分类表
			db.execSQL(DbAdapter.CREATE_MACHINE_TABLE_SQL);// 创建机器型号表
			db.execSQL(DbAdapter.CREATE_BOOK_TYPES_TABLE_SQL);// 创建图书分类表
			db.execSQL(DbAdapter.CREATE_BOOKS_TABLE_SQL);// 创建图书表
			db.execSQL(DbAdapter.CREATE_MACHINE_BOOK_LST_TABLE_SQL);// 创建机器配图表
			db.execSQL(DbAdapter.CREATE_CHILD_SERIES_BOOK_LST_TABLE_SQL);// 二级品牌配图表
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {// 升级表时使用的方法
			// Tables other than series are dropped only when upgrading from a version below 11.
			// From version 11 they keep their rows and their existing columns, because the IF NOT
			// EXISTS creates in onCreate skip tables that already exist. Example: an upgrade from
			// 11 to 12 drops and recreates only series, so books keeps its old schema.
			if (oldVersion < 11) {
				db.execSQL("DROP TABLE IF EXISTS machines");
				db.execSQL("DROP TABLE IF EXISTS book_types");
				db.execSQL("DROP TABLE IF EXISTS books");
				db.execSQL("DROP TABLE IF EXISTS machineBooks");
				db.execSQL("DROP TABLE IF EXISTS childSeriesBooks");
			}
			// series is dropped on every upgrade, so onCreate below rebuilds it empty.
			db.execSQL("DROP TABLE IF EXISTS series");
			onCreate(db);

		}

		private static final String CREATE_TEMP_BOOKS_TABLE_SQL = "alter table books rename to temp_books";
		private String DROP_TEMP_BOOKS_TABLE_SQL = "DROP TABLE IF EXISTS temp_books";
		private static final String INSERT_TEMP_BOOKS_TABLE_DATA_2_BOOKS_TABLE_DB_VERSION_9_SQL = "insert into books select *,'' from temp_books";
		private static final String INSERT_TEMP_BOOKS_TABLE_DATA_2_BOOKS_TABLE_DB_VERSION_12_SQL = "insert into books select *,'','0','0' from temp_books";
	}
}
