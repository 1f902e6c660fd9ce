/*
 * Shows the logged-in user's feedback list and refreshes it when a launched screen returns success
 * for request 10000. The list is built once in onCreate from the person id stored by
 * LoginResultStore, through a FeedBackListPresenter that feeds a MyFeedbackListAdapter. Back
 * navigation reopens MainActivityV2 when the screen was opened with fromMain.
 */
package com.garbelor.greenservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.ui.adapter.MyFeedbackListAdapter;
import com.garbelor.greenservice.ui.list.FeedBackListPresenter;
import com.garbelor.greenservice.utils.LoginResultStore;

public class MyFeedbackActivity extends BaseActivity {

	private String personId;
	/**
	 * One-shot flag checked in onResume; when true, it opens SubmitPhoneFeedBackActivity and is
	 * turned off first, so the screen opens once.
	 */
	private boolean resumeSubmitPending = false;

	/**
	 * Kept as a field so onActivityResult can ask it to reload; it is assigned during onCreate.
	 */
	private FeedBackListPresenter feedbackProvider;

	private void setupFeedbackList(String personId) {
		View parent = this.findViewById(R.id.lyt_parent);
		ListView lv = ((ListView) parent.findViewById(R.id.lst_default_list));

		// The presenter receives both the id argument from the login store and the personId field.
		feedbackProvider = new FeedBackListPresenter(this, parent, personId,
				this.personId, false);
		new MyFeedbackListAdapter(lv, MyFeedbackActivity.this, parent,
				R.layout.layout_loading, R.layout.layout_reloading,
				feedbackProvider);

	}

	private void initTitleBar() {
		((TextView) this.findViewById(R.id.tv_title)).setText(this
				.getString(R.string.feed_back_title_hint));
		((ImageButton) this.findViewById(R.id.btn_back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only callers that set fromMain get MainActivityV2 restarted, and the
						// screen finishes either way.
						if (MyFeedbackActivity.this.getIntent().getBooleanExtra(
								"fromMain", false)) {
							startActivity(new Intent(MyFeedbackActivity.this,
									MainActivityV2.class));
						}
						MyFeedbackActivity.this.finish();
					}
				});
	}

	public void loadUserFeedbackList() {
		// Reads the person id from the stored login result each time it is called and builds a new
		// presenter and adapter.
		setupFeedbackList(LoginResultStore.getLoginResult(this).personId);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results are ignored, so only RESULT_OK can trigger a reload.
		if (resultCode != RESULT_OK)
			return;
		// Request code 10000 is the only one that refreshes the list.
		if (requestCode == 10000) {
			feedbackProvider.reload();
		}
	}

	@Override
	public void onBackPressed() {
		if (getIntent().getBooleanExtra("fromMain", false)) {
			startActivity(new Intent(this, MainActivityV2.class));
		}
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feedback);

		applyBackground();
		initTitleBar();
		loadUserFeedbackList();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (resumeSubmitPending) {
			// Negating a true value sets it to false before the start, so coming back to this
			// screen does not relaunch the submit page.
			resumeSubmitPending = !resumeSubmitPending;
			Intent intent = new Intent();
			intent.setClass(this, SubmitPhoneFeedBackActivity.class);
			startActivity(intent);
		}
	}

}
