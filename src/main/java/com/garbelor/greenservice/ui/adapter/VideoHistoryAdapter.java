/*
 * Shows video parts from the play history as rows with a thumbnail and a name built as
 * videoName_part. Rows are reused through VideoHistoryHolder. Thumbnails come from ImageLoader,
 * either at once or through a callback. The callback finds the image view in the ListView by the
 * hash of the picture URL.
 */
package com.garbelor.greenservice.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.VideoTypeEntity.VideoDetailEntity.VideoPartEntity;
import com.garbelor.greenservice.utils.HashUtil;
import com.garbelor.greenservice.utils.ImageLoader;
import com.garbelor.greenservice.utils.ImageLoader.ImageCallback;

import java.util.List;

/**
 * 历史播放适配器
 * 
 */
public class VideoHistoryAdapter extends BaseAdapter {

	private Context context;
	private List<VideoPartEntity> videoParts;
	/**
	 * Used only to find an image view by its tag when a thumbnail arrives after getView has
	 * returned.
	 */
	private ListView listView;

	public VideoHistoryAdapter(Context context,
			List<VideoPartEntity> videoParts, ListView listView) {
		this.context = context;
		this.videoParts = videoParts;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return videoParts.size();
	}

	@Override
	public Object getItem(int position) {
		return videoParts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoHistoryHolder holder;
		if (convertView == null) {
			holder = new VideoHistoryHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_video_history_layout, null);
			holder.image = (ImageView) convertView.findViewById(R.id.img_video);
			holder.part = (TextView) convertView
					.findViewById(R.id.tv_video_part);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_video_name);
			convertView.setTag(holder);
		} else {
			holder = (VideoHistoryHolder) convertView.getTag();
		}

		final VideoPartEntity entity = videoParts.get(position);
		// Example: a videoName of "Intro" and a part of "2" give "Intro_2".
		holder.name.setText(entity.videoName + "_" + entity.part);
		// 图片
		if (entity.picUrl != null && entity.picUrl.trim().length() > 0) {
			// This tag must equal the hash the callback searches for, so a late image lands only
			// on a view that is still tagged for this entry's URL.
			holder.image.setTag(HashUtil.hash(entity.picUrl));
			// 使用图片工具类，加载图片
			Drawable drawable = new ImageLoader().loadImage(entity.picUrl,
					context, true, new ImageCallback() {
						@Override
						public void onImageLoaded(Drawable drawable, String url) {
							ImageView ivImg = (ImageView) listView
									.findViewWithTag(HashUtil.hash(entity.picUrl));
							// If no drawable arrives or no view is found, the picture set below
							// stays.
							if (ivImg != null && drawable != null) {
								ivImg.setImageDrawable(drawable);
							}
						}
					});
			// A non-null return is an image already at hand and is shown at once. Otherwise the
			// default image is shown until the callback sets it.
			if (drawable != null) {
				holder.image.setImageDrawable(drawable);
			} else {
				holder.image.setImageResource(R.drawable.ic_default_pic);
			}
		} else {
			holder.image.setImageResource(R.drawable.ic_default_pic);
		}
		holder.part.setText(context
				.getString(R.string.video_history_parts_tag)
				+ entity.part
				+ context.getString(R.string.video_update_part_footer));
		// The part text is filled in and then hidden, so only the name line is visible.
		holder.part.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * ViewHolder
	 */
	class VideoHistoryHolder {
		ImageView image;
		TextView part;
		TextView name;
	}
}
