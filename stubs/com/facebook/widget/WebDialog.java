/*
 * No web page is loaded; the post id is made from user.id and the time, not returned by a server.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.talrabex.price.stub.SignInSettings;

/**
 * Stand-in for the Facebook SDK 3.x com.facebook.widget.WebDialog, as the feed dialog: it shows the
 * post (name, caption, link); a tap on it posts and closes it, closing it otherwise cancels. The
 * listener hears the post id, or a FacebookException on cancel.
 */
public class WebDialog extends Dialog {

	private Bundle values;

	private WebDialog(Context context, Bundle parameters, final OnCompleteListener listener) {
		super(context);
		TextView text = new TextView(context);
		text.setPadding(24, 24, 24, 24);
		StringBuilder post = new StringBuilder();
		for (String key : new String[] {"name", "caption", "link"}) {
			if (parameters.getString(key) != null) {
				post.append(post.length() > 0 ? "\n" : "").append(parameters.getString(key));
			}
		}
		text.setText(post);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				values = new Bundle();
				values.putString("post_id", SignInSettings.get("user.id") + "_" + System.currentTimeMillis());
				dismiss();
			}
		});
		setContentView(text);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onComplete(values, values == null ? new FacebookException("User canceled the post") : null);
				}
			}
		});
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {

		private final Context context;
		private final Bundle parameters;
		private OnCompleteListener listener;

		/**
		 * The session goes unused here, while the SDK dialog takes its access token.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, parameters, listener);
		}
	}
}
