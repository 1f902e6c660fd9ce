/*
 * Runs book downloads as an Android service. Each start request either begins a download on a
 * background thread, when fewer than three are active, or queues the book until a slot frees. A
 * download streams the response into a local file and reports progress through handlers on the
 * starting thread. It then enters an analysis step that, for .zip files, asks the server to load
 * the book's text, and ends with a status notification. Every state change is broadcast to the
 * bookshelf and either written to the library database at once or collected in pendingBooks for a
 * later sync thread. Bound clients can query and cancel downloads by URL, while activeServiceCount
 * tracks open requests so the service calls stopSelf when it returns to zero.
 */
package cn.zalrorix.reader.network;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.BookZipTxtEntity;
import com.garbelor.greenservice.model.ResultEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.utils.BookOpenHelper;
import com.garbelor.greenservice.utils.BookStateStore;
import com.garbelor.greenservice.utils.LogUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;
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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A started service whose onStart runs on the main thread, so the handlers created in
 * startDownload, whether it is called from onStart or from another handler, post back to the main
 * looper. The collections and counters below are changed there; download threads and the sync
 * thread only read them.
 */
public class BookDownloaderService extends Service  {
    /**
     * Proxy handed to every request run by NetworkRequestRunner. It is replaced only when a start
     * intent carries a non-empty host, so a later intent without one keeps the earlier proxy.
     */
    private Address proxyAddress;
    private DownloadStateReceiver stateReceiver;
    /**
     * When true, each progress and state change is written to the library database as it happens.
     * When false, the change is only set on the entity, and the entity is appended to pendingBooks
     * for BookStateSyncThread to write later.
     */
    private boolean updateDataServiceState=false;
    private boolean fromDownloadManager=false;

    /**
     * Slot limit checked in onStart and in startNextWaitingDownload before a download starts; a
     * fourth request is queued in waitingBooks instead.
     */
    private static final int MAX_DOWNLOADING_COUNT = 3;

    /**
     * Number of onStart calls not yet balanced by stopIfIdle. A running download keeps its unit
     * until it ends, and a queued download inherits the unit of the download that frees its slot.
     */
    private volatile int activeServiceCount;

    /**
     * Holds the placeholder entities of running downloads. Download threads read it in isCancelled
     * and isActiveDownload while the main thread changes it, hence the synchronized wrapper.
     */
    private Set<BookListEntity.BookEntity> downloadingBooks = Collections.synchronizedSet(new HashSet<BookListEntity.BookEntity>());
    /**
     * Caller entities queued in arrival order; startNextWaitingDownload takes them from the front.
     */
    private List<BookListEntity.BookEntity> waitingBooks = Collections.synchronizedList(new ArrayList<BookListEntity.BookEntity>());
    /**
     * Ids of progress or analysis notifications still on screen. An id leaves the set when its
     * download ends or is cancelled, so onDestroy can treat the ids left over as interrupted
     * downloads.
     */
    private Set<Integer> notificationIds = new HashSet<Integer>();
    /**
     * Entities whose state waits to be written by BookStateSyncThread. The copy-on-write list lets
     * that thread iterate a snapshot while the main thread keeps appending. The same entity is
     * appended again on every change, so it can occur many times.
     */
    List<BookListEntity.BookEntity> pendingBooks=new CopyOnWriteArrayList<>();

