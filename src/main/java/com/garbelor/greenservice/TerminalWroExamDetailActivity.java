/*
 * Pages through a list of exam questions taken from the static HctApplication.examSubsSecondary,
 * starting at the index passed in the "position" extra. onCreate sets up the title bar and then
 * calls loadExamSubs. That method takes the shared list, clears the static field, passes the list
 * to initViewFlow and then calls bindNavButtons. Moving between questions goes through
 * ViewFlow.setSelection. The switch listener records the shown index in the adapter, sets the
 * title by question type and hides the arrow at either end. The prev/next buttons read that
 * recorded index back from the adapter, so the adapter must exist before they are bound.
 */
package com.garbelor.greenservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.ui.adapter.ExamSubAdapter2;
import com.garbelor.greenservice.utils.KeyboardUtils;

import java.util.List;

import org.taptwo.android.widget.ViewFlow;

/**
 * Shows the exam questions handed over through HctApplication.examSubsSecondary one page at a time.
 * It opens at the "position" extra, or at 0 when that extra is absent.
 */
public class TerminalWroExamDetailActivity extends BaseActivity {

    /**
     * Created once by initViewFlow; the nav button handlers use it and the adapter, and they are
     * only bound after both are set.
     */
    private ViewFlow viewFlow = null;
    private ExamSubAdapter2 adapter = null;
    /**
     * Index to open at, read from the intent extra with 0 as the default; the listener parameter
     * of the same name inside initViewFlow shadows it.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.count_down_exam_detail_activity);
        applyBackground();
        registerFinishReceiver();

        Intent itt = getIntent();
        position = itt.getIntExtra("position", 0);

        initTitleBar();
        loadExamSubs();
    }

    private void initTitleBar() {
        TextView  tv  = (TextView) findViewById(R.id.tv_title);
        tv.setText(getString(R.string.exam_answer_count));

        ((ImageButton)findViewById(R.id.btn_back)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViewFlow(List<ExamSubEntity> list) {
        // The null check makes the pager setup run only once per activity instance, even if this
        // method is called again.
        if(viewFlow == null){
        viewFlow = (ViewFlow)findViewById(R.id.viewflow);
        viewFlow.setEnableScroll(false);
        viewFlow.setbResetFoucusInSelection(true);
        // The adapter is given the pager, the list and a fixed tag string; the listener below
        // stores the current index with setPosition and the buttons read it with getPosition.
        adapter=new ExamSubAdapter2(TerminalWroExamDetailActivity.this,viewFlow,list,"on.activity.from.wro.exams.detail.activity");
        viewFlow.setAdapter(adapter);
        viewFlow.setOnViewSwitchListener(new ViewFlow.b() {

            @Override
            public void a(View view, final int position) {

                // Storing the index here is what lets the prev/next handlers know which question
                // is on screen.
                adapter.setPosition(position);

                ExamSubEntity item = (ExamSubEntity) adapter.getItem(position);
                setTitleByType(item);

                // Both arrows are shown first, then the one at an end is hidden: with 5 questions,
                // index 0 hides prev, index 4 hides next, and indexes 1 to 3 show both.
                findViewById(R.id.lyt_prev).setVisibility(View.VISIBLE);
                findViewById(R.id.lyt_next).setVisibility(View.VISIBLE);

                if (position == 0) {
                    findViewById(R.id.lyt_prev).setVisibility(View.INVISIBLE);
                }else if(position == adapter.getCount() - 1){
                    findViewById(R.id.lyt_next).setVisibility(View.INVISIBLE);
                }
            }
        });
        viewFlow.setSelection(position);
        KeyboardUtils.hideKeyboard(this);
        }

    }

    private void setTitleByType(ExamSubEntity item){
        TextView  tv  = (TextView) TerminalWroExamDetailActivity.this.findViewById(R.id.tv_title);
        // Types "1" to "3" also hide the soft keyboard; type "4" only changes the title, and any
        // other type leaves the previous title in place.
        if(item.type.equals("1")){
            KeyboardUtils.hideKeyboard(TerminalWroExamDetailActivity.this);
            tv.setText(TerminalWroExamDetailActivity.this.getString(R.string.q_type_1_1));
        }else if (item.type.equals("2")) {
            KeyboardUtils.hideKeyboard(TerminalWroExamDetailActivity.this);
            tv.setText(TerminalWroExamDetailActivity.this.getString(R.string.q_type_1_2));
        }else if (item.type.equals("3")) {
            KeyboardUtils.hideKeyboard(TerminalWroExamDetailActivity.this);
            tv.setText(TerminalWroExamDetailActivity.this.getString(R.string.q_type_2));
        }else if (item.type.equals("4")) {
            tv.setText(TerminalWroExamDetailActivity.this.getString(R.string.q_type_3));
        }
    }

    private void loadExamSubs() {
        List<ExamSubEntity> examSubs = HctApplication.examSubsSecondary;

        // With no list handed over, nothing is built and the nav buttons stay unbound.
        if(examSubs==null){
            return;
        }

        // the shared list is consumed only once
        HctApplication.examSubsSecondary = null;


        // Because the static field is cleared first, a recreated instance of this activity finds
        // null and returns at the check above without building anything.
        initViewFlow(examSubs);
        // Must follow initViewFlow, since the click handlers dereference adapter and viewFlow.
        bindNavButtons();

    }

    private void bindNavButtons(){
        View btnPrev = findViewById(R.id.lyt_prev);
        View btnNext = findViewById(R.id.lyt_next);

        btnPrev.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // At index 0 a toast says this is already the first question instead of moving.
                if (adapter.getPosition() != 0) {
                    viewFlow.setSelection(adapter.getPosition() - 1);
                } else {
                    Toast.makeText(
                            TerminalWroExamDetailActivity.this,
                            TerminalWroExamDetailActivity.this.getString(R.string.is_always_first_item),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves forward only while the index is below count − 1; with 5 questions, index 4
                // shows the last-item toast.
                if (adapter.getPosition() < adapter.getCount() - 1) {
                    viewFlow.setSelection(adapter.getPosition() + 1);
                } else {
                    Toast.makeText(
                        TerminalWroExamDetailActivity.this,
                        TerminalWroExamDetailActivity.this.getString(R.string.is_always_last_item),
                        Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
