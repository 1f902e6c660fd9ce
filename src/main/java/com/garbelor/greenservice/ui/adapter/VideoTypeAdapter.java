/*
 * Shows one row per video category, each with the category name, an icon, a nested GridView of
 * that category's videos and a "more" link. Each bind gives the grid a new VideoDetailAdapter over
 * the category's entries, or over an empty list when there are none. The link opens
 * VideoDetailsActivity with the category's name and id.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.VideoDetailsActivity;
import com.garbelor.greenservice.model.VideoTypeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表一级页面适配器
 * 
 */
public class VideoTypeAdapter extends BaseAdapter {

	private Activity activity;
	private List<VideoTypeEntity> videoTypes;

	public VideoTypeAdapter(Activity activity,
			final List<VideoTypeEntity> videoTypes) {
		this.activity = activity;
		this.videoTypes = videoTypes;
	}

	@Override
	public int getCount() {
		return videoTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return videoTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoTypeHolder holder;

		if (convertView == null) {
			holder = new VideoTypeHolder();

			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_video_type_layout, null);
			holder.typeName = (TextView) convertView
					.findViewById(R.id.tv_type_name);
			holder.more = (TextView) convertView.findViewById(R.id.tv_more);
			holder.grid = (GridView) convertView.findViewById(R.id.grid_details);
			holder.leftIcon = (ImageView) convertView.findViewById(R.id.img_type_left);

			convertView.setTag(holder);
		} else {
			holder = (VideoTypeHolder) convertView.getTag();
		}
		final VideoTypeEntity videoType = videoTypes.get(position);

		holder.typeName.setText(videoType.typeName);
		VideoDetailAdapter videoAdapater;
		// A null or empty entity list is replaced by a new empty list, so the grid adapter always
		// gets a non-null list.
		if (videoType.entities != null && videoType.entities.size() > 0) { 
			// A new grid adapter is built on every bind, reused rows included, so the grid always
			// shows this position's category.
			videoAdapater = new VideoDetailAdapter(activity, videoType.entities, holder.grid);
		} else {
			videoAdapater = new VideoDetailAdapter(activity, new ArrayList<VideoTypeEntity.VideoDetailEntity>(), holder.grid);
		}
		holder.grid.setAdapter(videoAdapater);
		holder.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras "typeName" and "typeId" carry the category to the details screen.
				Intent intent = new Intent(activity,VideoDetailsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("typeName", videoType.typeName);
				intent.putExtra("typeId", videoType.typeId);
				activity.startActivity(intent);
			}
		});
		//分类图标设置
		switch(position%3){
			case 0 :
				holder.leftIcon.setImageResource(R.drawable.ic_type_hot);
				break;
			case 1 : 
				holder.leftIcon.setImageResource(R.drawable.ic_type_install);
				break;
			case 2 :
				holder.leftIcon.setImageResource(R.drawable.ic_type_repaire);
				break;
			default:
				holder.leftIcon.setImageResource(R.drawable.ic_type_hot);
				break;
		}

		return convertView;
	}

	/**
	 * ViewHolder
	 */
	class VideoTypeHolder {
		TextView typeName;
		TextView more;
		GridView grid;
		ImageView leftIcon;
	}
}
