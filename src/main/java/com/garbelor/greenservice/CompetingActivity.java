/*
 * Shows the logged-in person's competing list. onCreate sets the layout and header, then builds a
 * TextPagedLoader for the stored login's person id and hands it, with the loading and reloading
 * layouts, to a CompetInfoAdapter bound to the list view. The loader is kept in competingInfo so
 * the call button can dial the value its getCursor() returns. The add button opens
 * SubmitCompetingActivity for a result.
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

import com.garbelor.greenservice.ui.adapter.CompetInfoAdapter;
import com.garbelor.greenservice.ui.list.TextPagedLoader;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.umeng.analytics.MobclickAgent;

public class CompetingActivity extends BaseActivity implements View.OnClickListener {
	
	private TextPagedLoader competingInfo;
	private String phone;
	private boolean dialed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compet);
		applyBackground();
		
		initViews();
		
		loadUserCompetingList();
		
	}
	
	/**
	 * The list view is looked up inside lyt_parent rather than the whole window. The adapter is
	 * not stored, so competingInfo is the only handle this class keeps on the list.
	 */
	private void loadCompetingList(String personId) {
		
		View container = findViewById(R.id.lyt_parent);
		ListView competingListView = (ListView) container.findViewById(R.id.lst_default_list);
		competingInfo = new TextPagedLoader(this, container, personId, phone);
		new CompetInfoAdapter(competingListView, this, container, R.layout.layout_loading, R.layout.layout_reloading, competingInfo);
	}
	private void initViews() {
	
		final TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(getString(R.string.competing_title));
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CompetingActivity.this.finish();
			}
		});
		
		TextView tv_persion_name = (TextView) findViewById(R.id.tv_persion_name);
		// The header shows the person name from the saved login result, the same record whose
		// personId drives the list.
		tv_persion_name.setText(LoginResultStore.getLoginResult(this).personName);
		
		Button btn_call = (Button) findViewById(R.id.btn_call);
		btn_call.setVisibility(View.INVISIBLE);
		btn_call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dials only when the loader exists and getCursor() is non-blank, so a press
				// before the list is built, or with a value of only spaces, does nothing.
				// ACTION_CALL places the call directly instead of opening the dialer.
				if(competingInfo != null && competingInfo.getCursor() != null && !"".equals(competingInfo.getCursor().trim())) {
					dialed = true;
					MobclickAgent.onEvent(CompetingActivity.this, "Account_dial_phone");
					Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+competingInfo.getCursor()));
					CompetingActivity.this.startActivity(intent);
				}
			}
		});
		
		Button btnAddCompet = (Button) findViewById(R.id.btn_add_compet);
		btnAddCompet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CompetingActivity.this, SubmitCompetingActivity.class);
				// Request code 10000 is not matched in onActivityResult below, which only defers
				// to super, so returning from the submit screen does not reload the list.
				startActivityForResult(intent, 10000);
			}
		});
	}
	/**
	 * Reloads using the person id from the stored login; each call builds a new loader and
	 * adapter.
	 */
	public void loadUserCompetingList() {
		loadCompetingList(LoginResultStore.getLoginResult(this).personId);
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
