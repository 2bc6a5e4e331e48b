/*
 * Copies text to the system clipboard, choosing the pre-Honeycomb text clipboard or the ClipData
 * clipboard by SDK level. On both paths, if the clipboard already holds the same text, the
 * clipboard is left unchanged and the copy_exist toast is shown. Otherwise the text is set and the
 * copy_new toast is shown.
 */
package com.talrabex.price.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.talrabex.price.R;

public class ClipboardUtil {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyToClipboard(final Context context, final String label, final String textCopy) {

		// The label is used only on the ClipData path; the older clipboard stores plain text
		// without a label.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard.getText() != null && clipboard.getText().equals(textCopy)) {
				ActivityUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, R.string.text_title_toast_copy_exist, Toast.LENGTH_LONG).show();
					}
				});
			} else {
				ActivityUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, R.string.text_title_toast_copy_new, Toast.LENGTH_LONG).show();
					}
				});
				clipboard.setText(textCopy);
			}
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText(label, textCopy);
			// an empty clipboard still receives the new text
			android.content.ClipData.Item item = clipboard.getPrimaryClip() != null
					? clipboard.getPrimaryClip().getItemAt(0) : null;

			// Only the first item of the current clip is compared, and toasts are posted through
			// ActivityUtil.runOnMainThread rather than shown directly.
			if (item != null && item.getText() != null && item.getText().equals(textCopy)) {
				ActivityUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, R.string.text_title_toast_copy_exist, Toast.LENGTH_LONG).show();
					}
				});
			} else {
				ActivityUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, R.string.text_title_toast_copy_new, Toast.LENGTH_LONG).show();
					}
				});
				clipboard.setPrimaryClip(clip);
			}
		}
	}
}
