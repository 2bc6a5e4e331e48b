/*
 * Robolectric tests of start-up. Each test boots AppHost, launches the splash screen and polls the
 * main looper until the feed fragment and its data appear. The first test also prints the title,
 * the sidebar titles and the feed names, and renders the window into target/start-screen.png. The
 * second test clears the stored location fix before launch and checks that a fix arriving later is
 * written to preferences.
 */
package com.talrabex.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.adapters.SideBarAdapter;
import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.fragments.TapeProductFragment;
import com.talrabex.price.sidebar.SideBarItem;
import com.talrabex.price.util.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: launcher -> splash -> main screen with the product feed from the API stand-in. Also
 * the README's start command: it prints what the main screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	/**
	 * Runs after each test, so the app's worker thread and its looper posts are stopped before the
	 * next test boots.
	 */
	@After
	public void endProcess() throws Exception {
		AppHost.end();
	}

	@Test
	public void launcherOpensMainScreenWithTheFeed() throws Exception {
		AppHost.boot();
		final AportMainActivity main = AppHost.launch();
		// The feed loads on the app's worker thread, so the test polls until at least 20 cards are
		// stored.
		AppHost.waitFor(() -> AppHost.app().getData().bestTapeProduct.size() >= 20);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_added_new) instanceof TapeProductFragment);

		System.out.println("Title: " + main.getSupportActionBar().getTitle());
		SideBarAdapter sideBar = (SideBarAdapter) ((ListView) main.findViewById(R.id.list_view_side_bar_item)).getAdapter();
		List<String> entries = new ArrayList<String>();
		for (SideBarItem item : sideBar.getItemsSideBar()) {
			// Only TITLE_ITEMS rows are collected, and the first of them must be the feed entry.
			if (item.getTypeItems() == SideBarItem.SideBarType.TITLE_ITEMS) {
				entries.add(main.getString(item.getResourceTextID()));
			}
		}
		System.out.println("Sidebar: " + entries);
		for (ProductCard card : AppHost.app().getData().bestTapeProduct) {
			System.out.println("Feed: " + card.getModelName());
		}
		assertEquals(main.getString(R.string.side_bar_item_tape_product), entries.get(0));

		View screen = main.getWindow().getDecorView();
		// Native graphics mode lets the decor view really draw into this bitmap, which is sized to
		// the laid-out window.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	@Test
	public void withNoLocationFixYetTheFirstOneIsAwaitedAndSaved() throws Exception {
		AppHost.boot();
		// the first run after a reboot: the device keeps no fix yet, then its GPS finds one
		LocationManager location = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
		// Without a stored fix the app cannot use the one boot set, so it must take the one
		// simulated after launch.
		shadowOf(location).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		AportMainActivity main = AppHost.launch();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(59.9343);
		fix.setLongitude(30.3351);
		shadowOf(location).simulateLocation(fix);
		AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_added_new) instanceof TapeProductFragment);
		// The latitude differs from boot's fix, so a match shows that the simulated fix is the one
		// saved.
		assertEquals(59.9343f, PreferencesUtil.getLatitude(main), 0.0001f);
	}
}
