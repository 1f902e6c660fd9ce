/*
 * Builds confirmation dialogs before downloading a manual or re-downloading a video part. Cancel
 * only dismisses the dialog; confirm starts the download through Util and then dismisses it.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.zalrorix.reader.network.Util;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.VideoTypeEntity;
import com.umeng.analytics.MobclickAgent;

public class DownloadUtil {

    /**
     * 弹出对话框,确认是否下载该手册.
     * 		点击“确定”按钮后，提示框消失，开始下载；
     * 		点击“取消”提示框消失。
	 *@param isFirstDownload  0 表示第一次下载，其他值表示重新下载。
     */
	
   public void makeSureDownloadDiaolg(final Activity activity, final BookListEntity.BookEntity entity,int isFirstDownload){
	   String sContent;
	   // 0 picks the first-download hint; any other value picks the re-download hint.
	   if(isFirstDownload == 0){
		   sContent = activity.getString(R.string.make_sure_download_content_hint);
	   }else{
		   sContent = activity.getString(R.string.make_sure_redownload_content_hint);
	   }
	   
	   // The hint's placeholder is filled with the book's file size, so both string resources need
	   // a matching format specifier.
	   sContent = String.format(sContent,entity.bookFileSize);
	   
	   AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
	   dialog.setTitle(entity.displayName).setMessage(sContent)
	   .setNegativeButton(R.string.dialog_cancel_hint, new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
			   dialog.dismiss();
		   }
	   })
	   .setPositiveButton(R.string.dialog_confirm_hint, new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
			   doDownloadBook();
			   dialog.dismiss();
		   }

		   // Before downloading, logs an analytics event and clears doWhatClick for this book in
		   // the local database.
		   private void doDownloadBook() {
			   MobclickAgent.onEvent(activity, "Account_download");
			   LibraryDao dbController = new LibraryDao(activity);
			   entity.doWhatClick = "";
			   dbController.updateBookDoWhatClick(entity);
			   
			   Util.doDownloadBook(activity,entity);
		   }
	   });
	   
	   dialog.create().show();
   }
   
   /**
    * 弹出对话框,确认是否重新下载视频
    * 
    * */
   
  public void makeSureDownloadDiaolg(final Activity activity, final VideoTypeEntity.VideoDetailEntity.VideoPartEntity entity){
	   String sContent;

	   // Unlike the book dialog, this one always uses the re-download hint and fills in the part's
	   // file size.
	   sContent = activity.getString(R.string.make_sure_redownload_content_hint);
	   
	   sContent = String.format(sContent,entity.fileSize);
	   
	   AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
	   // The title joins the video name and part with an underscore, so part 2 of a video gives
	   // name_2.
	   dialog.setTitle(entity.videoName + "_" + entity.part).setMessage(sContent)
	   .setNegativeButton(R.string.dialog_cancel_hint, new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
			   dialog.dismiss();
		   }
	   })
	   .setPositiveButton(R.string.dialog_confirm_hint, new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
			   doDownloadVideo();
			   dialog.dismiss();
		   }

		   private void doDownloadVideo() {
			  Util.doDownloadVideo(activity,entity);
		   }
	   });
	   
	   dialog.create().show();
  }
}
