/*
 * Feeds a spinner from a list of AttrEntity, one row per entry showing its name. Count and item
 * come straight from the list, and the position doubles as the id. getView builds a new horizontal
 * LinearLayout holding a single black TextView on every call instead of reusing convertView.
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
import com.garbelor.greenservice.model.AttrEntity;

import java.util.List;

public class SpinnerAttrsAdapter extends BaseAdapter {
	
	private List<AttrEntity> mEntities;
	private Activity mActivity;
	
	public SpinnerAttrsAdapter(Activity activity,List<AttrEntity> data){
		mActivity = activity;
		mEntities = data;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the entity's name field is displayed.
		String sIndustry = mEntities.get(position).name;
		return new MyAdapterView(mActivity, sIndustry);
	}

	class MyAdapterView extends LinearLayout {
	
		public MyAdapterView(Context context, String sIndustry) {
			super(context);
			this.setOrientation(HORIZONTAL);
			LinearLayout.LayoutParams layoutParams = new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels, so the spacing does not scale with screen density.
			layoutParams.setMargins(12, 15, 12, 15);
			
			TextView name = new TextView(context);
			name.setText(sIndustry);
			name.setTextColor(getResources().getColor(R.color.black));
			this.addView(name, layoutParams);
		}
	}
}
