/*
 * Returns the scanned code to the caller as the "result" extra with RESULT_OK and closes the
 * scanner at once.
 */
package com.garbelor.greenservice;

import android.content.Intent;

/**
 * 主菜单“扫一扫”：扫描界面同 CustomActivity2，扫到的条码以 "result" 返回（MainActivityV2 按 3024 读取）
 */
public class CaptureActivity extends CustomActivity2 {

	/**
	 * 扫描结果回调：返回结果并关闭扫描界面
	 */
	@Override
	public boolean a(String result) {
		setResult(RESULT_OK, new Intent().putExtra("result", result));
		finish();
		return true;
	}
}
