/*
 * Shows the message notification filter screen, where three dropdown popups pick a category, a
 * series and a date range, with a searchable list below. Each popup is rebuilt on every click from
 * the current selection, and this activity's public show*Name and on*Selected methods update the
 * button labels and the shared selection fields topFirstEntity, serieEntity, topThirdEntity and
 * typeTwoSelected. Search needs a category. It passes the selections and the typed keywords to
 * MessageListActivity as intent extras. Leaving by the title bar's back button or the hardware
 * back key either reopens MainActivityV2, when launched with fromMain, or returns RESULT_OK.
 */
package com.garbelor.greenservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.model.MessageTopFirstEntity;
import com.garbelor.greenservice.model.MessageTopThirdEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.ui.adapter.MessageListAdapter;
import com.garbelor.greenservice.ui.list.MessageListLoader;
import com.garbelor.greenservice.ui.widget.MessageTopFirstPopup;
import com.garbelor.greenservice.ui.widget.MessageTopThirdPopup;
import com.garbelor.greenservice.ui.widget.SeriePopup;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息通知页面
 */
public class MessageFirstActivityV2 extends BaseActivity {

	/**
	 * Owns the lower list's loader registration, which onDestroy releases through unregister.
	 */
	private MessageListAdapter listController;

	/**
	 * Self reference set in onCreate and passed to every popup; it is null until onCreate runs.
	 */
	private MessageFirstActivityV2 activity;

	/**
	 * Selected category; it stays null until onTopFirstSelected runs, and the search button
	 * refuses to search while it is null.
	 */
	private MessageTopFirstEntity topFirstEntity;

	/**
	 * Selected series; it is cleared whenever a category whose type is not "2" is chosen.
	 */
	private SerieEntity serieEntity;

	/**
	 * Selected date range; when null, the search sends an empty dateFrom.
	 */
	private MessageTopThirdEntity topThirdEntity;

	private MessageTopFirstPopup topFirstPopup;

	private SeriePopup topSecondPopup;

	private MessageTopThirdPopup topThirdPopup;

	/**
	 * True only while the chosen category's type is "2"; it is handed to SeriePopup when that
	 * popup is built.
	 */
	private boolean typeTwoSelected = false;

