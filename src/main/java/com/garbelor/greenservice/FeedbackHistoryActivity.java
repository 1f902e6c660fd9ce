/*
 * Shows the signed-in person's feedback history and offers two actions: phoning for feedback and
 * writing new feedback. On create, the title, back button, person name and both buttons are bound
 * first. Then a presenter is created for the person's history, and an adapter links that presenter
 * to the list view. Dialing sets a pending flag, so that the first resume after the call opens the
 * phone-feedback form. Returning from the write-feedback screen with an OK result reloads the
 * history through the same presenter.
 */
package com.garbelor.greenservice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.ui.adapter.FeedbackHistoryAdapter;
import com.garbelor.greenservice.ui.list.FeedBackListPresenter;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.umeng.analytics.MobclickAgent;

public class FeedbackHistoryActivity extends BaseActivity {

	private FeedBackListPresenter presenter;
	private String token;
	/**
	 * Set when a call is started and cleared on the next resume, so the phone-feedback form opens
	 * once per call.
	 */
	private boolean callPending = false;

	private void loadHistory(String personID) {
		View parentView = findViewById(R.id.lyt_parent);
		ListView listView = (ListView) parentView.findViewById(R.id.lst_default_list);
		// The presenter is kept in a field because the call button and onActivityResult both read
		// from it after loading.
		presenter = new FeedBackListPresenter(this, parentView, personID, token, true);
		new FeedbackHistoryAdapter(listView, this, parentView, R.layout.layout_loading, R.layout.layout_reloading,
				presenter);
	}

	private void bindViews() {
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.feed_back_history_title_hint));
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackHistoryActivity.this.finish();
			}
		});

		TextView tvName = (TextView) findViewById(R.id.tv_persion_name);
		tvName.setText(LoginResultStore.getLoginResult(this).personName);

		((Button)findViewById(R.id.btn_call)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials only when the presenter exists and its token value is non-blank; that
				// value is used as the phone number in the tel: URI.
				if (presenter != null && presenter.getToken() != null && !"".equals(presenter.getToken().trim())){
					callPending = true;
					MobclickAgent.onEvent(FeedbackHistoryActivity.this, "Account_dial_phone");
					Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + presenter.getToken()));
					startActivity(call);
				}
			}
		});

		((Button)findViewById(R.id.btn_add_feed)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FeedbackHistoryActivity.this, "Write_feadback");
				Intent intent = new Intent();
				intent.setClass(FeedbackHistoryActivity.this, SubmitFeedBackActivityV3.class);
				// Request code 10000 is the code that onActivityResult checks before reloading the
				// list.
				startActivityForResult(intent, 10000);
			}
		});
	}

	public void loadHistory() {
		String personID = LoginResultStore.getLoginResult(this).personId;
		loadHistory(personID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_history);
		applyBackground();

		bindViews();
		loadHistory();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			// -1 is Activity.RESULT_OK, so the history reloads only when the feedback screen
			// reports success for request 10000.
			case -1:
				if (requestCode == 10000)
					presenter.reload();
			default: {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (callPending) {
			// Negating the flag resets it to false, so later resumes do not reopen the form.
			callPending = !callPending;
			Intent phoneBackForm = new Intent();
			phoneBackForm.setClass(FeedbackHistoryActivity.this, SubmitPhoneFeedBackActivity.class);
			startActivity(phoneBackForm);
		}
	}
}
