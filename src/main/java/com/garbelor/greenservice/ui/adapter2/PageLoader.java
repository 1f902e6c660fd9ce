/*
 * Contract between a paging source and the list that shows it: the list asks for data through
 * loadMore, and the source reports back through PageCallback to refresh, append or clear items and
 * to toggle the footer and loading views.
 */
package com.garbelor.greenservice.ui.adapter2;

import android.view.View;

import java.util.ArrayList;

public interface PageLoader<T> {
    void loadMore(PageCallback<T> callback);
    boolean isLoading();
    void setCallback(PageCallback<T> callback);
    int getTotal();
    
    public interface PageCallback<T>{
        void showRefreshed(ArrayList<T> items);
        void setFooterVisible(boolean isVisible);
        void appendItems(ArrayList<T> items);
        void setLoadingVisible(boolean isVisible);
        View getLoadingView();
        void clearItems();
    }
}
