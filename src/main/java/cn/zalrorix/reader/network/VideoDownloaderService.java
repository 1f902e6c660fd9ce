/*
 * Downloads video parts to files, at most three at a time, queueing the rest in waitingParts.
 * onStart checks each request and then starts a download or queues it. Each download runs on a
 * low-priority thread and reports progress and its result through two main-thread Handlers. The
 * finish handler stores success in the database, broadcasts, swaps the notification and starts the
 * next queued part. A cancel only adds the URL to cancelledUrls, which the read loop checks;
 * activeServiceCount pairs each onStart with one stopIfIdle.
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
import android.os.Binder;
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
import com.garbelor.greenservice.database.VideoDownloadDao;
import com.garbelor.greenservice.model.VideoTypeEntity.VideoDetailEntity.VideoPartEntity;
import com.garbelor.greenservice.utils.LogUtils;
import com.mato.sdk.proxy.Address;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 视频分段下载服务（BookDownloaderService的视频版）。
 * 启动: DownloadLauncher.launchVideoDownloadService / Util.doDownload，data为videoUrl，"BookEntity"为VideoPartEntity；
 * 文件保存到VideoPartEntity.makeVideoFileName；进度以广播"cn.zalrorix.intent.action.videoshelf.download.update"发出
 * （progress: -1等待，0-98下载中，100完成，0失败）；完成后在table_video_download记下"book.zip.state.download.done"；
 * 绑定（VideoDownloadActivity）后可按地址取消下载。最多同时下载3个，其余排队。
 */
public class VideoDownloaderService extends Service {
	/**
	 * Compared with downloadingUrls.size() both in onStart and when a download finishes.
	 */
	private static final int MAX_DOWNLOADING_COUNT = 3;

	/**
	 * Shared by all downloads; replaced by any intent that has a host, kept otherwise.
	 */
	private Address proxyAddress;

	/**
	 * onStart次数减去stopIfIdle次数，回到0时服务停止。
	 */
	private volatile int activeServiceCount;

	/**
	 * 正在下载的地址。
	 */
	private Set<String> downloadingUrls = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * 已取消、还在下载的地址，下载循环每次读之前检查。
	 */
	private Set<String> cancelledUrls = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * 等待下载的分段，先进先出。
	 */
	private List<VideoPartEntity> waitingParts = Collections.synchronizedList(new ArrayList<VideoPartEntity>());
	/**
	 * Ids of progress notifications still showing, kept so onDestroy can cancel them; a plain
	 * HashSet, since only the main thread touches it.
	 */
	private Set<Integer> notificationIds = new HashSet<Integer>();

	/**
	 * 绑定者（VideoDownloaderConnection）拿到的接口。
	 */
	public class VideoDownloadBinder extends Binder {

		/**
		 * 取消该地址的下载：正在下载的在下一次读时停止，排队的直接移出队列。都不在时返回false。
		 */
		public boolean cancelDownload(String url) {
			// A running URL is only marked here; its thread stops before its next read, and the
			// finish handler cleans up.
			if (downloadingUrls.contains(url)) {
				cancelledUrls.add(url);
				return true;
			}
			// The lock is held while iterating so other threads cannot change the list midway;
			// only the first queued part with this URL is removed.
			synchronized (waitingParts) {
				Iterator<VideoPartEntity> iterator = waitingParts.iterator();
				while (iterator.hasNext()) {
					if (iterator.next().videoUrl.equals(url)) {
						iterator.remove();
						return true;
					}
				}
			}
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, and all binders act on this service's shared sets and
		// queue.
		return new VideoDownloadBinder();
	}

	public NotificationChannel createChannel() {
		// Same id and name as in UpdateVersionService, so both post to one channel.
		return new NotificationChannel("MyService", "my-service", NotificationManager.IMPORTANCE_LOW);
	}

	/**
	 * requestCode is the notification id, so each notification gets its own PendingIntent.
	 */
	private PendingIntent createEmptyIntent(int requestCode) {
		return PendingIntent.getActivity(this, requestCode, new Intent(), PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Builds the ongoing notification whose contentView the progress handler later changes and
	 * posts again; the bar starts indeterminate.
	 */
	private Notification createProgressNotification(final String title, final int notificationId) {
		final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notification);
		contentView.setTextViewText(R.id.download_notification_title, title);
		contentView.setTextViewText(R.id.download_notification_progress_text, "");
		contentView.setProgressBar(R.id.download_notification_progress_bar, 100, 0, true);
		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notification = new Notification.Builder(getApplicationContext(), "MyService")
					.setContentTitle(title)
					.setCustomContentView(contentView)
					.setCategory(Notification.CATEGORY_PROGRESS)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setContentIntent(createEmptyIntent(notificationId))
					.build();
		} else {
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.contentView = contentView;
			notification.contentIntent = createEmptyIntent(notificationId);
		}
		// Set after both branches, so the progress notification cannot be swiped away on any API
		// level.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		return notification;
	}

