/*
 * Shows one video's description and its list of parts, and lets the user play or download them.
 * The "videoId" extra is fetched on a background thread through HctController, and the result goes
 * back to the UI thread through a Handler. That handler fills in the text, cover image and parts
 * grid, and wires the download button. Tapping a part or the play image goes to playPart. It opens
 * the local file if the part's download is done and the file still exists, offers to download
 * again if the file is gone, and otherwise streams the part's URL, asking first when Wi-Fi is not
 * connected. A broadcast receiver is registered in onCreate and unregistered in onDestroy; it
 * refreshes the grid when download state changes. partsAdapter is shared by the handler, playPart
 * and the receiver, and stays null until details with parts arrive.
 */
package com.garbelor.greenservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.database.VideoDownloadDao;
import com.garbelor.greenservice.database.VideoPartDao;
import com.garbelor.greenservice.model.ResultEntity;
import com.garbelor.greenservice.model.VideoTypeEntity.VideoDetailEntity;
import com.garbelor.greenservice.model.VideoTypeEntity.VideoDetailEntity.VideoPartEntity;
import com.garbelor.greenservice.ui.adapter.VideoPartAdapter;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.DownloadConfirmDialog;
import com.garbelor.greenservice.utils.ImageLoader;
import com.garbelor.greenservice.utils.ImageLoader.ImageCallback;
import com.garbelor.greenservice.utils.LogUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.ScreenUtils;

import java.io.File;

public class VideoPartsActivity extends BaseActivity {

