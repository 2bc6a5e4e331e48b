/*
 * Drives search, history, sidebar navigation, back handling and the about and rate screens from
 * the app's start. Each test boots the host, may seed preferences or history records, and then
 * launches the activity through start, which turns on touch mode first. Screens are switched the
 * way a user would switch them: home opens the drawer, sidebar taps an entry by position, drag and
 * tap send MotionEvents to lists, and frames draws the decor view while the looper advances so the
 * drawer's slide completes. screen returns the fragment in the main container, and dialogMessage
 * returns the text of the latest AlertDialog if it is still showing.
 */
package com.talrabex.price;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.actionbarsherlock.widget.SearchView;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.dao.SearchDataBaseRecords;
import com.talrabex.price.data.models.SearchRecord;
import com.talrabex.price.fragments.AboutApplicationFragment;
import com.talrabex.price.fragments.CardProductFragment;
import com.talrabex.price.fragments.CatalogFragment;
import com.talrabex.price.fragments.HistoryFragment;
import com.talrabex.price.fragments.HistoryNoneFragment;
import com.talrabex.price.fragments.SearchFragment;
import com.talrabex.price.fragments.TapeProductFragment;
import com.talrabex.price.util.PreferencesUtil;
import com.talrabex.price.util.RateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs 9-12 of issue 7 from the app's start: search, history, navigation, about and rate. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	@After
	public void endProcess() throws Exception {
		AppHost.end();
	}

	/**
	 * Set by start; a second start in the same test replaces it with the new activity.
	 */
	private AportMainActivity main;

	@Test
	public void searchFromTheSidebarPagesOpensACardWritesHistoryAndBackReturnsToHistory() throws Exception {
		AppHost.boot();
		start();
		// With an empty history, sidebar position 2 shows HistoryNoneFragment under the search
		// title.
		sidebar(2);
		assertTrue(screen() instanceof HistoryNoneFragment);
		assertEquals(main.getString(R.string.side_bar_item_search), main.getSupportActionBar().getTitle());
		// The find-product button shows the request-search error dialog instead of leaving the
		// screen.
		main.findViewById(R.id.fr_no_history_find_product).performClick();
		assertEquals(main.getString(R.string.allow_error_request_search), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertTrue(screen() instanceof HistoryNoneFragment);

		// The query is submitted with spaces around it; the stored search parameter is the trimmed
		// "e".
		find(main.getWindow().getDecorView(), SearchView.class).setQuery(" e ", true);
		final ListView results = AppHost.waitFor(() -> screen() instanceof SearchFragment
				? (ListView) main.findViewById(R.id.fr_search_list_product) : null);
		// 20 results plus one footer row for loading more.
		AppHost.waitFor(() -> results.getCount() == 20 + 1);
		assertEquals("e", AportParameter.ListSearchResult.instance().getParamSearch());
		assertEquals("Nordtek X5", text(results.getChildAt(0), R.id.text_name_product));
		drag(results);
		// The second page adds 4 results: 24 rows plus the footer.
		AppHost.waitFor(() -> results.getCount() == 24 + 1);
		drag(results);
		// Page 3 brings no more rows; the footer is hidden and its animation cleared, so loading
		// has ended.
		AppHost.waitFor(() -> AportParameter.ListSearchResult.instance().getPage() == 3
				&& main.findViewById(R.id.footer_load_next_content).getVisibility() == View.GONE);
		assertNull(main.findViewById(R.id.footer_load_next_content).getAnimation());
		// A further drag must not ask for a fourth page.
		drag(results);
		AppHost.idleFor(500);
		assertEquals(3, AportParameter.ListSearchResult.instance().getPage());
		// Tapping the hidden footer row keeps the search screen.
		tap(results, results.getChildAt(results.getChildCount() - 1));
		assertTrue(screen() instanceof SearchFragment);

		String name = text(results.getChildAt(0), R.id.text_name_product);
		// A result opens its card by model id; the history record matches that id and name, and
		// its barcode is empty because nothing was scanned.
		tap(results, results.getChildAt(0));
		assertTrue(screen() instanceof CardProductFragment);
		List<SearchRecord> history = AppHost.waitFor(() -> {
			List<SearchRecord> l = AppHost.app().getData().recordDataBase.readAllAsc();
			return l.size() == 1 ? l : null;
		});
		int modelId = screen().getArguments().getInt("model_id");
		assertEquals(modelId, history.get(0).getRecordModelId());
		assertEquals(name, history.get(0).getRecordName());
		assertEquals("", history.get(0).getRecordBarcode());

		// The first back pops the card; the second goes to history, which now holds one record.
		main.onBackPressed();
		AppHost.idle();
		assertTrue(screen() instanceof SearchFragment);
		main.onBackPressed();
		AppHost.idle();
		assertTrue(screen() instanceof HistoryFragment);

		// The action bar's search item reopens search from the history screen.
		View searchItem = main.getWindow().getDecorView().findViewById(R.id.action_bar_search);
		searchItem.performClick();
		find(main.getWindow().getDecorView(), SearchView.class).setQuery("kestrel", true);
		final ListView kestrel = AppHost.waitFor(() -> screen() instanceof SearchFragment
				? (ListView) main.findViewById(R.id.fr_search_list_product) : null);
		// 3 results plus the footer row.
		AppHost.waitFor(() -> kestrel.getCount() == 3 + 1);
	}

	@Test
	public void historyGroupsByDayOpensByBarcodeDeletesOneAndClearsAll() throws Exception {
		AppHost.boot();
		// A date of 0 means now, so both entries fall on today; the later one is inserted second.
		record(0, "", 106, "Solvay Buds 2");
		record(0, "", 101, "Nordtek X5");
		// an entry of this day a year ago
		Calendar yearAgo = Calendar.getInstance();
		yearAgo.add(Calendar.YEAR, -1);
		final long yearAgoMs = yearAgo.getTimeInMillis();
		// This entry has a barcode but model id 0, so it can only be opened by barcode.
		record(yearAgoMs, "4607001001034", 0, "Kestrel K2");
		start();
		sidebar(2);
		assertTrue(screen() instanceof HistoryFragment);
		assertEquals(main.getString(R.string.side_bar_item_search), main.getSupportActionBar().getTitle());
		ListView list = (ListView) main.findViewById(R.id.fr_history_list_product);
		// Day headers use the day and full month name in the default locale, upper-cased.
		String day = new SimpleDateFormat("d MMMM").format(yearAgo.getTime()).toUpperCase();
		// Today's group comes first, and within it the later insert, Nordtek X5, is listed above
		// Solvay Buds 2.
		assertEquals(Arrays.asList("Today", "Nordtek X5", "Solvay Buds 2", day, "Kestrel K2"), rows(list));

		// Row 4 is Kestrel K2 under its old day header; it opens through the barcode method.
		list.getChildAt(4).performClick();
		AppHost.idle();
		assertTrue(screen() instanceof CardProductFragment);
		assertEquals(CardProductFragment.Method.METHOD_BARCODE.toString(), screen().getArguments().getString("method"));
		assertEquals("4607001001034", screen().getArguments().getString("barcode"));
		// the loaded card writes the entry again, now dated today
		AppHost.waitFor(() -> AppHost.app().getData().recordDataBase.readAllAsc().get(2).getRecordDate()
				> yearAgoMs);
		main.onBackPressed();
		AppHost.idle();
		list = (ListView) main.findViewById(R.id.fr_history_list_product);
		// All entries are now today, with the refreshed Kestrel K2 at the top.
		assertEquals(Arrays.asList("Today", "Kestrel K2", "Nordtek X5", "Solvay Buds 2"), rows(list));

		View nordtek = list.getChildAt(2);
		// A long click shows the row's delete button, which is then tapped on the same row.
		assertTrue(nordtek.performLongClick());
		AppHost.idle();
		list.getChildAt(2).findViewById(R.id.search_history_delete_item).performClick();
		AppHost.idle();
		assertEquals(Arrays.asList("Today", "Kestrel K2", "Solvay Buds 2"), rows(list));
		assertEquals(2, AppHost.app().getData().recordDataBase.readAllAsc().size());

		// Reset empties the table and switches to HistoryNoneFragment.
		main.findViewById(R.id.history_reset).performClick();
		AppHost.waitFor(() -> screen() instanceof HistoryNoneFragment);
		assertEquals(0, AppHost.app().getData().recordDataBase.readAllAsc().size());
	}

	@Test
	public void drawerOpensFromHomeSidebarSwitchesBackPopsDetailsAndExitsOnSecondBack() throws Exception {
		AppHost.boot();
		start();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		home();
		// Back with the drawer open only closes it and shows no exit toast.
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		main.onBackPressed();
		frames();
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		assertNull(ShadowToast.getLatestToast());

		// a detail screen: a product of the feed opens its card, and back pops it
		AppHost.waitFor(() -> AppHost.app().getData().bestTapeProduct.size() > 0);
		ListView feed = find(main.findViewById(R.id.fr_tape_product_cards_list), ListView.class);
		// A feed item opens a card with one back-stack entry; back pops it to zero and returns to
		// the feed.
		feed.performItemClick(feed.getChildAt(0), 0, 0);
		AppHost.idle();
		assertTrue(screen() instanceof CardProductFragment);
		assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
		main.onBackPressed();
		AppHost.idle();
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(screen() instanceof TapeProductFragment);
		assertNull(ShadowToast.getLatestToast());

		sidebar(1);
		assertTrue(screen() instanceof CatalogFragment);
		assertEquals(main.getString(R.string.side_bar_item_catalog), main.getSupportActionBar().getTitle());

		// back on a top screen: the exit toast; a second back after 3.5 s only shows it again
		main.onBackPressed();
		assertEquals(main.getString(R.string.allow_toast_exit_message), ShadowToast.getTextOfLatestToast());
		AppHost.idleFor(3600);
		main.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// The third back comes 3 s after the second, inside the window, so the activity finishes.
		AppHost.idleFor(3000);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aboutMailsAndRatesAndTheRateDialogLikeOpensTheStore() throws Exception {
		AppHost.boot();
		// a later launch: the sign-in prompt was answered and one launch was counted
		PreferencesUtil.setAuthLaunchCounter(AppHost.app(), 1);
		PreferencesUtil.setLaunchCounter(AppHost.app(), 1);
		start();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.rate), dialogMessage());
		// Like opens the store URL and closes the dialog.
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(RateDialog.APP_MARKET_URL, shadowOf(main).getNextStartedActivity().getDataString());
		assertFalse(rate.isShowing());

		sidebar(6);
		assertTrue(screen() instanceof AboutApplicationFragment);
		assertEquals(main.getString(R.string.side_bar_item_about), main.getSupportActionBar().getTitle());
		// The version text is the app_version string followed by "1.0".
		assertEquals(main.getString(R.string.app_version) + "1.0", text(main.getWindow().getDecorView(), R.id.fr_about_app_version));
		// Contact opens a chooser that wraps an ACTION_SEND addressed to the about_email string.
		main.findViewById(R.id.fr_about_contact_us).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { main.getString(R.string.about_email) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		main.findViewById(R.id.fr_about_rate_app).performClick();
		assertEquals(RateDialog.APP_MARKET_URL, shadowOf(main).getNextStartedActivity().getDataString());

		// without a store app, Rate from the sidebar shows the app's no-store dialog
		shadowOf(AppHost.app()).checkActivities(true);
		// Sidebar position 5 is Rate; without a store it shows the no-store dialog and the about
		// screen stays.
		sidebar(5);
		assertEquals(main.getString(R.string.allow_error_google_play), dialogMessage());
		assertTrue(screen() instanceof AboutApplicationFragment);

		// a user who disliked it is asked again past 30 launches; Like without a store shows that dialog too
		new RateDialog(main).setDislike(true);
		PreferencesUtil.setLaunchCounter(AppHost.app(), 30);
		start();
		assertEquals(main.getString(R.string.rate), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(main.getString(R.string.allow_error_google_play), dialogMessage());
	}

	private void start() throws Exception {
		// a user's finger on the screen puts the window in touch mode, as on a device
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		main = AppHost.launch();
	}

	/** The action bar's home: the drawer toggle while the drawer indicator shows. */
	private void home() {
		View home = main.getWindow().getDecorView().findViewById(android.R.id.home);
		((View) home.getParent().getParent()).performClick();
		frames();
	}

	/** Opens the drawer from home and taps a sidebar entry; the drawer closes and the screen switches. */
	private void sidebar(int position) {
		home();
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
		ListView side = (ListView) main.findViewById(R.id.list_view_side_bar_item);
		// ListView children cover only the visible rows, so the child index is the position minus
		// the first visible position; the same number is passed as the id.
		side.performItemClick(side.getChildAt(position - side.getFirstVisiblePosition()), position, position);
		frames();
		assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
	}

	private static void record(long date, String barcode, int modelId, String name) throws Exception {
		final SearchDataBaseRecords db = AppHost.app().getData().recordDataBase;
		// The row count is taken before the insert so the wait below can see the new row arrive.
		final int rows = db.readAllAsc().size();
		SearchRecord r = new SearchRecord();
		if (date == 0) {
			r.setRecordDateNow();
		} else {
			// A non-zero date is stored through convertDateToRound.
			r.convertDateToRound(date);
		}
		r.setRecordBarcode(barcode);
		r.setRecordModelId(modelId);
		r.setRecordName(name);
		r.setRecordPictureUrl("");
		r.setRecordVersion(4);
		db.insertSearchOrUpdate(r);
		AppHost.waitFor(() -> db.readAllAsc().size() == rows + 1);
	}

	/** The texts the history list shows, row by row: day headers and entry names. */
	private static List<String> rows(ListView list) {
		AppHost.idle();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Header rows hold the title view and entry rows hold the name view; a row with
			// neither is skipped.
			TextView t = (TextView) row.findViewById(R.id.text_title_search_history);
			if (t == null) {
				t = (TextView) row.findViewById(R.id.search_history_text_name_product);
			}
			if (t != null) {
				texts.add(t.getText().toString());
			}
		}
		return texts;
	}

	/** The device draws frames for a second; the drawer slides as it is drawn. */
	private void frames() {
		// The decor view is drawn 40 times onto a 1x1 canvas with 25 ms between draws, which
		// drives the drawer's animation for about one second.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			main.getWindow().getDecorView().draw(canvas);
			AppHost.idleFor(25);
		}
	}

	private Fragment screen() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_added_new);
	}

	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog exists or the latest one has been dismissed.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// Depth-first search: v itself is checked first, then its children in order, and the first
		// match is returned.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** A finger drags the list up by 3000 px in small steps and lifts. */
	private static void drag(View list) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px above the list's bottom; 100 moves of 30 px every 10 ms cover 3000 px.
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 100; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y - 3000, 0));
		// Lets the fling and any page load run for 300 ms.
		AppHost.idleFor(300);
	}

	/** A finger taps the middle of a row of the list. */
	private static void tap(View list, View row) {
		long t = SystemClock.uptimeMillis();
		// y is the row's centre in the list's coordinates; the 500 ms idle lets the click be
		// handled.
		float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idleFor(500);
	}
}
