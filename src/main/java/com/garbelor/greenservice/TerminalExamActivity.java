/*
 * Hosts the exam paper search screen: a list of papers, three filter buttons for series, child
 * series and time that open popups, and a keyword field. A search button forwards the chosen
 * filters to TerminalExamineListActivity. Public setters and text methods store the filter choices
 * in fields that are read at search time, and the popups are given this activity. A history entry
 * shows the sum of papers stored locally and the server's record count for the signed-in person,
 * recomputed whenever a fresh_examine_num_action broadcast arrives.
 */
package com.garbelor.greenservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.TerminalExamDao;
import com.garbelor.greenservice.model.AttrEntity;
import com.garbelor.greenservice.model.MessageTopThirdEntity;
import com.garbelor.greenservice.ui.adapter.ExamPaperListAdapter;
import com.garbelor.greenservice.ui.list.AltListPresenter;
import com.garbelor.greenservice.ui.widget.DateRangePopup;
import com.garbelor.greenservice.ui.widget.TerminalExamPopup;
import com.garbelor.greenservice.utils.KeyboardUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

public class TerminalExamActivity extends BaseActivity implements OnClickListener{

	ListView listView;
	private Button seriesButton;
	private TerminalExamPopup seriesPopup;
	private AttrEntity selectedSeries;
	private Button childSeriesButton;
	/**
	 * Kept across taps, unlike the other two popups, until clearChildSeries drops it.
	 */
	private TerminalExamPopup childSeriesPopup;
	private AttrEntity selectedChildSeries;
	private DateRangePopup timePopup;
	private Button timeButton;
	private MessageTopThirdEntity selectedTime;
	private EditText keyWordInput;
	private Button searchButton;
	private LinearLayout historyLayout;
	View contentView;
	private FreshNumReceiver receiver;
	/**
	 * The same object as this, set in onCreate; the popups, DAO, controller and history thread use
	 * it as their context.
	 */
	private TerminalExamActivity activity;
	
	private void setupListAndFilters() {
		setupListView();
		setupSeriesButton();
		setupChildSeriesButton();
		setupTimeButton();
		setupSearch();
	}
	
