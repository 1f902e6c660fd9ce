/*
 * Stands in for the torch mode of the camera scanner library (com.king.zxing), which is not served at the API
 * the app calls. Written from its caller (CustomActivity2).
 */
package com.king.zxing.camera;

/**
 * 补光灯（闪光灯）模式
 */
public enum FrontLightMode {
	/** 常亮 */
	ON,
	/** 由用户点补光灯按钮开关 */
	AUTO,
	/** 不用补光灯，按钮隐藏 */
	OFF
}
