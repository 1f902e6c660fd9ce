/*
 * Backs the second-level list of a popup: it shows the child entries of the chosen first-level
 * entry, highlights the marked one and, on a tap, moves the mark and hands that entry back to the
 * popup. The constructor binds itself to the passed ListView as adapter and click listener, then
 * marks the child whose id matches the current second-level entry. Selection lives in each
 * entity's isSelected flag, which getView reads to pick the row background.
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
import com.garbelor.greenservice.ui.widget.ChildSeriesListPopupView;

import java.util.List;

public class ChildSeriesLstAdapter extends BaseAdapter implements OnItemClickListener {
	/* 传递进来的父listview */
	private ListView mSecondLv;
	// 回调变量
	private ChildSeriesListPopupView mListPopupView;
	/* 传递进来的当前点击的一级条目的实体类 */
	private SerieEntity mCurrentFirstEntity;
	/* 传递进来的当前点击的二级条目的实体类 */
	private ChildSerieEntity mCurrentSecondEntity;
	/* 传递进来的当前点击的一级条目的子类条目 */
	private List<ChildSerieEntity> mEntities;
	private Activity mActivity;

	/**
	 * 构造函数
	 */
	public ChildSeriesLstAdapter(ListView secondLv, Activity activity, SerieEntity currentFirstEntity,
			ChildSerieEntity currentSecondEntity, ChildSeriesListPopupView listPopupView) {
		/* 初始化变量 */
		mSecondLv = secondLv;
		mActivity = activity;
		mCurrentFirstEntity = currentFirstEntity;
		// The adapter keeps the first-level entry's own childList, not a copy, so isSelected flags
		// set here stay on the model objects after the popup closes.
		mEntities = currentFirstEntity.childList;
		mCurrentSecondEntity = currentSecondEntity;
		mListPopupView = listPopupView;

		// 将adapter设置给父listview
		mSecondLv.setAdapter(this);
		// 将点击事件监听器设置给父listview
		mSecondLv.setOnItemClickListener(this);
		// 初始化列表的高亮
		initSelection(currentSecondEntity);
	}

	/**
	 * 根据当前二级条目初始化listview的高亮
	 */
	private void initSelection(ChildSerieEntity currentSecondEntity) {
		// With no current entry nothing is marked here and the list keeps its scroll position.
		if (currentSecondEntity != null) {
			for (int i = 0; i < mEntities.size(); i++) {
				ChildSerieEntity entity = mEntities.get(i);
				// Ids are compared with equals; if several children share the id, each is marked
				// and the list ends up scrolled to the last of them.
				if (entity.childSeriesId.equals(currentSecondEntity.childSeriesId)) {
					// 初始化父listview
					mSecondLv.setSelection(i);
					// 将当前元素设置为选中状态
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row views are recycled: a new one is inflated only when convertView is null, and its
		// ViewCache rides on the view's tag so later binds skip the lookups.
		ViewCache viewCache = null;
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_series_books_second_lst, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		final ChildSerieEntity entity = (ChildSerieEntity) getItem(position);
		// Both branches are needed because a recycled view may still carry the highlight of the
		// row it showed before.
		if (entity.isSelected) {
			viewCache.getSelectorLyt().setBackgroundResource(R.drawable.ic_first_popup_item_selected_bg);
		} else {
			viewCache.getSelectorLyt().setBackgroundDrawable(null);
		}

		viewCache.getItemNameTv().setText(entity.childSeriesName);

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChildSerieEntity currentEntity = (ChildSerieEntity) getItem(position);
		// 将之前已选中的清空
		clearmEntitiesSelected(currentEntity);
		// 设置当前条目选中
		currentEntity.isSelected = true;
		// Flags are changed first, then notifyDataSetChanged redraws the rows so the new highlight
		// shows, and only then is the entry passed to the popup, which is dismissed last.
		notifyDataSetChanged();
		mListPopupView.updateWindow(currentEntity);
		mListPopupView.dismiss();
	}

	/**
	 * 清空其他选定
	 */
	private void clearmEntitiesSelected(ChildSerieEntity currentEntity) {
		for (ChildSerieEntity entity : mEntities) {
			// Only entries whose id differs from the tapped one are cleared; the tapped one is set
			// true right after in onItemClick.
			if (entity.childSeriesId != currentEntity.childSeriesId && entity.isSelected) {
				entity.isSelected = false;
			}
		}
	}

	/**
	 * 内部类，view缓存
	 */
	class ViewCache {
		// 定义变量
		private View baseView;
		private LinearLayout selectorLyt;
		private TextView itemNameTv;

		public ViewCache(View view) {
			this.baseView = view;
		}

		public LinearLayout getSelectorLyt() {
			// Each child view is looked up once per row view and kept, so repeated binds reuse it.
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
