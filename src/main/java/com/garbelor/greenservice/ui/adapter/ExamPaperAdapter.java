/*
 * Binds a list of ExamPaperEntity records to rows of item_exam_paper_lst, showing each paper's
 * name and createTime. Rows are recycled: the two TextViews are looked up once when a row is
 * inflated and kept in a ViewHolder tag, and later calls only reset their text. Item ids are
 * simply the list positions.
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

public class ExamPaperAdapter extends BaseAdapter {

	private List<ExamPaperEntity> papers;
	private Activity activity;
	private ListView listView;

	public ExamPaperAdapter(Activity activity, List<ExamPaperEntity> papers,
			ListView listView) {
		super();

		this.activity = activity;
		this.papers = papers;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return papers.size();
	}

	@Override
	public Object getItem(int position) {
		return papers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only a freshly inflated row gets a new holder; a recycled convertView already carries one in
	 * its tag, so both text fields are overwritten on every call to clear the previous paper's
	 * values.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_exam_paper_lst, null);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.dateView = (TextView) convertView
					.findViewById(R.id.tv_date);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ExamPaperEntity entity = papers.get(position);
		viewHolder.nameView.setText(entity.name);
		viewHolder.dateView.setText(entity.createTime);

		return convertView;
	}

	/**
	 * Static so it holds no reference to the adapter; it only caches the two TextViews of one row.
	 */
	static class ViewHolder {
		TextView nameView;
		TextView dateView;
	}
}
