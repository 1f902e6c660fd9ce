/*
 * Fills a GridView with one numbered cell per exam question, coloring each number by how that
 * question was answered. Tapping a cell opens WroExamDetailActivity. Before starting that
 * activity, the click handler puts the whole entity list into the static
 * HctApplication.examSubsPrimary and passes the tapped index as the position extra.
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

public class ShowSituationListAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<ExamSubEntity> mEntities;

	public ShowSituationListAdapter(Activity activity, GridView gridView,
			List<ExamSubEntity> entities) {
		this.mActivity = activity;
		this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mEntities = entities;

		gridView.setAdapter(this);
	}

	@Override
	public int getCount() {
		return mEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is not reused, so each bind builds
		// fresh views and a fresh listener.
		convertView = mInflater.inflate(R.layout.item_not_yet_lst, null);
		ExamSubEntity entity = (ExamSubEntity) getItem(position);

		TextView indexTv = (TextView) convertView.findViewById(R.id.tv_index);
		// Numbers are one-based, so position 0 shows 1.
		indexTv.setText(String.valueOf(position + 1));

		FrameLayout selectorLyt = (FrameLayout) convertView.findViewById(R.id.lyt_selector);
		setSelectorLayoutParams(selectorLyt);

		// Any result other than the four matched strings leaves the layout's default background on
		// the number.
		if (entity.inputAnswerResult.equals("all.right")) {
			indexTv.setBackgroundResource(R.drawable.right_color);

		} else if (entity.inputAnswerResult.equals("half.right")|| entity.inputAnswerResult.equals("all.wrong")) {
			indexTv.setBackgroundResource(R.drawable.wrong_color);

		} else if (entity.inputAnswerResult.equals("")) {
			indexTv.setBackgroundResource(R.drawable.not_yet_color);
		}

		selectorLyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, WroExamDetailActivity.class);
				intent.putExtra("position",position);
				HctApplication.examSubsPrimary = mEntities;
				mActivity.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Makes each cell a square one fifth of the screen width, for example 216 by 216 on a screen
	 * 1080 pixels wide. Integer division drops any remainder. The LinearLayout params type expects
	 * lyt_selector's parent in the item layout to be a LinearLayout.
	 */
	private void setSelectorLayoutParams(FrameLayout selectorLyt) {
		ScreenUtils screen = new ScreenUtils();
		int width = screen.getScreenWidth(mActivity);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 5, width / 5);
		selectorLyt.setLayoutParams(params);
	}
}
