/*
 * Loads pages of BaseEntity search results for a keyword through HctController.getVieInfos and
 * drives a paged list screen's loading, empty, reload and footer views. setCallback must be called
 * first: it stores the PageCallback and starts InitialLoadTask when nothing is cached, or else
 * replays the cached items. Each task fetches on a worker thread and reports a status code to
 * onItemLongClick on the main thread, which updates items, total and the views. onItemClick
 * replaces the cache with a refreshed page. The page counter advances only on success, and each
 * successful response's message is kept as the cursor that getCursor returns.
 */
package com.garbelor.greenservice.ui.list;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.ui.adapter2.ItemListener;
import com.garbelor.greenservice.ui.adapter2.PageData;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;

public class TextPagedLoader implements PageLoader<BaseEntity>, ItemListener<PageData<BaseEntity>> {
    private HctController service = null;

    private PageCallback<BaseEntity> pageView;
    /**
     * Items delivered so far, in arrival order. Its size is the offset handed to LoadMoreTask and
     * the value loadMore compares with total.
     */
    private ArrayList<BaseEntity> items = new ArrayList<BaseEntity>();
    /**
     * Set by loadMore and cleared when status 1 or 2 is handled or a refreshed page arrives;
     * reported through isLoading.
     */
    private boolean loadingMore;
    /**
     * Expected result count, written by the tasks on the worker thread. It is replaced by the
     * cached item count when an empty page arrives, which stops loadMore.
     */
    private int total;
    /**
     * Number of the last page fetched successfully; requests are numbered from 1.
     */
    private int pagesLoaded;
    private Activity activity;
    private View rootView;
    private String keyword = "";
    /**
     * Starts as the value passed in and is replaced by the message of each successful response.
     */
    private String cursor;

    public TextPagedLoader(Activity activity, View rootView, String keyword,String cursor) {
        service = new HctController(activity);
        this.activity = activity;
        this.rootView = rootView;
        this.keyword = keyword;
        this.cursor = cursor;
    }

