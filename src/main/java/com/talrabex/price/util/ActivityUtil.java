/*
 * Tracks which activity classes are started, using lifecycle callbacks that track registers
 * lazily. Every public method calls track first, and counting begins only from that call.
 * startedActivities maps class names to start minus stop counts. isActivityRunning reads those
 * counts. The map's lock also guards trackedApplication.
 */
package com.talrabex.price.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.talrabex.price.AportApplication;

import java.util.HashMap;
import java.util.Map;

public final class ActivityUtil {

	/**
	 * Started and not yet stopped activities, by class name, of the tracked application.
	 */
	private static final Map<String, Integer> startedActivities = new HashMap<String, Integer>();

	/**
	 * Read and written only under the startedActivities lock.
	 */
	private static Application trackedApplication;

	private ActivityUtil() {
	}

	/**
	 * Runs at once on the main thread, otherwise posts to the main looper.
	 */
	public static void runOnMainThread(Runnable runnable) {
		// Posting or running work also starts tracking for the application.
		track(AportApplication.getInstance());
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	public static int getAppVersionCode(Context context) {
		track(context);
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 means the package info could not be found.
			return 0;
		}
	}

	/**
	 * True while an activity of that class is started (visible) and not stopped.
	 */
	public static boolean isActivityRunning(Context context, String activityClassName) {
		track(context);
		synchronized (startedActivities) {
			Integer count = startedActivities.get(activityClassName);
			return count != null && count > 0;
		}
	}

	/**
	 * Starts following the activities of the context's application once per application.
	 */
	private static void track(Context context) {
		if (context == null) {
			return;
		}
		Application application = (Application) context.getApplicationContext();
		synchronized (startedActivities) {
			// Callbacks are registered once per application. On a change, the old counts are
			// dropped.
			if (application == trackedApplication) {
				return;
			}
			trackedApplication = application;
			startedActivities.clear();
		}
		// Registration happens outside the lock. Callbacks registered for an earlier application
		// stay in place and are filtered in count.
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				count(activity, 1);
			}

			@Override
			public void onActivityStopped(Activity activity) {
				count(activity, -1);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}

			private void count(Activity activity, int delta) {
				synchronized (startedActivities) {
					// Events from an application that is no longer tracked are ignored.
					if (activity.getApplication() != trackedApplication) {
						return;
					}
					String name = activity.getClass().getName();
					Integer count = startedActivities.get(name);
					// Clamping at 0 covers an activity started before tracking began: its stop,
					// with no entry, stores 0 instead of -1.
					startedActivities.put(name, Math.max(0, (count == null ? 0 : count) + delta));
				}
			}
		});
	}
}
