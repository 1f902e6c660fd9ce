/*
 * Drives a paged list of study material fetched through HctController.getNewStudyDataList, caching
 * the received items and the server-reported total so that a PageCallback can be filled or
 * extended. setCallback starts InitialLoadTask when nothing is cached, and loadMore starts
 * LoadMoreTask while fewer items are cached than the total. Each task runs the request off the
 * main thread and hands a PageData, or null, back to onItemLongClick with a result code. That
 * handler toggles the load, reload, empty and list views under rootView and appends items. On
 * failure it installs retry buttons. The total field is written on the background thread before
 * onPostExecute, so the handler reads the fresh value.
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

/**
 * 学习资料列表
 *
 */
public class DefaultListLoader implements PageLoader<BaseEntity>, ItemListener<PageData<BaseEntity>> {

    /**
     * This loader is also the listener for its own tasks, so their results reach onItemLongClick on
     * the main thread.
     */
    private HctController client = null;

    /**
     * Target for appended or refreshed rows. Only setCallback, when it starts a load, and loadMore
     * replace it, so a callback handed over while items are cached is filled once but not kept.
     */
    private PageLoader.PageCallback<BaseEntity> listView;
    /**
     * Every item delivered so far, in arrival order. Its size is the offset given to LoadMoreTask,
     * and comparing it with total decides whether loadMore fetches again.
     */
    private ArrayList<BaseEntity> items = new ArrayList<BaseEntity>();
    /**
     * Count reported by the server. When a page arrives empty it is cut to items.size(): with
     * total 50 and 20 cached it becomes 20, so loadMore's 20 < 20 test stops paging.
     */
    private int total;
    /**
     * Reset to 1 by each initial load and incremented by each load-more request.
     */
    private int requestCount;
    /**
     * Set when loadMore starts a request, cleared by the result handlers; isLoading exposes it.
     */
    private boolean loading;

    private View rootView;
    private Activity activity;

