/*
 * Nests an abstract Binder subclass declaring three abstract queries, which a client in the same
 * process calls through the IBinder it receives.
 */
package cn.zalrorix.reader.network;

import android.os.Binder;

/**
 * What BookDownloaderService hands to a client bound in the same process (BookDownloaderConnection).
 */
public class BookDownloadBinder {

	/**
	 * Extending Binder lets a client in the same process cast the IBinder it receives straight to
	 * this type.
	 */
	public static abstract class BookDownloadInterface extends Binder {
		/**
		 * 是否有正在下载的资料（排队的不算）
		 */
		public abstract boolean a();

		/**
		 * 该地址是否正在下载或排队
		 */
		public abstract boolean a(String downloadUrl);

		/**
		 * 取消该地址的下载，不在下载也不在排队时返回false
		 */
		public abstract boolean b(String downloadUrl);
	}
}
