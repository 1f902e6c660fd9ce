/*
 * Lists the parts of a video with their name and file size. A downloaded mark is shown for each
 * part that VideoDownloadDao reports as finished. Rows are reused through VideoPartHolder.
 */
package com.garbelor.greenservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.database.VideoDownloadDao;
import com.garbelor.greenservice.model.VideoTypeEntity.VideoDetailEntity.VideoPartEntity;

import java.util.List;

/**
 * 视频列表适配器
 * 
 */
public class VideoPartAdapter extends BaseAdapter {

	private Context context;
	private List<VideoPartEntity> videoParts;
	/**
	 * Created once per adapter and queried on every row bind.
	 */
	private VideoDownloadDao downloadChecker;

	public VideoPartAdapter(Context context, List<VideoPartEntity> videoParts) {
		this.context = context;
		this.videoParts = videoParts;
		downloadChecker = new VideoDownloadDao(context);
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
		VideoPartHolder holder;
		if (convertView == null) {
			holder = new VideoPartHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_video_part_layout, null);
			holder.partName = (TextView) convertView
					.findViewById(R.id.part_name);
			holder.downloadedIcon = (ImageView) convertView
					.findViewById(R.id.img_have_downlaod);
			holder.size = (TextView) convertView.findViewById(R.id.part_size);

			convertView.setTag(holder);
		} else {
			holder = (VideoPartHolder) convertView.getTag();
		}

		VideoPartEntity entity = videoParts.get(position);
		holder.partName.setText(entity.part);
		// Concatenating with an empty string turns fileSize into its plain string value, with no
		// units or formatting added.
		holder.size.setText(entity.fileSize + "");

		// 是否已经下载
		if (downloadChecker.isDownloadDone(entity)) {
			holder.downloadedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.downloadedIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * ViewHolder
	 */
	class VideoPartHolder {
		TextView partName;
		TextView size;
		ImageView downloadedIcon;
	}
}
