/*
 * Part of the stand-in for the picture picker library (com.luck.picture.lib), which is not served at the API
 * the app calls: the picker screen. It lists the device's pictures (or audio) from MediaStore, by folder,
 * lets the user pick within the limits the caller set, take a photo, preview and crop, and hands the picked
 * items to the caller's listener. Declared in the manifest as com.luck.picture.lib.PictureSelectorActivity.
 */
package com.luck.picture.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garbelor.greenservice.R;
import com.luck.picture.lib.h.a;
import com.luck.picture.lib.k.c;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片选择界面
 */
public class PictureSelectorActivity extends Activity {
	/** 本次选择的选项和回调，由 PictureSelectionModel.a(listener) 放入 */
	static PictureSelectionModel request;

	private static final int REQUEST_READ = 1;
	private static final int REQUEST_CAMERA_PERMISSION = 2;
	private static final int REQUEST_CAPTURE = 3;
	/** 裁剪时解码的最大边长 */
	private static final int CROP_MAX_SIDE = 2048;

	private PictureSelectionModel model;
	private final List<a> all = new ArrayList<a>();
	private final List<a> shown = new ArrayList<a>();
	private final List<a> selected = new ArrayList<a>();
	private String folder;
	private Uri captureUri;
	private boolean delivered;

	private TextView titleView;
	private Button okButton;
	private TextView hintView;
	private GridView grid;
	private MediaAdapter adapter;
	private View previewLayer;
	private ImageView previewImage;
	private SubsamplingScaleImageView previewLong;
	private ProgressBar previewProgress;
	private TextView previewError;
	private View cropLayer;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		model = request;
		if (model == null) {
			finish();
			return;
		}
		setContentView(R.layout.picture_lib_selector);
		titleView = (TextView) findViewById(R.id.picture_lib_title);
		okButton = (Button) findViewById(R.id.picture_lib_ok);
		hintView = (TextView) findViewById(R.id.picture_lib_hint);
		grid = (GridView) findViewById(R.id.picture_lib_grid);
		previewLayer = findViewById(R.id.picture_lib_preview_layer);
		previewImage = (ImageView) findViewById(R.id.picture_lib_preview_image);
		previewLong = (SubsamplingScaleImageView) findViewById(R.id.picture_lib_preview_long);
		previewProgress = (ProgressBar) findViewById(R.id.picture_lib_preview_progress);
		previewError = (TextView) findViewById(R.id.picture_lib_preview_error);
		cropLayer = findViewById(R.id.picture_lib_crop_layer);
		cropView = (CropView) findViewById(R.id.picture_lib_crop_view);

