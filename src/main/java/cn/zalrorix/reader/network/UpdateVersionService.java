/*
 * Downloads an apk named by the intent's data URI on a background thread and refreshes a progress
 * notification from the main thread. It then replaces that notification with a finished or failed
 * one and, on success, opens the installer. onStartCommand checks each request and rejects a URL
 * already in downloadingUrls; startDownload adds the URL and the finish handler removes it.
 * stopIfIdle ends the service only when that set is empty. The proxy address from the last intent
 * that carried one is used by every later download.
 */
package cn.zalrorix.reader.network;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.zalrorix.zlibrary.core.network.NetworkRequest;
import cn.zalrorix.zlibrary.core.network.NetworkRequestRunner;
import cn.zalrorix.zlibrary.core.network.ZLNetworkException;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.BookListEntity;
import com.mato.sdk.proxy.Address;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载安装包（DownloadLauncher.startUpdateDownload、Util.dowloadApk启动）。intent的data为apk地址，extras与
 * BookDownloaderService相同：ShowNotifications、Title、address.host/address.port（代理）。
 * 下载时通知栏显示进度，下载完成后打开安装界面，点击完成的通知也可再次安装。
 */
public class UpdateVersionService extends Service {
	/**
	 * MIME type that createInstallIntent pairs with the file URI so the system picks the package
	 * installer.
	 */
	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	/**
	 * Replaced by any start intent with a non-empty host and never cleared, so a later intent
	 * without a host still uses the earlier proxy; while it is null, execute() is passed null.
	 */
	private Address proxyAddress;
	/**
	 * URLs whose download has started but not yet reported a result; it decides both duplicate
	 * rejection and whether the service may stop.
	 */
	private final Set<String> downloadingUrls = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without a URI there is nothing to download; stopIfIdle still lets the service end if no
		// other download is running.
		final Uri uri = intent == null ? null : intent.getData();
		if (uri == null) {
			stopIfIdle();
			return START_NOT_STICKY;
		}
		final String url = uri.toString();
		// Bit flags: 1 shows a toast when a download starts, 2 shows one when the URL is already
		// downloading; for example 3 shows both, and the default 0 shows neither.
		final int showNotifications =
				intent.getIntExtra("org.geometerplus.android.fbreader.network.ShowNotifications", 0);
		String ip = intent.getStringExtra("address.host");
		if (!TextUtils.isEmpty(ip)) {
			// The port defaults to 8123 when the extra is absent.
			proxyAddress = new Address(ip, intent.getIntExtra("address.port", 8123));
		}
		// A duplicate returns without calling stopIfIdle; the set is non-empty, and the running
		// download's finish handler will stop the service later.
		if (downloadingUrls.contains(url)) {
			if ((showNotifications & 2) != 0) {
				Toast.makeText(getApplicationContext(), getString(R.string.already_downloading), Toast.LENGTH_SHORT).show();
			}
			return START_NOT_STICKY;
		}
		final String fileName = BookListEntity.BookEntity.makeBookFileName(url, "apk", getApplicationContext());
		// A null name means no target path could be made, so the request is dropped.
		if (fileName == null) {
			stopIfIdle();
			return START_NOT_STICKY;
		}
		final File file = new File(fileName);
		final File dir = file.getParentFile();
		// Aborts only when the directory is missing and mkdirs cannot create it; the message's %s
		// is replaced with the directory path.
		if (!dir.exists() && !dir.mkdirs()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.cannot_create_directory).replace("%s", dir.getPath()), Toast.LENGTH_SHORT).show();
			stopIfIdle();
			return START_NOT_STICKY;
		}
		String title = intent.getStringExtra("org.geometerplus.android.fbreader.network.Title");
		if (title == null || title.length() == 0) {
			// Falls back to the file name so the notification always has a title.
			title = file.getName();
		}
		if ((showNotifications & 1) != 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.downloading_started), Toast.LENGTH_SHORT).show();
		}
		startDownload(url, file, title);
		// START_NOT_STICKY: if the process is killed mid-download, the system does not restart the
		// service to resume it.
		return START_NOT_STICKY;
	}

	/**
	 * Runs on the main thread. It registers the URL, posts an indeterminate notification, builds
	 * two Handlers on this thread's Looper and hands a NetworkRequest to a new thread. One
	 * notificationId serves the progress notification, the final notification and the install
	 * PendingIntent's request code.
	 */
	private void startDownload(final String url, final File file, final String title) {
		// Added before the thread starts, so a repeated intent for this URL arriving meanwhile is
		// rejected.
		downloadingUrls.add(url);
		final int notificationId = IdGenerator.getInstance().nextId();
		final NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// On API 26+ the channel must exist before notify; creating it again with the same id is
		// allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(createChannel());
		}
		final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notification);
		contentView.setTextViewText(R.id.download_notification_title, title);
		contentView.setTextViewText(R.id.download_notification_progress_text, "");
		// The bar stays indeterminate until the first percentage arrives.
		contentView.setProgressBar(R.id.download_notification_progress_bar, 100, 0, true);
		// Wraps an empty Intent, so the ongoing notification has a content intent without opening
		// any particular screen.
		final PendingIntent progressIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		notificationManager.notify(notificationId, createNotification(title, null, contentView, progressIntent, true));

		// 进度（-1为未知长度）在主线程更新通知
		final Handler progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what < 0) {
					contentView.setTextViewText(R.id.download_notification_progress_text, "");
					contentView.setProgressBar(R.id.download_notification_progress_bar, 100, 0, true);
				} else {
					contentView.setTextViewText(R.id.download_notification_progress_text, msg.what + "%");
					contentView.setProgressBar(R.id.download_notification_progress_bar, 100, msg.what, false);
				}
				// The same RemoteViews is changed in place, and a rebuilt notification is posted
				// under the same id, replacing the previous one.
				notificationManager.notify(notificationId, createNotification(title, null, contentView, progressIntent, true));
			}
		};
		// 1 下载成功，0 失败
		final Handler finishHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				downloadingUrls.remove(url);
				// The ongoing notification is cancelled before a non-ongoing one is posted under
				// the same id, so the result can be dismissed and is auto-cancelled on tap.
				notificationManager.cancel(notificationId);
				if (msg.what == 1) {
					Intent installIntent = createInstallIntent(file);
					// Using notificationId as the request code together with FLAG_CANCEL_CURRENT
					// gives each finished download its own install PendingIntent instead of
					// sharing one.
					notificationManager.notify(notificationId, createNotification(title,
							getString(R.string.content_success), null,
							PendingIntent.getActivity(UpdateVersionService.this, notificationId, installIntent,
									PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE), false));
					// If launching the installer throws, the error is only printed; tapping the
					// notification can still start the install.
					try {
						startActivity(installIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					notificationManager.notify(notificationId, createNotification(title,
							getString(R.string.content_error), null,
							PendingIntent.getActivity(UpdateVersionService.this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE), false));
				}
				// Stops the service only if no other URL is still downloading.
				stopIfIdle();
			}
		};
		final NetworkRequest request = new NetworkRequest(url, null, null) {
			@Override
			public void handleStream(InputStream inputStream, int contentLength) throws ZLNetworkException, IOException {
				// 8 KB buffer; progress messages are limited to at most one every 2 seconds.
				final byte[] buffer = new byte[8192];
				long nextUpdateTime = System.currentTimeMillis() + 2000;
				int size = 0;
				if (contentLength <= 0) {
					// With unknown length, a single -1 keeps the bar indeterminate, and the check
					// in the loop sends no percentages afterwards.
					progressHandler.sendEmptyMessage(-1);
				}
				final OutputStream outputStream;
				try {
					outputStream = new FileOutputStream(file);
				} catch (IOException e) {
					// The failure to open the file becomes the library exception, with the message
					// "Couldn't create file <path>".
					throw new ZLNetworkException("couldntCreateFileMessage", file.getPath());
				}
				try {
					int len;
					while ((len = inputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, len);
						size += len;
						if (contentLength > 0 && System.currentTimeMillis() > nextUpdateTime) {
							nextUpdateTime = System.currentTimeMillis() + 2000;
							// Float arithmetic avoids overflowing int size*100; for example,
							// 3,000,000 of 12,000,000 bytes gives 3e6*100/1.2e7 = 25.
							progressHandler.sendEmptyMessage((int) (size * 100f / contentLength));
						}
					}
				} finally {
					// Closed even when a read or write throws, so the file handle is released
					// before the thread reports its result.
					outputStream.close();
				}
			}
		};
		// Only ZLNetworkException is caught; it deletes the partial file and reports 0, and a
		// normal return reports 1.
		new Thread(new Runnable() {
			public void run() {
				boolean success = false;
				try {
					NetworkRequestRunner.getInstance().execute(request, proxyAddress);
					success = true;
				} catch (ZLNetworkException e) {
					e.printStackTrace();
					// Deleting the partial file keeps a failed download from being offered for
					// install.
					file.delete();
				}
				finishHandler.sendEmptyMessage(success ? 1 : 0);
			}
		}).start();
	}

	/**
	 * 安装界面，文件以file://交给安装程序
	 */
	private Intent createInstallIntent(File file) {
		// NEW_TASK is required because startActivity is called from a Service context, which has
		// no task of its own.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, APK_MIME_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * ongoing selects the download icon, a notification that cannot be swiped away and no
	 * auto-cancel; otherwise it uses the done icon and auto-cancels on tap. A null text or
	 * contentView is simply not set.
	 */
	private Notification createNotification(String title, String text, RemoteViews contentView,
			PendingIntent contentIntent, boolean ongoing) {
		// On API 26+ the builder needs the channel id created in createChannel; the two strings
		// must match.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(getApplicationContext(), "MyService")
				: new Notification.Builder(getApplicationContext());
		builder.setContentTitle(title)
				.setSmallIcon(ongoing ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
				.setContentIntent(contentIntent)
				.setOngoing(ongoing)
				.setAutoCancel(!ongoing);
		if (text != null) {
			builder.setContentText(text);
		}
		if (contentView != null) {
			builder.setContent(contentView);
		}
		return builder.build();
	}

	private NotificationChannel createChannel() {
		// Low importance shows the notification without sound; VideoDownloaderService creates the
		// same id and name, so both services post to one channel.
		return new NotificationChannel("MyService", "my-service", NotificationManager.IMPORTANCE_LOW);
	}

	private void stopIfIdle() {
		// Unlike the video service, there is no start counter here: the set alone decides when to
		// stop.
		if (downloadingUrls.isEmpty()) {
			stopSelf();
		}
	}
}
