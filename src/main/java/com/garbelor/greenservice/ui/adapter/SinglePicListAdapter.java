/*
 * Backs the photo grid of SubmitFeedBackActivityV3. Each PhotoEntity is one cell, and an entity
 * with an empty path is the add slot, which shows a plus image instead of a photo. Tapping a
 * cell's image records the tapped position on the activity and launches CustomGalleryActivity for
 * a result. Tapping the delete icon removes that photo and keeps an add slot in the grid. The
 * adapter edits the caller's list in place, so the activity and the adapter share one list of
 * photos.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garbelor.greenservice.CustomGalleryActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.SubmitFeedBackActivityV3;
import com.garbelor.greenservice.model.PhotoEntity;
import com.garbelor.greenservice.ui.widget.GridViewIsChildOfScrollView;
import com.garbelor.greenservice.utils.DecodeBitmapUtil;

import java.util.List;

/**
 * 【逻辑名称】：SinglePicListAdapter
 * 【功能说明】：提交故障时GridView的Adapter实现类及其他界面交互
 */
public class SinglePicListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	
	private GridViewIsChildOfScrollView mGridView;
	private Activity mActivity;
	private View mConvertView;
	private List<PhotoEntity> mEntities;
	private SubmitFeedBackActivityV3 mSelf;
	
	public SinglePicListAdapter(GridViewIsChildOfScrollView gridView, Activity activity,
			View convertView, List<PhotoEntity> Entities, SubmitFeedBackActivityV3 self) {
		this.mGridView = gridView;
		this.mActivity = activity;
		this.mConvertView = convertView;
		this.mEntities = Entities;
		this.mSelf = self;
		
		initPhotoList();
		
		this.mGridView.setAdapter(this);
        this.mGridView.setOnItemClickListener(this);
	}

	private void initPhotoList() {
		// Puts a fresh PhotoEntity into an empty list so the grid has a cell to tap.
		if(mEntities == null || mEntities.size() == 0) {
			PhotoEntity firstEntity = new PhotoEntity();
			mEntities.add(firstEntity);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PhotoEntity entity = (PhotoEntity) getItem(position);
		
		ViewCache viewCache = null;
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_single_pic_lst, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
        } else {
        	viewCache = (ViewCache) convertView.getTag();
        }
		
			if(!entity.path.equals("")) {
				DecodeBitmapUtil util = new DecodeBitmapUtil();
				Bitmap bm = util.decodeBitmap(entity.path);
				viewCache.getAddIv().setImageBitmap(bm);
				viewCache.getDeleteIv().setVisibility(View.VISIBLE);
			} else if(entity.path.equals("")) {
				viewCache.getAddIv().setImageResource(R.drawable.add_pic_btn_u);
				viewCache.getDeleteIv().setVisibility(View.GONE);
			}
			
			// Listeners are set on every bind because a recycled view would otherwise keep the
			// entity and position of an earlier row.
			viewCache.getAddIv().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SinglePicListAdapter.this.add(entity, position);
				}
			});
			viewCache.getDeleteIv().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SinglePicListAdapter.this.delete(entity, position);
				}

			});

		return convertView;
	}
	
	/**
	 * Only a cell holding a photo can be deleted. A sole photo at index 0 is turned back into the
	 * empty add slot instead of being removed; a photo at any other index is removed. If no empty
	 * slot remains afterward, one is appended. For example, deleting index 1 from [a,b,c] gives
	 * [a,c] and then [a,c,""], while deleting it from [a,b,""] gives [a,""] with nothing appended.
	 */
	private void delete(PhotoEntity Entity, int position) {
		if(!Entity.path.equals("")) {
			if (position != 0) {
				mEntities.remove(position);
			} else if (position == 0 && mEntities.size() == 1) {
				Entity.path = "";
				mEntities.set(0, Entity);
			} else if (position == 0 && mEntities.size() > 0) {
				mEntities.remove(position);
			}
			
			boolean bCanAdd = true;
			for (PhotoEntity tempEntity : mEntities) {
				if (tempEntity.path.equals("")) {
					bCanAdd = false;
				}
			}
			if (bCanAdd) {
				PhotoEntity newEntity = new PhotoEntity();
				mEntities.add(newEntity);
			}
			
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Chooses the gallery mode from the tapped index. The last cell requests multiple pick unless
	 * it is the sixth cell, and every other cell requests single pick. With three cells, tapping
	 * index 2 gives 3 >= 3 and 3 != 6, so multiple pick. Tapping index 0, or index 5 of six cells,
	 * gives single pick. picListCount carries the current cell count in both modes.
	 */
	private void add(PhotoEntity Entity, int position) {
		mSelf. mPosition = position;
		
		try {
			Intent i;
				i = new Intent(mSelf, CustomGalleryActivity.class);
				if (position + 1 >= mEntities.size() && position + 1 != 6) {
					i.putExtra("galleryType","luminous.ACTION_MULTIPLE_PICK");
					i.putExtra("picListCount", mEntities.size());
				} else {
					i.putExtra("galleryType","luminous.ACTION_PICK");
					i.putExtra("picListCount", mEntities.size());
				}
				// The gallery is started with request code 1 on the activity, so its result
				// arrives in that activity's onActivityResult and not in this adapter.
				mActivity.startActivityForResult(i, 1);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");

		return intent;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	class ViewCache {
		private ImageView addIv;
		private ImageView deleteIv;
		private View baseView;
		
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public ImageView getAddIv() {
			if(addIv == null) {
				addIv = (ImageView) baseView.findViewById(R.id.iv_add);
			}
			return addIv;
		}
		
		public ImageView getDeleteIv() {
			if(deleteIv == null) {
				deleteIv = (ImageView) baseView.findViewById(R.id.iv_delete);
			}
			return deleteIv;
		}
	}
	
}
