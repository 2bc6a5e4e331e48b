/*
 * Runs a social sign-in and then exchanges the network token with the backend, loads friends, or
 * publishes a product. onCreate reads the intent extras. A product title starts the publish flow;
 * a live session with valid stored user info goes straight to checkProfileInfo; anything else
 * starts the subclass login. Subclasses pass the token to afterLoginAction. The exchange reply
 * reaches onSucceed, which saves the user and calls checkProfileInfo; that fetches the backend
 * profile through AportUserInformation when the stored info is missing or from another network.
 * finish sets the result code according to the mode.
 */
package com.talrabex.price.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.service.ServiceHelper;
import com.talrabex.price.util.InfoUtil;
import com.talrabex.price.util.PreferencesUtil;
import com.talrabex.price.view.FontTextView;

/**
 * 
 * SocialActivity
 * 
 * This activity must override by any social working types.
 *
 */
public abstract class SocialActivity extends Activity implements AcquireResponceCallback<AportUser>{
	
	/**
	 * Intent extra keys read in onCreate.
	 */
	public final static String EXTRA_APP_ID = "extraAppId";
	public static final String EXTRA_GET_FRIENDS = "extraGetFriends";
	
	protected AportUser user;
	/**
	 * Friends mode, read from EXTRA_GET_FRIENDS; it chooses the branches in afterLoginAction and
	 * checkProfileInfo and the result code in finish.
	 */
	protected boolean getFriends;

	private ServiceHelper serviceHelper;
	/**
	 * Taken from the intent; if empty, read from the preference stored under the login type.
	 */
	protected String appId;
	protected RelativeLayout progress;
	protected FontTextView textProgress;
	protected ImageView imageProgress;
	private Animation animRotation;
	
	protected WebView webview;
	/**
	 * Product data from the intent; a non-empty title selects publishing.
	 */
	protected String productTitle;
	protected String productPriceFrom;
	protected String productPictureUrl;
	protected String productUrl;
	
	/**
	 * Set on back press so that a late profile reply does not overwrite the user.
	 */
	private boolean cancel = false;
	
	/**
	 * In friends mode this loads friends. Otherwise it publishes when a product title was passed,
	 * or else exchanges the token with the backend.
	 */
	protected void afterLoginAction(String socialNetworkToken) {
		startAnimation();
		if(getFriends) {
			getFriends();
		} else {
			if (!TextUtils.isEmpty(productTitle)) {
				startPublishAction();
			} else {
				changeToken(socialNetworkToken);
			}
		}
	}
	
	private void initPush() {
		// Registers only once. The flag is set only on success, so a failed registration is tried
		// again after the next exchange.
		if (!PreferencesUtil.isRegistrationIdSent(this)) {
			serviceHelper.initPushes(new AcquireResponceCallback<Integer>() {
				@Override
				public void onSucceed(Integer response) {
					PreferencesUtil.setGcmRegistrationIdSent(SocialActivity.this, true);
				}

				@Override
				public void onError(int statusCode, String responseText) {
				}
			});
		}
	}

	/**
	 * @param socialNetworkToken	Token from social network.
	 */
	protected void changeToken(String socialNetworkToken) {
		// The session user gets its type and token before the exchange. An empty token sends no
		// request, so neither onSucceed nor onError follows.
		startAnimation();
		user = AportUser.getCurrent(this);
		user.setType(getLoginType());
		user.setSocialNetworkToken(socialNetworkToken);

		if (!TextUtils.isEmpty(socialNetworkToken)) {
			serviceHelper.requestExchangeToken(user, this);
		}
	}

	protected void checkProfileInfo() {
		// Stored info is used only if it came from this network; otherwise the profile is fetched
		// from the backend.
		if (user.isContainInfo() && getLoginType().equals(user.getType())) {
			if(getFriends) {
				getFriends();
			} else {
				user.saveSocialInfo(this);
				finish();
			}
		} else {
			new AportUserInformation().getAportUserInformation();
		}
	}
	
	public void getFriends() {
		// Runs the subclass load on the UI thread through getFriendsRunnable, whichever thread
		// calls it.
		runOnUiThread(getFriendsRunnable);
	}

	protected String getPublishText() {
		// Appends the URL, the price and the picture URL to the title, in that order, through
		// InfoUtil.addTextInfo.
		String text = productTitle;
		text = InfoUtil.addTextInfo(text, productUrl);
		text = InfoUtil.addTextInfo(text, productPriceFrom);
		return InfoUtil.addTextInfo(text, productPictureUrl);
	}
	
	protected abstract void performLogin();
	
	protected abstract void getFriendsSocialInformation();
	
	protected abstract void performPublish();
	
	private final Runnable getFriendsRunnable = new Runnable() {
		
		@Override
		public void run() {
			getFriendsSocialInformation();
		}
	};
	
	/**
	 * Callback for the backend profile request; the reply is copied onto the session user.
	 */
	private class AportUserInformation implements AcquireResponceCallback<AportUser> {
		@Override
		public void onError(int statusCode, String responseText) {
			Log.i("SocialActivity", " " + responseText);
			finish();
		}

		public void getAportUserInformation() {
			serviceHelper.getAportUserInformation(this);
		}

