/*
 * Shows a paged, pull-to-refresh list of messages, with each row showing date, title and a read
 * checkbox. The constructor registers the adapter as the list's adapter and as its item-click,
 * scroll and refresh listener, so paging and refreshing run through the inherited PagedListAdapter
 * and QueryMessageListHandler. Clicking a row marks the message read in MessagesDao on a worker
 * thread. Back on the UI thread, it updates the list, broadcasts FRESH_MSG_DATA with the entity so
 * RecentMessageListAdapter can sync its copy, and opens MessageDetailActivity.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garbelor.greenservice.MessageDetailActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.database.MessagesDao;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.MessagesListEntity;
import com.garbelor.greenservice.ui.handler.QueryMessageListHandler;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PagedListAdapter;
import com.garbelor.greenservice.ui.widget.PullToRefreshListView;

public class QueryMessageListAdapter extends PagedListAdapter<BaseEntity> implements
        AdapterView.OnItemClickListener,PullToRefreshListView.OnRefreshListener {
    private PullToRefreshListView mListView;
    private QueryMessageListHandler mHandler;
    private Activity mActivity;
    private View mConvertView;

    public QueryMessageListAdapter(PullToRefreshListView listView, Activity activity,
            View convertView, int loadingViewResourceId, int reloadViewResourceId,
            PageLoader<BaseEntity> handler) {
        super(listView, activity, loadingViewResourceId, reloadViewResourceId, handler);
        mListView = listView;
        mActivity = activity;
        mConvertView = convertView;
        // The loader passed in must be a QueryMessageListHandler, because it is cast here and
        // later used for refreshTop.
        mHandler = (QueryMessageListHandler) handler;
        // The adapter attaches itself during construction, so the list is live as soon as the
        // constructor returns.
        mListView.setAdapter(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setOnRefreshListener(this);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The paged data must hold MessagesEntity objects, because each item is cast.
        final MessagesListEntity.MessagesEntity entity = (MessagesListEntity.MessagesEntity) getItem(position);
        final ViewCache vc;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_recent_message_lst, null);
            vc = new ViewCache(convertView);
            convertView.setTag(vc);
        } else {
            vc = (ViewCache) convertView.getTag();
        }
        vc.getDateTv().setText(entity.date);
        vc.getMsgTitleTv().setText(entity.msgTitle);
        // A readStatus of 0 leaves the box unchecked, and any other value checks it.
        if (entity.readStatus == 0) {
            vc.getReadedStatusCb().setChecked(false);
        } else {
            vc.getReadedStatusCb().setChecked(true);
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The click position is one higher than the index in getData(); the lookup and the set
        // below both subtract one.
        final MessagesListEntity.MessagesEntity entity = (MessagesListEntity.MessagesEntity) getItem(position - 1);
        // run is overridden, so this HandlerThread never starts a looper and acts as a plain
        // worker thread for the database write.
        new HandlerThread("update_status") {
            @Override
            public void run() {
                // readStatus is set to 1 in memory before the write, so if markRead throws, the
                // row still shows as read, and the UI step below still runs because the exception
                // is caught.
                try {
                    if (entity.readStatus != 1) {
                        entity.readStatus = 1;
                        MessagesDao dbMessageManager = new MessagesDao(mActivity);
                        dbMessageManager.markRead(entity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Changes to the list data and notifyDataSetChanged have to happen on the UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        getData().set(position - 1, entity);
                        QueryMessageListAdapter.this.notifyDataSetChanged();

                        // The broadcast is limited to this app's package and carries the updated
                        // entity under "msg", which is the key FreshDataReceiver reads.
                        Intent intentB = new Intent();
                        intentB.setAction(RecentMessageListAdapter.FRESH_MSG_DATA);
                        intentB.putExtra("msg", entity);
                        intentB.setPackage(mActivity.getPackageName());
                        mActivity.sendBroadcast(intentB);
                        
                        Intent intent = new Intent();
                        intent.setClass(mActivity, MessageDetailActivity.class);
                        intent.putExtra("MessagesEntity", entity);
                        mActivity.startActivity(intent);
                    }

                });
            }
        }.start();
    }
    
    /**
     * Each view is looked up the first time it is needed and then cached, so a recycled row
     * searches its layout at most once per view.
     */
    class ViewCache {
        private View baseView;
        private TextView date;
        private TextView msgTitle;
        private CheckBox readedStatusCb;

        public ViewCache(View baseView) {
            this.baseView = baseView;
        }

        public TextView getDateTv() {
            if (date == null) {
                date = (TextView) baseView.findViewById(R.id.tv_date);
            }
            return date;
        }

        public TextView getMsgTitleTv() {
            if (msgTitle == null) {
                msgTitle = (TextView) baseView.findViewById(R.id.tv_msg_title);
            }
            return msgTitle;
        }

        public CheckBox getReadedStatusCb() {
            if (readedStatusCb == null) {
                readedStatusCb = (CheckBox) baseView.findViewById(R.id.cb_message_readed_status);
            }
            return readedStatusCb;
        }
    }

    @Override
    public void onRefresh() {
        // Pulling down asks the handler to reload from the top, passing the current time in
        // milliseconds.
        mHandler.refreshTop(System.currentTimeMillis());
    }

}