	/**
	 * code: 0 失败，1 完成，2 已取消
	 */
	private Notification createStatusNotification(final String title, final int code, final int notificationId) {
		// Any code other than 0 or 1 is treated as cancelled; the ticker uses the error text for
		// both failure and cancel.
		final String text;
		if (code == 1) {
			text = getString(R.string.content_success);
		} else if (code == 0) {
			text = getString(R.string.content_error);
		} else {
			text = getString(R.string.download_cancel_hint);
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(getApplicationContext(), "MyService");
		} else {
			builder = new Notification.Builder(getApplicationContext());
		}
		builder.setContentTitle(title)
				.setContentText(text)
				.setTicker(code == 1 ? getString(R.string.ticker_success) : getString(R.string.ticker_error))
				.setAutoCancel(true)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentIntent(createEmptyIntent(notificationId));
		return builder.build();
	}

	/**
	 * The channel is registered on every call, so no path can post before the channel exists.
	 */
	private void showNotification(int notificationId, Notification notification) {
		final NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(createChannel());
		}
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * VideoDownloadAdapter.updateProgress按分段id找行，所以"download_url"里放的是分段id。
	 * switchState: 完成、失败、排队为true，下载中的进度为false。
	 */
	private void sendDownloadBroadcast(VideoPartEntity part, boolean switchState, int progress) {
		Intent intent = new Intent();
		intent.setAction("cn.zalrorix.intent.action.videoshelf.download.update");
		intent.putExtra("download_url", part.id);
		intent.putExtra("switch.download.state", switchState);
		// progress -1 means queued; 0 with switchState true means failed; 100 means done; 0 to 98
		// with false is a running percentage.
		intent.putExtra("progress", progress);
		sendBroadcast(intent);
	}

	/**
	 * 分段的下载状态变了，视频分段页和下载页刷新。
	 */
	private void sendPartsBroadcast() {
		Intent intent = new Intent();
		intent.setAction("cn.zalrorix.intent.action.videoshelf.download.update.parts");
		sendBroadcast(intent);
	}

	/**
	 * 下载完成记入table_video_download，没有这条记录时插入。
	 */
	private void saveDownloadDone(VideoPartEntity part) {
		// The state is set on the passed part itself, so the object that is stored already says
		// done.
		part.downloadState = "book.zip.state.download.done";
		VideoDownloadDao dao = new VideoDownloadDao(getApplicationContext());
		// exists decides between update and insert; insertAll takes a list, so a one-element list
		// is built.
		if (dao.exists(part)) {
			dao.updateEntity(part);
		} else {
			List<VideoPartEntity> parts = new ArrayList<VideoPartEntity>();
			parts.add(part);
			dao.insertAll(parts);
		}
	}

