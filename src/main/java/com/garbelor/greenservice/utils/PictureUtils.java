/*
 * Offers four static builders. Each returns a PictureSelectionModel chained from
 * PictureSelector.a(activity) with GlideImageLoader, and they differ only in the settings passed.
 * The class also turns a picked Uri into a file path: getFilePath chooses a lookup by API level,
 * Uri authority and scheme, then delegates to getDataColumn, which reads the DATA column from the
 * content resolver.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.e.a;

/**
 * 图片选择工具类
 * 
 * 
 */
public class PictureUtils {
	private String cropCachePath;

	public PictureUtils() {
		// The crop path sits one level below the cache directory that is passed to
		// StorageUtils.createExternalDir.
		cropCachePath = StorageState.EXTERNAL_STORAGE_ROOT + "/hct/gree/repair_service/cache/crop";
		StorageUtils.createExternalDir("/hct/gree/repair_service/cache/");
	}

	/**
	 * 构建图片选择配置
	 */
	public static PictureSelectionModel getPictureSelector(Activity activity) {
		PictureSelectionModel pictureSelector = PictureSelector.a(activity).a(a.b())
				.a(GlideImageLoader.getInstance())
				.a(1)
				.h(true)
				.j(false)
				.e(true)
				.c(true)
				.a(true)
				.i(true)
				.b(false)
				.f(true)
				.a(20,
						3)
				.l(false)
				.d(true)
				.g(false);
		return pictureSelector;

	}

	public static PictureSelectionModel getVideoSelector(Activity activity) {
		PictureSelectionModel pictureSelector = PictureSelector.a(activity).a(a.b())
				.a(GlideImageLoader.getInstance())
				.a(2)
				.j(false)
				.a(true)
				.i(true)
				.b(false)
				.k(false);
		return pictureSelector;
	}

	/**
	 * 
	 * @param activity
	 * @return
	 */
	public static PictureSelectionModel getCameraSelector(Activity activity) {
		PictureSelectionModel pictureSelector = PictureSelector.a(activity).a(a.b())
				.a(GlideImageLoader.getInstance())
				.a(1)
				.j(false)
				.a(true)
				.i(true)
				.b(false)
				.k(false);
		return pictureSelector;
	}

	public static PictureSelectionModel getAudioSelector(Activity activity) {
		PictureSelectionModel pictureSelector = PictureSelector.a(activity).a(a.c())
				.a(GlideImageLoader.getInstance())
				.a(1)
				.h(true)
				.j(false)
				.a(true)
				.i(true)
				.b(false)
				.k(false);
		return pictureSelector;
	}

	/**
	 * 获取图片路径
	 * 
	 * @param mContext
	 * @param fdUri
	 * @return
	 */
	public static String getFilePath(Context mContext, Uri fdUri) {
		String path = null;
		// On API 19 and up, document Uris are resolved by authority, plain content Uris are
		// queried directly and file Uris give their own path. Other document authorities and other
		// schemes leave the result null. Below 19 the Uri is always queried.
		if (Build.VERSION.SDK_INT >= 19) {
			if (DocumentsContract.isDocumentUri(mContext, fdUri)) {
				// 如果是document类型的Uri,则通过document id处理
				String docId = DocumentsContract.getDocumentId(fdUri);
				if ("com.android.providers.media.documents".equals(fdUri.getAuthority())) {
					// 使用':'分隔
					String id = docId.split(":")[1];
					String selection = MediaStore.Images.Media._ID + "=" + id;
					path = getDataColumn(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
				} else if ("com.android.providers.downloads.documents".equals(fdUri.getAuthority())) {
					// A downloads document id that is not numeric gives null.
					try {
						Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
						path = getDataColumn(mContext, contentUri, null);
					} catch (NumberFormatException e) {
						path = null;
					}
				}
			} else if ("content".equalsIgnoreCase(fdUri.getScheme())) {
				// 如果是content类型的Uri
				path = getDataColumn(mContext, fdUri, null);
			} else if ("file".equalsIgnoreCase(fdUri.getScheme())) {
				// 如果是file类型的Uri,直接获取图片对应的路径
				path = fdUri.getPath();
			}
		} else {
			path = getDataColumn(mContext, fdUri, null);
		}
		return path;
	}

	private static String getDataColumn(Context mContext, Uri uri, String selection) {
		String path = null;
		// Only the first row counts. A null cursor or an empty result gives null, and the cursor
		// is closed whenever one was returned.
		Cursor cursor = mContext.getContentResolver().query(uri, null, selection, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				path = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		return path;
	}

	public String getCropCachePath() {
		return cropCachePath;
	}
}
