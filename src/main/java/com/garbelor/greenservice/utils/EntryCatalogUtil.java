/*
 * Decides what opening a manual does: open it when its local copy exists, otherwise offer a
 * download unless one is already running. The book is looked up by name in the local database, and
 * inDbCopyFileName gives its local path. A .zip path opens the catalog screen; any other path
 * opens an external viewer chosen by file extension. After the activity starts, a click count is
 * reported on a background thread and points are submitted.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garbelor.greenservice.EntryCatalogActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.ResultEntity;

import java.io.File;

public class EntryCatalogUtil {
	/**
	 * 如果已经下载过了-进入手册。 如果没有下载，询问是否下载。
	 * */
	public boolean startEntryCatalogActivity(Activity activity,BookListEntity.BookEntity param_entity,boolean needDownload) throws Exception{
		
		// The result is true only when a local copy was found; every download or waiting path
		// returns false.
		boolean bAreadyDownloadContinue = true;

		LibraryDao dbController = new LibraryDao(activity);
		BookListEntity.BookEntity inDbEntity = dbController.findBookByName(param_entity.bookName);
		
		// local may be null when no copy is recorded. For a zip the existence check drops the .zip
		// suffix, so /x/book.zip counts as present when /x/book exists.
		String local = BookListEntity.BookEntity.inDbCopyFileName(inDbEntity, 4,activity);
		if(local != null && new File(local.replace(".zip", "")).exists()){
			try {
				if(local.endsWith(".zip")){
					Intent intent = getStartEntryCatalogIntent(activity, param_entity);
					activity.startActivity(intent);
					
					addClickCount(activity, param_entity.bookName);
				}else{ 
					Intent intent = getOfficeInetnt(activity, local);
					activity.startActivity(intent); 
					
					addClickCount(activity, param_entity.bookName);
				}
				
				// Points are submitted only after the viewer or catalog has started; a failure to
				// start is logged and the method still returns true.
				Utils.submitPoints(activity, 2, "", false);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}else if(needDownload || local != null){
			// A download or unpacking already in progress only shows a wait toast.
			if(inDbEntity.bookZipState.equals("book.zip.state.download.ing")){
				Toast.makeText(activity,activity.getString(R.string.downloading_wait_hint), Toast.LENGTH_SHORT).show();
				bAreadyDownloadContinue = false;
			}else if(inDbEntity.bookZipState.equals("book.zip.state.analisis.ing")){
				Toast.makeText(activity,activity.getString(R.string.analysising_wait_hint), Toast.LENGTH_SHORT).show();
				bAreadyDownloadContinue = false;
			}else {
				DownloadUtil downloadUtil = new DownloadUtil();
				if(local == null){//之前没有下载过。
					downloadUtil.makeSureDownloadDiaolg(activity,inDbEntity,0);
				}else{
					//如果之前有，将bookZipState标志设为已经删除。
					inDbEntity.bookZipState = "book.zip.state.already.delete";
					dbController.updateBookZipState(inDbEntity);
					//提示用户，是否重新下载。
					downloadUtil.makeSureDownloadDiaolg(activity,inDbEntity,1);
				}
				bAreadyDownloadContinue = false;
			}
		}else{
			// No local copy and no download requested, so nothing happens.
			bAreadyDownloadContinue = false;
		}
		
		return bAreadyDownloadContinue;
	}
	
	/**
	 * Opens the file in an app registered for its MIME type; NEW_TASK lets the intent start from a
	 * context that is not an activity.
	 */
	public Intent getOfficeInetnt(Context context,String local){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(local));
		// An unknown extension yields an empty type.
		String type=getFileType(local);
		intent.setDataAndType(uri, type);
		return intent;
	}
	/**
	 * Maps extensions to MIME types by suffix: .doc, .pdf, .xls or .xlsx, and .ppt. Anything else,
	 * including .docx, returns an empty string; for example report.xlsx gives the Excel type.
	 */
	public String getFileType(String path){
		String fileType="";
		if (path.endsWith(".doc")) 
		{
			fileType="application/msword";
		} 
		else if (path.endsWith(".pdf")) 
		{
			fileType="application/pdf";
		} 
		else if (path.endsWith(".xls") || path.endsWith(".xlsx"))
		{
			fileType="application/vnd.ms-excel";
		} 
		else if (path.endsWith(".ppt")) 
		{
			fileType="application/vnd.ms-powerpoint";
		}
		return fileType;
	}
	
	public Intent getStartEntryCatalogIntent(Context activity,BookListEntity.BookEntity param_entity){
		Intent intent = new Intent();
		intent.setClass(activity, EntryCatalogActivity.class);
		// 두 값 중 하나는 반드시 "" 이다
		if(param_entity.bCanUpdate.equals("true")){
			intent.putExtra("BookEntity.currentBookId", param_entity.currentBookId);
			intent.putExtra("BookEntity.id","");
		}else{
			intent.putExtra("BookEntity.currentBookId", "");
			intent.putExtra("BookEntity.id",param_entity.id);
		}
		 
		intent.putExtra("BookEntity.booktypeName",param_entity.booktypeName);
		intent.putExtra("titleContents", "");
		intent.putExtra("search.machine.name","");
		intent.putExtra("BookEntity.displayName", param_entity.displayName);
		return intent;
	}
	
	/**
	 * Reports one click for the book on a worker thread. The handler only unpacks a status 2
	 * result and shows nothing in any case, so a failure passes silently.
	 */
	private void addClickCount(final Activity activity,final String bookName){
	     //창조 Handler
		final Handler handler = new Handler(){
         public void handleMessage(Message msg) {
         	ResultHolder hctResult = new ResultHolder();
             //UI갱신
             switch (msg.what) {
            
             case 2:
             	//加载成功 - 添加失败和成功都不提示
             	hctResult = (ResultHolder)msg.obj;
             	@SuppressWarnings("unused")
         		ResultEntity resultEntity = (ResultEntity) hctResult.extra;
              break;
             }
         }
     };
     
     new Thread(){
         public void run() {
             // A fresh Message has what 0, so an exception leaves it on the path the handler
             // ignores.
             Message message = new Message();
             try {
             	HctController hctController = new HctController(activity);
             	ResultHolder result = hctController.addClickCount(bookName);
             	
             	if(result.status == 2){
             		message.what = result.status;
             		message.obj = result;
             	}else{
             		message.what = 0;
             	}

             } catch (Exception e) {
             	e.printStackTrace();
             }
             handler.sendMessage(message);
         }
    }.start();
	}
	
}
