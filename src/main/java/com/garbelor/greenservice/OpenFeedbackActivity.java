/*
 * Shows the logged-in person's feedback cases in a list driven by a PagedListLoader and a
 * FeedBackListAdapter. onCreate builds the title bar and then loads the list for the person id
 * from LoginResultStore. A RESULT_OK result for request 10000 refreshes the loader. When the
 * intent carries fromMain true, both the back button and the system back key open MainActivityV2
 * before finishing.
 */
package com.garbelor.greenservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.ui.adapter.FeedBackListAdapter;
import com.garbelor.greenservice.ui.list.PagedListLoader;
import com.garbelor.greenservice.utils.LoginResultStore;

public class OpenFeedbackActivity extends BaseActivity {

	/**
	 * Set in loadFeedbacks during onCreate; onActivityResult later calls refresh on it.
	 */
	private PagedListLoader feedbackListProvider;
	private String personId;

	/**
	 * 获取数据.
	 */
	private void loadFeedbacks(String personId) {
		View view = findViewById(R.id.lyt_parent);
		ListView listView = (ListView) view.findViewById(R.id.lst_default_list);
	
		feedbackListProvider = new PagedListLoader(this, view, personId ,OpenFeedbackActivity.this.personId);
	
		new FeedBackListAdapter(listView, OpenFeedbackActivity.this, view,
				R.layout.layout_loading, R.layout.layout_reloading,
				feedbackListProvider);
	}

	private void initTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.feed_back_title_public_case));
	
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// When opened with fromMain true, closing this screen goes back through a newly
				// started MainActivityV2 instead of only finishing.
				if(getIntent().getBooleanExtra("fromMain", false)){
					Intent intent = new Intent(OpenFeedbackActivity.this, MainActivityV2.class);
					startActivity(intent);
				}
				finish();
			}
		});
	}

	public void loadUserFeedbacks() {
		loadFeedbacks(LoginResultStore.getLoginResult(this).personId);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave the list as it is; only request code 10000 triggers a
		// reload.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 10000:		
			feedbackListProvider.refresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if(getIntent().getBooleanExtra("fromMain", false)){
			Intent intent = new Intent(OpenFeedbackActivity.this, MainActivityV2.class);
			startActivity(intent);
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
		loadUserFeedbacks();
	}

	@Override
	protected void onDestroy() {	
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
