package com.google.android.gms.auth;

import android.content.Context;

import com.talrabex.price.stub.SignInSettings;

import java.io.IOException;

/**
 * Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil: the signed-in
 * account (user.email in SignInSettings) gets the Google access token from the settings; any other
 * account is unknown.
 */
public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null || !accountName.equals(SignInSettings.get("user.email"))) {
			throw new GoogleAuthException("BadUsername");
		}
		return SignInSettings.get("google.token");
	}
}
