/*
 * Creates and migrates the local SQLite file greenpwd.db at schema version 14, which holds
 * password records, messages, feedback and two video tables. onCreate runs every CREATE with IF
 * NOT EXISTS, and most onUpgrade paths end by calling it. Tables an upgrade dropped or lacked are
 * therefore built to the current schema, while tables that still exist are left as they are.
 */
package com.garbelor.greenservice.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Full current table_pwd schema. The 4 to 5 copy inserts by position, so it needs this table
	 * to have exactly one column more than the renamed old one.
	 */
	private String createPwdTableSql = "CREATE TABLE IF NOT EXISTS table_pwd(_id INTEGER PRIMARY KEY AUTOINCREMENT, stripeCode VARCHAR, openPassword VARCHAR, projectName VARCHAR, ownerName VARCHAR, ownerPhone VARCHAR,"
			+ "note TEXT, date VARCHAR, time VARCHAR"
			+ ",province VARCHAR"
			+ ",city VARCHAR"
			+ ",district VARCHAR"
			+ ",street VARCHAR"
			+ ",industry TEXT"
			+",sparebootPwd VARCHAR DEFAULT ''"
			+",identityCode VARCHAR  DEFAULT ''"
			+",verifyStatus VARCHAR DEFAULT ''"
			+",refuseReason VARCHAR  DEFAULT ''"
			+",phone VARCHAR)";
	
	private String createMessageTableSql = "CREATE TABLE IF NOT EXISTS table_message(id VARCHAR PRIMARY KEY ,date VARCHAR,seriesName VARCHAR,readStatus INTEGER,recentMsg INTEGER,msgTitle VARCHAR)";

	private String createVideoPartTableSql = "CREATE TABLE IF NOT EXISTS table_video_part(id VARCHAR PRIMARY KEY ,picUrl VARCHAR,videoUrl VARCHAR,videoName VARCHAR,part VARCHAR)";
	
	private String createVideoDownloadTableSql = "CREATE TABLE IF NOT EXISTS table_video_download(id VARCHAR PRIMARY KEY ,picUrl VARCHAR,videoUrl VARCHAR,videoName VARCHAR,state VARCHAR,fileSize VARCHAR,part VARCHAR)";
	
	/**
	 * This column order (id, date, seriesName, content, videoPath, filePathes, title,
	 * uploadFilePath, barcode) is the order FeedBackDao.insert fills by position.
	 */
	private String createFeedbackTableSql = "CREATE TABLE IF NOT EXISTS table_feedback_info(id INTEGER PRIMARY KEY AUTOINCREMENT,date VARCHAR," +
			"seriesName VARCHAR,content VARCHAR,videoPath VARCHAR,filePathes VARCHAR,title VARCHAR,uploadFilePath VARCHAR,barcode VARCHAR DEFAULT '')";

	private String dropTempPwdTableSql = "DROP TABLE IF EXISTS table_temp_pwd";
	
	public DatabaseHelper(Context context) {
		// Raising this number makes SQLiteOpenHelper call onUpgrade on files created at a lower
		// number.
		super(context, "greenpwd.db", null, 14);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createPwdTableSql);
		db.execSQL(createMessageTableSql);
		db.execSQL(createFeedbackTableSql);
		db.execSQL(createVideoPartTableSql);
		db.execSQL(createVideoDownloadTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Old versions 9 to 12 apply every later column step in turn. For example, 11 → 14 adds
		// the three verification columns, barcode and phone before onCreate.
		if (oldVersion == 4 && newVersion == 5) {
			db.execSQL("alter table table_pwd rename to table_temp_pwd");
			db.execSQL(createPwdTableSql);
			db.execSQL(createVideoPartTableSql);
			db.execSQL("insert into table_pwd select *,'' from table_temp_pwd");
			db.execSQL(dropTempPwdTableSql);
			return;
		} else if(oldVersion >= 9 && oldVersion <= 12){
			if(oldVersion == 9 && newVersion >= 10){
				db.execSQL("ALTER TABLE table_feedback_info ADD uploadFilePath VARCHAR");
			}
			if(oldVersion <= 10 && newVersion>=11 ){
				db.execSQL("ALTER TABLE table_pwd ADD sparebootPwd VARCHAR  DEFAULT '' ");
			}
			if(oldVersion <= 11 && newVersion>=12 ){
				db.execSQL("ALTER TABLE table_pwd ADD identityCode VARCHAR  DEFAULT '' ");
				db.execSQL("ALTER TABLE table_pwd ADD verifyStatus VARCHAR DEFAULT '' ");
				db.execSQL("ALTER TABLE table_pwd ADD refuseReason VARCHAR  DEFAULT '' ");
			}
			if(oldVersion <= 12 && newVersion>=13 ){
				db.execSQL("ALTER TABLE table_feedback_info ADD barcode VARCHAR  DEFAULT '' ");
			}
			// Any start from 9 to 12 reaches this step; 12 → 14 adds only barcode and phone.
			if(newVersion>=14 ){
				db.execSQL("ALTER TABLE table_pwd ADD phone VARCHAR");
			}
		}else {
			// Every other start, such as 13 → 14 or 6 → 14, discards the data in these four
			// tables. table_video_download is not dropped, so its existing shape is kept.
			db.execSQL("DROP TABLE IF EXISTS table_message");
			db.execSQL("DROP TABLE IF EXISTS table_feedback_info");
			db.execSQL("DROP TABLE IF EXISTS table_pwd");
			db.execSQL("DROP TABLE IF EXISTS table_video_part");
		}
		onCreate(db);
	}

}
