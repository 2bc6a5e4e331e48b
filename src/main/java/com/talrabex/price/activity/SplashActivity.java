/*
 * Shows the splash for a fixed time and then opens AportMainActivity. On the first start of an app
 * version, it adds a progress view and opens the database on a background thread. Both the upgrade
 * callback and the end of that thread schedule a countdown, and appStarted lets only the first one
 * to finish start the main activity. onPause releases the drawables in the view tree.
 */
package com.talrabex.price.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.gcm.GcmBroadcastReceiver;
import com.talrabex.price.sqlite.SQLiteAportHelper;
import com.talrabex.price.sqlite.SQLiteUpgradeCallback;
import com.talrabex.price.util.ActivityUtil;
import com.talrabex.price.util.sqlite.DatabaseUtil;
import com.talrabex.price.viewgroup.SQLiteProgressGroup;

public class SplashActivity extends Activity {

	/**
	 * Total splash time in milliseconds; the upgrade callback subtracts the time the upgrade
	 * already took.
	 */
	private static final int TIME_DISPLAY_SPLASH_SCREEN = 1500;
	private static final int INTERVAL_TIMER_MILLISECONDS = 1000;
	/**
	 * Several timers can finish (see the upgrade path), so this makes sure the main activity
	 * starts only once, and not from a splash that was destroyed (a rotation builds a new one).
	 */
	private volatile boolean appStarted = false;
	
	/**
	 * Only onFinish matters; it runs the main-activity start once the countdown ends.
	 */
	private void blockTo(int timer, int interval) {
		CountDownTimer countDownTimer = new CountDownTimer(timer, interval) {
			@Override
			public void onTick(long milliseconds) {
			}
			
			@Override
			public void onFinish() {
				startActivity();
			}
		};
		countDownTimer.start();
	}
	
	/**
	 * Back is ignored while the splash shows.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		GcmBroadcastReceiver.init();
		
		if(!getString(R.string.current_iteration).equals(getString(R.string.iteration2))) {
			AportApplication.getInstance().getService().getGCMToken();
		}
		
		setContentView(R.layout.activity_splash);

		// A database upgrade runs only on the first start of this version code.
		if (DatabaseUtil.isFirstStartOnAppVersion(this, ActivityUtil.getAppVersionCode(this))) {
			FrameLayout container = (FrameLayout) findViewById(R.id.ac_splash_group_container);
			SQLiteProgressGroup progress = new SQLiteProgressGroup(SplashActivity.this);
			progress.setVisibility(View.INVISIBLE);
			container.addView(progress);

			final SQLiteAportHelper helper = SQLiteAportHelper.getInstance();
			helper.setUpgradeCallback(new SQLiteUpgradeCallback() {
				@Override
				public void onComplated(final long time) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Example: an upgrade reported as taking 400 ms leaves a 1100 ms
							// countdown, so the splash lasts about 1500 ms in total.
							blockTo((int) (TIME_DISPLAY_SPLASH_SCREEN - time), INTERVAL_TIMER_MILLISECONDS);
						}
					});
				}
			});
			new Thread(new Runnable() {
				public void run() {
					// Opening the database runs any create or upgrade on this thread; startNext
					// then schedules a full-length countdown on the UI thread.
					helper.getWritableDatabase();
					startNext();
				}
			}).start();
		} else {
			blockTo(TIME_DISPLAY_SPLASH_SCREEN, INTERVAL_TIMER_MILLISECONDS);
		}
	}

	private void startNext() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				blockTo(TIME_DISPLAY_SPLASH_SCREEN, INTERVAL_TIMER_MILLISECONDS);
			}
		});
	}

	private void startActivity() {
		// Whichever countdown ends first starts the main activity; later ones find the flag set.
		if (!appStarted) {
			appStarted = true;
			startActivity(new Intent(this, AportMainActivity.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a countdown still pending from starting the main activity after this splash is
		// destroyed.
		appStarted = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the splash drawables on pause, then asks the VM to collect garbage.
		unbindDrawables(findViewById(R.id.ac_splash_group_container));
		System.gc();
	}
	
	/**
	 * Walks the tree depth first, detaching each background's callback and then removing the
	 * children of every group.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	      view.getBackground().setCallback(null);
	 }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	             unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	   }
	}
}
