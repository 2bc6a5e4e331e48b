/*
 * End-to-end Robolectric tests that drive the real activity and fragments against ApiServer. Each
 * test boots AppHost, launches, and navigates through the calls a user's taps produce: sidebar
 * item clicks, list item clicks and action bar menu items. Answers arrive later on the main
 * looper, so every check polls with AppHost.waitFor. The helpers find views by id or shown text
 * through all, which also walks list headers, and read product cards from the adapter of the
 * grid's inner ListView.
 */
package com.talrabex.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.huewu.pla.lib.MultiColumnListView;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.adapters.PhotoPagerAdapter;
import com.talrabex.price.adapters.SideBarAdapter;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.aportapi.parametr.AportParameter.ListCatalogCards;
import com.talrabex.price.classes.AportConstApplication;
import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.data.models.SearchRecord;
import com.talrabex.price.fragments.CardProductFragment;
import com.talrabex.price.fragments.CatalogFragment;
import com.talrabex.price.fragments.FilterFragment;
import com.talrabex.price.fragments.HistoryFragment;
import com.talrabex.price.fragments.ResultFilterFragment;
import com.talrabex.price.fragments.SubCatalogFragment;
import com.talrabex.price.fragments.TapeProductFragment;
import com.talrabex.price.fragments.WebViewFragment;
import com.talrabex.price.sidebar.SideBarItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

