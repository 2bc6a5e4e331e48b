/*
 * Robolectric tests of browsing's edge cases: feed paging that stops at an empty page, a history
 * barcode with no product, the price filter's bounds, and what the catalog, filter, feed and
 * filter-result screens show offline or with the API server stopped. Each test boots the app
 * through AppHost, or through the BrowseJobsTest helper that opens the smartphone models. It
 * drives the screens with the static view helpers imported from BrowseJobsTest. It waits on
 * conditions instead of fixed delays wherever a load runs in the background.
 */
package com.talrabex.price;

import static com.talrabex.price.BrowseJobsTest.cards;
import static com.talrabex.price.BrowseJobsTest.find;
import static com.talrabex.price.BrowseJobsTest.grid;
import static com.talrabex.price.BrowseJobsTest.history;
import static com.talrabex.price.BrowseJobsTest.menu;
import static com.talrabex.price.BrowseJobsTest.prices;
import static com.talrabex.price.BrowseJobsTest.scrollToEnd;
import static com.talrabex.price.BrowseJobsTest.sidebar;
import static com.talrabex.price.BrowseJobsTest.tap;
import static com.talrabex.price.BrowseJobsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.aportapi.parametr.AportParameter.ListCatalogCards;
import com.talrabex.price.fragments.CardProductFragment;
import com.talrabex.price.fragments.CatalogFragment;
import com.talrabex.price.fragments.FilterFragment;
import com.talrabex.price.fragments.HistoryFragment;
import com.talrabex.price.fragments.ResultFilterFragment;
import com.talrabex.price.fragments.SubCatalogFragment;
import com.talrabex.price.fragments.TapeProductFragment;
import com.talrabex.price.stub.api.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The rules and error paths browsing rests on. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

	/**
	 * JUnit runs this after every test, failed ones included, so AppHost.end always follows the
	 * boot a test made.
	 */
	@After
	public void endProcess() throws Exception {
		AppHost.end();
	}

	/**
	 * Traces the feed's pages. The first load gives 20 cards and one scroll to the end adds 5, for
	 * 25. The next scroll reaches an empty page, and the page counter stops at 4. Three more
	 * scrolls must change neither the counter nor the card count, and the load-more footer must
	 * end hidden.
	 */
	@Test
	public void feedPagingStopsAfterAnEmptyPage() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		// The feed grid sits in the TapeProductFragment that the activity shows at launch.
		MultiColumnListView feed = grid(top(main, TapeProductFragment.class), R.id.fr_tape_product_cards_list);
		AppHost.waitFor(() -> cards(feed).size() == 20);
		scrollToEnd(feed);
		AppHost.waitFor(() -> cards(feed).size() == 25);
		scrollToEnd(feed);
		// page 3 is empty: the page after it is never asked for
		AppHost.waitFor(() -> AppHost.app().getData().numberPageDataBestTapeProduct == 4);
		// The extra scrolls give the paging code a chance to ask again, and each half-second idle
		// lets any request it starts finish before the asserts.
		for (int i = 0; i < 3; i++) {
			scrollToEnd(feed);
			AppHost.idleFor(500);
		}
		assertEquals(4, AppHost.app().getData().numberPageDataBestTapeProduct);
		assertEquals(25, cards(feed).size());
		assertEquals(View.GONE, feed.findViewById(R.id.footer_load_next_content).getVisibility());
	}

	/**
	 * A barcode is put into the history, then tapped from the search screen. The card opens with
	 * the empty-product message. The history database still holds a single record, so opening the
	 * entry did not add another.
	 */
	@Test
	public void unknownBarcodeShowsEmptyCard() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		history("4600000000000");
		sidebar(main, R.string.side_bar_item_search);
		View list = top(main, HistoryFragment.class).getView();
		// The history list fills in the background, so the tap waits until a row with the barcode
		// can be found.
		AppHost.waitFor(() -> find(list, "4600000000000") != null);
		tap(list, "4600000000000");
		TextView error = (TextView) top(main, CardProductFragment.class).getView().findViewById(R.id.fr_card_product_error_text);
		AppHost.waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.card_product_empty), error.getText().toString());
		assertEquals(1, AppHost.app().getData().recordDataBase.readAllAsc().size());
	}

	/**
	 * Checks the price filter on the six smartphone models. A minimum of 60000 with no maximum is
	 * refused, because the maximum becomes the dearest price, 52990, and min > max. An empty
	 * minimum with a maximum of 90000 is stored as 0 to 52990 and shows all six.
	 */
	@Test
	public void emptyMaximumTakesTheCeilingAndAHigherOneIsCut() throws Exception {
		AportMainActivity main = BrowseJobsTest.openSmartphones();
		menu(main, R.id.action_bar_filters);
		View screen = top(main, FilterFragment.class).getView();
		// The reset control shows once the filters have loaded, so waiting for it keeps the Price
		// tap from coming too early.
		AppHost.waitFor(() -> screen.findViewById(R.id.fr_filter_reset).getVisibility() == View.VISIBLE);
		tap(screen, "Price");
		List<EditText> prices = prices(screen);
		// no maximum: the dearest model's price (52990) is the maximum
		prices.get(0).setText("60000");
		menu(main, R.id.action_bar_apply);
		assertEquals(main.getString(R.string.allow_error_min_more_max_price),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The error dialog is closed so the same filter screen can be edited and applied again.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// no minimum and a maximum above the dearest: 0 to 52990, all six
		prices.get(0).setText("");
		prices.get(1).setText("90000");
		menu(main, R.id.action_bar_apply);
		MultiColumnListView result = grid(top(main, ResultFilterFragment.class), R.id.fr_result_filter_cards_list);
		AppHost.waitFor(() -> cards(result).size() == 6);
		// 90000 lies above the dearest model, so the stored maximum is cut down to 52990, and the
		// empty minimum is stored as 0.
		assertEquals(52990f, ListCatalogCards.instance().getPriceMax(), 0);
		assertEquals(0f, ListCatalogCards.instance().getPriceMin(), 0);
	}

	/**
	 * A catalog opened offline shows the empty-list text and the network-change hint. Turning the
	 * network on loads the four categories without reopening the screen and hides the empty text.
	 */
	@Test
	public void catalogOpenedOfflineLoadsOnReconnectAndDropsTheEmptyText() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		AppHost.setOnline(false);
		sidebar(main, R.string.side_bar_item_catalog);
		View screen = top(main, CatalogFragment.class).getView();
		TextView text = (TextView) screen.findViewById(R.id.fr_catalog_error_text);
		AppHost.waitFor(() -> main.getString(R.string.catalog_list_empty).equals(text.getText().toString()) && text.isShown());
		assertTrue(screen.findViewById(R.id.fr_catalog_internet_change_text).isShown());

		AppHost.setOnline(true);
		ListView rows = (ListView) screen.findViewById(R.id.fr_catalog_list_categories);
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 4);
		assertFalse(text.isShown());
	}

	/**
	 * The server is stopped before the catalog opens, so the categories request fails. The
	 * server-error dialog shows, and the empty-list text stays on screen.
	 */
	@Test
	public void catalogServerDownGivesTheErrorDialog() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		ApiServer.stop();
		sidebar(main, R.string.side_bar_item_catalog);
		TextView text = (TextView) top(main, CatalogFragment.class).getView().findViewById(R.id.fr_catalog_error_text);
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(main.getString(R.string.allow_error_responce_server),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(main.getString(R.string.catalog_list_empty), text.getText().toString());
		assertTrue(text.isShown());
	}

	/**
	 * Network reports of on, off, on before the first answer must end in a single load. The
	 * adapter first reaches at least 4 rows, then must still hold exactly 4, so the categories
	 * were not added twice.
	 */
	@Test
	public void catalogLoadsOnceWhenTheNetworkComesDropsAndComesBackBeforeTheAnswer() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		AppHost.setOnline(false);
		sidebar(main, R.string.side_bar_item_catalog);
		CatalogFragment catalog = top(main, CatalogFragment.class);
		// the receiver reports the network on, off and on again before the categories come
		catalog.runActionChangeStatusInternet(true);
		catalog.runActionChangeStatusInternet(false);
		catalog.runActionChangeStatusInternet(true);
		ListView rows = (ListView) catalog.getView().findViewById(R.id.fr_catalog_list_categories);
		AppHost.waitFor(() -> rows.getAdapter().getCount() >= 4);
		// The real-time sleep lets an answer from any repeated request arrive, and the idle runs
		// its callbacks, so a double load would show in the count.
		Thread.sleep(500);
		AppHost.idle();
		assertEquals(4, rows.getAdapter().getCount());
	}

	/**
	 * The six models load first and only then is the server stopped, so the failure comes from the
	 * filters request alone.
	 */
	@Test
	public void filtersServerDownGiveTheErrorDialog() throws Exception {
		AportMainActivity main = BrowseJobsTest.openSmartphones();
		MultiColumnListView models = grid(top(main, SubCatalogFragment.class), R.id.fr_catalog_sub_categories_list);
		AppHost.waitFor(() -> cards(models).size() == 6);
		ApiServer.stop();
		menu(main, R.id.action_bar_filters);
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(main.getString(R.string.allow_error_responce_server),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * With the server down before launch, the feed's load fails. It ends with the feed's empty
	 * text shown and the server-error dialog as the latest alert.
	 */
	@Test
	public void feedServerDownEndsItsTriesWithTheEmptyTextAndDialog() throws Exception {
		AppHost.boot();
		ApiServer.stop();
		AportMainActivity main = AppHost.launch();
		TextView text = (TextView) top(main, TapeProductFragment.class).getView().findViewById(R.id.fr_tape_product_error_text);
		AppHost.waitFor(() -> text.isShown());
		assertEquals(main.getString(R.string.tape_products_list_empty), text.getText().toString());
		assertEquals(main.getString(R.string.allow_error_responce_server),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * The filters load while the server is up, and it is stopped just before apply, so only the
	 * result request fails and the result screen shows its empty text.
	 */
	@Test
	public void filterResultsServerDownEndItsTriesWithTheEmptyText() throws Exception {
		AportMainActivity main = BrowseJobsTest.openSmartphones();
		menu(main, R.id.action_bar_filters);
		View screen = top(main, FilterFragment.class).getView();
		AppHost.waitFor(() -> screen.findViewById(R.id.fr_filter_reset).getVisibility() == View.VISIBLE);
		ApiServer.stop();
		menu(main, R.id.action_bar_apply);
		TextView text = (TextView) top(main, ResultFilterFragment.class).getView().findViewById(R.id.fr_result_filter_error_text);
		AppHost.waitFor(() -> text.isShown());
		assertEquals(main.getString(R.string.result_filter_list_empty), text.getText().toString());
	}
}
