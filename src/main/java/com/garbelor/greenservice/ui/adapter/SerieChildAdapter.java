/*
 * Lists the child series of one series inside a popup and tracks the selection through each
 * child's isSelected flag. The constructor attaches the adapter to the ListView, then scrolls to
 * the child whose id matches the passed-in selection and marks it. A row click clears the other
 * flags and marks the tapped child, then redraws the list. It then reports the child to the popup
 * and dismisses the popup.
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
import com.garbelor.greenservice.ui.widget.SerieDetailPopup;

import java.util.List;

public class SerieChildAdapter extends BaseAdapter implements OnItemClickListener { 
	private Activity activity;
	private SerieEntity serie;
	private List<ChildSerieEntity> childList;
	private ListView listView;
    private SerieDetailPopup popup;
    private ChildSerieEntity selectedChild; 
    
	public SerieChildAdapter(ListView listView, Activity activity,SerieEntity serie, ChildSerieEntity selectedChild, SerieDetailPopup popup) { 
		super();
		this.listView = listView; 
		this.activity = activity;
		this.serie = serie; 
		// The adapter holds the entity's own list, so the isSelected changes are made on the
		// shared child objects.
		this.childList = serie.childList; 
		this.selectedChild = selectedChild;
		this.popup = popup; 
		
		this.listView.setAdapter(this);
		this.listView.setOnItemClickListener(this); 
		
		selectChild(selectedChild);
	}
    
	private void selectChild(final ChildSerieEntity selectedChild){
		// A null selection leaves every flag as it is and does not scroll.
		if(selectedChild==null) return;
		for(int i = 0 ; i < childList.size(); i ++){
			final ChildSerieEntity child = childList.get(i);
			// Ids are compared with equals. Every matching child is flagged, and the list ends up
			// scrolled to the last match.
			if(child.childSeriesId.equals(selectedChild.childSeriesId)){ 
				listView.setSelection(i);
				child.isSelected = true; 
			}
		}
	}
	
	private void clearOtherSelections(ChildSerieEntity selectedChild){
		for(final ChildSerieEntity child : childList){
			if(child.childSeriesId != selectedChild.childSeriesId){ 
				if(child.isSelected){
					child.isSelected = false;
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		return childList.size();
	}

	@Override
	public Object getItem(int position) {
		return childList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SerieChildHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_series_books_second_lst, null);
			holder = new SerieChildHolder(convertView); 
			convertView.setTag(holder);
		} else {
			holder = (SerieChildHolder) convertView.getTag();
		}

		final ChildSerieEntity item = (ChildSerieEntity) getItem(position);
		// The highlight background is set or cleared on every bind, because a reused row may still
		// carry the previous row's state.
		if(item.isSelected){
			holder.getSelector().setBackgroundResource(R.drawable.ic_first_popup_item_selected_bg);
		}else{
			holder.getSelector().setBackgroundDrawable(null);
		}
		holder.getNameView().setText(item.childSeriesName);
		
		return convertView;
	}

	/**
	 * Child views are looked up once per row view and then cached.
	 */
	class SerieChildHolder { 
		private LinearLayout selector;
		private TextView nameView; 
		private View root;
		
		public SerieChildHolder(View convertView){
			this.root = convertView;
		}
		
		public LinearLayout getSelector(){
			if(selector == null){
				selector = (LinearLayout)root.findViewById(R.id.lyt_selector);
			}
			return selector;
		}
		
		public TextView getNameView(){
			if(nameView == null){
				nameView = (TextView)root.findViewById(R.id.tv_item_name);
			}
			return nameView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final ChildSerieEntity selectedChild = (ChildSerieEntity)getItem(position); 
		// Order matters here. The flags are changed before notifyDataSetChanged so the redraw
		// shows the new selection, and the popup gets the child before it is dismissed.
		clearOtherSelections(selectedChild);//清除前一个 
		selectedChild.isSelected = true;
		notifyDataSetChanged();//刷新 
		
		popup.onChildSelected(selectedChild);//回调 
		
		popup.dismiss();//退出弹框
	}

}
