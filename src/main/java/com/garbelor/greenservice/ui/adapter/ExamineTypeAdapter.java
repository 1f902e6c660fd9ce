/*
 * Runs a single-choice list of attribute entries shown inside a popup. The constructor installs
 * itself on the given ListView as adapter and click listener, then flags the entry matching the
 * current one. Selection lives in each entity's isSelected flag, which getView reads to draw a
 * highlighted background. A click clears the other flags, flags the clicked entry, redraws, then
 * hands the entry to the popup and dismisses it.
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
import com.garbelor.greenservice.ui.widget.ExamineTypeListPopupView;

import java.util.List;

public class ExamineTypeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

    private Activity  mActivity;
    private List<AttrEntity> mEntities;
    private ListView  mFirstLv;
    private int       type;
    private ExamineTypeListPopupView mListPopupView;
    
    /* initParameter */
    public ExamineTypeAdapter(ListView firstLv, 
                              Activity activity, 
                              List<AttrEntity> entities, 
                              AttrEntity currentFirstEntity,
                              ExamineTypeListPopupView listPopupView,
                              int type){
        this.mActivity = activity;
        this.mEntities = entities;
        this.mFirstLv  = firstLv;
        this.type      = type;
        this.mListPopupView = listPopupView;
        
        // The adapter is set before initSelection runs because ListView.setSelection does nothing
        // while the list has no adapter.
        mFirstLv.setAdapter(this); 
        mFirstLv.setOnItemClickListener(this);
        initSelection(currentFirstEntity);
    }
    
    /**
     * Matches by id using equals and scans every entry; a null current entity flags nothing. If
     * several entries share the id, each is flagged and the list scrolls to the last one.
     */
    private void initSelection(AttrEntity currentFirstEntity){
        if(currentFirstEntity != null){
            for(int i=0;i<mEntities.size();i++){
                AttrEntity entity = mEntities.get(i);
                if(entity.id.equals(currentFirstEntity.id)){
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        ViewCache viewCache;

        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_series_books_first_lst, null);
            viewCache = new ViewCache(convertView);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }
        final AttrEntity entity = (AttrEntity) getItem(position);
        viewCache.getItemNameTv().setText(entity.name);
        
        // Both branches set the background because rows are recycled; without clearing it, a
        // reused row would keep the highlight of the entry it showed before.
        if(entity.isSelected){
            viewCache.getSelectorLyt().setBackgroundResource(R.drawable.ic_first_popup_item_selected_bg);
        }else{
            viewCache.getSelectorLyt().setBackgroundDrawable(null);
        }
        
        return convertView;
    }

    /**
     * Finds each child view lazily on first request and keeps it, so a recycled row searches its
     * layout at most once per child.
     */
    class ViewCache {
        private View       baseView;
        private LinearLayout selectorLyt;
        private TextView   itemNameTv;
        
        public ViewCache(View view) {
            this.baseView = view;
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The steps run in order: other flags are cleared before this entry is flagged,
        // notifyDataSetChanged redraws the highlight, and only then is the popup updated and
        // dismissed.
        AttrEntity currentEntity = (AttrEntity) getItem(position);
        clearmEntitiesSelected(currentEntity);
        currentEntity.isSelected = true;
        this.notifyDataSetChanged();
        renderDataLst(currentEntity);
    }

    /**
     * Walks every entry and clears a set flag on each one whose id differs by reference from the
     * clicked entry's id; the caller sets the clicked entry's flag afterwards.
     */
    private void clearmEntitiesSelected(AttrEntity currentEntity) {
        for(AttrEntity entity:mEntities){
            if(entity.id != currentEntity.id){
                if(entity.isSelected){
                    entity.isSelected = false;
                }
            }
        }
    }
    
    /**
     * A null entry does nothing; otherwise the popup receives the chosen entry before it is
     * dismissed.
     */
    private void renderDataLst(AttrEntity currentFirstEntity) {
        if (currentFirstEntity != null) {
            mListPopupView.updateWindow(currentFirstEntity);
            mListPopupView.dismiss();
        }
        
    }
    
}
