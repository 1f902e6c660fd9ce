/*
 * Shows the outcome of a submitted exam. The paper arrives as the serializable "PagerEntity"
 * extra, and the answered questions arrive through the static HctApplication.examSubsPrimary slot,
 * which showResults takes and then clears. From that list it derives the score, pass or fail
 * state, right and wrong counts and right ratio. The right title button opens a screen chosen from
 * AppConfig.serviceType. The details button puts the kept list back into the slot just before
 * opening ShowSituationListActivity, and the hardware back key is swallowed so the user leaves
 * through the title-bar buttons.
 */
package com.garbelor.greenservice.examine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbelor.greenservice.BaseActivity;
import com.garbelor.greenservice.MainActivityV2;
import com.garbelor.greenservice.NewStudentTrainActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.utils.AppConfig;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 考试结果界面
 */
public class ResultsShowActivity extends BaseActivity {
	/**
	 * Destination built in initTitleBar and started by the right title button with
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private Intent nextIntent;
	private Button rightButton;
	/**
	 * Keeps the question list after the shared slot is cleared, so the details button can hand it
	 * on again; stays null when the slot was empty on entry.
	 */
	List<ExamSubEntity> subEntities;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.results_show_activity);

		// Read first because showResults compares the score against this paper's passScore.
		ExamPaperEntity paperEntity = (ExamPaperEntity) this.getIntent().getSerializableExtra("PagerEntity");
		applyBackground();
		initTitleBar();
		showResults(paperEntity);
		bindShowSituationButton();
	}

	/**
	 * 布局控件管理
	 */
	private void initTitleBar() {
		((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.exam_result_title));
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 刷新模拟列表，考试次数，历史纪录
				sendBroadcast(new Intent("fresh_history_data_action"));
				// The broadcasts go out before finish(), so receivers of these three actions are
				// notified while this screen closes.
				sendBroadcast(new Intent("fresh_examine_num_action"));
				sendBroadcast(new Intent("finish_examine_activity_action"));
				finish();
			}
		});
		rightButton = (Button) findViewById(R.id.btn_right);
		nextIntent = new Intent();
		// Service names at indices 0/3, 1/4 and 2/5 open NewStudentTrainActivity with trainType
		// "0", "1" and "2"; for example serviceType equal to serviceTypeNames[4] gives "1". An
		// empty or unmatched serviceType falls back to MainActivityV2.
		if(!TextUtils.isEmpty(AppConfig.serviceType)){
			if (AppConfig.serviceType.equals(AppConfig.serviceTypeNames[0]) ||
				AppConfig.serviceType.equals(AppConfig.serviceTypeNames[3]) ) {
				rightButton.setText(getString(R.string.exam_right_button_paper));
				nextIntent.setClass(this, NewStudentTrainActivity.class);
				// The other training extras are always sent as empty strings.
				nextIntent.putExtra("studyTypeId", "");
				nextIntent.putExtra("personId", "");
				nextIntent.putExtra("childtypeId", "");
				nextIntent.putExtra("searchKey", "");
				nextIntent.putExtra("trainType", "0");
			} else if (AppConfig.serviceType.equals(AppConfig.serviceTypeNames[1]) ||
					AppConfig.serviceType.equals(AppConfig.serviceTypeNames[4]) ) {
				rightButton.setText(getString(R.string.exam_right_button_paper));
				nextIntent.setClass(this, NewStudentTrainActivity.class);
				nextIntent.putExtra("studyTypeId", "");
				nextIntent.putExtra("personId", "");
				nextIntent.putExtra("childtypeId", "");
				nextIntent.putExtra("searchKey", "");
				nextIntent.putExtra("trainType", "1");
			} else if (AppConfig.serviceType.equals(AppConfig.serviceTypeNames[2]) ||
					AppConfig.serviceType.equals(AppConfig.serviceTypeNames[5]) ){
				rightButton.setText(getString(R.string.exam_right_button_paper));
				nextIntent.setClass(this, NewStudentTrainActivity.class);
				nextIntent.putExtra("studyTypeId", "");
				nextIntent.putExtra("personId", "");
				nextIntent.putExtra("childtypeId", "");
				nextIntent.putExtra("searchKey", "");
				nextIntent.putExtra("trainType", "2");
			}else{
				rightButton.setText(getString(R.string.exam_right_button_main));
				nextIntent.setClass(this, MainActivityV2.class);
			}
		} else {
			rightButton.setText(getString(R.string.exam_right_button_main));
			nextIntent.setClass(this, MainActivityV2.class);
		}
		rightButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(nextIntent != null){
					// CLEAR_TOP closes any activities above an existing instance of the target in
					// the task instead of stacking a new copy on top of them.
					nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(nextIntent);
					finish();
				}
			}
		});
	}

	/**
	 * 展示考试结果
	 * @param paperEntity
	 */
	private void showResults(ExamPaperEntity paperEntity) {
		// The list is taken and the slot cleared, so no later screen sees it by accident; with a
		// null slot the labels keep their layout defaults.
		subEntities = HctApplication.examSubsPrimary;
		if(subEntities == null) return;
		HctApplication.examSubsPrimary = null;
		
		double score = 0;
		int rightCount = 0;
		int wrongCount = 0;
		for(ExamSubEntity subEntity:subEntities){
			// Each question's score is stored as a string and parsed here; a non-numeric value
			// throws NumberFormatException.
			score += Double.valueOf(subEntity.inputAnswerScore);
			// Results other than "all.right", "half.right" and "all.wrong" (for example an
			// unanswered question) count as neither, so right plus wrong can be less than the
			// question total.
			if(subEntity.inputAnswerResult.equals("all.right")){
				rightCount++;
			} else if (subEntity.inputAnswerResult.equals("half.right") || subEntity.inputAnswerResult.equals("all.wrong")){
				wrongCount ++;
			}
		}
		//分数
		((TextView)findViewById(R.id.tv_score)).setText(new DecimalFormat("0").format(score)+"");
		
		//考试结果
		TextView txtTips = (TextView) findViewById(R.id.exam_tips);
		ImageView imgResult = (ImageView) findViewById(R.id.img_exam_result);
		// Reaching the pass mark exactly passes: with passScore 60, a score of 60 shows the pass
		// tip and image.
		if(paperEntity.passScore <= score){
			txtTips.setText(getString(R.string.exam_tips_pass));
			imgResult.setImageResource(R.drawable.exam_result_pass);
		} else {
			txtTips.setText(getString(R.string.exam_tips_fail));
			imgResult.setImageResource(R.drawable.exam_result_fail);
		}

		//正确题数
		((TextView)findViewById(R.id.tv_right_num)).setText(getString(R.string.exam_right_num)+String.valueOf(rightCount)+getString(R.string.exam_result_unit));
		
		//错误题数
		((TextView)findViewById(R.id.tv_wrong_num)).setText(getString(R.string.exam_wrong_num)+String.valueOf(wrongCount)+getString(R.string.exam_result_unit));

		//正确率
		((TextView)findViewById(R.id.tv_ratio)).setText(getString(R.string.exam_right_percent)+String.format("%.2f",(double)rightCount/(double)subEntities.size()*100d)+"%");
	}

	/**
	 * 答题详情按钮
	 */
	private void bindShowSituationButton() {
		//查看答题详情
		Button btnShowSituation = (Button) findViewById(R.id.btn_show_situation_lst);
		btnShowSituation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openShowSituationLst = new Intent();
				openShowSituationLst.setClass(ResultsShowActivity.this, ShowSituationListActivity.class);
				// The slot is refilled at click time because showResults cleared it and the next
				// screen reads it from there.
				HctApplication.examSubsPrimary = subEntities;
				startActivity(openShowSituationLst);
			}
		});
	} 
	
	//禁用返回按钮  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the first back press consumes it; other keys and repeats return false
        // without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() ==0) {  
            return true;  
        }  else  {
        	return false;
        }
    }
}
