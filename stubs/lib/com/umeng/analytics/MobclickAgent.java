/*
 * Stand-in for the Umeng analytics SDK (an outside analytics service): events and page times are written to the log only.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.v(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.v(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.v(TAG, "event " + eventId);
	}

	/**
	 * The attribute map is ignored here, and only the event id and value reach the log. The SDK
	 * records the map with the event as its attributes.
	 */
	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
		Log.v(TAG, "event " + eventId + " value " + value);
	}
}
