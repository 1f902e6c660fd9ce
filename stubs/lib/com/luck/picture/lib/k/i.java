/*
 * Stands in for the result listener of the picture picker library (com.luck.picture.lib), which is not
 * served at the API the app calls. Written from the app's callers (they implement both methods).
 */
package com.luck.picture.lib.k;

import java.util.List;

/**
 * 选择结果回调
 */
public interface i<T> {
	/** 用户没有选择就离开了选择器 */
	void a();

	/** 用户选好了，list 至少有一项 */
	void a(List<T> list);
}
