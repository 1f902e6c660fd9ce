/*
 * Builds one feedback entry from a series picked in SeriePopup, three text fields, photos, at most
 * one video and one attachment. It then either stores the entry as a draft through FeedBackDao or
 * uploads it through HctController on a worker thread. photos and videos are shared with the two
 * grid adapters, which start the pickers and read currentPhotoPosition. Picker results come back
 * through onActivityResult, which updates these lists or selectedFile. onCreate must run
 * fillFromDraft before bindGrids so the adapters see the restored items; subclasses get only
 * BaseActivity setup from onCreate.
 */
package com.garbelor.greenservice;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.database.FeedBackDao;
import com.garbelor.greenservice.model.FeedBackListEntity.FeedBackEntity;
import com.garbelor.greenservice.model.PhotoEntity;
import com.garbelor.greenservice.model.ResultEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.model.VideoEntity;
import com.garbelor.greenservice.ui.adapter.PhotoGridAdapter;
import com.garbelor.greenservice.ui.adapter.VideoGridAdapter;
import com.garbelor.greenservice.ui.widget.GridViewIsChildOfScrollView;
import com.garbelor.greenservice.ui.widget.SeriePopup;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.FileUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 写反馈：选择机型系列，填写主题、内容和条码，添加图片（最多6张）、一个视频和一个附件，
 * 保存为草稿（本地 table_feedback_info）或提交到 feedback-mobile!submitFeedBack.do。
 * 从草稿列表打开时，extra "feedbackEntity" 带着草稿，表单用它回填；保存时更新该草稿，提交成功后删除该草稿。
 * 成功保存或提交后返回 RESULT_OK。
 */
public class SubmitFeedBackActivityV3 extends BaseActivity {
	/**
	 * Assigned in onCreate only for this exact class; it is passed to SeriePopup and the adapters
	 * and used for toasts.
	 */
	private SubmitFeedBackActivityV3 activity;
	private PhotoGridAdapter photoAdapter;
	private VideoGridAdapter videoAdapter;
	/**
	 * Attachment chosen through request 275 or restored from a draft; null means none, and it is
	 * then sent as an empty path.
	 */
	private File selectedFile;
	/**
	 * The same list object the PhotoGridAdapter shows; an entry with an empty path is skipped when
	 * paths are collected.
	 */
	private List<PhotoEntity> photos = new ArrayList<PhotoEntity>();
	private List<VideoEntity> videos = new ArrayList<VideoEntity>();
	private SerieEntity selectedSerie;

	/**
	 * 当前点击的图片/视频格子的位置，由 PhotoGridAdapter、VideoGridAdapter 设置
	 */
	public int currentPhotoPosition = 0;

	/**
	 * The draft being edited, or null for a new entry; its id decides between update and insert on
	 * save, and whether submit deletes it.
	 */
	public FeedBackEntity feedBack;

	/**
	 * 视频（拍摄或从相册选择）的请求码，和 VideoGridAdapter 拍摄视频用的 2 相同；附件选择用 275
	 */
	public final int requestVideo = 2;

	/**
	 * 选中机型系列（SeriePopup 回调）
	 */
	public void setSelectedSerie(SerieEntity serie) {
		selectedSerie = serie;
		updateSeriesBtn(serie);
	}

	/**
	 * 系列按钮显示所选系列的名称
	 */
	public void updateSeriesBtn(SerieEntity serie) {
		// Also stores the series, so either setter may be called; a null series clears the
		// selection but leaves the button text unchanged.
		selectedSerie = serie;
		Button seriesButton = (Button) findViewById(R.id.btn_series);
		if (seriesButton != null && serie != null) {
			seriesButton.setText(serie.name);
		}
	}

