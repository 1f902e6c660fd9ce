/*
 * Every method ends in hideKeyboard(View), which asks the InputMethodManager to hide the keyboard
 * for that view's window token. A null view does nothing, and the alias methods only forward to
 * it.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard.
 */
public class KeyboardUtils {

	public static void hideKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideKeyboard(Activity activity) {
		// The focused view is preferred. With no focus, the decor view supplies the token, because
		// it belongs to the same window.
		View view = activity.getCurrentFocus();
		hideKeyboard(view != null ? view : activity.getWindow().getDecorView());
	}

	public static void hideSoftInput(View view) {
		hideKeyboard(view);
	}

	public static void hideSoftInput(Activity activity) {
		hideKeyboard(activity);
	}

	public static void hideSoftInputFromView(View view) {
		hideKeyboard(view);
	}
}
