/*
 * Robolectric tests of what a user does on a product card and its grids: writing a review after
 * signing in, liking from the card and from grid rows, sharing, and the offer web view's
 * navigation and menu. Tests start through start(), which puts the device in touch mode. Most then
 * close or use the sign-in dialog before openCard taps a feed row. Server-side effects are read
 * back as JSON through api and model. App-side state is read from views, the like databases and
 * fields got by reflection. Helpers that look for screens, dialogs and rows poll through
 * AppHost.waitFor, since loads finish in the background.
 */
package com.talrabex.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.huewu.pla.lib.MultiColumnListView;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.activity.FacebookActivity;
import com.talrabex.price.activity.GoogleActivity;
import com.talrabex.price.dialogs.AuthorizationDialog;
import com.talrabex.price.dialogs.ReviewDialog;
import com.talrabex.price.fragments.CardProductFragment;
import com.talrabex.price.fragments.CatalogFragment;
import com.talrabex.price.fragments.CommentFragment;
import com.talrabex.price.fragments.ShareDialogFragment;
import com.talrabex.price.fragments.SubCatalogFragment;
import com.talrabex.price.fragments.TapeProductFragment;
import com.talrabex.price.fragments.WebViewFragment;
import com.talrabex.price.stub.api.ApiServer;
import com.talrabex.price.util.PreferencesUtil;
import com.talrabex.price.view.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Predicate;

/** Jobs 5-8 of issue 7 from the app's start: review, like, share and the web view of the card. */
@RunWith(RobolectricTestRunner.class)
public class CardActionsJobsTest {

	/**
	 * Runs after each test, even a failed one, so every boot is matched by AppHost.end.
	 */
	@After
	public void endProcess() throws Exception {
		AppHost.end();
	}

	/**
	 * Opens the first feed card, taps write on its comments block and signs in from the dialog
	 * that comes up, after which the form shows the signed-in name. Filling the text, positives,
	 * negatives, four stars and no-recommend, then sending, raises model 101's server review count
	 * from 3 to 4. The success dialog shows over the card, and the posted comment carries
	 * recommend 2 and type review. Reopening the card shows the new text as its featured review.
	 */
	@Test
	public void writeReviewFromTheCard() throws Exception {
		AportMainActivity main = start();
		// The sign-in dialog shown at launch is closed with its ok button before the card is
		// opened.
		closeLaunchDialog();
		CardProductFragment card = openCard(main, 0);
		// The comments block is read by reflection through its field name, commentCard.
		View comments = ReflectionHelpers.getField(card, "commentCard");
		comments.findViewById(R.id.card_header_comment_write).performClick();
		CommentFragment form = top(main, CommentFragment.class);
		// Writing needs a signed-in user, so the sign-in dialog appears; signing in through it
		// fills the form's name field.
		signInFromDialog(main);
		View v = form.getView();
		assertEquals("Dmitry Sokolov", text(v, R.id.fr_comment_full_name));

		assertEquals(3, reviewsOnServer(101));
		type(v, R.id.fr_comment_review, "Solid phone, fair price.");
		type(v, R.id.fr_comment_adventages, "Battery");
		type(v, R.id.fr_comment_disadventages, "Glossy back");
		((RatingBar) v.findViewById(R.id.card_header_comment_star_bar)).setRating(4);
		v.findViewById(R.id.fr_comment_no_recommend_review).performClick();
		send(form);
		// Other dialogs may already be showing, so the wait returns the latest dialog only once it
		// is a ReviewDialog.
		Dialog done = AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReviewDialog ? ShadowDialog.getLatestDialog() : null);
		assertEquals(main.getString(R.string.text_succesfull_send_review), text(done.getWindow().getDecorView(), R.id.dlg_review_text));
		assertTrue(top(main, Fragment.class) == card);
		assertEquals(4, reviewsOnServer(101));
		// The comments list from the API holds the new review first, so index 0 is the one just
		// posted.
		JSONObject posted = ((JSONArray) api("model/101/comments")).getJSONObject(0);
		assertEquals("Dmitry Sokolov|Solid phone, fair price.|4|Battery|Glossy back|2|review", posted.getString("name") + "|"
				+ posted.getString("text") + "|" + posted.getInt("rating") + "|" + posted.getString("positive_review") + "|"
				+ posted.getString("negative_review") + "|" + posted.getInt("recommend") + "|" + posted.getString("comment_type"));

