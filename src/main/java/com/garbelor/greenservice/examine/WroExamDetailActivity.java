/*
 * Question-by-question review of answers, using ViewFlow pages filled by ExamDetailAdapter with
 * the list from HctApplication.examSubsPrimary. The starting page comes from the "position" extra.
 * The switch listener keeps the adapter's position in step with the shown page, sets the title by
 * question type and toggles the prev and next areas. The prev and next click handlers then read
 * that adapter position to move the selection one step.
 */
package com.garbelor.greenservice.examine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.BaseActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.ui.adapter.ExamDetailAdapter;
import com.garbelor.greenservice.utils.KeyboardUtils;

import java.util.List;

import org.taptwo.android.widget.ViewFlow;

/**
 * 答题解析详情
 */
public class WroExamDetailActivity extends BaseActivity {

	/**
	 * Both stay null until setupViewFlow runs, which happens only when the shared slot held a
	 * list.
	 */
	private ViewFlow viewFlow = null;
	private ExamDetailAdapter pagerAdapter = null;
	/**
	 * Start page index from the "position" extra, 0 when absent.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.count_down_exam_detail_activity);
		// 应用背景
		applyBackground();
		registerFinishReceiver();
		position = getIntent().getIntExtra("position", 0);
		initTitleBar();
		loadExamSubs();
	}

	/**
	 * 布局控件管理
	 */
	private void initTitleBar() {
		((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.exam_answer_count));
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 适配器加载
	 * @param subEntities
	 */
	private void setupViewFlow(List<ExamSubEntity> subEntities) {
		// The null check limits setup to a single run.
		if(viewFlow == null){
			viewFlow = (ViewFlow) findViewById(R.id.viewflow);
			// Scrolling is disabled, so page changes come from setSelection calls.
			viewFlow.setEnableScroll(false);
			viewFlow.setbResetFoucusInSelection(true);
			pagerAdapter = new ExamDetailAdapter(this, viewFlow, subEntities, "on.activity.from.wro.exams.detail.activity");
			viewFlow.setAdapter(pagerAdapter);
			viewFlow.setOnViewSwitchListener(new ViewFlow.b(){
				/**
				 * 按题型设置标题
				 * @param ese
				 */
				private void setTitleForType(ExamSubEntity ese) {
					TextView txtTitle = (TextView) findViewById(R.id.tv_title);
					// Types "1", "2" and "3" hide the keyboard before setting the title; type "4"
					// sets its title without hiding it; any other type leaves the title as it was.
					if(ese.type.equals("1")){
						KeyboardUtils.hideKeyboard(WroExamDetailActivity.this);
						txtTitle.setText(getString(R.string.q_type_1_1));
					}else if(ese.type.equals("2")){
						KeyboardUtils.hideKeyboard(WroExamDetailActivity.this);
						txtTitle.setText(getString(R.string.q_type_1_2));
					}else if(ese.type.equals("3")){
						KeyboardUtils.hideKeyboard(WroExamDetailActivity.this);
						txtTitle.setText(getString(R.string.q_type_2));
					}else if(ese.type.equals("4")){
						txtTitle.setText(getString(R.string.q_type_3));
					}
				}

				@Override
				public void a(View view, int position) {
					// The prev and next handlers read this stored position, so it must be updated
					// on every switch.
					pagerAdapter.setPosition(position);
					ExamSubEntity ese = (ExamSubEntity)pagerAdapter.getItem(position);
					setTitleForType(ese);
					findViewById(R.id.lyt_prev).setVisibility(View.VISIBLE);
					findViewById(R.id.lyt_next).setVisibility(View.VISIBLE);
					
					// The first page hides prev and the last page hides next; with a single
					// question only prev is hidden, and pressing next then shows the last-item
					// toast.
					if(position == 0){
						findViewById(R.id.lyt_prev).setVisibility(View.INVISIBLE);
					}else if(position == pagerAdapter.getCount()-1){
						findViewById(R.id.lyt_next).setVisibility(View.INVISIBLE);
					}
				}
			});
			viewFlow.setSelection(position);
			KeyboardUtils.hideKeyboard(this);
		}
	}

	/**
	 * 控件加载
	 */
	private void loadExamSubs() {
		List<ExamSubEntity> subEntities = HctApplication.examSubsPrimary;
		// With no list nothing is set up and the navigation buttons stay unbound.
		if(subEntities == null) return;
		// Cleared after taking the list, as the other exam screens do.
		HctApplication.examSubsPrimary = null;
		setupViewFlow(subEntities);
		
		bindNavButtons();
	}
	
	/**
	 * 绑定按钮
	 */
	private void bindNavButtons() {
		View prevButton = findViewById(R.id.lyt_prev);
		View nextButton = findViewById(R.id.lyt_next);
		
		prevButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// At the first question the selection stays put and a toast says so.
				if (pagerAdapter.getPosition() != 0){
					viewFlow.setSelection(pagerAdapter.getPosition()-1);
				}else{
					Toast.makeText(WroExamDetailActivity.this, getString(R.string.is_always_first_item), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With 10 questions, position 9 is the last, so next shows a toast instead of
				// moving.
				if (pagerAdapter.getPosition() < pagerAdapter.getCount()-1){
					viewFlow.setSelection(pagerAdapter.getPosition()+1);
				}else{
					Toast.makeText(WroExamDetailActivity.this, getString(R.string.is_always_last_item), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	} 
	
}
