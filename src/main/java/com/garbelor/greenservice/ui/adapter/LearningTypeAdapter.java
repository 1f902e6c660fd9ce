/*
 * Shows AttrEntity names in a ListView inside a LearningTypeListPopupView and tracks the
 * highlighted entry through each entity's isSelected flag. The constructor attaches this adapter
 * to the given ListView both as its adapter and as its item-click listener. It then flags the
 * entry whose id matches the current entity. A tap moves the flag to the tapped entry, redraws the
 * list, passes that entry to the popup's updateWindow and then dismisses the popup.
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
import com.garbelor.greenservice.ui.widget.LearningTypeListPopupView;

import java.util.List;

public class LearningTypeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private List<AttrEntity> mEntities;
    private Activity mActivity;
    private ListView mFirstLv;

    private LearningTypeListPopupView mListPopupView;
    private int type;

    public LearningTypeAdapter(ListView firstLv, Activity activity, List<AttrEntity> entities, AttrEntity currentFirstEntity, LearningTypeListPopupView listPopupView, int type) {
        mActivity = activity;
        mEntities = entities;
        mFirstLv = firstLv;
        this.type = type;
        mListPopupView = listPopupView;
        // The adapter is set before initSelection so that setSelection scrolls a list that already
        // has its rows.
        mFirstLv.setAdapter(this);
        mFirstLv.setOnItemClickListener(this);

        initSelection(currentFirstEntity);

    }

    /**
     * Ids are compared with equals. Each match is flagged, and the list scrolls to the last match
     * found. A null current entity changes no flags, so flags left from earlier remain.
     */
    private void initSelection(AttrEntity currentFirstEntity) {
        if (currentFirstEntity != null) {
            for (int i = 0; i < mEntities.size(); i++) {
                AttrEntity entity = mEntities.get(i);
                if (entity.id.equals(currentFirstEntity.id)) {
                    mFirstLv.setSelection(i);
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
        ViewCache viewCache = null;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_series_books_first_lst, null);
            viewCache = new ViewCache(convertView);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }
        AttrEntity entity = (AttrEntity) getItem(position);
        viewCache.getItemNameTv().setText(entity.name);

        // The background is set in both branches because a recycled row keeps the highlight it had
        // for its earlier entry.
        if (entity.isSelected) {
            viewCache.getSelectorLyt().setBackgroundResource(R.drawable.ic_first_popup_item_selected_bg);
        } else {
            viewCache.getSelectorLyt().setBackgroundDrawable(null);
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AttrEntity currentEntity = (AttrEntity) getItem(position);
        // Flags on the other entries are cleared before the tapped one is set.
        // notifyDataSetChanged then redraws every visible row with its new background.
        clearmEntitiesSelected(currentEntity);
        currentEntity.isSelected = true;
        notifyDataSetChanged();
        renderDataLst(currentEntity);

    }

    private void clearmEntitiesSelected(AttrEntity currentEntity) {
        for (AttrEntity entity : mEntities) {
            if (entity.id != currentEntity.id) {
                if (entity.isSelected) {
                    entity.isSelected = false;
                }
            }
        }
    }

    /**
     * 第一级数据修改显示
     * 
     * @param currentFirstEntity
     */
    private void renderDataLst(AttrEntity currentFirstEntity) {
        // updateWindow receives the chosen entry before dismiss closes the popup.
        if (currentFirstEntity != null) {
            mListPopupView.updateWindow(currentFirstEntity);
            mListPopupView.dismiss();
        }
    }

    /**
     * Looks up each child view lazily on first access and keeps it. One cache is stored as the tag
     * of each inflated row, so recycled rows reuse it.
     */
    class ViewCache {
        private View baseView;
        private LinearLayout selectorLyt;
        private TextView itemNameTv;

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
