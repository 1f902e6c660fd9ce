/*
 * Fills a ListView of message categories and highlights the chosen one. On a tap, it marks the new
 * choice and hands it to the popup, which is updated and closed. Selection lives in the isSelected
 * flag of the shared entity objects. The flag is set at construction by matching type against the
 * entity passed in, and getView redraws it.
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
import com.garbelor.greenservice.model.MessageTopFirstEntity;
import com.garbelor.greenservice.ui.widget.MessageTopFirstPopupView;

import java.util.List;

public class MessageTopFirstLstAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Activity mActivity;
	private List<MessageTopFirstEntity> mEntities;
	/** 保存当前选择的内容 */
	private MessageTopFirstEntity mCurrentFirstEntity;
	private MessageTopFirstPopupView mListPopupView;
	private ListView mFirstLv;

	public MessageTopFirstLstAdapter(ListView tvCategory, Activity activity, List<MessageTopFirstEntity> entities, MessageTopFirstEntity mCurrentFirstEntity,
			MessageTopFirstPopupView tvcListener) {
		this.mActivity = activity;
		this.mEntities = entities;
		this.mFirstLv = tvCategory;
		this.mCurrentFirstEntity = mCurrentFirstEntity;
		// Runs before the ListView gets this adapter, so the first draw already shows the flag.
		initmEntitiesSelected();
		this.mListPopupView = tvcListener;

		mFirstLv.setAdapter(this);
		mFirstLv.setOnItemClickListener(this);

		// 初始选中当前项
		initSelection(mCurrentFirstEntity);
	}

	/**
	 * 初始选择项
	 * 
	 * @param mCurrentFirstEntity
	 */
	private void initSelection(MessageTopFirstEntity mCurrentFirstEntity) {

		// Matches by type with equals, scrolls the list to the match and flags it, even when the
		// passed entity itself is not marked selected.
		if(mCurrentFirstEntity != null){
			for(int i = 0; i < mEntities.size();i++){
				MessageTopFirstEntity entity = mEntities.get(i);
				if(entity.type.equals(mCurrentFirstEntity.type)){
					mFirstLv.setSelection(i);
					entity.isSelected = true; 
				}
			}
		}

	}

	private void initmEntitiesSelected() {

		// Flags matching entries only when the passed entity is marked selected.
		if(mCurrentFirstEntity != null && mCurrentFirstEntity.isSelected){
			for(MessageTopFirstEntity entity:mEntities){
				if(entity.type.equals(mCurrentFirstEntity.type)){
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

		ViewCache viewCache;

		// Rows are recycled: a ViewCache is built once per inflated row and stored as its tag.
		if(convertView == null){
			convertView = View.inflate(mActivity, R.layout.item_series_books_first_lst, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		}else{
			viewCache = (ViewCache) convertView.getTag();
		}

		MessageTopFirstEntity entity = (MessageTopFirstEntity) getItem(position);

		viewCache.getItemNameTv().setText(entity.name);

		if(entity.isSelected){
			viewCache.getSelectorLyt().setBackgroundResource(R.drawable.ic_first_popup_item_selected_bg);
		}else{
			// Clearing is needed because a recycled row may still carry an earlier highlight.
			viewCache.getSelectorLyt().setBackgroundDrawable(null);
		}

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageTopFirstEntity currentEntity = (MessageTopFirstEntity) getItem(position);

		// 清除mEntities中的选择项
		clearmEntitiesSelected(currentEntity);

		// 选择的项目置为true (由于getItem()获取的是mEntities中对象的引用，所以可以直接修改)
		currentEntity.isSelected = true;
		
		// Redraws the rows so the previous highlight goes and the new one shows before the popup
		// closes.
		this.notifyDataSetChanged();
		
		// 更新弹窗并关闭
		renderDataLst(currentEntity);

	}

	/**
	 * 清除mEntities的选择状态
	 * 
	 * @param currentEntity
	 */
	private void clearmEntitiesSelected(MessageTopFirstEntity currentEntity) {

		for(MessageTopFirstEntity entity : mEntities){
			if(entity.type != currentEntity.type){
				if(entity.isSelected){
					entity.isSelected = false;
				}
			}
		}
	}

	/**
	 * 更新弹窗内容并关闭
	 * 
	 * @param currentFirstEntity
	 */
	private void renderDataLst(MessageTopFirstEntity currentFirstEntity) {

		// A null entity leaves the popup open and unchanged.
		if(currentFirstEntity != null){
			mListPopupView.updateWindow(currentFirstEntity);
			mListPopupView.dismiss();
		}
	}

	class ViewCache {
		private View baseView;
		private LinearLayout selectorLyt;
		private TextView itemNameTv;

		public ViewCache(View view) {
			baseView = view;
		}

		public LinearLayout getSelectorLyt() {
			// Each child view is looked up once per row and then reused.
			if(selectorLyt == null){
				selectorLyt = (LinearLayout) baseView.findViewById(R.id.lyt_selector);
			}
			return selectorLyt;
		}

		public TextView getItemNameTv() {
			if(itemNameTv == null){
				itemNameTv = (TextView) baseView.findViewById(R.id.tv_item_name);
			}
			return itemNameTv;
		}
	}

}
