/*
 * Stands in for the scan result callback of the camera scanner library (com.king.zxing), which is not served
 * at the API the app calls. Written from its caller (CustomActivity2 implements it).
 */
package com.king.zxing;

/**
 * 扫码结果回调
 */
public interface h {
	/**
	 * 扫到了码
	 *
	 * @return true 表示调用方自己处理了结果；false 时扫码助手把结果以 "SCAN_RESULT" 放进返回的 Intent 并关闭界面
	 */
	boolean a(String result);
}
