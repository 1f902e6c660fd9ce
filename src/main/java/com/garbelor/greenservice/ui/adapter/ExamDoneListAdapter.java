/*
 * Fills a grid with one square cell per finished exam question, numbering the cells from 1 and
 * colouring each one by whether the question counts as answered correctly. The constructor
 * attaches the adapter to the given GridView itself, so callers only construct it. isRight
 * compares the stored input with the offered and right answers, and setSelectorLayoutParams sizes
 * each cell from the screen width.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.AllExamListEntity;
import com.garbelor.greenservice.utils.ScreenUtils;

import java.util.List;

public class ExamDoneListAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<AllExamListEntity.ExamEntity> mEntities;
	private LayoutInflater mInflater;

	public ExamDoneListAdapter(Activity activity, GridView gridView, List<AllExamListEntity.ExamEntity> entities) {
		this.mActivity = activity;
		this.mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.mEntities = entities;
		// The adapter registers itself here, so the grid is populated as soon as it is
		// constructed.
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
		// A new cell is inflated on every call and convertView is ignored.
		View view = mInflater.inflate(R.layout.item_not_yet_lst, null);

		AllExamListEntity.ExamEntity entity = (AllExamListEntity.ExamEntity) getItem(position);

		TextView indexTv = (TextView) view.findViewById(R.id.tv_index);
		indexTv.setText(String.valueOf(position + 1));

		FrameLayout selectorLyt = (FrameLayout) view.findViewById(R.id.lyt_selector);

		setSelectorLayoutParams(selectorLyt);

		selectorLyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// Cells judged right get the already_color background and all others get not_yet_color.
		if (isRight(entity)) {
			indexTv.setBackgroundResource(R.drawable.already_color);
		} else if (!isRight(entity)) {
			indexTv.setBackgroundResource(R.drawable.not_yet_color);
		}

		return view;
	}

	/**
	 * Returns true only if inputAnswer equals offerAnswer and every entry in a non-empty
	 * inputAnswerList is found by rightAnswer.contains; a null or empty list skips the second
	 * check, and a null inputAnswer throws.
	 */
	private boolean isRight(AllExamListEntity.ExamEntity entity) {
		boolean bAlready = true;

		if (!entity.inputAnswer.equals(entity.offerAnswer)) {
			bAlready = false;
		}

		if (null != entity.inputAnswerList && entity.inputAnswerList.size() > 0) {
			for (String sInputAnswer : entity.inputAnswerList) {
				if (!entity.rightAnswer.contains(sInputAnswer)) {
					bAlready = false;
				}
			}
		}

		return bAlready;
	}

	private void setSelectorLayoutParams(FrameLayout selectorLyt) {
		ScreenUtils screenUtil = new ScreenUtils();
		int screenWidth = screenUtil.getScreenWidth(mActivity);

		// Each cell is a square one fifth of the screen width, so a 1080-pixel-wide screen gives
		// 216 by 216 cells.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 5);

		selectorLyt.setLayoutParams(params);
	}
}