		findViewById(R.id.picture_lib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseFolder();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		previewLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewLayer.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.picture_lib_crop_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropLayer.setVisibility(View.GONE);
			}
		});
		View rotateButton = findViewById(R.id.picture_lib_crop_rotate);
		rotateButton.setVisibility(model.cropRotate ? View.VISIBLE : View.GONE);
		rotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropView.rotate();
			}
		});
		findViewById(R.id.picture_lib_crop_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});

		adapter = new MediaAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				a media = adapter.getItem(position);
				if (media == null) {
					takePhoto();
				} else {
					toggle(media, view);
				}
			}
		});
		// Preview opens on a long press in this stub, while in the library a tap on the thumbnail
		// opens the preview and the check mark selects.
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				a media = adapter.getItem(position);
				if (!model.preview || media == null || isAudio()) {
					return false;
				}
				showPreview(media);
				return true;
			}
		});
		updateTitle();
		updateOkButton();

		String[] permissions = readPermissions();
		if (granted(permissions)) {
			loadMedia();
		} else {
			ActivityCompat.requestPermissions(this, permissions, REQUEST_READ);
		}
	}

	private boolean isAudio() {
		return model.chooseMode == com.luck.picture.lib.e.a.TYPE_AUDIO;
	}

	private String[] readPermissions() {
		if (Build.VERSION.SDK_INT >= 33) {
			return new String[] { isAudio() ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_MEDIA_IMAGES };
		}
		return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
	}

	private boolean granted(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean ok = grantResults.length > 0;
		for (int result : grantResults) {
			ok &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (requestCode == REQUEST_READ) {
			if (ok) {
				loadMedia();
			} else {
				Toast.makeText(this, R.string.picture_lib_no_permission, Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
		} else if (requestCode == REQUEST_CAMERA_PERMISSION) {
			if (ok) {
				takePhoto();
			} else {
				Toast.makeText(this, R.string.picture_lib_no_camera_permission, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 在后台查询 MediaStore，新的在前 */
	private void loadMedia() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<a> found = queryMedia(null);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						all.clear();
						all.addAll(found);
						showFolder(null);
					}
				});
			}
		}).start();
	}

	/** uri 为空时查询整个媒体库，否则只查这一条 */
	private List<a> queryMedia(Uri uri) {
		List<a> found = new ArrayList<a>();
		boolean audio = isAudio();
		// Any mode other than audio lists only pictures here, unlike the library, where its all
		// and video modes also list videos.
		Uri table = audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE };
		String selection = null;
		String[] args = null;
		if (!audio && !model.gif) {
			selection = MediaStore.MediaColumns.MIME_TYPE + "!=?";
			args = new String[] { "image/gif" };
		}
		Cursor cursor = getContentResolver().query(uri != null ? uri : table, projection, selection, args,
				MediaStore.MediaColumns.DATE_ADDED + " DESC");
		if (cursor == null) {
			return found;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path == null) {
					continue;
				}
				found.add(new a(path, cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return found;
	}

	private static String folderOf(a media) {
		File parent = new File(media.b()).getParentFile();
		return parent == null ? "" : parent.getName();
	}

	/** 显示一个文件夹（null 为全部） */
	private void showFolder(String name) {
		folder = name;
		shown.clear();
		for (a media : all) {
			if (name == null || name.equals(folderOf(media))) {
				shown.add(media);
			}
		}
		updateTitle();
		if (shown.isEmpty()) {
			hintView.setText(isAudio() ? R.string.picture_lib_empty_audio : R.string.picture_lib_empty);
			hintView.setVisibility(View.VISIBLE);
		} else if (model.preview && !isAudio()) {
			hintView.setText(R.string.picture_lib_preview_hint);
			hintView.setVisibility(View.VISIBLE);
		} else {
			hintView.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	private void updateTitle() {
		String name = folder != null ? folder
				: getString(isAudio() ? R.string.picture_lib_all_audio : R.string.picture_lib_all_pictures);
		titleView.setText(name + " \u25BE");
	}

	private void updateOkButton() {
		okButton.setEnabled(!selected.isEmpty());
		if (model.selectionMode == PictureSelectionModel.SINGLE) {
			okButton.setText(R.string.picture_lib_ok);
		} else {
			okButton.setText(getString(R.string.picture_lib_ok_count, selected.size(), model.maxSelectNum));
		}
	}

	private void chooseFolder() {
		final Map<String, List<a>> folders = new LinkedHashMap<String, List<a>>();
		for (a media : all) {
			String name = folderOf(media);
			if (!folders.containsKey(name)) {
				folders.put(name, new ArrayList<a>());
			}
			folders.get(name).add(media);
		}
		final List<String> names = new ArrayList<String>();
		final List<List<a>> contents = new ArrayList<List<a>>();
		names.add(null);
		contents.add(all);
		for (Map.Entry<String, List<a>> entry : folders.entrySet()) {
			names.add(entry.getKey());
			contents.add(entry.getValue());
		}
		BaseAdapter folderAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return names.size();
			}

			@Override
			public Object getItem(int position) {
				return names.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(PictureSelectorActivity.this).inflate(R.layout.picture_lib_folder_item, parent, false);
				}
				ImageView cover = (ImageView) convertView.findViewById(R.id.picture_lib_folder_cover);
				TextView nameView = (TextView) convertView.findViewById(R.id.picture_lib_folder_name);
				List<a> items = contents.get(position);
				String name = names.get(position) != null ? names.get(position)
						: getString(isAudio() ? R.string.picture_lib_all_audio : R.string.picture_lib_all_pictures);
				nameView.setText(name + " (" + items.size() + ")");
				if (!items.isEmpty() && !isAudio()) {
					model.engine.b(PictureSelectorActivity.this, items.get(0).b(), cover);
				} else {
					cover.setImageResource(R.drawable.picture_image_placeholder);
				}
				return convertView;
			}
		};
		new AlertDialog.Builder(this).setTitle(R.string.picture_lib_choose_folder)
				.setAdapter(folderAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showFolder(names.get(which));
					}
				}).show();
	}

	private void toggle(a media, View view) {
		if (selected.contains(media)) {
			selected.remove(media);
		} else if (model.selectionMode == PictureSelectionModel.SINGLE) {
			selected.clear();
			selected.add(media);
		} else if (selected.size() >= model.maxSelectNum) {
			Toast.makeText(this, getString(R.string.picture_lib_max_num, model.maxSelectNum), Toast.LENGTH_SHORT).show();
			return;
		} else {
			selected.add(media);
		}
		if (model.clickSound) {
			view.playSoundEffect(SoundEffectConstants.CLICK);
		}
		adapter.notifyDataSetChanged();
		updateOkButton();
		if (model.selectionMode == PictureSelectionModel.SINGLE && model.singleDirectReturn && !selected.isEmpty()) {
			confirm();
		}
	}

	private void showPreview(a media) {
		previewLayer.setVisibility(View.VISIBLE);
		previewError.setVisibility(View.GONE);
		previewImage.setImageDrawable(null);
		if ("image/gif".equals(media.getMimeType())) {
			previewLong.setVisibility(View.GONE);
			previewImage.setVisibility(View.VISIBLE);
			previewProgress.setVisibility(View.GONE);
			model.engine.c(this, media.b(), previewImage);
			return;
		}
		previewProgress.setVisibility(View.VISIBLE);
		model.engine.a(this, media.b(), previewImage, previewLong, new c() {
			@Override
			public void a() {
				previewProgress.setVisibility(View.GONE);
				previewError.setVisibility(View.VISIBLE);
			}

			@Override
			public void b() {
				previewProgress.setVisibility(View.GONE);
			}
		});
	}

	private void takePhoto() {
		List<String> needed = new ArrayList<String>();
		needed.add(Manifest.permission.CAMERA);
		if (Build.VERSION.SDK_INT < 29) {
			needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		String[] permissions = needed.toArray(new String[0]);
		if (!granted(permissions)) {
			ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA_PERMISSION);
			return;
		}
		// 照片直接写进媒体库的新条目，相机程序不需要访问本应用的文件
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (captureUri == null || intent.resolveActivity(getPackageManager()) == null) {
			dropCapture();
			Toast.makeText(this, R.string.picture_lib_no_camera, Toast.LENGTH_SHORT).show();
			return;
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
		startActivityForResult(intent, REQUEST_CAPTURE);
	}

	private void dropCapture() {
		if (captureUri != null) {
			getContentResolver().delete(captureUri, null, null);
			captureUri = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		if (resultCode != RESULT_OK || captureUri == null) {
			dropCapture();
			return;
		}
		List<a> taken = queryMedia(captureUri);
		captureUri = null;
		if (taken.isEmpty()) {
			return;
		}
		a photo = taken.get(0);
		all.add(0, photo);
		showFolder(folder == null || folder.equals(folderOf(photo)) ? folder : null);
		toggle(photo, grid);
	}

	/** 完成：单选一张图片并要裁剪时先裁剪 */
	private void confirm() {
		if (selected.isEmpty()) {
			return;
		}
		a first = selected.get(0);
		if (model.crop && model.selectionMode == PictureSelectionModel.SINGLE && !isAudio()
				&& !"image/gif".equals(first.getMimeType())) {
			Bitmap bitmap = decodeForCrop(first.b());
			if (bitmap != null) {
				// The crop runs on this screen's own crop layer, whereas the library hands the
				// picture to a separate UCrop screen.
				cropView.setup(bitmap, model.aspectX, model.aspectY, model.freeStyleCrop, model.cropFrame, model.cropGrid, model.cropResize);
				cropLayer.setVisibility(View.VISIBLE);
				return;
			}
			Toast.makeText(this, R.string.picture_lib_load_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		deliver();
	}

	/** 解码到不超过 CROP_MAX_SIDE，并按照片的方向转正 */
	private static Bitmap decodeForCrop(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > CROP_MAX_SIDE || options.outHeight / sample > CROP_MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int degrees = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException e) {
			// 读不到方向就按原样显示
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix rotation = new Matrix();
		rotation.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
	}

	/** 裁剪结果存到本应用的缓存目录，作为选中项的 c() */
	private void saveCrop() {
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		File file = new File(dir, "picture_crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			cropView.crop().compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			Toast.makeText(this, R.string.picture_lib_crop_failed, Toast.LENGTH_SHORT).show();
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// 已写完
				}
			}
		}
		selected.get(0).setCutPath(file.getAbsolutePath());
		deliver();
	}

	private void deliver() {
		delivered = true;
		request = null;
		finish();
		model.listener.a(new ArrayList<a>(selected));
	}

	@Override
	public void onBackPressed() {
		if (previewLayer.getVisibility() == View.VISIBLE) {
			previewLayer.setVisibility(View.GONE);
		} else if (cropLayer.getVisibility() == View.VISIBLE) {
			cropLayer.setVisibility(View.GONE);
		} else {
			delivered = true;
			request = null;
			finish();
			model.listener.a();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 被系统关掉而不是用户离开时，本次选择也算取消
		if (model != null && !delivered && isFinishing()) {
			request = null;
			model.listener.a();
		}
	}

	/** 列表：可选的第一格拍照，其余每格一个媒体文件，右上角是选中的序号 */
	private class MediaAdapter extends BaseAdapter {
		private boolean hasCameraCell() {
			return model.camera && !isAudio();
		}

		@Override
		public int getCount() {
			return shown.size() + (hasCameraCell() ? 1 : 0);
		}

		/** 拍照格为 null */
		@Override
		public a getItem(int position) {
			if (hasCameraCell()) {
				return position == 0 ? null : shown.get(position - 1);
			}
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PictureSelectorActivity.this).inflate(R.layout.picture_lib_item, parent, false);
			}
			int side = grid.getColumnWidth() > 0 ? grid.getColumnWidth() : parent.getWidth() / 4;
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side));
			ImageView image = (ImageView) convertView.findViewById(R.id.picture_lib_item_image);
			TextView text = (TextView) convertView.findViewById(R.id.picture_lib_item_text);
			TextView check = (TextView) convertView.findViewById(R.id.picture_lib_item_check);
			a media = getItem(position);
			if (media == null) {
				image.setImageDrawable(null);
				image.setBackgroundColor(Color.DKGRAY);
				image.setScaleX(1f);
				image.setScaleY(1f);
				text.setText(R.string.picture_lib_camera);
				text.setVisibility(View.VISIBLE);
				check.setVisibility(View.GONE);
				return convertView;
			}
			image.setBackgroundColor(Color.LTGRAY);
			if (isAudio()) {
				image.setImageDrawable(null);
				text.setText(new File(media.b()).getName());
				text.setVisibility(View.VISIBLE);
			} else {
				model.engine.d(PictureSelectorActivity.this, media.b(), image);
				text.setText("GIF");
				text.setVisibility("image/gif".equals(media.getMimeType()) ? View.VISIBLE : View.GONE);
			}
			int index = selected.indexOf(media);
			check.setVisibility(View.VISIBLE);
			check.setText(index >= 0 ? String.valueOf(index + 1) : "");
			check.setBackgroundColor(index >= 0 ? getResources().getColor(R.color.title_bar) : 0x66000000);
			float imageScale = model.zoomAnim && index >= 0 ? 0.9f : 1f;
			image.animate().scaleX(imageScale).scaleY(imageScale).setDuration(150);
			return convertView;
		}
	}
}
