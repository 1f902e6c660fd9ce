/*
 * Shows the QR code download screen: a title bar with a back button and a banner image whose
 * height follows the screen width.
 */
package com.garbelor.greenservice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelor.greenservice.utils.ScreenUtils;

public class QrcodeDownloadActivity extends BaseActivity {

	/**
	 * 初始化 TitleBar
	 */
	private void initTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.qrcode_download_hint));
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initContent() {
		setBannerSize();
	}
	
	// 按屏幕宽度以 640:330 的比例设置横幅高度
	private void setBannerSize(){
		ScreenUtils screenUtils = new ScreenUtils();
		int screenWidth = screenUtils.getScreenWidth(this);
		// Integer math keeps the 640:330 ratio and truncates: a 1080-pixel-wide screen gives 1080
		// * 330 / 640 = 556 pixels.
		int noticeImageHeight = screenWidth * 330 / 640;
		
		ImageView qrcodeIcon = (ImageView) findViewById(R.id.iv_qrcode_banner);
		// The width fills the parent, so the image spans the screen while its height follows the
		// ratio.
		qrcodeIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, noticeImageHeight));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_download);
		applyBackground();
		initTitleBar();
		initContent();
	}

}