/** Browsing from the app's start against the API stand-in: feed, catalog, filters, product card. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	/**
	 * Ends the app's worker thread and looper posts after each test, so none of them reach the
	 * next one.
	 */
	@After
	public void endProcess() throws Exception {
		AppHost.end();
	}

	@Test
	public void feedShowsBestProductsAndLoadsMoreOnScroll() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		// The feed's rows live in the grid's first child ListView, which rows and cards reach.
		MultiColumnListView feed = grid(top(main, TapeProductFragment.class), R.id.fr_tape_product_cards_list);
		AppHost.waitFor(() -> cards(feed).size() == 20);
		assertEquals("Nordtek X5", cards(feed).get(0).getModelName());
		// the device id sent with each request is not the Wi-Fi MAC placeholder that every phone reports
		assertNotEquals("02:00:00:00:00:00", AportParameter.NecessarilyParametr.instance().getDeviceID());
		// scrollToEnd sets a touch-scroll state before moving to the last row, so the move counts
		// as a user's drag and not an idle one.
		scrollToEnd(feed);
		// A further page of 5 cards brings the total from 20 to 25.
		AppHost.waitFor(() -> cards(feed).size() == 25);
		// the finger lifts; once the page is in, the footer's spinner stops with it
		ReflectionHelpers.callInstanceMethod(AbsListView.class, rows(feed), "reportScrollStateChange",
				ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
		View footer = feed.findViewById(R.id.footer_load_next_content);
		// The footer hides only after the page is handled, so the test polls for that and then
		// checks that no animation is left.
		AppHost.waitFor(() -> footer.getVisibility() == View.GONE);
		assertNull(footer.getAnimation());
	}

	@Test
	public void catalogOpensSubCatalogsAndPriceLineOpensItsPage() throws Exception {
		AportMainActivity main = openSmartphones();
		SubCatalogFragment sub = top(main, SubCatalogFragment.class);
		MultiColumnListView grid = grid(sub, R.id.fr_catalog_sub_categories_list);
		// The Smartphones sub-catalog lists six cards. The tapped one opens a WebViewFragment
		// loading its shop's address instead of a product card.
		AppHost.waitFor(() -> cards(grid).size() == 6);
		assertEquals(Arrays.asList("Nordtek X5", "Nordtek X5 Pro", "Kestrel K2", "Kestrel K3 Max", "Dunmore Phone D1",
				"Nordtek X5 silicone case"), names(cards(grid)));
		tapCard(grid, "Nordtek X5 silicone case");
		WebViewFragment web = top(main, WebViewFragment.class);
		assertEquals("http://gadgethub.example/cases/nordtek-x5",
				shadowOf((WebView) web.getView().findViewById(R.id.fr_webview_browser)).getLastLoadedUrl());
	}

	@Test
	public void filtersResetAndApplyWithMinAboveMaxRefused() throws Exception {
		AportMainActivity main = openSmartphones();
		menu(main, R.id.action_bar_filters);
		View screen = top(main, FilterFragment.class).getView();
		// The reset button appears only once the filter definitions have loaded, so its visibility
		// marks the screen as ready.
		AppHost.waitFor(() -> screen.findViewById(R.id.fr_filter_reset).getVisibility() == View.VISIBLE);
		// Tapping a group title expands it. The two filter_price fields come in screen order, so
		// index 0 is the minimum and 1 the maximum.
		tap(screen, "Price");
		List<EditText> prices = prices(screen);
		prices.get(0).setText("40000");
		prices.get(1).setText("30000");
		// A minimum of 40000 above a maximum of 30000 must bring up the alert and keep
		// FilterFragment on top, with no results opened.
		menu(main, R.id.action_bar_apply);
		assertEquals(main.getString(R.string.allow_error_min_more_max_price),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertTrue(top(main, Fragment.class) instanceof FilterFragment);

		tap(screen, "Manufacturer");
		tap(screen, "Kestrel");
		tap(screen, "General");
		tap(screen, "Memory");
		tap(screen, "128 GB");
		tap(screen, "Shop");
		tap(screen, "TechPoint");
		// Each tap writes straight into the shared ListCatalogCards parameters: the producer id
		// list, the prop strings and the shop id.
		assertEquals(Arrays.asList(2), ListCatalogCards.instance().getProducerId());
		assertEquals(Arrays.asList("1-2"), ListCatalogCards.instance().getProp());
		assertEquals(2, ListCatalogCards.instance().getShop());
		// Reset must empty both price fields, hide every check mark and set the shared parameters
		// back to their defaults; UNUSED_DEFAULT_VALUE means no shop is chosen.
		screen.findViewById(R.id.fr_filter_reset).performClick();
		AppHost.waitFor(() -> prices.get(0).getText().length() == 0 && prices.get(1).getText().length() == 0
				&& checked(screen).isEmpty());
		assertTrue(ListCatalogCards.instance().getProducerId().isEmpty() && ListCatalogCards.instance().getProp().isEmpty()
				&& ListCatalogCards.instance().getShop() == AportConstApplication.UNUSED_DEFAULT_VALUE);

		tap(screen, "Nordtek");
		// Only a maximum is given this time, so the minimum-above-maximum check passes and the
		// result list opens.
		prices.get(1).setText("40000");
		menu(main, R.id.action_bar_apply);
		MultiColumnListView result = grid(top(main, ResultFilterFragment.class), R.id.fr_result_filter_cards_list);
		AppHost.waitFor(() -> cards(result).size() == 2);
		assertEquals(Arrays.asList("Nordtek X5", "Nordtek X5 silicone case"), names(cards(result)));
	}

	@Test
	public void cardByModelIdShowsPhotosOffersReviewsAndSimilars() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		MultiColumnListView feed = grid(top(main, TapeProductFragment.class), R.id.fr_tape_product_cards_list);
		AppHost.waitFor(() -> cards(feed).size() == 20);
		tapCard(feed, "Nordtek X5");
		View screen = top(main, CardProductFragment.class).getView();
		MultiColumnListView similars = (MultiColumnListView) screen.findViewById(R.id.fr_card_product_list_cards);
		// Similar cards, offers and comments come from separate requests, so the wait covers all
		// three before any text is read.
		AppHost.waitFor(() -> cards(similars).size() == 4 && find(screen, "BookNook") != null && find(screen, "Maria") != null);
		assertEquals(Arrays.asList("Nordtek X5 Pro", "Kestrel K2", "Kestrel K3 Max", "Dunmore Phone D1"), names(cards(similars)));
		List<String> shown = texts(screen);
		assertEquals(4f, ((RatingBar) find(screen, R.id.card_header_photo_rating_star_bar)).getRating(), 0.01f);
		// descriptions in groups; offers of both pages (40 130 is on page 2) merged by shop, the
		// stores' offers after them
		assertTrue(shown.containsAll(Arrays.asList("Nordtek X5", "MAIN", "SPECIFICATIONS", "Memory", "128 GB", "BookNook", "3", "40 130")));
		assertEquals(2, shown.stream().filter("MegaMart"::equals).count());
		// the newest comment first, dated this year
		assertTrue(shown.indexOf("Maria") < shown.indexOf("Ivan"));
		// The year of a moment three days ago is computed, not written in, so the check holds in
		// any year, including the first days of January.
		String year = new SimpleDateFormat("yyyy").format(new Date(System.currentTimeMillis() - 3 * 86400000L));
		assertTrue(shown.get(shown.indexOf("Maria") + 1).endsWith(year));

		ViewPager photos = (ViewPager) find(screen, R.id.card_header_photo_pager);
		assertEquals(3, photos.getAdapter().getCount());
		View page = photos.getChildAt(0);
		// A down and an up at the same point 50 ms apart form a tap on the first photo page, which
		// must switch the pager adapter to FULL size.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 50, 0));
		assertEquals(PhotoPagerAdapter.ImagePhotoPagerSize.FULL, ((PhotoPagerAdapter) photos.getAdapter()).getImageViewSize());

		tap(screen, "BookNook");
		WebViewFragment web = top(main, WebViewFragment.class);
		String url = shadowOf((WebView) web.getView().findViewById(R.id.fr_webview_browser)).getLastLoadedUrl();
		// startsWith allows anything after the item path.
		assertTrue(url, url.startsWith("http://booknook.example/item/101"));
	}

	@Test
	public void cardByBarcodeFromHistory() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		// The record is written straight to the database before the search screen opens, so
		// HistoryFragment lists it.
		history("4607001001065");
		sidebar(main, R.string.side_bar_item_search);
		View list = top(main, HistoryFragment.class).getView();
		AppHost.waitFor(() -> find(list, "4607001001065") != null);
		tap(list, "4607001001065");
		View screen = top(main, CardProductFragment.class).getView();
		MultiColumnListView similars = (MultiColumnListView) screen.findViewById(R.id.fr_card_product_list_cards);
		AppHost.waitFor(() -> cards(similars).size() == 3 && find(screen, "Alex") != null);
		assertNotNull(find(screen, "Solvay Buds 2"));
		assertEquals(Arrays.asList("Solvay Studio 700", "Kestrel Pulse", "Nordtek Aura"), names(cards(similars)));
		// Opening the card must write the product's name back into the record that was stored with
		// an empty name.
		AppHost.waitFor(() -> "Solvay Buds 2".equals(AppHost.app().getData().recordDataBase.readAllAsc().get(0).getRecordName()));
	}

	// ------------------------------------------------------------------ helpers

	/** Start, sidebar Catalog, Electronics, then its child Smartphones. */
	static AportMainActivity openSmartphones() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		sidebar(main, R.string.side_bar_item_catalog);
		ListView list = (ListView) top(main, CatalogFragment.class).getView().findViewById(R.id.fr_catalog_list_categories);
		// Four top categories load before the first one is clicked, and its sub-catalog shows 14
		// entries before Smartphones is tapped.
		AppHost.waitFor(() -> list.getAdapter().getCount() == 4);
		list.performItemClick(list.getChildAt(0), 0, 0);
		SubCatalogFragment sub = top(main, SubCatalogFragment.class);
		AppHost.waitFor(() -> cards(grid(sub, R.id.fr_catalog_sub_categories_list)).size() == 14);
		tap(sub.getView(), "Smartphones");
		// Both screens are SubCatalogFragment, so identity, not type, shows that the navigation
		// happened.
		AppHost.waitFor(() -> top(main, SubCatalogFragment.class) != sub);
		return main;
	}

	/** A history entry as a scan that found nothing leaves it. */
	static void history(String barcode) {
		SearchRecord scanned = new SearchRecord();
		scanned.setRecordBarcode(barcode);
		scanned.setRecordDateNow();
		scanned.setRecordName("");
		// The picture field holds the text NULL, not a null reference.
		scanned.setRecordPictureUrl("NULL");
		scanned.setRecordProducer("");
		AppHost.app().getData().recordDataBase.create(scanned);
	}

	static <T extends Fragment> T top(AportMainActivity main, Class<T> type) throws Exception {
		// Fragment transactions and view creation run on the looper, so the helper polls until
		// fragment_added_new holds the wanted type with a created view. It throws once waitFor's
		// limit is reached.
		return AppHost.waitFor(() -> {
			Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_added_new);
			return type.isInstance(f) && f.getView() != null ? type.cast(f) : null;
		});
	}

	static MultiColumnListView grid(Fragment f, int id) {
		return (MultiColumnListView) f.getView().findViewById(id);
	}

	static void sidebar(AportMainActivity main, int title) {
		ListView side = (ListView) main.findViewById(R.id.list_view_side_bar_item);
		SideBarAdapter adapter = (SideBarAdapter) side.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			SideBarItem item = (SideBarItem) adapter.getItem(i);
			if (item.getTypeItems() == SideBarItem.SideBarType.TITLE_ITEMS && item.getResourceTextID() == title) {
				// The adapter position doubles as the id. getChildAt(i) takes the sidebar rows to
				// be laid out from position 0.
				side.performItemClick(side.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no sidebar entry");
	}

	/** Taps the action bar item in the window's options menu, as a finger on the action bar does. */
	static void menu(AportMainActivity main, int id) {
		AppHost.idle();
		// ActionBarSherlock keeps the menu in a private field, so it is read by reflection. The
		// item is asserted visible so that a hidden item fails the test instead of being run
		// anyway.
		MenuWrapper menu = (MenuWrapper) ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(main, "getSherlock"), "mMenu");
		assertTrue(menu.unwrap().findItem(id).isVisible());
		menu.unwrap().performIdentifierAction(id, 0);
		// The menu action may post fragment transactions, so the looper runs them before the
		// helper returns.
		AppHost.idle();
	}

	/** Taps the row or button that shows the text. */
	static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("not on screen: " + text);
		}
		// The matched view is often a label inside a row, so the loop climbs to the first ancestor
		// with a click listener and taps it. Reaching the top without finding one ends in an
		// exception.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppHost.idle();
	}

	/** A tap on the grid's row of the product. */
	static void tapCard(MultiColumnListView grid, String name) {
		ListView list = rows(grid);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ProductCard && name.equals(((ProductCard) item).getModelName())) {
				// The child index is the adapter position minus the first visible position.
				// Positions include headers, and those items are skipped by the ProductCard check.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
				AppHost.idle();
				return;
			}
		}
		throw new AssertionError("no card " + name);
	}

	/** A finger drag to the grid's end: the list scrolls while touched. */
	static void scrollToEnd(MultiColumnListView grid) {
		ListView list = rows(grid);
		// Reporting TOUCH_SCROLL through the private AbsListView method tells the scroll listeners
		// about a drag as a real finger would. setSelection then jumps to the last row, and 100 ms
		// lets the scroll callbacks and any request they start run.
		ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
				ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL));
		list.setSelection(list.getCount() - 1);
		AppHost.idleFor(100);
	}

	static ListView rows(MultiColumnListView grid) {
		return (ListView) grid.getChildAt(0);
	}

	static List<ProductCard> cards(MultiColumnListView grid) {
		List<ProductCard> l = new ArrayList<>();
		ListAdapter a = rows(grid).getAdapter();
		// A grid with no adapter yet gives an empty list, so polling can start before data arrive.
		// Header and footer items fail the type check and are left out.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof ProductCard) {
				l.add((ProductCard) a.getItem(i));
			}
		}
		return l;
	}

	static List<String> names(List<ProductCard> cards) {
		List<String> l = new ArrayList<>();
		for (ProductCard c : cards) {
			l.add(c.getModelName());
		}
		return l;
	}

	static List<EditText> prices(View screen) {
		List<EditText> l = new ArrayList<>();
		for (View v : all(screen)) {
			if (v.getId() == R.id.filter_price) {
				l.add((EditText) v);
			}
		}
		return l;
	}

	/** Check marks shown in the filter list. */
	static List<View> checked(View screen) {
		List<View> l = new ArrayList<>();
		for (View v : all(screen)) {
			if (v.getId() == R.id.fr_filter_selected && v.getVisibility() == View.VISIBLE) {
				l.add(v);
			}
		}
		return l;
	}

	static View find(View root, int id) {
		for (View v : all(root)) {
			if (v.getId() == id) {
				return v;
			}
		}
		return null;
	}

	static View find(View root, String text) {
		for (View v : all(root)) {
			// contentEquals compares the CharSequence directly, so styled text matches too, and
			// the first match in all's order wins.
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
				return v;
			}
		}
		return null;
	}

	/** Texts of the views set visible, in screen order (list headers included). */
	static List<String> texts(View root) {
		List<String> l = new ArrayList<>();
		for (View v : all(root)) {
			if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
				// Texts are trimmed, so spaces around a label do not break the equality checks.
				l.add(((TextView) v).getText().toString().trim());
			}
		}
		return l;
	}

	/** The view and all below it, with a list's header views even when scrolled out of sight. */
	static List<View> all(View root) {
		List<View> l = new ArrayList<>();
		l.add(root);
		if (root instanceof ListView && ((ListView) root).getAdapter() instanceof HeaderViewListAdapter) {
			ListView list = (ListView) root;
			for (int i = 0; i < list.getHeaderViewsCount(); i++) {
				// For header positions the adapter hands back the header view itself, which
				// reaches it even after it has scrolled off and been detached.
				l.addAll(all(list.getAdapter().getView(i, null, list)));
			}
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				l.addAll(all(((ViewGroup) root).getChildAt(i)));
			}
		}
		// A header that is still attached is reached twice, once through the adapter and once as a
		// child. The LinkedHashSet drops the repeat and keeps the first-seen order.
		return new ArrayList<>(new LinkedHashSet<>(l));
	}
}
