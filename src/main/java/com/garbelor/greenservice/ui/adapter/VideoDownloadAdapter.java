/*
 * Lists video parts with cover, name, size, progress and speed, and lets the user delete, download
 * or play each part. getView binds rows through VideoDownloadViewHolder and stores the part id as
 * the tag of tv_percent. updateProgress takes a part id and a percent, finds the matching visible
 * row by that tag, and writes progress, speed and size into it. downloadingIds and lastBytes are
 * shared between updateProgress and getView, so rebinding does not wipe an in-progress row.
 * Tapping a row plays the local file, streams the video or starts a download, depending on the
 * stored download state.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.VideoDownloadActivity;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.database.VideoDownloadDao;
import com.garbelor.greenservice.database.VideoPartDao;
import com.garbelor.greenservice.model.VideoTypeEntity.VideoDetailEntity.VideoPartEntity;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.DownloadConfirmDialog;
import com.garbelor.greenservice.utils.HashUtil;
import com.garbelor.greenservice.utils.ImageLoader;
import com.garbelor.greenservice.utils.LoginResultStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.zalrorix.reader.network.DownloadLauncher;

/**
 * Assumes the ListView has one header row, so click positions are shifted by one.
 */
public class VideoDownloadAdapter extends BaseAdapter implements OnItemClickListener{

	
	private Activity activity;
	private List<VideoPartEntity> parts;
	private ListView listView;
	/**
	 * Ids that have had a progress report but have not yet reached 99 or 100; getView leaves the
	 * percent and speed text of these rows untouched.
	 */
	private List<String> downloadingIds;
	private VideoDownloadDao downloadDao;
	/**
	 * Keyed by part id and compared with the current file length to derive the speed; an entry is
	 * removed when its part finishes.
	 */
	private Map<String, Long> lastBytes;// 上一次下载的字节数
	
	public VideoDownloadAdapter(Activity activity,List<VideoPartEntity> parts,ListView listView) {
		super();
		this.activity = activity;
		this.parts = parts;
		this.listView = listView;
		this.listView.setOnItemClickListener(this);
		downloadingIds = new ArrayList<String>();
		downloadDao = new VideoDownloadDao(activity);
		lastBytes = new HashMap<String, Long>();
	}
	
	/**
	 * Returns the last part in parts whose id equals id. It returns a new empty VideoPartEntity
	 * when there is no match, a null id or an empty list, so callers never receive null.
	 */
	private VideoPartEntity findPartById(String id){
		VideoPartEntity part = new VideoPartEntity();
		if(id == null || parts == null || parts.isEmpty())
			return part ;
		for(int i=0;i< parts.size();i++){
			if(id.equals(parts.get(i).id)){
				part = parts.get(i);
			}
		}
		return part ;
	}
	
	/**
	 * Shows only the stored fileSize text when no file exists yet. Otherwise it shows the current
	 * file length formatted for display, followed by a slash and the stored size.
	 */
	private void showFileSize(TextView fileSizeText,VideoPartEntity part){
		String videoPath = VideoPartEntity.makeVideoFileName(part, activity);
		File videoFile = new File(videoPath);
		if(!videoFile.exists()){
			fileSizeText.setText(part.fileSize);
		}else{
			fileSizeText.setText(Formatter.formatFileSize(activity,videoFile.length())+"/"+part.fileSize);
		}
	}
	
