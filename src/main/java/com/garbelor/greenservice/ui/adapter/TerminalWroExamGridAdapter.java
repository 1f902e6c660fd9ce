/*
 * Shows a grid of numbered exam-question cells whose background reflects each ExamSubEntity's
 * inputAnswerResult: right, wrong (half or all), or not yet answered. Tapping a cell puts the
 * whole list in HctApplication.examSubsSecondary and opens TerminalWroExamDetailActivity with the
 * tapped index. The constructor attaches the adapter to the given GridView.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.TerminalWroExamDetailActivity;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.utils.ScreenUtils;

import java.util.List;

public class TerminalWroExamGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ExamSubEntity> items;
	private Activity activity;
	
	public TerminalWroExamGridAdapter(Activity activity,GridView gv,List<ExamSubEntity> items){
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		gv.setAdapter(this);
	}
	
	private void applyItemSize(FrameLayout lytSelector){
		ScreenUtils screenUtils = new ScreenUtils();
		// Each cell is a square a fifth of the screen width; a 1080 px screen gives 216 by 216.
		int width = screenUtils.getScreenWidth(activity); 
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width /5,width /5);
		lytSelector.setLayoutParams(params);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call, and convertView is not reused.
		convertView = inflater.inflate(R.layout.item_not_yet_lst, null);
		ExamSubEntity entity = (ExamSubEntity)getItem(position);
		TextView tvIndex = ((TextView)convertView.findViewById(R.id.tv_index));
		// Labels are 1-based, so index 0 shows "1".
		tvIndex.setText(String.valueOf(position+1));
		FrameLayout lytSelector = (FrameLayout)convertView.findViewById(R.id.lyt_selector);
		applyItemSize(lytSelector);
		// Any result value other than these four leaves the layout's default background.
		if(entity.inputAnswerResult.equals("all.right")){
			tvIndex.setBackgroundResource(R.drawable.right_color);
		}else if(entity.inputAnswerResult.equals("half.right") || entity.inputAnswerResult.equals("all.wrong")){
			tvIndex.setBackgroundResource(R.drawable.wrong_color);
		}else if(entity.inputAnswerResult.equals("")){
			tvIndex.setBackgroundResource(R.drawable.not_yet_color);
		}
		lytSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, TerminalWroExamDetailActivity.class);
				intent.putExtra("position", position);
				// Only the index travels in the Intent. The list itself is handed over through
				// this static field, which is set before startActivity.
				HctApplication.examSubsSecondary = items;
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
}
