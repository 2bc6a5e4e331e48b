/*
 * Shows the about screen, with the app version read from the package manager and three actions.
 * Two actions open an email to the about address, one with the feedback subject and one with the
 * partnership subject, and the third starts the app-rating flow. On resume it marks the about item
 * in the activity's menu. It takes no action when connectivity changes.
 */
package com.talrabex.price.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.util.EmailUtil;
import com.talrabex.price.util.GooglePlayUtil;

public class AboutApplicationFragment extends AbstractFragment {


	private TextView btnComplain;
	private TextView btnAddContact;
	private TextView btnRateApp;
	/* (non-Javadoc)
	 * @see com.talrabex.price.fragments.AbstractFragment#getLayoutFragmentResources()
	 */
	@Override
	public int getLayoutFragmentResources() {
		return R.layout.fragment_about_application;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This runs after super.onResume, which has already stored the activity's previous menu
		// item in prevItem, so AbstractFragment.onDestroy can restore that item when the fragment
		// goes away.
		getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.ABOUT_APPLICATION);
	}
	
	private String getAppVersion() {
		// Starts as an empty string, so if the package lookup fails the screen shows only the
		// version label.
		String versionName = "";
		try {
			PackageManager pkgManager = getAportActivity().getPackageManager();
			// Flag 0 asks only for the basic package info, which is enough for versionName.
			PackageInfo packageInfo = pkgManager.getPackageInfo(getAportActivity().getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			
		}
		return versionName;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		TextView tv = (TextView)view.findViewById(R.id.fr_about_app_version);
		// The label and the version are joined with no separator, so any spacing must already be
		// in the app_version string.
		tv.setText(getResources().getString(R.string.app_version)+getAppVersion());
		
		btnComplain = (TextView)view.findViewById(R.id.fr_about_contact_us);
		btnComplain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EmailUtil.send(getAportActivity(), getString(R.string.about_email), getString(R.string.about_feedback),
								R.string.send_mail, null);
			}
		});
		
		btnAddContact = (TextView)view.findViewById(R.id.fr_about_become_a_partner);
		btnAddContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EmailUtil.send(getAportActivity(), getString(R.string.about_email), getString(R.string.about_partnership),
								R.string.send_mail, null);
			}
		});
		
		btnRateApp = (TextView)view.findViewById(R.id.fr_about_rate_app);
		btnRateApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GooglePlayUtil.rateApplication(getAportActivity());
			}
		});
		
		getAportActivity().setDrawerToogleIndicatorEnabled(true);
	}

	/* (non-Javadoc)
	 * @see com.talrabex.price.fragments.AbstractFragment#runActionChangeStatusInternet(boolean)
	 */
	@Override
	public void runActionChangeStatusInternet(boolean connect) {
		
	}

}
