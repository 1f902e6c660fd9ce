/*
 * Lays out a grid of numbered cells, one per ExamSubEntity, coloured by inputAnswerResult: right,
 * wrong for half or fully wrong answers, or not yet answered. A tap stores the whole list in
 * HctApplication.examSubsPrimary and starts WroExamDetailActivity with the tapped index as the
 * "position" extra. The adapter attaches itself to the GridView passed in.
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
import com.garbelor.greenservice.examine.WroExamDetailActivity;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.utils.ScreenUtils;

import java.util.List;

public class WroExamGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ExamSubEntity> items;
	private Activity activity;
	
	public WroExamGridAdapter(Activity activity,GridView gv,List<ExamSubEntity> items){
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		gv.setAdapter(this);
	}
	
	private void applyItemSize(FrameLayout lytSelector){
		ScreenUtils screenUtils = new ScreenUtils();
		int width = screenUtils.getScreenWidth(activity); 
		// Cells are squares a fifth of the screen width; a 720 px screen gives 144 by 144.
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
		// A cell is inflated anew on each call, so convertView is never reused.
		convertView = inflater.inflate(R.layout.item_not_yet_lst, null);
		ExamSubEntity entity = (ExamSubEntity)getItem(position);
		TextView tvIndex = ((TextView)convertView.findViewById(R.id.tv_index));
		// Numbering is 1-based: index 0 shows "1".
		tvIndex.setText(String.valueOf(position+1));
		FrameLayout lytSelector = (FrameLayout)convertView.findViewById(R.id.lyt_selector);
		applyItemSize(lytSelector);
		// A result matching none of the three cases keeps the layout's background.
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
				intent.setClass(activity, WroExamDetailActivity.class);
				intent.putExtra("position", position);
				// The list goes through this static field, not the Intent, and is set before
				// startActivity so it is in place when the detail screen starts.
				HctApplication.examSubsPrimary = items;
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
}
