/*
 * Checks in the background whether the server's book data version differs from the one kept by
 * DataVersionStore, and if so offers a dialog that opens DownloadManagerActivityV2.
 * CheckUpdateTask is an inner class: it writes the outer updateState and calls the outer
 * showUpdateDialog. It must therefore be created through an UpdateChecker instance and executed
 * with an Activity as its first parameter.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelor.greenservice.DownloadManagerActivityV2;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.DataVersionCodeEntity;

public class UpdateChecker {
	// 0: 需要更新数据, 1: 已是最新
	public int updateState ;
	
	public UpdateChecker(){
		updateState = 0;
	}
	
	public void showUpdateDialog(final int messageId, int titleId, final Context context, boolean isFinished,LinearLayout topLayout,LinearLayout bottomLayout,Button IKnow,TextView nickName,final DataVersionCodeEntity versionEntity){
		try {
				AlertDialog.Builder bd = new AlertDialog.Builder(context);
				
				bd.setTitle(titleId).setMessage(messageId)
				.setPositiveButton(R.string.terminal_update_data_yes, new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
	
						dialog.dismiss();
						// Yes opens the download screen with fromTerminalLearning set to true; No
						// only dismisses the dialog.
						Intent intent = new Intent(context,DownloadManagerActivityV2.class);
						intent.putExtra("fromTerminalLearning", true);
						context.startActivity(intent);
					}
				}).setNegativeButton(R.string.terminal_update_data_no, new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = bd.create();
				dialog.show();

			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 本地知识库是否存在需要更新的内容
	 * */
	public class CheckUpdateTask extends AsyncTask<Activity, Integer,Integer>{
		private Context context;
		private boolean enabled;
		private LinearLayout topLayout;
		private LinearLayout middleLayout;
		private LinearLayout bottomLayout;
		private Button IKnow;
		private TextView nickName;
		private int messageId;
		private int titleId;
		DataVersionCodeEntity versionEntity;
		
		/**
		 * stringId becomes the dialog title and messageId its message.
		 */
		public CheckUpdateTask(int messageId, int stringId, Context context, boolean enabled,LinearLayout topLayout,LinearLayout middleLayout, LinearLayout bottomLayout, Button IKnow,TextView nickName) {
			this.context = context;
			this.enabled = enabled;
			this.messageId = messageId;
			this.titleId = stringId;
			this.topLayout = topLayout;
			this.middleLayout = middleLayout;
			this.bottomLayout = bottomLayout;
			this.IKnow = IKnow;
			this.nickName = nickName;
		}
		
		@Override
		protected Integer doInBackground(Activity... params) {
			
			try {
				HctController controller = new HctController(params[0]);
				ResultHolder resultObj = controller.getBookDataVersionCode();
				// Only status 2 is handled as carrying a DataVersionCodeEntity in extra. Any other
				// status sets 1, so no dialog appears.
				if(resultObj.status == 2){
					versionEntity = (DataVersionCodeEntity)resultObj.extra;
					// Any difference counts, not only a newer server code. With nothing stored,
					// the local value is empty, so a non-empty server code triggers the prompt.
					if(!DataVersionStore.getBookDataVersion(params[0]).equals(versionEntity.versionCode)){
						updateState = 0;
					}
					else{
						updateState = 1;
					}
				}
				else{
					updateState = 1;
				}
			} catch (Exception e) {
				// On an exception updateState keeps its earlier value, 0 for a fresh
				// UpdateChecker, so a failed check still shows the dialog.
				e.printStackTrace();
			}
			
			return updateState;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the dialog can be shown here. 0 means the
			// versions differ or the check failed.
			if(result == 0){
				showUpdateDialog(messageId, titleId,context, true,middleLayout,bottomLayout,IKnow,nickName,versionEntity);
			}
		}
			
	}
}
