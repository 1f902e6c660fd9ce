/*
 * Lets the user pick the screen background from five bundled drawables or from a picture of their
 * own, and marks the current choice. Each choice is written through ThemeStore, and then
 * showSelectedSkin reads ThemeStore.getThemeBackground back to set the marks. It then calls
 * applySkinBackground to paint the root layout. The value -1 is the custom-image case, whose file
 * is loaded directly, with a fallback to the default drawable when the path is empty or missing.
 * Custom images come either from the picture-selector callback, which stores the picked path as
 * is, or from onActivityResult for request code 18, which resolves a content Uri to a path and
 * stores a compressed JPEG copy. Leaving via either back control sets RESULT_OK for the caller.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.utils.PictureUtils;
import com.garbelor.greenservice.utils.StorageState;
import com.garbelor.greenservice.utils.ThemeStore;
import com.luck.picture.lib.k.i;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 换肤
 */
public class ThemeSettingActivity extends BaseActivity {
	/**
	 * Set to this in onCreate and passed to PictureUtils.getCameraSelector when the custom-skin
	 * tile is tapped.
	 */
	Activity activity;

	/**
	 * @param filePath 文件路径
	 * @return 压缩后的缓存文件路径，输入无效时为空串
	 */
	private String compressImage(String filePath) {
		// Blank or missing input returns an empty string, which onActivityResult treats as nothing
		// to store.
		if (filePath == null || filePath.trim().length() == 0) {
			return "";
		}
		File originFile = new File(filePath);
		if (!originFile.exists()) {
			return "";
		}
 
		// The copy is named after the source file, so two pictures with the same file name share
		// and overwrite one cache file.
		File cacheFile = new File(StorageState.EXTERNAL_STORAGE_ROOT + "/hct/gree/repair_service/cache/img/" + originFile.getName());
		try {
			if (cacheFile.getParentFile() == null || !cacheFile.getParentFile().exists()) {
				cacheFile.getParentFile().mkdirs();
			}
			if (!cacheFile.exists()) {
				cacheFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		BitmapFactory.Options options = new BitmapFactory.Options();

		// The sample size grows with file size. A 3 MB file (3,145,728 bytes) is above 2097152 but
		// not above 3 × 2097152, so it gets 10, while a 400 KB file gets 1 and is decoded at full
		// size. BitmapFactory uses this to decode a reduced image, so large photos are never
		// loaded at full resolution.
		if (originFile.length() > 10 * 1048576L) { // 大于10M
			options.inSampleSize = 30;
		} else if (originFile.length() > 3 * 2097152L) { // 大于6M
			options.inSampleSize = 20;
		} else if (originFile.length() > 2097152L) { // 大于2M
			options.inSampleSize = 10;
		} else if (originFile.length() > 1048576L) { // 1M
			options.inSampleSize = 5;
		} else if (originFile.length() > 524288L) { // 512k
			options.inSampleSize = 2;
		} else {
			options.inSampleSize = 1;
		}

		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

		try {
			// Re-encoding at JPEG quality 75 writes over whatever the cache file held; the path is
			// returned even when this step throws, which is only logged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, new FileOutputStream(cacheFile));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cacheFile.getAbsolutePath();
	}

	private void showSelectedSkin(){
		ImageView ivSkin1 = (ImageView) findViewById(R.id.iv_skin_1);
		ImageView ivSkin2 = (ImageView) findViewById(R.id.iv_skin_2);
		ImageView ivSkin3 = (ImageView) findViewById(R.id.iv_skin_3);
		ImageView ivSkin4 = (ImageView) findViewById(R.id.iv_skin_4);
		ImageView ivSkin5 = (ImageView) findViewById(R.id.iv_skin_5);
		ImageView ivselfSkin = (ImageView) findViewById(R.id.iv_skin_self);
		// getThemeBackground yields one of the five drawable ids or -1 for a custom image; each
		// matching case shows exactly one mark, and an unmatched value leaves the marks as they
		// were.
		switch (ThemeStore.getThemeBackground(this)) {
			case R.drawable.ic_default_activity_bg:
				ivSkin1.setVisibility(View.VISIBLE);
				ivSkin2.setVisibility(View.GONE);
				ivSkin3.setVisibility(View.GONE);
				ivSkin4.setVisibility(View.GONE);
				ivSkin5.setVisibility(View.GONE);
				ivselfSkin.setVisibility(View.GONE);
				break;


			case R.drawable.ic_skin_2_bg:
				ivSkin1.setVisibility(View.GONE);
				ivSkin2.setVisibility(View.VISIBLE);
				ivSkin3.setVisibility(View.GONE);
				ivSkin4.setVisibility(View.GONE);
				ivSkin5.setVisibility(View.GONE);
				ivselfSkin.setVisibility(View.GONE);
				break;


			case R.drawable.ic_skin_3_bg:
				ivSkin1.setVisibility(View.GONE);
				ivSkin2.setVisibility(View.GONE);
				ivSkin3.setVisibility(View.VISIBLE);
				ivSkin4.setVisibility(View.GONE);
				ivSkin5.setVisibility(View.GONE);
				ivselfSkin.setVisibility(View.GONE);
				break;


			case R.drawable.ic_skin_4_bg:
				ivSkin1.setVisibility(View.GONE);
				ivSkin2.setVisibility(View.GONE);
				ivSkin3.setVisibility(View.GONE);
				ivSkin4.setVisibility(View.VISIBLE);
				ivSkin5.setVisibility(View.GONE);
				ivselfSkin.setVisibility(View.GONE);
				break;


			case R.drawable.ic_skin_5_bg:
				ivSkin1.setVisibility(View.GONE);
				ivSkin2.setVisibility(View.GONE);
				ivSkin3.setVisibility(View.GONE);
				ivSkin4.setVisibility(View.GONE);
				ivSkin5.setVisibility(View.VISIBLE);
				ivselfSkin.setVisibility(View.GONE);
				break;
			case -1:
				ivSkin1.setVisibility(View.GONE);
				ivSkin2.setVisibility(View.GONE);
				ivSkin3.setVisibility(View.GONE);
				ivSkin4.setVisibility(View.GONE);
				ivSkin5.setVisibility(View.GONE);
				ivselfSkin.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
		// The background is refreshed after every mark update, so each selection handler only
		// needs to call showSelectedSkin.
		applySkinBackground();
	}

	private void applySkinBackground(){
		int resId;
		LinearLayout llParent = (LinearLayout) findViewById(R.id.lyt_parent);
		resId = ThemeStore.getThemeBackground(this);
		// For -1 the stored theme name is used as a file path; if it is empty or the file is gone,
		// resId becomes the default drawable and execution falls through to setBackgroundResource.
		if(resId == -1){
			String bgPath = ThemeStore.getThemeName(this);
			if(TextUtils.isEmpty(bgPath) || !new File(bgPath).exists()){
				resId = R.drawable.ic_default_activity_bg;
			}else{
				try {
					llParent.setBackgroundDrawable(new BitmapDrawable(getResources(), bgPath));

				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				return;
			}
		}

		// Reached only for a bundled drawable id or the fallback; the custom-image branch returns
		// earlier, also when loading throws, which leaves the previous background.
		llParent.setBackgroundResource(resId);

	}

	private void initTitleBar() {
		TextView tvTitle = ((TextView) findViewById(R.id.tv_title));
		tvTitle.setText(getString(R.string.theme_setting_title_hint));

		ImageButton btnBack = ((ImageButton) findViewById(R.id.btn_back));
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caller receives RESULT_OK whether or not the theme changed.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void bindSkinClicks() {
		FrameLayout flytSkin1 = (FrameLayout) findViewById(R.id.lyt_skin_1);
		FrameLayout flytSkin2 = (FrameLayout) findViewById(R.id.lyt_skin_2);
		FrameLayout flytSkin3 = (FrameLayout) findViewById(R.id.lyt_skin_3);
		FrameLayout flytSkin4 = (FrameLayout) findViewById(R.id.lyt_skin_4);
		FrameLayout flytSkin5 = (FrameLayout) findViewById(R.id.lyt_skin_5);
		FrameLayout flytselfSkin = (FrameLayout) findViewById(R.id.lyt_skin_self);

		flytSkin1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A name string is stored, not the resource id. showSelectedSkin then
				// refreshes the marks and background from the store.
				ThemeStore.saveThemeName(ThemeSettingActivity.this, "R.drawable.ic_default_activity_bg");
				showSelectedSkin();
			}
		});

		flytSkin2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ThemeStore.saveThemeName(ThemeSettingActivity.this, "R.drawable.ic_skin_2_bg");
				showSelectedSkin();
			}
		});

		flytSkin3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ThemeStore.saveThemeName(ThemeSettingActivity.this, "R.drawable.ic_skin_3_bg");
				showSelectedSkin();
			}
		});

		flytSkin4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ThemeStore.saveThemeName(ThemeSettingActivity.this, "R.drawable.ic_skin_4_bg");
				showSelectedSkin();
			}
		});

		flytSkin5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ThemeStore.saveThemeName(ThemeSettingActivity.this, "R.drawable.ic_skin_5_bg");
				showSelectedSkin();
			}
		});

		flytselfSkin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the picture selector; its no-argument callback does nothing, and only the
				// list callback below acts on a pick.
				PictureUtils.getCameraSelector(activity).a(new i<com.luck.picture.lib.h.a>() {
					@Override
					public void a() {

					}

					@Override
					public void a(List<com.luck.picture.lib.h.a> list) {
						// Only the first picked item's path is used and an empty path changes
						// nothing; unlike onActivityResult, the picked file is stored without a
						// compressed copy.
						String picPath=list.get(0).b();
						if(!TextUtils.isEmpty(picPath)){
							ThemeStore.saveThemeName(ThemeSettingActivity.this, "native_file");
							ThemeStore.saveThemeSetting(ThemeSettingActivity.this, picPath);
							showSelectedSkin();
						}
					}
				});

			}
		});
	}

	public String getRealPathFromUri(Uri contentUri) {
		// Queries the DATA column for the content Uri and returns the first row's value as the
		// image path.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor   cursor = managedQuery( contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 18 with RESULT_OK is handled here; other codes and cancelled results
		// go straight to the superclass.
		if (requestCode == 18) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();

				// A missing or blank path shows a toast and stops before anything is stored.
				String imgPath = getRealPathFromUri(uri);
				if (imgPath == null || "".equals(imgPath.trim())) {
					Toast.makeText(ThemeSettingActivity.this,
							getString(R.string.feed_back_get_image_fail),
							Toast.LENGTH_LONG).show();
					
					return;
				}
				// The compressed cache copy, not the picked original, is what gets stored as the
				// background path.
				String bkPath = compressImage(imgPath);
				if (!TextUtils.isEmpty(bkPath)) {
					ThemeStore.saveThemeName(this, "native_file");
					ThemeStore.saveThemeSetting(this, bkPath);
					showSelectedSkin();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Sets the same result as the title-bar back button before closing.
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_setting);
		// Must be assigned before any tile can be tapped, since the custom-skin handler passes it
		// to the picture selector.
		activity= this;
        initTitleBar();
        bindSkinClicks();
        showSelectedSkin();
 
	}
}
