/*
 * Holds the binder that the download service hands over and forwards queries to it. The methods
 * are synchronized, so the connect and disconnect callbacks and callers on any thread all see one
 * reference. Every query checks for null first.
 */
package cn.zalrorix.reader.network;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to BookDownloaderService (bound by DownloadManagerActivityV2). Until the service is
 * bound it reports that nothing is downloading, and a cancel does nothing.
 */
public class BookDownloaderConnection implements ServiceConnection {
	private BookDownloadBinder.BookDownloadInterface downloader;

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service) {
		// The cast only works when the service runs in this process; a remote proxy would throw
		// ClassCastException here.
		downloader = (BookDownloadBinder.BookDownloadInterface) service;
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		downloader = null;
	}

	/**
	 * 是否有正在下载的资料
	 */
	public synchronized boolean isDownloading() {
		// Short-circuits, so when no binder is held the answer is false and a() is never called.
		return downloader != null && downloader.a();
	}

	/**
	 * 该地址是否正在下载或排队
	 */
	public synchronized boolean isDownloading(String url) {
		// With no binder this returns false without consulting the service.
		return downloader != null && downloader.a(url);
	}

	/**
	 * 取消该地址的下载
	 */
	public synchronized void cancelDownload(String url) {
		if (downloader != null) {
			// The boolean that b() returns is discarded, so callers cannot tell whether anything
			// was cancelled.
			downloader.b(url);
		}
	}
}
