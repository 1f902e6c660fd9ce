/*
 * Builds and shows modal dialogs from inflated layouts: one with a single button and one with two
 * buttons, each reporting the press to a DialogCallback as 1 or 0. Both methods fill the title,
 * content and button texts only when the given strings are non-empty. They set the window's
 * horizontal offset to 0 and turn off back-key and outside-touch cancellation, then show the
 * dialog and return it. Only showConfirmDialog stores its dialog in the field, so dismissDialog
 * acts on the most recent two-button dialog.
 */
package com.garbelor.greenservice.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelor.greenservice.R;

/**
 * Dialog的辅助类，用于管理各种Dialog的创建
 * 两种类型的Dialog，分别是：<br>
 * 	1、含有一个按钮的提示型Dialog（提示用户某件事情）<br>
 *  2、含有确定和取消两个按钮的Dialog（询问用户是否执行某操作）<br>
 */
public class DialogHelper{
	/** 自定义的dialog对象 */
	private Dialog dialog;

	
	/**
	 * 创建含有一个确定按钮的dialog对话框
	 * @param context 上下文引用
	 * @param title 弹出框的标题
	 * @param content 弹出框显示的内容
	 * @param buttonText 按钮的名称
	 * @param callback 弹出框的回调接口：1表示点击了确定按钮
	 */
	public Dialog showSingleButtonDialog(Context context,String title,String content,String buttonText,final DialogCallback callback){
		final Dialog dialog = new Dialog(context,R.style.BLTheme_Dialog);
		LayoutInflater inflater=(LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.my_custom_dialog_single_button, null);
		layout.setMinimumWidth(1000);
		TextView tv_dialog_title = (TextView) layout.findViewById(R.id.single_dialog_title);
		TextView tv_dialog_content = (TextView) layout.findViewById(R.id.single_dialog_content);
		Button btn_confirm = (Button) layout.findViewById(R.id.single_dialog_btn);
		// TextUtils.isEmpty treats null and an empty string alike, so either one leaves the text
		// from the layout in place.
		if(!TextUtils.isEmpty(title)){
			tv_dialog_title.setText(title);
		}
		if(!TextUtils.isEmpty(content)){
			tv_dialog_content.setText(content);
		}
		if(!TextUtils.isEmpty(buttonText)){
			btn_confirm.setText(buttonText);
		}
    	// Dismisses first, then reports 1; callback must be non-null or the click throws.
    	btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.onResult(1);
			}
		});
		// Reads the window's current attributes, sets the horizontal offset to 0, and hands them
		// back through onWindowAttributesChanged before the dialog is shown.
		WindowManager.LayoutParams lltParams = dialog.getWindow().getAttributes();
    	lltParams.x = 0;
    	dialog.setContentView(layout);
    	// With both cancel paths off, the button is the only way for the user to close the dialog,
    	// so a user close always goes through the callback.
    	dialog.setCanceledOnTouchOutside(false);
    	dialog.setCancelable(false);
    	dialog.onWindowAttributesChanged(lltParams);
    	dialog.show();
    	return dialog;
	}


	/**
	 * 提示dialog（包含提示title，和两个按钮，回调方法）
	 * @param context 上下文引用
	 * @param title 提示title
	 * @param content 提示内容
	 * @param buttonTextOne 第一个按钮的名称
	 * @param buttonTextTwo 第二个按钮的名称
	 * @param callback 回调接口：1表示确定，0表示取消
	 */
	public Dialog showConfirmDialog(Context context,String title,String content,String buttonTextOne,String buttonTextTwo,final DialogCallback callback) {
		dialog = new Dialog(context, R.style.BLTheme_Dialog);
		// Final copy for the listeners: a later call reassigns the field, but each listener still
		// dismisses its own dialog.
		final Dialog current = dialog;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.my_custom_dialog_layout, null);
		layout.setMinimumWidth(1000);
		TextView tv_dialog_title=(TextView) layout.findViewById(R.id.dialog_title_tv);
		TextView tv_dialog_content = (TextView) layout.findViewById(R.id.dialog_content_tv);
		final Button btn_confirm=(Button) layout.findViewById(R.id.dialog_confirm_btn);
		Button btn_cancel=(Button) layout.findViewById(R.id.dialog_cancel_btn);
		
		if (!TextUtils.isEmpty(title)) {
			tv_dialog_title.setText(title);
		}
		if(!TextUtils.isEmpty(content)){
			tv_dialog_content.setText(content);
		}
		if(!TextUtils.isEmpty(buttonTextOne)){
			btn_confirm.setText(buttonTextOne);
		}
		if (!TextUtils.isEmpty(buttonTextTwo)) {
			btn_cancel.setText(buttonTextTwo);
		}
		
		//确定的点击事件处理
    	btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current.dismiss();
				callback.onResult(1);
			}
		});
    	
    	//取消的回调函数处理
    	btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports 0 before dismissing, the reverse of the confirm button's order.
				callback.onResult(0);
				current.dismiss();
			}
		});
    	WindowManager.LayoutParams lltParams = dialog.getWindow().getAttributes();
    	lltParams.x = 0;
    	lltParams.gravity = Gravity.CENTER;
    	dialog.setContentView(layout);
    	// Back key and outside taps are ignored, so the user must pick one of the two buttons.
    	dialog.setCancelable(false);
    	dialog.setCanceledOnTouchOutside(false);
    	dialog.onWindowAttributesChanged(lltParams);
    	dialog.show();
		//弹出框显示
		return dialog;
	}
	
	/**
	 * 使Dialog消失
	 */
	public void dismissDialog(){
		// Does nothing until showConfirmDialog has run at least once.
		if(dialog != null){
			dialog.dismiss();
			}
	}
	
    /**
     * Receives 1 for the confirm button of either dialog and 0 for the cancel button of the
     * two-button dialog.
     */
    public interface DialogCallback {  
        /**确认或者取消的结果 1表示确认*/  
        public void onResult(int result);
        
    } 
	
}
