/*
 * Shows a popup list of series, highlights the selected one, and on tap reports the choice to
 * SeriesListPopup and closes it. The selection lives in each SerieEntity's isSelected flag, which
 * the constructor seeds from the passed selectedSerie and the click handler rewrites before
 * notifyDataSetChanged redraws. getView paints the selected background, or clears it, for each
 * recycled row.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.SerieListEntity.ChildSerieEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.ui.widget.SeriesListPopup;

import java.util.List;

public class SerieListAdapter extends BaseAdapter implements OnItemClickListener {
	private List<SerieEntity> items;
	private ListView listView;
	private Activity activity;
	private SerieEntity selectedSerie;
	private ChildSerieEntity selectedChild;
	private SeriesListPopup popup;
	
	public SerieListAdapter(ListView listView, Activity activity,List<SerieEntity> items
			,SerieEntity selectedSerie,ChildSerieEntity selectedChild,SeriesListPopup popup) {
		this.activity = activity;
		this.items = items;
		this.listView= listView;
		this.selectedSerie = selectedSerie;
		// Runs after items is assigned because it walks that list; it copies the selection onto
		// matching items only when the passed serie is itself flagged selected, while selectSerie
		// below marks matches regardless.
		syncSelection();
		this.selectedChild = selectedChild;
		this.popup = popup;
		this.listView.setAdapter(this);
		this.listView.setOnItemClickListener(this);
		
		// Scrolls to and marks every item whose id equals the passed serie's id; with several
		// matches the list ends at the last one, and a null serie does nothing.
		selectSerie(selectedSerie);
	}
	
	private void syncSelection(){
		if(selectedSerie == null){
			return ;
		}
		if(selectedSerie.isSelected){
			for(SerieEntity serie:items){
				if(serie.id.equals(selectedSerie.id)){
					serie.isSelected = true;
					
				}
			}
		}
	}
	
	private void selectSerie(SerieEntity selectedSerie){
		if (selectedSerie == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			SerieEntity serie = items.get(i);
			if (serie.id.equals(selectedSerie.id)) {
				listView.setSelection(i);
				serie.isSelected = true;
			}
		}
	}
	
	/**
	 * Unsets isSelected on entries the id check below treats as different from the clicked one,
	 * leaving the clicked entry for onItemClick to mark.
	 */
	private void clearOtherSelections(SerieEntity item){
		for(SerieEntity serie:items){
			if(serie.id != item.id){
				if(serie.isSelected){
					serie.isSelected = false;
				}
			}
		}
	}
	
	private void confirmSelection(SerieEntity item){
		if(item!=null){
			popup.onSerieSelected(item);
			popup.dismiss();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		SerieViewHolder holder;
		
		if(convertView == null){
			convertView = View.inflate(activity, R.layout.item_series_books_first_lst, null);
			holder = new SerieViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (SerieViewHolder) convertView.getTag();
		}
		
		SerieEntity item = (SerieEntity) getItem(position);
		holder.getNameView().setText(item.name);
		
		// Both branches are needed because a recycled row would otherwise keep the previous row's
		// background.
		if(item.isSelected){
			holder.getSelectorLayout().setBackgroundResource(R.drawable.ic_first_popup_item_selected_bg);
		}else{
			holder.getSelectorLayout().setBackgroundDrawable(null);
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		SerieEntity item = (SerieEntity) getItem(position);
		clearOtherSelections(item);
		item.isSelected = true;
		// Redraws with the new mark before confirmSelection hands the item to the popup and
		// dismisses it.
		notifyDataSetChanged();
		confirmSelection(item);
	}
	
	/*finding widgets to prevent repeatedly finding view by id, improving list's scrolling performance*/
	class SerieViewHolder {
		private View itemView;
		private TextView nameView;
		private LinearLayout selectorLayout;

		public SerieViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public LinearLayout getSelectorLayout() {
			if(selectorLayout == null){
				selectorLayout = (LinearLayout) itemView.findViewById(R.id.lyt_selector);
			}
			
			return selectorLayout;
		}

		public TextView getNameView() {
			if(nameView == null){
				nameView = (TextView) itemView.findViewById(R.id.tv_item_name);
			}
			return nameView;
		}
		
	}

}
