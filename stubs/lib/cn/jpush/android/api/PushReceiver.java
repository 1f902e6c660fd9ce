/*
 * Stand-in for the JPush push SDK (an outside push service that can't be had here): the receiver the manifest
 * declares for the pushed notifications. A push reaches the device as the broadcast ACTION_NOTIFICATION_RECEIVED
 * with the push's extras (EXTRA_NOTIFICATION_TITLE, EXTRA_ALERT, optionally EXTRA_ACTIVITY, EXTRA_ALIAS,
 * EXTRA_TAG). As the real service does, a push addressed to an alias or a tag is shown only on the device that
 * set that alias or tag (setAliasAndTags at login); it is shown as a system notification, and tapping it
 * (ACTION_NOTIFICATION_OPENED) opens the screen the push names, or else the app's launcher screen, with the
 * push's extras.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PushReceiver extends BroadcastReceiver {
	private static final String CHANNEL = "jpush";
	private static int nextId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			if (addressedHere(intent)) {
				notify(context, intent);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			open(context, intent);
		}
	}

	private static boolean addressedHere(Intent push) {
		String alias = push.getStringExtra(JPushInterface.EXTRA_ALIAS);
		String tag = push.getStringExtra(JPushInterface.EXTRA_TAG);
		return (alias == null || alias.equals(JPushInterface.getAlias()))
				&& (tag == null || JPushInterface.getTags().contains(tag));
	}

	private static void notify(Context context, Intent push) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = push.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		if (title == null) {
			title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		}
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(context.getPackageName())
				.setPackage(context.getPackageName()).putExtras(push);
		int id = nextId++;
		PendingIntent tap = PendingIntent.getBroadcast(context, id, opened,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title)
				.setContentText(push.getStringExtra(JPushInterface.EXTRA_ALERT)).setContentIntent(tap).setAutoCancel(true);
		manager.notify(id, builder.build());
	}

	private static void open(Context context, Intent opened) {
		String activity = opened.getStringExtra(JPushInterface.EXTRA_ACTIVITY);
		Intent screen = activity != null ? new Intent().setClassName(context, activity)
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (screen == null) {
			return;
		}
		screen.putExtras(opened);
		screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(screen);
	}
}
