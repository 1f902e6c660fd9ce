/*
 * Feeds the guide pages. Each page shows the image named by its TipsEntity's drawable_id, and only
 * the last page shows an enter button. That button clears the first-install flag, opens
 * LoginActivity and finishes the current activity. Page views are recycled, so getView sets both
 * the button's visibility and its listener on every call.
 */
package com.garbelor.greenservice.ui.adapter;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.garbelor.greenservice.LoginActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.TipsEntity;
import com.garbelor.greenservice.utils.AppPreferences;

/**
 * 引导页适配器：每页一张图片，最后一页的按钮进入登录页
 */
public class TipsAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<TipsEntity> tipsList;

	/**
	 * The list is kept by reference, so later changes to it appear only after
	 * notifyDataSetChanged.
	 */
	public TipsAdapter(Activity activity, ArrayList<TipsEntity> tipsList) {
		this.activity = activity;
		this.tipsList = tipsList;
	}

	@Override
	public int getCount() {
		return tipsList.size();
	}

	@Override
	public Object getItem(int position) {
		return tipsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position also serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The view is inflated against parent without attaching it, so the parent's layout
			// params apply to it.
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_tips, parent, false);
		}
		ImageView tipsImage = (ImageView) convertView.findViewById(R.id.iv_tips);
		Button enterButton = (Button) convertView.findViewById(R.id.btn_tips_enter);
		tipsImage.setImageResource(tipsList.get(position).drawable_id);

		// 只有最后一页显示进入按钮
		if (position == tipsList.size() - 1) {
			enterButton.setVisibility(View.VISIBLE);
			enterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 引导结束，以后启动不再显示隐私政策和引导页
					AppPreferences.setFirstInstall(activity, false);
					Intent intent = new Intent();
					intent.setClass(activity, LoginActivity.class);
					activity.startActivity(intent);
					// Finishing removes the guide from the back stack, so Back from login does not
					// return to it.
					activity.finish();
				}
			});
		} else {
			enterButton.setVisibility(View.GONE);
			// The listener is cleared as well, so a view recycled from the last page cannot still
			// open login.
			enterButton.setOnClickListener(null);
		}
		return convertView;
	}
}
