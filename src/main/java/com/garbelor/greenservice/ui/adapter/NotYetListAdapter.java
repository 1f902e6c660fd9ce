/*
 * Fills a GridView with one numbered cell per exam item and colours each cell by whether the item
 * has an answer. Each cell is a square one fifth of the screen width. Tapping a cell returns its
 * position to the caller as an activity result and closes the activity.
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

public class NotYetListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ExamSubEntity> mEntities;
	private Activity mActivity;

	public NotYetListAdapter(Activity activity, GridView grdLstView, List<ExamSubEntity> entities) {
		mActivity = activity;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mEntities = entities;
		grdLstView.setAdapter(this);
	}

	@Override
	public int getCount() {

		return mEntities.size();
	}

	@Override
	public Object getItem(int position) {

		// Throws if the position is out of range; the grid only asks for 0 to getCount() - 1.
		return mEntities.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is never reused.
		View notYetVw = mInflater.inflate(R.layout.item_not_yet_lst, null);
		ExamSubEntity entity = (ExamSubEntity) getItem(position);
		TextView indexTv = (TextView) notYetVw.findViewById(R.id.tv_index);
		// Labels are one-based, e.g. position 0 shows "1", while the result extra keeps the
		// zero-based position.
		indexTv.setText(String.valueOf(position + 1));
		FrameLayout selectorLyt = (FrameLayout) notYetVw.findViewById(R.id.lyt_selector);
		setSelectorLayoutParams(selectorLyt);
		selectorLyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The caller reads "position" from the result intent on RESULT_OK.
				intent.putExtra("position", position);
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		});
		// 是否答完
		if (isAlready(entity)) {
			indexTv.setBackgroundResource(R.drawable.already_color);
		} else if (!isAlready(entity)) {
			indexTv.setBackgroundResource(R.drawable.not_yet_color);
		}

		return notYetVw;
	}

	/**
	 * Treats an item as answered if inputAnswer is non-empty or any entry in inputAnswerList is
	 * non-empty, e.g. "" with ["", "B"] counts as answered. inputAnswer must be non-null or equals
	 * throws.
	 */
	private boolean isAlready(ExamSubEntity entity) {
		boolean bAlready;
		bAlready = false;
		if (!entity.inputAnswer.equals("")) {
			bAlready = true;
		}
		if (entity.inputAnswerList != null && entity.inputAnswerList.size() > 0) {
			for (String str : entity.inputAnswerList) {
				if (!str.equals("")) {
					bAlready = true;
				}
			}
		}
		return bAlready;
	}

	/**
	 * Makes each cell a square of a fifth of the screen width, e.g. 1080 px gives 216 by 216,
	 * using params typed for a LinearLayout parent.
	 */
	private void setSelectorLayoutParams(FrameLayout selectorLyt) {

		ScreenUtils screenUtil = new ScreenUtils();
		int screenWidth = screenUtil.getScreenWidth(mActivity);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 5);
		selectorLyt.setLayoutParams(params);
	}
}
