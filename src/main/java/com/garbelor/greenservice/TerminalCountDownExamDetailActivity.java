/*
 * Runs a timed exam session for one paper. It loads the paper's questions on a worker thread, from
 * the local database for a cached paper or from the server otherwise. The result comes back to the
 * UI thread through a Handler: message code 2 means success and 0 means failure. On success the
 * questions are shown one per page in a ViewFlow with previous and next controls. Submitting opens
 * a review screen for a result, and leaving goes through a dialog that can save progress locally
 * before sending refresh and finish broadcasts.
 */
package com.garbelor.greenservice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.TerminalExamDao;
import com.garbelor.greenservice.model.ExamPaperEntity;
import com.garbelor.greenservice.model.ExamSubEntity;
import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.service.HctApplication;
import com.garbelor.greenservice.ui.adapter.ExamSubAdapter2;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.taptwo.android.widget.ViewFlow;

public class TerminalCountDownExamDetailActivity extends BaseActivity{

	private ViewFlow viewFlow = null;
	/**
	 * Null until questions have loaded; the submit button and the save choice of the leave dialog
	 * test it before reading answers.
	 */
	private ExamSubAdapter2 adapter = null;
	/**
	 * Read from the launching intent in onCreate; the loading thread needs its id and paperType,
	 * and the save path stamps and stores it.
	 */
	private ExamPaperEntity examPaper;
	
