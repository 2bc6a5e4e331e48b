/*
 * Handles Google Cloud Messaging broadcasts for push delivery and for registration. For a received
 * push, GoogleCloudMessaging classifies it: send errors and server-side deletions are only logged,
 * while ordinary messages are re-broadcast under GCM_PUSH_RECEIVED with the same extras and shown
 * as a notification through GCMUtils. For a registration broadcast the registration id is stored,
 * and a failed save asks the application service for a new token, bounded by a retry counter that
 * init resets.
 */
package com.talrabex.price.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talrabex.price.AportApplication;
import com.talrabex.price.util.GCMUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = GcmBroadcastReceiver.class
			.getSimpleName();

	public static final String C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String C2DM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String REG_ID_EXTRA = "registration_id";

	public static final String GCM_PUSH_RECEIVED = "com.talrabex.price.gcm.PUSH_RECEIVE";

	/**
	 * Static so the count survives across receiver instances; with MAX_TRIES at 3, failed saves
	 * trigger at most three token requests until init is called.
	 */
	private static int count = 0;
	private static final int MAX_TRIES = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (C2DM_RECEIVE.equals(intent.getAction())) {
			// When a push message is received
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging
					.getInstance(context);
			String messageType = gcm.getMessageType(intent);
			Log.i(TAG, extras.keySet().toString());
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Log.i(TAG, "Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				Log.i(TAG, "Deleted messages on server: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				Intent broadIntent = new Intent(GCM_PUSH_RECEIVED);
				broadIntent.putExtras(extras);
				context.sendBroadcast(broadIntent);

				GCMUtils.sendNotification(context, extras);

			}
		} else if (C2DM_REGISTRATION.equals(intent.getAction())) {

			// A missing extra yields a null id, which is still passed on to be saved.
			String regId = intent.getStringExtra(REG_ID_EXTRA);
			Log.i(TAG, "Received registrationId: " + regId);
			saveRegId(context, regId);
		}

	}

	public static void init() {
		count = 0;
	}

	private void saveRegId(Context context, String regId) {
		boolean saved = GCMUtils.saveRegId(context, regId);

		if (!saved && count < MAX_TRIES) {

			AportApplication.getInstance().getService().getGCMToken();

			count++;
		}
	}

}
