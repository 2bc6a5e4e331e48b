/*
 * Opening never fails here, so the state never reaches CLOSED_LOGIN_FAILED, as it can in the SDK;
 * a publish request prompts for nothing and only adds the permissions.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.talrabex.price.stub.SignInSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x com.facebook.Session. Logging in needs no activity: opening for
 * read grants the asked permissions and the access token of the signed-in user from
 * SignInSettings; asking for publish permissions adds them and updates the token. As with the SDK,
 * the status callbacks come later on the main looper, never inside the call.
 */
public class Session {

	private static Session activeSession;

	private final String applicationId;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	private Session(String applicationId) {
		this.applicationId = applicationId;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** The session lives in memory for the whole process, so nothing goes into the bundle. */
	public static void saveSession(Session session, Bundle bundle) {
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public SessionState getState() {
		return state;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getApplicationId() {
		return applicationId;
	}

	/** Logging in starts no activity here, so no activity result belongs to the session. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void openForRead(OpenRequest openRequest) {
		addCallback(openRequest.callback);
		state = SessionState.OPENING;
		final List<String> asked = openRequest.permissions;
		post(new Runnable() {
			@Override
			public void run() {
				accessToken = SignInSettings.get("facebook.token");
				permissions.clear();
				permissions.addAll(asked);
				changeState(SessionState.OPENED);
			}
		});
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		addCallback(request.callback);
		final List<String> asked = request.permissions;
		post(new Runnable() {
			@Override
			public void run() {
				for (String permission : asked) {
					if (!permissions.contains(permission)) {
						permissions.add(permission);
					}
				}
				changeState(SessionState.OPENED_TOKEN_UPDATED);
			}
		});
	}

	private void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	private void changeState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {

		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		/**
		 * The login behavior is ignored here, while the SDK uses it to choose between single
		 * sign-on and the web login dialog.
		 */
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}

	public static class NewPermissionsRequest {

		private final List<String> permissions;
		private StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class Builder {

		private String applicationId;

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		/**
		 * Without setApplicationId the id stays null, while the SDK reads it from the app's
		 * manifest.
		 */
		public Session build() {
			return new Session(applicationId);
		}
	}
}
