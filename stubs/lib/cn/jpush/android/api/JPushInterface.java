/*
 * Stand-in for the JPush push SDK (an outside push service that can't be had here). It keeps the alias and tags
 * that the app sets at login (a push addressed to an alias or tag reaches only this device's); nothing is sent to a
 * push server. Pushes are delivered by PushReceiver.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	/** A push reaches the device / the user taps its notification (PushReceiver). */
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** Of the stand-in: the screen (class name) a push opens, else the launcher screen; the alias or tag it is for. */
	public static final String EXTRA_ACTIVITY = "cn.jpush.android.standin.ACTIVITY";
	public static final String EXTRA_ALIAS = "cn.jpush.android.standin.ALIAS";
	public static final String EXTRA_TAG = "cn.jpush.android.standin.TAG";

	private static String alias;
	private static Set<String> tags = Collections.emptySet();

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Does nothing in this stub; the JPush SDK's init starts its push service and connects it to
	 * the push server.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags, TagAliasCallback callback) {
		alias = newAlias;
		tags = newTags == null ? Collections.<String>emptySet() : new HashSet<String>(newTags);
		if (callback != null) {
			// Always code 0 and called at once in this stub; JPush calls back later, once its
			// server answers, and can report a failure code.
			callback.gotResult(0, alias, tags);
		}
	}

	public static String getAlias() {
		return alias;
	}

	public static Set<String> getTags() {
		return tags;
	}
}
