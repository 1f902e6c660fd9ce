/*
 * Runs once per process start and sets up shared services: a persisted device id, the database
 * helpers, push registration, a crash-log directory and the crash handler. Other components reach
 * the helpers through the getters, so those getters return null until onCreate has run. The static
 * fields are shared across the whole process. onTerminate closes most of the helpers.
 */
package com.garbelor.greenservice.service;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.garbelor.greenservice.database.LocationDatabase;
import com.garbelor.greenservice.database.RepairDatabase;
import com.garbelor.greenservice.database.ColumnDatabase;
import com.garbelor.greenservice.database.EntryDatabase;
import com.garbelor.greenservice.database.ExamDatabase;
import com.garbelor.greenservice.database.FeedbackDatabase;
import com.garbelor.greenservice.database.SearchKeywordDatabase;
import com.garbelor.greenservice.database.TerminalExamDatabase;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.utils.CrashHandler;
import com.garbelor.greenservice.utils.LocationHelper;
import com.garbelor.greenservice.utils.DeviceIdHelper;

import java.io.File;
import java.util.List;

public class HctApplication extends Application {

	/**
	 * Set in onCreate to the application context and stays null before that.
	 */
	static Context context;
	private LocationDatabase locationDatabase;
	private RepairDatabase repairDatabase;
	private ExamDatabase examDatabase;
	private TerminalExamDatabase terminalExamDatabase;
	private SearchKeywordDatabase searchKeywordDatabase;
	private ColumnDatabase columnDatabase;
	private EntryDatabase entryDatabase;
    private FeedbackDatabase feedbackDatabase;

    private LocationHelper locationHelper;
    /**
     * Handle taken from the opened location helper, so it is only usable after onCreate.
     */
    private SQLiteDatabase database;
	/**
	 * TechnicalDataUpdateService sets this to 100 when a book sync succeeds.
	 */
	public static int syncProgress;//数据更新的进度

	/**
	 * Static lists shared across the process; nothing in this class assigns them.
	 */
	public static List<ExamSubEntity> examSubsPrimary;
	public static List<ExamSubEntity> examSubsSecondary;

	public RepairDatabase getRepairDatabase() {
		return this.repairDatabase;
	}

	public ExamDatabase getExamDatabase() {
		return this.examDatabase;
	}

	public TerminalExamDatabase getTerminalExamDatabase() {
		return this.terminalExamDatabase;
	}

	public SearchKeywordDatabase getSearchKeywordDatabase() {
		return this.searchKeywordDatabase;
	}

	public EntryDatabase getEntryDatabase() {
		return this.entryDatabase;
	}

    public FeedbackDatabase getFeedbackDatabase() {
        return feedbackDatabase;
    }

    public LocationHelper getLocationHelper() {
        return this.locationHelper;
    }

    public SQLiteDatabase getDatabase(){
		return this.database;
	}




	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();

		// 初始化UUID
		String uuid_tmp = DeviceIdHelper.getStoredUuid(context);
		// An empty stored id means none has been saved yet. A 12-character random string is then
		// generated and saved, so later launches reuse it.
		if (uuid_tmp.equals("")) {
			uuid_tmp = DeviceIdHelper.randomString(12);
			DeviceIdHelper.saveUuid(context, uuid_tmp);
		}

		// The repair helper is created only if it does not already exist. The other helpers are
		// always created anew.
		if (repairDatabase == null) {
			repairDatabase = new RepairDatabase(this);
		}

		// open() has to run before getDatabase(), because the database handle comes from the
		// opened helper.
		this.locationDatabase = new LocationDatabase(this);
        this.locationDatabase.open();
        this.database = locationDatabase.getDatabase();
        this.examDatabase = new ExamDatabase(this);
		this.terminalExamDatabase = new TerminalExamDatabase(this);
		this.searchKeywordDatabase = new SearchKeywordDatabase(this);
		this.columnDatabase = new ColumnDatabase(this);
		this.entryDatabase = new EntryDatabase(this);
        this.feedbackDatabase = new FeedbackDatabase(this);
        locationHelper = new LocationHelper(getApplicationContext());
	   //JPush推送注册
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);		

		// 临时目录，用于存放崩溃日志
		String sdDir;
		// The log directory goes under external storage when it is mounted, otherwise under the
		// data directory. For example, with external storage at /storage/emulated/0, sdDir ends up
		// as /storage/emulated/0/hct/temp.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			sdDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "hct";
		else
			sdDir = Environment.getDataDirectory().getPath() + "/data/" + "hct";

		sdDir += "/temp";
		
		File file = new File(sdDir);
		// mkdirs also creates any missing parent directories, and its boolean result is ignored
		// here.
		if(!file.exists()){
			file = new File(sdDir);
			file.mkdirs();
		}
		
		// 程序崩溃时的处理
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		crashHandler.setLogDir(sdDir);
		
		
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Android calls onTerminate only in emulated process environments, so on a real device
		// these close calls may never run.
		this.repairDatabase.close();
		this.examDatabase.close();
		this.searchKeywordDatabase.close();
		this.columnDatabase.close();
		this.entryDatabase.close();
        this.feedbackDatabase.close();
		this.terminalExamDatabase.close();
	}

}
