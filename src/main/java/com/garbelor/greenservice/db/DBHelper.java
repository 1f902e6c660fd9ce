/*
 * Creates and migrates the SQLite database greenpwd.db at version 12 through the Android
 * open-helper callbacks. onCreate runs five CREATE TABLE IF NOT EXISTS statements, so running it
 * again creates only tables that are missing. onUpgrade takes one of three paths: it rebuilds
 * table_pwd for the 4-to-5 case, adds columns step by step when the old version is 9 to 11, or
 * drops four tables. The last two paths finish by calling onCreate to restore whatever is absent.
 */
package com.garbelor.greenservice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 提供一个相对集中的SQLITE的DB 建表操作类
 * 
 */
public class DBHelper extends SQLiteOpenHelper {

	/** 数据库名:greenpwd.db */
	private static final String DATABASE_NAME = "greenpwd.db";
	/** 数据库版本号:12 */
	private static final int DATABASE_VERSION = 12;

	/** 帐户表名:table_pwd */
	private static final String TABLE_PWD = "table_pwd";
	/** 帐户表名:table_temp_pwd */
	private static final String TABLE_TEMP_PWD = "table_temp_pwd";
	/** 消息表名table_message */
	private static final String TABLE_MESSAGE = "table_message";
	/** 固定表名table_feedback_img */
	private static final String TABLE_FEEDBACK_IMG = "table_feedback_img";
	/** 固定表名table_feedback_info */
	private static final String TABLE_FEEDBACK_INFO = "table_feedback_info";
	/**固定表名table_base_data*/
	private static final String TABLE_BASE_DATA = "table_base_data";
	/**固定表名table_video_part*/
	private static final String TABLE_VIDEO_PART= "table_video_part";
	/**固定表名table_video_download*/
	private static final String TABLE_VIDEO_DOWNLOAD= "table_video_download";
	
	
	/** 创建帐户表:table_pwd */
	private String CREATE_TABLE_PWD = "CREATE TABLE IF NOT EXISTS " + TABLE_PWD
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, stripeCode VARCHAR, openPassword VARCHAR, projectName VARCHAR, "
			+ "ownerName VARCHAR, ownerPhone VARCHAR," + "note TEXT, date VARCHAR, time VARCHAR,"
			+ "province VARCHAR,city VARCHAR,district VARCHAR,street VARCHAR,industry TEXT,sparebootPwd VARCHAR " +
			"DEFAULT '',identityCode VARCHAR  DEFAULT '',verifyStatus VARCHAR DEFAULT '',refuseReason VARCHAR  DEFAULT '')";
	/** 将帐户表table_pwd改名为临时表table_temp_pwd */
	private static final String CREATE_TEMP_PWD_TABLE_SQL = "alter table " + TABLE_PWD + " rename to "
			+ TABLE_TEMP_PWD;

	/** 数据导入:将表table_temp_pwd中数据导入到table_pwd中 */
	private static final String INSERT_TEMP_PWD_TABLE_DATA_2_PWD_TABLE_SQL = "insert into " + TABLE_PWD
			+ " select *,'' from " + TABLE_TEMP_PWD;
	/** 删除表table_temp_pwd */
	private String DROP_TEMP_PWD_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_TEMP_PWD;

