package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.talrabex.price.stub.SignInSettings;

/**
 * Stand-in for Google Play services' com.google.android.gms.plus.Account: the signed-in account
 * is the user's e-mail from SignInSettings.
 */
public class Account {

	Account() {
	}

	public String getAccountName(GoogleApiClient googleApiClient) {
		return SignInSettings.get("user.email");
	}
}
