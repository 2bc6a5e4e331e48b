/*
 * Robolectric tests boot the whole app and reach gift ideas, the event form, the calendar, the
 * congratulation dialog and the participant pickers the way a user would, through the sidebar, the
 * drawer header and the action bar. Small helpers wrap each gesture and then idle the main looper,
 * so a helper returns only after the UI has settled. screen reads whatever fragment sits in the
 * main container at that moment. Events are checked in the form's views, in the app's in-memory
 * event lists and through api, which asks the local API server over HTTP as the signed-in user.
 * AddressBook serves a fixed set of contacts through the contacts authority for the participant
 * and birthday-import dialogs.
 */
package com.talrabex.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.huewu.pla.lib.MultiColumnListView;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.adapters.SideBarAdapter;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.dao.AportEvent;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.dialogs.AuthorizationDialog;
import com.talrabex.price.fragments.CalendarFragment;
import com.talrabex.price.fragments.CardProductFragment;
import com.talrabex.price.fragments.CongratulateDialogFragment;
import com.talrabex.price.fragments.EventsFragment;
import com.talrabex.price.fragments.GiftIdeasFragment;
import com.talrabex.price.fragments.ResultGiftIdeasFragment;
import com.talrabex.price.fragments.WebViewFragment;
import com.talrabex.price.sidebar.SideBarItem;
import com.talrabex.price.stub.api.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Gift ideas, events, calendar, congratulations, participants and birthday import, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest {

	/**
	 * JUnit runs this after every test, passed or failed, so each test's app is ended before the
	 * next one boots.
	 */
	@After
	public void endProcess() throws Exception {
		AppHost.end();
	}

	/** The phone's address book, as the device's contacts provider serves it. */
	public static class AddressBook extends ContentProvider {
		/**
		 * A null leaves that person out of the query for that kind: emails and phones each return
		 * two people, birthdays only the first two. The second birthday has no year part.
		 */
		static final Object[][] PEOPLE = { // id, name, email, phone, birthday
				{1L, "Ivan Petrov", "ivan.petrov@mail.example", "+7 900 000-00-01", "1980-03-15"},
				{2L, "Olga Smirnova", "olga.smirnova@mail.example", null, "--07-04"},
				{3L, "Pavel Sidorov", null, "+7 900 000-00-03", null}};

		/**
		 * Registers this provider under the contacts authority, so the app's resolver queries for
		 * contacts URIs land in query; the tests call it before signing in.
		 */
		static void install() {
			Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The caller's projection becomes the cursor's columns, so every requested column gets
			// a value in each row.
			MatrixCursor cursor = new MatrixCursor(projection);
			String path = uri.getPath();
			// Only the first selection argument is compared with the event item type, so a
			// birthday query must put that type first; a non-null empty array throws
			// ArrayIndexOutOfBoundsException.
			boolean birthdays = args != null && ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(args[0]);
			for (Object[] p : PEOPLE) {
				// The path picks the per-person value. /contacts gets an empty string, so all
				// three people come back. The data paths get the email or the phone. /data gets
				// the birthday only when birthdays were asked for. Any other path gets null, which
				// leaves the cursor empty.
				Object data = path.equals("/contacts") ? "" : path.equals("/data/emails") ? p[2]
						: path.equals("/data/phones") ? p[3] : path.equals("/data") && birthdays ? p[4] : null;
				if (data != null) {
					MatrixCursor.RowBuilder row = cursor.newRow();
					for (String column : projection) {
						// Id columns get the person's id, display_name gets the name and every
						// other column gets the chosen value; for example /data/phones with
						// contact_id, display_name and one data column yields rows for ids 1 and 3
						// only.
						row.add(column.equals("_id") || column.equals("contact_id") ? p[0] : column.equals("display_name") ? p[1] : data);
					}
				}
			}
			return cursor;
		}

		/**
		 * Returning true marks the provider as loaded; the other methods change nothing and return
		 * null or 0.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Starts the app and signs in with Facebook from the first-launch sign-in dialog. */
	static AportMainActivity signedIn() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		tapFacebook(main);
		return main;
	}

	static void tapFacebook(AportMainActivity main) throws Exception {
		// The latest dialog must be the sign-in dialog, or the cast fails.
		AuthorizationDialog dialog = AppHost.waitFor(() -> (AuthorizationDialog) ShadowDialog.getLatestDialog());
		ListView list = dialog.findViewById(R.id.dlg_authorization_social_networks_list);
		// The network list may still be empty, so the test waits for rows, clicks the first one
		// and then calls AppHost.signIn for this activity.
		AppHost.waitFor(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppHost.signIn(main);
	}

	static Fragment screen(AportMainActivity main) {
		// Idling first lets pending fragment transactions finish, so the fragment returned is the
		// one on screen now.
		AppHost.idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_added_new);
	}

	static <T extends View> T find(Fragment f, int id) {
		// The return type is inferred at the call site, so asking for the wrong view type throws
		// ClassCastException there.
		return f.getView().findViewById(id);
	}

	static void click(Fragment f, int id) {
		find(f, id).performClick();
		AppHost.idle();
	}

	static void clickRow(AdapterView<?> list, int position) {
		// The child index equals the adapter position only while the list is scrolled to its top;
		// the position also serves as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
		AppHost.idle();
	}

	/** Drawer header -> profile -> add event. */
	static EventsFragment eventForm(AportMainActivity main) {
		main.findViewById(R.id.authorization_user_layout).performClick();
		// Gives the profile screen 400 ms to open before its add-event button is tapped.
		AppHost.idleFor(400);
		click(screen(main), R.id.profile_user_header_add_event);
		return (EventsFragment) screen(main);
	}

	static void pick(EventsFragment form, int button, int row) {
		click(form, button);
		// Clicks the row, by index, in the chooser the button just opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		AppHost.idle();
	}

	/**
	 * The month is zero-based, as DatePickerDialog takes it, so (2031, 5, 14) means 14 June 2031,
	 * later read back as a start date beginning 2031-06-14.
	 */
	static void date(EventsFragment form, int year, int month, int day) {
		click(form, R.id.selectDate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	static String value(EventsFragment form, int button) {
		// Reads the text of the value view nested inside a chooser button.
		return ((TextView) find(form, button).findViewById(R.id.value)).getText().toString();
	}

	static void ready(AportMainActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_bar_ready);
		AppHost.idle();
	}

	static AportEvent saved(String name) {
		// Names must match exactly; the first match in allEvents is returned, or null while no
		// event has that name.
		return AppHost.app().getData().allEvents.stream().filter(e -> name.equals(e.getName())).findFirst().orElse(null);
	}

	static CalendarFragment calendarWith(AportMainActivity main, String name) throws Exception {
		// The lambda yields null until the calendar is shown and the event is stored, so the wait
		// covers both the save and the return to the calendar.
		return AppHost.waitFor(() -> screen(main) instanceof CalendarFragment && saved(name) != null ? (CalendarFragment) screen(main) : null);
	}

	/** Profile -> add event with a name, a date and a reminder -> ready -> the calendar. */
	static CalendarFragment quickEvent(AportMainActivity main, String name) throws Exception {
		// Fills only the name, a date of 10 January 2031 and the first reminder row, the three
		// fields whose absence the create test sees refused with toasts.
		EventsFragment form = eventForm(main);
		((TextView) find(form, R.id.nameEditText)).setText(name);
		date(form, 2031, 0, 10);
		pick(form, R.id.remainderBtn, 0);
		ready(main);
		return calendarWith(main, name);
	}

	/** Each group of the calendar as its title followed by its events' names. */
	static List<List<String>> groups(CalendarFragment calendar) {
		// Reads the adapter rather than the views, so collapsed groups count too; two groups give,
		// for example, [[today title, A, B], [nearest title, C]].
		ExpandableListAdapter a = ((ExpandableListView) find(calendar, R.id.calendar_list)).getExpandableListAdapter();
		List<List<String>> groups = new ArrayList<List<String>>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			List<String> names = new ArrayList<String>();
			names.add(a.getGroup(g).toString());
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				names.add(((AportEvent) a.getChild(g, c)).getName());
			}
			groups.add(names);
		}
		return groups;
	}

	static CongratulateDialogFragment tapEvent(AportMainActivity main, String name) {
		ExpandableListView list = find(screen(main), R.id.calendar_list);
		List<List<String>> groups = groups((CalendarFragment) screen(main));
		for (int g = 0, c; g < groups.size(); g++) {
			// Each inner list starts with its group title, so the name's index minus one is its
			// child index; an absent name gives -2 and the group is skipped, and every group
			// holding the name gets a click.
			if ((c = groups.get(g).indexOf(name) - 1) >= 0) {
				// The click goes by flat list position, computed from the packed group and child
				// position, with no row view.
				list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
			}
		}
		AppHost.idle();
		// Returns the first added CongratulateDialogFragment, or null when the click opened none.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof CongratulateDialogFragment && f.isAdded()) {
				return (CongratulateDialogFragment) f;
			}
		}
		return null;
	}

	/** A GET, or with a form a POST, to the API stand-in as the signed-in user. */
	static String api(String path, String... form) throws Exception {
		// The current user's token goes in the query string, so the tests call this only after
		// signing in.
		String token = AportUser.getCurrent(AppHost.app()).getAportToken();
		HttpURLConnection c = (HttpURLConnection) new URL(AppHost.app().getString(R.string.base_url) + path + "?token=" + token).openConnection();
		if (form.length > 0) {
			StringBuilder body = new StringBuilder();
			// Form entries are read as name, value pairs and URL-encoded; an odd count throws
			// ArrayIndexOutOfBoundsException. Each pair is prefixed with '&' and the first one is
			// dropped, so ("a", "1", "b", "2") sends a=1&b=2.
			for (int i = 0; i < form.length; i += 2) {
				body.append('&').append(URLEncoder.encode(form[i], "UTF-8")).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			// Enabling output makes HttpURLConnection send a POST; with no form the request stays
			// a GET.
			c.setDoOutput(true);
			c.getOutputStream().write(body.substring(1).getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream sends the request if needed and throws IOException on an error status, so
		// a failed call fails the test.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static void sidebar(AportMainActivity main, int id) {
		ListView side = (ListView) main.findViewById(R.id.list_view_side_bar_item);
		// Rows are matched by the item's own id, not by position; every matching row is clicked,
		// none if nothing matches, and 400 ms then let the new screen open.
		List<SideBarItem> items = ((SideBarAdapter) side.getAdapter()).getItemsSideBar();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId() == id) {
				clickRow(side, i);
			}
		}
		AppHost.idleFor(400);
	}

	/** An app on the phone that opens links of the scheme. */
	static ComponentName install(AportMainActivity main, String scheme) {
		// Registers an activity with a filter for the scheme in the shadow package manager, so an
		// intent with that scheme resolves to it; the returned component lets a test check where
		// an intent went.
		ComponentName app = new ComponentName("org.example." + scheme, "org.example." + scheme + ".Send");
		IntentFilter filter = new IntentFilter();
		filter.addDataScheme(scheme);
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, filter);
		return app;
	}

	static List<String> rowNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every adapter item must be a Contact, or the cast fails.
			names.add(((Contact) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void giftIdeasFromTheSidebar() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		sidebar(main, 3);
		GiftIdeasFragment gifts = (GiftIdeasFragment) screen(main);
		FrameLayout box = find(gifts, R.id.fr_gift_ideas_list);
		// The filter panel arrives in the box later, so the test waits for its first child.
		AppHost.waitFor(() -> box.getChildCount() > 0);
		// occasion group, gender, age from/to, price from/to, category group
		ViewGroup filters = (ViewGroup) box.getChildAt(0);
		ViewGroup occasions = (ViewGroup) filters.getChildAt(1);
		assertEquals(4, occasions.getChildCount());
		occasions.getChildAt(2).performClick();
		((TextView) filters.getChildAt(3).findViewById(R.id.fr_gift_ideas_values)).setText("30");
		// The occasion tap puts exactly one value into the gift cards' target list.
		assertEquals(Arrays.asList(3), AportParameter.ListGiftCards.instance().getTarget());

		click(gifts, R.id.fr_gift_ideas_reset);
		// Reset must clear both the target list and the typed text before the wait ends.
		AppHost.waitFor(() -> AportParameter.ListGiftCards.instance().getTarget().isEmpty()
				&& ((TextView) filters.getChildAt(3).findViewById(R.id.fr_gift_ideas_values)).getText().length() == 0);

		occasions.getChildAt(2).performClick();
		filters.getChildAt(2).findViewById(R.id.choose_element_only_second).performClick();
		// Choosing the second gender option replaces the filter panel with a new view, so the wait
		// is for a first child other than the old panel.
		AppHost.waitFor(() -> box.getChildCount() > 0 && box.getChildAt(0) != filters);
		assertEquals(AportParameter.Gender.FEMALE.getGender(), AportParameter.GiftIdeas.instance().getGender());
		assertTrue(AportParameter.ListGiftCards.instance().getTarget().isEmpty()); // its occasion rows are gone
		ViewGroup female = (ViewGroup) box.getChildAt(0);
		((ViewGroup) female.getChildAt(8)).getChildAt(0).performClick(); // Gadgets
		((TextView) female.getChildAt(6).findViewById(R.id.fr_gift_ideas_values)).setText("10000");
		// The choose item opens the results for the gender, category and typed value set above.
		shadowOf(main).clickMenuItem(R.id.action_bar_choose);

		ResultGiftIdeasFragment result = AppHost.waitFor(() -> screen(main) instanceof ResultGiftIdeasFragment ? (ResultGiftIdeasFragment) screen(main) : null);
		// The first child of the multi-column list is read as a ListView of cards, and the wait is
		// for more than one item.
		ListView rows = (ListView) ((MultiColumnListView) find(result, R.id.fr_result_gift_ideas_cards_list)).getChildAt(0);
		AppHost.waitFor(() -> rows.getAdapter().getCount() > 1);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Only ProductCard items are collected, so other rows in the adapter do not enter the
			// order check.
			if (rows.getAdapter().getItem(i) instanceof ProductCard) {
				shown.add(((ProductCard) rows.getAdapter().getItem(i)).getModelName());
			}
		}
		assertEquals(Arrays.asList("Solvay Buds 2", "Brightline Snap", "MegaMart gift card 3000", "Nordtek X5 silicone case"), shown);

		clickRow(rows, 0);
		// The first card opens the product card with model id 106 in its arguments.
		assertEquals(106, screen(main).getArguments().getInt("model_id"));
		assertTrue(screen(main) instanceof CardProductFragment);
		main.onBackPressed();
		// Going back shows the results view again, so the list is looked up anew before row 3 is
		// tapped; that row opens a web page fragment with its link in webview_url.
		ListView again = (ListView) ((MultiColumnListView) find(screen(main), R.id.fr_result_gift_ideas_cards_list)).getChildAt(0);
		clickRow(again, 3);
		assertTrue(screen(main) instanceof WebViewFragment);
		assertEquals("http://gadgethub.example/cases/nordtek-x5", screen(main).getArguments().getString("webview_url"));
	}

	@Test
	public void giftResultsWithTheServerDownEndTheirTriesWithTheEmptyText() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		sidebar(main, 3);
		FrameLayout box = find(screen(main), R.id.fr_gift_ideas_list);
		AppHost.waitFor(() -> box.getChildCount() > 0);
		// The server stops once the filters have loaded, so only the results request fails, and
		// the results screen must end showing the empty-list text.
		ApiServer.stop();
		shadowOf(main).clickMenuItem(R.id.action_bar_choose);
		ResultGiftIdeasFragment result = AppHost.waitFor(() -> screen(main) instanceof ResultGiftIdeasFragment ? (ResultGiftIdeasFragment) screen(main) : null);
		TextView text = find(result, R.id.fr_result_gift_ideas_error_text);
		AppHost.waitFor(() -> text.isShown());
		assertEquals(main.getString(R.string.result_filter_list_empty), text.getText().toString());
	}

	@Test
	public void createEditAndDeleteAnEvent() throws Exception {
		AportMainActivity main = signedIn();
		EventsFragment form = eventForm(main);

		// Each ready tap reports one missing field in a toast, in the order name, date, reminder;
		// setting a time does not supply the reminder.
		ready(main);
		assertEquals(main.getString(R.string.event_name_missed), ShadowToast.getTextOfLatestToast());
		((TextView) find(form, R.id.nameEditText)).setText("Picnic");
		ready(main);
		assertEquals(main.getString(R.string.event_date_missed), ShadowToast.getTextOfLatestToast());
		date(form, 2031, 5, 14);
		click(form, R.id.selectTime);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(18, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ready(main);
		assertEquals(main.getString(R.string.event_notify_missed), ShadowToast.getTextOfLatestToast());
		AppHost.idleFor(500);
		// After 500 ms the server must still lack the event, so a refused save sends nothing.
		assertFalse(api("event/list.json").contains("Picnic"));

		// Rows 1, 5 and 2 of the reminder, repeat and privacy choosers show weekly, yearly and
		// friends-only, and are saved as perweek, year and friends.
		pick(form, R.id.remainderBtn, 1);
		pick(form, R.id.repeatAtBtn, 5);
		pick(form, R.id.privacyBtn, 2);
		assertEquals(Arrays.asList(main.getString(R.string.event_remind_perweek), main.getString(R.string.event_repeat_year), main.getString(R.string.event_privacy_friends)),
				Arrays.asList(value(form, R.id.remainderBtn), value(form, R.id.repeatAtBtn), value(form, R.id.privacyBtn)));
		ready(main);
		calendarWith(main, "Picnic");
		AportEvent picnic = saved("Picnic");
		// The seconds of the saved start are not fixed, so only the text up to the minutes is
		// compared.
		assertTrue(picnic.getStartDate().startsWith("2031-06-14 18:30:"));
		assertEquals(Arrays.asList("perweek", "year", "friends"), Arrays.asList(picnic.getNotify(), picnic.getRepeat(), picnic.getPrivacy()));

		// edit: the event's own dialog -> edit -> PUT; the calendar shows the change once
		tapEvent(main, "Picnic").getView().findViewById(R.id.edit_ll).performClick();
		EventsFragment edit = (EventsFragment) screen(main);
		assertEquals("Picnic", ((TextView) find(edit, R.id.nameEditText)).getText().toString());
		((TextView) find(edit, R.id.nameEditText)).setText("Picnic at the lake");
		ready(main);
		CalendarFragment calendar = calendarWith(main, "Picnic at the lake");
		assertTrue(saved("Picnic") == null && groups(calendar).toString().contains("Picnic at the lake"));
		// The edit keeps the event's id, while the old name disappears locally and the new one
		// reaches the server.
		assertEquals(picnic.getId(), saved("Picnic at the lake").getId());
		assertTrue(api("event/list.json").contains("Picnic at the lake"));

		// delete asks first
		tapEvent(main, "Picnic at the lake").getView().findViewById(R.id.edit_ll).performClick();
		click(screen(main), R.id.deleteEvent);
		// The delete button only asks; the event goes after the confirmation's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> screen(main) instanceof CalendarFragment && saved("Picnic at the lake") == null);
		assertFalse(groups((CalendarFragment) screen(main)).toString().contains("Picnic"));
		assertFalse(api("event/list.json").contains("Picnic"));
	}

	@Test
	public void readyCanBeTappedAgainAfterASaveFailed() throws Exception {
		AportMainActivity main = signedIn();
		EventsFragment form = eventForm(main);
		((TextView) find(form, R.id.nameEditText)).setText("Tea");
		date(form, 2031, 0, 10);
		pick(form, R.id.remainderBtn, 0);
		// With the server stopped the save fails, the form's content comes back into view and the
		// ready item must be enabled again.
		ApiServer.stop();
		BrowseJobsTest.menu(main, R.id.action_bar_ready);
		AppHost.waitFor(() -> find(form, R.id.content).getVisibility() == View.VISIBLE); // the form shows again: the save failed
		AppHost.idle();
		// The menu is reached by reflection, calling getSherlock and reading its mMenu field, then
		// unwrapped to find the ready item.
		MenuWrapper menu = (MenuWrapper) ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(main, "getSherlock"), "mMenu");
		assertTrue(menu.unwrap().findItem(R.id.action_bar_ready).isEnabled());
	}

	@Test
	public void calendarPagesByTwentyGroupsByDayAndAsksToSignIn() throws Exception {
		AportMainActivity main = signedIn();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 23);
		day.set(Calendar.MINUTE, 59);
		day.set(Calendar.SECOND, 0);
		for (int i = 0; i < 20; i++) { // today 23:59, then tomorrow 0:00 and each day after
			api("event.json", "event_name", i == 0 ? "Late today" : "Seed " + i, "event_start_date", f.format(day.getTime()), "event_notify", "perday");
			// After the first event the step is one minute, so event 1 falls on tomorrow at 00:00;
			// each later step is a full day of 1440 minutes, so event 19 is 19 days after today.
			day.add(Calendar.MINUTE, i == 0 ? 1 : 24 * 60);
		}
		CalendarFragment calendar = quickEvent(main, "Dinner");
		// 2 open events of others, 20 seeded and Dinner: pages 1 and 2
		AppHost.waitFor(() -> AppHost.app().getData().allEvents.size() == 23);
		List<List<String>> groups = groups(calendar);
		// Today's group holds another user's event and the 23:59 event; the next group starts with
		// the seeded events in date order and ends with Dinner in 2031, and there is no third
		// group.
		assertEquals(Arrays.asList(main.getString(R.string.text_today), "Housewarming at Boris's", "Late today"), groups.get(0));
		assertEquals(Arrays.asList(main.getString(R.string.text_nearest_events), "Seed 1", "Seed 2", "Seed 3", "Seed 4", "Seed 5"),
				groups.get(1).subList(0, 6));
		assertEquals("Dinner", groups.get(1).get(groups.get(1).size() - 1));
		assertEquals(2, groups.size());

		// "My events" tapped twice, then back to all events, before my events' first page came:
		// each event is still kept once and that page's chain still goes on
		find(calendar, R.id.my_events).performClick();
		find(calendar, R.id.my_events).performClick();
		click(calendar, R.id.all_events);
		// 21 stored user events are the 20 seeded plus Dinner, each kept once despite the repeated
		// taps.
		AppHost.waitFor(() -> AppHost.app().getData().userEvents.size() == 21);
		click(calendar, R.id.my_events);
		assertFalse(groups(calendar).toString().contains("Housewarming"));

		// sign out from the sidebar; the calendar then asks to sign in first
		sidebar(main, 9);
		// Sidebar item 9 asks to confirm signing out; after the positive button a calendar filter
		// tap must show the sign-in dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		click(calendar, R.id.all_events);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AuthorizationDialog && dialog.isShowing());
	}

	@Test
	public void congratulateFromTheCalendar() throws Exception {
		AportMainActivity main = signedIn();
		ComponentName mail = install(main, "mailto");
		ComponentName sms = install(main, "sms");
		// The event is created on the server with one address-book contact that has both an email
		// and a phone, and quickEvent then reaches the calendar with it loaded.
		api("event.json", "event_name", "Olga's jubilee", "event_start_date", "2030-07-04 19:00:00", "event_notify", "perday",
				"contacts[0][name]", "Olga Smirnova", "contacts[0][email]", "olga.smirnova@mail.example",
				"contacts[0][phone]", "+7 900 000-00-02", "contacts[0][source]", "book");
		quickEvent(main, "Tea");

		CongratulateDialogFragment other = tapEvent(main, "Anna's birthday");
		// Another user's event opens its dialog with the edit and gift-idea rows hidden.
		assertTrue(other.getView().findViewById(R.id.edit_ll).getVisibility() == View.GONE
				&& other.getView().findViewById(R.id.gift_ideas_ll).getVisibility() == View.GONE);
		other.getView().findViewById(R.id.cancel_ll).performClick();
		AppHost.idle();

		CongratulateDialogFragment own = tapEvent(main, "Olga's jubilee");
		assertEquals(View.VISIBLE, own.getView().findViewById(R.id.edit_ll).getVisibility());
		AdapterView<?> ways = own.getView().findViewById(R.id.activity_list);
		// A contact with an email and a phone gives two ways: the first starts the mail app with
		// the address and a text of name, date label and start, the second starts the SMS app with
		// the phone in the address extra.
		assertEquals(2, ways.getAdapter().getCount());
		ways.performItemClick(ways.getChildAt(0), 0, 0);
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(mail, sent.getComponent());
		assertEquals("olga.smirnova@mail.example", sent.getStringExtra(Intent.EXTRA_EMAIL));
		assertEquals("Olga's jubilee " + main.getString(R.string.event_date_text) + " 2030-07-04 19:00:00", sent.getStringExtra(Intent.EXTRA_TEXT));
		ways.performItemClick(ways.getChildAt(1), 1, 1);
		sent = shadowOf(main).getNextStartedActivity();
		assertEquals(sms, sent.getComponent());
		assertEquals("+7 900 000-00-02", sent.getStringExtra("address"));

		own.getView().findViewById(R.id.gift_ideas_ll).performClick();
		assertTrue(screen(main) instanceof GiftIdeasFragment);
	}

	@Test
	public void participantsFromTheAddressBookAndFriends() throws Exception {
		AddressBook.install();
		AportMainActivity main = signedIn();
		EventsFragment form = eventForm(main);
		((TextView) find(form, R.id.nameEditText)).setText("Party");
		date(form, 2031, 2, 1);
		pick(form, R.id.remainderBtn, 0);

		click(form, R.id.participantsBtn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) dialog.findViewById(R.id.body_contact_list);
		// All three contacts are listed; rows 0 and 2 are picked, and the button shows their names
		// joined by a comma and a space.
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Ivan Petrov", "Olga Smirnova", "Pavel Sidorov"), rowNames(rows));
		clickRow(rows, 0);
		clickRow(rows, 2);
		dialog.findViewById(R.id.dlg_contact_bind).performClick();
		assertEquals("Ivan Petrov, Pavel Sidorov", value(form, R.id.participantsBtn));

		// the dialog reloads the address book on a worker thread and hides the list meanwhile;
		// the social tab is opened before that load ends
		List<Runnable> loads = new ArrayList<Runnable>();
		// Tasks started by this click are held in loads instead of run, and the default executor
		// is restored right after, so only that reload waits.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		click(form, R.id.linkToContact);
		ShadowPausedAsyncTask.overrideExecutor(null);
		Dialog again = ShadowDialog.getLatestDialog();
		again.findViewById(R.id.choose_element_only_second).performClick();
		tapFacebook(main);
		// The held address-book reload runs only after the social tab is chosen and sign-in is
		// done; the friends must still be shown with the progress hidden, so the late load does
		// not replace the social list.
		loads.forEach(Runnable::run);
		ListView friends = (ListView) again.findViewById(R.id.body_contact_list);
		AppHost.waitFor(() -> rowNames(friends).contains("Anna Petrova") && friends.isShown());
		assertEquals(View.GONE, again.findViewById(R.id.body_contact_list_progress).getVisibility());
		assertEquals(Arrays.asList("Anna Petrova", "Boris Ivanov", "Katya Orlova"), rowNames(friends));
		clickRow(friends, 0);
		again.findViewById(R.id.dlg_contact_bind).performClick();
		assertTrue(value(form, R.id.participantsBtn).contains("Anna Petrova"));

		ready(main);
		calendarWith(main, "Party");
		// Three participants, the two address-book contacts and one friend, are saved; the server
		// copy must hold a contact's name and email and the friend's numeric id.
		assertEquals(3, saved("Party").getContacts().getCount());
		String server = api("event/list.json");
		assertTrue(server.contains("\"name\":\"Pavel Sidorov\"") && server.contains("ivan.petrov@mail.example") && server.contains("100000000000011"));
	}

	@Test
	public void birthdayImportPrefillsAYearlyEvent() throws Exception {
		AddressBook.install();
		AportMainActivity main = signedIn();
		EventsFragment form = eventForm(main);
		click(form, R.id.fr_event_import_events);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) dialog.findViewById(R.id.body_contact_list);
		// Only two rows appear, since the third contact has no birthday.
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Ivan Petrov", "Olga Smirnova"), rowNames(rows));
		clickRow(rows, 0);
		// The list allows one pick at a time, so the second tap unchecks the first row.
		clickRow(rows, 1); // one contact at a time
		assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.contact_book_checked)).isChecked());
		dialog.findViewById(R.id.dlg_contact_bind).performClick();

		// Binding fills the name from the birthday title, a yearly repeat, the contact as
		// participant and a date of 4 July taken from the yearless birthday.
		assertEquals(String.format(main.getString(R.string.event_birthday_title), "Olga Smirnova"),
				((TextView) find(form, R.id.nameEditText)).getText().toString());
		assertEquals(main.getString(R.string.event_repeat_year), value(form, R.id.repeatAtBtn));
		assertEquals("Olga Smirnova", value(form, R.id.participantsBtn));
		assertTrue(value(form, R.id.selectDate).contains("4 Jul"));
	}
}
