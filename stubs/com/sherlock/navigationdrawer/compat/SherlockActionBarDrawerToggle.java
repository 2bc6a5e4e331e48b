package com.sherlock.navigationdrawer.compat;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Stand-in for the SherlockNavigationDrawer library's drawer toggle: while the drawer indicator is
 * enabled, the action bar's home shows the drawer image in place of the up arrow, described as
 * opening or closing the drawer by its state.
 */
public class SherlockActionBarDrawerToggle implements DrawerLayout.DrawerListener {

	private final Activity activity;
	private final DrawerLayout drawerLayout;
	private final int drawerImageRes;
	private final int openDrawerContentDescRes;
	private final int closeDrawerContentDescRes;
	private boolean drawerIndicatorEnabled = true;

	public SherlockActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		this.activity = activity;
		this.drawerLayout = drawerLayout;
		this.drawerImageRes = drawerImageRes;
		this.openDrawerContentDescRes = openDrawerContentDescRes;
		this.closeDrawerContentDescRes = closeDrawerContentDescRes;
	}

	public void syncState() {
		updateIndicator(drawerLayout.isDrawerOpen(GravityCompat.START));
	}

	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	public boolean isDrawerIndicatorEnabled() {
		return drawerIndicatorEnabled;
	}

	public void setDrawerIndicatorEnabled(boolean enable) {
		drawerIndicatorEnabled = enable;
		syncState();
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		updateIndicator(true);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		updateIndicator(false);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	/** ActionBarSherlock runs on the platform action bar here; 0 brings back the theme's up arrow. */
	private void updateIndicator(boolean drawerOpen) {
		activity.getActionBar().setHomeAsUpIndicator(drawerIndicatorEnabled ? drawerImageRes : 0);
		activity.getActionBar().setHomeActionContentDescription(drawerIndicatorEnabled
				? (drawerOpen ? closeDrawerContentDescRes : openDrawerContentDescRes) : 0);
	}
}
