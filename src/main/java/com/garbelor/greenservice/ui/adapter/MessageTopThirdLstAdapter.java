/*
 * Shows a list of entities by name and keeps one of them highlighted through each entity's own
 * isSelected flag, so the selection lives in the shared list rather than in the adapter. The
 * constructor attaches itself to the given ListView as both adapter and click listener, marks the
 * entry whose dateFrom matches the passed-in entity and scrolls to it. A click moves the highlight
 * to the tapped row, redraws, then passes that entity to the popup view and dismisses it.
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
import com.garbelor.greenservice.ui.widget.MessageTopThirdPopupView;

import java.util.List;

/**
 * Every entity's dateFrom must be non-null, because matching calls dateFrom.equals on list
 * entries.
 */
public class MessageTopThirdLstAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private List<MessageTopThirdEntity> mEntities;
	private Activity mActivity;
	private ListView mFirstLv;
	private MessageTopThirdPopupView mListPopupView;
	private MessageTopThirdEntity mCurrentFirstEntity;

	/**
	 * The ListView must be set up here before initSelection runs, since setSelection scrolls
	 * through the attached adapter.
	 */
	public MessageTopThirdLstAdapter(ListView firstLv, Activity activity, List<MessageTopThirdEntity> entities, MessageTopThirdEntity firstEntity, MessageTopThirdPopupView listPopupView) {
		mActivity = activity;
		mEntities = entities;
		mFirstLv = firstLv;
		mCurrentFirstEntity = firstEntity;
		initmEntitiesSelected();
		mListPopupView = listPopupView;
		mFirstLv.setAdapter(this);
		mFirstLv.setOnItemClickListener(this);
		initSelection(firstEntity);
	}

	/**
	 * Marks every entry whose dateFrom equals the given one and scrolls to it; with duplicates,
	 * the last match decides the scroll position, e.g. matches at 2 and 5 leave the list at 5.
	 */
	private void initSelection(MessageTopThirdEntity firstEntity) {
		if (firstEntity != null) {
			for (int i = 0; i < mEntities.size(); i++) {
				MessageTopThirdEntity entity = mEntities.get(i);
				if (entity.dateFrom.equals(firstEntity.dateFrom)) {
					mFirstLv.setSelection(i);
					entity.isSelected = true;
				}
			}
		}
	}

	/**
	 * Copies a selected state from the passed-in entity onto the entries with the same dateFrom;
	 * an unselected or null entity changes nothing.
	 */
	private void initmEntitiesSelected() {
		if (mCurrentFirstEntity != null && mCurrentFirstEntity.isSelected) {
			for (MessageTopThirdEntity entity : mEntities) {
				if (entity.dateFrom.equals(mCurrentFirstEntity.dateFrom)) {
					entity.isSelected = true;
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
		// Positions serve as ids, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache = null;
		// Recycled rows carry their ViewCache in the tag, so views are looked up only once per row
		// view.
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_series_books_first_lst, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		MessageTopThirdEntity entity = (MessageTopThirdEntity) getItem(position);
		viewCache.getItemNameTv().setText(entity.name);
		if (entity.isSelected) {
			viewCache.getSelectorLyt().setBackgroundResource(R.drawable.ic_first_popup_item_selected_bg);
		} else {
			// The background has to be cleared explicitly, or a recycled row could keep the
			// highlight of the row it showed before.
			viewCache.getSelectorLyt().setBackgroundDrawable(null);
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageTopThirdEntity currentEntity = (MessageTopThirdEntity) getItem(position);
		clearmEntitiesSelected(currentEntity);
		currentEntity.isSelected = true;
		// Redraws first so the highlight moves before the popup is updated and closed.
		notifyDataSetChanged();
		renderDataLst(currentEntity);
	}

	/**
	 * 清除之前选中类型
	 */
	private void clearmEntitiesSelected(MessageTopThirdEntity currentEntity) {
		for (MessageTopThirdEntity entity : mEntities) {
			if (entity.dateFrom != currentEntity.dateFrom && entity.isSelected) {
				entity.isSelected = false;
			}
		}
	}

	/**
	 * 根据当前选中的第一列显示内容
	 */
	private void renderDataLst(MessageTopThirdEntity currentFirstEntity) {
		if (currentFirstEntity != null) {
			mListPopupView.updateWindow(currentFirstEntity);
			mListPopupView.dismiss();
		}
	}

	/**
	 * Holds one row's views and looks each one up lazily on first access, then reuses it.
	 */
	class ViewCache {
		private TextView itemNameTv;
		private LinearLayout selectorLyt;
		private View baseView;

		public ViewCache(View view) {
			baseView = view;
		}

		public LinearLayout getSelectorLyt() {
			if (selectorLyt == null) {
				selectorLyt = (LinearLayout) baseView.findViewById(R.id.lyt_selector);
			}
			return selectorLyt;
		}

		public TextView getItemNameTv() {
			if (itemNameTv == null) {
				itemNameTv = (TextView) baseView.findViewById(R.id.tv_item_name);
			}
			return itemNameTv;
		}
	}

}
