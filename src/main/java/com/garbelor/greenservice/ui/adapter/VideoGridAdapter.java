/*
 * Backs a grid of video slots for the feedback screen. An entry with an empty path is an "add"
 * tile, and a filled entry shows a thumbnail, file name, size and delete button. Tapping a tile
 * offers a choice between recording with the camera and picking from the album through the host
 * activity, so the slot is filled outside the adapter. Deleting resets the list to a single empty
 * entry. If no thumbnail can be made for a path, binding clears that path and shows a notice.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.SubmitFeedBackActivityV3;
import com.garbelor.greenservice.model.VideoEntity;
import com.garbelor.greenservice.ui.widget.GridViewIsChildOfScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private GridViewIsChildOfScrollView gridView;
	private Activity activity;
	private View parentView;
	/**
	 * When null is passed in, ensureOnePlaceholder replaces this with a new list, and the caller's
	 * reference then no longer matches it.
	 */
	private List<VideoEntity> videos;
	private SubmitFeedBackActivityV3 feedBackActivity;
	
	public VideoGridAdapter(GridViewIsChildOfScrollView gridView,Activity activity,View parentView,List<VideoEntity> videos,SubmitFeedBackActivityV3 activity1){
		this.gridView = gridView;
		this.activity = activity;
		this.parentView = parentView;
		this.videos = videos;
		this.feedBackActivity = activity1;
		ensureOnePlaceholder();
		this.gridView.setAdapter(this);
		this.gridView.setOnItemClickListener(this);
	}
	
	private Bitmap createThumbnail(String videoPath,int width,int height,int kind){
		// Returns null when no frame can be decoded, for example from a missing or damaged file.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if(bitmap == null) return null ;
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		// Crops the centre to width by height. OPTIONS_RECYCLE_INPUT recycles the full-size frame,
		// so only the thumbnail stays in memory.
		Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return thumbBitmap;
	}
	
	private void ensureOnePlaceholder(){
		if(videos == null) videos = new ArrayList<VideoEntity>();
		if(videos.size() == 0){
			VideoEntity entity = new VideoEntity();
			videos.add(entity);
		}
	}
	
	private void clearVideos(VideoEntity entity,int position){
        // Both arguments are ignored: the whole list is cleared, so the grid always ends with one
        // empty entry.
        videos.clear();
        videos.add(new VideoEntity());
        VideoGridAdapter.this.notifyDataSetChanged();
	}
	
	private void pickVideo(final VideoEntity entity, int position){
		// Stored on the activity so the later capture or album result can be tied to this slot.
		this.feedBackActivity.currentPhotoPosition = position;
		try {
			String[] options = activity.getResources().getStringArray(R.array.feed_back_get_video);
			new androidx.appcompat.app.AlertDialog.Builder(activity,R.style.Theme_AppCompat_Light_Dialog_Alert)
			.setTitle(activity.getString(R.string.feed_back_video_title))
			.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						Intent _intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						// Quality 1 asks for high quality; 0 would be low.
						_intent = _intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						// The recording comes back to the host activity's onActivityResult under
						// request code 2.
						activity.startActivityForResult(_intent,2);
						break;
					case 1:
						((SubmitFeedBackActivityV3)activity).pickVideoFromAlbum();
						break;
					default:
						break;
					}
				}
			}).create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
        final VideoEntity entity = (VideoEntity)getItem(position);
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(activity, R.layout.item_single_pic_lst, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if(!"".equals(entity.path)){
			final File file = new File(entity.path);
			Log.w("video_file", file.exists() + "");
            // The thumbnail is regenerated on every bind, and 800 by 800 is its size after
            // cropping.
            Bitmap bitmap = createThumbnail(entity.path,800,800,MediaStore.Images.Thumbnails.MICRO_KIND);
			if(bitmap != null){
                holder.getAddView().setImageBitmap(bitmap);
                holder.getDeleteView().setVisibility(View.VISIBLE);
                holder.getNameView().setText(file.getName());
                // Gives a human-readable size such as "2.5 MB".
                holder.getLengthView().setText(Formatter.formatFileSize(activity,file.length()));
            }else{
                Toast.makeText(activity,activity.getString(R.string.feedback_video_corrupt_reply),Toast.LENGTH_SHORT).show();
                // Clearing the path makes the entry count as empty from now on, so later binds
                // show it as an add tile.
                entity.path="";
                holder.getDeleteView().setVisibility(View.GONE);
                holder.getNameView().setText("");
                holder.getLengthView().setText("");
            }
		}else if(entity.path.equals("")){
			holder.getAddView().setImageResource(R.drawable.add_pic_btn_u);
			holder.getDeleteView().setVisibility(View.GONE);
            holder.getNameView().setText("");
            holder.getLengthView().setText("");
		}
		// Listeners are reattached on every bind because a recycled view may now stand for a
		// different entity.
		holder.getAddView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickVideo(entity,position);
			}
		});
		holder.getDeleteView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearVideos(entity,position);
			}
		});
		return convertView;
	}
	class ViewHolder{
		private View parentView;
		private ImageView addView;
		private ImageView deleteView;
        private TextView nameView;
        private TextView lengthView;
		public ViewHolder(View view){
			this.parentView = view;
		}
        public TextView getNameView(){
            if(nameView == null)	nameView = (TextView)parentView.findViewById(R.id.tv_video_name);
            return nameView;
        }
        public TextView getLengthView(){
            // Name and length views are looked up once per holder and cached, as are the image
            // views below.
            if(lengthView == null)	lengthView = (TextView)parentView.findViewById(R.id.tv_video_length);
            return lengthView;
        }
		public ImageView getAddView(){
			if(addView == null)	addView = (ImageView)parentView.findViewById(R.id.iv_add);
			return addView;
		}
		public ImageView getDeleteView(){
			if(deleteView == null)	deleteView = (ImageView)parentView.findViewById(R.id.iv_delete);
			return deleteView;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