		@Override
		public void onSucceed(AportUser user) {
			// Info stored from another network is cleared, along with the in-memory friends,
			// before the backend fields are copied in, saved and the web view is shown.
			if(!cancel) {
				if (SocialActivity.this.user.isContainInfo()
						&& !SocialActivity.this.user.getType().equals(getLoginType())) {
					SocialActivity.this.user.clearInfo(SocialActivity.this);
					AportApplication.getInstance().getData().socialNetworkFriends.clear();
				}
				SocialActivity.this.user.setAportId(user.getAportId());
				SocialActivity.this.user.setAvatar(user.getAvatar());
				SocialActivity.this.user.setBirthday(user.getBirthday());
				SocialActivity.this.user.setLikes(user.getLikes());
				SocialActivity.this.user.setEmail(user.getEmail());
				SocialActivity.this.user.setFirstName(user.getFirstName());
				SocialActivity.this.user.setLastName(user.getLastName());
				SocialActivity.this.user.setGender(user.getGender());
				SocialActivity.this.user.setUsername(user.getUsername());

				SocialActivity.this.user.saveUserInfo(SocialActivity.this);
				switchToWebView();
				finish();
			}
			finish();
		}

	}

	protected abstract String getLoginType();

	protected abstract boolean checkSessionLogin();

	public static interface SocialCallbackComplated {
		void onComplated();
	}
	@Override
	public void onBackPressed() {
		// Marks the cancel before the activity closes, so a pending profile reply is not applied.
		cancel = true;
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_login);

		user = AportUser.getCurrent(this);
		// serviceHelper is set before checkSessionLogin and the login start, because the callbacks
		// that follow use it.
		serviceHelper = AportApplication.getInstance().getService();
		appId = getIntent().getStringExtra(EXTRA_APP_ID);
		getFriends = getIntent().getBooleanExtra(EXTRA_GET_FRIENDS, false);
		if (TextUtils.isEmpty(appId)) {
			appId = PreferencesUtil.getStringValue(this, getLoginType());
		}

		animRotation = AnimationUtils.loadAnimation(this, R.anim.repeat_rotate);
		progress = (RelativeLayout) findViewById(R.id.progress_group_container);
		textProgress = (FontTextView) findViewById(R.id.progress_load_title_process);
		imageProgress = (ImageView) findViewById(R.id.progress_load_content);
		webview = (WebView) findViewById(R.id.login_view);

		productTitle = getIntent().getStringExtra("extraProductTitle");
		productUrl = getIntent().getStringExtra("extraProductUrl");
		productPriceFrom = getIntent().getStringExtra("extraProductPriceFrom");
		productPictureUrl = getIntent().getStringExtra("extraProductPictureUrl");

		// A product title takes priority over the login check; the other path needs a live session
		// together with valid stored info and token.
		if (!TextUtils.isEmpty(productTitle)) {
			startPublishFlow();
		} else {
			AportUser user = AportUser.getCurrent(this);
			if (checkSessionLogin() && user.isContainInfo() && user.isTokenValid()) {
				checkProfileInfo();
			} else {
				startLoginAction();
			}
		}
	}

	@Override
	public void onError(int statusCode, String responseText) {
		SocialActivity.this.finish();
	}

	/**
	 * @param message Message of error.
	 */
	public void createErrorDialog(String message) {
		// An empty message shows nothing; otherwise the dialog button closes the activity.
		if (!TextUtils.isEmpty(message)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SocialActivity.this);
			builder.setMessage(message).setNeutralButton(R.string.neutral, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					SocialActivity.this.finish();
				}
			});
			builder.create().show();
		}
	}

	@Override
	public void onSucceed(AportUser user) {
		// The exchange reply replaces the session user and is saved before the profile check.
		SocialActivity.this.user = user;
		SocialActivity.this.user.saveSocialInfo(SocialActivity.this);
		// Push registration goes with the token just saved; it is skipped in iteration2.
		if(!getString(R.string.current_iteration).equals(getString(R.string.iteration2))) {
			initPush();
		}
		checkProfileInfo();
	}

	@Override
	public void finish() {
		// The result code depends only on the mode and replaces any result set earlier.
		if (getFriends) {
			setResult(AportMainActivity.REQUEST_CODE_GET_FRIENDS);
		} else {
			setResult(AportMainActivity.REQUEST_CODE_SOCIAL);
		}
		super.finish();
	}

	protected void saveUserInformation(String username, String url) {
		PreferencesUtil.setUsername(this, username);
	}
	
	protected void startAnimation() {
		// The spinner is shown and the web view hidden; switchToWebView reverses this.
		imageProgress.startAnimation(animRotation);
		progress.setVisibility(View.VISIBLE);
		webview.setVisibility(View.GONE);
	}

	private void startLoginAction() {
		textProgress.setText(R.string.text_load_login);
		startAnimation();
		performLogin();
	}

	protected void startPublishAction() {
		textProgress.setText(R.string.text_publish);
		startAnimation();
		performPublish();
	}

	protected void startPublishFlow() {
		// A live session publishes at once; otherwise login runs first and afterLoginAction
		// publishes because productTitle is set.
		if (checkSessionLogin()) {
			startPublishAction();
		} else {
			startLoginAction();
		}
	}

	protected void switchToWebView() {
		imageProgress.clearAnimation();
		progress.setVisibility(View.GONE);
		webview.setVisibility(View.VISIBLE);
	}
}
