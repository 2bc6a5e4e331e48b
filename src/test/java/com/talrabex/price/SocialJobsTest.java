/*
 * Drives the social features end to end from AppHost's launch: signing in through the same dialog
 * a user sees, pulling and pushing likes, signing in again after a rejected token, logout, push
 * registration and notifications, and friends in the contact dialog. Static helpers find the
 * sign-in dialog and sidebar rows, tap them by adapter position, and wait for a fragment type in
 * the main container. They also call the base_url server over HTTP as a second client of the same
 * user to set up or check server state. AppHost.waitFor is given either a condition or a lookup
 * that yields null until its target exists. SocialRulesTest reuses these helpers.
 */
package com.talrabex.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.activity.FacebookActivity;
import com.talrabex.price.activity.GoogleActivity;
import com.talrabex.price.adapters.SideBarAdapter;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.dao.SocialNetworks;
import com.talrabex.price.dialogs.AuthorizationDialog;
import com.talrabex.price.dialogs.ContactListDialog;
import com.talrabex.price.fragments.AboutApplicationFragment;
import com.talrabex.price.fragments.CardProductFragment;
import com.talrabex.price.fragments.CatalogFragment;
import com.talrabex.price.fragments.CalendarFragment;
import com.talrabex.price.fragments.CommentFragment;
import com.talrabex.price.fragments.EventsFragment;
import com.talrabex.price.fragments.GiftIdeasFragment;
import com.talrabex.price.fragments.ProfileUserFragment;
import com.talrabex.price.fragments.TapeProductFragment;
import com.talrabex.price.gcm.GcmBroadcastReceiver;
import com.talrabex.price.sidebar.SideBarItem;
import com.talrabex.price.stub.SignInSettings;
import com.talrabex.price.stub.api.ApiServer;
import com.talrabex.price.util.GCMUtils;
import com.talrabex.price.util.PreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Sign-in, profile, likes sync, relogin, logout, push and friends, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	/**
	 * Runs after each test, passed or failed, so AppHost.end is always reached.
	 */
	@After
	public void endProcess() throws Exception {
		AppHost.end();
	}

	/** The sign-in dialog on screen, once its networks from social/list are listed. */
	static AuthorizationDialog authDialog() throws Exception {
		AuthorizationDialog dialog = AppHost.waitFor(() -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			// Only the newest shown dialog counts, so a sign-in dialog dismissed earlier in the
			// test is never returned; null keeps the wait going.
			Dialog last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
			return last instanceof AuthorizationDialog && last.isShowing() ? (AuthorizationDialog) last : null;
		});
		// The network rows fill in after the dialog appears; tapping before then would find no row
		// for the name.
		AppHost.waitFor(() -> !networks(dialog).isEmpty());
		return dialog;
	}

	static List<String> networks(AuthorizationDialog dialog) {
		ListView list = dialog.findViewById(R.id.dlg_authorization_social_networks_list);
		List<String> names = new ArrayList<String>();
		// Names come from the adapter's items, so rows not yet laid out as views still count.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((SocialNetworks) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	static void tap(AuthorizationDialog dialog, String network) {
		ListView list = dialog.findViewById(R.id.dlg_authorization_social_networks_list);
		int position = networks(dialog).indexOf(network);
		// Uses the visible child at the same index as the adapter position, so the list must be
		// unscrolled with no header rows; the position doubles as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Taps a network in the sign-in dialog and lets the social activity run. */
	static Activity tapNetwork(AportMainActivity main, AuthorizationDialog dialog, String network) throws Exception {
		tap(dialog, network);
		// Returns the social activity that AppHost.signIn ran, such as a FacebookActivity after
		// tapping facebook.
		return AppHost.signIn(main);
	}

	/** First launch, sign-in from its dialog, and the user's likes pulled. */
	static AportMainActivity signedIn(String network, int likes) throws Exception {
		AportMainActivity main = AppHost.launch();
		tapNetwork(main, authDialog(), network);
		// Waits for exactly that many rows in the local like table, filled by the pull that
		// follows sign-in.
		AppHost.waitFor(() -> AppHost.app().getData().likeDataBase.getLikeIdList().size() == likes);
		return main;
	}

	static List<Integer> sidebarIds(AportMainActivity main) {
		List<Integer> ids = new ArrayList<Integer>();
		// Collects sidebar item ids, not positions, so tests can address entries such as 9, the
		// one that opens the logout confirmation, wherever they sit.
		for (SideBarItem item : ((SideBarAdapter) ((ListView) main.findViewById(R.id.list_view_side_bar_item)).getAdapter()).getItemsSideBar()) {
			ids.add(item.getId());
		}
		return ids;
	}

	static void sidebarTap(AportMainActivity main, int id) {
		ListView sidebar = (ListView) main.findViewById(R.id.list_view_side_bar_item);
		int position = sidebarIds(main).indexOf(id);
		// Same unscrolled precondition as tap: the id's adapter position is used as the child
		// index.
		sidebar.performItemClick(sidebar.getChildAt(position), position, position);
	}

	static Fragment screen(AportMainActivity main) {
		// The main container that holds the current screen fragment.
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_added_new);
	}

	static View open(AportMainActivity main, Class<? extends Fragment> type) throws Exception {
		// Null until the current fragment has the wanted type, so waitFor keeps polling; after
		// that it returns that fragment's view.
		return AppHost.waitFor(() -> type.isInstance(screen(main)) ? screen(main).getView() : null);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A picture decoded from the stand-in, not the grey placeholder. */
	static void showsPicture(View view) throws Exception {
		// The grey person icon's width is the only mark used here to tell the placeholder apart.
		int placeholder = view.getResources().getDrawable(R.drawable.ic_action_person_grey).getIntrinsicWidth();
		ImageView image = (ImageView) view;
		// Passes once the image holds a bitmap whose width differs from the placeholder's, so a
		// loaded picture exactly as wide as the icon would never pass.
		AppHost.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && image.getDrawable().getIntrinsicWidth() != placeholder);
	}

	/** A call to the API stand-in as another client of the same user would make it. */
	static String api(String method, String path, String query) throws Exception {
		// Builds base_url + path + ".json?" + query. For path model/103/like and query
		// set=1&token=T that is base_url followed by model/103/like.json?set=1&token=T. The query
		// is not encoded, so callers pass plain values.
		HttpURLConnection c = (HttpURLConnection) new URL(AppHost.app().getString(R.string.base_url) + path + ".json?" + query).openConnection();
		c.setRequestMethod(method);
		// Statuses of 400 and above are read from the error stream, so an error body comes back as
		// text rather than as an exception.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static JSONObject serverAuth() throws Exception {
		// Trades the configured Facebook token for the server's response object; callers read its
		// token and expired fields.
		return new JSONObject(api("POST", "user/authorize/facebook", "accessToken=" + SignInSettings.get("facebook.token"))).getJSONObject("response");
	}

	/** The signed-in user likes these models on another device. */
	static void likeElsewhere(int... models) throws Exception {
		// A fresh authorization for the same user gives a token separate from the app's, and each
		// model then gets one like request with set=1.
		String token = serverAuth().getString("token");
		for (int model : models) {
			api("POST", "model/" + model + "/like", "set=1&token=" + token);
		}
	}

	@Test
	public void firstLaunchAsksToSignInThenLaterLaunchesCheckRate() throws Exception {
		AppHost.boot();
		AppHost.launch();
		AuthorizationDialog dialog = authDialog();
		// Facebook, then google, in that order.
		assertEquals(List.of("facebook", "google"), networks(dialog));
		// Closing with the dialog's OK button dismisses it and marks the user as already asked.
		dialog.findViewById(R.id.dlg_review_ok).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(AppHost.app().isAskedAlready());

		// later launches (a new process each) run the rate check instead; the third shows it
		for (int launch = 2; launch <= 3; launch++) {
			// Cleared before each later launch, so a missing sign-in dialog is not explained by
			// this flag.
			AppHost.app().setAskedAlready(false);
			AppHost.launch();
			Dialog last = ShadowDialog.getLatestDialog();
			assertFalse(last instanceof AuthorizationDialog && last.isShowing());
			// Launch 2 must show no alert; launch 3 must show one.
			assertEquals(launch == 3, last instanceof AlertDialog && last.isShowing());
		}
	}

	@Test
	public void signInWithFacebookFromTheDialogPullsLikesPaged() throws Exception {
		AppHost.boot();
		// Models 101 through 122 are liked on the server before launch; signedIn waits for all 22
		// locally, so every page of the pull must land.
		int[] liked = new int[22];
		for (int i = 0; i < liked.length; i++) {
			liked[i] = 101 + i;
		}
		likeElsewhere(liked);
		AportMainActivity main = signedIn("facebook", 22);
		assertEquals("facebook", AportUser.getCurrent(main).getType());
		assertEquals("1988", AportUser.getCurrent(main).getBirthday().getBirthYear());
		assertEquals("Dmitry Sokolov", text(main.getWindow().getDecorView(), R.id.authorization_name_user));
		showsPicture(main.findViewById(R.id.authorization_icon_photo_user));
		// Item 9 joins the sidebar once a user is signed in.
		assertTrue(sidebarIds(main).contains(9));
	}

	@Test
	public void signInWithGoogleFromTheDrawerHeader() throws Exception {
		AppHost.boot();
		// Marked as asked so that launch shows no sign-in dialog; the dialog is opened from the
		// drawer header instead.
		AppHost.app().setAskedAlready(true);
		AportMainActivity main = AppHost.launch();
		main.findViewById(R.id.authorization_user_layout).performClick();
		tapNetwork(main, authDialog(), "google");
		assertEquals("google", AportUser.getCurrent(main).getType());
		assertEquals("Dmitry Sokolov", text(main.getWindow().getDecorView(), R.id.authorization_name_user));
		assertTrue(sidebarIds(main).contains(9));
	}

	@Test
	public void profileShowsUserAndLikesAndOpensTheirScreens() throws Exception {
		AppHost.boot();
		likeElsewhere(103, 106);
		AportMainActivity main = signedIn("facebook", 2);
		main.findViewById(R.id.authorization_user_layout).performClick();
		View profile = open(main, ProfileUserFragment.class);
		assertEquals("Dmitry Sokolov", text(profile, R.id.profile_user_header_name));
		showsPicture(profile.findViewById(R.id.profile_user_header_photo));
		// The card ListView is the container's first child.
		ListView cards = (ListView) ((ViewGroup) profile.findViewById(R.id.fr_profile_user_cards_list)).getChildAt(0);
		// Header rows shift adapter positions, so the card count and the first card's position are
		// offset by them.
		int headers = cards.getHeaderViewsCount();
		assertEquals(2, cards.getCount() - headers);
		int model = ((ProductCard) cards.getItemAtPosition(headers)).getModelID();
		// The order of the two cards is not fixed, so either model may come first.
		assertTrue(model == 103 || model == 106);
		cards.performItemClick(null, headers, 0);
		open(main, CardProductFragment.class);
		// The card screen gets the clicked card's model in its model_id argument.
		assertEquals(model, screen(main).getArguments().getInt("model_id"));

		// Back returns to the profile each time; its header buttons open gift ideas and then
		// events.
		main.onBackPressed();
		open(main, ProfileUserFragment.class).findViewById(R.id.profile_user_header_gift_ideas).performClick();
		open(main, GiftIdeasFragment.class);
		main.onBackPressed();
		open(main, ProfileUserFragment.class).findViewById(R.id.profile_user_header_add_event).performClick();
		open(main, EventsFragment.class);
	}

	@Test
	public void likeWhileSignedOutIsPushedAfterSignIn() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		// Dismissed without signing in, so the like below is made while signed out.
		authDialog().findViewById(R.id.dlg_review_ok).performClick();
		ListView feed = (ListView) ((ViewGroup) open(main, TapeProductFragment.class).findViewById(R.id.fr_tape_product_cards_list)).getChildAt(0);
		// More than one row laid out means the feed has loaded and the first child is a real card.
		AppHost.waitFor(() -> feed.getChildCount() > 1);
		View row = feed.getChildAt(0);
		// getPositionForView maps the row view to its adapter position, which accounts for any
		// header rows.
		int model = ((ProductCard) feed.getItemAtPosition(feed.getPositionForView(row))).getModelID();
		row.findViewById(R.id.like_image_layout).performClick();
		// While signed out the like goes only into the pending table.
		assertEquals(List.of(model), AppHost.app().getData().tmpLikeDataBase.getLikeIdList());

		// signed in later from About, where no feed row can send the like itself
		authDialog().onBackPressed();
		// Sidebar id 0 leads to the About screen.
		sidebarTap(main, 0);
		open(main, AboutApplicationFragment.class);
		main.findViewById(R.id.authorization_user_layout).performClick();
		tapNetwork(main, authDialog(), "facebook");
		// The pending table empties once its likes are sent after sign-in.
		AppHost.waitFor(() -> AppHost.app().getData().tmpLikeDataBase.getLikeIdList().isEmpty());
		String onServer = api("GET", "user/1001/likes", "token=" + AportUser.getCurrent(main).getAportToken());
		// The trailing comma keeps, for example, model 12 from matching an entry for 123.
		assertTrue(onServer, onServer.contains("\"model_id\":" + model + ","));
		// After the push the like also comes back into the local like table.
		AppHost.waitFor(() -> AppHost.app().getData().likeDataBase.getLikeIdList().contains(model));
	}

	@Test
	public void rejectedTokenSignsInAgainAndTheReviewIsSentAgain() throws Exception {
		AppHost.boot();
		AportMainActivity main = signedIn("facebook", 0);
		String oldToken = AportUser.getCurrent(main).getAportToken();
		// The form is filled and the server restarted without the token before the review is sent,
		// so the send is rejected.
		CardActionsJobsTest.send(reviewWithRejectedToken(main));
		// The rejection makes the main activity start a sign-in activity for result with this
		// request code.
		AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult().requestCode == 2003);
		assertNull(AportUser.getCurrent(main).getAportToken());

		assertTrue(AppHost.signIn(main) instanceof FacebookActivity);
		AportUser user = AportUser.getCurrent(main);
		// The new token is valid and differs from the one the restarted server forgot.
		assertTrue(user.isTokenValid() && !oldToken.equals(user.getAportToken()));
		// The wait ends only if the review, sent again with the new token, reaches the server.
		AppHost.waitFor(() -> CardActionsJobsTest.reviewsOnServer(101) == 4);
	}

	@Test
	public void rejectedTokenAnsweredAfterTheFormIsLeftIsDropped() throws Exception {
		AppHost.boot();
		AportMainActivity main = signedIn("facebook", 0);
		CommentFragment form = reviewWithRejectedToken(main);
		MenuBuilder menu = new MenuBuilder(main);
		// The menu has to be built first, or findItem would find no send item.
		form.onCreateOptionsMenu(menu, main.getSupportMenuInflater());
		form.onOptionsItemSelected(menu.findItem(R.id.action_bar_send));
		// The form is left while the rejected send is still unanswered.
		main.onBackPressed();
		// the catalog's request is answered after the review's
		BrowseJobsTest.sidebar(main, R.string.side_bar_item_catalog);
		ListView rows = (ListView) open(main, CatalogFragment.class).findViewById(R.id.fr_catalog_list_categories);
		// Four categories listed means the catalog's request went through after the dropped
		// review.
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 4);
	}

	/** The review form of the first card filled in; the stand-in restarts and no longer knows the token. */
	static CommentFragment reviewWithRejectedToken(AportMainActivity main) throws Exception {
		CardProductFragment card = CardActionsJobsTest.openCard(main, 0);
		((View) ReflectionHelpers.getField(card, "commentCard")).findViewById(R.id.card_header_comment_write).performClick();
		View form = open(main, CommentFragment.class);
		CardActionsJobsTest.type(form, R.id.fr_comment_review, "Good value.");
		CardActionsJobsTest.type(form, R.id.fr_comment_adventages, "Light");
		CardActionsJobsTest.type(form, R.id.fr_comment_disadventages, "None");
		((RatingBar) form.findViewById(R.id.card_header_comment_star_bar)).setRating(5);
		// The port comes from base_url so the restarted server answers the app's requests at the
		// same address.
		ApiServer.start(android.net.Uri.parse(main.getString(R.string.base_url)).getPort());
		// The form is read back from the main container and cast for the caller.
		return (CommentFragment) screen(main);
	}

	@Test
	public void logoutFromTheSidebarAfterConfirming() throws Exception {
		AppHost.boot();
		AportMainActivity main = signedIn("google", 0);
		// Id 9 opens the logout confirmation.
		sidebarTap(main, 9);
		AlertDialog confirm = AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the main looper run the confirmed logout before the checks.
		AppHost.idle();
		assertFalse(AportUser.getCurrent(main).isLogined());
		assertEquals(main.getString(R.string.text_sign_in), text(main.getWindow().getDecorView(), R.id.authorization_name_user));
		// The header falls back to the sign-in text and item 9 leaves the sidebar.
		assertFalse(sidebarIds(main).contains(9));
	}

	@Test
	public void pushIdIsRegisteredAndSentAndAMessageOpensItsScreen() throws Exception {
		AppHost.boot();
		AportMainActivity main = signedIn("facebook", 0);
		// The registration id kept in preferences starts with the sender id and a colon.
		assertTrue(PreferencesUtil.getGcmRegistrationId(main).startsWith(GCMUtils.SENDER_ID + ":"));
		// The id is sent to the server in the background; the flag flips once that is done.
		AppHost.waitFor(() -> PreferencesUtil.isRegistrationIdSent(main));
		// the stand-in counts the push ids it holds for the user
		String held = api("POST", "init/push", "token=" + AportUser.getCurrent(main).getAportToken());
		// Exactly one push id held means the id was registered once for this user.
		assertTrue(held, held.contains("\"push_tokens\":1"));

		// The package category lets the app's GcmBroadcastReceiver take the broadcast.
		Intent push = new Intent(GcmBroadcastReceiver.C2DM_RECEIVE).addCategory(main.getPackageName());
		main.sendBroadcast(push.putExtra(GCMUtils.GCM_KEY_MESSAGE, "Anna's birthday is tomorrow"));
		AppHost.idle();
		// Notification id 0 is where the app posts the message.
		Notification shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Anna's birthday is tomorrow", shadowOf(shown).getContentText().toString());

		// a tap opens the main screen anew, on the screen the notification names: the calendar (1)
		EventsJobsTest.api("event.json", "event_name", "Katya Orlova turns 31", "event_start_date", "2031-01-30 12:00:00", "event_notify", "perday");
		shown.contentIntent.send();
		// The notification's intent started a new main activity, which is built and set up here
		// from that intent.
		AportMainActivity opened = Robolectric.buildActivity(AportMainActivity.class,
				shadowOf(AppHost.app()).getNextStartedActivity()).setup().get();
		open(opened, CalendarFragment.class);
		// Calendar groups load from the server, so the wait lasts until the new event is among
		// them.
		AppHost.waitFor(() -> EventsJobsTest.groups((CalendarFragment) screen(opened)).toString().contains("Katya Orlova turns 31"));
	}

	@Test
	public void socialTabOfTheContactDialogListsFriends() throws Exception {
		AppHost.boot();
		AportMainActivity main = signedIn("facebook", 0);
		main.findViewById(R.id.authorization_user_layout).performClick();
		open(main, ProfileUserFragment.class).findViewById(R.id.profile_user_header_add_event).performClick();
		// The events screen's contact link opens the contact dialog, which the next line takes as
		// the latest dialog.
		open(main, EventsFragment.class).findViewById(R.id.linkToContact).performClick();
		ContactListDialog contacts = (ContactListDialog) ShadowDialog.getLatestDialog();
		// The second tab asks for social friends, which brings up the sign-in dialog.
		contacts.findViewById(R.id.choose_element_only_second).performClick();
		Activity social = tapNetwork(main, authDialog(), "facebook");
		// The Facebook sign-in was started to fetch friends, not only to sign in.
		assertTrue(social.getIntent().getBooleanExtra("extraGetFriends", false));
		ListView friends = (ListView) contacts.findViewById(R.id.body_contact_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < friends.getAdapter().getCount(); i++) {
			names.add(((Contact) friends.getAdapter().getItem(i)).getName());
		}
		// Friends are listed by name in this order.
		assertEquals(List.of("Anna Petrova", "Boris Ivanov", "Katya Orlova"), names);

		// from Google: its result reaches the list when it finishes, so by then the friends are
		// mapped with their birthdays
		contacts.findViewById(R.id.choose_element_only_second).performClick();
		tap(authDialog(), "google");
		// Built with create, start and resume rather than through AppHost.signIn, so the test must
		// drive it until it finishes on its own.
		Activity google = Robolectric.buildActivity(GoogleActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).create().start().resume().get();
		// Runs the main looper one task at a time with short sleeps, up to 2000 rounds (about ten
		// seconds of sleep), so work that the activity's background threads post back gets to run.
		for (int i = 0; i < 2000 && !google.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(5);
		}
		List<String> mapped = new ArrayList<String>();
		for (Contact friend : AppHost.app().getData().socialNetworkFriends) {
			// Each friend becomes its source, its name and whether its birthday date is non-zero,
			// joined by spaces.
			mapped.add(friend.getSource() + " " + friend.getName() + " " + (friend.getBirthdayDate() != 0));
		}
		assertEquals(List.of("google Anna Petrova true", "google Boris Ivanov true", "google Katya Orlova true"), mapped);
	}
}
