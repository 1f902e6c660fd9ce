/*
 * Shows the answer-sheet grid for an exam and submits the paper. The question list arrives through
 * the static HctApplication.examSubsSecondary slot, which loadAnswerSheet reads and then clears.
 * The right-hand title button opens a confirmation dialog that counts unanswered questions.
 * Confirming runs submitAnswers, which calls the server on a worker thread and posts the outcome
 * to a main-thread Handler. On success openResults puts the list back into the static slot for the
 * results screen and, for cached papers, deletes the local copies in the background.
 * onSaveInstanceState also refills the slot so a recreated activity can read the list again.
 */
package com.garbelor.greenservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.TerminalExamDao;
import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.model.ResultEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.ui.adapter.ExamSubAdapter;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 查看答卷界面
 */
public class TerminalSeeNotYetActivity extends BaseActivity{

	/** 试题集合 */
	private List<ExamSubEntity> subs;
	
	/** 试卷实体 */
	private ExamPaperEntity pagerEntity;

	/**
	 * 设置标题栏
	 */
	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.exam_answer_sheet));
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText(getString(R.string.sheet_title_right));
		btn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showSubmitDialog();
			}
		});
	}
	
	/**
	 * 题目是否已作答
	 * @param sub
	 * @return true/false
	 */
	private boolean hasAnswer(ExamSubEntity sub) {
		// Starts as answered and is cleared only when inputAnswer is empty. Any non-empty entry in
		// inputAnswerList sets it back to true, so an empty inputAnswer with a list of "" and "B"
		// still counts as answered.
		boolean hasAnswer = true;
		if(sub.inputAnswer.equals("")) {
			hasAnswer = false;
		}
		if(sub.inputAnswerList != null && sub.inputAnswerList.size() > 0) {
			for(String str : sub.inputAnswerList) {
				if(!str.equals("")) {
					hasAnswer = true;
				}
			}
		}
		return hasAnswer;
	}
	
	/**
	 * 获取数据
	 */
	private void loadAnswerSheet() {
		// If the slot is null or empty, the grid stays unbound and the submit dialog never opens,
		// because showSubmitDialog checks the same condition.
		subs = HctApplication.examSubsSecondary;
		
		if (subs != null && !subs.isEmpty()) {
			// The paper supplies the id sent on submit, the pass score and the paper type. It is
			// read only when there are questions.
			pagerEntity = (ExamPaperEntity) getIntent().getSerializableExtra("PagerEntity");
			
			//清空题目缓存
			HctApplication.examSubsSecondary = null;
			
			final GridView gv_not_yet = (GridView) findViewById(R.id.gv_not_yet);
			// No reference to the adapter is kept; it receives the grid view directly.
			new ExamSubAdapter(this, gv_not_yet, subs);
		}
	}
	
	/**
	 * 显示交卷提醒框
	 */
	private void showSubmitDialog() {
		if (subs != null && !subs.isEmpty()) {
			// Counts down from the total. For example, 10 questions with 7 answered leaves yetNum
			// at 3, which is placed between the header and footer strings.
			int yetNum = subs.size();
			for (ExamSubEntity sub : subs) {
				if(hasAnswer(sub)) {
					yetNum--;
				}
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
			builder.setTitle(R.string.dialog_default_title_hint);	// 标题
			
			// 显示对话框内容
			if(yetNum == 0) {
				// yetNum never goes below zero, so these two branches cover every case.
				builder.setMessage(R.string.make_sure_dialog_content_total_hint);
			} else if (yetNum > 0) {	
				String content = getString(R.string.make_sure_dialog_content_header_hint) + yetNum + getString(R.string.make_sure_dialog_content_footer_hint);
				builder.setMessage(content);
			}
			
			builder.setNegativeButton(R.string.dialog_cancel_hint, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton(R.string.dialog_confirm_hint, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The confirm button is the only path into submitAnswers.
							submitAnswers();
						}
					});
			builder.create().show();
		}
	}
	
	/**
	 * 交卷
	 */
	private void submitAnswers() {
		try {
			//显示进度框
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.dialog_add_sco_content_hint));
			
			// Created on the main thread, so handleMessage runs there and can dismiss the dialog
			// and show toasts.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					dialog.dismiss();
					ResultHolder result = new ResultHolder();
					switch (msg.what) {
					// A status code of "0" shows success and opens the results. Any other code has
					// no break and falls through into case 0, showing the network-error toast.
					case 2:
						result = (ResultHolder) msg.obj;
						ResultEntity re = (ResultEntity) result.extra;
						if ("0".equals(re.statusCode)) {
							Toast.makeText(TerminalSeeNotYetActivity.this, "提交成功!", Toast.LENGTH_SHORT).show();
							openResults();
							break;
						}
					case 0:
						// This also covers a worker exception, because the Message's what field
						// keeps its default of 0.
						Toast.makeText(TerminalSeeNotYetActivity.this, getString(R.string.net_error_hint), Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			};
			// 显示进度提示框
			dialog.show();
			Thread thread = new Thread() {
				@Override
				public void run() {
					
					Message msg = new Message();
					try {
						//获取远程控制器
						HctController controller = new HctController(TerminalSeeNotYetActivity.this);
						LoginResultEntity loginResult = LoginResultStore.getLoginResult(TerminalSeeNotYetActivity.this);
						// The "0" pattern keeps no fraction digits, so a score of 86.4 is sent as
						// "86".
						DecimalFormat df = new DecimalFormat("0");
						// The score and the pass state are both computed from subs on this worker
						// thread. The pass state is sent as "1" or "0".
						ResultHolder result = controller.submitSaleExamPage(loginResult.personId,pagerEntity.id,df.format(calculateScore()),"",getPassState()+"");
						
						// Only status 2 carries the holder to the handler; every other status is
						// reported as 0.
						if (result.status == 2) {
							msg.what=result.status;
							msg.obj=result;
						} else {
							msg.what = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					handler.sendMessage(msg);
				}
			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 跳转到结果页
	 */
	private void openResults() {
		// Only cached papers have their stored paper and questions deleted.
		if(pagerEntity.paperType == ExamPaperEntity.PAPER_TYPE.TYPE_CACHE) {
			//删除缓存考试数据
			HandlerThread thread = new HandlerThread("delete_cahche") {
				@Override
				public void run() {
					TerminalExamDao dao = new TerminalExamDao(TerminalSeeNotYetActivity.this);
					dao.deletePaper(pagerEntity);
					dao.deleteSubs(subs);
				}
			};
			thread.start();
		}
		Intent intent = new Intent();
		intent.setClass(TerminalSeeNotYetActivity.this, TerminalResultsShowActivity.class);
		intent.putExtra("PagerEntity", pagerEntity);
		
		//题目集合
		HctApplication.examSubsSecondary = subs;
		// subs is put back into the static slot just above so TerminalResultsShowActivity can read
		// the questions. The paper goes in the intent under the same "PagerEntity" key this screen
		// read.
		startActivityForResult(intent, 5);
	}
	
	/**
	 * 获取是否达到及格分数
	 * @return 1/0
	 */
	private int getPassState() {
		// A score equal to passScore passes. With passScore 60, a score of 60 gives 1 and 59.5
		// gives 0.
		return (calculateScore() < pagerEntity.passScore ? 0 : 1);
	}
	
	/**
	 * 计算考试总分
	 * @return
	 */
	private double calculateScore() {
		double score = 0;
		if (subs != null && !subs.isEmpty()) {
			for (ExamSubEntity sub : subs) {
				// Each inputAnswerScore string is parsed and summed. A non-numeric score throws
				// NumberFormatException; during submit that is caught by the worker and reported
				// as a failure.
				score += Double.valueOf(sub.inputAnswerScore);
			}
			Log.i("DATA", "getScore  2=" + score);
		} else {
			Log.i("DATA", "getScore  1=");
		}
		return score;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//重建时恢复题目缓存
		if (subs != null && !subs.isEmpty()) {
			// loadAnswerSheet cleared the slot, so refilling it here lets the recreated activity
			// find the list again.
			HctApplication.examSubsSecondary = subs;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTitleBar and loadAnswerSheet look up their views.
		setContentView(R.layout.see_not_yet_activity);
		applyBackground();
		registerFinishReceiver();
		initTitleBar();
		loadAnswerSheet();
	}
}