	/** 创建消息表:table_message */
	private String CRETATE_TABLE_MESSAGE = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE
			+ "(id VARCHAR PRIMARY KEY ," + "date VARCHAR,seriesName VARCHAR,readStatus INTEGER,recentMsg INTEGER,msgTitle VARCHAR)";
	/**创建视频库表table_video_part*/
	private String CREATE_TABLE_VIDEOPART=
			"CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO_PART+ "(id VARCHAR PRIMARY KEY ,"
					            +"picUrl VARCHAR,videoUrl VARCHAR,videoName VARCHAR,part VARCHAR)";

    /**创建下载视频库表table_video_download*/
	private String CREATE_TABLE_VIDEO_DOWNLOAD=
			"CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO_DOWNLOAD+ "(id VARCHAR PRIMARY KEY ,"
                                   +"picUrl VARCHAR,videoUrl VARCHAR,videoName VARCHAR,state VARCHAR,fileSize VARCHAR,part VARCHAR)";
    
	
	/** 创建投诉反馈表:table_feedback_info */
	private String CRETATE_TABLE_FEEDBACK_INFO = "CREATE TABLE IF NOT EXISTS " + TABLE_FEEDBACK_INFO
            +"(id INTEGER PRIMARY KEY AUTOINCREMENT,"+ "date VARCHAR,seriesName VARCHAR,content VARCHAR,videoPath VARCHAR,filePathes VARCHAR,title VARCHAR," +
            "uploadFilePath VARCHAR)";

	/**
	 * The framework calls onCreate when the database is first created and onUpgrade when the
	 * stored version is lower than DATABASE_VERSION.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * IF NOT EXISTS turns each statement into a no-op for a table that is already present, which
	 * onUpgrade relies on when it calls this method.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_PWD);
		db.execSQL(CRETATE_TABLE_MESSAGE);
		db.execSQL(CRETATE_TABLE_FEEDBACK_INFO);
		db.execSQL(CREATE_TABLE_VIDEOPART);
		db.execSQL(CREATE_TABLE_VIDEO_DOWNLOAD);
	}

	/**
	 * The first branch runs only for an upgrade from exactly 4 to 5. For example, an upgrade from
	 * 10 to 12 skips the uploadFilePath step because 10 > 9, adds sparebootPwd, then adds
	 * identityCode, verifyStatus and refuseReason. Any other old version, such as 8, drops four
	 * tables for onCreate to recreate empty; table_video_download is not dropped and keeps its
	 * rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 如果版本从4升级到5，扩展用户表字段
		if (oldVersion == 4 && newVersion == 5) {
			// 1. 将表table_pwd改名
			db.execSQL(CREATE_TEMP_PWD_TABLE_SQL);
			// 2. 创建新表
			db.execSQL(CREATE_TABLE_PWD);
			// This branch never reaches onCreate, so the video part table is created here. The
			// copy below uses select *, '' and therefore needs the new table_pwd to have exactly
			// one more column than the renamed table.
			db.execSQL(CREATE_TABLE_VIDEOPART);
			// 3. 从改名后的表中取出老用户到新用户表
			db.execSQL(INSERT_TEMP_PWD_TABLE_DATA_2_PWD_TABLE_SQL);
			// 4. 删除改名后的表
			db.execSQL(DROP_TEMP_PWD_TABLE_SQL);
		} else {
			// Versions 9 to 11 run every step from oldVersion up to newVersion, in order.
			// Each step performs only its own change.
			if (oldVersion >= 9 && oldVersion <= 11) {
			// Each step tests the range it spans, so starting at 9 runs all three steps and
			// starting at 11 runs only the last.
			if (oldVersion <= 9 && newVersion >= 10) {
				db.execSQL("ALTER TABLE table_feedback_info ADD uploadFilePath VARCHAR");
			}
			if (oldVersion <= 10 && newVersion >= 11) {
				db.execSQL("ALTER TABLE table_pwd ADD sparebootPwd VARCHAR  DEFAULT '' ");//增加了远程开机密码
			}
			if (oldVersion <= 11 && newVersion >= 12) {
				// The empty-string defaults match those that CREATE_TABLE_PWD declares for new
				// installs.
				db.execSQL("ALTER TABLE table_pwd ADD identityCode VARCHAR  DEFAULT '' ");
				db.execSQL("ALTER TABLE table_pwd ADD verifyStatus VARCHAR DEFAULT '' ");
				db.execSQL("ALTER TABLE table_pwd ADD refuseReason VARCHAR  DEFAULT '' ");
			}
			} else {
				// All stored accounts, messages, feedback and video parts are lost on this path,
				// because onCreate recreates these tables empty.
				db.execSQL("DROP TABLE IF EXISTS table_message"); // 清除消息表
				db.execSQL("DROP TABLE IF EXISTS table_feedback_info"); // 清除投诉反馈表
				db.execSQL("DROP TABLE IF EXISTS table_pwd"); // 帐号信息表
				db.execSQL("DROP TABLE IF EXISTS table_video_part"); // 视频库表
			}
			// Recreates every table dropped above. After the column-adding steps, existing tables
			// are left unchanged.
			onCreate(db);
		}
	}
}