	private void initTitleBar() {
		((TextView) this.findViewById(R.id.tv_title)).setText(this.getString(R.string.message_title_hint));
		((ImageButton) this.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Callers that set fromMain get MainActivityV2 restarted, and all others receive
				// RESULT_OK before this screen finishes.
				if (getIntent().getBooleanExtra("fromMain", false)) {
					startActivity(new Intent(MessageFirstActivityV2.this, MainActivityV2.class));

				} else {
					setResult(RESULT_OK);
				}
				finish();
			}
		});
	}

	private void setupTopFirstButton() {
		((Button) this.findViewById(R.id.btn_top_first)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup(v);
			}

			private void showPopup(View v) {
				createPopup();
				topFirstPopup.showAsDropDown(v);
			}

			private void createPopup() {
				// A new popup is built on each click so it reflects the latest topFirstEntity.
				topFirstPopup = new MessageTopFirstPopup(MessageFirstActivityV2.this, topFirstEntity, activity);
			}
		});
	}

	private void setupTopSecondButton() {
		((Button) this.findViewById(R.id.btn_top_second)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup(v);
			}

			private void showPopup(View v) {
				createPopup();
				topSecondPopup.showAsDropDown(v);
			}

			private void createPopup() {
				// The series popup also gets typeTwoSelected, so its contents can depend on the
				// current category type.
				topSecondPopup = new SeriePopup(MessageFirstActivityV2.this, serieEntity, activity, typeTwoSelected);
			}
		});
	}

	private void setupTopThirdButton() {
		((Button) this.findViewById(R.id.btn_top_third)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup(v);
			}

			private void showPopup(View v) {
				createPopup();
				topThirdPopup.showAsDropDown(v);
			}

			private void createPopup() {
				topThirdPopup = new MessageTopThirdPopup(MessageFirstActivityV2.this, topThirdEntity, activity);
			}
		});
	}

	private void initViews() {
		initTopButtons();

		setupList();

	}

	private void initTopButtons() {
		setupTopFirstButton();

		setupTopSecondButton();

		setupTopThirdButton();

		setupSearchButton();
	}

	private void setupSearchButton() {
		((Button) this.findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (topFirstEntity == null) {
					Toast.makeText(MessageFirstActivityV2.this, R.string.message_top_first_hint, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// Missing optional filters become empty strings; for example, with no series and
				// no date chosen, the extras are dateFrom "", seriesId "" and the category's type.
				startSearch(topThirdEntity == null ? "" : topThirdEntity.dateFrom, topFirstEntity.type, serieEntity == null ? "" : serieEntity.id, ((EditText) findViewById(R.id.et_input))
						.getText().toString());
			}

			private void startSearch(String dateFrom, String type, String seriesId, String keywords) {
				MobclickAgent.onEvent(MessageFirstActivityV2.this, "Search_notification");
				Intent intent = new Intent(MessageFirstActivityV2.this, MessageListActivity.class);
				// CLEAR_TOP reuses an existing MessageListActivity on the back stack by clearing
				// the activities above it, rather than stacking repeated searches.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("dateFrom", dateFrom);
				intent.putExtra("type", type);
				intent.putExtra("seriesId", seriesId);
				intent.putExtra("keywords", "" + keywords);
				startActivity(intent);
			}
		});
	}

	private void setupList() {
		View parent = this.findViewById(R.id.lyt_parent);
		ListView lv = ((ListView) parent.findViewById(R.id.lst_default_list));

		MessageListLoader exitListProvider = new MessageListLoader(MessageFirstActivityV2.this, parent);
		listController = new MessageListAdapter(lv, MessageFirstActivityV2.this, parent, R.layout.layout_loading,
				R.layout.layout_reloading, exitListProvider);
	}

	public void showTopFirstName(MessageTopFirstEntity entity) {
		((Button) this.findViewById(R.id.btn_top_first)).setText(entity.name);
	}

	public void showTopThirdName(MessageTopThirdEntity entity) {
		((Button) this.findViewById(R.id.btn_top_third)).setText(entity.name);
	}

	/**
	 * Example: choosing a category with type "1" sets typeTwoSelected false, drops any chosen
	 * series and blanks the series button, while type "2" keeps the current series.
	 */
	public void onTopFirstSelected(MessageTopFirstEntity entity) {
		topFirstEntity = entity;
		if (!entity.type.equals("2")) {
			typeTwoSelected = false;

			clearSerieSelection();
			resetSecondButtonText();

		} else {
			typeTwoSelected = true;
		}

	}

	private void resetSecondButtonText() {
		((Button) this.findViewById(R.id.btn_top_second)).setText("");
	}

	private void clearSerieSelection() {
		this.serieEntity = null;

	}

	@Override
	public void onBackPressed() {
		// Mirrors the title bar back button: it reopens MainActivityV2 when launched with
		// fromMain, and otherwise reports RESULT_OK before finishing.
		if (getIntent().getBooleanExtra("fromMain", false)) {
			startActivity(new Intent(this, MainActivityV2.class));
		} else {
			setResult(RESULT_OK);
		}
		finish();
		super.onBackPressed();
	}

	public void onTopThirdSelected(MessageTopThirdEntity entity) {
		this.topThirdEntity = entity;

	}

	public void showSerieName(SerieEntity entity) {
		((Button) this.findViewById(R.id.btn_top_second)).setText(entity.name);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_first_v2);
		this.activity = this;
		applyBackground();
		initTitleBar();
		initViews();

	}

	public void onSerieSelected(SerieEntity entity) {
		this.serieEntity = entity;

	}

	@Override
	protected void onDestroy() {
		if (listController != null) {
			listController.unregister();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set only on the first back key event, and held-key repeats (repeat count
		// above 0) are ignored, before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

}
