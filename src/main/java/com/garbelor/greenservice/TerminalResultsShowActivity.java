/*
 * Scores the submitted answers against the paper's pass score and shows the total, the right and
 * wrong counts and the percentage right. showResults takes the answer list from the shared static
 * field once and clears it. The situation button puts the same list back before opening the
 * per-question list. The back title button sends three broadcasts before finishing, and the right
 * button returns to MainActivityV2 with clear-top.
 */
package com.garbelor.greenservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.service.HctApplication;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Shows the exam score from the answers handed over in HctApplication.examSubsSecondary. Back leaves only through
 * the title buttons.
 */
public class TerminalResultsShowActivity extends BaseActivity {

    /**
     * Local copy of the handed-over answers, kept so the situation button can republish it. It is
     * null if no answers were waiting.
     */
    List<ExamSubEntity> examSubs;

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.exam_result_title));

        ImageButton returnButton = (ImageButton) findViewById(R.id.btn_back);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendBroadcast(new Intent("fresh_history_data_action"));

                sendBroadcast(new Intent("fresh_examine_num_action"));

                sendBroadcast(new Intent("finish_examine_activity_action"));
                finish();
            }
        });
        Button rightBtn = (Button) findViewById(R.id.btn_right);
        rightBtn.setText(getString(R.string.exam_right_button_main));

        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TerminalResultsShowActivity.this, MainActivityV2.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivityV2
                // in the task, and this screen then finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    private void showResults(ExamPaperEntity paper) {
        List<ExamSubEntity> lstExamSubs;
        examSubs = HctApplication.examSubsSecondary;

        // With no answers waiting, the screen keeps its layout defaults and paper is never read.
        if (examSubs == null)
            return;

        // 显示答案之后，清空对象，地址不变
        HctApplication.examSubsSecondary = null;

        lstExamSubs = examSubs;

        double totalScore = 0;
        int rightTopicsNum = 0;
        int wrongTopicsNum = 0;

        // Every answer adds its score; for example, scores "2", "3.5" and "0" total 5.5. A result
        // other than the three known strings counts as neither right nor wrong but still adds its
        // score.
        for (ExamSubEntity sub : lstExamSubs) {
            totalScore += Double.valueOf(sub.inputAnswerScore);


            if (sub.inputAnswerResult.equals("all.right")) {

                rightTopicsNum = rightTopicsNum + 1;
            } else if (sub.inputAnswerResult.equals("half.right") || sub.inputAnswerResult.equals("all.wrong")) {
                wrongTopicsNum = wrongTopicsNum + 1;
            }
        }

        // The pattern "0" drops decimals using half-even rounding, so 5.5 shows as 6 and 4.5 shows
        // as 4.
        DecimalFormat df = new DecimalFormat("0");
        String strTotalScore = df.format(totalScore);

        TextView tvScore = (TextView) findViewById(R.id.tv_score);
        tvScore.setText(strTotalScore);

        TextView tvResult = (TextView) findViewById(R.id.exam_tips);
        ImageView imgResult = (ImageView) findViewById(R.id.img_exam_result);

        // Compares the unrounded total with passScore truncated to int. For example, a total of
        // 59.5 against a pass score of 60 fails, though the score shows as 60.
        if (paper.passScore.intValue() <= totalScore) {
            tvResult.setText(getString(R.string.exam_tips_pass));

            imgResult.setImageResource(R.drawable.exam_result_pass);
        } else {
            tvResult.setText(getString(R.string.exam_tips_fail));

            imgResult.setImageResource(R.drawable.exam_result_fail);
        }

        TextView tvRightNum = (TextView) findViewById(R.id.tv_right_num);
        tvRightNum.setText(getString(R.string.exam_right_num) + String.valueOf(rightTopicsNum) + getString(R.string.exam_result_unit));

        TextView tvWrongNum = (TextView) findViewById(R.id.tv_wrong_num);
        tvWrongNum.setText(getString(R.string.exam_wrong_num) + String.valueOf(wrongTopicsNum) + getString(R.string.exam_result_unit));

        TextView tvRatio = (TextView) findViewById(R.id.tv_ratio);
        // Share of right answers over all answers; for example, 3 right out of 4 gives 75.00%. An
        // empty list gives 0/0, which is NaN.
        double ratio = (double) rightTopicsNum / examSubs.size() * 100.0;
        tvRatio.setText(getString(R.string.exam_right_percent) + String.format("%.2f", ratio) + "%");

    }

    private void bindShowSituationButton() {

        Button btnShowSituation = (Button) findViewById(R.id.btn_show_situation_lst);
        btnShowSituation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TerminalResultsShowActivity.this,
                        TerminalShowSituationListActivity.class);
                // Republished because showResults cleared the static field, and the next screen
                // reads the list from there.
                HctApplication.examSubsSecondary = examSubs;
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here; no key is passed on
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        // Other keys also return false without reaching the base class.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.results_show_activity);
        Intent intent = getIntent();
        // The intent must carry a paper whenever answers are waiting, because showResults reads
        // its passScore.
        ExamPaperEntity paper = (ExamPaperEntity) intent.getSerializableExtra("PagerEntity");

        applyBackground();
        initTitleBar();
        // A recreated activity finds the static field already cleared, unless the situation button
        // has republished the list.
        showResults(paper);
        bindShowSituationButton();


    }

}
