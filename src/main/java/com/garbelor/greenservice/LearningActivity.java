/*
 * Entry screen for searching study materials: the user picks a series and optionally a child
 * series from LearningSeriesPopup drop-downs, types a key word and opens LearningListActivity with
 * the chosen ids. The public setters (setSeries, setSeriesText, setChildSeries,
 * setChildSeriesText, clearChildSeries) are how selections reach this screen's fields, and the
 * search click reads those fields. onCreate must set parentLayout, listView and activity before
 * initViews and checkDataUpdate, because the list loader, popups and update task use them. Search
 * is refused with a dialog while BookStateStore reports a book update open.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.model.AttrEntity;
import com.garbelor.greenservice.ui.adapter.StudyListAdapter;
import com.garbelor.greenservice.ui.list.DefaultListLoader;
import com.garbelor.greenservice.ui.widget.LearningSeriesPopup;
import com.garbelor.greenservice.utils.BookStateStore;
import com.garbelor.greenservice.utils.KeyboardUtils;
import com.garbelor.greenservice.utils.UpdateChecker;

/** 资料学习 */
public class LearningActivity extends BaseActivity {

	/**
	 * Assigned in onCreate before checkDataUpdate, and used by the click handlers and
	 * popups created later.
	 */
	private LearningActivity activity;
	
	/** 检查并更新培训资料 */
	public void checkDataUpdate() {
		// Builds the inner CheckUpdateTask through an UpdateChecker instance, passing the update
		// title and message strings and this screen, then runs it with the same activity as its
		// argument.
		UpdateChecker checker = new UpdateChecker();
		UpdateChecker.CheckUpdateTask task = checker.new CheckUpdateTask(
				R.string.terminal_update_data_content,
				R.string.terminal_update_data_title, activity, true, null,
				null, null, null, null);
		task.execute(new Activity[] { activity });
	}

	View parentLayout;

