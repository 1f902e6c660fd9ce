/*
 * Popup that loads a list of attributes on a background thread and reports the one chosen to a
 * search activity. init, called from the constructor, inflates the content, sizes the popup and
 * starts fetchAttrs. The worker thread queries HctController and posts the result to a Handler,
 * which switches between the loading, reload and list layouts on the thread that created it.
 * onAttrSelected uses mode to decide whether the choice sets the series or the child series.
 */
package com.garbelor.greenservice.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbelor.greenservice.ExamSearchActivity;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.AttrEntity;
import com.garbelor.greenservice.ui.adapter.AttrSelectorAdapter;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;
import java.util.List;

public class AttrPopup extends PopupWindow {

	private Activity activity;
	private ExamSearchActivity searchActivity;
	private View contentView;

	private AttrEntity attr;
	private int mode;
	private String keyword;

	public AttrPopup(Activity activity, AttrEntity attr, ExamSearchActivity searchActivity, int mode, String keyword) {
		super(activity);
		this.activity = activity;
		this.attr = attr;
		this.searchActivity = searchActivity;
		this.keyword = keyword;
		this.mode = mode;
		init();
	}


	private void init() {
		contentView = inflateContent();
		setContentView(contentView);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		// Focusable plus outside-touchable lets the popup take key input and react to touches
		// around it; the width spans the parent and the height wraps the list.
		setFocusable(true);
		setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		fetchAttrs();
	}

	private void showAttrs(ListView listView, List<AttrEntity> attrs) {
		// The adapter is built only for its effects. It receives the list view, the current attr,
		// this popup and mode, and no reference to it is kept here.
		new AttrSelectorAdapter(listView, activity, attrs, attr, this, mode);
	}

	private View inflateContent() {
		return activity.getLayoutInflater().inflate(R.layout.popup_series_list, null);
	}

	private void fetchAttrs() {
		final LinearLayout loadingLayout = (LinearLayout) contentView.findViewById(R.id.lyt_default_list_load);
		final LinearLayout reloadLayout = (LinearLayout) contentView.findViewById(R.id.lyt_default_list_reload);
		final ListView listView = (ListView) contentView.findViewById(R.id.lst_default_list);
		final Button reloadButton = (Button) contentView.findViewById(R.id.btn_default_list_reload);
		// Created on the thread that runs fetchAttrs, the constructor's thread at first, so
		// handleMessage runs there while the worker only posts to it.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder holder = new ResultHolder();
				// Code 2 means success; code 0 covers failed statuses and exceptions. Any other
				// code is ignored.
				switch (msg.what) {
					case 0:{
							loadingLayout.setVisibility(View.GONE);
							reloadLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							// Retry reruns the whole fetch, which builds a new handler and a new
							// worker thread.
							reloadButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										fetchAttrs();
									}
								});
							break;
						}
					case 2:{
							loadingLayout.setVisibility(View.GONE);
							reloadLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							holder = (ResultHolder) msg.obj;
							// The cast to ArrayList is checked at run time; the element type is
							// not.
							ArrayList<AttrEntity> products = (ArrayList<AttrEntity>) holder.extra;
							showAttrs(listView, products);
							break;
						}
				}
			}
		};
		// The spinner is shown and the reload area hidden before the thread starts; the list keeps
		// its visibility until a result arrives.
		loadingLayout.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HctController controller = new HctController(activity);
					ResultHolder holder;
					// TextUtils.isEmpty treats null and "" alike. Either selects the module list,
					// and any other keyword selects the matching series.
					if (TextUtils.isEmpty(keyword)) {
						holder = controller.getExamModules();
					} else {
						holder = controller.getExamSeries(keyword);
					}
					// Status 2 passes through as the message code, and every other status becomes
					// 0.
					if (holder.status == 2) {
						msg.what = holder.status;
						msg.obj = holder;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void onAttrSelected(AttrEntity attr) {
		// Mode 0 also clears the child series. Any mode other than 0 or 1 returns before
		// onSearchStateChanged(false) is called.
		switch (mode) {
			case 0:{
					searchActivity.setSeries(attr);
					searchActivity.showSeriesName(attr);
					searchActivity.clearChildSeries();
					break;
				}
			case 1:{
					searchActivity.setChildSeries(attr);
					searchActivity.showChildSeries(attr);
					break;
				}
			default:{
					return;
				}
		}
		searchActivity.onSearchStateChanged(false);
	}

}