    @Override
    public boolean isLoading() {
        return this.loadingMore;
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public void onItemClick(int status, PageData<BaseEntity> result) {
        switch (status) {
            // 2: a new page arrived, 4: reload
            case 2:
                // A refresh replaces everything: the cache and the callback's items are emptied
                // first. An empty page here therefore sets total to 0, which makes loadMore return
                // until items come in.
                items.clear();
                this.pageView.clearItems();
                loadingMore = false;
                if (total == 0) {
                    total = result.total;
                }
                if (result.items == null) {
                    pageView.setFooterVisible(false);
                    return;
                }
                if (result.items.size() == 0) {
                    total = items.size();
                    pageView.setFooterVisible(false);
                    return;
                }
                items.addAll(result.items);
                pageView.showRefreshed(result.items);
                break;
            case 4:
                pageView.showRefreshed(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void setCallback(PageCallback<BaseEntity> view) {
        // Only an empty cache triggers a network load and stores the callback. With cached items
        // the new callback just receives them, and the stored pageView is left as it was.
        if (this.items.isEmpty()) {
            // Each layout is looked up and changed only if rootView contains it.
            if (rootView.findViewById(R.id.lyt_default_list_load) != null) {
                rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
            }
            if (rootView.findViewById(R.id.lyt_default_list_empty) != null) {
                rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
            }
            this.pageView = view;
            new InitialLoadTask(this).execute();
        } else {
            // Assume it already has items.
            view.appendItems(this.items);
        }
    }

    @Override
    public void onItemLongClick(int status, PageData<BaseEntity> result) {
        // 1: first page loaded, 2: next page loaded, 3: first page failed, 4: next page failed
        switch (status) {
            case 1:
                // fetchFirstPage set total from the response count before this callback runs. A
                // count below 1 therefore shows the empty layout and hides the footer, list,
                // loading and reload views.
                if (total < 1) {
                    this.loadingMore = false;
                    pageView.setFooterVisible(false);
                    rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
                    rootView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
                    rootView.findViewById(R.id.lst_default_list).setVisibility(View.GONE);
                    rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.VISIBLE);
                    return;
                } else {
                    rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
                    rootView.findViewById(R.id.lst_default_list).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
                    rootView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
                }
                this.loadingMore = false;
                if (total == 0) {
                    total = result.total;
                }
                // An empty first page with a positive count sets total to the cached item count.
                // loadMore, which also returns on an empty cache, then stays idle.
                if (result.items.size() == 0) {
                    total = items.size();
                    pageView.setFooterVisible(false);
                    return;
                }
                items.addAll(result.items);
                pageView.appendItems(result.items);
                break;
            case 2:
                this.loadingMore = false;
                if (total == 0) {
                    total = result.total;
                }
                if (result.items == null) {
                    pageView.setFooterVisible(false);
                    return;
                }
                // An empty next page ends paging. With 40 results cached, total becomes 40, and
                // loadMore's size check then returns.
                if (result.items.size() == 0) {
                    total = items.size();
                    pageView.setFooterVisible(false);
                    return;
                }
                items.addAll(result.items);
                pageView.appendItems(result.items);
                break;
            case 3:
                rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
                // The retry button's listener is set again on each failure. A click shows the
                // loading layout and starts a fresh InitialLoadTask for the same keyword.
                final View reloadView = rootView.findViewById(R.id.lyt_default_list_reload);
                reloadView.setVisibility(View.VISIBLE);
                ((Button) reloadView.findViewById(R.id.btn_default_list_reload)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);
                        new InitialLoadTask(TextPagedLoader.this).execute();
                    }
                });
                break;
            case 4:
                // A failed next page swaps the footer for the loading view's retry button. Because
                // pagesLoaded did not advance, a retry asks for the same page number.
                pageView.setFooterVisible(false);
                pageView.setLoadingVisible(true);
                Button btn = (Button) pageView.getLoadingView().findViewById(R.id.btn_reloading);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageView.setFooterVisible(true);
                        pageView.setLoadingVisible(false);
                        new LoadMoreTask(TextPagedLoader.this).execute(items.size());
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void loadMore(PageCallback<BaseEntity> pageView) {
        // Nothing is requested when every expected result is held or nothing is held yet, e.g. 20
        // of 20 results, or before the first page arrives.
        if(items.size() >= total || items.size() == 0){
            return;
        }
        // The footer is shown through the callback stored by setCallback, before the one passed in
        // replaces it.
        this.pageView.setFooterVisible(true);
        this.loadingMore = true;
        this.pageView = pageView;
        new LoadMoreTask(this).execute(items.size());
    }

    /**
     * AsyncTask that loads the first page of items.
     */
    private class InitialLoadTask extends AsyncTask<Void, Void, PageData<BaseEntity>> {

        private ItemListener<PageData<BaseEntity>> listener;

        private InitialLoadTask(ItemListener<PageData<BaseEntity>> listener) {
            this.listener = listener;
        }

        @Override
        protected PageData<BaseEntity> doInBackground(Void... args) {
            return fetchFirstPage(args);
        }

        @Override
        protected void onPostExecute(PageData<BaseEntity> result) {
            deliverResult(result);
        }

        protected PageData<BaseEntity> fetchFirstPage(Void... args) {
            try {
                // The first request always asks for page "1". Resetting the counter here lets a
                // retry after status 3 begin again from the first page.
                pagesLoaded = 1;
                ResultHolder result = new ResultHolder();
                result = service.getVieInfos(keyword,String.valueOf(pagesLoaded));
                // status 2 carries a page of items
                if(result.status == 2){
					// Stores the response message as the cursor before the items are handed on, so
					// getCursor reflects the latest successful request.
					cursor = result.message;
                    total = result.count;

                    @SuppressWarnings("unchecked")
                    ArrayList<BaseEntity> items = (ArrayList<BaseEntity>)result.extra;
                    PageData<BaseEntity> pageData = new PageData<BaseEntity>();
                    pageData.total = total;
                    pageData.items = items;
                    return pageData;
                }else{
                    return null;
                }
            } catch (Exception e) {
                // Any exception becomes a null result, which deliverResult reports as status 3.
                e.printStackTrace();
                return null;
            }
        }

        protected void deliverResult(PageData<BaseEntity> result) {
            if (result == null) {
                listener.onItemLongClick(3, result);
            } else {
                listener.onItemLongClick(1, result);
            }
        }
    }

    /**
     * AsyncTask to load the next page of items.
     */
    private class LoadMoreTask extends AsyncTask<Integer, Void, PageData<BaseEntity>> {

        private ItemListener<PageData<BaseEntity>> listener;

        private LoadMoreTask(ItemListener<PageData<BaseEntity>> listener) {
            this.listener = listener;
        }

        @Override
        protected PageData<BaseEntity> doInBackground(Integer... params) {
            return fetchPage(params);
        }

        @Override
        protected void onPostExecute(PageData<BaseEntity> result) {
            deliverResult(result);
        }

        protected PageData<BaseEntity> fetchPage(Integer... offset) {
            try {
                // Advanced only after a successful page, so the first call after page 1 asks for "2",
                // and a retry asks for the same page again.
                int page = pagesLoaded + 1;
                ResultHolder result = new ResultHolder();
                result = service.getVieInfos(keyword,String.valueOf(page));
                if(result.status == 2){
                    pagesLoaded = page;
                    cursor = result.message;
                    @SuppressWarnings("unchecked")
                    ArrayList<BaseEntity> items = (ArrayList<BaseEntity>)result.extra;
                    PageData<BaseEntity> pageData = new PageData<BaseEntity>();
                    // A count equal to Integer.MAX_VALUE leaves total unchanged; any other count
                    // replaces it, e.g. 55 sets total to 55.
                    if(result.count < Integer.MAX_VALUE)
                        total = result.count;
                    pageData.total = total;
                    pageData.items = items;
                    return pageData;
                }else{
                    return null;
                }
            } catch (Exception e) {
                // Exceptions and statuses other than 2 both yield null, which is reported as
                // status 4 so the retry button appears.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * onPostExecute calls this on the main thread: null maps to status 4, anything else to 2.
         */
        protected void deliverResult(PageData<BaseEntity> result) {
            if (result == null) {
                listener.onItemLongClick(4, result);
            } else {
                listener.onItemLongClick(2, result);
            }
        }
    }

    /**
     * Returns the message from the most recent successful response, or the constructor's value
     * before any response has succeeded.
     */
    public String getCursor() {
        return cursor;
    }
}