    /**
     * Adapter for the parts grid. It stays null until a detail result with at least one part
     * arrives, so playPart and the receiver check it before refreshing.
     */
    private VideoPartAdapter partsAdapter;
    /**
     * Set in registerUpdateReceiver and unregistered in onDestroy, which checks for null first.
     */
    private UpdateReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_detail);
        applyBackground();
        initTitleBar();
        // The receiver is registered before loading starts, so an update broadcast that arrives
        // before the adapter exists is ignored by the receiver's null check.
        registerUpdateReceiver();
        loadVideoDetail();
    }

    /**
     * Reads the "videoId" extra, shows the loading view and calls getVideoDetail on a new thread.
     * The thread posts what 2 with the ResultHolder, or an empty what 0 if the call throws. The
     * handler is created here on the UI thread, so every view update below runs there.
     */
    private void loadVideoDetail() {
        final String videoId = getIntent().getStringExtra("videoId");
        final ImageView videoImg = (ImageView) findViewById(R.id.video_img);
        final TextView contentText = (TextView) findViewById(R.id.tv_content);
        final GridView partsGrid = (GridView) findViewById(R.id.grid_parts);
        final View loadView = findViewById(R.id.lyt_load_view);
        // The handler overrides dispatchMessage rather than handleMessage, so the switch runs for
        // every message and the loading view is hidden on both outcomes.
        final Handler handler = new Handler() {

            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    // what 0 means the request threw; nothing is shown beyond hiding the loading
                    // view below.
                    case 0:
                        break;
                    case 2:
                        final ResultHolder result = (ResultHolder) msg.obj;
                        // result.extra carries the VideoDetailEntity. If it is null, or it has no
                        // parts, the description and grid stay empty and the download button is
                        // not wired.
                        final VideoDetailEntity detail = (VideoDetailEntity) result.extra;
                        if (detail != null) {
                            // Html.fromHtml followed by toString keeps only the plain text of the
                            // HTML detail, dropping its markup and styling.
                            contentText.setText(Html.fromHtml(detail.detail).toString());
                            // All the code below reads partEntities.get(0) or indexes the list, so
                            // it runs only for a non-empty list.
                            if (detail.partEntities != null && !detail.partEntities.isEmpty()) {
                                Button btn_right = (Button) findViewById(R.id.btn_right);
                                btn_right.setBackgroundResource(R.drawable.btn_video_downloader_selector);
                                btn_right.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // queue all parts for download, then open the download list
                                        new Thread("start_download") {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Each part is stamped with the parent video's name
                                                    // before insertion, so the download records carry
                                                    // the title.
                                                    for (VideoPartEntity part : detail.partEntities) {
                                                        part.videoName = detail.name;
                                                    }
                                                    VideoDownloadDao videoDownloadDao = new VideoDownloadDao(getApplicationContext());
                                                    videoDownloadDao.insertAll(detail.partEntities);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // The download list opens even when insertion threw,
                                                // because the catch only prints the stack trace; the
                                                // activity start is posted back to the UI thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        startActivity(new Intent(VideoPartsActivity.this,
                                                                VideoDownloadActivity.class));
                                                    }
                                                });
                                                super.run();
                                            }
                                        }.start();
                                    }
                                });// btn_right download
                                // The cover comes from the first part's picUrl. loadImage may
                                // return a drawable at once, which is handled after this call, or
                                // deliver it later to the callback; both paths size the view the
                                // same way.
                                ImageLoader loader = new ImageLoader();
                                Drawable drawable = loader.loadImage(detail.partEntities.get(0).picUrl,
                                        getApplicationContext(),
                                        true,
                                        new ImageCallback() {

                                            @Override
                                            public void onImageLoaded(Drawable imgDrawable,
                                                    String imageUrl) {
                                                if (imgDrawable != null) {
                                                    // The cast assumes the loader hands back a
                                                    // BitmapDrawable.
                                                    Bitmap bitmap = ((BitmapDrawable) imgDrawable).getBitmap();
                                                    if (bitmap != null) {
                                                        // scale the image to the screen width, keeping its aspect ratio
                                                        ScreenUtils screenUtils = new ScreenUtils();
                                                        int width = screenUtils
                                                                .getScreenWidth(VideoPartsActivity.this);
                                                        // The height keeps the aspect ratio at full screen
                                                        // width. For example, a 640x360 bitmap on a
                                                        // 1080-pixel-wide screen gives 360*1080/640 = 607,
                                                        // because integer division truncates. Multiplying
                                                        // before dividing avoids losing precision.
                                                        int height = bitmap.getHeight() * width
                                                                / bitmap.getWidth();
                                                        setViewSize(screenUtils
                                                                .getScreenWidth(VideoPartsActivity.this), height,
                                                                videoImg);
                                                    }
                                                    videoImg.setImageDrawable(imgDrawable);
                                                }
                                            }
                                        });
                                if (drawable != null) {
                                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                    if (bitmap != null) {
                                        ScreenUtils screenUtils = new ScreenUtils();
                                        int width = screenUtils.getScreenWidth(VideoPartsActivity.this);
                                        int height = bitmap.getHeight() * width / bitmap.getWidth();
                                        setViewSize(screenUtils.getScreenWidth(VideoPartsActivity.this), height,
                                                videoImg);
                                    }
                                    videoImg.setImageDrawable(drawable);
                                } else {
                                    // The placeholder stays until the callback, if it fires,
                                    // replaces it.
                                    videoImg.setImageResource(R.drawable.ic_default_pic);
                                }

                                partsAdapter = new VideoPartAdapter(getApplicationContext(),
                                        detail.partEntities);
                                partsGrid.setAdapter(partsAdapter);
                                partsGrid.setOnItemClickListener(new OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                                        // The grid position indexes partEntities directly, because
                                        // the adapter was built from that same list.
                                        playPart(detail, detail.partEntities.get(position));
                                    }
                                });
                                ImageView playVideoImg = (ImageView) findViewById(R.id.img_play_video);
                                playVideoImg.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The play image on the cover always plays the first part.
                                        playPart(detail, detail.partEntities.get(0));
                                    }
                                });
                            }
                        }
                        break;
                    default:
                        break;
                }
                loadView.setVisibility(View.GONE);
                super.dispatchMessage(msg);
            }
        };
        // Shown before the worker thread starts; the handler hides it on either outcome.
        loadView.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                HctController ctrl = new HctController(VideoPartsActivity.this);
                try {
                    ResultHolder result = ctrl.getVideoDetail(videoId);

                    // obtainMessage(2, result) sets what to 2 and obj to the holder, which the
                    // handler reads back.
                    handler.sendMessage(handler.obtainMessage(2, result));

                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }

            }// END METHOD
        }.start();
    }

    /**
     * Only non-zero sizes are applied, so passing 0 keeps that dimension as it was. The view must
     * already have layout params.
     */
    private void setViewSize(int widthInt, int heightInt, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (widthInt != 0) {
            params.width = widthInt;
        }
        if (heightInt != 0) {
            params.height = heightInt;
        }
        view.setLayoutParams(params);
    }

    /**
     * Calls addVideoPlayRecord on a new thread with the part id and the logged-in person's id,
     * then posts a message to a UI-thread handler. If the call throws, the message is still sent,
     * with what left at 0 and no obj.
     */
    private void recordVideoView(Context context, String partId) {
        final Context ctx = context;
        final String partIdString = partId;
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                new ResultHolder();
                switch (msg.what) {
                    case 0:
                        break;

                    case 2:
                        final ResultHolder result = (ResultHolder) msg.obj;
                        final ResultEntity entity = (ResultEntity) result.extra;
                        break;

                    default:
                        break;
                }// END SWITCH
            }// END METHOD

        };

        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    HctController ctrl = new HctController(ctx);
                    ResultHolder result = ctrl.addVideoPlayRecord(partIdString,
                            LoginResultStore.getLoginResult(ctx).personId);
                    // Only status 2 passes the holder as obj; any other status is reduced to what
                    // 0.
                    if (result.status == 2) {
                        msg.what = result.status;
                        msg.obj = result;
                    } else {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }// END METHOD
        }.start();
    }

    /**
     * 播放选中视频
     * 
     * @param detail
     * @param part
     */
    private void playPart(final VideoDetailEntity detail, final VideoPartEntity part) {
        LogUtils.log("ddddddd", part.videoUrl);

        VideoDownloadDao downloadDao = new VideoDownloadDao(getApplicationContext());
        // A finished download plays from local storage; otherwise the part streams from videoUrl.
        if (downloadDao.isDownloadDone(part)) {
            part.videoName = detail.name;
            String videoPath = VideoPartEntity.makeVideoFileName(part, VideoPartsActivity.this);
            // A null path or a missing file means the download record no longer matches the disk.
            if (videoPath == null || !(new File(videoPath).exists())) {
                // the downloaded file is gone: reset the state and offer to download again
                part.downloadState = "";
                // Saving the cleared downloadState makes isDownloadDone false next time, and the
                // grid refresh stops the item showing as downloaded.
                downloadDao.updateEntity(part);
                if (partsAdapter != null) {
                    partsAdapter.notifyDataSetChanged();
                }
                new DownloadConfirmDialog().showVideoDownloadDialog(VideoPartsActivity.this, part);
            } else {
                // The play record is saved on its own thread, so it may still be running when the
                // player opens.
                savePartRecord(detail, part);
                Handler handler = new Handler();
                // The viewer launch is posted 20 ms later on a handler tied to the UI thread's
                // looper. The file path is rebuilt with makeVideoFileName at that moment.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("file://"
                                + VideoPartEntity.makeVideoFileName(part,
                                        VideoPartsActivity.this)), "video/*");
                        VideoPartsActivity.this.startActivity(intent);
                    }
                }, 20);

            }
        } else {
            // Without Wi-Fi, streaming waits for the user to confirm; Cancel only closes the
            // dialog.
            if (!AppUtil.isWifiConnected(getApplicationContext())) {
                // warn before streaming over a mobile network
                new AlertDialog.Builder(VideoPartsActivity.this,
                        R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setMessage(getString(R.string.video_dialog_network_3g_wran))
                        .setTitle(getString(R.string.dialog_default_title_hint))
                        .setNegativeButton(getString(R.string.dialog_cancel_hint), null)
                        .setPositiveButton(getString(R.string.dialog_confirm_hint),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On this confirmed mobile-network path, the play record
                                        // is saved but recordVideoView is not called, unlike the
                                        // Wi-Fi path below.
                                        savePartRecord(detail, part);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.parse(part.videoUrl), "video/*");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        VideoPartsActivity.this.startActivity(intent);
                                    }
                                })
                        .create().show();
            } else {
                savePartRecord(detail, part);
                // The server-side view record is sent only on the Wi-Fi streaming path.
                recordVideoView(getApplicationContext(), part.id);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(part.videoUrl), "video/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

    }// play End

    /**
     * Sets the title from the "videoName" extra; the back button just finishes this activity.
     */
    private void initTitleBar() {

        String title = getIntent().getStringExtra("videoName");
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(title);

        ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 保存点播记录
     * 
     * @param videoDetail
     * @param partEntity
     */
    private void savePartRecord(final VideoDetailEntity videoDetail,
            final VideoPartEntity partEntity) {
        // The local insert and the server play count run on a worker thread. Any failure is only
        // logged, and a failed insert skips the count call. videoName is set on the shared part
        // entity from this thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 创建dao对象
                    VideoPartDao videoPartDao = new VideoPartDao(VideoPartsActivity.this);
                    partEntity.videoName = videoDetail.name;
                    videoPartDao.insert(partEntity);
                    new HctController(VideoPartsActivity.this).addVideoPlayCount(partEntity.id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }// Run End
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the receiver does not
        // outlive the activity.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private void registerUpdateReceiver() {
        this.receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        // This action string must match the one used by whatever broadcasts download updates; a
        // mismatch means the grid never refreshes.
        filter.addAction("cn.zalrorix.intent.action.videoshelf.download.update.parts");
        registerReceiver(receiver, filter);
    }

    /**
     * An inner class, so it can reach partsAdapter. A receiver registered without a handler gets
     * onReceive on the main thread, so it can notify the adapter directly.
     */
    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (partsAdapter != null) {
                partsAdapter.notifyDataSetChanged();
            }
        }// END METHOD
    }
}
