/*
 * Shows exam papers matching a module, a child type and a search key, which arrive as Intent
 * extras under "moduleId", "childtypeId" and "searchKey". initList reads those extras, connects a
 * MyXListView to an adapter over the shared papers list and calls loadData. loadData runs
 * HctController.getExamPagesByName on a worker thread and posts the ResultHolder to a Handler on
 * the main thread. That Handler replaces or appends rows and stops the matching pull indicator.
 * Tapping a row opens PaperActivity with that paper.
 */
package com.garbelor.greenservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.examine.PaperActivity;
import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.ui.adapter.ExamPaperAdapter2;
import com.garbelor.greenservice.utils.ResultHolder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.taptwo.android.widget.MyXListView;

public class ExamListActivity extends BaseActivity implements MyXListView.IXListViewListener {
    private MyXListView listView;
    private ExamPaperAdapter2 adapter;
    private String moduleId;
    private String childTypeId;
    private String searchKey;
    private int page = 1;
    /**
     * Given to ExamPaperAdapter2 in initList. It is changed only by the handler, and each change
     * is followed by notifyDataSetChanged.
     */
    private List<ExamPaperEntity> papers = new ArrayList();

    /**
     * Message 2 carries the ResultHolder and message 0 signals a failed request. Whatever the
     * code, the handler ends by hiding the loading view and showing the list.
     */
    private void loadData(final View loadingView, boolean showLoading) {
        final Handler handler = new Handler() {
            public void dispatchMessage(Message message) {
                switch(message.what) {
                    case 0:
                        // A failure on page 1 empties the list, while later pages keep their rows.
                        // Both cases fall through to the break.
                        if(ExamListActivity.this.page == 1) {
                            ExamListActivity.this.papers.clear();
                            ExamListActivity.this.adapter.notifyDataSetChanged();
                        }
                    case 1:
                    default:
                        break;
                    case 2:
                        ResultHolder result = (ResultHolder)message.obj;
                        // A null holder or a null extra leaves the rows untouched, but the loading
                        // view and indicator are still reset below.
                        if(result == null || result.extra == null) {
                            break;
                        }

                        List pageList = (List)result.extra;
                        if(pageList != null && pageList.size() > 0) {
                            // Page 1 replaces the rows and higher pages append. Example: page 2
                            // returning 7 papers appends them, and since 7 is under 20 it turns
                            // pull-to-load off.
                            if(ExamListActivity.this.page <= 1) {
                                ExamListActivity.this.papers.clear();
                            }

                            ExamListActivity.this.papers.addAll(pageList);
                            // A short page means there is nothing more to load
                            if(pageList.size() < 20) {
                                ExamListActivity.this.listView.setPullLoadEnable(false);
                            }
                        } else {
                            ExamListActivity.this.listView.setPullLoadEnable(false);
                        }

                        ExamListActivity.this.adapter.notifyDataSetChanged();
                        break;
                }

                loadingView.setVisibility(View.GONE);
                ExamListActivity.this.listView.setVisibility(View.VISIBLE);
                // page is read when the message arrives, so refresh ends with stopRefresh and
                // load-more with stopLoadMore.
                if(ExamListActivity.this.page == 1) {
                    ExamListActivity.this.listView.stopRefresh();
                } else {
                    ExamListActivity.this.listView.stopLoadMore();
                }

                super.dispatchMessage(message);
            }
        };
        if(showLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }

        (new Thread() {
            public void run() {
                HctController controller = new HctController(ExamListActivity.this);

                try {
                    // The worker thread reads the three filter fields, which initList sets before
                    // it calls loadData.
                    ResultHolder result = controller.getExamPagesByName(ExamListActivity.this.moduleId, ExamListActivity.this.childTypeId, ExamListActivity.this.searchKey);
                    handler.sendMessage(handler.obtainMessage(2, result));
                } catch (Exception e) {
                    // Any exception sends message 0, so the loading view is still hidden and an
                    // empty page 1 is shown.
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }

            }
        }).start();
    }

    private void initList() {
        // These keys match the extras that ExamSearchActivity puts. A missing extra leaves its
        // field null.
        this.moduleId = this.getIntent().getStringExtra("moduleId");
        this.childTypeId = this.getIntent().getStringExtra("childtypeId");
        this.searchKey = this.getIntent().getStringExtra("searchKey");
        final View content = this.findViewById(R.id.lyt_default_content);
        this.listView = (MyXListView)content.findViewById(R.id.lst_default_list);
        this.listView.setPullRefreshEnable(false);
        this.listView.setPullLoadEnable(false);
        this.listView.setXListViewListener(this);
        this.adapter = new ExamPaperAdapter2(this, this.papers, this.listView);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
                // The list header takes the first position
                Intent intent = new Intent(ExamListActivity.this, PaperActivity.class);
                // Uses the same "PagerEntity" key that ExamHistoryListActivity passes to
                // PaperActivity.
                intent.putExtra("PagerEntity", (Serializable)ExamListActivity.this.papers.get(position - 1));
                ExamListActivity.this.startActivity(intent);
            }
        });
        // Only this first load shows the loading view; refresh and load-more pass false.
        this.loadData(content.findViewById(R.id.lyt_default_list_load), true);
    }

    private void initTitleBar() {
        ((TextView)this.findViewById(R.id.tv_title)).setText(this.getString(R.string.exam_papers_title));
        ((ImageButton)this.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ExamListActivity.this.finish();
            }
        });
    }

    private View getLoadingView() {
        return this.findViewById(R.id.lyt_default_content).findViewById(R.id.lyt_default_list_load);
    }

    @Override
    public void onRefresh() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stamps the pull time with the device clock, in the form yyyy-MM-dd HH:mm:ss.
        this.listView.setRefreshTime(format.format(new Date()));
        // Going back to page 1 makes the handler replace the rows and call stopRefresh.
        this.page = 1;
        this.loadData(this.getLoadingView(), false);
    }

    @Override
    public void onLoadMore() {
        // Past page 1 the handler appends rows and calls stopLoadMore.
        ++this.page;
        this.loadData(this.getLoadingView(), false);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_study_list);
        this.applyBackground();
        this.initTitleBar();
        // initList runs after setContentView because it looks up views in that layout.
        this.initList();
        this.registerFinishReceiver();
    }
}