	/**
	 * Called on the main thread, from onStart or from another download's finish handler. The
	 * part's videoUrl is the key in downloadingUrls and cancelledUrls.
	 */
	private void startDownload(final VideoPartEntity part, final File file, final String title) {
		final String downloadUrl = part.videoUrl;
		// Registered before the thread starts, so isDownloading rejects a repeated request at
		// once.
		downloadingUrls.add(downloadUrl);
		final int notificationId = IdGenerator.getInstance().nextId();
		final Notification notification = createProgressNotification(title, notificationId);
		notificationIds.add(notificationId);
		showNotification(notificationId, notification);

		// 在主线程处理下载线程发来的进度
		final Handler progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final int progress = msg.what;
				// Ignores messages that arrive after a cancel, or after the finish handler removed
				// the URL, so they cannot bring back a finished progress notification.
				if (!downloadingUrls.contains(downloadUrl) || cancelledUrls.contains(downloadUrl)) {
					return;
				}
				sendDownloadBroadcast(part, false, progress);
				final RemoteViews contentView = notification.contentView;
				if (contentView != null) {
					contentView.setTextViewText(R.id.download_notification_progress_text, progress + "%");
					contentView.setProgressBar(R.id.download_notification_progress_bar, 100, progress, false);
				}
				// Posting the same Notification object under the same id updates it in place.
				VideoDownloaderService.this.showNotification(notificationId, notification);
			}
		};
		// msg.what: 1 完成，0 失败，2 已取消
		final Handler finishHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int code = msg.what;
				// 下载刚结束时被取消（如下载页删除了该分段）也按取消处理
				if (code == 1 && cancelledUrls.contains(downloadUrl)) {
					code = 2;
					file.delete();
				}
				// Both sets are cleared here on the main thread, so the URL can be requested again
				// and the queue check sees a free slot.
				downloadingUrls.remove(downloadUrl);
				cancelledUrls.remove(downloadUrl);
				// A cancel sends no per-part broadcast; only the parts broadcast below tells the
				// screens to refresh.
				if (code == 1) {
					saveDownloadDone(part);
					sendDownloadBroadcast(part, true, 100);
				} else if (code == 0) {
					sendDownloadBroadcast(part, true, 0);
				}
				sendPartsBroadcast();
				final NotificationManager notificationManager =
						(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancelling and then posting under the same id replaces the ongoing notification,
				// which cannot be swiped away, with a status one that auto-cancels.
				notificationManager.cancel(notificationId);
				notificationIds.remove(notificationId);
				VideoDownloaderService.this.showNotification(notificationId, createStatusNotification(title, code, notificationId));
				// Example: with three running and two queued, this finish starts a queued part,
				// and activeServiceCount is left unchanged.
				if (!startNextWaitingDownload()) {
					stopIfIdle();
				}
			}
		};
		final NetworkRequest request = new NetworkRequest(downloadUrl, null, null) {
			@Override
			public void handleStream(InputStream inputStream, int contentLength) throws IOException {
				final byte[] buffer = new byte[8192];
				final long updatePeriod = 2000;
				long nextUpdateTime = System.currentTimeMillis() + updatePeriod;
				// A long makes size*100 safe for large files; for example, 50 MB done of 100 MB
				// gives 50.
				long size = 0;
				final OutputStream outputStream;
				try {
					outputStream = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					throw new ZLNetworkException("couldntCreateFileMessage", file.getPath());
				}
				try {
					// Cancellation is checked before each read, so at most one more 8 KB buffer is
					// written after a cancel. The loop then exits normally, and execute returns
					// without an exception.
					while (!cancelledUrls.contains(downloadUrl)) {
						final int len = inputStream.read(buffer);
						// A read of -1 marks the end of the stream; the thread then decides the
						// result from cancelledUrls.
						if (len <= 0) {
							break;
						}
						outputStream.write(buffer, 0, len);
						size += len;
						final long currentTime = System.currentTimeMillis();
						// 最多每2秒一次进度；99和100表示完成，所以下载中最多报98。长度未知时报0（下载页按文件长度显示大小和速度）
						if (currentTime > nextUpdateTime) {
							nextUpdateTime = currentTime + updatePeriod;
							int progress = 0;
							if (contentLength > 0) {
								// Example: 996 of 1000 bytes gives 99600/1000 = 99, which is
								// clamped to 98.
								progress = Math.min((int) (size * 100 / contentLength), 98);
							}
							progressHandler.sendEmptyMessage(progress);
						}
					}
				} finally {
					outputStream.close();
				}
			}
		};
		final Thread downloadThread = new Thread(new Runnable() {
			public void run() {
				int result;
				try {
					NetworkRequestRunner.getInstance().execute(request, proxyAddress);
					// A cancel that lands while the request still returns normally is reported as
					// 2, not 1.
					result = cancelledUrls.contains(downloadUrl) ? 2 : 1;
				} catch (ZLNetworkException e) {
					e.printStackTrace();
					// An exception after a cancel is reported as a cancel rather than a failure.
					result = cancelledUrls.contains(downloadUrl) ? 2 : 0;
				}
				// 失败或取消时不留下半截文件
				if (result != 1) {
					file.delete();
				}
				finishHandler.sendEmptyMessage(result);
			}
		});
		// Minimum priority keeps up to three download threads from competing with the main thread.
		downloadThread.setPriority(Thread.MIN_PRIORITY);
		downloadThread.start();
	}

	/**
	 * 下载数不足3个时开始最早排队的一个。返回true表示新下载接过了结束的那个在服务计数中的份额，调用者不再stopIfIdle。
	 */
	private boolean startNextWaitingDownload() {
		// Called only after the finished URL was removed from downloadingUrls, so the size
		// reflects the freed slot.
		if (downloadingUrls.size() < MAX_DOWNLOADING_COUNT && waitingParts.size() > 0) {
			VideoPartEntity part = waitingParts.remove(0);
			File file = new File(VideoPartEntity.makeVideoFileName(part, getApplicationContext()));
			// The title is the part's videoName; the Title extra from its original intent was not
			// kept while it waited.
			startDownload(part, file, part.videoName);
			return true;
		}
		return false;
	}

	private boolean isDownloading(String url) {
		// Running and queued URLs both count, so a duplicate is neither started nor queued twice.
		if (downloadingUrls.contains(url)) {
			return true;
		}
		synchronized (waitingParts) {
			for (VideoPartEntity part : waitingParts) {
				if (part.videoUrl.equals(url)) {
					return true;
				}
			}
		}
		return false;
	}

	private void retainService() {
		++activeServiceCount;
	}

	private void stopIfIdle() {
		// Only exact zero stops the service; every onStart path makes sure one decrement
		// eventually matches its increment.
		--activeServiceCount;
		if (activeServiceCount == 0) {
			stopSelf();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Each path below either calls stopIfIdle once or starts a download whose finish handler
		// will settle this count.
		retainService();
		if (intent == null || intent.getData() == null) {
			stopIfIdle();
			return;
		}
		final Uri uri = intent.getData();
		final int showNotifications =
				intent.getIntExtra("org.geometerplus.android.fbreader.network.ShowNotifications", 0);
		final VideoPartEntity part = (VideoPartEntity) intent.getSerializableExtra("BookEntity");
		if (part == null) {
			stopIfIdle();
			return;
		}
		String ip = intent.getStringExtra("address.host");
		int port = intent.getIntExtra("address.port", 8123);
		if (!TextUtils.isEmpty(ip)) {
			// A failure to build the Address is only logged, and the previous proxy stays in use.
			try {
				proxyAddress = new Address(ip, port);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(part.videoUrl)) {
			// The data URI fills in a missing videoUrl, which then keys every set and the queue.
			part.videoUrl = uri.toString();
		}
		if (isDownloading(part.videoUrl)) {
			if ((showNotifications & 2) != 0) {
				Toast.makeText(getApplicationContext(), getString(R.string.already_downloading), Toast.LENGTH_SHORT).show();
			}
			// A duplicate request balances its own increment at once.
			stopIfIdle();
			return;
		}

		final String fileName = VideoPartEntity.makeVideoFileName(part, getApplicationContext());
		LogUtils.debug("video-fileName", fileName);
		final File file = new File(fileName);
		final File dir = file.getParentFile();
		// A null parent, as with a bare file name, skips the directory check.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.cannot_create_directory).replace("%s", dir.getPath()),
					Toast.LENGTH_SHORT).show();
			stopIfIdle();
			return;
		}
		// The target path is refused when an existing directory occupies it.
		if (file.exists() && !file.isFile()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.cannot_create_file).replace("%s", file.getPath()),
					Toast.LENGTH_SHORT).show();
			stopIfIdle();
			return;
		}

		String title = intent.getStringExtra("org.geometerplus.android.fbreader.network.Title");
		if (title == null || title.length() == 0) {
			title = file.getName();
		}
		// Example: a fourth request while three run is queued and broadcast with -1 (waiting).
		if (downloadingUrls.size() < MAX_DOWNLOADING_COUNT) {
			if ((showNotifications & 1) != 0) {
				Toast.makeText(getApplicationContext(), getString(R.string.downloading_started), Toast.LENGTH_SHORT).show();
			}
			startDownload(part, file, title);
		} else {
			waitingParts.add(part);
			sendDownloadBroadcast(part, true, -1);
			// A queued part holds no count of its own; it takes over the share of the download
			// whose finish starts it.
			stopIfIdle();
		}
	}

	@Override
	public void onDestroy() {
		// 还在下载的全部停下，进度通知不留
		cancelledUrls.addAll(downloadingUrls);
		// Queued parts are dropped without any broadcast.
		waitingParts.clear();
		final NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Only progress notifications are cancelled; status notifications, already removed from
		// notificationIds, stay visible.
		for (Integer id : notificationIds) {
			notificationManager.cancel(id);
		}
		notificationIds.clear();
		super.onDestroy();
	}
}
