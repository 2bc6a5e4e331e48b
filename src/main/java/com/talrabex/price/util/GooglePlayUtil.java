package com.talrabex.price.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.talrabex.price.util.ui.DialogsUtil;

/**
 * Opens the application's store page.
 */
public class GooglePlayUtil {

	/**
	 * Opens the store page to rate the app; without a store app the no-store dialog is shown.
	 */
	public static void rateApplication(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RateDialog.APP_MARKET_URL)));
		} catch (ActivityNotFoundException e) {
			DialogsUtil.getNoGooglePlayDialog(activity).show();
		}
	}
}
