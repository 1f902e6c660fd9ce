/*
 * Backs a grid holding a single video slot for a feedback form. Each VideoEntity with an empty
 * path is drawn as an add button; one with a path is drawn as a thumbnail with its file name, size
 * and a delete icon. Tapping the image stores the slot position on the feedback activity and opens
 * a dialog to record or pick a video, both started with request code 2 so that activity handles
 * the result. The constructor guarantees at least one entry and attaches the adapter to the grid,
 * and deleting resets the list to one empty slot.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.AdapterView.OnItemClickListener;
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

public class SingleVideoListAdapter extends BaseAdapter implements OnItemClickListener {
	
	private GridViewIsChildOfScrollView mGridView;
	
	private Activity mActivity;

	private View mConvertView;
	
	/**
	 * The caller's list is used directly unless it is null, so entries added here are also visible
	 * to the caller.
	 */
	private List<VideoEntity> mEntities;

	/**
	 * Feedback activity that receives the tapped slot in currentPhotoPosition before a video is
	 * chosen.
	 */
	private SubmitFeedBackActivityV3 mSelf;

	public SingleVideoListAdapter(GridViewIsChildOfScrollView gridView, Activity activity, View convertView,	List<VideoEntity> entity, SubmitFeedBackActivityV3 self) {
		mGridView = gridView;
		mActivity = activity;
		mConvertView = convertView;
		mEntities = entity;
		mSelf = self;
		
		// as default, showing add image button!!!
		initVideoList();
		
		mGridView.setAdapter(this);
		mGridView.setOnItemClickListener(this);
	}

	/**
	 * Replaces a null list with a new one and adds an empty VideoEntity when the list is empty, so
	 * getCount is at least 1 and the grid shows the add slot; a non-empty list is left unchanged.
	 */
	private void initVideoList() {
		if (mEntities == null) {
			mEntities = new ArrayList<VideoEntity>();
		}
		if (mEntities.size() == 0) {
			VideoEntity entity = new VideoEntity();
			mEntities.add(entity);
		}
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

	/**
	 * Holder kept in each row's tag; each getter calls findViewById once and then returns the
	 * cached view, so recycled rows skip the lookup.
	 */
	class ViewCache {
		private View baseView;

		private TextView tvName;

		private TextView tvSize;

		private ImageView addIv;

		private ImageView deleteIv;
		
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTvName() {
			if (tvName == null) {
				tvName = (TextView) baseView.findViewById(R.id.tv_video_name);
			}
			return tvName;
		}

		public TextView getTvSize() {
			if (tvSize == null) {
				tvSize = (TextView) baseView.findViewById(R.id.tv_video_length);
			}
			return tvSize;
		}

		public ImageView getAddIv() {
			if (addIv == null) {
				addIv = (ImageView) baseView.findViewById(R.id.iv_add);
			}
			return addIv;
		}

		public ImageView getDeleteIv() {
			if (deleteIv == null) {
				deleteIv = (ImageView) baseView.findViewById(R.id.iv_delete);
			}
			return deleteIv;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VideoEntity entity = (VideoEntity) getItem(position);
		ViewCache viewCache = null;
		// A fresh row gets a new cache stored in its tag; a recycled row reuses the cache it was
		// given when it was first inflated here.
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_single_pic_lst,
					null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		// A non-empty path is decoded into a thumbnail; if decoding fails the video is treated as
		// unreadable and the slot falls back to the add state.
		if (!"".equals(entity.path)) {
			File file = new File(entity.path);
			Log.w("video_file", "" + file.exists());
			Bitmap bitmap = getVideoThumbnail(entity.path,800,800,MediaStore.Video.Thumbnails.MICRO_KIND);
			if (bitmap != null) {
				viewCache.getAddIv().setImageBitmap(bitmap);
				viewCache.getDeleteIv().setVisibility(View.VISIBLE);
				viewCache.getTvName().setText(file.getName());
				// The byte length from File.length() is turned into a readable size string with
				// units.
				viewCache.getTvSize().setText(Formatter.formatFileSize(mActivity, file.length()));
			} else {
				Toast.makeText(mActivity,mActivity.getString(R.string.feedback_video_corrupt_reply),Toast.LENGTH_SHORT).show();
				// Clearing the path makes later redraws show the add button instead of retrying
				// the failed decode and showing the toast again.
				entity.path = "";
				viewCache.getDeleteIv().setVisibility(View.GONE);
				viewCache.getTvName().setText("");
				viewCache.getTvSize().setText("");
			}
		} else if (entity.path.equals("")) {
			viewCache.getAddIv().setImageResource(R.drawable.add_pic_btn_u);
			viewCache.getDeleteIv().setVisibility(View.GONE);
			viewCache.getTvName().setText("");
			viewCache.getTvSize().setText("");
		}

		// Listeners are set on every bind, replacing those left on a recycled row, so a click acts
		// on the entity and position currently shown.
		viewCache.getAddIv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				add(entity, position);
			}
		});
		viewCache.getDeleteIv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delete(entity, position);
			}
		});
		return convertView;
	}

	/**
	 * Whichever entry is tapped, the whole list is cleared and refilled with one empty entry, and
	 * notifyDataSetChanged redraws the grid as a single add slot.
	 */
	private void delete(VideoEntity entity, int position) {
		mEntities.clear();
		mEntities.add(new VideoEntity());
		notifyDataSetChanged();

	}

	/**
	 * Item 0 of the dialog starts camera capture and item 1 starts the picker. Any exception from
	 * the resource lookup or dialog setup is printed, and in that case no dialog is shown.
	 */
	private void add(final VideoEntity entity, final int position) {
		
		mSelf.currentPhotoPosition = position;
		try {
			String[] items = mActivity.getResources().getStringArray(
					R.array.feed_back_get_video);
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(mActivity.getString(R.string.feed_back_video_title))
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);  
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);  
						mActivity.startActivityForResult(intent, 2);
						break;
					case 1:
						Intent intentVideoPick = getVideoPickIntent();
						mActivity.startActivityForResult(intentVideoPick, 2);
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
	
	public static Intent getVideoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("video/*");
		return intent;
	}

	/**
	 * Clicks are handled by the per-view listeners set in getView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		
	}
	
	/**
	 * createVideoThumbnail returns null when it cannot decode a frame, and that null is passed
	 * straight back. Otherwise extractThumbnail scales and centre-crops to width by height, and
	 * OPTIONS_RECYCLE_INPUT recycles the intermediate bitmap, so only the returned one may be
	 * used.
	 */
	private Bitmap getVideoThumbnail(String filePath, int width, int height,int kind) {  
        Bitmap bitmap = null;  
        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);  
        if(bitmap==null){
        	return bitmap;
        }
        System.out.println("w"+bitmap.getWidth());
        System.out.println("h"+bitmap.getHeight());
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,  
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);  
        return bitmap;  
    }  
}
