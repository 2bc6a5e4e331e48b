package com.talrabex.price;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;

import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.activity.SplashActivity;
import com.talrabex.price.gps.AportLocationHelper;
import com.talrabex.price.service.AportService;
import com.talrabex.price.stub.api.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * The host's part of a device, for tests and the start command: the API stand-in on base_url's
 * port, the app's service bound as the system binds it, connectivity announced with a sticky
 * CONNECTIVITY_ACTION, and time passed on the main looper. It supplies nothing the app holds.
 */
public final class AppHost {

	private static AportApplication previous;

	private AppHost() {
	}

	public static AportApplication app() {
		return AportApplication.getInstance();
	}

	/**
	 * Starts the API stand-in afresh, gives the device a last location fix, binds AportService and
	 * announces a connected Wi-Fi network.
	 */
	public static void boot() throws Exception {
		if (previous != null && previous != app()) {
			endProcess(previous);
		}
		previous = app();
		// a new process: the location helper singleton and the Facebook session of an earlier
		// test's application are gone
		AportLocationHelper.destroy();
		com.facebook.Session.setActiveSession(null);
		AportApplication app = app();
		// the device's last location fix, as a phone with location on keeps one
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(55.755826);
		fix.setLongitude(37.6173);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ApiServer.start(android.net.Uri.parse(app.getString(R.string.base_url)).getPort());
		IBinder binder = Robolectric.setupService(AportService.class).onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AportService.class), binder);
		setOnline(true);
	}

	/** The test's process ends, so that nothing of it runs into the next test's set-up. */
	public static void end() throws InterruptedException {
		endProcess(app());
	}

	/**
	 * The earlier test's process ends: its request worker stops taking tasks and finishes the one
	 * it runs, and what it posted to the main looper is dropped, so nothing of it reaches this test.
	 */
	private static void endProcess(AportApplication old) throws InterruptedException {
		Queue<?> tasks = ReflectionHelpers.getField(old.getService(), "tasksQueue");
		Thread worker = ReflectionHelpers.getField(old.getService(), "workingTrhead");
		synchronized (tasks) {
			tasks.clear();
		}
		for (int i = 0; i < 600 && worker.getState() != Thread.State.WAITING; i++) {
			Thread.sleep(50);
		}
		ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
		queue.reset();
	}

	/** Connects or drops the Wi-Fi network and sends the sticky CONNECTIVITY_ACTION as Android does. */
	public static void setOnline(boolean online) {
		AportApplication app = app();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, online);
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(online ? wifi : null);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			// NetworkInfo made by Robolectric has no type name; the system's has one
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	/** Launches SplashActivity as the launcher does and returns the main activity it opens. */
	public static AportMainActivity launch() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = waitFor(() -> shadowOf(splash.get()).getNextStartedActivity());
		return Robolectric.buildActivity(AportMainActivity.class, next).setup().get();
	}

	/**
	 * What Android does with a sign-in activity the app started for result: the starter is paused
	 * and stopped, the started activity runs until it finishes, then the starter restarts, gets the
	 * result and resumes. Returns the finished activity.
	 */
	public static Activity signIn(Activity starter) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(starter).getNextStartedActivityForResult();
		ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(starter), "controller");
		controller.pause().stop();
		Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity social = Robolectric.buildActivity(type, started.intent).setup().get();
		waitFor(social::isFinishing);
		controller.restart();
		shadowOf(starter).receiveResult(started.intent, shadowOf(social).getResultCode(), shadowOf(social).getResultIntent());
		controller.resume();
		idle();
		return social;
	}

	/** Runs the main looper's due tasks. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main looper (timers, animations, delayed posts). */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Passes time in small steps until the condition gives a non-null, non-false value; the app's
	 * requests run on its own worker thread and answer on the main looper.
	 */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			idleFor(100);
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}

	public static <T extends Activity> T current(Class<T> type) {
		return type.cast(shadowOf(app()).getNextStartedActivity());
	}
}
