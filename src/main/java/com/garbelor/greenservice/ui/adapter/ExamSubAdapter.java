/*
 * Shows one square grid cell per exam question, numbered from 1 and coloured by whether that
 * question has any non-blank answer. The constructor attaches the adapter to the given grid.
 * Tapping a cell ends the activity with RESULT_OK and puts the cell's zero-based position under
 * "position", so the caller can move to that question.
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
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.utils.ScreenUtils;

import java.util.List;

public class ExamSubAdapter extends BaseAdapter {

	private Activity activity;
	private List<ExamSubEntity> entities;
	private LayoutInflater inflater;

	public ExamSubAdapter(Activity activity, GridView gridView, List<ExamSubEntity> entities) {
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.entities = entities;
		gridView.setAdapter(this);
	}

	/**
	 * Each cell is a square one fifth of the screen width, worked out again on every bind. For
	 * example, a 1080-pixel-wide screen gives 216 by 216 cells.
	 */
	private void setItemLayoutSize(FrameLayout view) {
		int screenWidth = new ScreenUtils().getScreenWidth(activity);
		int size = screenWidth / 5;
		view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
	}

	/**
	 * Returns true if inputAnswer is non-empty or any entry of inputAnswerList is non-empty. A
	 * null or empty list adds nothing. inputAnswer must not be null, because equals is called on
	 * it.
	 */
	private boolean hasAnswer(ExamSubEntity entity) {
		boolean result = false;

		if (!entity.inputAnswer.equals("")) {
			result = true;
		}
		if (entity.inputAnswerList != null && entity.inputAnswerList.size() > 0) {
			for (String str : entity.inputAnswerList) {
				if (!str.equals("")) {
					result = true;
				}
			}
		}

		return result;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call, so convertView is never reused.
		View item = inflater.inflate(R.layout.item_not_yet_lst, null);

		ExamSubEntity entity = (ExamSubEntity) getItem(position);

		TextView tv_index = (TextView) item.findViewById(R.id.tv_index);

		// Labels are one-based, so position 0 shows "1".
		tv_index.setText(String.valueOf(position + 1));

		FrameLayout lyt_selector = (FrameLayout) item.findViewById(R.id.lyt_selector);

		setItemLayoutSize(lyt_selector);

		lyt_selector.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		});

		// Answered cells get already_color and unanswered cells get not_yet_color, so each cell's
		// background matches its entity.
		if (hasAnswer(entity)) {
			tv_index.setBackgroundResource(R.drawable.already_color);
		} else {

			if (hasAnswer(entity)) {

			} else {
				tv_index.setBackgroundResource(R.drawable.not_yet_color);
			}

		}

		return item;
	}

}
