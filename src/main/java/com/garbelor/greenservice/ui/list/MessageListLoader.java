/*
 * Drives the paged list of recent messages. The first load asks HctController.getRecentMessages
 * and, when that reports failure or throws, falls back to messages stored through MessagesDao.
 * Items and the total are cached so that a PageCallback can be filled or extended. setCallback
 * starts InitialLoadTask when nothing is cached, and loadMore starts LoadMoreTask while fewer
 * items are cached than the total. Both tasks report back to onItemLongClick with a result code,
 * where views under rootView are toggled and retry buttons installed. The total field is written
 * on the background thread before onPostExecute reads it.
 */
package com.garbelor.greenservice.ui.list;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.database.MessagesDao;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.MessagesListEntity;
import com.garbelor.greenservice.ui.adapter2.ItemListener;
import com.garbelor.greenservice.ui.adapter2.PageData;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 *
 */
public class MessageListLoader implements PageLoader<BaseEntity>, ItemListener<PageData<BaseEntity>> {

    /**
     * This loader is also the ItemListener its own tasks report to, so every background result
     * comes back through onItemLongClick on the main thread.
     */
    private HctController client = null;

    /**
     * Target for appended or refreshed rows. Only setCallback, when it starts a load, and loadMore
     * replace it.
     */
    private PageLoader.PageCallback<BaseEntity> listView;
    /**
     * Messages delivered so far, in arrival order. Its size is the offset given to LoadMoreTask,
     * and comparing it with total gates paging.
     */
    private ArrayList<BaseEntity> items = new ArrayList<BaseEntity>();
    /**
     * Count from the server or the local list. An empty page cuts it to items.size(): 30 total
     * with 10 cached becomes 10 and paging stops.
     */
    private int total;
    /**
     * Reset to 1 by each initial load and incremented by each load-more request.
     */
    private int requestCount;
    /**
     * Set when loadMore starts a request, cleared by the result handlers.
     */
    private boolean loading;

    private View rootView;
    /**
     * Kept as the context for MessagesDao in the local fallback.
     */
    private Activity activity;

    public MessageListLoader(Activity context, View view) {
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

        // Code 2 replaces the list with a fresh page; code 4 ends a refresh with no data.
        switch (code) {
            case 2:
                // The cache and the shown rows are cleared before the page is checked, so a null
                // or empty page leaves the list empty.
                items.clear();
                listView.clearItems();
                loading = false;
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
        // With nothing cached a first load runs; otherwise the cached messages are replayed into
        // the given callback without a request.
        if (items.isEmpty()) {
            // A missing view is skipped rather than dereferenced.
            if (rootView.findViewById(R.id.lyt_default_list_load) != null) {
                rootView.findViewById(R.id.lyt_default_list_load).setVisibility(View.VISIBLE);
            }
            if (rootView.findViewById(R.id.lyt_default_list_empty) != null) {
                rootView.findViewById(R.id.lyt_default_list_empty).setVisibility(View.GONE);
            }
            listView = callback;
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

                // total already holds the server or local count set in the background, so below 1
                // only the empty layout stays visible.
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
                // An empty first page sets total to the cached size so loadMore never fires.
                if (data.items.size() == 0) {
                    total = items.size();
                    listView.setFooterVisible(false);
                    return;
                }
                items.addAll(data.items);
                listView.appendItems(data.items);
                break;
            case 2:
                // loading is cleared first so every branch below leaves isLoading false.
                loading = false;
                if (total == 0) {
                    total = data.total;
                }
                // A null page hides the footer but keeps total; an empty one also shrinks total to
                // stop paging.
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
                // A failed first load, which here means both the server and the local store gave
                // nothing, shows the reload layout; its button restarts InitialLoadTask.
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
                        new InitialLoadTask(MessageListLoader.this).execute();
                    }
                });
                break;
            case 4:
                // A failed page shows the callback's loading view; its btn_reloading retries from
                // the current cached size.
                listView.setFooterVisible(false);
                listView.setLoadingVisible(true);
                Button btnReloading = (Button) listView.getLoadingView().findViewById(R.id.btn_reloading);
                btnReloading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listView.setFooterVisible(true);
                        listView.setLoadingVisible(false);
                        new LoadMoreTask(MessageListLoader.this)
                                .execute(items.size());
                    }
                });
                break;

        }

    }

    @Override
    public void loadMore(PageCallback<BaseEntity> callback) {

        // Requires at least one cached message and fewer than total: 10 of 30 requests from offset
        // 10, while 30 of 30 does nothing.
        if (items.size() < total && items.size() != 0) {

            // The footer is shown on the callback held before this call; the new callback receives
            // the result.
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
                // Load-more has no local fallback; a failure or exception yields null and so code
                // 4.
                rh = client.getRecentMessages();
                // 2: 请求成功
                if (rh.status == 2) {
                    ArrayList<BaseEntity> currentItems = (ArrayList<BaseEntity>) rh.extra;
                    PageData<BaseEntity> result = new PageData<BaseEntity>();
                    // Any count except Integer.MAX_VALUE replaces total.
                    if (rh.count < Integer.MAX_VALUE) {
                        total = rh.count;
                    }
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

        /**
         * Builds a first page from locally stored messages, reusing the DAO's list object as the
         * page's items.
         */
        private PageData<BaseEntity> loadLocalMessages() {

            // MessagesDao is created with the activity as its context.
            List<MessagesListEntity.MessagesEntity> currentItems = new MessagesDao(activity).queryRecentList();
            ResultHolder rh = new ResultHolder();
            rh.extra = currentItems;
            rh.count = currentItems.size();

            ArrayList<BaseEntity> newCurrentItems = (ArrayList<BaseEntity>) rh.extra;
            PageData<BaseEntity> newResult = new PageData<BaseEntity>();
            // Only a non-empty local list becomes a page and sets total to its size. An empty one
            // returns null, so onPostExecute reports code 3 and the reload button appears instead
            // of the empty layout.
            if (currentItems != null && currentItems.size() > 0) {
                total = rh.count;
                newResult.total = total;
                newResult.items = newCurrentItems;
                return newResult;
            }

            return null;
        }

        @Override
        protected PageData<BaseEntity> doInBackground(Void... args) {
            try {
                requestCount = 1;
                ResultHolder rh = new ResultHolder();

                // The server is asked first, and local data is read only when it fails.
                rh = client.getRecentMessages();
                // 2: 请求成功，否则读取本地消息
                if (rh.status == 2) {
                    // total is set before onPostExecute, so case 1 can test it directly.
                    total = rh.count;
                    ArrayList<BaseEntity> currentItems = (ArrayList<BaseEntity>) rh.extra;
                    PageData<BaseEntity> result = new PageData<BaseEntity>();
                    result.total = total;
                    result.items = currentItems;
                    return result;
                } else {
                    return loadLocalMessages();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // An exception from the request or the cast also falls back to the local messages.
                return loadLocalMessages();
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
