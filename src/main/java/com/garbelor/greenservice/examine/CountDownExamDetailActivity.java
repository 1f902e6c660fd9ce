/*
 * Runs one sitting of an exam paper: it loads the paper's questions, pages through them one at a
 * time, and on exit can save the paper and its questions locally. onCreate reads the paper from
 * the "PagerEntity" extra, then loadPaperData fetches the questions on a worker thread, from
 * ExamDao for cached papers or HctController otherwise, and posts what 2 or 0 to a main-thread
 * Handler. On 2, handleExamList builds the ViewFlow pager with its ExamDetailAdapter and wires the
 * prev/next buttons; on 0 a reload panel reruns the load. The adapter is the shared state: the
 * page-switch callback and the prev/next buttons read and set its position, and the review screen
 * and the save path take its question list. Back and the title back button both go through
 * confirmExit, which ends the screen with broadcasts whichever way the user leaves.
 */
package com.garbelor.greenservice.examine;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.BaseActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.ExamDao;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.ui.adapter.ExamDetailAdapter;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.taptwo.android.widget.ViewFlow;

public class CountDownExamDetailActivity extends BaseActivity {

    /**
     * Paper being sat, taken from the launching Intent; the save path stamps its createTime and
     * personId before storing it.
     */
    private ExamPaperEntity paperEntity;
    /**
     * viewFlow and adapter stay null until questions load; the submit and save buttons check
     * adapter for that reason, and initViewFlow uses viewFlow so it runs only once.
     */
    private ViewFlow viewFlow = null;
    private ExamDetailAdapter adapter = null;

