/*
 * Drives the first-level list of series inside SeriesListPopupView. Selection is kept as the
 * isSelected flag on each SerieEntity, not in the adapter. The constructor flags the entry whose
 * id equals the current first-level entity, binds itself as adapter and click listener, and
 * scrolls to that entry. A tap moves the flag to the tapped row and redraws the rows so each flag
 * sets its row's background. It then hands the tapped entity to the popup and dismisses it.
 * Because the flags live on the caller's objects, any other holder of those objects sees the same
 * selection.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.SerieListEntity.ChildSerieEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.ui.widget.SeriesListPopupView;

import java.util.List;

public class SeriesLstAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	
	private Activity mActivity;
	private List<SerieEntity> mEntities;
	private ListView mFirstLv;
	private SeriesListPopupView mListPopupView;
	private SerieEntity mCurrentFirstEntity;
	private ChildSerieEntity mCurrentSecondEntity;

	public SeriesLstAdapter(ListView seriesLv, Activity activity, List<SerieEntity> serieEntitys, SerieEntity currentFirstEntity, ChildSerieEntity currentSecondEntity, SeriesListPopupView listPopupView) {
		this.mActivity = activity;
		this.mEntities = serieEntitys;
		this.mFirstLv = seriesLv;
		this.mCurrentFirstEntity = currentFirstEntity;
		// This runs before the adapter and listener are attached. It changes flags only when the
		// passed entity is itself flagged selected.
		this.initmEntitiesSelected();
		this.mCurrentSecondEntity = currentSecondEntity;
		this.mListPopupView = listPopupView;
		
		this.mFirstLv.setAdapter(this);
        this.mFirstLv.setOnItemClickListener(this);
        
        // Unlike initmEntitiesSelected, this flags the match whether or not the passed entity is
        // flagged, so the current entry is highlighted whenever its id is in the list.
        initSelection(currentFirstEntity);
	}
	
	private void initSelection(SerieEntity currentFirstEntity) {
		if(currentFirstEntity != null) {
    		for(int i=0; i<mEntities.size(); i++) {
    			SerieEntity tempEntity = mEntities.get(i);
    			if(tempEntity.id.equals(currentFirstEntity.id)) {
    				// If several entries share the id, each one is flagged and the list ends up
    				// scrolled to the last of them.
    				mFirstLv.setSelection(i);
    				tempEntity.isSelected = true;
    			}
    		}
    	}
	}
	
	private void initmEntitiesSelected() {
		if(mCurrentFirstEntity != null) {
			if(mCurrentFirstEntity.isSelected) {
				for (SerieEntity tempEntity : mEntities) {
					if(tempEntity.id.equals(mCurrentFirstEntity.id)) {
						tempEntity.isSelected = true;
					}
				}
			}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache = null;
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_series_books_first_lst, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		
		SerieEntity itemEntity = (SerieEntity) getItem(position);
		
		viewCache.getItemNameTv().setText(itemEntity.name);
		// Both branches are needed because a recycled row view keeps the background of the row it
		// last showed.
		if(itemEntity.isSelected) {
			viewCache.getSelectorLyt().setBackgroundResource(R.drawable.ic_first_popup_item_selected_bg);
		} else {
			viewCache.getSelectorLyt().setBackgroundDrawable(null);
		}
		
		return convertView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		SerieEntity currentEntity = (SerieEntity) getItem(position);
		// Flags on other selected entries are cleared first and the tapped entry is flagged after,
		// so notifyDataSetChanged moves the highlight to the new row.
		clearmEntitiesSelected(currentEntity);
		currentEntity.isSelected = true;
		
		notifyDataSetChanged();
		
    	renderDataLst(currentEntity);
	}
	
	private void clearmEntitiesSelected(SerieEntity currentEntity) {
		for (SerieEntity tempEntity : mEntities) {
			if(tempEntity.id != currentEntity.id && tempEntity.isSelected) {
				tempEntity.isSelected = false;
			}
		}
	}

	private void renderDataLst(SerieEntity currentFirstEntity) {
		if(currentFirstEntity != null) {
			// The popup is updated with the chosen entity before it is dismissed. A null entity
			// leaves the popup open.
			mListPopupView.updateWindow(currentFirstEntity);
			mListPopupView.dismiss();
		}
	}
	
	class ViewCache {
		private TextView itemNameTv;
		private LinearLayout selectorLyt;
		private View baseView;
		
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public LinearLayout getSelectorLyt() {
			if(selectorLyt == null) {
				selectorLyt = (LinearLayout) baseView.findViewById(R.id.lyt_selector);
			}
			return selectorLyt;
		}
		public TextView getItemNameTv() {
			if(itemNameTv == null) {
				itemNameTv = (TextView) baseView.findViewById(R.id.tv_item_name);
			}
			return itemNameTv;
		}
	}

}
