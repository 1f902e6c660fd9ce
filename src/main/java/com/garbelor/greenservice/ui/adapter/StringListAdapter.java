/*
 * Shows a fixed array of strings as a plain list, one row per entry, each row a horizontal
 * LinearLayout holding a single black TextView.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelor.greenservice.R;

public class StringListAdapter extends BaseAdapter {
	private Activity activity;
	private String[] items;
	public StringListAdapter(Activity activity,String[] items){
		this.activity = activity;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.length;
	}
	@Override
	public Object getItem(int position) {
		return items[position];
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String item = items[position];
		// A new row is built on every call and convertView is ignored, so rows are not recycled.
		TextItemView itemView = new TextItemView(activity, item);
		return itemView;
	}
	
	
	
	class TextItemView extends LinearLayout{
		public TextItemView(Context context,String item){
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels: 12 left and right, 15 top and bottom.
			layoutParams.setMargins(12, 15,12, 15);
			TextView textView = new TextView(context);
			textView.setText(item);
			textView.setTextColor(getResources().getColor(R.color.black));
			addView(textView,layoutParams);
		}
	}
}
