package com.talrabex.price.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard.
 */
public class KeyboardUtils {

	/**
	 * Hides the keyboard opened for the given view.
	 */
	public static void hideKeyboard(Activity activity, View view) {
		if (activity == null || view == null)
			return;
		hide(activity, view);
	}

	/**
	 * Hides the keyboard of the activity's focused view, or of its window when nothing has focus.
	 */
	public static void hideKeyboard(Activity activity) {
		if (activity == null)
			return;
		View view = activity.getCurrentFocus();
		if (view == null)
			view = activity.getWindow().getDecorView();
		hide(activity, view);
	}

	private static void hide(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view.getWindowToken() != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
