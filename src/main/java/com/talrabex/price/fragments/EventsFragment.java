/*
 * Runs one screen that creates, edits, imports or deletes a single event. Every form control
 * writes into the one AportEvent held in event, and date and time edits pass through the shared
 * calendar before being stored as milliseconds. The ready menu item validates the form and sends
 * an add or modify request through the service helper; onSucceed then updates the application's
 * event sets and opens the calendar screen, while onError restores the form. A save made before
 * the user has account info waits for the auth dialog and is retried in onResume, and
 * currentAction lets runActionAfterRelogin replay the last request.
 */
package com.talrabex.price.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.adapters.ContactAdapter;
import com.talrabex.price.dao.AportEvent;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.dao.ContactList;
import com.talrabex.price.dialogs.AbstractContactListDialog;
import com.talrabex.price.util.KeyboardUtils;
import com.talrabex.price.util.ui.DialogsUtil;
import com.talrabex.price.view.ValueButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class EventsFragment extends OnlyAuthorizedAbstractFragment<AportEvent> implements View.OnClickListener,
		AbstractContactListDialog.ContactBinder {

	/**
	 * Patterns use the default locale; DATE_FORMAT gives a weekday, day and short month, and
	 * DATE_FORMAT_YEAR adds the four-digit year.
	 */
	public final String TIME_FORMAT = "HH:mm";
	public final String DATE_FORMAT = "E, d MMM";
	public final String DATE_FORMAT_YEAR = "E, d MMM yyyy";
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
	private final SimpleDateFormat dateFormatYr = new SimpleDateFormat(DATE_FORMAT_YEAR);
	private final SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);

	/**
	 * Set when a save had to wait for the auth dialog, so onResume retries that save once and then
	 * clears the flag.
	 */
	private boolean neededToLoginBeforeSave;

	/**
	 * Holds the date and time being edited; both pickers change it and then copy its millisecond
	 * value into event.
	 */
	private Calendar calendar;

	private ValueButton selectDate;
	private ValueButton selectTime;
	private ValueButton privacyBtn;
	private ValueButton remainderBtn;
	private ValueButton repeatAtBtn;
	private ValueButton participantsBtn;
	private Button linkToContact;
	private Button deleteEvent;

	private ScrollView content;
	private TextView connectTextView;
	private TextView btnNewEvent;
	private TextView btnImportEvent;

	private TextView nameEditText;

	private AportEvent event;

	private TimePickerDialog timePickerDialog;
	private DatePickerDialog datePickerDialog;

	/**
	 * Remembers which request was sent last so runActionAfterRelogin can repeat it.
	 */
	private EVENT_ACTION currentAction;

	private enum EVENT_ACTION {
		add, edit, remove;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutFragmentResources() {
		return R.layout.fragment_event;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_bar_event_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_bar_ready:
			// The keyboard is hidden before saving, and the item is passed on so the save can
			// disable it while the request runs.
			KeyboardUtils.hideKeyboard(getActivity(), nameEditText);
			saveEventSettingsAction(item);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The form menu mode is set and the sidebar closed on every resume, not only the first.
		getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.EVENT_FRAGMENT);
		getAportActivity().closSideBar();
		// Retries without a menu item, so nothing is disabled in this path.
		if (neededToLoginBeforeSave) {
			saveEventSettingsAction(null);
			neededToLoginBeforeSave = false;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		setHasOptionsMenu(true);
		// Must be created before setEventInfo, which reads the stored date into it.
		calendar = Calendar.getInstance();
		getAportActivity().getSupportActionBar().setTitle(getResources().getString(R.string.side_bar_item_event));
		if (args != null) {
			event = (AportEvent) getArguments().getSerializable(EVENT);
			// Arriving with EVENTS_BACKSTACK true turns the drawer indicator off; without
			// arguments it stays on.
			getAportActivity().setDrawerToogleIndicatorEnabled(!args.getBoolean(EVENTS_BACKSTACK));
		} else {
			getAportActivity().setDrawerToogleIndicatorEnabled(true);
		}

		content = (ScrollView) view.findViewById(R.id.content);

		selectDate = (ValueButton) view.findViewById(R.id.selectDate);
		selectTime = (ValueButton) view.findViewById(R.id.selectTime);
		privacyBtn = (ValueButton) view.findViewById(R.id.privacyBtn);
		remainderBtn = (ValueButton) view.findViewById(R.id.remainderBtn);
		repeatAtBtn = (ValueButton) view.findViewById(R.id.repeatAtBtn);
		participantsBtn = (ValueButton) view.findViewById(R.id.participantsBtn);
		linkToContact = (Button) view.findViewById(R.id.linkToContact);
		deleteEvent = (Button) view.findViewById(R.id.deleteEvent);
		connectTextView = (TextView) view.findViewById(R.id.fr_event_internet_change_text);
		btnNewEvent = (TextView) view.findViewById(R.id.fr_event_new_events);
		btnImportEvent = (TextView) view.findViewById(R.id.fr_event_import_events);
		nameEditText = (TextView) view.findViewById(R.id.nameEditText);
		// Overridden by the selectTab(0) call at the end of this method, which leaves the
		// new-event tab highlighted.
		btnImportEvent.setSelected(true);

		privacyBtn.setOnClickListener(this);
		btnNewEvent.setOnClickListener(this);
		selectDate.setOnClickListener(this);
		selectTime.setOnClickListener(this);
		btnImportEvent.setOnClickListener(this);
		remainderBtn.setOnClickListener(this);
		repeatAtBtn.setOnClickListener(this);
		participantsBtn.setOnClickListener(this);
		linkToContact.setOnClickListener(this);
		deleteEvent.setOnClickListener(this);

		// An event passed in the arguments fills the form and keeps delete available; otherwise a
		// blank event is used and the delete button is hidden.
		if (event != null) {
			setEventInfo();
			deleteEvent.setEnabled(true);
		} else {
			event = new AportEvent();
			deleteEvent.setVisibility(View.GONE);
		}
		selectTab(0);
	}

	private void setEventInfo() {
		// Loads the event's stored values into the calendar, the date and time buttons, the name
		// field, the three choice buttons and the participants button.
		event.bindAll();
		calendar.setTimeInMillis(event.getDate());
		refreshDateView(calendar.getTime());
		refreshTimeView(calendar.getTime());
		nameEditText.setText(event.getName());
		setEventInfo(event.getNotify(), remainderBtn, AportEvent.Notify.getId(event.getNotify()));
		setEventInfo(event.getRepeat(), repeatAtBtn, AportEvent.Repeat.getId(event.getRepeat()));
		setEventInfo(event.getPrivacy(), privacyBtn, AportEvent.Privacy.getId(event.getPrivacy()));
		setParticipants();
	}
	
	/**
	 * An empty or null value leaves the button's current text unchanged, so unset fields show
	 * their default label.
	 */
	private void setEventInfo(String value, ValueButton button, int displayValueId) {
		if (!TextUtils.isEmpty(value)) {
			button.setValue(getString(displayValueId));
		}
	}

	@Override
	public void runActionChangeStatusInternet(final boolean conn) {
		if (conn) {
			connectTextView.setVisibility(View.GONE);
		} else {
			connectTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tab 0 only changes the highlight; tab 1 also opens the birthday import dialog each time it
	 * is chosen.
	 */
	private void selectTab(int id) {
		switch (id) {
		case 0:
			btnNewEvent.setSelected(true);
			btnImportEvent.setSelected(false);
			break;
		case 1:
			btnImportEvent.setSelected(true);
			btnNewEvent.setSelected(false);
			importEventAction();
			break;
		default:
			break;
		}
	}

	private void importEventAction() {
		getAportActivity().callBirthdayListDialog(new AbstractContactListDialog.ContactBinder() {
			@Override
			public void onBind(final Collection<Contact> contacts) {
				// Only the first contact returned sets the name, date and yearly repeat, but
				// onBind still adds every returned contact as a participant; setEventInfo runs
				// last so the form shows the imported values.
				if (contacts.iterator().hasNext()) {
					Contact c = contacts.iterator().next();
					event.setName(String.format(getString(R.string.event_birthday_title), c.getName()));
					event.setDate(c.getBirthdayDate());
					event.setRepeat(AportEvent.Repeat.YEAR.getName());
					EventsFragment.this.onBind(contacts);
					setEventInfo();
				}

			}
		}, event.getContacts().getItems());
	}

	private void saveEventSettingsAction(MenuItem item) {
		event.setName(nameEditText.getText().toString());
		// Checks run in order name, date, notify, and only the first missing field is reported; a
		// date of 0 counts as unset.
		if (TextUtils.isEmpty(event.getName())) {
			Toast.makeText(getActivity(), R.string.event_name_missed, Toast.LENGTH_LONG).show();
		} else if (event.getDate() == 0) {
			Toast.makeText(getActivity(), R.string.event_date_missed, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(event.getNotify())) {
			Toast.makeText(getActivity(), R.string.event_notify_missed, Toast.LENGTH_LONG).show();
		} else {
			if (AportUser.getCurrent(getActivity()).isContainInfo()) {
				// Disabling the menu item blocks a second submit while the request runs; onError
				// rebuilds the menu, so the item is enabled again.
				if (item != null) {
					item.setEnabled(false);
				}
				// An id of 0 marks an event not yet stored, so it is added; any other id is
				// modified.
				if (event.getId() != 0) {
					setProgressText(R.string.event_modify_progress);
					currentAction = EVENT_ACTION.edit;
					getServiceHelper().modifyEvent(event, this);
				} else {
					currentAction = EVENT_ACTION.add;
					getServiceHelper().addEvent(event, this);
				}
				startAnimation(content);
			} else {
				// Nothing is sent; onResume repeats the save after the auth dialog.
				neededToLoginBeforeSave = true;
				getAportActivity().startAuthDialog();
			}
		}
	}

	private void linkToContactAction() {
		// The dialog reports its choice back through onBind.
		getAportActivity().callContactListDialog(this, event.getContacts().getItems());
	}

	private void deleteAction() {
		// The delete request is sent only after the user confirms; the response arrives in
		// onSucceed or onError.
		DialogsUtil.getAportStructure(getActivity(), R.string.event_delete_confirmation, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startAnimation(content);
				setProgressText(R.string.event_delete_progress);
				currentAction = EVENT_ACTION.remove;
				getServiceHelper().deleteEvent(event, EventsFragment.this);

			}
		}).show();

	}

	/**
	 * A value of -1 means the picker has not been opened yet.
	 */
	private int day = -1;
	private int month = -1;
	private int year = -1;
	private int hour = -1;
	private int minute = -1;

	private void selectDatePicker() {
		// On first opening, the date fields are seeded from calendar, which holds the loaded
		// event's date or the current date.
		if (day < 0) {
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
		if (month < 0) {
			month = calendar.get(Calendar.MONTH);
		}
		if (year < 0) {
			year = calendar.get(Calendar.YEAR);
		}
		// The dialog is built once, so its starting values come from the first opening; later
		// openings reuse the same dialog.
		if (datePickerDialog == null) {
			datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Inside this listener the month and day used below are the fields just
					// assigned; DatePicker months start at 0, which matches Calendar.MONTH, so the
					// third month arrives as 2.
					EventsFragment.this.year = year;
					EventsFragment.this.month = monthOfYear;
					EventsFragment.this.day = dayOfMonth;
					EventsFragment.this.calendar.set(Calendar.YEAR, year);
					EventsFragment.this.calendar.set(Calendar.MONTH, month);
					EventsFragment.this.calendar.set(Calendar.DATE, day);
					refreshDateView(EventsFragment.this.calendar.getTime());
					event.setDate(EventsFragment.this.calendar.getTime().getTime());
				}
			}, year, month, day);
		}
		datePickerDialog.show();

	}

	private void selectTimePicker() {
		// Unlike the date picker, the time fields are seeded from the current clock rather than
		// from calendar.
		if (hour < 0) {
			hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		}
		if (minute < 0) {
			minute = Calendar.getInstance().get(Calendar.MINUTE);
		}
		if (timePickerDialog == null) {
			timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					EventsFragment.this.hour = hourOfDay;
					EventsFragment.this.minute = minute;
					// hour is the field just assigned, while minute is the listener parameter;
					// only hour and minute change, so the chosen date stays as it was.
					EventsFragment.this.calendar.set(Calendar.HOUR_OF_DAY, hour);
					EventsFragment.this.calendar.set(Calendar.MINUTE, minute);
					refreshTimeView(EventsFragment.this.calendar.getTime());
					event.setDate(EventsFragment.this.calendar.getTime().getTime());
				}
			}, hour, minute, true);

		}
		timePickerDialog.show();

	}

	private void refreshDateView(Date date) {
		final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		String dateStr;
		// Compares with the year field rather than the shown date; while the date picker is unused
		// that field is -1, so the year is printed, and after a pick in the current year it is
		// left out.
		if (currentYear != year) {
			dateStr = dateFormatYr.format(date);
		} else {
			dateStr = dateFormat.format(date);
		}
		selectDate.setValue(dateStr);
	}

	private void refreshTimeView(Date time) {
		selectTime.setValue(timeFormat.format(time));
	}

	@Override
	public void onClick(View v) {
		// Every click hides the keyboard first, so the name field loses its keyboard before any
		// dialog opens.
		KeyboardUtils.hideKeyboard(getActivity(), nameEditText);
		switch (v.getId()) {
		case R.id.fr_event_new_events:
			selectTab(0);
			break;
		case R.id.fr_event_import_events:
			selectTab(1);
			break;
		case R.id.selectDate:
			selectDatePicker();
			break;
		case R.id.selectTime:
			selectTimePicker();
			break;
		case R.id.remainderBtn:
			selectReminder();
			break;
		case R.id.repeatAtBtn:
			selectRepeat();
			break;
		case R.id.privacyBtn:
			selectPrivacy();
			break;
		case R.id.participantsBtn:
			// With no participants the contact picker opens; otherwise the list of current
			// participants is shown for toggling.
			if (event.getContacts().getCount() == 0) {
				linkToContactAction();
			} else {
				showParticipants();
			}
			break;
		case R.id.linkToContact:
			linkToContactAction();
			break;
		case R.id.deleteEvent:
			deleteAction();
			break;
		default:
			break;

		}
	}

	private void showParticipants() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		builderSingle.setTitle(R.string.event_participants_text);
		final ContactAdapter contactAdapter = new ContactAdapter(getActivity());
		contactAdapter.setItems(event.getContacts().getItems());
		builderSingle.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builderSingle.setPositiveButton(R.string.apply_hint, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setParticipants();
				dialog.dismiss();
			}
		});
		// No item listener is given here; the one set on the list view below toggles the row
		// instead of closing the dialog.
		builderSingle.setAdapter(contactAdapter, null);
		AlertDialog dialog = builderSingle.create();
		// Must be called after create, which builds the list view.
		ListView listView = dialog.getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The binding flag changes on the event's own contact objects at once, so Cancel
				// does not undo toggles; only Apply refreshes the button text.
				boolean binding = event.getContacts().getItems().get(position).isBinding();
				event.getContacts().getItems().get(position).setBinding(!binding);
				contactAdapter.notifyDataSetChanged();

			}
		});
		dialog.show();
	}

	private void selectPrivacy() {
		buildDialog(R.string.event_privacy, AportEvent.Privacy.getIds(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The id and name arrays share indexes, so which picks the label shown and the
				// value stored for the same choice.
				privacyBtn.setValue(getString(AportEvent.Privacy.getIds()[which]));
				event.setPrivacy(AportEvent.Privacy.getNames()[which]);
			}
		});
	}

	private void selectRepeat() {
		buildDialog(R.string.event_repeat_text, AportEvent.Repeat.getIds(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				repeatAtBtn.setValue(getString(AportEvent.Repeat.getIds()[which]));
				event.setRepeat(AportEvent.Repeat.getNames()[which]);
			}
		});
	}

	private void selectReminder() {
		buildDialog(R.string.event_remaind_text, AportEvent.Notify.getIds(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				remainderBtn.setValue(getString(AportEvent.Notify.getIds()[which]));
				event.setNotify(AportEvent.Notify.getNames()[which]);
			}
		});
	}

	/**
	 * Shows a single-choice list built from string resource ids; picking a row passes its index to
	 * onClickListener and closes the dialog.
	 */
	private void buildDialog(int titleId, int[] ids, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		builderSingle.setTitle(titleId);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.select_dialog_singlechoice);
		for (int i = 0; i < ids.length; i++) {
			arrayAdapter.add(getString(ids[i]));
		}
		builderSingle.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builderSingle.setAdapter(arrayAdapter, onClickListener);
		builderSingle.show();
	}

	@Override
	public void onBind(Collection<Contact> contacts) {
		// Replaces the event's participant list; every contact is marked bound, and the count
		// equals the number of contacts passed in.
		ContactList list = new ContactList();
		list.setCount(contacts.size());
		for (Iterator<Contact> i = contacts.iterator(); i.hasNext();) {
			Contact contact = i.next();
			contact.setBinding(true);
			list.addItem(contact);
		}
		event.setContacts(list);
		setParticipants();
	}

	private void setParticipants() {
		event.checkContacts();
		String contactName = "";
		// Joins the names of bound contacts with ", ": bound contacts A and B give "A, B", and
		// with none bound the button text is empty.
		for (Contact c : event.getContacts().getItems()) {
			if (c.isBinding()) {
				if (!TextUtils.isEmpty(contactName)) {
					contactName += ", ";
				}
				contactName += c.getName();
			}
		}
		participantsBtn.setValue(contactName);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing the screen clears the binding flag on every contact in the two application-wide
		// contact lists.
		unbindAllContact();
	}

	public void unbindAllContact() {
		unbindContacts(AportApplication.getInstance().getData().contactAdressBook);
		unbindContacts(AportApplication.getInstance().getData().socialNetworkFriends);
	}

	public void unbindContacts(List<Contact> contacts) {
		for (Contact contact : contacts) {
			contact.setBinding(false);
		}
	}
	

	@Override
	public void onError(int errorCode, String errorMessage) {
		super.onError(errorCode, errorMessage);
		// An answer that comes after the fragment is detached is dropped.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stopAnimation(content);
				getAportActivity().supportInvalidateOptionsMenu();
			}
		});
	}

	@Override
	public void onSucceed(final AportEvent event) {

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A non-zero id means the form held a stored event (edit or delete), so that old
				// instance is removed before any new copy is added; an edited copy has the same id,
				// so the sets, which match events by id, would keep the old one otherwise.
				if (EventsFragment.this.event.getId() != 0) {
					// Removal uses the form's own event, not the returned one, since the returned
					// object may differ.
					AportApplication.getInstance().getData().allEvents.remove(EventsFragment.this.event);
					AportApplication.getInstance().getData().userEvents.remove(EventsFragment.this.event);
				}
				if (event != null) {
					// The returned event is added only when allEvents already holds entries; when
					// that set is empty nothing is added.
					if(!AportApplication.getInstance().getData().allEvents.isEmpty()) {
						AportApplication.getInstance().getData().allEvents.add(event);
						AportApplication.getInstance().getData().userEvents.add(event);
					}
				}
				stopAnimation(content);
				// The screen is replaced by the calendar after any successful add, edit or delete.
				goToAllEvents();
			}
		});

	}

	@Override
	protected int getProgressStringId() {
		return R.string.event_add_progress;
	}

	private void goToAllEvents() {
		Bundle args = new Bundle();
		// The flag goes to the calendar screen so it knows it was opened from this form.
		args.putBoolean(EVENTS_BACKSTACK, true);
		CalendarFragment fr = new CalendarFragment();
		fr.setArguments(args);
		getAportActivity().replaceFragment(fr, true);
	}

	@Override
	protected void runActionAfterRelogin() {
		// Add and edit both rerun the full save with its validation; remove shows the confirmation
		// dialog again rather than deleting directly.
		switch (currentAction) {
		case add:
			saveEventSettingsAction(null);
			break;
		case edit:
			saveEventSettingsAction(null);
			break;
		case remove:
			deleteAction();
			break;
		default:
			break;
		}

	}

}
