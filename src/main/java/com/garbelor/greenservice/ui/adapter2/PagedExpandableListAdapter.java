/*
 * Expandable-list adapter whose groups are the entries of an in-memory list that a PageLoader
 * fills page by page. The constructor makes the adapter the loader's callback. When the adapter is
 * set as the list's scroll listener, onScroll asks the loader for the next page once the last row
 * is on screen. Each page arrives through appendItems, which adds it, drops the footer and
 * refreshes the list. Subclasses supply the child rows, the group and child views, and
 * showRefreshed.
 */
package com.garbelor.greenservice.ui.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;

public abstract class PagedExpandableListAdapter<T> extends BaseExpandableListAdapter implements AbsListView.OnScrollListener, PageLoader.PageCallback<T> {
    private Context context;
    private ArrayList<T> data = new ArrayList<T>();
    private ExpandableListView listView;
    private View footerView;
    private View loadingView;
    private PageLoader<T> loader;
    
    
    /**
     * Inflates both extra views without a parent and shows the footer at once. It then hands
     * itself to the loader, so pages requested later come back to this adapter.
     */
    public PagedExpandableListAdapter(ExpandableListView listView, Context context, int footerRes, int loadingRes, PageLoader<T> loader) {
        this.context = context;
        this.loader = loader;
        this.listView = listView;
        this.footerView = LayoutInflater.from(context).inflate(footerRes, null);
        this.loadingView = LayoutInflater.from(context).inflate(loadingRes, null);
        setFooterVisible(true);
        this.loader.setCallback(this);  
    }

    @Override
    public void setFooterVisible(boolean isVisible) {
        if(isVisible){
            if(listView.getFooterViewsCount()==0){
                listView.addFooterView(footerView,null,false);
            }
        }else{
            if(listView.getFooterViewsCount()>0){
                listView.removeFooterView(footerView);
            }
        }
    }

    public ArrayList<T> getData() {
        return data;
    }

    @Override
    public void appendItems(ArrayList<T> Items) {
        for(T d :Items){
            data.add(d);
        }
        setFooterVisible(false); 
        this.notifyDataSetChanged();
    }

    @Override
    public void setLoadingVisible(boolean isVisible) {
        if(isVisible){
            if(listView.getFooterViewsCount()==0){
                listView.addFooterView(loadingView);
            }
        }else{
            if(listView.getFooterViewsCount()>0){
                listView.removeFooterView(loadingView);
            }
        } 
    }

    @Override
    public View getLoadingView() {
        return loadingView;
    }

    @Override
    public void clearItems() {
        data.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With zero rows, not even a footer, no load is triggered.
        if(totalItemCount <=0){
            return;
        }
        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
            int total;
            int first = listView.getFirstVisiblePosition();
            int count = listView.getChildCount();
            int currentCount = getGroupCount();
            total = loader.getTotal();
            if ((first + count) >= currentCount&& !loader.isLoading() && currentCount < total){
                loader.loadMore(this);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
