/*
 * Splash screen that applies the saved language, then shows a cached and then freshly fetched
 * loading picture and message. After a delay it sends the user to a privacy consent dialog on
 * first install, or otherwise to LoginActivity. Applying a language restarts this screen with a
 * second_time extra, and the restarted instance skips that step. Delays run as sleeping threads
 * posting to main-thread Handlers; the navigated flag lets only the first timer to fire take
 * effect.
 */
package com.garbelor.greenservice;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.LoadingInfoEntity;
import com.garbelor.greenservice.ui.widget.DialogHelper;
import com.garbelor.greenservice.utils.LanguagePreferences;
import com.garbelor.greenservice.utils.LogUtils;
import com.garbelor.greenservice.utils.AppPreferences;
import com.garbelor.greenservice.utils.ScreenUtils;
import com.garbelor.greenservice.utils.DownloadCodeStore;
import com.garbelor.greenservice.utils.ThemeStore;
import com.garbelor.greenservice.utils.WelcomePicStore;
import com.garbelor.greenservice.utils.ResultHolder;
import com.mato.sdk.proxy.Proxy;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class WelcomeActivity extends BaseActivity{

	final String TAG = "WelcomeActivity";
	/**
	 * Set by the timer handler after it acts, so later timers do nothing.
	 */
	private boolean navigated = false;
	//权限请求码
	private final int REQUEST_CODE_PERMISSION=1;
	/**
	 * Used when the first request's permission is granted but storage is still missing.
	 */
	private final int REQUEST_CODE_STORAGE=2;

	/**
	 * 初始化显示界面
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Turns off the base class swipe-to-finish so a swipe cannot close the splash.
		swipeEnabled = false;

		// 判断应用是否切换了语言
		if (applySavedLanguage()) {
			// A new instance has already been started and this one finished, so no views are set
			// up.
			return;
		}

		Proxy.start(this);


		setContentView(R.layout.activity_welcome);

		setupSkipListener();

		setupWebView();
		// Shows what the last successful fetch stored, so a picture appears before the network
		// call returns.
		showLoadingInfo(WelcomePicStore.getLoadingInfo(this));
		fetchLoadingInfo();
		// Navigates after 3000 ms unless the skip tap's 100 ms timer fires first.
		startWithDelay(3000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// umeng 统计activity生命周期
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);

		new DialogHelper().dismissDialog();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An interrupted request brings empty arrays: nothing was answered.
		if (grantResults.length == 0) {
			return;
		}
		switch (requestCode){
			case REQUEST_CODE_PERMISSION:
				// Only the first entry is checked; a denial leads to the dialog, whose callback
				// ends the process.
				if (grantResults[0]== PackageManager.PERMISSION_DENIED){
					//提示用户该权限
					String permissionName=permissions[0];
					showPermissionDialog(permissionName);
				}else if(ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
					if (ActivityCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
						// The answer to this request is handled by the REQUEST_CODE_STORAGE case.
						ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
				}
				}else {
					startWithDelay(100);
				}
				break;
			case REQUEST_CODE_STORAGE:
				if (grantResults[0]== PackageManager.PERMISSION_DENIED){
					//提示用户该权限
					String permissionName=permissions[0];
					showPermissionDialog(permissionName);
				}else if (grantResults[0]==PackageManager.PERMISSION_GRANTED){
					startWithDelay(100);
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		// umeng 统计activity生命周期
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * 启动下个页面 延迟时间
	 */
	private void startWithDelay(final long delaytime) {
		// Built on the calling thread, which in each shown call is the main thread, so
		// handleMessage may touch views and start activities.
		final Handler handler = new Handler(){
			@Override
            public void handleMessage(Message msg)
			{
                // Once set, every later timer, including ones started by the skip tap, does
                // nothing; so does a timer that fires after the user has left the screen.
                if(navigated || isFinishing()) {
			    	return;
			    }

				// First install stores defaults and shows the privacy dialog instead of the login
				// screen; the dialog's buttons choose where to go.
				if (AppPreferences.isFirstInstall(WelcomeActivity.this)) {

					// 首次进入使用默认背景
					ThemeStore.saveThemeName(WelcomeActivity.this, "R.drawable.ic_default_activity_bg");
					DownloadCodeStore.saveDownloadCode(WelcomeActivity.this, 0);

					// 弹出隐私政策
					showPrivacyDialog();

				} else {
					Intent intent = new Intent();
					// Extras are forwarded only when this is not the language restart, so the
					// internal second_time flag never reaches LoginActivity.
					if ((getIntent().getExtras() != null) && (getIntent().getStringExtra("second_time") == null)) {
						intent.putExtras(getIntent().getExtras());
					}
					intent.setClass(WelcomeActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}

				// Set on both paths, so a second timer cannot open another dialog or login screen.
				navigated = true;
			}
		};
		new Thread(){
			@Override
			public void run() {
				try {
					// An interrupt only ends the wait early; the message is still sent.
					Thread.sleep(delaytime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void setupTopImageSize(WebView wv) {

		final ImageView iv = (ImageView)findViewById(R.id.iv_top);

		// 根据首次宽高比例设定图片大小
        int height = 0;
        FrameLayout.LayoutParams params;
		ScreenUtils scrUtils = new ScreenUtils();
        int scrWidth = scrUtils.getScreenWidth(this);
        if(! scrUtils.isLargeScreen(this))
        {
	        // Integer math keeps the picture's aspect; e.g. width 1080 gives 1080 * 996 / 800 =
	        // 1344 px.
	        height = scrWidth * 996 / 800;
        	params= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        	wv.setLayoutParams(params);
        	// One params object sizes both the web view and the image, so they cover the same
        	// area.
        	iv.setLayoutParams(params);
        }
        else if(scrUtils.isLargeScreen(this))
        {
            // e.g. width 1600 gives 1600 * 1537 / 1082 = 2272 px after truncation.
            height = scrWidth * 1537 / 1082;
	        params= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
	        wv.setLayoutParams(params);
	        iv.setLayoutParams(params);
        }
        else
        	return;
	}

	private void showLoadingInfo(LoadingInfoEntity loadingInfo){
		
		String url = buildLoadingImageUrl(loadingInfo.id);
		
		// The fetch result can arrive after the screen is destroyed; image loading is then
		// skipped.
		if(!isDestroyed())
			((RequestBuilder) Glide.with(this).load(url)
					.placeholder(new ColorDrawable(getResources().getColor(R.color.welcome_gray)))).into((ImageView)findViewById(R.id.iv_top));

		TextView tv = (TextView) findViewById(R.id.tv_message);
		boolean needDisplay = true;
		// A message blank after trimming hides the text view.
		if (loadingInfo.message.trim().equals("")) {
			needDisplay = false;
		} else {
			tv.setText(loadingInfo.message);
		}
		tv.setVisibility(needDisplay ? View.VISIBLE : View.GONE);
	}

	private void showPermissionDialog(String permission){
		DialogHelper dialogHelper=new DialogHelper();
		String permissionName="";
		// Only the phone-state and storage permissions get a readable name; any other leaves it
		// empty in the message.
		if (permission.equals(Manifest.permission.READ_PHONE_STATE)){
			permissionName=getString(R.string.telephone);
		}else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			permissionName=getString(R.string.read_write_external_file);
		}
		dialogHelper.showConfirmDialog(this, getString(R.string.apply_for_permission),
				getString(R.string.permission_tip)+permissionName+getString(R.string.permission),
				getString(R.string.set_permission_now), getString(R.string.dont_set), new DialogHelper.DialogCallback() {
					@Override
					public void onResult(int which) {
						// Any result other than 0 first opens the system application manager; both
						// paths then end the process.
						if (which != 0) {
							Intent openSystemIntent = new Intent();
							openSystemIntent.setAction(Intent.ACTION_MAIN);
							openSystemIntent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
							startActivity(openSystemIntent);
						}
						System.exit(0);
					}
				});
	}


	private void restartWithLocale(java.util.Locale locale) {

		// 切换语言
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// Changes the locale on these Resources; the restarted screen inflates its views with it.
		configuration.locale = locale;
		resources.updateConfiguration(configuration, displayMetrics);

		Intent selfintent = new Intent(new Intent(this, WelcomeActivity.class));
		// Makes applySavedLanguage return false in the new instance, so the restart happens once.
		selfintent.putExtra("second_time", "true");
		startActivity(selfintent);
		finish();

	}

	private boolean applySavedLanguage() {

		String isSecond = getIntent().getStringExtra("second_time");
		if ((isSecond != null) && (isSecond.trim().length() != 0)) {
			return false;
		}

		int saveLanguage = LanguagePreferences.getLanguage(this);
		java.util.Locale tempLocale = null;
		// Example: stored 1 selects English and triggers a restart; any value other than 0 or 1
		// keeps the current locale and returns false.
		switch (saveLanguage) {
		case 0:
			tempLocale = java.util.Locale.CHINESE;
			break;
		case 1:
			tempLocale = java.util.Locale.ENGLISH;
			break;
		default:
			return false;
		}

		restartWithLocale(tempLocale);

		return true;
	}

	private String buildLoadingImageUrl(String loadingPicId) {
		ScreenUtils scrUtils = new ScreenUtils();
		// The index sent depends on screen size: 5 for large screens, 4 otherwise.
		int index = (scrUtils.isLargeScreen(this) ? 5 : 4);
		return "http://aftersales.example:7002/app" + "/loading-mobile!outPicStream.do" + "?" + "id" + "=" + loadingPicId + "&" + "index" + "=" + index;
	}

	private void setupSkipListener() {
		findViewById(R.id.tv_touch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startWithDelay(100);
			}
		});
	}

	private void setupWebView() {

    	WebView wv = (WebView) findViewById(R.id.wv_top);

		// Colour 0 is fully transparent, so whatever lies behind the web view shows through.
		wv.setBackgroundColor(0);

		setupTopImageSize(wv);
	}

	private void fetchLoadingInfo() {

		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				ResultHolder result = new ResultHolder();
				switch (msg.what) {
				// Only status 2 carries a LoadingInfoEntity in the ResultHolder's extra; other
				// codes are ignored.
				case 2:

					LoadingInfoEntity info = (LoadingInfoEntity)((ResultHolder)msg.obj).extra;
					LogUtils.debug("dddddd", info.message+"");
					// Saving it lets the next launch show this info at once through onCreate.
					WelcomePicStore.saveLoadingInfo(WelcomeActivity.this, info);

					showLoadingInfo(info);
					
					break;

				default:
					break;
				}
			}
		};

		new Thread() {

			@Override
			public void run() {

				// A new Message has what 0, so if the controller throws, the handler still gets a
				// message and ignores it.
				Message msg = new Message();
				try {

					HctController controller = new HctController(
							WelcomeActivity.this);
					ResultHolder result = controller.getLoadingInfo();

					switch (result.status) {
					case 2:

						msg.what = result.status;
						msg.obj = result;

						break;
					default:

						msg.what = 0;

						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 弹起隐私政策
	 */
	private void showPrivacyDialog(){

		//填充布局
		View v = getLayoutInflater().inflate(R.layout.popup_privacy_policy, null);

		Dialog dialog = new AlertDialog.Builder(this).create();//创建对话框

		// Back and outside taps cannot close it, so the user must choose a button.
		dialog.setCancelable(false);
		// The content view is set after show() so it replaces what the dialog installs when shown.
		dialog.show();//显示对话框
		dialog.getWindow().setContentView(v);
		dialog.setCanceledOnTouchOutside(false);

		v.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, TipsActivity.class);
				startActivity(intent);
				// Accepting finishes the splash and opens TipsActivity; declining only finishes.
				finish();
			}
		});

		v.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				finish();      //退出App
			}
		});

		//设置部分文字点击事件
		TextView textView = (TextView) v.findViewById(R.id.tv_policy);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		String str = "请您阅读《隐私政策》了解详细信息，点击“同意”按钮代表您已经同意条款和约定。";
		builder.append(str);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, PrivacyPolicyActivity.class);
				startActivity(intent);
			}
		};
		// Characters 4 to 9, the bracketed policy title, become tappable and open
		// PrivacyPolicyActivity.
		builder.setSpan(clickableSpan, 4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
		//设置部分文字颜色
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#3685C2"));
		builder.setSpan(foregroundColorSpan, 4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//配置给TextView
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		// LinkMovementMethod routes taps to the ClickableSpan; setting the text again applies the
		// colour span added after the first setText.
		textView.setText(builder);
	}
}