	/**
	 * 从相册选择视频，结果在 onActivityResult 的 requestVideo 中处理
	 */
	public void pickVideoFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		try {
			startActivityForResult(intent, requestVideo);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, getString(R.string.feed_back_get_video_fail), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 通过图片的uri找到文件路径
	 */
	public String getDataPath(Uri selectedImageUri) {
		return queryDataColumn(selectedImageUri, MediaStore.Images.Media.DATA);
	}

	/**
	 * 通过视频的uri找到文件路径
	 */
	public String getVideoPathFromUri(Uri selectedVideoUri) {
		return queryDataColumn(selectedVideoUri, MediaStore.Video.Media.DATA);
	}

	/**
	 * A file: Uri already holds the path; other Uris are queried through the ContentResolver and
	 * the first row's column is returned, or null when there is no cursor or no row.
	 */
	private String queryDataColumn(Uri uri, String column) {
		if (uri == null)
			return null;
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { column }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
			cursor.close();
		}
		return path;
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.submit_feed_back_title_hint));
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void bindSeriesButton() {
		findViewById(R.id.btn_series).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new SeriePopup(activity, selectedSerie, activity).showAsDropDown(v);
			}
		});
	}

	/**
	 * 附件可以是任意可打开的文件，结果在请求码 275 中返回
	 */
	private void bindSelectFileClick() {
		findViewById(R.id.lyt_select_file).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent target = new Intent(Intent.ACTION_GET_CONTENT);
				// Any MIME type may be chosen; CATEGORY_OPENABLE limits results to content that
				// can be opened as a stream.
				target.setType("*/*");
				target.addCategory(Intent.CATEGORY_OPENABLE);
				try {
					startActivityForResult(Intent.createChooser(target, getString(R.string.submit_feed_back_select_file)), 275);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(activity, getString(R.string.submit_feed_back_select_file_fail), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 用草稿回填表单：系列按名称匹配，图片、视频、附件和条码
	 */
	private void fillFromDraft() {
		// A null extra means a new entry, and the form stays empty.
		feedBack = (FeedBackEntity) getIntent().getSerializableExtra("feedbackEntity");
		if (feedBack == null)
			return;
		List<SerieEntity> serieList = new LibraryDao(this).getAllSeries();
		// Drafts store only the series name, so it is matched against local series by name; the
		// first match wins, and no match leaves the series unselected.
		for (SerieEntity serie : serieList) {
			if (serie.name.equals(feedBack.seriesName)) {
				setSelectedSerie(serie);
				break;
			}
		}
		((EditText) findViewById(R.id.title_edit)).setText(feedBack.title);
		((EditText) findViewById(R.id.content_edit)).setText(feedBack.content);
		((EditText) findViewById(R.id.barcode_edit)).setText(feedBack.barcode);
		// Paths whose files no longer exist are dropped; position is the index in photos, so three
		// surviving files get positions 0, 1 and 2.
		for (String picName : feedBack.picNames) {
			if (!TextUtils.isEmpty(picName) && new File(picName).exists()) {
				PhotoEntity photo = new PhotoEntity();
				photo.path = picName;
				photo.position = photos.size();
				photos.add(photo);
			}
		}
		// 有图片但不满6张时，末尾留一个"添加"格子
		if (photos.size() > 0 && photos.size() < 6) {
			// For example, three restored photos give a list of four; six give no add cell, and no
			// photos add nothing here.
			photos.add(new PhotoEntity());
		}
		if (!TextUtils.isEmpty(feedBack.videoPath) && new File(feedBack.videoPath).exists()) {
			VideoEntity video = new VideoEntity();
			video.path = feedBack.videoPath;
			videos.add(video);
		}
		if (!TextUtils.isEmpty(feedBack.uploadFilePath) && new File(feedBack.uploadFilePath).exists()) {
			selectedFile = new File(feedBack.uploadFilePath);
			((TextView) findViewById(R.id.tv_select_file)).setText(feedBack.uploadFilePath);
		}
	}

	/**
	 * The adapters take the lists themselves, so later changes to photos and videos show after a
	 * notifyDataSetChanged.
	 */
	private void bindGrids() {
		View parentView = findViewById(R.id.lyt_parent);
		photoAdapter = new PhotoGridAdapter((GridViewIsChildOfScrollView) findViewById(R.id.gv_pic), this,
				parentView, photos, activity);
		videoAdapter = new VideoGridAdapter((GridViewIsChildOfScrollView) findViewById(R.id.gv_video), this,
				parentView, videos, activity);
	}

	/**
	 * 只保留一个视频，新选的替换原来的
	 */
	private void setSelectedVideo(String videoPath) {
		VideoEntity video = new VideoEntity();
		video.path = videoPath;
		videos.clear();
		videos.add(video);
		videoAdapter.notifyDataSetChanged();
	}

	/**
	 * Skips entries with an empty path, such as the add cell, so a list of three photos plus the
	 * add cell yields three paths.
	 */
	private List<String> getPhotoPaths() {
		List<String> imagePathList = new ArrayList<String>();
		for (PhotoEntity p : photos) {
			if (!p.path.equals("")) {
				imagePathList.add(p.path);
			}
		}
		return imagePathList;
	}

	private List<String> getVideoPaths() {
		List<String> videoPathList = new ArrayList<String>();
		for (VideoEntity video : videos) {
			if (!video.path.equals("")) {
				videoPathList.add(video.path);
			}
		}
		return videoPathList;
	}

	private void bindButtons() {
		final EditText titleEdit = (EditText) findViewById(R.id.title_edit);
		final EditText contentEdit = (EditText) findViewById(R.id.content_edit);
		final EditText barcodeEdit = (EditText) findViewById(R.id.barcode_edit);

		((Button) findViewById(R.id.btn_save_draft)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDraft(titleEdit.getText().toString().trim(), contentEdit.getText().toString().trim(),
						barcodeEdit.getText().toString().trim());
			}
		});

		final Button submitButton = (Button) findViewById(R.id.sub_btn);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read before validation, so it is fetched even when a check below stops the
				// submit.
				String personId = LoginResultStore.getLoginResult(activity).personId;
				String title = titleEdit.getText().toString().trim();
				String content = contentEdit.getText().toString().trim();
				// 依次检查系列、主题、内容，第一个为空的给出提示并停止提交
				if (selectedSerie == null) {
					Toast.makeText(activity, R.string.submit_feed_series_not_null_hint, Toast.LENGTH_SHORT).show();
					return;
				}
				if (title.equals("")) {
					Toast.makeText(activity, R.string.submit_feed_topic_input_not_null_hint, Toast.LENGTH_SHORT).show();
					return;
				}
				if (content.equals("")) {
					Toast.makeText(activity, R.string.submit_feed_content_input_not_null_hint, Toast.LENGTH_SHORT).show();
					return;
				}
				submitFeedBack(submitButton, personId, selectedSerie.id, title, content,
						barcodeEdit.getText().toString().trim(), getPhotoPaths(), getVideoPaths());
			}
		});
	}

	/**
	 * 保存为草稿：从草稿打开的更新原草稿，否则新增一条
	 */
	private void saveDraft(String title, String content, String barcode) {
		// Reusing the draft object keeps its id, which the update below needs.
		FeedBackEntity draft = feedBack != null ? feedBack : new FeedBackEntity();
		draft.submitDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Drafts need no series; none is stored as an empty name, which fillFromDraft then fails
		// to match.
		draft.seriesName = selectedSerie == null ? "" : selectedSerie.name;
		draft.title = title;
		draft.content = content;
		// FeedBackDao stores answerName in the title column and answerContent in the content column
		draft.answerName = title;
		draft.answerContent = content;
		draft.barcode = barcode;
		// Photo paths are joined into one string with FeedBackEntity.PIC_FILE_SEPRATOR between
		// them, so two photos become path1, separator, path2.
		draft.picPathes = TextUtils.join(FeedBackEntity.PIC_FILE_SEPRATOR, getPhotoPaths());
		List<String> videoPathList = getVideoPaths();
		// Only the first video path is kept, matching the one-video rule in setSelectedVideo.
		draft.videoPath = videoPathList.size() > 0 ? videoPathList.get(0) : "";
		draft.uploadFilePath = selectedFile == null ? "" : selectedFile.getAbsolutePath();
		FeedBackDao dao = new FeedBackDao(this);
		// A draft object that came in without an id is inserted as a new row instead.
		if (feedBack != null && !TextUtils.isEmpty(feedBack.id)) {
			dao.update(draft);
		} else {
			dao.insert(draft);
		}
		Toast.makeText(this, R.string.submit_feed_back_draft_saved, Toast.LENGTH_SHORT).show();
		// The original intent, draft extra included, is returned as the result data.
		setResult(RESULT_OK, getIntent());
		finish();
	}

	private void submitFeedBack(final Button button, final String personId, final String seriesId,
			final String topic, final String content, final String barcode,
			final List<String> imagePathList, final List<String> videoPathList) {
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		// 收到回复前按钮不可点，避免重复提交
		button.setClickable(false);
		progressBar.setVisibility(View.VISIBLE);
		MobclickAgent.onEvent(this, "Normal_feadback");
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs for every outcome, so the button and spinner are restored even on a network
				// error or a server rejection.
				button.setClickable(true);
				progressBar.setVisibility(View.GONE);
				switch (msg.what) {
				case 0: {
					// 网络错误
					Toast.makeText(activity, getString(R.string.net_error_hint), Toast.LENGTH_SHORT).show();
					break;
				}
				case 2: {
					// 有图片或视频时积分类型为3，否则为2
					int uploadFileType = 2;
					if (imagePathList.size() > 0 || videoPathList.size() > 0) {
						uploadFileType = 3;
					}
					// Called for every reply that reached the server, whatever its statusCode.
					AppUtil.fetchAddPoints(activity, uploadFileType, "", false);

					ResultHolder resultInfo = (ResultHolder) msg.obj;
					ResultEntity subResult = (ResultEntity) resultInfo.extra;
					// Only statusCode "0" counts as accepted; otherwise the server's msg is shown
					// and the form stays open for another try.
					if (subResult.statusCode.equals("0")) {
						// 提交成功，提交的草稿从草稿箱删除
						if (feedBack != null && !TextUtils.isEmpty(feedBack.id)) {
							new FeedBackDao(activity).delete(feedBack);
						}
						Toast.makeText(activity, R.string.add_feed_sucess_hint, Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK, getIntent());
						finish();
					} else {
						Toast.makeText(activity, subResult.msg, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				default: {
					break;
				}
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				// 出现异常时 what 保持 0，按网络错误处理
				Message msg = new Message();
				try {
					HctController hctController = new HctController(activity);
					ResultHolder resultInfo = hctController.submitFeedback(personId, seriesId, topic, content,
							imagePathList, videoPathList, selectedFile == null ? "" : selectedFile.getAbsolutePath(),
							"", "", barcode);
					// Any other status is mapped to 0, so the handler reports a network error.
					if (resultInfo.status == 2) {
						msg.what = resultInfo.status;
						msg.obj = resultInfo;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent in every case, so the button is always re-enabled on the UI thread.
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 子类用自己的界面和列表处理结果
		if (videoAdapter == null || resultCode != RESULT_OK || data == null)
			return;
		switch (requestCode) {
		case requestVideo: {
			// The same request code serves both camera capture from VideoGridAdapter and album
			// picks, so both results resolve their Uri here.
			String videoPath = getVideoPathFromUri(data.getData());
			if (videoPath == null || "".equals(videoPath.trim())) {
				Toast.makeText(activity, getString(R.string.feed_back_get_video_fail), Toast.LENGTH_LONG).show();
				return;
			}
			// 视频最大50M
			int maxSize = 50 * 1024 * 1024;
			File videoFile = new File(videoPath);
			// A path whose file is missing gets the same size toast.
			if (!videoFile.exists() || videoFile.length() > maxSize) {
				Toast.makeText(activity, getString(R.string.feed_back_video_length_fail), Toast.LENGTH_LONG).show();
			} else {
				setSelectedVideo(videoPath);
			}
			break;
		}
		// 附件：路径为空时清除之前的选择，恢复默认文字
		case 275: {
			String path = FileUtils.getFilePathFromUri(this, data.getData());
			TextView textView = (TextView) findViewById(R.id.tv_select_file);
			// An empty path resets both the label and selectedFile, so an unreadable pick also
			// removes an earlier attachment.
			if (!TextUtils.isEmpty(path)) {
				textView.setText(path);
				selectedFile = new File(path);
			} else {
				selectedFile = null;
				textView.setText(R.string.submit_feed_back_select_file);
				Toast.makeText(this, getString(R.string.submit_feed_back_select_file_fail), Toast.LENGTH_LONG).show();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 子类（SubmitCompetingActivity）在 super.onCreate 之后设置并初始化自己的界面
		if (getClass() != SubmitFeedBackActivityV3.class)
			return;
		setContentView(R.layout.activity_submit_feed_back_v3);
		// Must be set before the bind methods below, whose listeners and adapters use it.
		activity = this;
		applyBackground();
		initTitleBar();
		bindSeriesButton();
		bindSelectFileClick();
		// 先回填草稿，再把列表交给适配器
		fillFromDraft();
		bindGrids();
		bindButtons();
	}
}
