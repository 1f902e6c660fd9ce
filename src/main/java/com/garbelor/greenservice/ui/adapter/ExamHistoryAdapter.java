/*
 * Binds a list of past exam papers to rows that show name, date, pass status and score. Papers
 * marked as cached show a cache label and "-" instead of a score.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.ExamPaperEntity;

import java.util.List;

public class ExamHistoryAdapter extends BaseAdapter {

	private ListView			listView;
	private Activity			activity;
	private List<ExamPaperEntity>	entities;

	public ExamHistoryAdapter(Activity activity, List<ExamPaperEntity> entities, ListView listView) {
		this.activity = activity;
		this.entities = entities;
		this.listView = listView;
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

	/**
	 * Holds the row's views so a recycled row skips the findViewById lookups.
	 */
	static class ExamHistoryViewHolder {
		TextView	nameView;
		TextView	dateView;
		TextView	scoreView;
		ImageView	statusView;	// 及格状态
		TextView	cacheView;	// 缓存
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExamHistoryViewHolder viewHolder = null;
		// Inflates and caches the views only for a new row; recycled rows reuse the holder stored
		// in their tag.
		if (convertView == null) {
			viewHolder = new ExamHistoryViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.item_exam_history_lst, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.cacheView = (TextView) convertView.findViewById(R.id.tv_cache);
			viewHolder.scoreView = (TextView) convertView.findViewById(R.id.tv_score);
			viewHolder.statusView = (ImageView) convertView.findViewById(R.id.img_pass_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ExamHistoryViewHolder) convertView.getTag();
		}
		ExamPaperEntity entity = entities.get(position);
		viewHolder.nameView.setText(entity.name);
		viewHolder.dateView.setText(entity.createTime);
		// Both branches set every view's visibility, so a recycled row never keeps the other
		// type's layout.
		if (entity.paperType == ExamPaperEntity.PAPER_TYPE.TYPE_CACHE) {// 缓存
			viewHolder.cacheView.setVisibility(View.VISIBLE);
			viewHolder.statusView.setVisibility(View.GONE);
			viewHolder.scoreView.setText("-");
		} else {
			// An isPass of 0 shows the fail icon, and any other value shows the pass icon.
			viewHolder.statusView.setImageResource(entity.isPass == 0 ? R.drawable.ic_exam_his_unpass
					: R.drawable.ic_exam_his_pass);
			viewHolder.statusView.setVisibility(View.VISIBLE);
			viewHolder.scoreView.setText(activity.getString(R.string.exam_history_score_hint) + entity.score);
			viewHolder.cacheView.setVisibility(View.GONE);
		}
		return convertView;
	}
}
