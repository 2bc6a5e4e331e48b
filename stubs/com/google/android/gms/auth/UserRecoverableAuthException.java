package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services' com.google.android.gms.auth.UserRecoverableAuthException:
 * the user must act (e.g. consent) through the intent's screen.
 */
public class UserRecoverableAuthException extends GoogleAuthException {

	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
