/*
 * Flat ListView adapter backed by an in-memory list that a PageLoader fills page by page. The
 * constructors make the adapter the loader's callback. When the adapter is set as the list's
 * scroll listener, onScroll asks for the next page once the last row is visible, the loader is
 * idle and fewer items are held than its total. Pages arrive through appendItems or showRefreshed,
 * which add to the list and call notifyDataSetChanged. Row views come from subclasses via getView.
 */
package com.garbelor.greenservice.ui.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garbelor.greenservice.ui.widget.PullToRefreshListView;

import java.util.ArrayList;

public abstract class PagedListAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener, PageLoader.PageCallback<T> {
    private Context context;
    private ArrayList<T> data = new ArrayList<T>();
    private ListView listView;
    private View footerView;
    private View loadingView;
    private PageLoader<T> loader;
    
    
    /**
     * Inflates the footer and loading views without a parent, shows the footer at once, and then
     * registers with the loader so that later pages call back into this adapter.
     */
    public PagedListAdapter(ListView listView, Context context, int footerRes, int loadingRes, PageLoader<T> loader) {
        this.context = context;
        this.loader = loader;
        this.listView = listView;
        this.footerView = LayoutInflater.from(context).inflate(footerRes, null);
        this.loadingView = LayoutInflater.from(context).inflate(loadingRes, null);
        setFooterVisible(true);
        this.loader.setCallback(this);  
    }
    
    /**
     * Same setup as the ListView constructor. showRefreshed casts the stored list to
     * PullToRefreshListView, so it needs a list of that type.
     */
    public PagedListAdapter(PullToRefreshListView listView, Context context, int footerRes, int loadingRes, PageLoader<T> loader) {
        this.context = context;
        this.loader = loader;
        this.listView = listView;
        this.footerView = LayoutInflater.from(context).inflate(footerRes, null);
        this.loadingView = LayoutInflater.from(context).inflate(loadingRes, null);
        setFooterVisible(true);
        this.loader.setCallback(this);  
    }

    @Override
    public void showRefreshed(ArrayList<T> items) {
        if(items!=null){
            data.addAll(items);
            this.notifyDataSetChanged();
        }
        PullToRefreshListView plt = (PullToRefreshListView)listView;
        plt.onRefreshComplete();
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

    public ArrayList<T> getData() {
        return data;
    }

    @Override
    public final int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list, with not even a footer, never triggers a load.
        if(totalItemCount <=0){
            return;
        }
        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
            int total;
            int first = listView.getFirstVisiblePosition();
            int count = listView.getChildCount();
            int currentCount = getCount();
            total = loader.getTotal();
            if ((first + count) >= currentCount&& !loader.isLoading() && currentCount < total){
                loader.loadMore(this);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
