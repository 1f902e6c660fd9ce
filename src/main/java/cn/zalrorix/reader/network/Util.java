/*
 * Starts downloads of books, videos and app packages, and deletes local book copies. Book and
 * video requests check the connection first: on Wi-Fi the download starts at once, otherwise a
 * dialog starts it only after the user confirms, and video also stops with a toast when there is
 * no network. Each download goes to a service through an explicit VIEW intent. That intent's data
 * is the file URI, and it carries a title, a notification extra and the entity, plus proxy host
 * and port when the proxy reports an address.
 */
package cn.zalrorix.reader.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.VideoTypeEntity;
import com.garbelor.greenservice.utils.FileUtils;
import com.garbelor.greenservice.utils.Utils;
import com.mato.sdk.proxy.Proxy;

import java.io.File;
import java.util.List;

public abstract class Util {

	/**
	 * A null url is ignored; otherwise the system picks an app that can view the parsed URI.
	 */
	public static void openInBrowser(Activity activity, String url) {
		if (url != null) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	/**
	 * A null book is ignored. Off Wi-Fi nothing downloads until the confirm button is pressed; the
	 * cancel button has no listener, so it only closes the dialog.
	 */
	public static void doDownloadBook(final Activity activity, final BookListEntity.BookEntity book) {

		if (book != null) {
			// 1> wifi下载
			if (Utils.isWifiNetworkConnected(activity)) {
				doDownload(activity, book);
			}
			// 2> 非wifi下载
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getString(R.string.dialog_default_title_hint))
						.setMessage(activity.getString(R.string.dialog_network_3g_wran))
						.setPositiveButton(activity.getString(R.string.dialog_confirm_hint), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								doDownload(activity, book);
							}
						}).setNegativeButton(activity.getString(R.string.dialog_cancel_hint), null).create().show();
			}
		}
	}

	public static void doDownload(Activity activity, BookListEntity.BookEntity book) {
		Uri uri = Uri.parse(book.download_url);
		List<String> segments = uri.getPathSegments();
		final String fileName = segments.get(segments.size() - 1).toLowerCase();

		// The intent names the service class explicitly and carries the download URL as its data;
		// the entity travels as an extra, so its class must be serializable or parcelable for
		// putExtra to accept it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(book.download_url), activity.getApplicationContext(),
				BookDownloaderService.class);
		intent.putExtra("org.geometerplus.android.fbreader.network.ShowNotifications", 3);
		intent.putExtra("org.geometerplus.android.fbreader.network.BookFormat", book.suffix);
        intent.putExtra("BookEntity", book);
		intent.putExtra("org.geometerplus.android.fbreader.network.Title", book.displayName);
		// Proxy host and port are added only when the proxy reports an address; with none, the
		// intent carries no proxy extras.
		if(Proxy.getAddress()!=null){
			intent.putExtra("address.host", Proxy.getAddress().getHost());
			intent.putExtra("address.port", Proxy.getAddress().getPort());
		}
		activity.startService(intent);
	}
	
	public final static String DISPATCH_APK_DOWNLOAD_URL = "http://mobileapi.vendor.example/dispatch/AttachFiles/dispatch.apk";

	/**
	 * The title depends only on whether apkname is empty: an empty name gets the built-in literal,
	 * any other name gets the dispatch name from resources. The text of apkname itself is never
	 * used.
	 */
	public static void dowloadApk(Activity activity,String downloadUrl,String apkname) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl), activity.getApplicationContext(),
				UpdateVersionService.class);
		intent.putExtra("org.geometerplus.android.fbreader.network.ShowNotifications", 3);
		intent.putExtra("org.geometerplus.android.fbreader.network.Title", apkname.equals("")?"服务助手":activity.getString(R.string.gree_dispatch_name));
		if(Proxy.getAddress()!=null){
			intent.putExtra("address.host", Proxy.getAddress().getHost());
			intent.putExtra("address.port", Proxy.getAddress().getPort());
		}
		
		activity.startService(intent);
	}

	/**
	 * Deletes only the downloaded archive, so any folder unpacked from it stays. A null path
	 * deletes nothing, and any exception is printed and swallowed, so callers get no sign of
	 * failure.
	 */
	public static void tryToDeleteBookZip(BookListEntity.BookEntity book, Context context) {

		try {
			String bookFileName = BookListEntity.BookEntity.makeBookFileName(book.download_url, book.suffix, context);
			if (bookFileName != null) {
				File file = new File(bookFileName);
				file.delete(); // 删除zip
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void tryToDeleteBook(BookListEntity.BookEntity book, Context context) {

		try {
			String bookFileName = BookListEntity.BookEntity.makeBookFileName(book.download_url, book.suffix, context);
			if (bookFileName != null) {
				File file = new File(bookFileName);
				file.delete(); // 删除zip

				FileUtils ft = new FileUtils();
				// The unpacked folder is taken to be the archive path with ".zip" removed, e.g.
				// "/books/a1.zip" becomes "/books/a1"; replace drops every occurrence, not only
				// the one at the end.
				ft.deletePath(bookFileName.replace(".zip", ""));//删除zip解压的文件夹
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 下载视频
	 * @param activity
	 * @param book
	 */
	public static void doDownloadVideo(final Activity activity, final VideoTypeEntity.VideoDetailEntity.VideoPartEntity book) {

		if (book != null) {
			
			// With no connection the user only sees a toast and no service is started.
			if(!Utils.isNetworkConnected(activity)){
				Toast.makeText(activity, activity.getString(R.string.net_error_hint), Toast.LENGTH_LONG).show();
			}else{
				// 1> wifi下载
				if (Utils.isWifiNetworkConnected(activity)) {
					doDownload(activity, book);
				}
				// 2> 非wifi下载
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(activity.getString(R.string.dialog_default_title_hint))
							.setMessage(activity.getString(R.string.dialog_network_3g_wran))
							.setPositiveButton(activity.getString(R.string.dialog_confirm_hint), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Points are submitted only on this confirmed mobile-network
									// path; a Wi-Fi download goes straight to doDownload without
									// them.
									Utils.submitPoints(activity, 2, "", false); // 视频下载积分
									doDownload(activity, book);
								}
							}).setNegativeButton(activity.getString(R.string.dialog_cancel_hint), null).create().show();
				}
			}
		}
	}
	
	/**
	 * 下载视频
	 * @param activity
	 * @param book
	 */
	public static void doDownload(Activity activity, VideoTypeEntity.VideoDetailEntity.VideoPartEntity book) {
		
		// Same hand-off as the book download, but to the video service, with the video URL as data
		// and no format extra.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(book.videoUrl), activity.getApplicationContext(),
				VideoDownloaderService.class);
		intent.putExtra("org.geometerplus.android.fbreader.network.ShowNotifications", 3);
		intent.putExtra("BookEntity", book);
		intent.putExtra("org.geometerplus.android.fbreader.network.Title", book.videoName);
		if(Proxy.getAddress()!=null){
			intent.putExtra("address.host", Proxy.getAddress().getHost());
			intent.putExtra("address.port", Proxy.getAddress().getPort());
		}
		activity.startService(intent);
	}

}
