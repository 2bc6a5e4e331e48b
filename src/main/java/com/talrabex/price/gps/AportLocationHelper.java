/*
 * Process-wide helper that finds the device location and stores it as float latitude and longitude
 * in preferences and in the shared request parameters. updateLocation starts listener
 * subscriptions to GPS and network where those providers exist, then tries a cached fix from the
 * best coarse provider or any provider. saveLocationData stores a fix and stops the subscriptions.
 * setLocationListener must be called first, because starting and stopping updates both call the
 * listener.
 */
package com.talrabex.price.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.util.ActivityUtil;
import com.talrabex.price.util.PreferencesUtil;
import com.talrabex.price.util.ui.DialogsUtil;

import java.util.List;

public class AportLocationHelper {
	public static final int GPS_ENABLE = 100;
	public static final int GPS_DISABLE = 101;

	private final Context context;

	private final LocationManager locManager;
	private AportLocationListener locListener;
	/**
	 * Lazily built by getInstance from the application context; destroy clears it, and the next
	 * helper starts with no listener.
	 */
	private static AportLocationHelper instance = null;

	public static void destroy() {
		instance = null;
	}

	public static synchronized AportLocationHelper getInstance() {
		if (instance == null) {
			instance = new AportLocationHelper(AportApplication.getInstance()
					.getApplicationContext());
		}

		return instance;
	}

	private AportLocationHelper(Context context) {
		this.context = context;
		locManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void disableLocationUpdates() {
		locManager.removeUpdates(locListener);
		locListener.onComplatedLocationAction();
	}

	public void enableLocationUpdates() {
		locListener.onStartLocationAction();
		List<String> allProviders = locManager.getAllProviders();

		requestUpdate(LocationManager.GPS_PROVIDER, allProviders);
		requestUpdate(LocationManager.NETWORK_PROVIDER, allProviders);
	}

	/**
	 * Coarse accuracy with no power, cost, altitude, bearing or speed demands; the true flag
	 * limits the choice to enabled providers.
	 */
	private Location getLocationInfo() {
		if (context != null) {
			Criteria cr = new Criteria();

			cr.setAccuracy(Criteria.ACCURACY_COARSE);
			cr.setPowerRequirement(Criteria.NO_REQUIREMENT);
			cr.setAltitudeRequired(false);
			cr.setBearingRequired(false);
			cr.setCostAllowed(false);
			cr.setSpeedRequired(false);

			String bestProvider = locManager.getBestProvider(cr, true);

			if (bestProvider != null) {
				Location loc = locManager.getLastKnownLocation(bestProvider);

				if (loc == null) {
					List<String> allProviders = locManager.getAllProviders();

					for (String provider : allProviders) {
						loc = locManager.getLastKnownLocation(provider);
						if (loc != null) {
							break;
						}
					}
				}

				// With no fix found, the updates just started keep running until one arrives.
				if (loc != null) {
					saveLocationData(loc);
				}
			}
		}

		return null;
	}

	public boolean isLocationEnabled(Context context) {
		boolean result = true;

		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !locManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			result = false;

			// The context must be an Activity because it is cast here; the result is false only
			// when GPS and network are both off.
			if (!DialogsUtil.isActivityFinishing((Activity) context)) {
				DialogsUtil.getNoGpsDialog(context).show();
			}
		}

		return result;
	}

	public boolean isLocationSaved() {
		boolean locationSaved = false;
		float lat = PreferencesUtil.getLatitude(context);
		float lng = PreferencesUtil.getLongitude(context);

		// Zero means unset, so a point exactly on the equator or prime meridian reads as unsaved;
		// for example lat 0.0 with lng 30.5 returns false.
		if (lat != 0F && lng != 0F) {
			locationSaved = true;
		}

		return locationSaved;
	}

	private void requestUpdate(String providerName, List<String> allProviders) {
		if (allProviders.contains(providerName)) {
			// Zero minimum time and zero minimum distance ask for every fix the provider produces.
			locManager.requestLocationUpdates(providerName, 0, 0, locListener);
		}
	}

	public void saveLocationData(Location loc) {
		if (loc != null) {
			float lat = (float) loc.getLatitude();
			float lng = (float) loc.getLongitude();

			PreferencesUtil.setLatitude(context, lat);
			PreferencesUtil.setLongitude(context, lng);

			AportParameter.NecessarilyParametr.instance()
					.setGeographicLatitude(lat)
					.setGeographicLongitude(lng);

			disableLocationUpdates();
		} else {
			// With a null fix the error toast appears only while the main activity is running and
			// is posted to the main thread; updates stop in both branches.
			if (ActivityUtil.isActivityRunning(context,
					AportMainActivity.class.getName())) {
				ActivityUtil.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.toast_text_error_coordinate),
								Toast.LENGTH_LONG).show();
					}
				});
			}

			disableLocationUpdates();
		}
	}

	public void setLocationListener(AportLocationListener listener) {
		this.locListener = listener;
	}

	/**
	 * Does nothing when both providers are off; subscriptions start before the cached-fix check,
	 * so a cached fix cancels them at once through saveLocationData.
	 */
	public void updateLocation() {
		if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			enableLocationUpdates();
			getLocationInfo();
		}
	}

}