	/**
	 * Points the history entry at the history list, then counts on a new thread. For example, 2
	 * local papers and a server extra of 3 show 5. If the server call throws, only the local 2 is
	 * shown, and a null result leaves the text unchanged.
	 */
	private void loadHistoryNum() {
		final TextView historyText = (TextView) findViewById(R.id.tv_exam_history);
		historyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(TerminalExamActivity.this, TerminalExamHistoryListActivity.class);
				startActivity(intent);
			}
		});
		new HandlerThread("getHistoryNum"){
			@Override
			public void run() {
				String personId = LoginResultStore.getLoginResult((Context) activity).personId;
				TerminalExamDao dao = new TerminalExamDao(activity);
				final int historyCount = dao.countPapersByPersonId(personId);
				HctController ctrl = new HctController(activity);
				try {
					final ResultHolder result = ctrl.getSalePersonRecordCount(personId);
					if(result != null) {
						TerminalExamActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The server value is read by turning extra into a string and
								// parsing that as an integer.
								int count = Integer.valueOf(result.extra + "");
								count += historyCount;
								historyText.setText(count + "");
							}
						});
					}
				} catch(Exception e) {
					e.printStackTrace();
					TerminalExamActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							historyText.setText(historyCount + "");
						}
					});
				}
			}
		}.start();
	}


	private void setupListView() {
		AltListPresenter presenter = new AltListPresenter(this, contentView);
		// The adapter gets the list, the loading and reloading layouts and a presenter over the
		// content view, and is not kept in a field.
		new ExamPaperListAdapter(listView, this, R.layout.layout_loading, R.layout.layout_reloading, presenter);
	}
	
	private void setupSearch() {
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				new KeyboardUtils();
				KeyboardUtils.hideKeyboard(view);
				String keyWord = keyWordInput.getText().toString().trim();
				Intent intent = new Intent(TerminalExamActivity.this, TerminalExamineListActivity.class);
				// Unset filters are sent as empty strings; for the time filter the chosen entry's
				// dateType is sent.
				intent.putExtra("studyTypeId", selectedSeries == null ? "" : selectedSeries.id);
				intent.putExtra("childTypeId", selectedChildSeries == null ? "" : selectedChildSeries.id);
				intent.putExtra("time", selectedTime != null ? selectedTime.dateType : "");
				intent.putExtra("keyWord", keyWord);
				TerminalExamActivity.this.startActivity(intent);
			}
		});
	}

	private void setupSeriesButton() {
		seriesButton.setOnClickListener(new OnClickListener() {
			private void createSeriesPopup() {
				// Rebuilt on every tap with the current series choice, passing 0 and no parent id.
				seriesPopup = new TerminalExamPopup(TerminalExamActivity.this, selectedSeries, activity, 0, null);
			}
			private void showSeriesPopup(View view) {
				createSeriesPopup();
				seriesPopup.showAsDropDown(view);
			}
			@Override
			public void onClick(View view) {
				showSeriesPopup(view);
			}
		});
	}

	private void setupChildSeriesButton() {
		childSeriesButton.setOnClickListener(new OnClickListener() {
			private void createChildSeriesPopup() {
				// A child series needs a series first; without one only a hint is shown and no
				// popup opens.
				if(selectedSeries == null) {
					Toast.makeText(activity, getString(R.string.learning_materials_two_hint), Toast.LENGTH_LONG).show();
					return;
				}
				// Kept until clearChildSeries clears it, so it keeps the series id it was
				// built with until then.
				if(childSeriesPopup == null) {
					// Passes 1 and the selected series id, unlike the series popup, which gets 0
					// and null.
					childSeriesPopup = new TerminalExamPopup(TerminalExamActivity.this, selectedChildSeries, activity, 1, selectedSeries.id);
				}
			}
			private void showChildSeriesPopup(View view) {
				createChildSeriesPopup();
				// Null only when no series has been chosen, so nothing opens then.
				if(childSeriesPopup != null) {
					childSeriesPopup.showAsDropDown(view);
				}
			}

			@Override
			public void onClick(View v) {
				showChildSeriesPopup(v);
			}
		});
	}

	private void setupTimeButton() {
		timeButton.setOnClickListener(new OnClickListener() {
			private void createTimePopup() {
				// Rebuilt on every tap with the current time choice.
				timePopup = new DateRangePopup(TerminalExamActivity.this, selectedTime, activity);
			}
			private void showTimePopup(View view) {
				createTimePopup();
				timePopup.showAsDropDown(view);
			}
			@Override
			public void onClick(View view) {
				showTimePopup(view);
			}
		});
	}

	/**
	 * Must run before loadHistoryNum and setupListAndFilters, which use the fields set here.
	 */
	private void bindViews() {
		contentView = findViewById(R.id.lyt_parent);
		listView = (ListView) contentView.findViewById(R.id.lst_default_list);
		historyLayout = (LinearLayout) this.findViewById(R.id.lyt_exam_history);
		seriesButton = (Button) this.findViewById(R.id.btn_series);
		childSeriesButton = (Button) this.findViewById(R.id.btn_child_series);
		timeButton = (Button) this.findViewById(R.id.btn_time);
		keyWordInput = (EditText) this.findViewById(R.id.et_keyWord_input);
		searchButton = (Button) this.findViewById(R.id.btn_search);
	}

	private void setupTitleBar() {
		((TextView) this.findViewById(R.id.tv_title)).setText(getString(R.string.terminal_examination));
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new KeyboardUtils();
				KeyboardUtils.hideKeyboard(arg0);
				TerminalExamActivity.this.finish();
			}
		});
	}

	private void setupRootTouch() {
		LinearLayout parent = (LinearLayout) this.findViewById(R.id.lyt_parent);
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				new KeyboardUtils();
				KeyboardUtils.hideKeyboard(view);
			}
		});
	}

	/**
	 * Reloads the history count on each fresh_examine_num_action broadcast, which the exam detail
	 * screen sends when it is left; unregistered in onDestroy.
	 */
	private void registerNumReceiver() {
		receiver = new FreshNumReceiver();
		IntentFilter intentFilter = new IntentFilter("fresh_examine_num_action");
		registerReceiver(receiver, intentFilter);
	}
	
	/**
	 * Clears the child series text and choice and drops the cached popup, so the next tap builds
	 * one with the series selected at that time.
	 */
	public void clearChildSeries() {
		Button childSeriesBtn = (Button) findViewById(R.id.btn_child_series);
		childSeriesBtn.setText("");
		this.selectedChildSeries = null;
		this.childSeriesPopup = null;
	}
	
	/**
	 * Returns without change on null; otherwise the text comes from the stored
	 * selectedChildSeries, not the argument, so that field must be set first.
	 */
	public void updateChildSeriesText(AttrEntity attrEntity) {
		if(attrEntity == null) {
			return;
		}
		Button childSeriesBtn = (Button) findViewById(R.id.btn_child_series);
		childSeriesBtn.setText(selectedChildSeries.name);
	}

	public void setSelectedTime(MessageTopThirdEntity att) {
		this.selectedTime = att;
	}
	
	public void setSelectedChildSeries(AttrEntity att) {
		this.selectedChildSeries = att;
	}
	
	/**
	 * Unlike the series and child series methods, takes the text from its argument.
	 */
	public void showTimeText(MessageTopThirdEntity timeEntity) {
		Button btn = (Button) this.findViewById(R.id.btn_time);
		btn.setText(timeEntity.name);
	}

	public void setSelectedSeries(AttrEntity att) {
		this.selectedSeries = att;
	}
	
	/**
	 * The text comes from the stored selectedSeries and the argument is not read, so
	 * setSelectedSeries must be called first.
	 */
	public void showSeriesText(AttrEntity seriesEntity) {
		Button btn = (Button) this.findViewById(R.id.btn_series);
		btn.setText(selectedSeries.name);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terminal_examination);
		// Set before any helper that hands activity to a popup, DAO, controller or the history
		// thread.
		this.activity = this;
		applyBackground();
		registerNumReceiver();
		setupTitleBar();
		setupRootTouch();
		bindViews();
		loadHistoryNum();
		setupListAndFilters();
	}

	@Override
	protected void onDestroy() {
		if(receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both branches defer to the default handling, so back behaves as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
	@Override
	public void onClick(View view) {
	}

	/**
	 * Runs loadHistoryNum on each matching broadcast, which also sets the history entry's click
	 * listener again.
	 */
	class FreshNumReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadHistoryNum();
		}
	}
	
	
}
