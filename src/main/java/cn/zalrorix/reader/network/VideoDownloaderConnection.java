/*
 * Holds the video service's binder under synchronized methods and forwards cancellation to it. The
 * cast assumes the service runs in this process, and a disconnect clears the reference, so later
 * calls return false.
 */
package cn.zalrorix.reader.network;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to VideoDownloaderService (bound by VideoDownloadActivity). Until the service is bound a
 * removal does nothing.
 */
public class VideoDownloaderConnection implements ServiceConnection {
	private VideoDownloaderService.VideoDownloadBinder downloader;

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service) {
		downloader = (VideoDownloaderService.VideoDownloadBinder) service;
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		downloader = null;
	}

	/**
	 * 取消该地址的下载（正在下载或排队），未绑定或不在下载时返回false
	 */
	public synchronized boolean removeDownload(String url) {
		// The binder's cancel runs on the caller's thread; the lock here only orders it against
		// connect and disconnect.
		return downloader != null && downloader.cancelDownload(url);
	}
}
