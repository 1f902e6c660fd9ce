/*
 * Shows one exam paper's name, intro, creation time, total score and pass score, and lets the
 * start button open CountDownExamDetailActivity for it. onCreate uses the paper from the
 * "PagerEntity" extra when present; otherwise loadPaper fetches it by the "PaperId" extra on a
 * worker thread and posts the result to a main-thread Handler. The fields are filled and the start
 * button gets its listener only once a paper is known.
 */
package com.garbelor.greenservice.examine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.BaseActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.utils.ResultHolder;

public class PaperActivity extends BaseActivity {

    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.train_examine));

        ImageButton back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back simply finishes, with no confirmation step.
                finish();
            }
        });

    }


    private void showPaperInfo(ExamPaperEntity paper) {

        TextView name = (TextView) findViewById(R.id.paper_title);
        TextView remark = (TextView) findViewById(R.id.paper_intro);

        TextView createTime = (TextView) findViewById(R.id.tv_time);
        TextView score = (TextView) findViewById(R.id.tv_score);
        TextView qualifiedScore = (TextView) findViewById(R.id.tv_qualified_score);
        name.setText(paper.name);
        remark.setText(paper.remark);

        createTime.setText(paper.createTime);
        // Appending "" turns these values into strings, so setText gets text rather than a number
        // that an int overload would read as a resource id.
        score.setText(paper.score + "");
        qualifiedScore.setText(paper.passScore + "");
    }

    private void loadPaper(final String paperId) {
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResultHolder result = new ResultHolder();
                // 2 means the call returned without throwing; its status is not checked, so
                // success is judged only by extra being non-null, while 0 means an exception.
                switch (msg.what) {
                    case 2: {
                        result = (ResultHolder) msg.obj;
                        if (result.extra != null) {
                            ExamPaperEntity paper = (ExamPaperEntity) result.extra;
                            showPaperInfo(paper);
                            setupStartButton(paper);
                        } else {
                            Toast.makeText(PaperActivity.this, getString(R.string.empty), Toast.LENGTH_LONG).show();
                        }

                        break;
                    }
                    case 0: {
                        Toast.makeText(PaperActivity.this, getString(R.string.net_error_hint), Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };
        // run is overridden, so this HandlerThread runs the body once instead of a looper.
        new HandlerThread("getPapperById") {
            public void run() {

                // obtainMessage sets h as the target; h was built on the main thread, so the reply
                // is handled there.
                Message m = h.obtainMessage();
                HctController controller = new HctController(PaperActivity.this);
                try {
                    ResultHolder resultHolder = controller.getExamPageById(paperId);
                    m.what = 2;
                    m.obj = resultHolder;
                } catch (Exception e) {
                    m.what = 0;
                    e.printStackTrace();
                }
                h.sendMessage(m);
            }
        }.start();
    }

    /**
     * Until this runs the start button has no listener; the paper goes under "PagerEntity", the
     * key the exam screen reads.
     */
    private void setupStartButton(final ExamPaperEntity paper) {
        Button start = (Button) findViewById(R.id.btn_start);
        start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PaperActivity.this, CountDownExamDetailActivity.class);
                intent.putExtra("PagerEntity", paper);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paper_activity);

        this.applyBackground();
        this.registerFinishReceiver();
        this.initTitleBar();

        // A paper passed in is shown at once with no network call; otherwise only the id is read
        // and loadPaper fetches the paper.
        ExamPaperEntity paper = (ExamPaperEntity) getIntent().getSerializableExtra("PagerEntity");
        if (paper != null) {
            this.showPaperInfo(paper);
            this.setupStartButton(paper);
        } else
            this.loadPaper(getIntent().getStringExtra("PaperId"));
    }
}
