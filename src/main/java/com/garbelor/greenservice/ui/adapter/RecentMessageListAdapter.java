/*
 * Shows a paged list of recent messages, with each row showing date, title and a read checkbox.
 * The constructor attaches the adapter to the ListView and registers FreshDataReceiver with the
 * activity for FRESH_MSG_DATA. Broadcasts from QueryMessageListAdapter then update the read state
 * of rows with the same id, and the owner must call unRegisterBroadCast to release the receiver.
 * Clicking an unread message first calls AppUtil.fetchAddPoints and marks it read in MessagesDao
 * on a worker thread. It then updates the row and opens MessageDetailActivity on the UI thread.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.MessageDetailActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.database.MessagesDao;
import com.garbelor.greenservice.model.BaseEntity;
import com.garbelor.greenservice.model.MessagesListEntity;
import com.garbelor.greenservice.ui.handler.RecentMessageListHandler;
import com.garbelor.greenservice.ui.adapter2.PageLoader;
import com.garbelor.greenservice.ui.adapter2.PagedListAdapter;
import com.garbelor.greenservice.utils.AppUtil;

public class RecentMessageListAdapter extends PagedListAdapter<BaseEntity> implements
        AdapterView.OnItemClickListener {
    private ListView mListView;
    private RecentMessageListHandler mHandler;
    private Activity mActivity;
    private View mConvertView;
    private FreshDataReceiver mDataReceiver;
    /**
     * The action shared with QueryMessageListAdapter, whose row clicks send the updated entity
     * under this action.
     */
    public static final String FRESH_MSG_DATA = "com.garbelor.greenservice.fresh_msg_data";

    public RecentMessageListAdapter(ListView listView, Activity activity, View convertView,
            int loadingViewResourceId, int reloadViewResourceId,
            PageLoader<BaseEntity> handler) {
        super(listView, activity, loadingViewResourceId, reloadViewResourceId, handler);
        mListView = listView;
        mActivity = activity;
        mConvertView = convertView;
        // The loader passed in must be a RecentMessageListHandler, because it is cast here.
        mHandler = (RecentMessageListHandler) handler;
        mListView.setAdapter(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setDivider(mActivity.getResources().getDrawable(R.drawable.ic_driver));
        
        mDataReceiver = new FreshDataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FRESH_MSG_DATA);
        // The receiver stays registered with the activity until unRegisterBroadCast is called.
        mActivity.registerReceiver(mDataReceiver, intentFilter);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MessagesListEntity.MessagesEntity entity = (MessagesListEntity.MessagesEntity) getItem(position);
        ViewCache vc;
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
    
    /**
     * Calling this when the receiver is not registered, for example a second time, makes Android's
     * unregisterReceiver throw IllegalArgumentException.
     */
    public void unRegisterBroadCast()
    {
        mActivity.unregisterReceiver(mDataReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Positions here map straight onto getData(), with no offset.
        final MessagesListEntity.MessagesEntity entity = (MessagesListEntity.MessagesEntity) getItem(position);
        // run is overridden, so no looper is started; the thread does the points call and the
        // database write off the UI thread.
        new HandlerThread("update_status") {
            @Override
            public void run() {
                // Points are requested only when a message goes from unread to read, so opening it
                // again adds no more points and skips the database write.
                if (entity.readStatus != 1) {
                    // 提交积分
                    AppUtil.fetchAddPoints(mActivity, 1, "",false);

                    entity.readStatus = 1;
                    MessagesDao dbMessageManager = new MessagesDao(mActivity);
                    dbMessageManager.markRead(entity);
                }
                // The list update and the activity start run on the UI thread after the worker's
                // steps finish.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        getData().set(position, entity);
                        RecentMessageListAdapter.this.notifyDataSetChanged();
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
     * Each view is looked up the first time it is needed and then cached on the row.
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
    
    /**
     * For a broadcast entity with a non-null id, copies its readStatus into every loaded message
     * with an equal id, then refreshes the list. A null id or missing extra changes nothing in the
     * data.
     */
    class FreshDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Object obj = intent.getSerializableExtra("msg");
                if (obj != null) {
                    MessagesListEntity.MessagesEntity msg = (MessagesListEntity.MessagesEntity) intent.getSerializableExtra("msg");
                    if (msg != null) {
                        for (int i = 0; i < getData().size(); i++) {
                            MessagesListEntity.MessagesEntity msgEn = (MessagesListEntity.MessagesEntity) getData().get(i);
                            if (msg.id != null && msg.id.equals(msgEn.id)) {
                                msgEn.readStatus = msg.readStatus;
                                getData().set(i, msgEn);
                            }
                        }
                        RecentMessageListAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        }

    }

}
