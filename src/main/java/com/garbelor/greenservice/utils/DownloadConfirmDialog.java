/*
 * Asks the user to confirm before a book or video part download is handed to DownloadLauncher.
 * Each method builds an AlertDialog titled from the entity, whose message is a string resource
 * formatted with the file size; Cancel only dismisses, Confirm starts the download and then
 * dismisses. The book dialog picks its message from downloadState, while the video dialog always
 * uses the redownload text.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.model.VideoTypeEntity.VideoDetailEntity.VideoPartEntity;
import com.umeng.analytics.MobclickAgent;

import cn.zalrorix.reader.network.DownloadLauncher;

public class DownloadConfirmDialog {
	/**
	 * downloadState 0 selects the first-download hint; any other value, such as the 1 passed by
	 * BookOpenHelper, selects the redownload hint.
	 */
	public void showBookDownloadDialog(Activity activity, final BookEntity entity,
			int downloadState) {

		final Activity activity2 = activity;
		String msg = String.format(activity.getString(
				downloadState == 0 ? R.string.make_sure_download_content_hint
						: R.string.make_sure_redownload_content_hint),
				entity.bookFileSize);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(entity.displayName)
				.setMessage(msg)
				.setNegativeButton(R.string.dialog_cancel_hint,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.dialog_confirm_hint,
						new DialogInterface.OnClickListener() {
							// Logs the Account_download analytics event, then clears doWhatClick
							// and saves it through LibraryDao, all before DownloadLauncher starts,
							// so the stored entity already holds the cleared value when the
							// download begins.
							private void downloadBook() {
								/**
								 * Umeng in download
								 */

								MobclickAgent.onEvent(activity2, "Account_download");

								LibraryDao dao = new LibraryDao(activity2);
								entity.doWhatClick = "";
								dao.updateBookDoWhatClick(entity);

								DownloadLauncher.startBookDownload(activity2, entity);
							}

							@Override
							public void onClick(DialogInterface dialog, int which) {
								downloadBook();
								dialog.dismiss();
							}
						});

		AlertDialog dialog = (AlertDialog) builder.create();
		dialog.show();
	}

	public void showVideoDownloadDialog(Activity activity, final VideoPartEntity part) {

		final Activity activity2 = activity;
		String msg = String.format(activity.getString(R.string.make_sure_redownload_content_hint),
				part.fileSize);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// The title joins name and part with an underscore, e.g. videoName "Intro" and part 2 give
		// "Intro_2".
		builder.setTitle(part.videoName + "_" + part.part).setMessage(msg)
				.setNegativeButton(R.string.dialog_cancel_hint,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.dialog_confirm_hint,
						new DialogInterface.OnClickListener() {
							private void downloadVideo() {
								DownloadLauncher.startVideoDownload(activity2, part);
							}

							@Override
							public void onClick(DialogInterface dialog, int which) {
								downloadVideo();
								dialog.dismiss();
							}
						});

		AlertDialog dialog = (AlertDialog) builder.create();
		dialog.show();
	}
}
