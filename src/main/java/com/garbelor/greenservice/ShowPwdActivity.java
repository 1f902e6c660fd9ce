/*
 * Shows a list of password entries passed in the launching intent, and can hand the first entry to
 * another installed app. onCreate opens a PasswordDao and reads three flags from the intent. It
 * then finds the views, fills the list, and binds the listeners, in that order, because each step
 * uses the views found before it. One click listener is shared by the adapter, the back button and
 * the optional extra button. The dao is also given to the adapter and is closed in onDestroy.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.zalrorix.reader.network.DownloadLauncher;

import com.garbelor.greenservice.database.PasswordDao;
import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.ui.adapter.PasswordListAdapter;
import com.garbelor.greenservice.utils.LoginResultStore;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.MyXListView;

public class ShowPwdActivity extends BaseActivity {

	private Activity activity;
	private MyXListView listView;
	private TextView titleText;
	private ImageButton backButton;
	private Button greedaqButton;
	private TextView emptyText;
	private PasswordListAdapter adapter;
	
	private ArrayList<PwdEntity> pwdList;
	/**
	 * Copied from the "PING_COUNT" extra and left at 0 when the extra is absent.
	 */
	public int pingCount = 0;
	private boolean isGreedaq;
	/**
	 * Read from the "WHICH_SERVER" extra and passed unchanged to the adapter.
	 */
	private boolean whichServer = false;
	
	/**
	 * Opened in onCreate, shared with PasswordListAdapter, and closed in onDestroy, so the adapter
	 * must not outlive this activity.
	 */
	private PasswordDao store;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		store=new PasswordDao(activity);

		setContentView(R.layout.activity_start_pwd_list);
		isGreedaq = getIntent().getBooleanExtra("isGREEDAQ", false);
		pingCount = getIntent().getIntExtra("PING_COUNT", 0);
		whichServer = getIntent().getBooleanExtra("WHICH_SERVER", false);
		// initData sets text and an adapter on these views, so initViews must run first.
		initViews();
		initData();
		bindListeners();
	}

	private void initViews() {
		titleText = (TextView) this.findViewById(R.id.tv_title);
		backButton = (ImageButton) this.findViewById(R.id.btn_back);
		emptyText = (TextView) this.findViewById(R.id.no_data_txt);
		greedaqButton= (Button) this.findViewById(R.id.login_GREEDAQ);
		listView=(MyXListView)this.findViewById(R.id.xListView);
	}

	private void initData() {
		titleText.setText("开机密码列表");
		Intent itt = this.getIntent();
		Bundle bundle = itt.getExtras();
		// The list comes from the "pwdlist" parcelable extra, and the click handler later reads
		// entry 0 of it.
		pwdList = bundle.getParcelableArrayList("pwdlist");
		adapter = new PasswordListAdapter(activity, pwdList,clickListener,store,whichServer);
		this.listView.setAdapter(adapter);
		// The button is only ever made visible here; otherwise it keeps whatever visibility the
		// layout gives it.
		if (isGreedaq) {
			greedaqButton.setVisibility(View.VISIBLE);
		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		greedaqButton.setOnClickListener(clickListener);
		listView.setPullLoadEnable(false);// 不加载更多
		listView.setPullRefreshEnable(false);
	}

	/**
	 * Field initialisers run at construction, before onCreate, so this listener is already
	 * non-null when initData hands it to the adapter.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.login_GREEDAQ:
				 // The installed-package check decides the branch: missing means a dialog offering
				 // a download, present means an intent aimed at that package.
				 if (!isPackageInstalled(activity, "com.gree.GreeAndroidApp.GreeAndroidApp")) {
					 new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
					.setTitle(activity.getString(R.string.dialog_default_title_hint))
			    	.setMessage(activity.getString(R.string.dispath_download_and_install))
			    	.setNeutralButton(activity.getString(R.string.dispath_download_and_install), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A fixed download link, handed with a label to DownloadLauncher when
							// the neutral button is pressed.
							String DISPATCH_DOWN = "https://mobileapi.vendor.example/dispatch/AttachFiles/dispatch.apk";
							DownloadLauncher.startUpdateDownload(activity,DISPATCH_DOWN, "greeDispatch");		
						}
			    	})
			    	.setNegativeButton(activity.getString(R.string.cancel_hint), new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							  
						}
						
					}).show();	
				 } else{
				 try { 
					 	Intent intent = new Intent();
					 	intent.setAction("android.intent.action.GREEDAQ");  
					 	intent.setPackage("com.gree.GreeAndroidApp.GreeAndroidApp");
					 	// Only the first entry is sent, together with the logged-in phone number;
					 	// an empty list makes get(0) throw, the catch below swallows it, and
					 	// nothing is launched.
					 	PwdEntity pwd = pwdList.get(0);
					 	Bundle bundle = new Bundle();
					 	bundle.putString("phone", LoginResultStore.getLoginResult(ShowPwdActivity.this).phone); 
					 	bundle.putString("innerBarcode", pwd.stripeCode); 
					 	bundle.putString("machinePassword", pwd.openPassword);
					 	intent.putExtras(bundle); 
					 	startActivity(intent);
					} catch (Exception e) { 
					    e.printStackTrace(); 
					} 
				 }
				
				break;
			}
		}
	};
	//判断程序是否安装
	private boolean isPackageInstalled(Context context, String  packageName) {
	       // Scans every installed package linearly and compares names exactly; flag 0 asks for no
	       // extra package details, and a null list counts as not installed.
	       PackageManager pm = context.getPackageManager();
	       List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
	       if (packageInfos != null) {
	           for (int i = 0; i < packageInfos.size(); i++) {
	               String pn = packageInfos.get(i).packageName;
	               if (pn.equals(packageName))
	                   return true;
	           }
	       }
	       return false;
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		store.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume, so the background is refreshed each time the user returns to
		// this screen.
		applyBackground();
	}
	
	 
}
