/*
 * Answer sheet shown before an exam is submitted. It takes the question list from
 * HctApplication.examSubsPrimary and shows it in a grid through ExamSubAdapter. The right title
 * button counts unanswered questions for a confirmation dialog, and confirming runs submitAnswers,
 * which posts the total score and pass flag on a worker thread and reports to a main-thread
 * Handler. A success status makes openResults delete a cached paper's local copy and open
 * ResultsShowActivity with the list placed back in the shared slot.
 */
package com.garbelor.greenservice.examine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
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
import com.garbelor.greenservice.model.ResultEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.ui.adapter.ExamSubAdapter;
import com.garbelor.greenservice.utils.AppConfig;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 未答题
 */
public class SeeNotYetActivity extends BaseActivity {

	/**
	 * Read from the "PagerEntity" extra only after a non-empty list was found; submission and
	 * openResults read its id, passScore and paperType.
	 */
	private ExamPaperEntity paperEntity;
	/**
	 * Held for the whole life of the screen, since the shared slot is cleared once it is read.
	 */
	private List<ExamSubEntity> subEntities;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.see_not_yet_activity);
		
		applyBackground();
		registerFinishReceiver();
		initTitleBar();
		loadAnswerSheet();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//重建时恢复题目缓存
		if (subEntities != null && !subEntities.isEmpty()) {
			HctApplication.examSubsPrimary = subEntities;
		}
	}

	/**
	 * 布局控件
	 */
	private void initTitleBar() {
		((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.exam_answer_sheet));
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setText(getString(R.string.sheet_title_right));
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmSubmit();
			}
		});
	}

	/**
	 * 是否已经答题
	 * @param subEntity
	 * @return
	 */
	private boolean isAnswered(ExamSubEntity subEntity) {
		// A question counts as answered if inputAnswer is non-empty or any entry of
		// inputAnswerList is non-empty; inputAnswer "" with list ["", "B"] is answered, and a list
		// of only empty strings is not.
		boolean result = !subEntity.inputAnswer.equals(""); 
		if(subEntity.inputAnswerList != null && subEntity.inputAnswerList.size() > 0) {
			for(String flag:subEntity.inputAnswerList){
				if(!flag.equals("")) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 控件相关加载
	 */
	private void loadAnswerSheet() {
		subEntities = HctApplication.examSubsPrimary;
		if(subEntities == null || subEntities.isEmpty())	return;
		paperEntity = (ExamPaperEntity) getIntent().getSerializableExtra("PagerEntity");
		HctApplication.examSubsPrimary = null;
		
		
		GridView gridView = (GridView) findViewById(R.id.gv_not_yet);
		// The adapter is built with the grid and is not stored in a field.
		new ExamSubAdapter(this, gridView, subEntities);

	}

	/**
	 * 确认提交
	 */
	private void confirmSubmit() {
		if(subEntities == null || subEntities.isEmpty())	return;
		// Counts down from the total: 10 questions with 7 answered leaves 3, shown between the
		// header and footer strings. It never goes below zero, because each question subtracts at
		// most once.
		int notYetNum = subEntities.size();
		
		for(ExamSubEntity subEntity:subEntities) {
			if(isAnswered(subEntity)) notYetNum --;
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert);
		dialogBuilder.setTitle(R.string.dialog_default_title_hint);
		if(notYetNum == 0) {
			dialogBuilder.setMessage(R.string.make_sure_dialog_content_total_hint);
		} else if (notYetNum > 0) {
			dialogBuilder.setMessage(getString(R.string.make_sure_dialog_content_header_hint)+notYetNum+getString(R.string.make_sure_dialog_content_footer_hint));
		}
		dialogBuilder.setNegativeButton(R.string.dialog_cancel_hint,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(R.string.dialog_confirm_hint,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				submitAnswers();
			}
		});
		dialogBuilder.create().show();
	}

	/**
	 * 提交答题数据
	 */
	private void submitAnswers() {
		try {
		final ProgressDialog dialog = new ProgressDialog(SeeNotYetActivity.this);
		dialog.setMessage(getString(R.string.dialog_add_sco_content_hint));
		// Created on the main thread, so handleMessage runs there. The progress dialog is
		// dismissed first in every case. A what value of 0 shows the network-error toast, 2 with
		// statusCode "0" shows success and opens the results, 2 with any other status shows the
		// error toast, and other values return silently.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				ResultHolder holder = new ResultHolder();
				switch (msg.what) {
				case 0:
					break;
				case 2:
					holder = (ResultHolder) msg.obj;
					ResultEntity ro = (ResultEntity) holder.extra;
					if ("0".equals(ro.statusCode)) {
						Toast.makeText(SeeNotYetActivity.this,"提交成功!", Toast.LENGTH_SHORT).show();
						openResults();
						return;
					}
					break;
				default:
					return;
				}
				Toast.makeText(SeeNotYetActivity.this, getString(R.string.net_error_hint), Toast.LENGTH_SHORT).show();
			}
		};
		dialog.show();
		
			new Thread() {
				public void run() {
					// what defaults to 0, so an exception thrown before it is set still reaches
					// the handler as a network error.
					Message msgA = new Message();
					try {
						HctController controller = new HctController(SeeNotYetActivity.this);

						LoginResultEntity resultsEntity = LoginResultStore.getLoginResult(SeeNotYetActivity.this);
						DecimalFormat df = new DecimalFormat("0");  
						// Set before the request is made, whatever the result turns out to be.
						AppConfig.updateFlag = true;
						
						// Sends the person id, the paper id, the total score rounded to a whole
						// number, an empty string and the pass flag "1" or "0"; getTotalScore runs
						// on this worker thread.
						ResultHolder holder = controller.submitExamPage(resultsEntity.personId, paperEntity.id, df.format(getTotalScore())+"", "",getPassFlag()+"");
						// Only status 2 carries the holder to the handler; every other status is
						// reported as 0.
						if (holder.status == 2) {
							msgA.what = holder.status;
							msgA.obj = holder;
						} else {
							msgA.what = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendMessage(msgA);
				}

			}.start();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * 考试结果界面
	 */
	private void openResults() {
		// run() is overridden, so this thread deletes the cached paper and its questions and then
		// ends without starting a looper; the results screen opens without waiting for it.
		if(paperEntity.paperType == ExamPaperEntity.PAPER_TYPE.TYPE_CACHE) {
			new HandlerThread("delete_cahche"){
				@Override
				public void run() {
					ExamDao dao = new ExamDao(SeeNotYetActivity.this);
					dao.deletePaper(paperEntity);
					dao.deleteSubs(subEntities);
				}
			}.start();
		}
		Intent openAnswerShowIntent = new Intent();
		openAnswerShowIntent.setClass(this, ResultsShowActivity.class);
		openAnswerShowIntent.putExtra("PagerEntity", paperEntity);
		// Hands the list to ResultsShowActivity through the shared slot, which that screen reads
		// and clears.
		HctApplication.examSubsPrimary = subEntities;
		startActivityForResult(openAnswerShowIntent, 5);
	}
	
	/**
	 * 考试是否通过
	 * @return
	 */
	private int getPassFlag() {
		// Uses the same rule as the results screen: a total of 59.5 against passScore 60 gives 0,
		// and exactly 60 gives 1.
		if(getTotalScore() < paperEntity.passScore) {
			return 0;
		}else {
			return 1;
		}
	}
	
	/**
	 * 获取总分
	 * @return
	 */
	private double getTotalScore() {
		double score = 0d;
		// An absent or empty list totals 0.
		if(subEntities == null || subEntities.isEmpty())	return score;
		for(ExamSubEntity subEntity:subEntities) {
			score = score + Double.valueOf(subEntity.inputAnswerScore);
		}
		return score;
	}

}
