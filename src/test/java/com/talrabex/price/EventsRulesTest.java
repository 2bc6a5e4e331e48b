package com.talrabex.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.dao.AportEvent;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.dialogs.ContactListDialog;
import com.talrabex.price.rest.parser.ActionEventResponseParser;
import com.talrabex.price.util.AdressBookUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** The rules the event jobs rest on: birthday formats and binding contacts that came back from the server. */
@RunWith(RobolectricTestRunner.class)
public class EventsRulesTest {

	@After
	public void endProcess() throws Exception {
		AppHost.end();
	}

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
		List<String> form = new ArrayList<String>(List.of("event_name", "Tea", "event_notify", "perday"));
		for (Map.Entry<String, String> e : ivan.getInfoMap().entrySet()) {
			form.add("contacts[0][" + e.getKey() + "]");
			form.add(e.getValue());
		}
		AportEvent stored = new ActionEventResponseParser().parseResponseText(EventsJobsTest.api("event.json", form.toArray(new String[0])));

		final List<Contact> bound = new ArrayList<Contact>();
		ContactListDialog dialog = new ContactListDialog(main, (Collection<Contact> contacts) -> bound.addAll(contacts),
				stored.getContacts().getItems());
		dialog.show();
		ListView rows = (ListView) dialog.findViewById(R.id.body_contact_list);
		AppHost.waitFor(() -> rows.getAdapter().getCount() == 3);
		AppHost.idle();
		assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.contact_book_checked)).isChecked());
		assertTrue(!((CheckBox) rows.getChildAt(1).findViewById(R.id.contact_book_checked)).isChecked());
		dialog.findViewById(R.id.dlg_contact_bind).performClick();
		assertEquals(List.of(ivan), bound);
	}
}
