/*
 * Starts book, video and app-update downloads by sending explicit ACTION_VIEW intents to
 * downloader services, and deletes downloaded book files. The book and video start methods check
 * the connection first: on Wi-Fi they launch at once, otherwise they show a confirm dialog whose
 * positive button launches and whose cancel button does nothing. Each launch method puts the
 * download URL in the intent data and adds a notification mode of 3, a title and the entity. When
 * Proxy.getAddress() is non-null, it also adds the proxy host and port for the service. The delete
 * methods resolve the path through BookEntity.makeBookFileName and print any exception instead of
 * throwing it.
 */
package cn.zalrorix.reader.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.VideoTypeEntity;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.FileUtils;
import com.garbelor.greenservice.utils.LogUtils;
import com.mato.sdk.proxy.Proxy;

import java.io.File;
import java.util.List;

public abstract class DownloadLauncher {
    /**
     * A null bookinfo returns silently. Only AppUtil.isWifiConnected is checked, so unlike
     * startVideoDownload there is no separate no-network branch, and any non-Wi-Fi state leads to
     * the dialog.
     */
    public static void startBookDownload(final Activity activity, final BookListEntity.BookEntity bookinfo) {
        if (bookinfo == null)
            return;
        if (AppUtil.isWifiConnected(activity)) {
            launchBookDownloadService(activity, bookinfo);
        } else {
            AlertDialog ad = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(activity.getString(R.string.dialog_default_title_hint))
                    .setMessage(activity.getString(R.string.dialog_network_3g_wran))
                    .setPositiveButton(activity.getString(R.string.dialog_confirm_hint), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The download starts only when the user confirms; the negative button
                            // has a null listener, so it just dismisses the dialog.
                            launchBookDownloadService(activity, bookinfo);
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.dialog_cancel_hint), null)
                    .create();

            ad.show();
        }

    }

    /**
     * Same flow as startBookDownload, but it goes through launchBookDownloadServiceWithUpdate,
     * which forwards updateServicestate and marks the intent as coming from the download manager.
     */
    public static void startBookDownloadWithUpdate(final Activity activity, final BookListEntity.BookEntity bookinfo, boolean updateServicestate) {
        if (bookinfo == null)
            return;
        if (AppUtil.isWifiConnected(activity)) {
            launchBookDownloadServiceWithUpdate(activity, bookinfo, updateServicestate);
        } else {
            AlertDialog ad = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(activity.getString(R.string.dialog_default_title_hint))
                    .setMessage(activity.getString(R.string.dialog_network_3g_wran))
                    .setPositiveButton(activity.getString(R.string.dialog_confirm_hint), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The anonymous listener can capture updateServicestate because the
                            // parameter is never reassigned, so it is effectively final.
                            launchBookDownloadServiceWithUpdate(activity, bookinfo, updateServicestate);
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.dialog_cancel_hint), null)
                    .create();

            ad.show();
        }

    }

    public static void startVideoDownload(final Activity activity, final VideoTypeEntity.VideoDetailEntity.VideoPartEntity videoinfo) {
        if (videoinfo == null)
            return;
        // There are three outcomes: no network shows a toast, Wi-Fi launches directly, and any
        // other connection asks for confirmation first.
        if (AppUtil.isNetworkAvailable(activity)) {
            if (AppUtil.isWifiConnected(activity)) {
                launchVideoDownloadService(activity, videoinfo);
            } else {
                AlertDialog ad = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(activity.getString(R.string.dialog_default_title_hint))
                        .setMessage(activity.getString(R.string.dialog_network_3g_wran))
                        .setPositiveButton(activity.getString(R.string.dialog_confirm_hint), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the confirmed non-Wi-Fi path calls AppUtil.fetchAddPoints
                                // before launching; the Wi-Fi path skips it.
                                AppUtil.fetchAddPoints(activity,2,"",false);
                                launchVideoDownloadService(activity, videoinfo);
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.dialog_cancel_hint), null)
                        .create();

                ad.show();
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.net_error_hint), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * vserionNumber must be non-null, or equals throws. An empty string selects the fixed literal
     * title, and anything else selects the gree_dispatch_name resource. The version text itself is
     * never put into the intent.
     */
    public static void startUpdateDownload(Activity activity, String url, String vserionNumber) {
        LogUtils.log("App_download", url);
        // The explicit component uses the application context rather than the activity, so the
        // intent does not depend on that activity.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), activity.getApplicationContext(), UpdateVersionService.class);
        intent.putExtra("org.geometerplus.android.fbreader.network.ShowNotifications", 3);
        intent.putExtra("org.geometerplus.android.fbreader.network.Title", vserionNumber.equals("") ? "移动助手" : activity.getString(R.string.gree_dispatch_name));

        // getAddress is called again for host and port, so the service gets both extras or
        // neither.
        if (Proxy.getAddress() != null) {
            intent.putExtra("address.host", Proxy.getAddress().getHost());
            intent.putExtra("address.port", Proxy.getAddress().getPort());
        }
        activity.startService(intent);
    }

    /**
     * bookEntity must be non-null; otherwise the exception is caught and printed like any other.
     * The boolean from delete is ignored, so a missing file goes unnoticed.
     */
    public static void deleteBookFile(BookListEntity.BookEntity bookEntity, Context ctx) {
        try {
            String fileName = BookListEntity.BookEntity.makeBookFileName(bookEntity.download_url, bookEntity.suffix, ctx);
            if (fileName != null) {
                File file = new File(fileName);
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void launchBookDownloadService(final Activity activity, BookListEntity.BookEntity bookinfo) {

        final List<String> segments = Uri.parse(bookinfo.download_url).getPathSegments();

        // The download URL needs at least one path segment. With none, get(-1) throws
        // IndexOutOfBoundsException to the caller before any service starts.
        final String lastSegment = segments.get(segments.size() - 1).toLowerCase();


        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bookinfo.download_url),
                activity.getApplicationContext(),
                BookDownloaderService.class
        );
        intent.putExtra("org.geometerplus.android.fbreader.network.ShowNotifications", 3);
        intent.putExtra("org.geometerplus.android.fbreader.network.BookFormat", bookinfo.suffix);
        // Passing the entity object through putExtra compiles only because BookEntity is
        // Serializable or Parcelable.
        intent.putExtra("BookEntity", bookinfo);
        intent.putExtra("org.geometerplus.android.fbreader.network.Title", bookinfo.displayName);
        // False here and true in launchBookDownloadServiceWithUpdate; this flag is the only way
        // the service can tell the two launch paths apart.
        intent.putExtra("isFromDownloadManager", false);
        if (Proxy.getAddress() != null) {
            intent.putExtra("address.host", Proxy.getAddress().getHost());
            intent.putExtra("address.port", Proxy.getAddress().getPort());
        }
        activity.startService(intent);

    }

    /**
     * Same intent as launchBookDownloadService, plus the updateDateServicestate extra (key spelled
     * as the service reads it) and isFromDownloadManager set to true.
     */
    public static void launchBookDownloadServiceWithUpdate(final Activity activity, BookListEntity.BookEntity bookinfo, boolean updateServicestate) {

        final List<String> segments = Uri.parse(bookinfo.download_url).getPathSegments();

        final String lastSegment = segments.get(segments.size() - 1).toLowerCase();


        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bookinfo.download_url),
                activity.getApplicationContext(),
                BookDownloaderService.class
        );
        intent.putExtra("org.geometerplus.android.fbreader.network.ShowNotifications", 3);
        intent.putExtra("org.geometerplus.android.fbreader.network.BookFormat", bookinfo.suffix);
        intent.putExtra("BookEntity", bookinfo);
        intent.putExtra("org.geometerplus.android.fbreader.network.Title", bookinfo.displayName);
        intent.putExtra("updateDateServicestate", updateServicestate);
        intent.putExtra("isFromDownloadManager", true);
        if (Proxy.getAddress() != null) {
            intent.putExtra("address.host", Proxy.getAddress().getHost());
            intent.putExtra("address.port", Proxy.getAddress().getPort());
        }
        activity.startService(intent);

    }

    /**
     * There is no null check here, because callers are expected to have checked already. The video
     * entity travels under the same "BookEntity" key that books use, and no format extra is added.
     */
    public static void launchVideoDownloadService(Activity activity, VideoTypeEntity.VideoDetailEntity.VideoPartEntity videoinfo) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoinfo.videoUrl),
                activity.getApplicationContext(),
                VideoDownloaderService.class
        );
        intent.putExtra("org.geometerplus.android.fbreader.network.ShowNotifications", 3);
        intent.putExtra("BookEntity", videoinfo);
        intent.putExtra("org.geometerplus.android.fbreader.network.Title", videoinfo.videoName);
        if (Proxy.getAddress() != null) {
            intent.putExtra("address.host", Proxy.getAddress().getHost());
            intent.putExtra("address.port", Proxy.getAddress().getPort());
        }
        activity.startService(intent);
    }

    /**
     * 删除相应文件和缓存文件
     */
    public static void deleteBookFilesAndCache(BookListEntity.BookEntity bookEntity, Context ctx) {
        try {
            String fileName = BookListEntity.BookEntity.makeBookFileName(bookEntity.download_url, bookEntity.suffix, ctx);
            if (fileName != null) {
                File file = new File(fileName);
                file.delete();

                FileUtils fileUtils = new FileUtils();
                // String.replace removes every ".zip" in the path, not only the suffix; for
                // example, "/books/a.zip" is deleted first, and then "/books/a" is passed to
                // deletePath.
                fileUtils.deletePath(fileName.replace(".zip",""));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
