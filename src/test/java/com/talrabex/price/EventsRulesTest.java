/*
 * Robolectric tests of the event rules. ymd turns a birthday string into a year-month-day string
 * through Contact. The other tests check four things: the contact dialog with contacts the server
 * returned, the gift-ideas sidebar item while the local API server is stopped, and the
 * congratulate helper, which opens CongratulateDialogFragment and returns the intent it started.
 * Each test builds its own AppHost state, and endProcess ends it afterwards.
 */
package com.talrabex.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.huewu.pla.lib.MultiColumnListView;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.dao.AportEvent;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.dao.ContactList;
import com.talrabex.price.dialogs.ContactListDialog;
import com.talrabex.price.fragments.CongratulateDialogFragment;
import com.talrabex.price.fragments.TapeProductFragment;
import com.talrabex.price.rest.parser.ActionEventResponseParser;
import com.talrabex.price.stub.api.ApiServer;
import com.talrabex.price.util.AdressBookUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** The rules and error paths the event jobs rest on: birthday formats, binding contacts that came back from the server, congratulation ways. */
@RunWith(RobolectricTestRunner.class)
public class EventsRulesTest {

	/**
	 * Runs after every test, passed or failed, so AppHost is ended each time.
	 */
	@After
	public void endProcess() throws Exception {
		AppHost.end();
	}

	/**
	 * A birthday date of 0 means Contact could not parse the string, which gives "none".
	 * Calendar.MONTH counts from zero, so "1980-03-15" gives MONTH 2 and prints as "3". Day and
	 * month are not zero-padded.
	 */
	static String ymd(String birthday) {
		Contact c = new Contact();
		c.setBirthDayFromString(birthday);
		if (c.getBirthdayDate() == 0) {
			return "none";
		}
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(c.getBirthdayDate());
		return day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void birthdayInEachFormatTheCallersPass() {
		assertEquals("1980-3-15", ymd("1980-03-15")); // address book, Google+
		// A birthday without a year lands in 1970, as the expected values show.
		assertEquals("1970-7-4", ymd("--07-04")); // address book without a year
		assertEquals("1990-6-23", ymd("06/23/1990")); // Facebook
		assertEquals("1970-6-23", ymd("06/23")); // Facebook without a year
		assertEquals("none", ymd(null));
		assertEquals("none", ymd("sometime"));
	}

	@Test
	public void participantsFromTheServerAreCheckedInTheContactDialog() throws Exception {
		EventsJobsTest.AddressBook.install();
		AportMainActivity main = EventsJobsTest.signedIn();
		Contact ivan = AdressBookUtil.getContactList(main).get(0);
		// The form is a flat list of alternating keys and values. Each entry of the contact's info
		// map is added under contacts[0][key].
		List<String> form = new ArrayList<String>(List.of("event_name", "Tea", "event_notify", "perday"));
		for (Map.Entry<String, String> e : ivan.getInfoMap().entrySet()) {
			form.add("contacts[0][" + e.getKey() + "]");
			form.add(e.getValue());
		}
		// Parsing the answer back gives the dialog its contacts in the shape the server returned,
		// not the address-book objects.
		AportEvent stored = new ActionEventResponseParser().parseResponseText(EventsJobsTest.api("event.json", form.toArray(new String[0])));

		final List<Contact> bound = new ArrayList<Contact>();
		ContactListDialog dialog = new ContactListDialog(main, (Collection<Contact> contacts) -> bound.addAll(contacts),
				stored.getContacts().getItems());
		dialog.show();
		ListView rows = (ListView) dialog.findViewById(R.id.body_contact_list);
		// The dialog must list all three address-book contacts before idle lays out rows. After
		// that, row 0 (the one sent to the server) is checked and row 1 is not.
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 3);
		AppHost.idle();
		assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.contact_book_checked)).isChecked());
		assertTrue(!((CheckBox) rows.getChildAt(1).findViewById(R.id.contact_book_checked)).isChecked());
		dialog.findViewById(R.id.dlg_contact_bind).performClick();
		// Bind hands only the checked contacts to the callback, so the list must equal exactly the
		// first contact.
		assertEquals(List.of(ivan), bound);
	}

	@Test
	public void giftIdeasWithTheServerDownEndInTheErrorDialog() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		MultiColumnListView feed = BrowseJobsTest.grid(BrowseJobsTest.top(main, TapeProductFragment.class), R.id.fr_tape_product_cards_list);
		// The feed must show its 20 cards before the server is stopped, so the later sidebar
		// request is the one that meets the stopped server.
		AppHost.waitFor(() -> BrowseJobsTest.cards(feed).size() == 20);
		ApiServer.stop();
		EventsJobsTest.sidebar(main, 3);
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(main.getString(R.string.allow_error_responce_server),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Idling after show creates the fragment's view. The row at index "way" is then clicked, with
	 * the same value as position and id. The return value is null if nothing was started.
	 */
	static Intent congratulate(AportMainActivity main, AportEvent event, int way) {
		CongratulateDialogFragment f = new CongratulateDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable(CongratulateDialogFragment.EXTRA_EVENT, event);
		f.setArguments(args);
		f.show(main.getSupportFragmentManager(), "congratulate");
		AppHost.idle();
		AdapterView<?> ways = f.getView().findViewById(R.id.activity_list);
		ways.performItemClick(ways.getChildAt(way), way, way);
		f.dismiss();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void congratulateWithoutMembersOrWithAFacebookMemberAndContact() throws Exception {
		AportMainActivity main = EventsJobsTest.signedIn();
		// Way 0 needs an SMS handler. The next lines register a Facebook Messages activity for the
		// "fb" scheme so that way 1 has a target.
		EventsJobsTest.install(main, "sms");
		ComponentName messenger = new ComponentName("com.facebook.katana", "com.facebook.katana.Messages");
		IntentFilter fb = new IntentFilter();
		fb.addDataScheme("fb");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(messenger);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(messenger, fb);
		AportEvent tea = new ActionEventResponseParser().parseResponseText(EventsJobsTest.api("event.json", "event_name", "Tea",
				"event_notify", "perday", "contacts[0][name]", "Anna Petrova", "contacts[0][phone]", "+7 900 000-00-05",
				"contacts[0][source]", "facebook", "contacts[0][socialNetworkId]", "100000000000011"));
		// With no members list, way 0 still reaches the event's contact and puts the phone number
		// in the "address" extra.
		tea.setMembers(null); // an answer without the members list
		assertEquals("+7 900 000-00-05", congratulate(main, tea, 0).getStringExtra("address"));

		Contact boris = new Contact();
		boris.setSource("facebook");
		boris.setSocialNetworkId("100000000000012");
		ContactList members = new ContactList();
		members.setCount(1);
		members.addItem(boris);
		tea.setMembers(members);
		assertEquals(Uri.parse("fb://messaging/100000000000012"), congratulate(main, tea, 1).getData());
	}
}