    /**
     * Builds the notification that finishHandler shows after a cancelled download. Before O its
     * text is the cancel hint, and FLAG_AUTO_CANCEL removes it when tapped.
     */
    private Notification createNotification(final File file, final String title) {
        final String text = getApplicationContext().getString(R.string.download_cancel_hint);
        final String ticker = getApplicationContext().getString(R.string.download_cancel_hint);
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        // From O on, a notification must name a channel; "MyService" is the channel that
        // createChannel registers before each notify call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), "MyService")
                    .setContentTitle(title)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setAutoCancel(true)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentIntent(contentIntent);
            Notification notification = notificationBuilder.build();
            return notification;
        } else {
            Notification notification = new Notification.Builder(getApplicationContext())
                    .setContentTitle(title)
                    .setContentText(ticker)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentIntent(contentIntent)
                    .build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            return notification;

        }
    }

    /**
     * Builds the progress notification from the download_notification layout, with an empty
     * percentage and an indeterminate bar. progressHandler later changes this same RemoteViews and
     * notifies again under the same id.
     */
    private Notification createProgressNotification(final String title) {
        final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notification);
        contentView.setTextViewText(R.id.download_notification_title, title);
        contentView.setTextViewText(R.id.download_notification_progress_text, "");
        contentView.setProgressBar(R.id.download_notification_progress_bar, 100, 0, true);

        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder notificationmManager1 = new Notification.Builder(getApplicationContext(), "MyService")
                    .setContentTitle(title)
                    .setCustomContentView(contentView)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setAutoCancel(true)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentIntent(contentIntent);
            Notification notification = notificationmManager1.build();
            return notification;
        } else {
            // Before O the legacy fields are set directly; FLAG_ONGOING_EVENT keeps the user from
            // swiping the progress notification away while the download runs.
            Notification notification = new Notification();
            notification.icon = android.R.drawable.stat_sys_download;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.contentView = contentView;
            notification.contentIntent = contentIntent;
            return notification;
        }
    }

    /**
     * Builds the final notification of a download. The code is 0 for failure, 1 for success and 2
     * for a failed zip text load, the same codes analysisHandler receives.
     */
    private Notification createStatusNotification(final String title, final int code, final BookListEntity.BookEntity bookEntity, final int notifyId) {
        final String ticker = getTickerText(code);
        final String text = getStatusText(code);
        // The request code is the notification id, so each download gets its own PendingIntent.
        // FLAG_CANCEL_CURRENT drops any earlier one with that id, so the new intent's extras
        // apply. Only code 1 makes a tap open the book.
        int flag=PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE;
        final PendingIntent contentIntent = PendingIntent.getActivity(
                this, notifyId,  code==1?createOpenBookIntent(bookEntity):new Intent(), flag);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), "MyService")
                    .setContentTitle(title)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setAutoCancel(true)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentIntent(contentIntent);
            Notification notification = notificationBuilder.build();
            return notification;
        } else {
            // Only the pre-O notification shows the status text; the O branch shows the title
            // alone.
            Notification notification = new Notification.Builder(getApplicationContext())
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentIntent(contentIntent)
                    .build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            return notification;
        }
    }

    /**
     * Asks BookOpenHelper for the reader intent of this book. NEW_TASK is required because the
     * PendingIntent starts it from outside an activity. CLEAR_TOP clears activities above an
     * existing instance in the task.
     */
    private Intent createOpenBookIntent(BookListEntity.BookEntity bookEntity) {
        Intent bookIntent=new BookOpenHelper().createBookIntent(getApplicationContext(),bookEntity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return bookIntent;
    }


    /**
     * Maps the status code to a ticker string: 0 error, 1 success, 2 zip text error, and any other
     * code an empty string. getStatusText below uses the same mapping for the body text.
     */
    private String getTickerText(final int code) {
        if (code == 0){
            return getString(R.string.ticker_error);
        }else if(code == 1){
            return getString(R.string.ticker_success);
        }else if(code == 2){
            LogUtils.debug("dddddd","aaaaaaa");
            return getString(R.string.book_zip_txt_error_hint);
        }else{
            return "";
        }
    }

    private String getStatusText(final int code) {
        if (code == 0){
            return getString(R.string.content_error);
        }else if(code == 1){
            return getString(R.string.content_success);
        }else if(code == 2){
            LogUtils.debug("dddddd","sssss");
            return getString(R.string.book_zip_txt_error_hint);
        }else{
            return "";
        }
    }

    /**
     * Settles one download that was still open when the service is destroyed. The placeholder
     * whose notificationId matches is marked done at 100 if the user started it with the update
     * button, and failed at 0 otherwise. It is then broadcast, removed from downloadingBooks and
     * shown with a status notification. Example: an update download at 60% is recorded as done, an
     * ordinary one at 60% as failed.
     */
    private void updateBookFromNotification(
            NotificationManager notificationManager,int notifyId){
        // A copy, because a matched book is removed from the set during the scan.
        for (BookListEntity.BookEntity book:new ArrayList<>(downloadingBooks)){
            if (book==null){
                return;
            }
            if (book.notificationId==notifyId){
                if (book.doWhatClick.equals("click.update.btn")){
                    if (updateDataServiceState){
                        saveProgress(book,100);
                        saveBookZipState(book,"book.zip.state.analisis.done");
                    }else{
                        book.progress=100;
                        book.bookZipState="book.zip.state.analisis.done";
                        pendingBooks.add(book);
                    }
                    sendDownloadBroadcast(book.download_url,true,100,book);
                }else{
                    if (updateDataServiceState){
                        saveProgress(book,0);
                        saveBookZipState(book,"book.zip.state.download.fail");
                    }else{
                        book.progress=0;
                        book.bookZipState="book.zip.state.download.fail";
                        pendingBooks.add(book);
                    }
                    sendDownloadBroadcast(book.download_url,true,0,book);
                }
                // Removing the placeholder also makes any handler message still queued for this
                // URL return early.
                removeActiveDownload(book.download_url);
                String title = book.displayName;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(createChannel());
                }
                // Code 0 selects the error texts and an empty content intent, whichever outcome
                // was recorded above.
                final Notification statusNotification = createStatusNotification(title,0,book,notifyId);
                notificationManager.notify(notifyId, statusNotification);
            }
        }
    }

    /**
     * Records the download for the logged-in person on the server. A new thread calls
     * addDownloadRecord with the entity's bookName and the personId from the stored login result,
     * then posts the outcome to a handler on the calling thread. Status 2 is the success code;
     * anything else becomes what 0.
     */
    private void requestBookZipInfo(final Context context, final String bookId) {
        final Handler resultHandler = new Handler() {
            public void handleMessage(Message msg) {
                ResultHolder holder = new ResultHolder();
                switch (msg.what) {
                    case 2:
                        holder = (ResultHolder) msg.obj;
                        ResultEntity entity= (ResultEntity) holder.extra;
                        break;

                }
            }
        };
        Thread myThread = new Thread() {
            public void run() {
                // A new Message has what 0, so if the call throws, the handler still receives a
                // message with code 0.
                Message msg = new Message();
                try {
                    HctController hctController = new HctController(context);
                    ResultHolder holder = hctController.addDownloadRecord(bookId, LoginResultStore.getLoginResult(context).personId);
                    if (holder.status == 2) {
                        msg.what =holder.status;
                        msg.obj = holder;
                    } else {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resultHandler.sendMessage(msg);
            }
        };
        myThread.start();
    }

    /**
     * Sets the entity's progress and writes it through a LibraryDao opened on the application's
     * database. Every caller reaches it only inside a branch where updateDataServiceState is true.
     */
    private void saveProgress(BookListEntity.BookEntity bookEntity, int progress) {
        LogUtils.info("startUpdate","开始更新进度到数据库1");
        //更新数据库进度
        HctApplication application = (HctApplication) getApplication();
        LibraryDao libraryDao=new LibraryDao(application.getRepairDatabase());
        bookEntity.progress = progress;
        libraryDao.updateBookProgress(bookEntity);
    }

    /**
     * Chooses the analysis step by the local file name built from the URL and suffix. A .zip file
     * needs the server to load its text through fetchBookZipTxt, which later reports 1 or 2 to the
     * handler; any other file is ready at once and reports 1.
     */
    private void analyseBookFile(final BookListEntity.BookEntity bookEntity, Handler handler) {
        String localPath = BookListEntity.BookEntity.makeBookFileName(
                bookEntity.download_url,bookEntity.suffix,
                getApplicationContext());
        LogUtils.verbose("localPath", bookEntity.download_url);
        if(localPath.endsWith(".zip")){
            LogUtils.verbose("DATA", "下载的文件是压缩文件");
            fetchBookZipTxt(localPath, bookEntity, handler);
        }else{
            LogUtils.verbose("DATA", "下载的文件是普通文件");
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Same as saveProgress but for bookZipState. The queueing path in onStart also calls it,
     * whatever updateDataServiceState says.
     */
    private void saveBookZipState(BookListEntity.BookEntity bookEntity, String state) {
        LogUtils.info("startUpdate","开始更新状态到数据库1");
        HctApplication application = (HctApplication) getApplication();
        LibraryDao libraryDao=new LibraryDao(application.getRepairDatabase());
        bookEntity.bookZipState = state;
        libraryDao.updateBookZipState(bookEntity);
    }

    /**
     * Starts one download and chains its stages through handlers that run on the looper of the
     * calling thread. progressHandler handles percent updates, analysisStartHandler runs once the
     * file is written, and analysisHandler receives the result code. finishHandler runs when the
     * user cancels. Every handler except finishHandler first checks that the URL is still active,
     * so a stage arriving after removal does nothing.
     */
    private void startDownload(final BookListEntity.BookEntity bookEntity,
                                final String downloadCookies,
                                final File file,
                                final String title) {
        final String downloadUrl = bookEntity.download_url;
        // The same id names the progress notification, the placeholder and later the status
        // notification that replaces it.
        final int notificationId = IdGenerator.getInstance().nextId();
        addActiveDownload(bookEntity, notificationId);
        final Notification notification = createProgressNotification(title);
        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationIds.add(notificationId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(createChannel());
        }
        notificationManager.notify(notificationId, notification);
        // msg.what carries a percentage, or -1 when the response has no length, which switches the
        // bar to indeterminate.
        final Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final int progress = msg.what;
                if (!isActiveDownload(downloadUrl)) {
                    return;
                }
                if (updateDataServiceState){
                    saveProgress(bookEntity, progress);
                    saveBookZipState(bookEntity, "book.zip.state.download.ing");
                }else{
                    bookEntity.progress = progress;
                    bookEntity.bookZipState = "book.zip.state.download.ing";
                    pendingBooks.add(bookEntity);
                }
                // A switch.download.state of false marks an in-progress update; every later stage
                // sends true.
                sendDownloadBroadcast(downloadUrl, false, progress, bookEntity);
                // Changes the RemoteViews of the notification built above and re-posts it under
                // the same id, which updates the shown notification instead of adding a new one.
                final RemoteViews contentView = notification.contentView;
                if (progress < 0) {
                    contentView.setTextViewText(R.id.download_notification_progress_text, "");
                    contentView.setProgressBar(R.id.download_notification_progress_bar, 100, 0, true);
                } else {
                    contentView.setTextViewText(R.id.download_notification_progress_text, progress + "%");
                    contentView.setProgressBar(R.id.download_notification_progress_bar, 100, progress, false);
                }

                final NotificationManager notificationManager1 =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager1.createNotificationChannel(createChannel());
                }
                notificationManager1.notify(notificationId, notification);
            }
        };
        // Receives the outcome: 1 for a ready book, 0 for a failed download, 2 for a failed zip
        // text load. Failures of a download started with the update button are still recorded as
        // done at 100. For every code the download then leaves downloadingBooks, and its
        // notification becomes the status notification for that code. The freed slot goes to the
        // next waiting book or, if none waits, releases this download's unit of
        // activeServiceCount.
        final Handler analysisHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (!isActiveDownload(downloadUrl)) {
                    return;
                }
                if (msg.what == 1) {
                    if (updateDataServiceState){
                        saveProgress(bookEntity, 100);
                        saveBookZipState(bookEntity, "book.zip.state.analisis.done");
                        // Clears the book's update mark, but only if the stored version equals the
                        // one just downloaded.
                        refreshBookVersion(bookEntity);
                    }else{
                        bookEntity.bookZipState="book.zip.state.analisis.done";
                        bookEntity.progress=100;
                    }
                    sendDownloadBroadcast(downloadUrl, true, 100, bookEntity);
                }
                else if (msg.what == 0 || msg.what == 2) {
                    if (bookEntity.doWhatClick.equals("click.update.btn")){
                        if (updateDataServiceState){
                            saveProgress(bookEntity, 100);
                            saveBookZipState(bookEntity, "book.zip.state.analisis.done");
                            sendDownloadBroadcast(downloadUrl, true, 100, bookEntity);
                        }else{
                            bookEntity.progress = 100;
                            bookEntity.bookZipState = "book.zip.state.analisis.done";
                            pendingBooks.add(bookEntity);
                            sendDownloadBroadcast(downloadUrl, true, 100, bookEntity);
                        }
                    }else{
                        if (updateDataServiceState){
                            saveProgress(bookEntity, 0);
                            saveBookZipState(bookEntity, "book.zip.state.download.fail");
                            sendDownloadBroadcast(downloadUrl, true, 0, bookEntity);
                        }else{
                            bookEntity.progress = 0;
                            bookEntity.bookZipState = "book.zip.state.download.fail";
                            pendingBooks.add(bookEntity);
                            sendDownloadBroadcast(downloadUrl, true, 0, bookEntity);
                        }
                    }
                }
                removeActiveDownload(downloadUrl);
                final NotificationManager notificationManager1 =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager1.cancel(notificationId);
                notificationIds.remove(notificationId);
                LogUtils.debug("dddddd", "notificationManager");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager1.createNotificationChannel(createChannel());
                }
                final Notification statusNotification = createStatusNotification(title, msg.what,bookEntity,notificationId);
                notificationManager1.notify(notificationId, statusNotification);
                // startNextWaitingDownload returns true when it started a queued book. That
                // download then carries this one's unit of activeServiceCount, so stopIfIdle is
                // skipped.
                if (!startNextWaitingDownload()) {
                    stopIfIdle();
                }
            }
        };
        final Handler analysisResultHandler = analysisHandler;

        // Runs after the stream was fully written. It marks the book as being analysed at 99,
        // swaps the progress notification for the analysis notification and calls analyseBookFile,
        // whose result comes back to analysisHandler.
        final Handler analysisStartHandler = new Handler(){
          @Override
          public void handleMessage(Message msg) {
              if (!isActiveDownload(downloadUrl)) {
                  return;
              }
              if (updateDataServiceState){
                  saveBookZipState(bookEntity, "book.zip.state.analisis.ing");
                  saveProgress(bookEntity, 99);
              }else{
                  bookEntity.progress = 99;
                  bookEntity.bookZipState = "book.zip.state.analisis.ing";
                  pendingBooks.add(bookEntity);
              }
              sendDownloadBroadcast(downloadUrl, true, 99, bookEntity);
              final NotificationManager notificationManager1 =
                      (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
              notificationManager1.cancel(notificationId);
              notificationIds.remove(notificationId);
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  notificationManager1.createNotificationChannel(createChannel());
              }
              final Notification statusNotification = createAnalysisNotification(title);
              notificationManager1.notify(notificationId, statusNotification);
              LogUtils.debug("dddddd","doAnalysis");
              analyseBookFile(bookEntity, analysisResultHandler);
          }
        };
        // Runs only when the user cancelled through the binder. The placeholder is removed, the
        // progress notification becomes the cancelled notification, and the slot is handed on as
        // in analysisHandler. No database state or broadcast is written here.
        final Handler finishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                removeActiveDownload(downloadUrl);
                final NotificationManager notificationManager1 =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager1.cancel(notificationId);
                notificationIds.remove(notificationId);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager1.createNotificationChannel(createChannel());
                }
                final Notification statusNotification = createNotification(file, title);
                notificationManager1.notify(notificationId, statusNotification);
                if (!startNextWaitingDownload()) {
                    stopIfIdle();
                }
            }
        };
        // handleStream runs on the download thread inside NetworkRequestRunner.execute. It copies
        // the body to the file in 8 KB reads and checks for cancellation before each read.
        final NetworkRequest request = new NetworkRequest(downloadUrl, downloadCookies, null) {
            @Override
            public void handleStream(InputStream inputStream, int contentLength) throws
                    ZLNetworkException, IOException {
                final byte[] buffer = new byte[8192];
                final long updatePeriod = 2000;
                long nextUpdateTime = System.currentTimeMillis() + updatePeriod;
                int size = 0;
                // An unknown length gets a single -1 message and no percentages after it.
                if (contentLength <= 0) {
                    progressHandler.sendEmptyMessage(-1);
                }
                final OutputStream outputStream;
                try {
                    // FileOutputStream truncates an existing file, so an earlier copy at this path
                    // is overwritten.
                    outputStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    // The exception reaches the download thread's catch block, which deletes the
                    // file and reports code 0.
                    throw new ZLNetworkException("couldntCreateFileMessage", file.getPath());
                }
                try {
                    while (!isCancelled(downloadUrl)) {
                        final int len = inputStream.read(buffer);
                        if (len <= 0) {
                            break;
                        }
                        size += len;
                        if (contentLength > 0) {
                            final long currentTime = System.currentTimeMillis();
                            // Sends at most one progress message per two seconds, and the first no
                            // earlier than two seconds after the stream opened.
                            if (currentTime > nextUpdateTime) {
                                nextUpdateTime = currentTime + updatePeriod;
                                // Float arithmetic avoids the int overflow that size * 100 would
                                // hit beyond about 21 MB. Example: 409600 of 1024000 bytes gives
                                // 40.0, which is sent as 40.
                                final float p = Float.valueOf(size) * 100f / Float.valueOf(contentLength);
                                progressHandler.sendEmptyMessage((int) p);
                            }
                        }
                        outputStream.write(buffer, 0, len);
                    }
                    // A cancelled loop ends without error, so execute still returns normally.
                    // finishHandler's message is queued before the thread's own success message,
                    // so on the shared looper it removes the placeholder first and
                    // analysisStartHandler then returns early.
                    if (isCancelled(downloadUrl)) {
                        finishHandler.sendEmptyMessage(0);
                    }
                } finally {
                    inputStream.close();
                    outputStream.close();
                }
            }
        };
        // Runs the request off the calling thread at the lowest thread priority. The finally block
        // turns the result into the next stage's message.
        final Thread downloadThread = new Thread(new Runnable() {
            public void run() {
                boolean success = false;
                try {
                    NetworkRequestRunner.getInstance().execute(request, proxyAddress);
                    success = true;
                } catch (ZLNetworkException e) {
                    e.printStackTrace();
                    // Only ZLNetworkException is caught here; deleting the partial file keeps a
                    // truncated book off the disk.
                    file.delete();
                } finally {
                    // a download that was removed in the meantime reports nothing
                    if (!isActiveDownload(downloadUrl)) return;
                    if (success) {
                        analysisStartHandler.sendEmptyMessage(1);
                    } else {
                        LogUtils.debug("dddddd","sendEmptyMessage");
                        // Code 0 sends a failed download straight to analysisHandler, skipping the
                        // analysis step.
                        analysisResultHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
        downloadThread.setPriority(Thread.MIN_PRIORITY);
        downloadThread.start();
    }

    /**
     * Asks the server, on a new thread, to load the text of the zip at url for the book's id.
     * Status 2 posts 1 to the given handler; any other status shows a toast and posts 2.
     */
    private void fetchBookZipTxt(final String url, final BookListEntity.BookEntity bookEntity, final Handler handler) {
        final Handler resultHandler = new Handler() {
            public void handleMessage(Message msg) {
                ResultHolder holder = new ResultHolder();
                switch (msg.what) {
                    case 2:
                        holder = (ResultHolder) msg.obj;
                        BookZipTxtEntity entity= (BookZipTxtEntity) holder.extra;
                        handler.sendEmptyMessage(1);
                        break;
                    case 0:
                        LogUtils.debug("dddddd","ddddddd");
                        Toast.makeText(getApplicationContext(), getString(R.string.book_zip_txt_error_hint), Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(2);
                        break;
                }
            }
        };
        Thread myThread = new Thread(new Runnable() {
            public void run() {
                // An exception in the call leaves what at 0, so it also ends in case 0 with the
                // toast and code 2.
                Message msg = new Message();
                try {
                    HctApplication application= (HctApplication) getApplication();
                    HctController hctController = new HctController(application.getApplicationContext());
                    ResultHolder holder = hctController.loadBookZip(url, bookEntity.id);
                    if (holder.status == 2) {
                        msg.what =holder.status;
                        msg.obj = holder;
                    } else {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resultHandler.sendMessage(msg);
            }
        });
        myThread.setPriority(Thread.MIN_PRIORITY);
        myThread.start();
    }

    /**
     * Broadcasts one state change to the bookshelf. The boolean extra is false only for
     * in-progress percent updates. progress is -1 for a queued book, 99 during analysis, 100 when
     * done and 0 on failure.
     */
    private void sendDownloadBroadcast(
            String download_url,
            boolean b, int progress, BookListEntity.BookEntity bookEntity) {
        Intent intent=new Intent();
        intent.setAction("cn.zalrorix.intent.action.bookshelf.download.update");
        intent.putExtra("download_url",download_url);
        intent.putExtra("switch.download.state",b);
        intent.putExtra("progress",progress);
        // The entity travels as a Serializable extra, the same form onStart reads it in.
        intent.putExtra("BookEntity",bookEntity);
        sendBroadcast(intent);
    }

    /**
     * Shown while the downloaded file is analysed. Before O it is ongoing, so it stays until
     * analysisHandler replaces it.
     */
    private Notification createAnalysisNotification(String title) {
        final String text = getApplicationContext().getString(R.string.analysis_ing_hint);
        final PendingIntent contentIntent = PendingIntent.getActivity(
                this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), "MyService")
                    .setContentTitle(title)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setAutoCancel(true)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentIntent(contentIntent);
            Notification notification = notificationBuilder.build();
            return notification;
        } else {
            Notification notification = new Notification.Builder(getApplicationContext())
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentIntent(contentIntent)
                    .build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            return notification;

        }
    }

    /**
     * Counts one more started request. onStart calls it once before any early return, so paths
     * that start no download can balance it at once with stopIfIdle.
     */
    private void retainService() {
        ++activeServiceCount;
    }

    /**
     * Bumps the server's download count for the book on a new thread. It passes bookName as the
     * book id and maps status 2 to what 2, and any other result to 0.
     */
    private void requestBookInfo(final Context context, final String bookId) {
        final Handler resultHandler = new Handler() {
            public void handleMessage(Message msg) {
                ResultHolder holder = new ResultHolder();
                switch (msg.what) {
                    case 2:
                        holder = (ResultHolder) msg.obj;
                        ResultEntity entity= (ResultEntity) holder.extra;
                        break;

                }
            }
        };
        Thread myThread = new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    HctController hctController = new HctController(context);
                    ResultHolder holder = hctController.addDownloadCount(context, bookId);
                    if (holder.status == 2) {
                        msg.what =holder.status;
                        msg.obj = holder;
                    } else {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resultHandler.sendMessage(msg);
            }
        };
        myThread.start();
    }

    /**
     * Writes the progress the entity already carries without changing it; BookStateSyncThread uses
     * it for entities collected in pendingBooks.
     */
    private void updateBookInDb(BookListEntity.BookEntity bookEntity) {
        LogUtils.info("startUpdate","开始更新进度到数据库2");
        //更新数据库进度
        HctApplication application = (HctApplication) getApplication();
        LibraryDao libraryDao=new LibraryDao(application.getRepairDatabase());
        libraryDao.updateBookProgress(bookEntity);
    }

    /**
     * Releases one unit of activeServiceCount and calls stopSelf when the count reaches zero.
     * Example: four starts in a row leave three downloads running and one queued, with a count of
     * 3; the first finish hands its unit to the queued book, and the next three finishes bring the
     * count to zero. Each call also tries to unregister stateReceiver, and any exception from that
     * is logged.
     */
    private void stopIfIdle() {
        --activeServiceCount;
        if (activeServiceCount == 0) {
            stopSelf();
        }
        try {
            unregisterReceiver(stateReceiver);
        }
        catch (Exception e){
            LogUtils.info("服务注册","Receiver not registered"+e);
        }
    }

    private void updateBookStateInDb(BookListEntity.BookEntity bookEntity) {
        LogUtils.info("startUpdate","开始更新状态到数据库2");
        HctApplication application = (HctApplication) getApplication();
        LibraryDao libraryDao=new LibraryDao(application.getRepairDatabase());
        libraryDao.updateBookZipState(bookEntity);
    }

    /**
     * True for a URL that is running or queued; onStart uses it to refuse a second request for the
     * same book.
     */
    private boolean isDownloading(final String url) {
        return isActiveDownload(url) || isWaiting(url);
    }

    /**
     * Loads the stored book by id and clears its update mark when the stored versionCode equals
     * the entity's versionCode.
     */
    private void refreshBookVersion(BookListEntity.BookEntity book) {
        HctApplication application= (HctApplication) getApplication();
        LibraryDao libraryDao=new LibraryDao(application.getRepairDatabase());
        BookListEntity.BookEntity book1=libraryDao.findBookById(book.id);
        if (book1.versionCode.equals(book.versionCode)){
            libraryDao.resetBookUpdateState(book);
        }
    }

    /**
     * Moves the oldest queued book into a free slot. It deletes any old file for the book, starts
     * the download with no cookies and the display name as title, and bumps the download count. It
     * returns true whenever a slot is free and the queue is not empty. It calls no retainService,
     * because the new download inherits the unit of the caller's finishing download.
     */
    private boolean startNextWaitingDownload() {
        if (downloadingBooks.size() < MAX_DOWNLOADING_COUNT && waitingBooks.size() > 0) {
            final Iterator<BookListEntity.BookEntity> iterator = waitingBooks.iterator();
            if (iterator.hasNext()) {
                BookListEntity.BookEntity bookEntity = iterator.next();
                iterator.remove();
                String fileName = BookListEntity.BookEntity.makeBookFileName(
                        bookEntity.download_url,bookEntity.suffix,getApplicationContext());
                final File file = new File(fileName);
                DownloadLauncher.deleteBookFile(bookEntity,getApplicationContext());
                startDownload(bookEntity, "", file, bookEntity.displayName);
                requestBookInfo(getApplicationContext(),bookEntity.bookName);
            }
            return true;
        }
        return false;
    }

    private boolean isActiveDownload(String url) {
        for (BookListEntity.BookEntity bookEntity:downloadingBooks){
            if(bookEntity.download_url.equals(url)){
                return true;
            }
        }
        return false;
    }

    /**
     * Queued entries are the caller's own entities, matched by URL as well.
     */
    private boolean isWaiting(String url) {
        for (BookListEntity.BookEntity bookEntity:waitingBooks){
            if(bookEntity.download_url.equals(url)){
                return true;
            }
        }
        return false;
    }

    /**
     * Only a placeholder entity goes into downloadingBooks, never the caller's BookEntity. It
     * carries the URL, the notification id and what onDestroy records the book by. Cancellation
     * marks this placeholder's bookZipState and isCancelled reads it back from here, so every
     * lookup in the set has to go by download_url.
     */
    private void addActiveDownload(BookListEntity.BookEntity bookEntity, int notificationId) {
        final BookListEntity.BookEntity book = new BookListEntity.BookEntity();
        book.download_url =bookEntity.download_url;
        book.bookName = bookEntity.bookName;
        book.displayName = bookEntity.displayName;
        book.doWhatClick = bookEntity.doWhatClick;
        // updateBookFromNotification finds the placeholder by this id when the service is
        // destroyed mid-download.
        book.notificationId = notificationId;
        downloadingBooks.add(book);
    }

    /**
     * Removes every placeholder with the URL, not only the first. The iterator's own remove is
     * used so the set is not changed behind the loop.
     */
    private void removeActiveDownload(String url) {
        Iterator<BookListEntity.BookEntity> iterator=downloadingBooks.iterator();
        while(iterator.hasNext()){
            BookListEntity.BookEntity entity=iterator.next();
            if (entity.download_url.equals(url)){
                iterator.remove();
            }
        }
    }

    /**
     * Called on the download thread before each read. It scans a copy of the set for this URL
     * carrying the cancel state that the binder's b method sets.
     */
    private boolean isCancelled(String url) {
        CopyOnWriteArraySet<BookListEntity.BookEntity> temp=new CopyOnWriteArraySet<>();
        temp.addAll(downloadingBooks);
        for (BookListEntity.BookEntity book:temp){
            if (book.download_url.equals(url)
                    &&book.bookZipState.equals("book.zip.state.already.cancel")){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new channel object on each call. Registering a channel whose id already exists
     * does not add a second one, so callers create it before every notify.
     */
    public NotificationChannel createChannel() {
        final NotificationChannel notificationChannel = new NotificationChannel("MyService", "my-service", NotificationManager.IMPORTANCE_LOW);
        return notificationChannel;
    }

    /**
     * Gives bound clients three operations: a() tells whether any download is running, a(url)
     * whether the URL is running or queued, and b(url) cancels it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new BookDownloadBinder.BookDownloadInterface() {
            @Override
            public boolean a() {
                return downloadingBooks.size()>0;
            }

            @Override
            public boolean a(String downloadUrl) {
                if (isDownloading(downloadUrl)) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean b(String downloadUrl) {
                // A running download is only marked; the download loop sees the mark at its next
                // read, stops, and finishHandler cleans up. A queued download is removed from
                // waitingBooks. false means the URL was neither running nor queued.
                for (BookListEntity.BookEntity book:downloadingBooks){
                    if (book.download_url.equals(downloadUrl)){
                        book.bookZipState="book.zip.state.already.cancel";
                        return true;
                    }
                }
                Iterator<BookListEntity.BookEntity> iterator=waitingBooks.iterator();
                while(iterator.hasNext()){
                    BookListEntity.BookEntity book=iterator.next();
                    if (book.download_url.equals(downloadUrl)){
                        iterator.remove();
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Settles each download whose notification is still open. Its progress notification is
     * cancelled, and updateBookFromNotification records and reports the outcome under the same id;
     * the receiver is then unregistered.
     */
    @Override
    public void onDestroy() {
        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        for (final Integer id : notificationIds) {
            final int value = id;
            notificationManager.cancel(value);
            updateBookFromNotification(notificationManager,value);
        }
        notificationIds.clear();
        try{
            unregisterReceiver(stateReceiver);
        }
        catch (Exception e){
            LogUtils.info("服务注册","Receiver not registered"+e);
        }
        super.onDestroy();
    }

    /**
     * Handles one download request. The entity comes in the BookEntity extra and the URL as intent
     * data, with an optional proxy host and port, title, format and a ShowNotifications bit mask.
     * After the checks the book either starts downloading, with download count and download record
     * requests, or is queued as waiting when three are running.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Without the download manager flag, changes are written to the database at once. With it,
        // the updateDateServicestate extra decides, defaulting to true.
        fromDownloadManager=intent != null && intent.getBooleanExtra("isFromDownloadManager",false);
        if (fromDownloadManager){
            updateDataServiceState= intent.getBooleanExtra("updateDateServicestate", true);
        }else{
            updateDataServiceState=true;
        }
        LogUtils.info("Service updateDateServicestate","当前状态为："+ updateDataServiceState);
        LogUtils.info("startReceive","注册了广播.........");
        // A new receiver is registered on each start and replaces the field, so stopIfIdle and
        // onDestroy only try to unregister the latest one.
        stateReceiver=new DownloadStateReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.garbelor.greenservice");
        try {
            getApplication().registerReceiver(stateReceiver,intentFilter);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(pendingBooks==null){
            pendingBooks=new CopyOnWriteArrayList<>();
        }
        // Counted before the null checks so that each early return can balance it with stopIfIdle.
        retainService();

        if (intent == null) {
            stopIfIdle();
            return;
        }
        final Uri uri = intent.getData();
        if (uri == null) {
            stopIfIdle();
            return;
        }
        intent.setData(null);
        final int showNotifications =
                intent.getIntExtra("org.geometerplus.android.fbreader.network.ShowNotifications", 0);

        final String url = uri.toString();
        final String format = intent.getStringExtra("org.geometerplus.android.fbreader.network.BookFormat");
        final BookListEntity.BookEntity bookEntity = (BookListEntity.BookEntity) intent.getSerializableExtra("BookEntity");
        String ip = intent.getStringExtra("address.host");
        // The port defaults to 8123 when only a host is given; without a host, proxyAddress keeps
        // its previous value.
        int port = intent.getIntExtra("address.port", 8123);
        if (!TextUtils.isEmpty(ip)) {
            try {
                proxyAddress = new Address(ip, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The entity's own URL, when set, is used for file naming and the waiting broadcast, while
        // the duplicate check below uses the intent data.
        final String cleanURL = bookEntity.download_url != null ? bookEntity.download_url : url;
        if (isDownloading(url)) {
            // Bit 2 of ShowNotifications asks for this toast and bit 1 for the start toast below;
            // a value of 3 shows both.
            if ((showNotifications & 2) != 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.already_downloading), Toast.LENGTH_SHORT).show();
            }
            stopIfIdle();
            return;
        }
        LogUtils.debug("dddddd-cleanURL", cleanURL);
        final String fileName =BookListEntity.BookEntity.makeBookFileName(cleanURL, format, getApplicationContext());
        if (fileName == null) {
            stopIfIdle();
            return;
        }

        LogUtils.debug("dddddd-fileName", fileName);
        // Only a name with a directory part gets the directory checks. The .nomedia file keeps the
        // platform media scanner from indexing the folder; a failure to create it is only logged.
        int index = fileName.lastIndexOf(File.separator);
        if (index != -1) {
            String path = fileName.substring(0, index);
            LogUtils.debug("dddddd-dir", path);
            final File dir = new File(path);
            try {
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If mkdirs fails on a missing directory, the request stops with a toast. The second
            // check also refuses a path that exists but is not a directory.
            if (!dir.exists() && !dir.mkdirs()) {
                LogUtils.debug("ddddddd", "f1");
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.cannot_create_directory).replace("%s", dir.getPath()),
                        Toast.LENGTH_SHORT
                ).show();
                stopIfIdle();
                return;
            }
            if (!dir.exists() || !dir.isDirectory()) {
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.cannot_create_directory).replace("%s", dir.getPath()),
                        Toast.LENGTH_SHORT
                ).show();
                stopIfIdle();
                return;
            }
        }

        final File file = new File(fileName);
        // Only an existing path that is not a regular file, such as a directory, is refused; a
        // missing or existing file goes on to download.
        if(!file.exists()||file.isFile()){

        }else {
            Toast.makeText(
                    getApplicationContext(),
                    getString(R.string.cannot_create_file).replace("%s", file.getPath()),
                    Toast.LENGTH_SHORT
            ).show();
            stopIfIdle();
            return;
        }


        String title = intent.getStringExtra("org.geometerplus.android.fbreader.network.Title");
        // With no title extra, the notification title falls back to the file name.
        if (title == null || title.length() == 0) {
            title = file.getName();
        }
        // With fewer than three running, the download starts now and keeps its unit of
        // activeServiceCount. Otherwise the book is queued and recorded as waiting with progress
        // -1, and the unit is released, to be inherited later from a finishing download.
        if (downloadingBooks.size() < MAX_DOWNLOADING_COUNT) {
            if ((showNotifications & 1) != 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.downloading_started), Toast.LENGTH_SHORT).show();
            }
            String cookies = "";
            DownloadLauncher.deleteBookFile(bookEntity,getApplicationContext());
            LogUtils.debug("ddddddd", "f2");
            startDownload(bookEntity, cookies, file, title);
            LogUtils.debug("ddddddd", "f3");
            requestBookInfo(getApplicationContext(),bookEntity.bookName);
            LogUtils.debug("ddddddd", "f4");
            requestBookZipInfo(getApplicationContext(), bookEntity.bookName);
            LogUtils.debug("ddddddd", "f5");
        } else {
            waitingBooks.add(bookEntity);
            saveBookZipState(bookEntity,
                    "book.zip.state.download.waiting");
            sendDownloadBroadcast(cleanURL,true,-1,bookEntity);
            stopIfIdle();
        }
    }

    /**
     * Starts a sync thread for each broadcast with action com.garbelor.greenservice, so several
     * broadcasts start several threads over the same pendingBooks.
     */
    class DownloadStateReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.info("startReceive","开始接收广播");
            LogUtils.info("当前状态state",""+ updateDataServiceState);
            LogUtils.info("liststatebook2","需要进行操作的书的多少"+pendingBooks.size());
            BookStateSyncThread stateSyncThread=new BookStateSyncThread();
            stateSyncThread.start();
        }
    }

    /**
     * Polls every five seconds until the newest pending entity has reached 99 or 100, or
     * BookStateStore reports the download finished. It then writes the progress and state of each
     * entity in the list to the database, once per occurrence.
     */
    class BookStateSyncThread extends Thread{
        @Override
        public void run() {
            LogUtils.info("test","启动线程");
            LogUtils.info("liststatebook2..","需要进行操作的书的多少"+pendingBooks.size());
            if (pendingBooks.isEmpty()) {
                return;
            }
            while (true) {
                LogUtils.info("while","进入while");
                // Only the last element is checked, the entity most recently appended by any
                // download.
                if (pendingBooks.get(pendingBooks.size()-1).progress==99||
                        pendingBooks.get(pendingBooks.size()-1).progress==100||
                        BookStateStore.isBookDownloadFinished(getApplication())) {
                    break;
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.info("while结束","while结束");
            // Iterates a snapshot of the copy-on-write list, so entries appended during the writes
            // are not visited in this run.
            for (BookListEntity.BookEntity entity:pendingBooks){
                updateBookInDb(entity);
                updateBookStateInDb(entity);
            }
        }
    }
}
