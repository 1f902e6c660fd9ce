/*
 * Lists AttrEntity names for a SeriesPopup, keeping one entry flagged as selected and passing a
 * tapped entry back through onAttrSelected before dismissing the popup. The constructor wires
 * itself to the ListView as adapter and click listener, then marks the entry matching the given
 * entity. The selection is stored in each entity's isSelected field rather than in the adapter, so
 * it is shared with whoever owns the list. Rows use item_series_books_first_lst with a lazily
 * filled ViewHolder.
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
import com.garbelor.greenservice.ui.widget.SeriesPopup;

import java.util.List;

public class AttrSecondAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	private Activity activity;
	private List<AttrEntity> attrs;
	private ListView listView;
	private int selectIndex;
	private SeriesPopup popup;

	public AttrSecondAdapter(ListView listView, Activity activity,
			List<AttrEntity> attrs, AttrEntity selectedEntity,
			SeriesPopup popup, int selectIndex) {
		super();
		this.activity = activity;
		this.attrs = attrs;
		this.listView = listView;
		this.selectIndex = selectIndex;

		this.popup = popup;

		this.listView.setAdapter(this);
		this.listView.setOnItemClickListener(this);

		// pre-select the given entity
		selectEntity(selectedEntity);
	}

	/**
	 * Compares ids with equals, flags every match and scrolls to it; with a null entity nothing is
	 * flagged and no scrolling happens.
	 */
	private void selectEntity(AttrEntity entity) {
		if (entity == null) {
			return;
		}

		AttrEntity itemEntity;

		for (int i = 0; i < attrs.size(); i++) {
			itemEntity = attrs.get(i);

			if (itemEntity.id.equals(entity.id)) {
				listView.setSelection(i);

				itemEntity.isSelected = true;
			}
		}
	}

	private void deselectOthers(AttrEntity selected) {
		for (AttrEntity entity : attrs) {
			if (entity.id != selected.id) {
				if (entity.isSelected) {
					entity.isSelected = false;
				}
			}
		}
	}

	/**
	 * The popup is notified before it is dismissed; a null entity skips both calls.
	 */
	private void dispatchPick(AttrEntity entity) {
		if (entity != null) {
			popup.onAttrSelected(entity);
			
			popup.dismiss();
		}
	}

	@Override
	public int getCount() {
		return attrs.size();
	}

	@Override
	public Object getItem(int position) {
		return attrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated only when there is nothing to recycle; recycled rows reuse their
	 * tagged holder, and the background is set in both branches so a stale highlight never
	 * survives recycling.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		if (convertView == null) {
			convertView = View
					.inflate(activity, R.layout.item_series_books_first_lst,
							null);

			vh = new ViewHolder(convertView);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		AttrEntity entity = (AttrEntity) getItem(position);

		TextView tv = vh.getNameView();
		tv.setText(entity.name);

		LinearLayout lytSelector = vh.getSelectorLayout();

		if (entity.isSelected) {
			lytSelector
					.setBackgroundResource(R.drawable.ic_first_popup_item_selected_bg);
		} else {
			lytSelector.setBackgroundDrawable(null);
		}

		return convertView;
	}

	/**
	 * Child views are found once, on first request, and cached for the life of the row.
	 */
	class ViewHolder {
		private View rootView;
		private LinearLayout selectorLayout;
		private TextView nameView;

		public ViewHolder(View rootView) {
			this.rootView = rootView;
		}

		public LinearLayout getSelectorLayout() {
			if (selectorLayout == null) {
				selectorLayout = (LinearLayout) rootView
						.findViewById(R.id.lyt_selector);
			}

			return selectorLayout;
		}

		public TextView getNameView() {
			if (nameView == null) {
				nameView = (TextView) rootView.findViewById(R.id.tv_item_name);
			}

			return nameView;
		}
	}

	/**
	 * The tapped entity is flagged and the list refreshed before dispatchPick closes the popup.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		AttrEntity entity = (AttrEntity) getItem(position);

		deselectOthers(entity);
		// pick
		entity.isSelected = true;

		notifyDataSetChanged();

		dispatchPick(entity);
	}

}