	/**
	 * Tapping anywhere on the background reveals the search area if it was hidden and hides the
	 * soft keyboard.
	 */
	private void initParentClick() {
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.lyt_parent);
		parentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleTopLayout();
				new KeyboardUtils().hideKeyboard(v);
			}

		});
	}

	/**
	 * 关闭或者打开检索区域
	 */
	private boolean toggleTopLayout() {
		// The area is only made visible here. The method returns true when the area was GONE and
		// had to be shown, and false when it was already visible. Focus is moved off the input in
		// both cases.
		LinearLayout topLayout = (LinearLayout) findViewById(R.id.lyt_top);
		if (topLayout.getVisibility() == View.GONE) {
			topLayout.setVisibility(View.VISIBLE);
			clearInputFocus();
			return true;
		} else {
			clearInputFocus();
			return false;
		}
	}

	/** 初始化标题栏 */
	private void initTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.train_learning_materials));
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new KeyboardUtils().hideKeyboard(v);
				finish();
			}
		});
	}

	/** 初始化界面显示 */
	private void initViews() {
		initSeriesButton();
		initChildSeriesButton();
		initSearchButton();
		initListView();

	}

	private ListView listView;

	private void initListView() {
		// The list view and loader are handed to StudyListAdapter together with the loading and
		// reloading layouts; the adapter is not kept in a field or passed to setAdapter here.
		DefaultListLoader loader = new DefaultListLoader(this, parentLayout);
		StudyListAdapter dataAdapter = new StudyListAdapter(listView, this,
				R.layout.layout_loading, R.layout.layout_reloading, loader);
	}

	private LearningSeriesPopup seriesPopup;
	private AttrEntity selectedSeries;

	/** 初始化系列按钮 */
	private void initSeriesButton() {
		final Button seriesButton = (Button) findViewById(R.id.btn_series);
		seriesButton.setOnClickListener(new View.OnClickListener() {

			// A fresh popup is built on every click, seeded with the current selectedSeries and
			// type 0 with no parent id.
			private void createPopup() {
				// 初始化PopupWindow
				seriesPopup = new LearningSeriesPopup(LearningActivity.this,
						selectedSeries, activity, 0 , null);
			}

			private void showPopup(View anchor) {
				createPopup();
				seriesPopup.showAsDropDown(anchor);
			}

			@Override
			public void onClick(View v) {
				showPopup(v);
			}
		});
	}

	/**
	 * 设置系列显示文字
	 */
	public void setSeriesText(AttrEntity entity) {
		Button seriesButton = (Button) findViewById(R.id.btn_series);
		// entity must be non-null here, unlike setChildSeriesText, which ignores null.
		seriesButton.setText(entity.name);
	}
	
	/**
	 * 设置系列
	 */
	public void setSeries(AttrEntity entity) {
		selectedSeries = entity;
	}
	
	public void onUpdateResult(boolean result) {
	}

	/**
	 * 清空孩子系列
	 */
	public void clearChildSeries() {
		// Resets the child series text, selection and cached popup, so the next click builds a new
		// child popup with the current selectedSeries.id.
		Button seriesButton = (Button) findViewById(R.id.btn_child_series);
		seriesButton.setText("");
		selectedChildSeries = null;
		childSeriesPopup = null;
	}
	
	public void setChildSeries(AttrEntity entity) {
		selectedChildSeries = entity;
	}

	/**
	 * 设置孩子系列显示文字
	 */
	public void setChildSeriesText(AttrEntity entity) {
		if( entity == null ){
			return;
		}
		Button seriesButton = (Button) findViewById(R.id.btn_child_series);
		seriesButton.setText(entity.name);
	}

	private LearningSeriesPopup childSeriesPopup;
	private AttrEntity selectedChildSeries;

	/** 初始化孩子系列按钮 */
	private void initChildSeriesButton() {
		final Button seriesButton = (Button) findViewById(R.id.btn_child_series);
		seriesButton.setOnClickListener(new View.OnClickListener() {

			private void createChildPopup() {
				// A child series needs a parent: without selectedSeries a long toast is shown and
				// no popup is created, so showChildPopup has nothing to show.
				if (selectedSeries == null) {
					Toast.makeText(activity, getString(R.string.learning_materials_two_hint), Toast.LENGTH_LONG).show();
					return ;
				}
				
				// Reused across clicks until clearChildSeries sets it to null.
				if(childSeriesPopup == null) {
					// 初始化PopupWindow
					childSeriesPopup = new LearningSeriesPopup(
							LearningActivity.this, selectedChildSeries,
							activity , 1 , selectedSeries.id);
				}
				
			}

			private void showChildPopup(View anchor) {
				createChildPopup();
				if (childSeriesPopup != null) {
					childSeriesPopup.showAsDropDown(anchor);
				}
			}

			@Override
			public void onClick(View v) {
				showChildPopup(v);
			}
		});
	}

	/** 初始化查询按钮 */
	private void initSearchButton() {

		final Button seriesButton = (Button) findViewById(R.id.btn_series);
		final EditText searchEdit = (EditText) findViewById(R.id.et_input);
		Button searchButton = (Button) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While BookStateStore reports an update book open, the search only shows an
				// information dialog and launches nothing.
				boolean openfalg = BookStateStore.isUpdateBookOpen(activity); 
				if( openfalg ){
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( activity ,  R.style.Theme_AppCompat_Light_Dialog_Alert );
					alertDialogBuilder.setTitle(R.string.dialog_default_title_hint)
							.setMessage(R.string.update_now1)
							.setPositiveButton(R.string.dialog_confirm_hint,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
					AlertDialog ad = alertDialogBuilder.create();
					ad.show();
					return ;
				}else{
					String series = seriesButton.getText().toString();
	
					Intent itt;
					// An empty series button means nothing was picked, so both ids go out empty
					// for the full data set; the search key is still sent.
					if (series.equals("")) {
						// 获取全部数据
						itt = new Intent(LearningActivity.this,
								LearningListActivity.class);
						itt.putExtra("studyTypeId", "");
						itt.putExtra("childtypeId", "");
					} else {
						toggleTopLayout();
						new KeyboardUtils().hideKeyboard(v);
						itt = new Intent(LearningActivity.this,
								LearningListActivity.class);
						// Assumes selectedSeries is set whenever the series button shows text,
						// since the text and the field are set by separate calls (setSeriesText
						// and setSeries).
						itt.putExtra("studyTypeId", selectedSeries.id);
						if (null != selectedChildSeries) {
							itt.putExtra("childtypeId", selectedChildSeries.id);
						} else {
							itt.putExtra("childtypeId", "");
						}
					}
					itt.putExtra("searchKey", searchEdit.getText().toString());
				    startActivity(itt);
				}
				
			}

		});
	}

	/** 清除输入焦点 */
	private void clearInputFocus() {
		View requestFocusView = findViewById(R.id.iv_request_focus);
		requestFocusView.requestFocus();
		EditText inputText = (EditText) findViewById(R.id.et_input);
		inputText.clearFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning_materials);
		parentLayout = findViewById(R.id.lyt_parent);
		listView = (ListView) parentLayout.findViewById(R.id.lst_default_list);
		activity = this;
		applyBackground();
		initTitleBar();
		initViews();
		initParentClick();
		checkDataUpdate();
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event) {
	    // Back is consumed only when the search area was hidden and has just been revealed;
	    // otherwise the default back handling runs. A repeated key event skips this check.
	    if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
			boolean isClosed = toggleTopLayout();
	        if (isClosed) {
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
	
}
