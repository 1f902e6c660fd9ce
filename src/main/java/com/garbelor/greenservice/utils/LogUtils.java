/*
 * Wraps android.util.Log. The short and alias methods forward to debug, info or verbose, and every
 * message passes through String.valueOf, so a null msg is logged as the text "null".
 */
package com.garbelor.greenservice.utils;

import android.util.Log;

/**
 * Log output of the app.
 */
public class LogUtils {

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void logInfo(String tag, String msg) {
		info(tag, msg);
	}

	public static void logValue(String tag, String msg) {
		debug(tag, msg);
	}

	/**
	 * This is the only method that logs at error level and passes the Throwable, so its stack
	 * trace is printed.
	 */
	public static void logException(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}

	public static void a(String tag, String msg) {
		debug(tag, msg);
	}

	public static void b(String tag, String msg) {
		info(tag, msg);
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	public static void v(String tag, String msg) {
		verbose(tag, msg);
	}
}
