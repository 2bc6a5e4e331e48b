/*
 * Handles push messages and their registration id. sendNotification reads the message text from
 * the incoming bundle, picks a push type and shows a notification; tapping it opens the main
 * activity with a fragment extra. getRegId and tryGetId keep the id cached in preferences when it
 * passes checkRegId; otherwise they register with the sender id and save the result only if it is
 * valid. checkVersion clears the cached id when the app's version code differs from the stored
 * one.
 */
package com.talrabex.price.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMUtils {

	public static final String GCM_KEY_MESSAGE = "message";

	public static final String GCM_EXTRA_FRAGMENT = "com.talrabex.price.GCM_EXTRA_FRAGMENT";

	private static final String TAG = GCMUtils.class.getSimpleName();
	private static final int PLAY_SERVICES_REQUEST_CODE = 11111;

	private static final int EVENT_FRAGMENT_KEY = 1;

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public enum PushType {
		MESSAGE,NONE
	}

	public static void sendNotification(Context ctx,Bundle bundle) {
		PushType type = getPushType(bundle);
		String msg = getNotifyMessage(ctx, bundle, type);

		// A bundle without a non-empty message extra produces no notification.
		if (!TextUtils.isEmpty(msg)) {
			Intent intent = getNotifyIntent(type, bundle, ctx);

			// Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier pending intent and
			// creates a new one carrying this message's extras.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
					.setSmallIcon(R.drawable.icon_action_bar)
					.setAutoCancel(true)
					.setContentTitle(ctx.getString(R.string.app_name))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg);

			mBuilder.setContentIntent(contentIntent);
			// The id is always 0, so each new notification replaces the one still showing.
			int id = 0;
			NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(id, mBuilder.build());
		}
	}

	private static Intent getNotifyIntent(final PushType type, Bundle bundle, Context ctx) {
		Intent intent = new Intent(ctx, AportMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		switch (type) {
			case MESSAGE:
				intent.putExtra(GCM_EXTRA_FRAGMENT, EVENT_FRAGMENT_KEY);
				break;
			default:
				break;
		}
		return intent;
	}

	/**
	 * Every bundle maps to MESSAGE, so the intent always carries the event fragment key 1.
	 */
	private static PushType getPushType(Bundle bundle){

		return PushType.MESSAGE;
	}

	static String getNotifyMessage(final Context ctx, final Bundle bundle, final PushType type) {
		return bundle.getString(GCM_KEY_MESSAGE);
	}



	public static boolean checkPlayServices(final Activity context) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		boolean result = true;
		// Any result other than SUCCESS returns false; the error dialog, with request code 11111,
		// appears only when the problem is one the user can resolve.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, context,
						PLAY_SERVICES_REQUEST_CODE).show();
			}
			result = false;
		}
		return result;
	}

	public static String getRegId(Context context) {
		String regId = PreferencesUtil.getGcmRegistrationId(context);
		if(!checkRegId(regId)) {
			regId = generateRegId(context);
			saveRegId(context, regId);
		}
		return regId;
	}

	public static void tryGetId(Context context) {
		String regId = PreferencesUtil.getGcmRegistrationId(context);
		if(!checkRegId(regId)) {
			regId = generateRegId(context);
			saveRegId(context, regId);
		}
	}

	public static boolean checkRegId(String regId) {
		// An id passes only when StringUtils.isNullOrWhiteSpace is false and it has more than one
		// character, so "a" fails and "ab" passes.
		return !StringUtils.isNullOrWhiteSpace(regId) && regId.length() > 1;
	}

	/**
	 * register blocks on the network, so this must run off the main thread. Any exception is
	 * logged and yields null, which saveRegId then refuses to store.
	 */
	public static String generateRegId(Context context) {
		String regId = null;
		try {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			regId = gcm.register(SENDER_ID);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
		return regId;
	}

	public static boolean saveRegId( final Context context,  final String regId){
		if(checkRegId(regId)){
			PreferencesUtil.setGcmRegistrationId(context, regId);
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when the current version code, as a string, equals the stored one. On a
	 * mismatch it clears the cached registration id, so the next getRegId registers again.
	 */
	public static boolean checkVersion(){
		String code = String.valueOf(ActivityUtil.getAppVersionCode(AportApplication.getInstance()));
		String oldCode = PreferencesUtil.getGcmAppVersion(AportApplication.getInstance());
		if(!code.equals(oldCode)){
			PreferencesUtil.setGcmRegistrationId(AportApplication.getInstance(), null);
		}else {
			return true;
		}
		return false;
	}


}
