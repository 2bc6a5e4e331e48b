/*
 * Signs in to Facebook and shares a product for the social flow. performLogin opens or reuses the
 * active session with read permissions. When the session reports OPENED or OPENED_TOKEN_UPDATED,
 * the shared SessionStatusCallback asks for publish_actions, up to MAX_COUNT times. It then shows
 * the product feed dialog or passes the access token to afterLoginAction.
 * getFriendsSocialInformation turns the friend list into Contact objects stored on the
 * application's AportData. requestPublish and publishPermissionsCount are the state shared by
 * performPublish, getPublishPermission and the callback.
 */
package com.talrabex.price.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.dao.SocialNetworks;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivity extends SocialActivity {

    public static final String FB_PACKAGE_NAME = "com.facebook.katana";
    /**
     * If the installed Facebook app has a versionCode below this value, single sign-on is not
     * used.
     */
    public static final int MIN_VALID_VERSION_CODE = 40477;
    /**
     * Caps how many publish-permission requests the status callback makes, so it stops asking
     * after three.
     */
    public static final int MAX_COUNT = 3;
	private static final List<String> PERMISSIONS = Arrays.asList(
			"user_friends", "email", "user_birthday");
	private static final List<String> PUBLISH_PERMISSIONS = Arrays
			.asList("publish_actions");
	/**
	 * performLogin and performPublish reset this to zero, and each getPublishPermission call adds
	 * one.
	 */
	private int publishPermissionsCount = 0;
	private final Session.StatusCallback statusCallback = new SessionStatusCallback();

	@Override
	protected boolean checkSessionLogin() {
		Session session = Session.getActiveSession();
		// Counts as logged in only when the session is open and the stored user already has a
		// non-empty Aport token.
		return session != null && session.isOpened() && tokenWasChanged()
				&& !SessionState.CLOSED_LOGIN_FAILED.equals(session.getState())
				&& !SessionState.CLOSED.equals(session.getState());
	}

	private boolean tokenWasChanged() {
		AportUser user = AportUser.getCurrent(this);
		return user != null && !TextUtils.isEmpty(user.getAportToken());
	}

    /**
     * Returns true only when the Facebook app is installed with versionCode of at least 40477. A
     * missing package or any other exception is logged and gives false.
     */
    private boolean checkValidFbVersion(Context context) {
        boolean isValid = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(FB_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
            if (info.versionCode < MIN_VALID_VERSION_CODE)
                Log.i(this.getClass().getSimpleName(), "validateAppSignatureForPackage:\n" + "Your facebook app version is prior to 1.9.8.\n" + "Update your facebook app");
            else
                isValid = true;

        } catch (PackageManager.NameNotFoundException e) {
            Log.i(this.getClass().getSimpleName(), "validateAppSignatureForPackage" + e.getMessage());
        } catch (Exception e) {
            Log.i(this.getClass().getSimpleName(), "validateAppSignatureForPackage" + e.getMessage());
        }
        return isValid;
    }

    @Override
    protected void getFriendsSocialInformation() {
        final Session session = Session.getActiveSession();

        Request friendRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {

            @Override
            public void onCompleted(List<GraphUser> users, Response response) {
                if (response.getError() == null) {
                    final List<Contact> friendsList = new ArrayList<Contact>();
                    for (GraphUser userFB : users) {
                        Contact friendAport = new Contact();
                        friendAport.setName(userFB.getName());
                        friendAport.setSource(Contact.Sources.facebook.name());
                        friendAport.setBirthDayFromString(userFB.getBirthday());
                        JSONObject jsonObj = userFB.getInnerJSONObject();

                        // A JSON error skips the remaining optional fields for that friend, but
                        // the contact is still added.
                        try {
                            if (jsonObj.has("gender")) {
                                friendAport.setGender(jsonObj.getString("gender"));
                            }
                            if (jsonObj.has("email")) {
                                friendAport.setEmail(jsonObj.getString("email"));
                            }
                            if (jsonObj.has("phone")) {
                                friendAport.setPhone(jsonObj.getString("phone"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        friendAport.setProfileImageUrl("http://graph.facebook.com/" + userFB.getId() + "/picture");
                        friendAport.setSocialNetworkId(userFB.getId());
                        friendsList.add(friendAport);
                    }
                    ((AportApplication) getApplication()).getData().socialNetworkFriends = friendsList;
                }
                // The activity finishes even when the request failed, and in that case
                // socialNetworkFriends is left unchanged.
                finish();
            }

        });

        Bundle params = new Bundle();
        params.putString("fields", "id, name, picture, gender, email, birthday");
        friendRequest.setParameters(params);
        friendRequest.executeAsync();
    }

    @Override
    protected String getLoginType() {

        return SocialNetworks.FACEBOOK_SOCIAL_NETWORKS_NAME;
    }

	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		// publish_actions must be among the granted permissions, and a null session counts as not
		// granted.
		return session != null
				&& session.getPermissions().contains("publish_actions");
	}
    /**
     * Set by performPublish so that, once permission arrives, the status callback shows the feed
     * dialog instead of completing a login.
     */
    private boolean requestPublish;

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the returned intent to the session so it can finish a login or permission flow.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
		// If there is still no access token, the session is dropped and the activity closes.
		if (TextUtils.isEmpty(Session.getActiveSession().getAccessToken())) {
			Session.setActiveSession(null);
			finish();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Stores the session in the saved state so the login can resume after the activity is
		// recreated.
		Session.saveSession(session, outState);
	}

	@Override
	protected void performLogin() {
		publishPermissionsCount = 0;
		Session session = Session.getActiveSession();
		Session.OpenRequest openRequest = new Session.OpenRequest(this);
		openRequest
				.setPermissions(FacebookActivity.PERMISSIONS);
        openRequest.setCallback(statusCallback);
        // Without a recent enough Facebook app, login skips SSO and uses the web dialog.
        if (checkValidFbVersion(this)) {
            openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
        } else {
            openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
            openRequest.setPermissions(FacebookActivity.PERMISSIONS);
        }
        // Builds a session when there is none, it is closed or it has no app id. A cached token
        // opens it at once.
        if (session == null || session.isClosed() || TextUtils.isEmpty(session.getApplicationId())) {
            session = new Session.Builder(getBaseContext()).setApplicationId(appId).build();

            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(openRequest);
                // The status callback reports the login once the session opens.
                return;
            }
        }

        // A session that is neither open nor closed is opened. A session that is already open
        // skips the prompt and passes its token straight to afterLoginAction.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(openRequest);
        } else {
            afterLoginAction(session.getAccessToken());
        }

    }

    @Override
    protected void performPublish() {
        publishPermissionsCount = 0;
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            // If publish_actions is already granted, the dialog is shown at once. Otherwise
            // requestPublish marks the pending post and permission is requested.
            if (hasPublishPermission()) {
                postStatusUpdate();
            } else if (publishPermissionsCount < MAX_COUNT) {
                requestPublish = true;
                getPublishPermission();
            }
        }
    }

	private void getPublishPermission() {
		// Counted before the request so the callback's MAX_COUNT check includes this attempt.
		publishPermissionsCount++;
        Session session = Session.getActiveSession();
        Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(
				this, PUBLISH_PERMISSIONS);
        if (checkValidFbVersion(this)) {
            request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
        } else {
            request.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        }
		request.setCallback(statusCallback);
		session.requestNewPublishPermissions(request);
	}

	private void postStatusUpdate() {
		// Example caption: title "Phone" with price "100" gives "Phone", the from-string, then
		// "100". Without a price the caption is the title alone.
		String message = productTitle;
		if (!TextUtils.isEmpty(productPriceFrom)) {
			message += " " + getString(R.string.text_title_name_price_small_from)
					+ " " + productPriceFrom;
		}
		Bundle params = new Bundle();
		params.putString("name", productTitle);
		params.putString("caption", message);
        Log.e("productUrl", " " + productUrl);
        // link and picture are sent only when they are http or https URLs, so empty or relative
        // values are left out.
        if(URLUtil.isNetworkUrl(productUrl)){
            params.putString("link", productUrl);
        }
        if(URLUtil.isNetworkUrl(productPictureUrl)){
            params.putString("picture",
                    productPictureUrl);
        }

        WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this,
				Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// The activity closes whether the user posted, cancelled or hit an error.
						finish();
					}
				}).build();
		feedDialog.show();
	}

    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Any other state, including closed or failed logins, is ignored.
            if (state.equals(SessionState.OPENED) || state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                // Each open event asks again until publish_actions is granted or MAX_COUNT
                // requests have been made. After that a pending post is shown even without the
                // permission, and a plain login hands its token to afterLoginAction.
                if (!hasPublishPermission() && publishPermissionsCount < MAX_COUNT) {
                    getPublishPermission();
                } else {
                    if (requestPublish) {
                        postStatusUpdate();
                    } else {
                        afterLoginAction(session.getAccessToken());
                    }
                }
            }
        }
    }

}
