/*
 * Shows the tally of a finished exam and a grid of its questions, using the list the results
 * screen left in HctApplication.examSubsPrimary. The screen closes at once when that slot is null.
 * Otherwise showCounts fills the total, right, wrong and empty counts, the slot is cleared, and
 * WroExamGridAdapter is built over the grid.
 */
package com.garbelor.greenservice.examine;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbelor.greenservice.BaseActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.ui.adapter.WroExamGridAdapter;

import java.util.List;

/**
 * 答题情况界面
 */
public class ShowSituationListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.show_situation_lst_activity);
		applyBackground();
		registerFinishReceiver();
		getIntent();
		initTitleBar();
		loadSituationList();
	}

	/**
	 * 布局控件
	 */
	private void initTitleBar() {
		((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.answer_analysis_title));
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 布局展示
	 * @param subEntities
	 */
	private void showCounts(List<ExamSubEntity> subEntities) {
		TextView subNum = (TextView) findViewById(R.id.tv_sub_num);
		TextView rightNum = (TextView) findViewById(R.id.tv_right_num);
		TextView wrongNum = (TextView) findViewById(R.id.tv_wrong_num);
		TextView emptyNum = (TextView) findViewById(R.id.tv_empty_num);
		
		subNum.setText(String.valueOf(subEntities.size()));
		int iRight = 0, iWrong = 0, iEmpty = 0;
		for(ExamSubEntity subEntity:subEntities){
			// "half.right" counts as wrong, and an empty result counts as empty; any other value
			// adds to no count, so the three can sum to less than the total.
			if(subEntity.inputAnswerResult.equals("all.right")) {
				iRight ++;
			} else if (subEntity.inputAnswerResult.equals("half.right") || subEntity.inputAnswerResult.equals("all.wrong")) {
				iWrong ++;
			} else if (subEntity.inputAnswerResult.equals("")) {
				iEmpty ++;
			}
		}
		rightNum.setText(String.valueOf(iRight));
		wrongNum.setText(String.valueOf(iWrong));
		emptyNum.setText(String.valueOf(iEmpty));
	}
	
	/**
	 * 控件加载
	 */
	private void loadSituationList() {
		// With no list there is nothing to show, so the screen finishes instead of showing blank
		// counts.
		List<ExamSubEntity> subEntities = HctApplication.examSubsPrimary;
		if (subEntities == null) {
			finish();
			return;
		}
		showCounts(subEntities);
		// Cleared after counting so the list is not left in the slot once this screen owns it.
		HctApplication.examSubsPrimary = null;
		GridView gridView = (GridView) findViewById(R.id.gv_not_yet);

		new WroExamGridAdapter(this,gridView,subEntities);

	}
}