	/**
	 * Created without a Looper, so it is bound to the thread that built the activity; each message
	 * it receives shows the time-out hint.
	 */
	final Handler timeoutHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(TerminalCountDownExamDetailActivity.this, TerminalCountDownExamDetailActivity.this.getString(R.string.time_out_hint), Toast.LENGTH_SHORT).show();
		};
	};
	
	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.train_examine));
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLeaveDialog();
			}
		});
		final Button btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setText(getString(R.string.exam_submit));
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before questions have loaded there is nothing to review, so the tap is ignored.
				if(adapter == null) {
					return;
				}

				Intent dialog = new Intent(TerminalCountDownExamDetailActivity.this, TerminalSeeNotYetActivity.class);
				// The answers go to the review screen through a static application field, not the
				// intent; its answer comes back under request code 5 in onActivityResult.
				HctApplication.examSubsSecondary = adapter.getEntities();
				dialog.putExtra("PagerEntity", examPaper);
				startActivityForResult(dialog, 5);
			}
		});
	}
	
	private void showExamContent(List<ExamSubEntity> subs) {
		// A null or empty paper closes the screen after a hint, so the pager and navigation setup
		// below always get at least one question.
		if(subs == null || subs.size() <= 0) {
			Toast.makeText(this, getString(R.string.empty_exam_hint), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setupViewFlow(subs);
		setupNavButtons();
	}
	
	private void loadPaper() {
		loadPaperAsync();
	}
	
	private void setupViewFlow(List<ExamSubEntity> subs) {
		// This guard makes a later successful load reuse the existing pager and adapter instead of
		// rebuilding them.
		if (viewFlow == null) {
			viewFlow = (ViewFlow) findViewById(R.id.viewflow);
			viewFlow.setEnableScroll(false);
			viewFlow.setbResetFoucusInSelection(true);
			adapter = new ExamSubAdapter2(this, viewFlow, subs, "");
			adapter.setReadOnly(false);
			int size = subs.size();
			viewFlow.setAdapter(adapter);
			viewFlow.setOnViewSwitchListener(new ViewFlow.b() {
				private void showTypeTitle(ExamSubEntity entity) {
					TextView titleTv = (TextView) findViewById(R.id.tv_title);
					// Maps the question type code "1" to "4" to a title string; any other code
					// leaves the previous title in place.
					if(entity.type.equals("1")) titleTv.setText(getString(R.string.q_type_1_1));
					else if(entity.type.equals("2")) titleTv.setText(getString(R.string.q_type_1_2));
					else if(entity.type.equals("3")) titleTv.setText(getString(R.string.q_type_2));
					else if(entity.type.equals("4")) titleTv.setText(getString(R.string.q_type_3));
				}

				@Override
				public void a(View view, int position) {
					// Keeps the adapter's current position in step with the pager, since the
					// previous and next buttons step from adapter.getPosition().
					adapter.setPosition(position);
					showTypeTitle((ExamSubEntity) adapter.getItem(position));
					findViewById(R.id.lyt_prev).setVisibility(View.VISIBLE);
					findViewById(R.id.lyt_next).setVisibility(View.VISIBLE);
					// Both controls are shown first, then one is hidden at an end: with five
					// questions, position 0 hides previous and position 4 hides next; with a
					// single question the first branch wins, so only previous is hidden.
					if(position == 0) {
						findViewById(R.id.lyt_prev).setVisibility(View.INVISIBLE);
					} else if(position == adapter.getCount()-1) {
						findViewById(R.id.lyt_next).setVisibility(View.INVISIBLE);
					}
				}
			});
			// Always true here because showExamContent rejects empty lists; selecting 0 opens on
			// the first question.
			if (size > 0) {
				viewFlow.setSelection(0);
				adapter.setPosition(0);
			}
		}
	}
	
	private void loadPaperAsync() {
		final LinearLayout lytDefaultLoad = (LinearLayout) findViewById(R.id.lyt_default_load);
		final LinearLayout lytDefaultReload = (LinearLayout) findViewById(R.id.lyt_default_reload);
		final Button btnDefaultReload = (Button) findViewById(R.id.btn_default_reload);
		final LinearLayout layoutContent = (LinearLayout) findViewById(R.id.lyt_default_content);
		
		// Runs on the UI thread that called loadPaperAsync and receives the worker's message: code
		// 0 swaps the loading view for the reload view, and code 2 hides both and shows the
		// questions.
		final Handler requestHandler = new Handler() {
			public void handleMessage(Message msg) {
				ResultHolder result = new ResultHolder();
				switch (msg.what) {
				case 0:
					//reloading
					lytDefaultLoad.setVisibility(View.GONE);
					lytDefaultReload.setVisibility(View.VISIBLE);
					lytDefaultReload.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// no impl
						}
					});
					btnDefaultReload.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Retry runs the whole load again, showing the loading view and
							// starting a new worker thread.
							loadPaperAsync();
						}
					});
					break;
				case 2:
					lytDefaultLoad.setVisibility(View.GONE);
					lytDefaultReload.setVisibility(View.GONE);
					result = (ResultHolder)msg.obj;
					// For code 2 both worker branches put a ResultHolder in msg.obj whose extra
					// holds the question list.
					List<ExamSubEntity> subs = (List<ExamSubEntity>) result.extra;
					showExamContent(subs);
				}
			}
		};
		
		lytDefaultLoad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// no impl
			}
		});

		layoutContent.setVisibility(View.VISIBLE);
		lytDefaultLoad.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				// Cached papers are read from the local database by id; any other type asks the
				// server, and only a server status of 2 counts as success.
				if(examPaper.paperType == ExamPaperEntity.PAPER_TYPE.TYPE_CACHE) {
					TerminalExamDao dao = new TerminalExamDao(TerminalCountDownExamDetailActivity.this);
					try {
						List<ExamSubEntity> subs = dao.listSubsByPaperId(examPaper.id);
						ResultHolder result = new ResultHolder();
						result.extra = subs;
						result.status = 2;
						msg.what = result.status;
						msg.obj = result;
					} catch(Exception e) {
						e.printStackTrace();
						// A failure on either path is reported as code 0, which shows the reload
						// view.
						msg.what = 0;
					}
				} else {
					try {
						HctController ctrl = new HctController(TerminalCountDownExamDetailActivity.this);
						ResultHolder r = ctrl.getExamSubjects(examPaper.id);
						if(r.status == 2) {
							msg.what = r.status;
							msg.obj = r;
						} else {
							msg.what = 0;
						}
					} catch(Exception e) {
						e.printStackTrace();
						msg.what = 0;
					}
				}
				requestHandler.sendMessage(msg);
			};
		};
		t.start();
	}
	
	private void setupNavButtons() {
		View prev = findViewById(R.id.lyt_prev);
		View next = findViewById(R.id.lyt_next);
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Steps back by one from the adapter's position; the page listener then updates
				// the position, the title and the end controls.
				if(adapter.getPosition() != 0) {
					viewFlow.setSelection(adapter.getPosition() - 1);
				}else {
					Toast.makeText(TerminalCountDownExamDetailActivity.this, getString(R.string.is_always_first_item), Toast.LENGTH_SHORT).show();
				}
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// With five questions the last index is 4, so at position 4 a hint is shown
				// instead of moving.
				if(adapter.getPosition() < adapter.getCount() - 1) {
					viewFlow.setSelection(adapter.getPosition() + 1);
				}else {
					Toast.makeText(TerminalCountDownExamDetailActivity.this, getString(R.string.is_always_last_item), Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button addScoBtn = (Button) findViewById(R.id.btn_add_sco);
		addScoBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				
			}
		});
		Button examNotSubmitBtn = (Button) findViewById(R.id.btn_not_yet);
		examNotSubmitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	private void showLeaveDialog() {
		// Three choices: leave without saving, save progress locally and then leave, or cancel to
		// stay on the current question.
		Dialog dialog = new AlertDialog.Builder(TerminalCountDownExamDetailActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
		.setTitle(getString(R.string.feedback_exist_wran_title))
		.setMessage(getString(R.string.exam_leave_hint))
		.setNegativeButton(getString(R.string.feedback_exist_leave), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Asks listening screens to refresh their exam counts and to close;
				// TerminalExamActivity reloads its history count on the first of these actions.
				sendBroadcast(new Intent("fresh_examine_num_action"));
				sendBroadcast(new Intent("finish_examine_activity_action"));
				finish();
			}
		})
		.setPositiveButton(getString(R.string.feedback_exist_save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing to store until questions have loaded: leave as the leave button does.
				if(adapter == null) {
					sendBroadcast(new Intent("fresh_examine_num_action"));
					sendBroadcast(new Intent("finish_examine_activity_action"));
					finish();
					return;
				}
				// Saving runs on a new thread; the finally block returns to the UI thread and
				// leaves whether or not the database writes succeeded.
				new HandlerThread("save_examPaper") {
					@Override
					public void run() {
						LoginResultEntity loginResult = LoginResultStore.getLoginResult(TerminalCountDownExamDetailActivity.this);
						// Stamps the current local time as year-month-day hour:minute:second, and
						// records the signed-in person as owner.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						examPaper.createTime = sdf.format(new Date());
						examPaper.personId = loginResult.personId;
						List<ExamSubEntity> subs = adapter.getEntities();
						// Ties each question to this paper's id, which the cached load path later
						// uses to read them back through listSubsByPaperId.
						for(ExamSubEntity sub : subs) {
							sub.paperId = examPaper.id;
						}
						
						try {
							TerminalExamDao tfDao = new TerminalExamDao(TerminalCountDownExamDetailActivity.this);
							tfDao.saveExamPaper(examPaper);
							tfDao.saveSubs(subs);
						} catch(Exception e) {
							e.printStackTrace();
						} finally {
							TerminalCountDownExamDetailActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The history refresh is sent only on this path, since only
									// saving adds a stored paper.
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
		
		// Back presses and outside taps cannot dismiss the dialog, so one of its three buttons
		// must be chosen.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 5:
				if(resultCode == RESULT_OK) {
					// The review screen returns the chosen question index under "position", and
					// the pager jumps to that question.
					Bundle extras = data.getExtras();
					int index = extras.getInt("position");
					viewFlow.setSelection(index);
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly; it opens the same leave dialog as the title bar back button.
		showLeaveDialog();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.count_down_exam_detail_activity);
		
		// Must be read before loadPaper, whose worker thread reads the paper's type and id.
		examPaper = (ExamPaperEntity) getIntent().getSerializableExtra("PagerEntity");
		applyBackground();
		registerFinishReceiver();
		initTitleBar();
		loadPaper();
	}
	
}