	/**
	 * Runs on a new thread: stores the part in VideoPartDao and records a play count and a play
	 * record for the logged-in person. Any exception is printed and dropped, so playback starts
	 * whether or not these writes succeed. Its one caller is the mobile-network confirmation
	 * before streaming.
	 */
	private void prepareForPlay(final VideoPartEntity part){
		new Thread(){
			@Override
			public void run() {
				try {
					new VideoPartDao(activity).insert(part);
					HctController controller = new HctController(activity);
					controller.addVideoPlayCount(part.id);
					controller.addVideoPlayRecord(part.id,LoginResultStore.getLoginResult((Context) activity).personId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * percent −1 means waiting, and 99 or 100 means finished. The target row is found by the part
	 * id stored as the tag of tv_percent. Every visible child is checked, and the header and
	 * missing children are skipped.
	 */
	public void updateProgress(String videoId,int percent) {
		// Because the id is registered here, before any row is matched, getView stops resetting
		// this part's progress texts even while its row is off screen.
		if(!downloadingIds.contains(videoId)){
			downloadingIds.add(videoId);
		}
		for(int i = 0;i<listView.getChildCount();i++){
			View downloadView = listView.getChildAt(i);
			VideoPartEntity part = findPartById(videoId);
			if(null == downloadView){
				continue;
			}
			View rowView = downloadView; 
			TextView percentText = (TextView) rowView.findViewById(R.id.tv_percent);  
			if(null == percentText){
				continue;
			}
			TextView speedText = (TextView) rowView.findViewById(R.id.tv_speed);  
			TextView fileSizeText = (TextView) rowView.findViewById(R.id.tv_file_size);
			String id = (String)(percentText.getTag());
			if((null == videoId) || (!videoId.equals(id))){
				continue;
			}
			// Finishing clears the id from downloadingIds and lastBytes, hides the download icon
			// and persists the done state through a new VideoDownloadDao.
			if(percent == 99||percent == 100){
				downloadingIds.remove(videoId);
				lastBytes.remove(videoId);
				rowView.findViewById(R.id.img_download).setVisibility(View.GONE);
				percentText.setText("");  
				speedText.setText("");
				fileSizeText.setText(part.fileSize);
				part.downloadState = "book.zip.state.download.done";
				new VideoDownloadDao(activity).updateEntity(part);
				continue;
			}
			if(percent == -1){
				percentText.setText(activity.getResources().getString(R.string.download_waiting_hint));
				speedText.setText("");
				continue;
			}
			percentText.setText(percent+"/%");
			percentText.invalidate();
			System.out.println(percentText.getText());
			String filePath = VideoPartEntity.makeVideoFileName(part, activity);
			File videoFile = new File(filePath);
			if(videoFile.exists()){
				// The previous length is clamped to the current one, so a file that shrank, e.g.
				// after a restart, gives speed 0 rather than a negative value.
				Long previousSize = lastBytes.get(videoId)==null?0:lastBytes.get(videoId);
				if(previousSize>videoFile.length()){
					previousSize = videoFile.length();
				}
				lastBytes.put(videoId, videoFile.length());
				// The growth since the last call is halved and shown per second; e.g. 1,000,000
				// bytes before and 3,000,000 now gives 1,000,000 bytes per second. On the first
				// update the stored length is 0, so the whole current length is halved.
				Long speedSize = (videoFile.length() - previousSize)/2;
				if(speedSize == 0){
					speedText.setText("");
				}else{
					speedText.setText(Formatter.formatFileSize(activity,speedSize)+"/s");
				}
				fileSizeText.setText(Formatter.formatFileSize(activity,videoFile.length())+"/"+part.fileSize);
			}
		}
	}
	

	@Override
	public int getCount() {
		return parts.size();
	}

	@Override
	public Object getItem(int position) {
		return parts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoDownloadViewHolder holder = null;
		View rowView;
		if (convertView == null) {
			holder = new VideoDownloadViewHolder();
			rowView = LayoutInflater.from(activity).inflate(R.layout.item_video_download_layout, null);
			holder.coverImage = (ImageView) rowView.findViewById(R.id.img_video);
			holder.videoNameText = (TextView) rowView.findViewById(R.id.tv_video_name);
			holder.fileSizeText = (TextView) rowView.findViewById(R.id.tv_file_size);
			holder.deleteButton = (ImageView) rowView.findViewById(R.id.img_delete);
			holder.percentText = (TextView) rowView.findViewById(R.id.tv_percent);  
			holder.downloadIcon = (ImageView) rowView.findViewById(R.id.img_download);
			holder.speedText = (TextView) rowView.findViewById(R.id.tv_speed);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (VideoDownloadViewHolder) convertView.getTag();
		}
		final VideoPartEntity part = parts.get(position);
		holder.videoNameText.setText(part.videoName+"_"+part.part);
		if(null == part.picUrl || part.picUrl.trim().length() <= 0){
			holder.coverImage.setImageResource(R.drawable.ic_default_pic);
		}else{
			// The cover is tagged with the URL hash so the load callback finds it through
			// listView.findViewWithTag and skips a row rebound to another picture.
			holder.coverImage.setTag(HashUtil.hash(part.picUrl));
			ImageLoader imagLoader = new ImageLoader();
			Drawable cachedImage = imagLoader.loadImage(part.picUrl,activity, true, new ImageLoader.ImageCallback() {
				@Override
				public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView volCover = (ImageView)listView.findViewWithTag(HashUtil.hash(part.picUrl));
					if((volCover != null)&&(imageDrawable != null)){
						volCover.setImageDrawable(imageDrawable);
					}
				}
			});
			if(cachedImage != null){
				holder.coverImage.setImageDrawable(cachedImage);
			}else{
				holder.coverImage.setImageResource(R.drawable.ic_default_pic);
			}
		}
		// showFileSize runs first; the done and not-downloading branches below may replace its
		// text with the bare stored size.
		showFileSize(holder.fileSizeText,part);
		holder.deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion needs the hosting activity to be a VideoDownloadActivity, since the
				// confirm handler casts it to reach the downloader connection.
				new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert).setMessage(activity.getString(R.string.video_delete_message)).setTitle(activity.getString(R.string.dialog_default_title_hint))
				.setNegativeButton(activity.getString(R.string.dialog_cancel_hint), null)
				.setPositiveButton(activity.getString(R.string.dialog_confirm_hint), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((VideoDownloadActivity)activity).downloaderConnection().removeDownload(part.videoUrl);
						// The file is deleted on a background thread. The database row, the list
						// entry and the on-screen list are updated at once, and a parts-update
						// broadcast is sent.
						new Thread(){
							@Override
							public void run() {
								File file = new File(VideoPartEntity.makeVideoFileName(part, activity));
								if(file.exists()){
									file.delete();
								}
							}
						}.start();
						new VideoDownloadDao(activity).deleteEntity(part);
						// position is the one this row had when it was bound, captured by the
						// listener.
						parts.remove(position);
						notifyDataSetChanged();
						Intent intent = new Intent();
						intent.setAction("cn.zalrorix.intent.action.videoshelf.download.update.parts");
						activity.sendBroadcast(intent);
					}
				})
				.create().show();
			}
		});
		
		// updateProgress finds this row by the part id stored on tv_percent.
		holder.percentText.setTag(part.id);
		holder.speedText.setTag(0L);
		if(downloadDao.isDownloadDone(part)){
			holder.downloadIcon.setVisibility(View.GONE);
			holder.fileSizeText.setText(part.fileSize);
		}else{
			holder.downloadIcon.setVisibility(View.VISIBLE);
		}
		// Rows whose part has no reported progress are reset, so a recycled view shows no percent
		// or speed left from another part.
		if(!downloadingIds.contains(part.id)){
			holder.fileSizeText.setText(part.fileSize);
			holder.percentText.setText("");  
			holder.speedText.setText("");
		}
		// Tapping the download icon records a download count and a download record on a background
		// thread, ignoring failures. It starts the download at once without waiting for those
		// writes.
		holder.downloadIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(){//计算下载量
					@Override
					public void run() {
						HctController controller = new HctController(activity);
						try {
							controller.addVideoDownloadCount(part.id);
							controller.addVideoDownloadRecord(part.id,LoginResultStore.getLoginResult((Context) activity).personId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				
				DownloadLauncher.startVideoDownload(activity, part);
			}
		});
		return rowView;
	}
	
	class VideoDownloadViewHolder{
		ImageView coverImage;
		TextView videoNameText;
		TextView fileSizeText;
		TextView speedText;
		TextView percentText;  
		ImageView deleteButton;
		ImageView downloadIcon;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		final VideoPartEntity part = parts.get(position-1);
		final VideoDownloadDao dao = new VideoDownloadDao(activity); 
		boolean isDownload = dao.isDownloadDone(part);
		if(isDownload){//本地存在
			String videoPath = VideoPartEntity.makeVideoFileName(part, activity);
			// A part marked done whose file is gone has its state cleared, persisted and
			// broadcast, and the user is offered a fresh download instead of playback.
			if(videoPath == null || !new File(videoPath).exists()){
				part.downloadState = "";
				dao.updateEntity(part);
				notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setAction("cn.zalrorix.intent.action.videoshelf.download.update.parts");
				activity.sendBroadcast(intent);
				new DownloadConfirmDialog().showVideoDownloadDialog(activity, part);
				return ;
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + videoPath),"video/*");
			activity.startActivity(intent);
		}else{//播放网络视频
			// Not yet downloaded: the negative button streams now, and the positive button starts
			// a download.
			new AlertDialog.Builder(activity,R.style.Theme_AppCompat_Light_Dialog_Alert).setMessage(activity.getString(R.string.video_download_message)).setTitle(activity.getString(R.string.dialog_default_title_hint))
			.setNegativeButton(activity.getString(R.string.video_download_play_now), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {//在线播放
					// Off Wi-Fi, streaming waits for a second confirmation, which also calls
					// prepareForPlay; on Wi-Fi the stream starts directly without calling it.
					if(!AppUtil.isWifiConnected(activity)){//非WIFI环境联网提醒
						new AlertDialog.Builder(activity,R.style.Theme_AppCompat_Light_Dialog_Alert).setMessage(activity.getString(R.string.video_dialog_network_3g_wran)).setTitle(activity.getString(R.string.dialog_default_title_hint))
						.setNegativeButton(activity.getString(R.string.dialog_cancel_hint), null)
						.setPositiveButton(activity.getString(R.string.dialog_confirm_hint), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								prepareForPlay(part);
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse(part.videoUrl), "video/*");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
								activity.startActivity(intent);
							}
						})
						.create().show();
					}else{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(part.videoUrl), "video/*");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						activity.startActivity(intent);  
					}
				}
			})
			.setPositiveButton(activity.getString(R.string.video_download_download_first),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DownloadLauncher.startVideoDownload(activity, part);
				}
			}).create().show();
		}
	}
}
