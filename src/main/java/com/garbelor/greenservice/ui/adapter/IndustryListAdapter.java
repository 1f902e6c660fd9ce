/*
 * Supplies a fixed list of eleven IndustryEntity choices, each with a Chinese display name and an
 * English key. The list is built once in the constructor and exposed through getIndustries.
 * getView shows only the display name, in a freshly built IndustryItemView, so en_name is for
 * whoever reads the entities.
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
import com.garbelor.greenservice.model.IndustryEntity;

import java.util.ArrayList;

public class IndustryListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * getIndustries returns this same list, so changes made through it change what the adapter
	 * shows.
	 */
	private ArrayList<IndustryEntity> industries = new ArrayList<IndustryEntity>();

	public IndustryListAdapter(Activity activity) {
		this.activity = activity;
		this.populateIndustries();
	}

	private void populateIndustries() {

		// Position 0 is the prompt entry with an empty en_name. Real choices run from position 1
		// ("House") to position 10 ("Other"), in this insertion order.
		IndustryEntity s1 = new IndustryEntity();
		s1.name = "请选择";
        s1.en_name = "";
        this.industries.add(s1);

		IndustryEntity s2 = new IndustryEntity();
		s2.name = "地产住宅";
        s2.en_name="House";
        this.industries.add(s2);

		IndustryEntity s3 = new IndustryEntity();
		s3.name = "商业办公";
        s3.en_name="Office";
		this.industries.add(s3);

		IndustryEntity s4 = new IndustryEntity();
		s4.name = "酒店餐饮";
        s4.en_name="Hotel";
		this.industries.add(s4);

		IndustryEntity s5 = new IndustryEntity();
		s5.name = "交通运输";
        s5.en_name="Traffic";
		this.industries.add(s5);

		IndustryEntity s6 = new IndustryEntity();
		s6.name = "市政机关";
        s6.en_name="Government";
		this.industries.add(s6);

		IndustryEntity s7 = new IndustryEntity();
		s7.name = "金融通讯";
        s7.en_name="Financial";
		this.industries.add(s7);

		IndustryEntity s8 = new IndustryEntity();
		s8.name = "医疗卫生";
        s8.en_name="Medical";
		this.industries.add(s8);

		IndustryEntity s9 = new IndustryEntity();
		s9.name = "工业生产";
        s9.en_name="Production";
		this.industries.add(s9);

		IndustryEntity s10 = new IndustryEntity();
		s10.name = "文体科研";
        s10.en_name="Sports";
		this.industries.add(s10);

		IndustryEntity s11 = new IndustryEntity();
		s11.name = "其他";
        s11.en_name="Other";
		this.industries.add(s11);

	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<IndustryEntity> getIndustries() {
		return industries;
	}

	@Override
	public int getCount() {
		return industries.size();
	}

	@Override
	public Object getItem(int position) {
		return this.industries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new row view.
		String industryName = this.industries.get(position).name;

		IndustryItemView itemView = new IndustryItemView(activity, industryName);
		return itemView;
	}

	class IndustryItemView extends LinearLayout {

		public IndustryItemView(Context context, String name) {
			super(context);

			this.setOrientation(LinearLayout.HORIZONTAL);

			// Full parent width with wrapped height. setMargins takes pixels, so the 12-unit
			// margins are not scaled for screen density.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			param.setMargins(12, 12, 12, 12);

			TextView itemView = new TextView(context);
			itemView.setText(name);

			// Text color is set explicitly to the black color resource rather than left to the
			// theme default.
			itemView.setTextColor(this.getResources().getColor(R.color.black));

			this.addView(itemView, param);

		}

	}

}
