/*
 * Supplies OptionItem rows to a list, each drawn as a horizontal row holding a black label and a
 * hidden value. getView builds a new ItemRowView on every call and never reuses convertView.
 */
package com.garbelor.greenservice.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.OptionItem;

import java.util.List;

/**
 * 选项列表的数据适配器
 *
 */
public class TextPairAdapter extends BaseAdapter {
	
	private Context context;
	private List<OptionItem> models;
	
	public TextPairAdapter(Context context, List<OptionItem> models) {
		super();
		this.context = context;
		this.models = models;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OptionItem item = models.get(position);
		return new ItemRowView(context,item);
	}
	
	/**
	 * Keeps each item's value in a second TextView set to GONE, so only the label takes up space.
	 */
	class ItemRowView extends LinearLayout{

		public ItemRowView(Context context,OptionItem item) {
			super(context);
			this.setOrientation(HORIZONTAL);
			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels: 12 above and below the label, and 20 above and 10 below the
			// value.
			labelParams.setMargins(0, 12, 0, 12);
			TextView labelView = new TextView(context);
			labelView.setText(item.getLabel());
			labelView.setTextColor(getResources().getColor(R.color.black));
			this.addView(labelView, labelParams);
			LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			valueParams.setMargins(0, 20, 0, 10);
			TextView valueView = new TextView(context);
			valueView.setText(item.getValue());
			this.addView(valueView,valueParams);
			valueView.setVisibility(View.GONE);
		}
		
	}

}
