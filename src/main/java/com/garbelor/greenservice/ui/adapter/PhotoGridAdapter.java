/*
 * Backs a grid of photo slots for the feedback screen. An entry with an empty path is an "add"
 * tile, and a filled entry shows its decoded picture with a delete button. The constructor makes
 * sure the shared list has an entry, then binds itself to the grid. Tapping a tile records its
 * index on the feedback activity and opens the picture selector; returned items overwrite slots
 * from that index on, and an empty slot is appended while the list holds fewer than six. Deleting
 * removes an entry, or blanks it if it is the only one, then re-adds an empty slot if none
 * remains.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.SubmitFeedBackActivityV3;
import com.garbelor.greenservice.model.PhotoEntity;
import com.garbelor.greenservice.ui.widget.GridViewIsChildOfScrollView;
import com.garbelor.greenservice.utils.BitmapSampler;
import com.garbelor.greenservice.utils.PictureUtils;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	private GridViewIsChildOfScrollView gridView;
	private Activity activity;
	private View parentView;
	/**
	 * The list is held by reference, so the adds, sets and removes below also change the caller's
	 * list.
	 */
	private List<PhotoEntity> photos;

	private SubmitFeedBackActivityV3 feedBackActivity;
	
	public PhotoGridAdapter(GridViewIsChildOfScrollView gridView,Activity activity,View parentView,List<PhotoEntity> phots,SubmitFeedBackActivityV3 activity1){
		this.gridView = gridView;
		this.activity = activity;
		this.parentView = parentView;
		this.photos = phots;
		this.feedBackActivity = activity1;
		// Runs before setAdapter so the first layout never sees zero slots.
		ensureOnePlaceholder();
		this.gridView.setAdapter(this);
		this.gridView.setOnItemClickListener(this);
	}
	
	private void ensureOnePlaceholder(){
		if(photos == null || photos.size() == 0){
			PhotoEntity entity = new PhotoEntity();
			photos.add(entity);
		}
	}
	
	private void removePhoto(PhotoEntity entity,int position){
		// An empty slot has nothing to delete, so the tap is ignored.
		if(entity.path.equals(""))return;
		if(position == 0){
			// A lone entry is blanked in place rather than removed, which keeps exactly one tile
			// on screen.
			if(position == 0 && photos.size() == 1){
				entity.path = "";
				photos.set(0, entity);
			}else if(position == 0 && photos.size() > 0){
				photos.remove(position);
			}
		}else{
			photos.remove(position);
		}
		// true while no empty "add" slot is left in the list
		boolean existPlaceholder = true;
		for(PhotoEntity e : photos){
			if(e.path.equals("")) existPlaceholder = false;
		}
		// For example, with six photos, deleting one leaves five with no blank, so a blank is
		// appended and the grid shows six tiles again.
		if(existPlaceholder)photos.add(new PhotoEntity());
		PhotoGridAdapter.this.notifyDataSetChanged();
	}
	
	private void pickPhotos(PhotoEntity entity,final int position){
		// The activity keeps this index so code outside the adapter knows which slot started the
		// pick.
		this.feedBackActivity.currentPhotoPosition = position;
		int nextPosition = position + 1;
		try {
			// the last slot allows picking all remaining photos (up to 6), any other slot only one
			int maxSelectNum = nextPosition >= photos.size() && nextPosition != 6 ? 7 - photos.size() : 1;
			PictureUtils.getVideoSelector(feedBackActivity).b(maxSelectNum).a(new com.luck.picture.lib.k.i<com.luck.picture.lib.h.a>() {
				@Override
				public void a() {}
	
				@Override
				public void a(List<com.luck.picture.lib.h.a> paths) {
					// pos walks forward from the tapped slot, so returned items fill consecutive
					// slots. An item overwrites while its slot is inside the list and is appended
					// once past the end. Trace: tapping index 2 of a size-3 list with two items
					// sets index 2 and appends a blank (size 4). The second item then overwrites
					// that blank at index 3, and a new blank is appended (size 5).
					int pos = position;
					for (int i=0;i<paths.size();i++) {
						final com.luck.picture.lib.h.a imo = paths.get(i);
						String path = imo.b();
						PhotoEntity photo = new PhotoEntity();
						photo.path = path;
						photo.position = pos++;
						if (pos <= photos.size()) {
							photos.set(pos - 1, photo);
							// At six entries no blank is added, which caps the grid.
							if (photos.size() >= 6) continue;
							boolean existPlaceholder = true;
							for (PhotoEntity e : PhotoGridAdapter.this.photos) {
								if (e.path.equals(""))
									existPlaceholder = false;
							}
							if (existPlaceholder)
								photos.add(new PhotoEntity());
						} else
							photos.add(photo);
					}
					PhotoGridAdapter.this.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PhotoEntity entity = (PhotoEntity)getItem(position);
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(activity, R.layout.item_single_pic_lst, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The path alone decides the tile's look: non-empty shows the picture and delete button,
		// empty shows the add image.
		if(!entity.path.equals("")){
			BitmapSampler sampler = new BitmapSampler();
			holder.getAddView().setImageBitmap(sampler.decodeBitmap(entity.path));
			holder.getDeleteView().setVisibility(View.VISIBLE);
		}else if(entity.path.equals("")){
			holder.getAddView().setImageResource(R.drawable.add_pic_btn_u);
			holder.getDeleteView().setVisibility(View.GONE);
		}
		// Listeners are reattached on every bind because a recycled view may now stand for a
		// different entity and position.
		holder.getAddView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPhotos(entity,position);
			}
		});
		holder.getDeleteView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removePhoto(entity,position);
			}
		});
		return convertView;
	}
	class ViewHolder{
		private View parentView;
		private ImageView addView;
		private ImageView deleteView;
		public ViewHolder(View view){
			this.parentView = view;
		}
		public ImageView getAddView(){
			// Each child view is looked up once per holder and then cached.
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
