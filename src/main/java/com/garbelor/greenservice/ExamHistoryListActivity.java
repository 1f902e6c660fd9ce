/*
 * Shows a list of the signed-in person's exam papers. A worker thread builds that list from the
 * papers cached in ExamDao, followed by the person's records from HctController. loadData starts
 * the thread and a Handler on the calling thread. The Handler fills the shared papers list,
 * notifies the adapter, hides the loading view and stops the list's refresh or load-more
 * indicator. initList builds the list view and adapter and starts the first load with the loading
 * view shown, while onRefresh and onLoadMore reload with page reset or advanced. A
 * "fresh_history_data_action" broadcast rebuilds the list through initList; onCreate registers
 * that receiver and onDestroy unregisters it.
 */
package com.garbelor.greenservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbelor.greenservice.dao.ExamDao;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.examine.PaperActivity;
import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.ui.adapter.ExamHistoryAdapter;
import com.garbelor.greenservice.utils.LoginResultStore;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.taptwo.android.widget.MyXListView;

/**
 * Lists the signed-in person's exam papers, merging locally cached papers with the server's
 * records. The onRefresh() and onLoadMore() callbacks are the MyXListView.IXListViewListener.
 */
public class ExamHistoryListActivity extends BaseActivity implements MyXListView.IXListViewListener {
    /**
     * Created and registered in onCreate, and kept so onDestroy can unregister the same instance.
     */
    private ExamHistoryListActivity.ExamHistoryReceiver receiver;
    private MyXListView listView;
    private ExamHistoryAdapter adapter;
    /**
     * Starts at 1. onRefresh() resets it to 1 and onLoadMore() increments it. The handler treats page 1 as a fresh
     * list and later pages as appends.
     */
    private int page = 1;
    /**
     * The same list is handed to the adapter in initList. The handler clears and appends to it in
     * place and follows each change with notifyDataSetChanged.
     */
    private List<ExamPaperEntity> papers = new ArrayList();

