package com.talrabex.price.util;

import android.content.Context;
import android.content.Intent;

/**
 * Starts writing an e-mail in the user's mail app.
 */
public class EmailUtil {

	/**
	 * Lets the user choose a mail app, titled by chooserTitleRes, with the address and subject
	 * filled in; body is added only when not null.
	 */
	public static void send(Context context, String to, String subject, int chooserTitleRes, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (body != null)
			intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(intent, context.getString(chooserTitleRes)));
	}
}
