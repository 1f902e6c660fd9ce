/*
 * Shows a list of attribute entries and lets the user pick one. The constructor attaches this
 * adapter to the ListView as both data source and click listener, then pre-marks the default
 * entry. A tap marks the tapped entry selected, clears the flag on other entries and redraws the
 * rows. It then hands the entry to the popup, which is dismissed.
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
import com.garbelor.greenservice.model.AttrEntity;
import com.garbelor.greenservice.ui.widget.AttrPopup;

import java.util.List;

public class AttrSelectorAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	private Activity activity;
	private List<AttrEntity> entities;
	private ListView listView;
	private AttrPopup popup;
	private int initialPosition;

	public AttrSelectorAdapter(ListView listView, Activity activity,
			List<AttrEntity> entities, AttrEntity defaultEntity,
			AttrPopup popup, int position) {
		this.activity = activity;
		this.entities = entities;
		this.listView = listView;
		initialPosition = position;
		this.popup = popup;
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
		// Runs after setAdapter so that setSelection scrolls rows the ListView already knows
		// about.
		selectEntity(defaultEntity);
	}

	/**
	 * Entries are matched to the default by id using equals. If several ids match, each is flagged
	 * and the list ends scrolled to the last one. A null default leaves every flag as it was.
	 */
	private void selectEntity(AttrEntity defaultEntity) {
		if (defaultEntity == null)
			return;

		for (int i = 0; i < entities.size(); i++) {
			AttrEntity entity = entities.get(i);
			if (entity.id.equals(defaultEntity.id)) {
				listView.setSelection(i);
				entity.isSelected = true;
			}
		}
	}

	private void clearOtherSelections(AttrEntity selectedEntity) {
		for (AttrEntity entity : entities) {
			if (entity.id != selectedEntity.id && entity.isSelected)
				entity.isSelected = false;
		}
	}

	private void confirmSelection(AttrEntity selectedEntity) {
		if (selectedEntity != null) {
			// The popup gets the entity before it is dismissed.
			popup.onAttrSelected(selectedEntity);
			popup.dismiss();
		}
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int index) {
		return entities.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup convertViewGroup) {
		AttrViewHolder holder = null;
		View view = convertView;
		// Only newly inflated rows create a holder; recycled rows reuse the one stored in their
		// tag.
		if (view == null) {
			view = View.inflate(activity, R.layout.item_series_books_first_lst,
					null);
			holder = new AttrViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (AttrViewHolder) view.getTag();
		}

		AttrEntity entity = (AttrEntity) getItem(position);
		holder.getNameView().setText(entity.name);
		// The else branch clears the background, so a recycled row that was highlighted does not
		// keep a stale highlight.
		if (entity.isSelected)
			holder.getSelectorLayout().setBackgroundResource(R.drawable.ic_first_popup_item_selected_bg);
		else
			holder.getSelectorLayout().setBackgroundDrawable(null);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View convertView, int position, long id) {
		AttrEntity selectedEntity = (AttrEntity) getItem(position);
		clearOtherSelections(selectedEntity);
		selectedEntity.isSelected = true;
		// Redraws before confirming, so the new highlight is applied even though the popup closes
		// right after.
		notifyDataSetChanged();
		confirmSelection(selectedEntity);
	}

	/**
	 * Looks up each child view on first access and caches it for later binds of the same row.
	 */
	class AttrViewHolder {

		private View itemView;

		private LinearLayout selectorLayout;
		private TextView nameView;

		public AttrViewHolder(View root) {
			itemView = root;
		}

		public LinearLayout getSelectorLayout() {
			if (selectorLayout == null)
				selectorLayout = (LinearLayout) itemView
						.findViewById(R.id.lyt_selector);
			return selectorLayout;
		}

		public TextView getNameView() {
			if (nameView == null)
				nameView = (TextView) itemView.findViewById(R.id.tv_item_name);
			return nameView;
		}
	}
}