    /**
     * rootView must contain the lyt_default_list_* layouts and lst_default_list that the handlers
     * look up.
     */
    public DefaultListLoader(Activity context, View view) {
        client = new HctController(context);
        activity = context;
        rootView = view;
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public void onItemClick(int code, PageData<BaseEntity> data) {

        // Code 2 replaces the list with a fresh page; code 4 passes null to showRefreshed to end a
        // refresh without data.
        switch (code) {
            case 2:
                // Both the cache and the displayed rows are cleared before the page is checked, so
                // a null or empty page leaves an empty list.
                items.clear();
                listView.clearItems();
                loading = false;
                // total keeps its earlier value unless it is still zero.
                if (total == 0) {
                    total = data.total;
                }
                if (data.items == null) {
                    listView.setFooterVisible(false);
                    return;
                }
                if (data.items.size() == 0) {
                    total = items.size();
                    listView.setFooterVisible(false);
                    return;
                }
                items.addAll(data.items);
                listView.showRefreshed(data.items);
                break;
            case 4:
                listView.showRefreshed(null);
                break;
        }

    }

    @Override
    public void setCallback(PageCallback<BaseEntity> callback) {
        // An empty cache means no page has been kept yet, so a first load runs; otherwise the
        // cached rows are replayed into the given callback with no request.
        if (items.isEmpty()) {
            // Each view is looked up twice, and a missing view is skipped instead of throwing a
            // NullPointerException.
            if (rootView.findViewById(R.id.lyt_default_list_load) != null) {
                rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
            }
            if (rootView.findViewById(R.id.lyt_default_list_empty) != null) {
                rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
            }
            listView = callback;
            // The loader passes itself so the task's result comes back to onItemLongClick.
            new InitialLoadTask(this).execute();
        } else {
            callback.appendItems(items);
        }
    }

    // 1: 首次加载成功, 2: 加载更多成功, 3: 首次加载失败, 4: 加载更多失败
    @Override
    public void onItemLongClick(int code, PageData<BaseEntity> data) {
        switch (code) {
            case 1:

                // InitialLoadTask has already stored the server count in total before this runs,
                // so a count below 1 shows only the empty layout and hides the list, spinner and
                // reload views.
                if (total < 1) {
                    loading = false;
                    listView.setFooterVisible(false);
                    rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
                    rootView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
                    rootView.findViewById(R.id.lst_default_list).setVisibility(View.GONE);
                    rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.VISIBLE);
                    return;
                }
                rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
                rootView.findViewById(R.id.lst_default_list).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
                rootView.findViewById(R.id.lyt_default_list_reload).setVisibility(View.GONE);
                loading = false;
                if (total == 0) {
                    total = data.total;
                }
                // A null or empty first page sets total to the cached size, normally 0, so
                // loadMore never fires.
                if (data.items == null || data.items.size() == 0) {
                    total = items.size();
                    listView.setFooterVisible(false);
                    return;
                }
                items.addAll(data.items);
                listView.appendItems(data.items);
                break;
            case 2:
                // loading is cleared first so isLoading reports idle whichever branch returns
                // below.
                loading = false;
                if (total == 0) {
                    total = data.total;
                }
                // A null page hides the footer but, unlike an empty page, leaves total unchanged.
                if (data.items == null) {
                    listView.setFooterVisible(false);
                    return;
                }
                if (data.items.size() == 0) {
                    total = items.size();
                    listView.setFooterVisible(false);
                    return;
                }
                items.addAll(data.items);
                listView.appendItems(data.items);
                break;
            case 3:
                // A failed first load swaps the spinner for the reload layout; its button listener
                // is set again on each failure and restarts InitialLoadTask.
                rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.GONE);
                final View reloadView = rootView.findViewById(R.id.lyt_default_list_reload);
                reloadView.setVisibility(View.VISIBLE);
                Button btnReload;
                btnReload = (Button) reloadView.findViewById(R.id.btn_default_list_reload);
                btnReload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);
                        new InitialLoadTask(DefaultListLoader.this).execute();
                    }
                });
                break;
            case 4:
                // A failed page hides the footer and shows the callback's loading view, whose
                // btn_reloading retries from the current cached size.
                listView.setFooterVisible(false);
                listView.setLoadingVisible(true);
                Button btnReloading = (Button) listView.getLoadingView().findViewById(R.id.btn_reloading);
                btnReloading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listView.setFooterVisible(true);
                        listView.setLoadingVisible(false);
                        new LoadMoreTask(DefaultListLoader.this)
                                .execute(items.size());
                    }
                });
                break;

        }

    }

    @Override
    public void loadMore(PageCallback<BaseEntity> callback) {

        // Paging needs at least one cached item and fewer than total: 20 of 50 cached starts a
        // request at offset 20, while 0 cached or 50 of 50 does nothing.
        if (items.size() < total && items.size() != 0) {

            // The footer is shown on the callback held before this call; the new callback then
            // receives the result.
            listView.setFooterVisible(true);
            loading = true;
            listView = callback;
            new LoadMoreTask(this).execute(items.size());
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    private class LoadMoreTask extends AsyncTask<Integer, Void, PageData<BaseEntity>> {

        private ItemListener<PageData<BaseEntity>> callback;

        private LoadMoreTask(ItemListener<PageData<BaseEntity>> callback) {
            this.callback = callback;
        }

        @Override
        protected PageData<BaseEntity> doInBackground(Integer... args) {
            try {
                requestCount++;
                ResultHolder rh = new ResultHolder();
                rh = client.getNewStudyDataList();
                // 2: 请求成功
                if (rh.status == 2) {
                    // rh.extra is cast to ArrayList; if it holds another type the
                    // ClassCastException is caught below and treated as failure.
                    ArrayList<BaseEntity> currentItems = (ArrayList<BaseEntity>) rh.extra;
                    PageData<BaseEntity> result = new PageData<BaseEntity>();
                    // Any count except Integer.MAX_VALUE replaces total, so the returned page
                    // carries the latest server figure.
                    if (rh.count < Integer.MAX_VALUE) {
                        total = rh.count;
                    }
                    result.total = total;
                    result.items = currentItems;
                    return result;
                } else {
                    // Any status other than 2, or an exception, yields null, which onPostExecute
                    // turns into code 4.
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(PageData<BaseEntity> result) {
            if (result == null) {
                callback.onItemLongClick(4, result);
            } else {
                callback.onItemLongClick(2, result);
            }
        }
    }

    private class InitialLoadTask extends AsyncTask<Void, Void, PageData<BaseEntity>> {

        private ItemListener<PageData<BaseEntity>> callback;

        private InitialLoadTask(ItemListener<PageData<BaseEntity>> callback) {
            this.callback = callback;
        }

        @Override
        protected PageData<BaseEntity> doInBackground(Void... args) {
            try {
                requestCount = 1;
                ResultHolder rh = new ResultHolder();

                rh = client.getNewStudyDataList();
                // 2: 请求成功
                if (rh.status == 2) {
                    // total is set here, before onPostExecute, which is why case 1 can test it
                    // directly.
                    total = rh.count;
                    ArrayList<BaseEntity> currentItems = (ArrayList<BaseEntity>) rh.extra;
                    PageData<BaseEntity> result = new PageData<BaseEntity>();
                    result.total = total;
                    result.items = currentItems;
                    return result;
                } else {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(PageData<BaseEntity> result) {
            if (result == null) {
                callback.onItemLongClick(3, result);
            } else {
                callback.onItemLongClick(1, result);
            }
        }
    }

}
