/*
 * Shows the result summary for a finished exam: totals of right, wrong and unanswered questions
 * above a grid of the questions. loadSituationList takes the list from the static
 * HctApplication.examSubsSecondary slot, fills the counters through showCounts, clears the slot
 * and hands the list to TerminalWroExamGridAdapter. If the slot is null, the screen closes at
 * once.
 */
package com.garbelor.greenservice;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.ui.adapter.TerminalWroExamGridAdapter;

import java.util.List;

/**
 * 考试情况明细
 */
public class TerminalShowSituationListActivity extends BaseActivity {

	/**
	 * 设置标题栏
	 */
	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.answer_analysis_title));
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 顶部标头显示数据
	 */
	private void showCounts(List<ExamSubEntity> subs) {
		TextView tv_sub_num = (TextView) findViewById(R.id.tv_sub_num);
		TextView tv_right_num = (TextView) findViewById(R.id.tv_right_num);
		TextView tv_wrong_num = (TextView) findViewById(R.id.tv_wrong_num);
		TextView tv_empty_num = (TextView) findViewById(R.id.tv_empty_num);
		
		// The total is the list size, whatever each question's result value is.
		tv_sub_num.setText(String.valueOf(subs.size()));
		
		int right_num = 0;
		int wrong_num = 0;
		int empty_num = 0;
		
		for (ExamSubEntity sub : subs) {
			// "all.right" counts as right, while "half.right" and "all.wrong" both count as wrong,
			// and "" counts as empty. Any other value is counted nowhere, so the three numbers can
			// add up to less than the total. For example, 6 right, 3 "all.wrong" and 1 "" gives
			// 10/6/3/1.
			if(sub.inputAnswerResult.equals("all.right")) {
				right_num ++;
			} else if (sub.inputAnswerResult.equals("half.right") || sub.inputAnswerResult.equals("all.wrong")) {
				wrong_num ++;
			} else if (sub.inputAnswerResult.equals("")) {
				empty_num ++;
			}
		}
		
		tv_right_num.setText(String.valueOf(right_num));
		tv_wrong_num.setText(String.valueOf(wrong_num));
		tv_empty_num.setText(String.valueOf(empty_num));
	}
	
	/**
	 * 获取数据
	 */
	private void loadSituationList() {
		List<ExamSubEntity> exam_subs = HctApplication.examSubsSecondary;
		// With no list there is nothing to show, so the screen closes before any view is filled.
		// An empty list instead shows all zeros.
		if (exam_subs == null) {
			finish();
			return;
		}
		
		showCounts(exam_subs);
		
		// 清空题目缓存
		HctApplication.examSubsSecondary = null;
		// The static slot was cleared once the list was read, so from here on the list is held
		// only by this local variable.
		final GridView gv_not_yet = (GridView) findViewById(R.id.gv_not_yet);
		new TerminalWroExamGridAdapter(this, gv_not_yet, exam_subs);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_situation_lst_activity);
		applyBackground();
		
		registerFinishReceiver();
		getIntent();
		initTitleBar();
		// Runs after initTitleBar because it may finish the activity straight away.
		loadSituationList();
	}
}
