/*
 * Shows a list of MessageTopThirdEntity names inside a TerminalTrainPopup and lets the user pick
 * one. The constructor binds itself to the given ListView as both adapter and item-click listener,
 * flags the items whose dateFrom matches the passed-in selection and scrolls to them. A tap moves
 * the isSelected flag to the tapped item, redraws the list, passes the item to the popup's
 * onDateSelected and dismisses the popup. Selection lives in each item's isSelected field, which
 * getView turns into a highlighted background.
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
import com.garbelor.greenservice.model.MessageTopThirdEntity;
import com.garbelor.greenservice.ui.widget.TerminalTrainPopup;

import java.util.List;

public class TopThirdAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * Holds a row and looks up its child views on first use, caching them for later binds.
	 */
	class ItemHolder {
		private View itemView;
		private TextView nameText;
		private LinearLayout selectorLayout;

		public ItemHolder(View view) {
			itemView = view;
		}

		public LinearLayout getSelectorLayout() {
			if (selectorLayout == null) {
				selectorLayout = (LinearLayout) itemView.findViewById(R.id.lyt_selector);
			}
			return selectorLayout;
		}

		public TextView getNameText() {
			if (nameText == null) {
				nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
			}
			return nameText;
		}
	}

	private Activity activity;
	private ListView listView;
	private List<MessageTopThirdEntity> items;
	private MessageTopThirdEntity selectedEntity;
	private TerminalTrainPopup popup;

	public TopThirdAdapter(ListView listView, Activity activity, List<MessageTopThirdEntity> items,
			MessageTopThirdEntity selectedEntity, TerminalTrainPopup popup){
		this.activity = activity;
		this.items = items;
		this.listView = listView;
		this.selectedEntity = selectedEntity;
		// Runs after items and selectedEntity are assigned, because it walks items and compares
		// each one with the selection.
		restoreSelection();
		this.popup = popup;
		// The adapter is attached before scrollToSelected so that setSelection has rows to
		// position.
		this.listView.setAdapter(this);
		this.listView.setOnItemClickListener(this);
		scrollToSelected(selectedEntity);
	}

	/**
	 * Restore the selection by the property isSelected of the selected entity.
	 */
	private void restoreSelection() {
		// Does nothing unless the passed selection is itself flagged as selected.
		if (selectedEntity == null) {
			return;
		}
		if (selectedEntity.isSelected) {
			for (MessageTopThirdEntity item : items) {
				if (item.dateFrom.equals(selectedEntity.dateFrom)) {
					item.isSelected = true;
				}
			}
		}
	}

	/**
	 * Scroll the listView to the selected item.
	 * 
	 * @param selectedEntity
	 */
	private void scrollToSelected(MessageTopThirdEntity selectedEntity) {
		if (selectedEntity == null) {
			return;
		}
		// Every item with a matching dateFrom is flagged, and the list ends up positioned at the
		// last matching index.
		for ( int i = 0; i < items.size(); i++) {
			MessageTopThirdEntity item = (MessageTopThirdEntity) items.get(i);
			if (item.dateFrom.equals(selectedEntity.dateFrom)) {
				listView.setSelection(i);
				item.isSelected = true;
			}
		}
		
	}

	/**
	 * Clear the selection of the other items.
	 * 
	 * @param selectedItem
	 */
	
	private void clearOtherSelections(MessageTopThirdEntity selectedItem) {
		for (MessageTopThirdEntity item : items) {
			if (item.dateFrom != selectedItem.dateFrom) {
				if (item.isSelected) {
					item.isSelected = false;
				}
			}
		}
	}

	/**
	 * Pass the selection to the popup and close it.
	 * 
	 * @param selectedItem
	 */
	
	private void confirmSelection(MessageTopThirdEntity selectedItem) {
		// A null item does nothing and leaves the popup open.
		if (selectedItem != null) {
			popup.onDateSelected(selectedItem);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		ItemHolder holder;

		if (convertView == null) {
			rowView = View.inflate(activity, R.layout.item_series_books_first_lst, null);
			holder = new ItemHolder(rowView);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (ItemHolder) rowView.getTag();
		}

		MessageTopThirdEntity item = 
				(MessageTopThirdEntity) getItem(position);
		holder.getNameText().setText(item.name);
		// The else branch clears the background so that a recycled row that showed a selected item
		// loses its highlight.
		if (item.isSelected) {
			holder.getSelectorLayout().setBackgroundResource(
					R.drawable.ic_first_popup_item_selected_bg);
		} else {
			holder.getSelectorLayout().setBackgroundDrawable(null);
		}
		return rowView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageTopThirdEntity selectedItem = (MessageTopThirdEntity) getItem(position);

		// Other items are unflagged before the tapped one is flagged, and the list is redrawn
		// before the popup closes.
		clearOtherSelections(selectedItem);

		selectedItem.isSelected = true;
		notifyDataSetChanged();

		confirmSelection(selectedItem);
	}
}
