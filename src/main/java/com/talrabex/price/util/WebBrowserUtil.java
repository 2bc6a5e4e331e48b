package com.talrabex.price.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrabex.price.util.ui.DialogsUtil;

/**
 * Opens a link in the user's web browser.
 */
public class WebBrowserUtil {

	/**
	 * Opens url in a browser; without one the no-browser dialog is shown.
	 */
	public static void open(Context context, String url) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			DialogsUtil.getNoWebBrowserDialog(context).show();
		}
	}
}
