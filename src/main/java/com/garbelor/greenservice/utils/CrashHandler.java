/*
 * Replaces the process-wide uncaught exception handler with one shared instance that writes a
 * crash report file and then ends the process. init stores the context and the previous handler.
 * setLogDir supplies the folder; without it the file write fails and the error is only printed. On
 * a crash, the handler logs the throwable on a separate thread and collects the app version and
 * Build fields into deviceInfo. It writes these, plus the stack traces of the exception and its
 * causes, to a time-stamped file, then kills the process.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 * 
 *            需要在应用的入口处调用init()方法，将当前的CrashHandler对象传递给系统。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
  /** CrashHandler实例 */
  private static CrashHandler instance = new CrashHandler();

  /** 系统默认的UncaughtException处理类 */
  private Thread.UncaughtExceptionHandler defaultHandler;

  /** 程序的Context对象 */
  private Context context;

  /** 用来存储设备信息 */
  private HashMap<String, String> deviceInfo = new HashMap<String, String>();

  /** 用于格式化日期,作为日志文件名的一部分 */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH-mm-ss");

  /**
   * Folder for the crash files. Only the last folder level is created if missing, because mkdir is
   * used.
   */
  private String logDir;

  /** 保证只有一个CrashHandler实例 */
  private CrashHandler()
  {
  }

  /** 获取CrashHandler实例 ,单例模式 */
  public static CrashHandler getInstance()
  {
    return instance;
  }

  /**
   * 初始化
   */
  public void init(Context context)
  {
    this.context = context;
    // The previous handler is kept so that uncaughtException can hand off to it.
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    // 设置该CrashHandler为程序的默认处理器
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  public void setLogDir(String dir)
  {
    this.logDir = dir;
  }

  /**
   * 当UncaughtException发生时会转入该重写的方法来处理
   */
  @Override
  public void uncaughtException(Thread thread, final Throwable ex)
  {
	  
	  // Logging runs on its own thread, so the report writing below does not wait for it.
	  new Thread(new Runnable() {
		@Override
		public void run() {
			LogUtils.logException("CrashInfo", ex.getMessage(), ex);
		}
	}).start();

    Thread.UncaughtExceptionHandler handler;
	// handleException returns false only for a null throwable, so the previous handler runs only
	// in that case. Otherwise a one-second sleep gives the logging thread time before the process
	// is killed.
	if (!handleException(ex) && (handler = defaultHandler) != null) {
		// 如果用户没有处理则让系统默认的异常处理器来处理
		handler.uncaughtException(thread, ex);
	} else {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	// 退出程序
	android.os.Process.killProcess(android.os.Process.myPid());
	System.exit(1);
  }

  /**
   * 自定义错误处理,收集设备信息并保存错误报告.
   * 
   * @return true:如果处理了该异常信息;否则返回false.
   */
  public boolean handleException(Throwable ex)
  {
    if (ex == null) {
      return false;
    }

    // Starts a thread with its own message loop, which keeps running until the process is killed.
    new Thread(new Runnable() {
      @Override
      public void run()
      {
        Looper.prepare();
        Looper.loop();
      }
    }).start();

    // 收集手机设备信息
    collectDeviceInfo();
    // 保存错误报告文件
    saveCrashInfo(ex);

    return true;
  }

  /**
   * 收集设备参数信息
   */
  private void collectDeviceInfo()
  {
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
      if (pi != null) {
        String versionName = pi.versionName == null ? "null" : pi.versionName;
        String versionCode = pi.versionCode + "";
        deviceInfo.put("versionName", versionName);
        deviceInfo.put("versionCode", versionCode);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Each declared field of Build is read by reflection and stored under its field name. A field
    // whose read throws an access or argument error is skipped.
    Field[] fields = Build.class.getDeclaredFields();
    for (Field field : fields) {
      try {
        field.setAccessible(true);
        deviceInfo.put(field.getName(), field.get("").toString());
        LogUtils.log("CrashInfo", field.getName() + ":" + field.get(""));
      } catch (IllegalArgumentException ex) {
        ex.printStackTrace();
      } catch (IllegalAccessException ex) {
        ex.printStackTrace();
      }
    }
  }

  private void saveCrashInfo(Throwable ex)
  {
    // Report layout: one key=value line per collected entry, in HashMap order, then the stack
    // trace of ex, then the trace of each cause.
    StringBuffer sb = new StringBuffer();
    for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
      sb.append(entry.getKey() + "=" + entry.getValue() + "\r\n");
    }

    StringWriter writer = new StringWriter();
    PrintWriter printWriter = new PrintWriter(writer);
    ex.printStackTrace(printWriter);
    Throwable cause = ex.getCause();
    while (cause != null) {
      cause.printStackTrace(printWriter);
      printWriter.append("\r\n");
      cause = cause.getCause();
    }
    printWriter.close();

    sb.append(writer.toString());

    String time = dateFormat.format(new Date());
    // The timestamp in the name keeps reports written in different seconds apart.
    String fileName = "CrashLog-" + time + ".log";

    try {
      File dir = new File(logDir);

      if (!dir.exists()) {
        dir.mkdir();
      }

      FileOutputStream fos = new FileOutputStream(dir + "/" + fileName);
      fos.write(sb.toString().getBytes());
      fos.close();
    } catch (Exception ex2) {
      ex2.printStackTrace();
    }
  }

}
