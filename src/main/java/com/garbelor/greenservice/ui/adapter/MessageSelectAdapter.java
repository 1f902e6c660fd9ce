/*
 * Shows a list of MessageTopThirdEntity rows inside a popup and tracks the choice through each
 * entity's isSelected flag. The constructor copies the initial selection onto matching entries,
 * binds itself to the ListView as adapter and click listener, and scrolls to the match. A tap
 * unmarks other entries, marks the tapped one, redraws the rows, then hands the entity to the
 * popup and closes it. getView paints the selected background only for entities whose flag is set.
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
import com.garbelor.greenservice.ui.widget.MessageTopThirdPopup;

import java.util.List;

public class MessageSelectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	
	private Activity activity;
	private List<MessageTopThirdEntity> items;
	private ListView listView;
	private MessageTopThirdEntity selected;
	private MessageTopThirdPopup popup;
	
	public MessageSelectAdapter(ListView listView, Activity activity,
			List<MessageTopThirdEntity> items,
			MessageTopThirdEntity selectedEntity,
			MessageTopThirdPopup popup) {
		this.activity = activity;
		this.items = items;
		this.listView = listView;
		this.selected = selectedEntity;
		// Runs before the list is bound, so the first getView pass already sees the copied flags.
		// It does nothing unless the passed entity is itself flagged as selected.
		this.synHasSelected();
		this.popup = popup;
		
		this.listView.setAdapter(this);
		this.listView.setOnItemClickListener(this);
		
		// Marks every entry whose dateFrom equals the passed entity's, whatever that entity's own
		// flag. It scrolls to the last such index, because the loop keeps going after a match.
		setSelectedItem(selectedEntity);
	}
	
	// 原选中项处于选中状态时，同步标记列表中日期相同的条目
	private void synHasSelected() {
		if(selected == null)
			return;
		if( selected.isSelected) {
			for (MessageTopThirdEntity entity : items) {
				if (entity.dateFrom.equals(selected.dateFrom))
					entity.isSelected = true;

			}
		}
	}
	
	private void setSelectedItem(MessageTopThirdEntity selected) {
		if(selected == null)
			return;
		for (int i = 0; i < items.size(); i++) {
			MessageTopThirdEntity entity = items.get(i);
			if (entity.dateFrom.equals(selected.dateFrom)) {
				listView.setSelection(i);
				entity.isSelected = true;

			}
		}
	}
	
	private void clearSelected(MessageTopThirdEntity entity) {
		// Unmarks previously selected entries other than the clicked one's date, before
		// onItemClick sets the clicked flag.
		for (MessageTopThirdEntity e :items) {
			if (e.dateFrom == entity.dateFrom)
				continue;
			if (e.isSelected)
				e.isSelected = false;
		}
	}

	// 取消弹出框
	private void dissmissDilog(MessageTopThirdEntity entity) {
		if (entity == null)
			return;
		// The popup receives the chosen entity before it is dismissed.
		popup.onDateSelected(entity);
		popup.dismiss();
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
		ItemViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity,
					R.layout.item_series_books_first_lst, null);
			holder = new ItemViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		MessageTopThirdEntity entity = (MessageTopThirdEntity) getItem(position);
		holder.getNameText().setText(entity.name);
		// 如果是已经被选的状态
		if (entity.isSelected) {
			holder.getSelectorLayout().setBackgroundResource(
					R.drawable.ic_first_popup_item_selected_bg);
		} else {
			// Recycled rows may still carry a selected background from an earlier position, so an
			// unselected entity must clear it explicitly.
			holder.getSelectorLayout().setBackgroundDrawable(null);
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MessageTopThirdEntity entity = (MessageTopThirdEntity) getItem(position);
		// 清除之前的选择
		clearSelected(entity);
		entity.isSelected = true;
		// Makes getView repaint every row's background from the updated flags.
		this.notifyDataSetChanged();
		// 取消dialog
		dissmissDilog(entity);
	}
	
	class ItemViewHolder {
		private LinearLayout selectorLayout;
		private TextView nameText;
		private View itemView;

		public ItemViewHolder(View view) {
			itemView = view;
		}

		public LinearLayout getSelectorLayout() {
			// Each view is looked up once per row view and cached in the holder, which is stored
			// as the row's tag.
			if (selectorLayout == null) {
				selectorLayout = (LinearLayout) itemView
						.findViewById(R.id.lyt_selector);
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
}
