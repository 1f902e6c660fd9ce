/*
 * Owns repair_service.db at schema version 12 through a private open helper and keeps one writable
 * handle. Callers use it for raw queries, SQL execution and manual transactions. onCreate builds
 * six tables: series, machines, book_types, books, machineBooks and childSeriesBooks. On upgrade,
 * a database older than version 11 has all six tables dropped and rebuilt empty, while any other
 * upgrade rebuilds only series. Callers who call beginTransaction must always pair it with
 * endTransaction, and must call setTransactionSuccessful before it for the work to be kept.
 */
package com.garbelor.greenservice.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 工维所需数据库
 */
public class RepairDatabase {
	private RepairOpenHelper openHelper;
	private SQLiteDatabase database;
	private Context context;

	public RepairDatabase(Context context) {
		this.context = context;
		openHelper = new RepairOpenHelper(this.context);
		database = openHelper.getWritableDatabase();
	}

	private class RepairOpenHelper extends SQLiteOpenHelper {
		/**
		 * Raising this value makes SQLiteOpenHelper run onUpgrade with the stored version as
		 * oldVersion.
		 */
		private static final int DATABASE_VERSION = 12;
		private String dropTempBooksSql = "DROP TABLE IF EXISTS temp_books";

		public RepairOpenHelper(Context context) {
			super(context, "repair_service.db", null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// IF NOT EXISTS lets onUpgrade call onCreate after dropping only some tables; tables
			// that still exist are left as they are.
			String createSeriesSql = "create table IF NOT EXISTS series (_id integer primary key autoincrement, id text, seriesTypeName text,name text);";
			String createMachineSql = "create table IF NOT EXISTS machines (_id integer primary key autoincrement, seriesId text, name text, childSeriesId text, barcode text, id text);";
			String createBookTypeSql = "create table IF NOT EXISTS book_types (_id integer primary key autoincrement, id text, name text);";
			// progress is the only integer column here; every other column in books is text.
			String createBookSql = "create table IF NOT EXISTS books (_id integer primary key autoincrement, id text, bookName text, booktypeId text, booktypeName text, seriesId text, bookFileSize text, "
					+ "versionCode text, download_url text, childSeriesId text, bookZipState text, progress integer,"
					+ " bCanUpdate text, childSeriesName text, doWhatClick text, column text, suffix text,"
					+ "displayName text, bookFileLongSize text, currentBookFileLongSize text, currentBookId text);";
			String createMachineBookSql = "create table IF NOT EXISTS machineBooks (_id integer primary key autoincrement,"
					+ " machineId text, machineBookIdList text);";
			String createChildSeriesBookSql = "create table IF NOT EXISTS childSeriesBooks (_id integer primary key autoincrement,"
					+ " childSeriesId text, childSeriesName text, seriesId text, childSeriesBookIdList text);";
			db.execSQL(createSeriesSql);
			db.execSQL(createMachineSql);
			db.execSQL(createBookTypeSql);
			db.execSQL(createBookSql);
			db.execSQL(createMachineBookSql);
			db.execSQL(createChildSeriesBookSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// From version 10, the five tables here and then series are dropped, and onCreate
			// rebuilds all six empty. From version 11, this block is skipped, so only series is
			// dropped and rebuilt.
			if (oldVersion < 11) {
				String dropMachinesSql = "DROP TABLE IF EXISTS "
						+ "machines";
				String dropBookTypeSql = "DROP TABLE IF EXISTS "
						+ "book_types";
				String dropBookSql = "DROP TABLE IF EXISTS "
						+ "books";
				String dropMachineBookSql = "DROP TABLE IF EXISTS "
						+ "machineBooks";
				String dropChildSeriesBookSql = "DROP TABLE IF EXISTS "
						+ "childSeriesBooks";
				db.execSQL(dropMachinesSql);
				db.execSQL(dropBookTypeSql);
				db.execSQL(dropBookSql);
				db.execSQL(dropMachineBookSql);
				db.execSQL(dropChildSeriesBookSql);
			}
			// This drop runs on every upgrade, so series data never survives a version change.
			String dropSeriesSql = "DROP TABLE IF EXISTS "
					+ "series";
			db.execSQL(dropSeriesSql);
			onCreate(db);

		}

	}

	/**
	 * The caller must close the returned cursor.
	 */
	public Cursor rawQuery(String selectSql, String[] selectTerms) {
		return database.rawQuery(selectSql, selectTerms);
	}

	public void close() {
		database.close();
	}

	/**
	 * Exceptions are logged and swallowed, so the caller cannot tell that the statement failed.
	 */
	public void execSql(String sql) {
		try {
			database.execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Exceptions are swallowed without even a log. Inside a caller's transaction, a failed
	 * statement does not stop the caller from marking the transaction successful.
	 */
	public void execSqlWithArgs(String sql, Object[] args) {
		try {
			database.execSQL(sql, args);
		} catch (Exception ex) {

		}
	}

	/**
	 * Work done through execSql or execSqlWithArgs after this call is committed only if
	 * setTransactionSuccessful runs before endTransaction.
	 */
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
