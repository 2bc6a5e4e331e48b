/*
 * Signs the user in to Google+ through a GoogleApiClient, fetches an OAuth token off the main
 * thread, and loads the people the user can see into stored contacts. checkSessionLogin builds the
 * client, and onStart connects it. A failed connection goes to performLogin, which starts a
 * resolution; onActivityResult then reconnects. onConnected either runs GetTokenFromGoogle, whose
 * token goes to afterLoginAction in SocialActivity, or, after a forced reconnect, reloads people.
 * onResult handles two passes through the same callback: first the visible IDs, then the detailed
 * profiles. connectAttempts limits retries across login, reconnect and people loads.
 */
package com.talrabex.price.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.dao.ContactList;
import com.talrabex.price.dao.SocialNetworks;
import com.talrabex.price.util.PreferencesUtil;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GoogleActivity extends SocialActivity implements GoogleApiClient.ConnectionCallbacks, ResultCallback<People.LoadPeopleResult>, GoogleApiClient.OnConnectionFailedListener, DialogInterface.OnCancelListener{

	/**
	 * Space-separated scopes; doInBackground prefixes them with "oauth2:" to build the scope
	 * string passed to GoogleAuthUtil.getToken.
	 */
	public static final String GOOGLE_PLUS_SCOPES = "https://www.googleapis.com/auth/plus.me " + "https://www.googleapis.com/auth/plus.login "
    + "https://www.googleapis.com/auth/userinfo.profile " + "https://www.googleapis.com/auth/userinfo.email";
	
	/**
	 * Request codes tell apart the results arriving in onActivityResult; the dialog id is passed
	 * to showDialog and handled in onCreateDialog.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 11;
	private static final int REQUEST_PUBLISH = 3;
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
	private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;
	
	/**
	 * Checked by performLogin, getFriendsSocialInformation, onConnectionSuspended, onStart and the
	 * retry branch of onResult. Only performLogin and getFriendsSocialInformation increment it, so
	 * the other checks stop only after those two have used up the budget.
	 */
	private static final int MAX_CONNECT_ATTEMPTS = 10;
	
	private GoogleApiClient googleApiClient;
	/**
	 * True while a sign-in resolution activity is open, so another onConnectionFailed does not
	 * start a second one.
	 */
	private boolean resolvingError;
	/**
	 * Last failure from onConnectionFailed. While it is null, performLogin only counts an attempt,
	 * so the login started from onCreate waits until a failed connect supplies a resolution.
	 */
	private ConnectionResult connectionResult;
	/**
	 * Set while onResult handles a result. The early return in the retry branch leaves it true,
	 * and every later result is then ignored.
	 */
	private boolean readUserData = false;
	private int connectAttempts = 0;
	/**
	 * Selects the onResult pass: false collects IDs and requests details; true turns the detailed
	 * people into contacts.
	 */
	private boolean loadedAdditionalInfo;
	/**
	 * Allows one token task per connection; cleared when the sign-in activity returns so that the
	 * following onConnected asks again.
	 */
	private boolean tokenWasAsked; 
	/**
	 * Set when onResult forces a reconnect after a failed load, so onConnected reloads people
	 * instead of requesting a token.
	 */
	private boolean reconnected;
	
	/**
	 * Returns true only when an existing client is already connected. Otherwise it builds a new
	 * client with the Plus login and profile scopes and returns false, because the client connects
	 * later in onStart. If Play services are missing it shows the install dialog instead.
	 */
	@Override
	protected boolean checkSessionLogin() {
		Log.i("checkSessionLogin", "1");
		if (googleApiClient == null || !googleApiClient.isConnected()) {
			Plus.PlusOptions options = Plus.PlusOptions.builder().build();
			googleApiClient = new GoogleApiClient.Builder(GoogleActivity.this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
					.addApi(Plus.API, options).addScope(Plus.SCOPE_PLUS_LOGIN).addScope(Plus.SCOPE_PLUS_PROFILE).build();
			
			Log.i("checkSessionLogin", "2");
			// The client is built before this check, so googleApiClient is non-null even on the
			// dialog path, where handleResult may later connect it.
			int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(GoogleActivity.this);
			if (statusCode != ConnectionResult.SUCCESS) {
				Log.i("checkSessionLogin", "3");
				showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES);
				return false;
			}
		} 

		return googleApiClient.isConnected();
	}

	@Override
	protected void getFriendsSocialInformation() {
		// Each load counts as an attempt; once the cap is reached the request is dropped without
		// notice.
		if (connectAttempts < MAX_CONNECT_ATTEMPTS) {
			connectAttempts++;
			// A null page token loads the first page; the result comes back to onResult because
			// this activity is the callback.
			Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(this);
		}
	}

	@Override
	protected String getLoginType() {
		return SocialNetworks.GOOGLE_PLUS_SOCIAL_NETWORKS_NAME;
	}

	/**
	 * RESULT_OK from the Play services or sign-in screen connects the client unless it is already
	 * connecting or connected; any other result ends the activity.
	 */
	private void handleResult(int resultCode) {
		if (resultCode == RESULT_OK) {
			if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
				googleApiClient.connect();
			}
		} else {
			setResult(AportMainActivity.REQUEST_CODE_SOCIAL);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES:
			handleResult(resultCode);
			break;
		// Clearing resolvingError lets performLogin resolve again; clearing tokenWasAsked makes
		// the next onConnected request a new token.
		case REQUEST_CODE_SIGN_IN:
			resolvingError = false;
			tokenWasAsked = false;
			handleResult(resultCode);
			break;
		// The share screen ends the activity whatever its result code.
		case REQUEST_PUBLISH:
			finish();
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		finish();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The reconnect branch comes first: after a forced reconnect, people are reloaded and no
		// new token is requested.
		if(reconnected) {
			Log.i("!", " "); 
			getFriendsSocialInformation();
		} else if(tokenWasAsked == false) {
			tokenWasAsked = true;
			new GetTokenFromGoogle().execute();
		} 
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Saved before performLogin, which reads it to choose a resolution.
		connectionResult = result;
		performLogin();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects without counting an attempt.
		if (connectAttempts < MAX_CONNECT_ATTEMPTS) {
			googleApiClient.connect();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == DIALOG_GET_GOOGLE_PLAY_SERVICES) {
			// Availability is checked again because the dialog is built later; if services are now
			// available, no dialog is shown.
			int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (statusCode == ConnectionResult.SUCCESS) {
				return null;
			} else if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
				// The Play services dialog returns its result under
				// REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES; an unrecoverable status gets a plain
				// cancelable message instead.
				dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, this, REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES, this);
			} else {
				dialog = new AlertDialog.Builder(this).setMessage(R.string.about_email).setCancelable(true).setOnCancelListener(this).create();
			}
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onResult(People.LoadPeopleResult peopleData) {
		Log.i("result", "getStatusCode(): " + peopleData.getStatus().getStatusCode());
		// Example: loadVisible returns three people, giving IDs [a, b, c]; PeopleApi.load is
		// called with them and detailsAsked is set. Its result calls back here with
		// loadedAdditionalInfo true, and getContacts stores three contacts. An empty first pass
		// uses the stored friends instead.
		if (!readUserData) {
			readUserData = true;
			switch (peopleData.getStatus().getStatusCode()) {
			case CommonStatusCodes.SUCCESS:
				PersonBuffer personBuffer = peopleData.getPersonBuffer();
				Log.i("result", "personBuffer: " + personBuffer);
				// Set when the detailed load is asked for; friends mode then ends with its result.
				boolean detailsAsked = false;
				try {
					if (!loadedAdditionalInfo) {
						List<String> peopleIds = getPeopleIds(personBuffer);
						if (peopleIds.size() == 0) {
							getUsersFromPrefs();
						} else {
							Plus.PeopleApi.load(googleApiClient, peopleIds).setResultCallback(this);
							detailsAsked = true;
						}
						loadedAdditionalInfo = true;
					} else {
						getContacts(personBuffer);
					}
				} finally {
					// Person objects are read only inside the try, and the buffer is released
					// after the last read.
					personBuffer.close();
				}
				// In friends mode, finishing waits for the detailed load whenever one was
				// requested.
				if (getFriends && !detailsAsked) {
					setResult(AportMainActivity.REQUEST_CODE_GET_FRIENDS);
					finish();
				}
				break;
			default:
				// Failed status: in friends mode after a reconnect, fall back to stored friends;
				// otherwise reconnect once (onConnected reloads through reconnected) while
				// attempts remain.
				if (reconnected && getFriends) {
					getUsersFromPrefs();
					finish();
				} else if (connectAttempts < MAX_CONNECT_ATTEMPTS) {
					reconnected = true;
					googleApiClient.disconnect();
					googleApiClient.connect();
				} else {
					return;
				}
				break;
			}
			readUserData = false;
		}
	}

	/**
	 * Collects IDs in buffer order; the caller must keep the buffer open during the call.
	 */
	public List<String> getPeopleIds(PersonBuffer personBuffer) {
		List<String> peopleIds = new ArrayList<String>();
		int size = personBuffer.getCount();
		for (int i = 0; i < size; i++) {
			Person user = personBuffer.get(i);
			peopleIds.add(user.getId());
		}
		return peopleIds;
	}

	/**
	 * Copies each person into a Contact tagged with the google source. A non-empty list replaces
	 * both the stored Google friends and the in-memory list; zero people keeps the stored list and
	 * publishes it instead.
	 */
	public void getContacts(PersonBuffer personBuffer) {
		int size = personBuffer.getCount();
		Log.i("result", "getContacts(): " + size);
		List<Contact> friends = new ArrayList<Contact>(size);
		for (int i = 0; i < size; i++) {
			Contact friend = new Contact();
			Person user = personBuffer.get(i);
			friend.setBirthDayFromString(user.getBirthday());
			friend.setName(user.getDisplayName());
			Log.i("result", user.getDisplayName() + " ");
			friend.setGender(user.getGender());
			friend.setSource(Contact.Sources.google.name());
			friend.setProfileImageUrl(personBuffer.get(i).getImage().getUrl());
			friend.setSocialNetworkId(personBuffer.get(i).getId());
			friends.add(friend);
		}
		if(size > 0) {
			ContactList list = new ContactList();
			list.setCount(size);
			list.setItems(friends);
			PreferencesUtil.setGoogleFriends(this, list);
			((AportApplication) getApplication()).getData().socialNetworkFriends = friends;	
		} else {
			getUsersFromPrefs();
		}
	}

	/**
	 * Makes the friends saved in preferences the application's current friend list.
	 */
	private void getUsersFromPrefs() {
		ContactList list = PreferencesUtil.getGoogleFriends(this);
		((AportApplication) getApplication()).getData().socialNetworkFriends = list.getItems();
		
		Log.i("result", "getUsersFromPrefs(), size: " + list.getItems().size());
		
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate may already have called performLogin and raised the counter to 1;
		// resetting it here means that call does not count toward the cap.
		connectAttempts = 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The publish flow does not build the client, so it may still be missing here
		if (googleApiClient != null && connectAttempts < MAX_CONNECT_ATTEMPTS) {
			googleApiClient.connect();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void performLogin() {
		if (connectAttempts < MAX_CONNECT_ATTEMPTS) {
			connectAttempts++;
			Log.i("GoogleActivity", "performLogin()"); 
			// A resolution starts only once until onActivityResult clears resolvingError. If the
			// intent cannot be sent, the client reconnects directly; an error with no resolution
			// ends the sign-in.
			if (!resolvingError && connectionResult != null) {
				try {
					if (connectionResult.hasResolution()) {
						connectionResult.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
						resolvingError = true;
					} else {
						finish();
					}
				} catch (IntentSender.SendIntentException e) {
					googleApiClient.connect();
				}
			}
		}
	}

	@Override
	protected void performPublish() {
		Intent shareIntent = new PlusShare.Builder(this).setType("text/plain").setText(getPublishText())
				.setContentUrl(Uri.parse("https://developers.google.com/+/")).getIntent();
		try {
			startActivityForResult(shareIntent, REQUEST_PUBLISH);
		} catch (ActivityNotFoundException e) {
			finish();
		}
	}

	@Override
	protected void startPublishFlow() {
		startPublishAction();
	}

	/**
	 * Runs the blocking getToken call off the UI thread. A null result means no token, and
	 * onPostExecute then does nothing.
	 */
	private class GetTokenFromGoogle extends AsyncTask<Object, Object, Object> {

		private String token;

		@Override
		protected Object doInBackground(Object... params) {
			String scopes = String.format("oauth2:%s", GOOGLE_PLUS_SCOPES);
			try {
				return GoogleAuthUtil.getToken(GoogleActivity.this, Plus.AccountApi.getAccountName(googleApiClient), scopes);
			} catch (UserRecoverableAuthException e) {
				// The consent screen reports to onActivityResult under the sign-in code, which
				// resets the flags and reconnects so that onConnected requests the token again.
				startActivityForResult(e.getIntent(), REQUEST_CODE_SIGN_IN);
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A network failure clears the stored user only if that user signed in through
				// Google+.
				if (AportUser.getCurrent(GoogleActivity.this) != null && AportUser.getCurrent(GoogleActivity.this).getType() != null
						&& AportUser.getCurrent(GoogleActivity.this).getType().equals(getLoginType())) {
					AportUser.getCurrent(GoogleActivity.this).clearInfo(GoogleActivity.this);
				}
				finish();
			} catch (GoogleAuthException e) {
				e.printStackTrace();
				finish();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				token = String.valueOf(result);
				// In iteration2 the friends list is not loaded after sign-in; friends mode loads it
				// through afterLoginAction.
				if (!getFriends && !getString(R.string.current_iteration).equals(getString(R.string.iteration2))) {
					getFriendsSocialInformation();
				}
				// The token goes to the base class, which loads friends, publishes, or exchanges
				// it with the backend.
				afterLoginAction(token);
			}

		}
	}

}
