/*
 * Binds a list of exam papers to rows that show each paper's name and creation date, reusing
 * recycled rows through a view holder.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.ExamPaperEntity;

import java.util.List;

public class ExamPaperAdapter2 extends BaseAdapter {

	private ListView			listView;
	private Activity			activity;
	private List<ExamPaperEntity>	entities;

	public ExamPaperAdapter2(Activity activity, List<ExamPaperEntity> entities, ListView listView) {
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

	static class ExamPaperViewHolder {
		TextView	nameView;
		TextView	dateView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExamPaperViewHolder viewHolder = null;
		// A new row is inflated and its two text views cached in the tag; a recycled row only has
		// its text replaced.
		if (convertView == null) {
			viewHolder = new ExamPaperViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.item_exam_paper_lst, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ExamPaperViewHolder) convertView.getTag();
		}
		ExamPaperEntity entity = entities.get(position);
		viewHolder.nameView.setText(entity.name);
		viewHolder.dateView.setText(entity.createTime);
		return convertView;
	}
}