    class ExamHistoryReceiver extends BroadcastReceiver {
        ExamHistoryReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, so the rebuild and the new load start there with
            // the loading view shown.
            ExamHistoryListActivity.this.initList();
        }
    }

    /**
     * Message 2 carries the merged list and message 0 means nothing at all could be loaded. The
     * Handler is bound to the thread calling loadData, which is the main thread for every caller
     * here, so the list and views change only there.
     */
    private void loadData(final View loadingView, boolean showLoading) {
        final Handler handler = new Handler() {
            public void dispatchMessage(Message message) {
                switch (message.what) {
                    case 0:
                        // With nothing loaded on page 1 the list is emptied. On a later page the
                        // old rows stay and control falls through to the break.
                        if (page == 1) {
                            papers.clear();
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    case 1:
                    default:
                        break;
                    case 2:
                        List result = (List) message.obj;
                        if (result != null && !result.isEmpty()) {
                            // Example: page 1 with 12 records clears the old rows and adds the 12,
                            // and since 12 is under 20 it turns pull-to-load off.
                            if (page <= 1) {
                                papers.clear();
                            }

                            papers.addAll(result);
                            // A short page means there is nothing more to load
                            if (result.size() < 20) {
                                listView.setPullLoadEnable(false);
                            }
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }

                // Reached for every message code, so the loading view and the pull indicator are
                // reset after a failure too.
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // page is read when the message arrives, so it picks the indicator for whichever
                // refresh or load-more set page last.
                if (page == 1) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                }

                super.dispatchMessage(message);
            }
        };
        if (showLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }

        (new Thread() {
            public void run() {
                // Locally cached papers first, then the records from the server
                ArrayList records = new ArrayList();
                // The same personId keys both the cache query and the server request.
                LoginResultEntity loginResultEntity = LoginResultStore.getLoginResult(ExamHistoryListActivity.this);
                List<ExamPaperEntity> cached = new ExamDao(ExamHistoryListActivity.this).listPapersByPersonId(loginResultEntity.personId);
                if (cached != null && !cached.isEmpty()) {
                    records.addAll(cached);
                }
                HctController hctController = new HctController(ExamHistoryListActivity.this);
                try {
                    // If this call throws, the cached papers gathered above are still shown;
                    // message 0 is sent only when there are none.
                    List<ExamPaperEntity> extra = (List<ExamPaperEntity>) hctController.getPersonExamRecords(loginResultEntity.personId).extra;
                    if (extra != null && !extra.isEmpty()) {
                        records.addAll(extra);
                    }
                    // When the server's extra is null or empty, the merged list holds only the
                    // cached papers, and it may be empty.
                    handler.sendMessage(handler.obtainMessage(2, records));
                } catch (Exception e) {
                    if (!records.isEmpty()) {
                        handler.sendMessage(handler.obtainMessage(2, records));
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Called from onCreate and again on each history broadcast. Each call replaces the listener,
     * adapter and click handler and starts a fresh load. Pull-to-refresh and pull-to-load both
     * start disabled.
     */
    private void initList() {
        final View content = this.findViewById(R.id.lyt_default_content);
        this.listView = (MyXListView)content.findViewById(R.id.lst_default_list);
        this.listView.setPullRefreshEnable(false);
        this.listView.setPullLoadEnable(false);
        this.listView.setXListViewListener(this);
        this.adapter = new ExamHistoryAdapter(this, this.papers, this.listView);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
                // The list header takes the first position
                final ExamPaperEntity paperEntity = (ExamPaperEntity)ExamHistoryListActivity.this.papers.get(position - 1);
                // Only papers of TYPE_CACHE open PaperActivity, with the paper as the serializable
                // "PagerEntity" extra.
                if (paperEntity.paperType == ExamPaperEntity.PAPER_TYPE.TYPE_CACHE) {
                    Intent intent = new Intent(ExamHistoryListActivity.this, PaperActivity.class);
                    intent.putExtra("PagerEntity", (Serializable)ExamHistoryListActivity.this.papers.get(position - 1));
                    ExamHistoryListActivity.this.startActivity(intent);
                } else {
                    int isPass = paperEntity.isPass;
                }

            }
        });
        this.loadData(content.findViewById(R.id.lyt_default_list_load), true);
    }

    private void initTitleBar() {
        ((TextView) this.findViewById(R.id.tv_title)).setText(this.getString(R.string.exam_history_title));
        ((ImageButton) this.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ExamHistoryListActivity.this.finish();
            }
        });
    }

    /**
     * Returns the same loading view that initList passes. Refresh and load-more pass showLoading
     * false, so this view is only hidden when their load ends.
     */
    private View getLoadingView() {
        return this.findViewById(R.id.lyt_default_content).findViewById(R.id.lyt_default_list_load);
    }

    private void registerHistoryReceiver() {
        this.receiver = new ExamHistoryListActivity.ExamHistoryReceiver();
        // Any sender of this action string makes the list rebuild and reload.
        IntentFilter filter = new IntentFilter("fresh_history_data_action");
        this.registerReceiver(this.receiver, filter);
    }

    @Override
    public void onRefresh() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stamps the time of this pull with the device clock, in the form yyyy-MM-dd HH:mm:ss.
        this.listView.setRefreshTime(format.format(new Date()));
        this.page = 1;
        this.loadData(this.getLoadingView(), false);
    }

    @Override
    public void onLoadMore() {
        // A page above 1 makes the handler append the result and call stopLoadMore instead of
        // stopRefresh.
        ++this.page;
        this.loadData(this.getLoadingView(), false);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_study_list);
        this.applyBackground();
        // Registered before the list is built, and removed again in onDestroy.
        this.registerHistoryReceiver();
        this.initTitleBar();
        this.initList();
    }

    protected void onDestroy() {
        if (this.receiver != null) {
            // The null check covers an onCreate that never reached registration.
            this.unregisterReceiver(this.receiver);
        }

        super.onDestroy();
    }




}
