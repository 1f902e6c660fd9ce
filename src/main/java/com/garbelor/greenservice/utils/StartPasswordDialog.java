/*
 * Shows a modal dialog using the popup_start_pwd layout that closes only through its tv_yes view.
 * Back presses and outside touches do not dismiss it. The context must be an Activity because its
 * LayoutInflater is taken by a cast.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garbelor.greenservice.R;

public class StartPasswordDialog {

	public static void showStartPasswordDialog(Context context){
		
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		final View layout = inflater.inflate(R.layout.popup_start_pwd,null);
		final Dialog dialog = new AlertDialog.Builder(context).create();

		dialog.setCancelable(false);
		dialog.show();
		// The window's content is replaced after show(), because the AlertDialog sets up its own
		// content when first shown.
		dialog.getWindow().setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		
		layout.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
