/*
 * Opens a library book either in the app's catalog screen or in an outside viewer, and otherwise
 * asks for a download. openBook looks the book up by name through LibraryDao, derives its local
 * copy path, and branches on whether that copy exists and whether it ends in .zip. After an open
 * it starts report threads that call HctController and post the result to a Handler built on the
 * calling thread's looper. When the copy is missing it shows a toast for a download or analysis
 * already in progress, or hands the stored entity to DownloadConfirmDialog.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garbelor.greenservice.EntryCatalogActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.model.ResultEntity;

import java.io.File;

public class BookOpenHelper {
	/**
	 * Records a click tied to the logged-in person's id on a new thread, so the controller call
	 * stays off the caller's thread and only the Message crosses back through the handler.
	 */
	private void reportBookRead(final Activity activity, final String bookName) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder resultHolder = new ResultHolder();

				switch (msg.what) {
				case 2:
					ResultEntity resultEntity = (ResultEntity) ((ResultHolder) msg.obj).extra;
					break;
				}
			}
		};

		Thread repairThread = new Thread() {

			@Override
			public void run() {
				Message msg = new Message();

				try {
					HctController controller = new HctController(activity);
					ResultHolder res = controller.addClickRecord(bookName, LoginResultStore
							.getLoginResult((Context) activity).personId);

					// Only status 2 carries the holder as obj; any other status sends what=0 with
					// no obj, so the handler's case 2 cast only sees a holder.
					if (res.status == 2) {
						msg.what = res.status;
						msg.obj = res;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Sent even after an exception, with what left at its default of 0.
				handler.sendMessage(msg);
			}
		};

		repairThread.start();
	}

	/**
	 * Same thread-and-handler flow as reportBookRead, but calls addClickCount with only the book
	 * name, so no login result is read.
	 */
	private void reportBookOpen(final Activity activity, final String bookName) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder resultHolder = new ResultHolder();

				switch (msg.what) {
				case 2:
					ResultEntity resultEntity = (ResultEntity) ((ResultHolder) msg.obj).extra;
					break;
				}
			}
		};

		Thread reportThread = new Thread() {

			@Override
			public void run() {
				Message msg = new Message();

				try {
					HctController controller = new HctController(activity);
					ResultHolder res = controller.addClickCount(bookName);

					if (res.status == 2) {
						msg.what = res.status;
						msg.obj = res;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.sendMessage(msg);
			}
		};

		reportThread.start();
	}

	public Intent createBookIntent(Context context, BookEntity entity) {
		Intent intent = new Intent();

		intent.setClass(context, EntryCatalogActivity.class);
		// bCanUpdate decides which id key is filled and the other gets "". With "true",
		// currentBookId is sent and id is empty; any other value, such as "false", sends id
		// instead. A null bCanUpdate throws NullPointerException here.
		if (entity.bCanUpdate.equals("true")) {
			intent.putExtra("BookEntity.currentBookId", entity.currentBookId);
			intent.putExtra("BookEntity.id", "");
		} else {
			intent.putExtra("BookEntity.currentBookId", "");
			intent.putExtra("BookEntity.id", entity.id);
		}
		intent.putExtra("BookEntity.booktypeName", entity.booktypeName);

		intent.putExtra("titleContents", "");
		intent.putExtra("search.machine.name", "");
		intent.putExtra("BookEntity.displayName", entity.displayName);

		return intent;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the intent start from a Context that is not an Activity. An
	 * unrecognised extension leaves the type as "".
	 */
	public Intent createOpenFileIntent(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		File file = new File(path);

		Uri uri = Uri.fromFile(file);
		String type = getMimeType(path);

		intent.setDataAndType(uri, type);

		return intent;
	}

	public String getMimeType(String path) {
		String mimeType = "";

		// Suffix matching is case-sensitive, so "a.PDF" gets ""; .docx, .xlsx and .pptx share the
		// older Office types with .doc, .xls and .ppt.
		if (path.endsWith(".doc") || path.endsWith(".docx")) {
			mimeType = "application/msword";
		} else if (path.endsWith(".pdf")) {
			mimeType = "application/pdf";
		} else if (path.endsWith(".xls") || path.endsWith(".xlsx")) {
			mimeType = "application/vnd.ms-excel";
		} else if (path.endsWith(".ppt") || path.endsWith(".pptx")) {
			mimeType = "application/vnd.ms-powerpoint";
		}

		return mimeType;
	}

	/**
	 * Returns true whenever the local copy exists, even if starting the viewer then fails; returns
	 * false in every branch that shows a toast, a dialog or nothing.
	 */
	public boolean openBook(Activity activity, BookEntity entity, boolean needDownload) {
		LogUtils.d("pm", "download:" + "startEntryCatalogActivity:" + JSON.toJSONString(entity)
				+ "\nneedDownload=" + needDownload);

		boolean ret = false;

		LibraryDao dao = new LibraryDao(activity);
		BookEntity inDbEntity = dao.findBookByName(entity.bookName);

		// local copy of the book; missing means it has to be downloaded again
		String path = BookEntity.inDbCopyFileName(inDbEntity, 4, (Context) activity);

		LogUtils.d("pm", "download:" + "path=" + path + "\ninDbEntity="
				+ JSON.toJSONString(inDbEntity));

		// A zip path is checked without its .zip text, so ".../b.zip" needs ".../b" to exist;
		// other paths are checked as they are. replace removes every ".zip", not only the suffix.
		if (path != null && new File(path.replace(".zip", "")).exists()) {
			try {
				// Zipped books open in the catalog screen and report both open and read; other
				// files go to an outside viewer and report open only.
				if (path.endsWith(".zip")) {
					activity.startActivity(createBookIntent(activity, entity));

					reportBookOpen(activity, entity.bookName);
					reportBookRead(activity, entity.bookName);
				} else {
					activity.startActivity(createOpenFileIntent((Context) activity, path));

					reportBookOpen(activity, entity.bookName);
				}

				// Reached only when startActivity did not throw, so a failed open earns no points.
				AppUtil.fetchAddPoints(activity, 2, "", false);
			} catch (Exception e) {
				// Only a missing handler app gets a toast; other exceptions are just printed, and
				// ret is still set true below.
				if (e instanceof ActivityNotFoundException) {
					Toast.makeText(activity, R.string.no_app_can_be_used, Toast.LENGTH_LONG)
							.show();
				}
				e.printStackTrace();
			}

			ret = true;
		} else if (!needDownload && path == null) {
			// No stored path and no download wanted: return false without any UI.
			ret = false;
		} else {
			int messageId = 0;

			if (inDbEntity.bookZipState.equals("book.zip.state.download.ing")) {
				messageId = R.string.downloading_wait_hint;
			} else if (inDbEntity.bookZipState
					.equals("book.zip.state.analisis.ing")) {
				messageId = R.string.analysising_wait_hint;
			} else {
				DownloadConfirmDialog dialog = new DownloadConfirmDialog();

				// No path means a first download (state 0 message); a path whose file is gone is
				// marked already.delete and saved before the redownload prompt (state 1 message).
				if (path == null) {
					dialog.showBookDownloadDialog(activity, inDbEntity, 0);
				} else {
					inDbEntity.bookZipState = "book.zip.state.already.delete";
					dao.updateBookZipState(inDbEntity);
					dialog.showBookDownloadDialog(activity, inDbEntity, 1);
				}

				ret = false;
			}

			if (messageId > 0) {
				Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_SHORT).show();
			}
		}

		return ret;
	}

}