		// Going back to the feed and opening the same card again makes it load its comments anew.
		main.onBackPressed();
		CardProductFragment again = openCard(main, 0);
		View shown = AppHost.waitFor(() -> ((View) ReflectionHelpers.getField(again, "commentCard")).findViewById(R.id.card_product_review_featured_products_text));
		assertEquals("Solid phone, fair price.", ((TextView) shown).getText().toString());
	}

	/**
	 * Signed in, a like on the first card selects the button, raises the server count to 43 and
	 * stores id 101 in the like database. Back on the feed, the first row shows 43 and is
	 * selected. A tap on the row undoes the like: 42 on server and row, the id gone from the like
	 * database, and nothing left pending in the temporary one.
	 */
	@Test
	public void likeOnTheCardThenOnAGridRow() throws Exception {
		AportMainActivity main = start();
		signInFromDialog(main);
		CardProductFragment card = openCard(main, 0);
		View like = ReflectionHelpers.getField(card, "likeButton");
		like.performClick();
		AppHost.waitFor(like::isSelected);
		assertEquals(43, model(101).getInt("likes_count"));
		assertTrue(AppHost.app().getData().likeDataBase.getLikeIdList().contains(101));
		// The like brings up the share dialog for the product, which is cancelled here.
		shareDialog(main, "Nordtek X5").getView().findViewById(R.id.cancel_ll).performClick();

		main.onBackPressed();
		View row = rows(top(main, TapeProductFragment.class), R.id.fr_tape_product_cards_list).getChildAt(0);
		AppHost.waitFor(() -> "43".equals(text(row, R.id.like_count)));
		assertTrue(row.findViewById(R.id.like).isSelected());
		row.findViewById(R.id.like_image_layout).performClick();
		AppHost.waitFor(() -> "42".equals(text(row, R.id.like_count)));
		assertEquals(42, model(101).getInt("likes_count"));
		assertFalse(row.findViewById(R.id.like).isSelected());
		assertFalse(AppHost.app().getData().likeDataBase.getLikeIdList().contains(101));
		assertTrue(AppHost.app().getData().tmpLikeDataBase.getLikeIdList().isEmpty());
	}

	/**
	 * A like given in the similar-products grid of a second card must reach the feed row beneath
	 * both cards. Two back presses return to the feed, and its first row already shows 43 and is
	 * selected.
	 */
	@Test
	public void aLikeInTheGridOfSimilarProductsReachesTheFeedBeneathTheCards() throws Exception {
		AportMainActivity main = start();
		signInFromDialog(main);
		CardProductFragment card = openCard(main, 0);
		MultiColumnListView similars = card.getView().findViewById(R.id.fr_card_product_list_cards);
		AppHost.waitFor(() -> BrowseJobsTest.cards(similars).size() == 4);
		BrowseJobsTest.tapCard(similars, "Nordtek X5 Pro");
		CardProductFragment pro = AppHost.waitFor(() -> top(main, CardProductFragment.class) != card ? top(main, CardProductFragment.class) : null);
		MultiColumnListView proSimilars = pro.getView().findViewById(R.id.fr_card_product_list_cards);
		AppHost.waitFor(() -> BrowseJobsTest.cards(proSimilars).size() == 4);
		ListView list = BrowseJobsTest.rows(proSimilars);
		// Selecting the first position past the header views scrolls the grid so its product rows
		// are laid out and can be found.
		list.setSelection(list.getHeaderViewsCount());
		AppHost.idle();
		gridRow(list, "Nordtek X5").findViewById(R.id.like_image_layout).performClick();
		AppHost.waitFor(() -> "43".equals(text(gridRow(list, "Nordtek X5"), R.id.like_count)));

		// the feed's row on screen beneath both cards has learnt the new count
		main.onBackPressed();
		main.onBackPressed();
		View row = rows(top(main, TapeProductFragment.class), R.id.fr_tape_product_cards_list).getChildAt(0);
		// Read with no wait, so the row must hold the new count as soon as the feed is back.
		assertEquals("43", text(row, R.id.like_count));
		assertTrue(row.findViewById(R.id.like).isSelected());
	}

	/**
	 * A like in a three-product catalog grid raises a row to 14, and the count survives scrolling
	 * away and back. Then the token is made to have run out and the API server is restarted. A
	 * like on the last row starts the Facebook sign-in instead, and id 124 waits in the temporary
	 * like table. After signing in with that row out of sight, the pending like is sent, the table
	 * empties and the server count reaches 4. It stays 4 once the row is back in view, so the like
	 * went out once.
	 */
	@Test
	public void likesInACatalogGridKeepTheServersCountAndAPendingLikeIsSentOnce() throws Exception {
		AppHost.boot();
		AportMainActivity main = SocialJobsTest.signedIn("facebook", 0);
		BrowseJobsTest.sidebar(main, R.string.side_bar_item_catalog);
		ListView categories = top(main, CatalogFragment.class).getView().findViewById(R.id.fr_catalog_list_categories);
		AppHost.waitFor(() -> categories.getAdapter().getCount() == 4);
		// Index 2 is the category whose list holds the Board games entry.
		categories.performItemClick(categories.getChildAt(2), 2, 2);
		SubCatalogFragment books = top(main, SubCatalogFragment.class);
		AppHost.waitFor(() -> BrowseJobsTest.find(books.getView(), "Board games"));
		BrowseJobsTest.tap(books.getView(), "Board games");
		// The subcategory opens a new SubCatalogFragment, so the wait returns the top one only
		// once it differs from the category's.
		MultiColumnListView grid = BrowseJobsTest.grid(AppHost.waitFor(() -> top(main, SubCatalogFragment.class) != books
				? top(main, SubCatalogFragment.class) : null), R.id.fr_catalog_sub_categories_list);
		ListView list = BrowseJobsTest.rows(grid);
		AppHost.waitFor(() -> BrowseJobsTest.cards(grid).size() == 3);

		gridRow(list, "Castle Siege").findViewById(R.id.like_image_layout).performClick();
		AppHost.waitFor(() -> "14".equals(text(gridRow(list, "Castle Siege"), R.id.like_count)));
		// Scrolling rebinds the rows, so the count read after coming back must still be 14.
		scrollAwayAndBack(list);
		assertEquals("14", text(gridRow(list, "Castle Siege"), R.id.like_count));

		// the token's term ends (its stored end set to now) and the restarted stand-in no longer
		// knows it: a like at the grid's end waits for a new sign-in, made with that row out of sight
		PreferencesUtil.setTokenLive(main, System.currentTimeMillis() - 1);
		// The port comes from the base_url resource, so the restarted server answers where the app
		// sends its requests.
		ApiServer.start(android.net.Uri.parse(main.getString(R.string.base_url)).getPort());
		list.setSelection(list.getCount() - 1);
		AppHost.idle();
		gridRow(list, "Word Rush").findViewById(R.id.like_image_layout).performClick();
		// The like is not sent: the activity is asked to start the Facebook sign-in for a result,
		// and the id waits in the temporary table.
		AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult().intent.getComponent().getClassName()
				.equals(FacebookActivity.class.getName()));
		assertEquals(List.of(124), AppHost.app().getData().tmpLikeDataBase.getLikeIdList());
		// The top of the grid is shown before signing in, so the pending like's row is out of
		// sight when the like is sent.
		list.setSelection(0);
		AppHost.idle();
		AppHost.signIn(main);
		AppHost.waitFor(() -> AppHost.app().getData().tmpLikeDataBase.getLikeIdList().isEmpty() && model(124).getInt("likes_count") == 4);
		// Showing the row again and idling for a second gives a second send time to happen; a
		// count still at 4 shows none did.
		list.setSelection(list.getCount() - 1);
		AppHost.idleFor(1000);
		assertEquals(4, model(124).getInt("likes_count"));
	}

	/**
	 * Three share apps are registered with the package manager. The card's share list shows them
	 * without the Facebook app, then the app's own Facebook and Google entries: four items.
	 * Picking Chat sends ACTION_SEND with subject "Price " plus the title and text of title, price
	 * and image URL. A feed row's share to Mail sends the title and image URL with no price.
	 */
	@Test
	public void shareFromTheCardAndFromAGridRow() throws Exception {
		installSharer("org.example.mail", "Mail");
		installSharer("com.facebook.katana", "Facebook");
		installSharer("org.example.chat", "Chat");
		AportMainActivity main = start();
		closeLaunchDialog();
		CardProductFragment card = openCard(main, 0);
		card.getView().findViewById(R.id.share_image).performClick();
		HorizontalListView targets = shareDialog(main, "Nordtek X5").getView().findViewById(R.id.activity_list);
		AppHost.waitFor(() -> targets.getChildCount() == 4);
		// the phone's share apps less the Facebook app, then the app's own Facebook and Google entries
		String[] labels = {"Mail", "Chat", "Facebook", "Google"};
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], text(targets.getChildAt(i), R.id.title));
		}
		// The first item's right edge meets the second's left edge at the same top, so the items
		// lie side by side in one row.
		assertEquals(targets.getChildAt(0).getRight(), targets.getChildAt(1).getLeft());
		assertEquals(targets.getChildAt(0).getTop(), targets.getChildAt(1).getTop());
		// Index 1 is Chat, since the Facebook app is left out of the list.
		targets.performItemClick(targets.getChildAt(1), 1, 1);
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("org.example.chat.ShareActivity", sent.getComponent().getClassName());
		assertEquals("Price Nordtek X5", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		String image = AppHost.app().getData().bestTapeProduct.get(0).getImageURL();
		assertEquals("Nordtek X5 31990.0 " + image, sent.getStringExtra(Intent.EXTRA_TEXT));

		main.onBackPressed();
		View row = rows(top(main, TapeProductFragment.class), R.id.fr_tape_product_cards_list).getChildAt(1);
		row.findViewById(R.id.share).performClick();
		HorizontalListView rowTargets = shareDialog(main, "Solvay Buds 2").getView().findViewById(R.id.activity_list);
		AppHost.waitFor(() -> rowTargets.getChildCount() == 4);
		rowTargets.performItemClick(rowTargets.getChildAt(0), 0, 0);
		sent = shadowOf(main).getNextStartedActivity();
		assertEquals("org.example.mail.ShareActivity", sent.getComponent().getClassName());
		assertEquals("Solvay Buds 2 " + AppHost.app().getData().bestTapeProduct.get(1).getImageURL(),
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * No device share apps are installed here, so each share list holds only the app's Facebook
	 * and Google entries. The case row posts its name twice and its shop link. The model card
	 * posts its name, then its name with the "from" text and price. The session then holds
	 * publish_actions, and the card stays on top. An https shop link also goes into the feed post.
	 */
	@Test
	public void shareListPublishesToFacebookAndGoogle() throws Exception {
		AportMainActivity main = BrowseJobsTest.openSmartphones();
		MultiColumnListView grid = BrowseJobsTest.grid(top(main, SubCatalogFragment.class), R.id.fr_catalog_sub_categories_list);
		AppHost.waitFor(() -> BrowseJobsTest.cards(grid).size() == 6);
		ListView list = BrowseJobsTest.rows(grid);
		// The case row sits at the grid's end, so the grid is scrolled there before the row is
		// looked for.
		list.setSelection(list.getCount() - 1);
		AppHost.idle();
		gridRow(list, "Nordtek X5 silicone case").findViewById(R.id.share).performClick();
		String link = "http://gadgethub.example/cases/nordtek-x5";
		publish(main, "Nordtek X5 silicone case", "Nordtek X5 silicone case\nNordtek X5 silicone case\n" + link,
				"Nordtek X5 silicone case " + link);
		shareDialog(main, "Nordtek X5 silicone case").getView().findViewById(R.id.cancel_ll).performClick();

		BrowseJobsTest.tapCard(grid, "Nordtek X5");
		CardProductFragment card = top(main, CardProductFragment.class);
		// The share button shows once the card has loaded, so the wait returns it only when it is
		// shown.
		View share = AppHost.waitFor(() -> card.getView().findViewById(R.id.share_image).isShown() ? card.getView().findViewById(R.id.share_image) : null);
		share.performClick();
		String from = main.getString(R.string.text_title_name_price_small_from);
		publish(main, "Nordtek X5", "Nordtek X5\nNordtek X5 " + from + " 31990.0", "Nordtek X5 31990.0 " + BrowseJobsTest.cards(grid).get(0).getImageURL());
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		assertTrue(top(main, Fragment.class) == card);

		// a shop link on https goes into the post as well
		Dialog before = ShadowDialog.getLatestDialog();
		// FacebookActivity is built directly with a title and an https URL, not started from the
		// share list.
		Robolectric.buildActivity(FacebookActivity.class, new Intent(main, FacebookActivity.class).putExtra(ShareDialogFragment.EXTRA_PRODUCT_TITLE,
				"Nordtek X5").putExtra(ShareDialogFragment.EXTRA_PRODUCT_URL, "https://gadgethub.example/nordtek-x5")).setup();
		Dialog feed = AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != before ? ShadowDialog.getLatestDialog() : null);
		assertEquals("Nordtek X5\nNordtek X5\nhttps://gadgethub.example/nordtek-x5",
				((TextView) ((ViewGroup) feed.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
	}

	/**
	 * Taps the app's own Facebook entry in the share list: the feed dialog shows the post and a tap
	 * posts it; then its Google entry: the Google+ share starts and its result ends the activity.
	 */
	static void publish(AportMainActivity main, String title, String post, String text) throws Exception {
		HorizontalListView targets = shareDialog(main, title).getView().findViewById(R.id.activity_list);
		// Two entries are expected, Facebook then Google, so this helper suits screens where no
		// device share app is installed.
		AppHost.waitFor(() -> targets.getChildCount() == 2);
		assertEquals("Facebook", text(targets.getChildAt(0), R.id.title));
		targets.performItemClick(targets.getChildAt(0), 0, 0);
		// Robolectric records a started activity without running it, so the recorded intent is
		// built into a FacebookActivity here.
		FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Dialog feed = AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog ? ShadowDialog.getLatestDialog() : null);
		TextView shown = (TextView) ((ViewGroup) feed.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(post, shown.getText().toString());
		// A tap on the shown post publishes it, after which the activity must be finishing.
		shown.performClick();
		AppHost.idle();
		assertTrue(facebook.isFinishing());

		assertEquals("Google", text(targets.getChildAt(1), R.id.title));
		targets.performItemClick(targets.getChildAt(1), 1, 1);
		GoogleActivity google = Robolectric.buildActivity(GoogleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowActivity.IntentForResult share = shadowOf(google).getNextStartedActivityForResult();
		// The Google+ share text is the given text with the Google+ link appended.
		assertEquals(text + " https://developers.google.com/+/", share.intent.getStringExtra(Intent.EXTRA_TEXT));
		// No installed activity handles the share intent, yet the activity still finishes on the
		// result it receives.
		assertTrue(main.getPackageManager().queryIntentActivities(share.intent, 0).isEmpty());
		shadowOf(google).receiveResult(share.intent, android.app.Activity.RESULT_OK, null);
		assertTrue(google.isFinishing());
	}

	/**
	 * An offer opened from the card loads its URL in the web view. With a page finished, the
	 * refresh control reloads once, but while a new page is starting it does not (the count stays
	 * 1). Previous and next walk between the two URLs. The menu copies the offer's URL, with the
	 * new-copy toast and then the already-copied one, and opens it through ACTION_VIEW. The back
	 * key first returns to the earlier page, then leaves for the card.
	 */
	@Test
	public void webViewOfAnOfferNavigatesAndOpensOrCopiesTheLink() throws Exception {
		AportMainActivity main = start();
		closeLaunchDialog();
		CardProductFragment card = openCard(main, 0);
		View offers = ReflectionHelpers.getField(card, "proposeCard");
		// The offer is the view whose click listener is the card's open-web-view listener, and the
		// expected URL is read from that listener.
		View offer = AppHost.waitFor(() -> find(offers, x -> shadowOf(x).getOnClickListener()
				instanceof CardProductFragment.ContainerListener.CardProductOpenWebViewClickListener));
		String url = ((CardProductFragment.ContainerListener.CardProductOpenWebViewClickListener) shadowOf(offer).getOnClickListener()).getUrl();
		offer.performClick();
		WebViewFragment web = top(main, WebViewFragment.class);
		View v = web.getView();
		WebView page = v.findViewById(R.id.fr_webview_browser);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());

		// the web engine's part: the page loads, then the user follows a link on it
		loaded(page, url);
		v.findViewById(R.id.fr_webview_cancel_update_layout).performClick();
		assertEquals(1, shadowOf(page).getReloadInvocations());
		String next = "http://megamart.example/about";
		shadowOf(page).getWebViewClient().onPageStarted(page, next, null);
		v.findViewById(R.id.fr_webview_cancel_update_layout).performClick();
		assertEquals(1, shadowOf(page).getReloadInvocations());
		loaded(page, next);
		v.findViewById(R.id.fr_webview_previous_layout).performClick();
		assertEquals(url, page.getOriginalUrl());
		v.findViewById(R.id.fr_webview_next_layout).performClick();
		assertEquals(next, page.getOriginalUrl());

		// Item 1 copies the link; copying the same link again gives the already-copied toast
		// instead.
		menuItem(v, 1);
		assertEquals(main.getString(R.string.text_title_toast_copy_new), ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		menuItem(v, 1);
		assertEquals(main.getString(R.string.text_title_toast_copy_exist), ShadowToast.getTextOfLatestToast());
		// Item 0 hands the link to another app through ACTION_VIEW.
		menuItem(v, 0);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());

		// the back key walks the page history first, then leaves the web view
		back(main);
		assertEquals(url, page.getOriginalUrl());
		assertTrue(top(main, Fragment.class) == web);
		back(main);
		assertTrue(top(main, Fragment.class) == card);
	}

	// ------------------------------------------------------------------ the host's and the user's part

	static AportMainActivity start() throws Exception {
		// The host boots first and touch mode is set before launch, so the activity starts in that
		// mode.
		AppHost.boot();
		// a device in the user's hands is in touch mode: lists keep no selection or focus position
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		return AppHost.launch();
	}

	/** The sign-in dialog on screen, once its list of networks from social/list has come. */
	static AuthorizationDialog authDialog() throws Exception {
		// All shown dialogs are searched, not just the latest, for an AuthorizationDialog that is
		// still showing.
		AuthorizationDialog dialog = AppHost.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AuthorizationDialog && d.isShowing()) {
					return (AuthorizationDialog) d;
				}
			}
			return null;
		});
		ListView list = dialog.findViewById(R.id.dlg_authorization_social_networks_list);
		// Both counts are checked: the adapter can hold networks before the list has laid out any
		// row view, and taps need a child view.
		AppHost.waitFor(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
		return dialog;
	}

	static void closeLaunchDialog() throws Exception {
		// Closes the sign-in dialog through its dlg_review_ok button, once its network list has
		// loaded.
		authDialog().findViewById(R.id.dlg_review_ok).performClick();
	}

	/** Taps Facebook (first in the list) in the sign-in dialog on screen; the sign-in activity runs. */
	static void signInFromDialog(AportMainActivity main) throws Exception {
		ListView list = authDialog().findViewById(R.id.dlg_authorization_social_networks_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// AppHost.signIn then finishes the sign-in for main that the tap started.
		AppHost.signIn(main);
	}

	static <T extends Fragment> T top(AportMainActivity main, Class<T> type) throws Exception {
		// Polls the fragment_added_new container until its fragment is of the given type and has a
		// view, and returns it cast; a fragment whose view is not made yet is passed over.
		return AppHost.waitFor(() -> {
			Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_added_new);
			return type.isInstance(f) && f.getView() != null ? type.cast(f) : null;
		});
	}

	static ListView rows(Fragment f, int grid) {
		// Returns the grid's first child as a ListView; tests tap, scroll and search rows through
		// it.
		return (ListView) ((MultiColumnListView) f.getView().findViewById(grid)).getChildAt(0);
	}

	/** Taps a product of the feed and waits for its card with offers and reviews. */
	static CardProductFragment openCard(AportMainActivity main, int position) throws Exception {
		// taps the row of the feed on screen, the way a user taps again while the feed is still
		// being set up (loaded, or put back by the location step), until the card shows
		CardProductFragment card = AppHost.waitFor(() -> {
			Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_added_new);
			if (f instanceof CardProductFragment && f.getView() != null) {
				return (CardProductFragment) f;
			}
			ListView feed = f instanceof TapeProductFragment && f.getView() != null ? rows(f, R.id.fr_tape_product_cards_list) : null;
			// The tap is skipped while the list awaits layout or has too few rows, since a child
			// index would not yet match a product; the next poll tries again.
			if (feed != null && feed.getChildCount() > position && !feed.isLayoutRequested()) {
				feed.performItemClick(feed.getChildAt(position), position, position);
			}
			return null;
		});
		// The card counts as ready once its commentCard field is set.
		AppHost.waitFor(() -> ReflectionHelpers.getField(card, "commentCard") != null);
		return card;
	}

	static void send(CommentFragment form) {
		// Builds the form's options menu into a fresh MenuBuilder and selects its send item
		// directly, then idles so the send's work runs.
		MenuBuilder menu = new MenuBuilder(form.getActivity());
		form.onCreateOptionsMenu(menu, form.getSherlockActivity().getSupportMenuInflater());
		form.onOptionsItemSelected(menu.findItem(R.id.action_bar_send));
		AppHost.idle();
	}

	static void type(View form, int field, String value) {
		((EditText) form.findViewById(field).findViewById(R.id.comment_layout_text)).setText(value);
	}

	static String text(View root, int id) {
		View v = root.findViewById(id);
		// A plain TextView is read as it is; otherwise the id names a compound field and its inner
		// comment_layout_text is read.
		v = v instanceof TextView ? v : v.findViewById(R.id.comment_layout_text);
		return ((TextView) v).getText().toString();
	}

	/** Asks the API stand-in, as any client may, and returns the answer's response. */
	static Object api(String path) throws Exception {
		// Fetches base_url plus the path plus ".json", parses the body as UTF-8 JSON and returns
		// its response member; try-with-resources closes the stream.
		try (InputStream in = new URL(AppHost.app().getString(R.string.base_url) + path + ".json").openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("response");
		}
	}

	static JSONObject model(int id) throws Exception {
		// For example, model(101) reads model/101.json and returns its response object, whose
		// likes_count and reviews_count the tests check.
		return (JSONObject) api("model/" + id);
	}

	static int reviewsOnServer(int id) throws Exception {
		return model(id).getInt("reviews_count");
	}

	static ShareDialogFragment shareDialog(AportMainActivity main, String tag) throws Exception {
		return AppHost.waitFor(() -> {
			// The share dialog is found by its tag, the product's title, and returned once it has
			// a view.
			ShareDialogFragment f = (ShareDialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getView() != null ? f : null;
		});
	}

	/** An installed app that takes plain-text ACTION_SEND, as the device's package manager lists it. */
	static void installSharer(String pkg, String label) {
		// The entry is registered for a text/plain ACTION_SEND intent, so it appears when that
		// intent is queried. Its activity name is the package plus ".ShareActivity", which the
		// share tests expect in the started intent.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".ShareActivity";
		info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		info.nonLocalizedLabel = label;
		shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	/** The row of a grid on screen that shows the product. */
	static View gridRow(ListView list, String name) throws Exception {
		// Finds the product's name TextView anywhere under the list, then climbs parents to the
		// list's direct child, which is the row.
		View row = AppHost.waitFor(() -> find(list, x -> x.getId() == R.id.text_view_name_product && name.equals(((TextView) x).getText().toString())));
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** A finger scrolls the grid to its end and back to its top. */
	static void scrollAwayAndBack(ListView list) {
		// Each setSelection is followed by an idle so layout runs and the rows are rebound before
		// the next move.
		list.setSelection(list.getCount() - 1);
		AppHost.idle();
		list.setSelection(0);
		AppHost.idle();
	}

	/** The web engine's part: a page has loaded into the view. */
	static void loaded(WebView page, String url) {
		// Pushes the URL onto the shadow's history and calls the client's start and finish
		// callbacks in that order, as a real load does, then idles.
		shadowOf(page).pushEntryToHistory(url);
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		AppHost.idle();
	}

	static View find(View root, Predicate<View> test) {
		// Depth-first, parent before children, returning the first view the test accepts, or null
		// when none does.
		if (test.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the web view's menu with its browser button and picks an item. */
	static void menuItem(View webView, int position) {
		webView.findViewById(R.id.fr_webview_choose_browser_layout).performClick();
		AppHost.idle();
		// The browser button opens an AlertDialog holding a list, so the latest dialog is taken as
		// that menu.
		ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(items.getChildAt(position), position, position);
		AppHost.idle();
	}

	static void back(AportMainActivity main) {
		// The key goes through onKeyDown rather than onBackPressed; the idle then lets the web
		// history step or fragment pop settle.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.idle();
	}
}