    /**
     * Shows the time-out toast for any message it receives, without looking at what.
     */
    final Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(CountDownExamDetailActivity.this, getString(R.string.time_out_hint), Toast.LENGTH_SHORT).show();
        }

    };

    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.train_examine));

        ImageButton back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        Button refresh = (Button) findViewById(R.id.btn_right);
        refresh.setText(getString(R.string.exam_submit));
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Before questions load there is nothing to review, so the click does nothing.
                if (adapter == null) return;;

                Intent intent = new Intent(CountDownExamDetailActivity.this, SeeNotYetActivity.class);
                // The question list goes to SeeNotYetActivity through a static field on
                // HctApplication, while the paper itself travels as the "PagerEntity" extra.
                HctApplication.examSubsPrimary = adapter.getEntities();
                intent.putExtra("PagerEntity", paperEntity);
                // Request code 5 is the one onActivityResult checks to jump to the page the review
                // screen returns.
                startActivityForResult(intent, 5);
            }
        });
    }

    /**
     * Runs on the main thread after a successful load; a null or empty list shows a hint and
     * closes the screen, otherwise the pager and navigation buttons are set up.
     */
    private void handleExamList(List<ExamSubEntity> subs) {
        if (subs == null || subs.size() <= 0) {
            Toast.makeText(CountDownExamDetailActivity.this, getString(R.string.empty_exam_hint), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        this.initViewFlow(subs);
        this.initNavigationButtons();
    }

    private void loadPaper() {
        this.loadPaperData();
    }

    private void initViewFlow(List<ExamSubEntity> subs) {
        // A reload after an earlier success must not build a second adapter, so later calls return
        // at once.
        if (viewFlow != null) return;

        viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        viewFlow.setEnableScroll(false);
        viewFlow.setbResetFoucusInSelection(true);

        // The adapter is created here with setReadOnly(false); its entity list later feeds both
        // the review screen and the local save.
        adapter = new ExamDetailAdapter(this, viewFlow, subs, "");
        adapter.setReadOnly(false);
        int count = subs.size();
        viewFlow.setAdapter(adapter);

        viewFlow.setOnViewSwitchListener(new ViewFlow.b() {

            // Sets the title from the question type code: "1" and "2" map to two variants of the
            // first type string, "3" and "4" to the second and third; any other code leaves the
            // previous title.
            private void showTitleForType(ExamSubEntity item) {
                //标题
                TextView title = (TextView) findViewById(R.id.tv_title);
                if (item.type.equals("1")) {
                    title.setText(getString(R.string.q_type_1_1));
                } else if (item.type.equals("2")) {
                    title.setText(getString(R.string.q_type_1_2));
                } else if (item.type.equals("3")) {
                    title.setText(getString(R.string.q_type_2));
                } else if (item.type.equals("4")) {
                    title.setText(getString(R.string.q_type_3));
                }
            }

            @Override
            public void a(View view, int position) {
                // Keeps the adapter's position in step with the visible page; the prev/next
                // buttons compute their targets from it.
                adapter.setPosition(position);
                ExamSubEntity item = (ExamSubEntity) adapter.getItem(position);

                showTitleForType(item);

                findViewById(R.id.lyt_prev).setVisibility(View.VISIBLE);
                findViewById(R.id.lyt_next).setVisibility(View.VISIBLE);

                // Example with 5 questions: position 0 hides prev, position 4 hides next, and
                // positions 1 to 3 show both, since both were made visible just above.
                if (position == 0) {
                    findViewById(R.id.lyt_prev).setVisibility(View.INVISIBLE);
                } else if (position == adapter.getCount() - 1) {
                    findViewById(R.id.lyt_next).setVisibility(View.INVISIBLE);

                }
            }
        });

        // Selecting page 0 and setting the adapter position explicitly means the buttons read 0
        // from the start.
        if (count > 0) {
            viewFlow.setSelection(0);
            adapter.setPosition(0);
        }
    }

    /**
     * Also called again from the reload button; each call finds the views afresh, makes a new
     * Handler and starts a new worker, and initViewFlow's guard keeps a second success from
     * rebuilding the pager.
     */
    private void loadPaperData() {
        LinearLayout lytLoad = (LinearLayout) findViewById(R.id.lyt_default_load);
        final LinearLayout lytReload = (LinearLayout) findViewById(R.id.lyt_default_reload);
        Button btnReload = (Button) findViewById(R.id.btn_default_reload);
        LinearLayout lytSaveOne = (LinearLayout) findViewById(R.id.lyt_default_content);


        // Created on the main thread, so handleMessage runs there and may touch views; the worker
        // only builds the Message and sends it.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResultHolder result = new ResultHolder();

                // The worker only ever sends 2, with the ResultHolder in obj, or 0, with no obj.
                switch (msg.what) {
                    case 2: {
                        lytLoad.setVisibility(View.GONE);
                        lytReload.setVisibility(View.GONE);
                        // Replaces the placeholder holder; extra carries the question list.
                        result = (ResultHolder)msg.obj;

                        List<ExamSubEntity> subs = (List<ExamSubEntity>) result.extra;
                        handleExamList(subs);
                        break;
                    }
                    case 0: {
                        lytLoad.setVisibility(View.GONE);
                        lytReload.setVisibility(View.VISIBLE);

                        lytReload.setOnClickListener(new View.OnClickListener() {
                            //防击穿
                            @Override
                            public void onClick(View v) {
                            }
                        });

                        // Retrying reruns the whole load; a later success hides both the loading
                        // and reload panels.
                        btnReload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //派发加载事件
                                loadPaperData();
                            }
                        });
                        break;
                    }
                }
            }
        };


        lytLoad.setOnClickListener(new View.OnClickListener() {
            //防击穿
            @Override
            public void onClick(View v) {
            }
        });

        // Content and loading panel are shown before the worker starts, and the loading panel
        // stays up until the handler hides it.
        lytSaveOne.setVisibility(View.VISIBLE);
        lytLoad.setVisibility(View.VISIBLE);

        new Thread() {
            public void run() {
                Message m = new Message();

                // TYPE_CACHE papers read their questions by paper id from the local ExamDao store,
                // the same store the save button writes; other papers fetch them through
                // HctController.
                if (paperEntity.paperType == ExamPaperEntity.PAPER_TYPE.TYPE_CACHE) {
                    ExamDao dao = new ExamDao(CountDownExamDetailActivity.this);
                    try {
                        List<ExamSubEntity> subs = dao.listSubsByPaperId(paperEntity.id);
                        // The local read builds its own holder with status 2, matching the shape
                        // the handler expects from the network path.
                        ResultHolder result = new ResultHolder();
                        result.extra = subs;
                        result.status = 2;
                        m.what = result.status;
                        m.obj = result;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        m.what = 0;
                    }
                } else {
                    try {
                        HctController controller = new HctController(CountDownExamDetailActivity.this);
                        ResultHolder result = controller.getExamPageSubs(paperEntity.id);
                        // Only status 2 counts as success; any other status, or an exception,
                        // becomes 0 and shows the reload panel.
                        if (result.status == 2) {
                            m.what = result.status;
                            m.obj = result;
                        } else {
                            m.what = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        m.what = 0;
                    }
                }

                h.sendMessage(m);
            }
        }.start();


    }

    /**
     * Both buttons move one page through setSelection and depend on the switch callback keeping
     * the adapter position current.
     */
    private void initNavigationButtons() {
        View prev = findViewById(R.id.lyt_prev);
        View next = findViewById(R.id.lyt_next);

        prev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At position 0 there is no earlier page, so a hint is shown instead.
                if (adapter.getPosition() != 0)
                    viewFlow.setSelection(adapter.getPosition() - 1);
                else
                    Toast.makeText(CountDownExamDetailActivity.this, getString(R.string.is_always_first_item), Toast.LENGTH_SHORT).show();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example with 5 questions: from position 3 it selects 4; at position 4 the check
                // 4 < 4 fails and the last-item hint is shown.
                if (adapter.getPosition() < (adapter.getCount() - 1)) {
                    viewFlow.setSelection(adapter.getPosition() + 1);
                } else
                    Toast.makeText(CountDownExamDetailActivity.this, getString(R.string.is_always_last_item), Toast.LENGTH_SHORT).show();
            }
        });

        Button addSco = (Button) findViewById(R.id.btn_add_sco);

        addSco.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        Button submit = (Button) findViewById(R.id.btn_not_yet);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

    }

    /**
     * Offers three ways out: leave without saving, save locally then leave, or cancel, which only
     * closes the dialog because its listener is null.
     */
    private void confirmExit() {
        //离开确认框
        Dialog downloadDialog = new AlertDialog.Builder(CountDownExamDetailActivity.this,
                R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(getString(R.string.feedback_exist_wran_title))
                .setMessage(getString(R.string.exam_leave_hint))
                .setNegativeButton(getString(R.string.feedback_exist_leave),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int i) {
                                // Leaving without saving still broadcasts these two actions before
                                // finishing.
                                sendBroadcast(new Intent("fresh_examine_num_action"));
                                sendBroadcast(new Intent("finish_examine_activity_action"));
                                finish();
                            }
                        })
                .setPositiveButton(getString(R.string.feedback_exist_save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Nothing to store until questions have loaded: leave as the leave button does.
                        if (adapter == null) {
                            sendBroadcast(new Intent("fresh_examine_num_action"));
                            sendBroadcast(new Intent("finish_examine_activity_action"));
                            finish();
                            return;
                        }
                        //进行试卷保存到本地后退出
                        new HandlerThread("save_examPaper") {

                            // Overriding run replaces HandlerThread's looper loop, so this body
                            // runs once on its own thread and then the thread ends.
                            public void run() {
                                //获取当前登录人
                                LoginResultEntity entity = LoginResultStore.getLoginResult(CountDownExamDetailActivity.this);

                                //设置试卷创建时间
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                // The stored paper gets the save time as text in the yyyy-MM-dd
                                // HH:mm:ss pattern and the logged-in person's id, so a stored
                                // login result is needed here.
                                paperEntity.createTime = sdf.format(new Date());
                                //设置人
                                paperEntity.personId = entity.personId;
                                //获取做的题集
                                List<ExamSubEntity> subs = adapter.getEntities();

                                //绑定当前的PageId到Sub上
                                for (ExamSubEntity sub : subs) {
                                    // Each question is tied to this paper's id, the key
                                    // listSubsByPaperId uses when a cached paper is loaded again.
                                    sub.paperId = paperEntity.id;
                                }

                                // The paper is written before its questions; a failure in either
                                // is only printed, and the finally block still closes the screen.
                                try {
                                    ExamDao dao = new ExamDao(CountDownExamDetailActivity.this);
                                    //保存试卷
                                    dao.saveExamPaper(paperEntity);
                                    //保存题集
                                    dao.saveSubs(subs);
                                } catch (Exception err) {
                                    err.printStackTrace();
                                } finally {
                                    // Broadcasts and finish run on the UI thread whether or not
                                    // the save worked; this path adds fresh_history_data_action to
                                    // the two the leave path sends.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendBroadcast(new Intent("fresh_history_data_action"));
                                            sendBroadcast(new Intent("fresh_examine_num_action"));
                                            sendBroadcast(new Intent("finish_examine_activity_action"));

                                            finish();
                                        }
                                    });
                                }
                            }
                        }.start();
                    }
                })
                .setNeutralButton(getString(R.string.feedback_exist_cancel), null).create();

        // With both flags off, neither the back key nor a touch outside dismisses the dialog, so
        // one of the three buttons must be chosen.
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 with RESULT_OK is handled; the result Intent must carry an int
        // "position", the page to jump to.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                int sign = data.getExtras().getInt("position");
                viewFlow.setSelection(sign);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back goes through the same confirmation as the title back button instead of finishing
        // right away.
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.count_down_exam_detail_activity);

        // loadPaperData reads this entity's paperType and id on the worker thread, so the
        // launching Intent must carry it.
        this.paperEntity = (ExamPaperEntity) getIntent().getSerializableExtra("PagerEntity");

        this.applyBackground();
        this.registerFinishReceiver();
        // The title set here is replaced per question type once the pager starts switching pages.
        this.initTitleBar();
        this.loadPaper();
    }
}
