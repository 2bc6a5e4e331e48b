/*
 * Lists the social networks returned by ServiceHelper and starts the matching login activity for a
 * result when one is tapped. onCreate requests the list and spins a progress image. onSucceed
 * saves each network's app id in preferences, removes the VK_SOCIAL_NETWORKS_NAME entry and fills
 * the adapter. onError retries until the third failure in a row, then ends the loading state. The
 * request code in socialActivityResult goes to startActivityForResult, and the OK button and back
 * key notify the optional CancelAuthorizationDialog listener.
 */
package com.talrabex.price.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.activity.FacebookActivity;
import com.talrabex.price.activity.GoogleActivity;
import com.talrabex.price.adapters.SocialNetworksAdapter;
import com.talrabex.price.dao.SocialNetworks;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.service.ServiceHelper;
import com.talrabex.price.util.PreferencesUtil;
import com.talrabex.price.view.FontTextView;

import java.util.List;

public class AuthorizationDialog extends Dialog implements AcquireResponceCallback<List<SocialNetworks>>,
		AdapterView.OnItemClickListener {

	public interface CancelAuthorizationDialog {
		void cancelAuthorizationDialog();
	}

	private SocialNetworksAdapter adapter;

	private CancelAuthorizationDialog authorizationDialog;

	/**
	 * Failed requests counted since the last time loading gave up; reaching 3 resets it to 0 and
	 * stops retrying.
	 */
	private int countError;

	private ListView listSocialNetworkView;

	private final Activity activity;

	private ImageView progressLoadSocialNetwork;

	private FontTextView progressTextError;

	private ServiceHelper serviceHelper;

	/**
	 * Defaults to REQUEST_CODE_SOCIAL; callers set REQUEST_CODE_GET_FRIENDS before show when they
	 * want friends loaded.
	 */
	private int socialActivityResult = AportMainActivity.REQUEST_CODE_SOCIAL;

	/**
	 * The context must be an Activity, since it is cast and later used to start activities for a
	 * result.
	 */
	public AuthorizationDialog(Context context) {
		super(context);
		activity = (Activity) context;
	}

	public AuthorizationDialog(Context context, int theme) {
		super(context, theme);
		activity = (Activity) context;
	}

	/**
	 * Only this constructor sets serviceHelper; without it onCreate shows the error text instead
	 * of loading.
	 */
	public AuthorizationDialog(Context context, ServiceHelper helper) {
		super(context);
		activity = (Activity) context;
		serviceHelper = helper;
	}

	/**
	 * Stops the spinner in both cases; an empty adapter shows the error text, otherwise the list
	 * is refreshed.
	 */
	private void finishedLoadDataServer() {
		if (adapter.getCount() <= 0) {
			progressLoadSocialNetwork.clearAnimation();
			progressLoadSocialNetwork.setVisibility(View.INVISIBLE);
			progressTextError.setVisibility(View.VISIBLE);
		} else {
			progressLoadSocialNetwork.clearAnimation();
			progressLoadSocialNetwork.setVisibility(View.INVISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	public int getSocialActivityResult() {
		return socialActivityResult;
	}

	@Override
	public void onBackPressed() {
		// The listener is notified only after the default back handling has run.
		super.onBackPressed();
		if (authorizationDialog != null)
			authorizationDialog.cancelAuthorizationDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dialog_authorization);
		setCanceledOnTouchOutside(false);

		FontTextView ok = (FontTextView) findViewById(R.id.dlg_review_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AportApplication) activity.getApplication()).setAskedAlready(true);
				// Dismissing with OK marks the user as already asked and sets the auth launch
				// counter to 1.
				PreferencesUtil.setAuthLaunchCounter(activity, 1);

				if (authorizationDialog != null)
					authorizationDialog.cancelAuthorizationDialog();
				dismiss();
			}
		});

		adapter = new SocialNetworksAdapter(activity);
		listSocialNetworkView = (ListView) findViewById(R.id.dlg_authorization_social_networks_list);
		listSocialNetworkView.setOnItemClickListener(this);
		listSocialNetworkView.setAdapter(adapter);
		progressLoadSocialNetwork = (ImageView) findViewById(R.id.dlg_authorization_progress);
		progressTextError = (FontTextView) findViewById(R.id.dlg_authorization_empty_list_social_networks);
		// With no helper no request is made, and the error text is shown at once.
		if (serviceHelper != null) {
			serviceHelper.getSocialNetworks(this);
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.repeat_rotate);
			progressLoadSocialNetwork.startAnimation(animation);
		} else
			progressTextError.setVisibility(View.VISIBLE);
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		// Example: the first and second failures each send the request again; the third resets the
		// count to 0 and ends loading, showing the error text if the adapter is still empty.
		countError++;
		if (countError >= 3) {
			countError = 0;
			finishedLoadDataServer();
		} else
			serviceHelper.getSocialNetworks(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Matches by name; a network with any other name does nothing when tapped.
		SocialNetworks socialNetworks = (SocialNetworks) parent.getItemAtPosition(position);
		if (socialNetworks.getName().equals(SocialNetworks.FACEBOOK_SOCIAL_NETWORKS_NAME))
			startSocialActivity(FacebookActivity.class, socialNetworks.getAppId());
		else if (socialNetworks.getName().equals(SocialNetworks.GOOGLE_PLUS_SOCIAL_NETWORKS_NAME))
			startSocialActivity(GoogleActivity.class, socialNetworks.getAppId());
	}

	@Override
	public void onSucceed(List<SocialNetworks> result) {
		// Saves every network's app id under its name, including the entry removed on the next
		// line.
		for (SocialNetworks sn : result)
			PreferencesUtil.setStringValue(activity, sn.getName(), sn.getAppId());
		removeUnusedSocialNetworks(result);
		adapter.setData(result);
		finishedLoadDataServer();
	}

	/**
	 * Удаляет из списка соц. сетей Вконтакте.
	 * 
	 * @param result
	 * */
	@Deprecated
	private void removeUnusedSocialNetworks(List<SocialNetworks> result) {
		// Removes only the first matching entry and then breaks, so the loop never continues over
		// indices shifted by the removal.
		for (int i = 0; i < result.size(); i++) {
			SocialNetworks sn = result.get(i);
			if (sn.getName().equals(SocialNetworks.VK_SOCIAL_NETWORKS_NAME)) {
				result.remove(i);
				break;
			}
		}
	}

	public void setSocialActivityResult(int socialActivityResult) {
		this.socialActivityResult = socialActivityResult;
	}

	/**
	 * Passes the app id as "extraAppId" and adds "extraGetFriends" only for
	 * REQUEST_CODE_GET_FRIENDS; the result returns to the activity under socialActivityResult, and
	 * the dialog then closes.
	 */
	private void startSocialActivity(Class activityclass, String appId) {
		Intent i = new Intent(activity, activityclass);
		i.putExtra("extraAppId", appId);
		if (socialActivityResult == AportMainActivity.REQUEST_CODE_GET_FRIENDS)
			i.putExtra("extraGetFriends", true);
		activity.startActivityForResult(i, socialActivityResult);
		PreferencesUtil.setAuthLaunchCounter(activity, 1);
		dismiss();
	}

	public CancelAuthorizationDialog getCancelAuthorizationDialog() {
		return authorizationDialog;
	}

	public void setCancelAuthorizationDialog(CancelAuthorizationDialog authorizationDialog) {
		this.authorizationDialog = authorizationDialog;
	}

}
