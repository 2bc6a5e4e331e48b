package com.talrabex.price.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.talrabex.price.R;

/**
 * Screen sizes and unit conversions.
 */
public class DisplayUtil {

	/**
	 * Converts density-independent pixels to pixels, e.g. 10 dp is 30 px on a 480 dpi screen.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}

	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int screenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Height of the action bar in pixels, from the platform's actionBarSize attribute or else the
	 * Sherlock one in the theme; 0 when the theme sets neither.
	 */
	public static int actionBarHeight(Context context) {
		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)
				|| context.getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
			return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
		}
		return 0;
	}
}
