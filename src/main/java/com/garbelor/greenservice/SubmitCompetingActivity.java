/*
 * Collects a competing-product report (brand, title, content, photos, one video and one optional
 * attached file) and submits it on a background thread. onCreate wires the screen in a fixed
 * order. Picker results come back through onActivityResult, which fills the shared photos and
 * videos lists and selectedFile2; the submit click reads all three. A "feedbackEntity" intent
 * extra, when present, prefills the lists and the text fields. The submit result reaches the main
 * thread as a Message, and status code "0" returns RESULT_OK and closes the screen.
 */
package com.garbelor.greenservice;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.FeedBackListEntity.FeedBackEntity;
import com.garbelor.greenservice.model.PhotoEntity;
import com.garbelor.greenservice.model.ResultEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.model.VideoEntity;
import com.garbelor.greenservice.ui.adapter.PhotoGridAdapter;
import com.garbelor.greenservice.ui.adapter.VideoGridAdapter;
import com.garbelor.greenservice.ui.widget.GridViewIsChildOfScrollView;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.BitmapCompressor;
import com.garbelor.greenservice.utils.FileUtils;
import com.garbelor.greenservice.utils.KeyboardUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubmitCompetingActivity extends SubmitFeedBackActivityV3 {
	/**
	 * Points at this activity and is set in onCreate; the Toasts and the controller use it as
	 * their Context.
	 */
	private SubmitCompetingActivity activity2;
	private PhotoGridAdapter photoAdapter2;
	private VideoGridAdapter videoAdapter2;
	/**
	 * Attached file chosen through request code 275; null means none, and submitFeedBack then
	 * sends an empty string as its path.
	 */
	private File selectedFile2;
	/**
	 * Photo slots backing the grid; entries with an empty path are skipped when the upload list is
	 * built.
	 */
	private List<PhotoEntity> photos = new ArrayList<PhotoEntity>();
	/**
	 * Holds at most one video, because setSelectedVideo clears it before adding.
	 */
	private List<VideoEntity> videos = new ArrayList<VideoEntity>();

	public FeedBackEntity feedBack;

	/**
	 * Request codes matched by the switch in onActivityResult; being constant values lets them
	 * serve as case labels.
	 */
	public final int requestImage = 1;
	public final int requestVideo = 2;
	public final int requestEdit = 3;

	/**
	 * Opens the system chooser for any openable file type, and the result arrives in
	 * onActivityResult under request code 275. A device with nothing to handle ACTION_GET_CONTENT
	 * gets a Toast instead of a crash.
	 */
	private void bindSelectFileClick(View parentView) {
		findViewById(R.id.lyt_select_file).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent target = new Intent(Intent.ACTION_GET_CONTENT);
						target.setType("*/*");
						target.addCategory(Intent.CATEGORY_OPENABLE);
						try {
							startActivityForResult(
									Intent.createChooser(
											target,
											"Select a File to Upload"),
									275);
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(SubmitCompetingActivity.this,
									"Please install a File Manager.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void submitFeedBack(final Button button, String personId,
			String brand, String topic, String content,
			List<String> imagePathList, List<String> videoPathList) {
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		// The button stays unclickable until the Handler runs, which blocks duplicate submits
		// while the request is in flight.
		button.setClickable(false);
		progressBar.setVisibility(View.VISIBLE);
		MobclickAgent.onEvent(this, "Normal_feadback");
		// -----
		// 异步访问网络
		// -------------------------
		// 1.开启一个线新建一个消息，封装访问返回结果
		// 2.定义Hander处理返回消息
		// -------------------------
		// 注意：不可以在新线程中去通知ui去更新
		// 也就是ui更新的方法并不能直接写在线程中
		// ---------------------
		final Handler handler = new Handler() {
			// Runs on the main thread, so it can touch views; msg.what is 2 for a completed
			// request and 0 for any failure.
			@Override
			public void handleMessage(Message msg) {
				button.setClickable(true);
				progressBar.setVisibility(View.GONE);
				ResultHolder resultInfo = new ResultHolder();
				switch (msg.what) {
				case 0: {
					// 网络错误
					Toast.makeText(activity2,
							getString(R.string.net_error_hint),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 2: {
					// 有图片或视频时积分类型为3，否则为2
					int uploadFileType = 2;
					if ((photos != null && photos.size() > 0)
							|| (videos != null && videos.size() > 0)) {
						uploadFileType = 3;
					}
					// Points are requested whenever the call reached status 2, before statusCode
					// is examined, using the photos and videos lists as they are now.
					AppUtil.fetchAddPoints(activity2, uploadFileType, "", false);

					resultInfo = (ResultHolder) msg.obj;
					ResultEntity subResult = (ResultEntity) resultInfo.extra;
					// Only statusCode "0" counts as success; any other code shows the server's msg
					// text and leaves the form open for another try.
					if (subResult.statusCode.equals("0")) {
						// 提交反馈成功
						Toast.makeText(activity2,
								R.string.add_feed_sucess_hint,
								Toast.LENGTH_SHORT).show();
						// 设置返回结果
						setResult(RESULT_OK, getIntent());
						finish();
					} else if (!subResult.statusCode.equals("0")) {
						// 提交反馈失败
						Toast.makeText(activity2, subResult.msg,
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				default: {
					break;
				}
				}
			}
		};
		// 1.开启一个线新建一个消息，封装访问返回结果

		new Thread() {
			@Override
			public void run() {
				// A new Message has what 0, so if submitVieInfo throws, the Handler still receives
				// it and shows the network error.
				Message msg = new Message();
				try {
					// This runs off the main thread, and selectedFile2 is read at this moment, not
					// when the button was pressed.
					HctController hctController = new HctController(activity2);
					ResultHolder resultInfo = new ResultHolder();
					resultInfo = hctController.submitVieInfo(personId, brand,
							topic, content, imagePathList, videoPathList,
							selectedFile2 == null ? "" : selectedFile2
									.getAbsolutePath());
					if (resultInfo.status == 2) {
						msg.what = resultInfo.status;
						msg.obj = resultInfo;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 2.将消息发送到主线程的消息队列
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Puts a picked image path into the slot at the inherited currentPhotoPosition. Example: with
	 * three entries where only index 2 has an empty path, a pick for position 2 fills it. No empty
	 * path remains and size 3 is below 6, so a fresh fourth entry is appended. At size 6 or more
	 * nothing is appended, and a position past the end simply appends the photo.
	 */
	private void compressImageToCache(String imgPath) {
		PhotoEntity photo = new PhotoEntity();
		photo.path = imgPath;
		photo.position = currentPhotoPosition;
		if (currentPhotoPosition < photos.size() && photos.size() > 0)// 修改
		{
			photos.set(currentPhotoPosition, photo);
			if (photos.size() >= 6)
				return;
			boolean isFull = true;
			for (PhotoEntity p : photos) {
				if (p.path.equals("")) {
					isFull = false;
				}
			}
			if (isFull) {
				photos.add(new PhotoEntity());
			}
		} else {
			photos.add(photo);
		}
	}

	/**
	 * Tapping the background closes the soft keyboard.
	 */
	private void bindRootClick() {
		LinearLayout root = (LinearLayout) findViewById(R.id.lyt_root);
		root.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtils keyboardUtils = new KeyboardUtils();
				keyboardUtils.hideKeyboard(v);
			}
		});
	}

	/**
	 * Copies the draft's picture names and video into the lists, then builds both grid adapters
	 * over them. setSelectedVideo notifies the existing videoAdapter2 before new adapters are made
	 * here, so an adapter must already exist when a draft carries a video.
	 */
	private void bindSeriesButton(View parentView) {
		if (feedBack != null) {
			// An empty draft picture list keeps the current photos rather than clearing them.
			if (feedBack.picNames.size() > 0) {
				photos.clear();
				for (String picName : feedBack.picNames) {
					PhotoEntity photo = new PhotoEntity();
					photo.path = picName;
					photos.add(photo);
				}
			}
			if (!"".equals(feedBack.videoPath)) {
				setSelectedVideo(feedBack.videoPath);
			}
		}
		photoAdapter2 = new PhotoGridAdapter(
				(GridViewIsChildOfScrollView) findViewById(R.id.gv_pic), this,
				parentView, photos, activity2);
		videoAdapter2 = new VideoGridAdapter(
				(GridViewIsChildOfScrollView) findViewById(R.id.gv_video),
				this, parentView, videos, activity2);

	}

	private void setSelectedVideo(String imgPath) {
		VideoEntity video = new VideoEntity();
		video.path = imgPath;
		// Clearing first keeps a single video: a new pick replaces the previous one.
		videos.clear();
		videos.add(video);
		videoAdapter2.notifyDataSetChanged();
	}

	private void initScanAndPicButtons() {
		final EditText brandEdit = (EditText) findViewById(R.id.brand_edit);
		final EditText titleEdit = (EditText) findViewById(R.id.title_edit);
		final EditText contentEdit = (EditText) findViewById(R.id.content_edit);

		// Validates brand, title and content in that order and stops at the first empty one with
		// its own Toast; title and content are trimmed, brand is not.
		final Button submitButton = (Button) findViewById(R.id.sub_btn);
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String personId = LoginResultStore
						.getLoginResult(SubmitCompetingActivity.this).personId;
				final String brand = brandEdit.getText().toString();
				final String title = titleEdit.getText().toString().trim();
				final String content = contentEdit.getText().toString().trim();
				if (brand.equals(""))// 检查品牌
				{
					Toast.makeText(SubmitCompetingActivity.this,
							R.string.competing_brand_hint, Toast.LENGTH_SHORT)
							.show();
					return;
				}

				if (title.equals("")) {
					Toast.makeText(SubmitCompetingActivity.this,
							R.string.submit_feed_topic_input_not_null_hint,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (content.equals("")) {
					Toast.makeText(SubmitCompetingActivity.this,
							R.string.submit_feed_content_input_not_null_hint,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Only non-empty paths are sent, so empty grid slots never reach the controller.
				List<String> imagePathList = new ArrayList<String>();
				for (PhotoEntity p : photos) {
					if (!p.path.equals("")) {
						imagePathList.add(p.path);
					}
				}

				List<String> videoPathList = new ArrayList<String>();
				for (VideoEntity video : videos) {
					if (!video.path.equals("")) {
						videoPathList.add(video.path);
					}
				}
				submitFeedBack(submitButton, personId, brand, title, content,
						imagePathList, videoPathList);

			}
		});
	}

	private void bindSubmitButton() {
		View view = findViewById(R.id.lyt_parent);
		bindSelectFileClick(view);
		bindSeriesButton(view);
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText(this
				.getString(R.string.competing_write_title));
		((ImageButton) findViewById(R.id.btn_back))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Prefills the form from an optional "feedbackEntity" extra. It selects the series whose name
	 * equals seriesName, reloads the photo and video lists, restores title and content, and shows
	 * uploadFilePath only if that file still exists. When no series name matches, the series
	 * selection is left unchanged.
	 */
	private void initTitleBar() {
		feedBack = (FeedBackEntity) getIntent().getSerializableExtra(
				"feedbackEntity");
		if (feedBack != null) {
			SerieEntity serie;
			// 初始化设置选中机型
			List<SerieEntity> serieList = new LibraryDao(this).getAllSeries();
			for (int i = 0, serieLength = serieList.size(); i < serieLength; i++) {
				serie = serieList.get(i);
				if (serie.name.equals(feedBack.seriesName)) {
					setSelectedSerie(serie);
					break;
				}
			}
			bindSeriesButton(findViewById(R.id.lyt_parent));
			// 用草稿数据回填标题和内容
			EditText editTileET = ((EditText) findViewById(R.id.title_edit));
			EditText editetContent = ((EditText) findViewById(R.id.content_edit));
			editTileET.setText(feedBack.title);
			editetContent.setText(feedBack.content);
			if (!TextUtils.isEmpty(feedBack.uploadFilePath)
					&& new File(feedBack.uploadFilePath).exists()) {
				TextView tvFile = ((TextView) findViewById(R.id.tv_select_file));
				tvFile.setText(feedBack.uploadFilePath);
			}
		}
	}

	/**
	 * Resolves a gallery content Uri to a file path by reading the MediaStore DATA column of the
	 * first row; onActivityResult treats a null or blank result as failure.
	 */
	@Override
	public String getDataPath(Uri selectedImageUri) {
		// 通过上传的图片的uri找到路径,获得内容提供者
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(selectedImageUri, projection, null, null,
				null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	public String getVideoPathFromUri(Uri selectedVideoUri) {
		// 通过上传的视频的uri找到路径,获得内容提供者,
		String[] projection = { MediaStore.Video.Media.DATA };
		Cursor cursor = managedQuery(selectedVideoUri, projection, null, null,
				null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Dispatches on request code, and every branch ignores results other than RESULT_OK, so a
	 * cancelled picker changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case requestImage:
			if (resultCode != RESULT_OK)
				return;
			// 通过上传的图片的uri获得路径
			String selectedImagePath = getDataPath(data.getData());
			if (selectedImagePath == null || "".equals(selectedImagePath.trim())) {
				Toast.makeText(activity2,
						getString(R.string.feed_back_get_image_fail),
						Toast.LENGTH_LONG).show();
				return;
			}
			// The path returned by BitmapCompressor.compressAndCacheImage, not the picked path, is
			// stored in the slot before the grid is redrawn.
			compressImageToCache(BitmapCompressor
					.compressAndCacheImage(selectedImagePath));

			photoAdapter2.notifyDataSetChanged();
			break;
		case requestVideo:
			if (resultCode != RESULT_OK)
				return;
			Uri selectedVideoUri = data.getData();
			// 通过上传的视屏的uri获得路径
			String videoPath = getVideoPathFromUri(selectedVideoUri);
			if (videoPath == null || "".equals(videoPath.trim())) {
				Toast.makeText(activity2,
						getString(R.string.feed_back_get_video_fail),
						Toast.LENGTH_LONG).show();
				return;
			}
			Log.w("videoPath", "path:" + videoPath);

			// 视频最大50M
			int maxSize = 50 * 1024 * 1024;
			// The limit is 50 * 1024 * 1024 = 52,428,800 bytes; a missing file or anything larger
			// is rejected with a Toast and the current video stays.
			File videoFile = new File(videoPath);
			if (!videoFile.exists() || videoFile.length() > maxSize) {
				Toast.makeText(activity2,
						getString(R.string.feed_back_video_length_fail),
						Toast.LENGTH_LONG).show();
			} else {
				setSelectedVideo(videoPath);
			}
			break;
		case 275: {
			if (resultCode != RESULT_OK)
				return;
			// An empty path resets both selectedFile2 and the label, so a failed pick also drops
			// any file chosen earlier.
			String path = FileUtils.getFilePathFromUri(this, data.getData());
			TextView textView = (TextView) findViewById(R.id.tv_select_file);
			if (!TextUtils.isEmpty(path)) {
				textView.setText(path);
				selectedFile2 = new File(path);
			} else {
				selectedFile2 = null;
				textView.setText(R.string.submit_feed_back_select_file);
				Toast.makeText(
						this,
						SubmitCompetingActivity.this
								.getString(R.string.submit_feed_back_select_file_fail),
						Toast.LENGTH_LONG).show();
			}
		}
			break;
		// Reloads the form from a "feedbackEntity" returned with RESULT_OK, like initTitleBar but
		// without restoring the upload file label.
		case requestEdit: {
			if (resultCode == RESULT_OK) {
				feedBack = (FeedBackEntity) data
						.getSerializableExtra("feedbackEntity");
				if (feedBack != null) {
					SerieEntity serie;
					// 初始化设置选中机型
					List<SerieEntity> serieList = new LibraryDao(this)
							.getAllSeries();
					for (int i = 0, serieLength = serieList.size(); i < serieLength; i++) {
						serie = serieList.get(i);
						if (serie.name.equals(feedBack.seriesName)) {
							setSelectedSerie(serie);
							break;
						}
					}
					bindSeriesButton(findViewById(R.id.lyt_parent));
					// 用草稿数据回填标题和内容
					EditText editTileET = ((EditText) findViewById(R.id.title_edit));
					EditText editetContent = ((EditText) findViewById(R.id.content_edit));
					editTileET.setText(feedBack.title);
					editetContent.setText(feedBack.content);
				}
			}
		}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_competing);
		activity2 = this;
		applyBackground();
		bindRootClick();
		initViews();
		// Must run before initTitleBar: it creates videoAdapter2, which setSelectedVideo notifies
		// when a draft carries a video.
		bindSubmitButton();
		initTitleBar();
		initScanAndPicButtons();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
