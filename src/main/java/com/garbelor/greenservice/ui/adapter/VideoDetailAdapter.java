/*
 * Binds VideoDetailEntity items to grid cells showing a cover image, name, introduction, count and
 * part count, and opens VideoPartsActivity when a cell is tapped. The constructor registers the
 * adapter as the grid's item click listener, so onItemClick and getView share the same videos
 * list. Cover images come from ImageLoader. A cached drawable is set during binding, and one
 * loaded later is placed by finding the ImageView whose tag is the hash of the picture URL.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.VideoPartsActivity;
import com.garbelor.greenservice.model.VideoTypeEntity.VideoDetailEntity;
import com.garbelor.greenservice.utils.HashUtil;
import com.garbelor.greenservice.utils.ImageLoader;
import com.garbelor.greenservice.utils.ScreenUtils;

import java.util.List;

public class VideoDetailAdapter extends BaseAdapter implements OnItemClickListener{
	
	
	private Activity activity;
	private List<VideoDetailEntity> videos;
	private GridView gridView;
	private ScreenUtils screenUtils;
	
	public VideoDetailAdapter(Activity activity,List<VideoDetailEntity> videos,GridView gridView) {
		super();
		this.activity = activity;
		this.videos = videos;
		this.gridView = gridView;
		this.gridView.setOnItemClickListener(this);
		screenUtils = new ScreenUtils();
	}
	
	/**
	 * A zero width or height leaves that dimension as it already was in the view's layout params,
	 * so setViewSize(0, h, view) changes only the height.
	 */
	private void setViewSize(int w,int h,View view){
		ViewGroup.LayoutParams params = view.getLayoutParams();

        if (w != 0) {
        params.width = w;
        }

        if (h != 0) {
        params.height = h;
        }
        view.setLayoutParams(params);
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoDetailViewHolder holder = null;
		View rowView;
		if (convertView == null) {
			holder = new VideoDetailViewHolder();
			rowView = LayoutInflater.from(activity).inflate(R.layout.item_video_detail_layout, null);
			holder.countText = (TextView) rowView.findViewById(R.id.tv_count);
			holder.coverImage = (ImageView) rowView.findViewById(R.id.img_video);
			holder.introduceText = (TextView) rowView.findViewById(R.id.tv_introduce);
			holder.nameText = (TextView) rowView.findViewById(R.id.tv_name);
			holder.partText = (TextView) rowView.findViewById(R.id.tv_part);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (VideoDetailViewHolder) convertView.getTag();
		}
		final VideoDetailEntity video = videos.get(position);
		holder.nameText.setText(video.name);
		if(null == video.picUrl || video.picUrl.trim().length() <= 0){
			holder.coverImage.setImageResource(R.drawable.ic_default_pic);
		}else{
			// Tagging the cover with the URL hash lets the async callback find this ImageView
			// through gridView.findViewWithTag. If the cell has since been rebound to another
			// picture, its tag differs and the lookup does not return it.
			holder.coverImage.setTag(HashUtil.hash(video.picUrl));
			ImageLoader imagLoader = new ImageLoader();
			Drawable cachedImage = imagLoader.loadImage(video.picUrl,activity, true, new ImageLoader.ImageCallback() {
				@Override
				public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
					final ImageView volCover = (ImageView)gridView.findViewWithTag(HashUtil.hash(video.picUrl));
					if((volCover != null)&&(imageDrawable != null)){
						// This cast requires ImageLoader to hand back a BitmapDrawable.
						Bitmap bmp2 =((BitmapDrawable)imageDrawable).getBitmap();
						if (bmp2 != null) {
							// Height is four fifths of half the screen width less 35 pixels. A
							// 1080-pixel-wide screen gives (540 − 35) × 4 / 5 = 404 pixels, using
							// integer division.
							int h = screenUtils.getScreenWidth(activity)/2-35;
							setViewSize(0, h*4/5, volCover);
						}
						volCover.setImageDrawable(imageDrawable);
					}
				}
			});
			// A cached drawable is applied at once. Otherwise the default image is shown until
			// the callback runs.
			if(cachedImage != null){
				Bitmap bmp = ((BitmapDrawable)cachedImage).getBitmap();
				if (bmp != null) {
					int h = (screenUtils.getScreenWidth(activity)/2-35);
					setViewSize(0,h*4/5, holder.coverImage);
				}
				holder.coverImage.setImageDrawable(cachedImage);
			}else{
				holder.coverImage.setImageResource(R.drawable.ic_default_pic);
			}
		}
		holder.introduceText.setText(video.introduce);
		holder.countText.setText(video.count);
		// Part text is the head string, the part count and the footer string joined with no
		// spaces.
		holder.partText.setText(activity.getResources().getString(R.string.video_update_part_head)+video.parts+activity.getResources().getString(R.string.video_update_part_footer));
		return rowView;
	}

	/**
	 * Starts VideoPartsActivity with the video's id and name as the videoId and videoName extras,
	 * adding FLAG_ACTIVITY_NEW_TASK to the intent.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final VideoDetailEntity video = videos.get(position);
		Intent intent = new Intent(activity,VideoPartsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("videoId", video.id);
		intent.putExtra("videoName", video.name);
		activity.startActivity(intent);
	}
	
	class VideoDetailViewHolder{
		ImageView coverImage;
		TextView nameText;
		TextView introduceText;
		TextView countText;
		TextView partText;
	}

}
