/*
 * Shows calendar events in an expandable list with a "today" group and a "nearest events" group. A
 * toggle switches between all events and the user's own events, and both are held as shared sets
 * in the application data. Events are loaded in pages of 20 through the service helper. Each
 * GetEventCallback adds its results on the UI thread to the set for the mode it started in,
 * rebuilds the list, and asks for the next page while that set's size is an exact multiple of 20.
 * Loading needs a logged-in user; otherwise the auth dialog opens, except while returning from the
 * birthday import. Import fills in a yearly birthday event from the chosen contacts and opens
 * EventsFragment.
 */
package com.talrabex.price.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.adapters.CalendarAdapter;
import com.talrabex.price.dao.AportEvent;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.dao.ContactList;
import com.talrabex.price.dialogs.AbstractContactListDialog;
import com.talrabex.price.service.AcquireResponceCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class CalendarFragment extends OnlyAuthorizedAbstractFragment<List<AportEvent>> implements AbstractContactListDialog.ContactBinder,
									ExpandableListView.OnChildClickListener {

	private CalendarAdapter adapter;
	private LinearLayout noCalendarLL;
	private TextView btnAllEvent;
	private TextView btnMyEvent;
	private boolean loadOnlyMyEvents;
	/**
	 * The next page number comes only from the set size, so another page is requested only when
	 * the size is an exact multiple of this value.
	 */
	private final int EVENTS_PER_PAGE = 20;
	/**
	 * After setAdapter or a toggle click this points at one of the shared sets, so adding to it
	 * changes the application data directly.
	 */
	private HashSet<AportEvent> events = new HashSet<AportEvent>();
	private List<String> groupNames = new ArrayList<String>();
	private ExpandableListView calendarList;
	private TextView connectTextView;
	/**
	 * True while the birthday import dialog is open, so a resume in that time does not open the
	 * auth dialog. onBind clears it.
	 */
	private boolean ignoreResume;

	@Override
	public int getLayoutFragmentResources() {
		return R.layout.fragment_calendar;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before the view exists from the still-empty initial set, so no group is formed and
		// no string lookup through getActivity is made.
		adapter = new CalendarAdapter(getActivity(), formEventList(), groupNames);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// No super call, so the base class's menu clearing is skipped and only the add action is
		// inflated.
		inflater.inflate(R.menu.action_bar_calendar_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_bar_add){
			addNewEvents(null);
		}
		// Returns true for every item, even ones other than the add action.
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.CALENDAR_FRAGMENT);
		// Passes ignoreResume so that coming back from the import dialog without a login does not
		// start the auth dialog.
		checkLoginAndLoad(ignoreResume);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getAportActivity().getSupportActionBar().setTitle(getResources().getString(R.string.side_bar_item_calendar));
		setHasOptionsMenu(true);
		getAportActivity().setDrawerToogleIndicatorEnabled(true);
		btnAllEvent = (TextView)view.findViewById(R.id.all_events);
		btnAllEvent.setSelected(true);
		btnAllEvent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadOnlyMyEvents = false;
				events = AportApplication.getInstance().getData().allEvents;
				btnAllEvent.setSelected(true);
				btnMyEvent.setSelected(false);
				checkLoginAndLoad(false);
			}
		});
		btnMyEvent = (TextView)view.findViewById(R.id.my_events);
		btnMyEvent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadOnlyMyEvents = true;
				events = AportApplication.getInstance().getData().userEvents;
				btnAllEvent.setSelected(false);
				btnMyEvent.setSelected(true);
				checkLoginAndLoad(false);
			}
		});
		TextView btnAddEvent = (TextView)view.findViewById(R.id.add_event);
		btnAddEvent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addNewEvents(null);
			}
		});
		TextView btnImport = (TextView)view.findViewById(R.id.import_event);
		btnImport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				importEventAction();
			}
		});
		
		noCalendarLL = (LinearLayout)view.findViewById(R.id.fragment_no_calendar);
		calendarList = (ExpandableListView)view.findViewById(R.id.calendar_list);
		connectTextView = (TextView)view.findViewById(R.id.no_internet_change_text);
		setAdapter();
	}

	private void checkLoginAndLoad(boolean ignoreResume){
		// Without stored user info nothing loads. The auth dialog opens unless the caller asked to
		// skip it.
		if(AportUser.getCurrent(getActivity()).isContainInfo()){
			setAdapter();
			loadNewPage();
		} else if(!ignoreResume){
			getAportActivity().startAuthDialog();
		}
	}
	
	@Override
	protected int getProgressStringId() {
		return R.string.calendar_get_progress;
	}
	
	@Override
	protected void runActionAfterRelogin() {
	}

	/* (non-Javadoc)
	 * @see com.talrabex.price.service.AcquireResponceCallback#onError(int, java.lang.String)
	 */
	@Override
	public void onError(int errorCode, String errorMessage) {
		super.onError(errorCode, errorMessage);
		stopRequestAnimation();
	}

	/* (non-Javadoc)
	 * @see com.talrabex.price.service.AcquireResponceCallback#onSucceed(java.lang.Object)
	 */
	@Override
	public void onSucceed(List<AportEvent> result) {
	}
	
	private void stopRequestAnimation(){
		if (events.isEmpty()){
			stopAnimation(noCalendarLL);
		}else {
			stopAnimation();
		}
	}
	
	private void addEvents(HashSet<AportEvent> sharedEvents, List<AportEvent> result) {
		for (AportEvent event : result){
			if (!sharedEvents.contains(event)){
				sharedEvents.add(event);
			}
		}
	}

	public void loadNewPage(){
		Log.e(" " + events.size(), loadOnlyMyEvents + " ");
		int page = 1;
		// Worked cases: size 0 shows the loading animation and asks for page 1; size 40 asks for
		// page 40/20+1 = 3; size 35 asks for nothing, because the last page was partial.
		if(events.size() == 0){
			startAnimation(noCalendarLL);
			chooseLoadMethod(page);
		} else if (events.size() > 0 && events.size() % EVENTS_PER_PAGE == 0) {
			page = events.size() / EVENTS_PER_PAGE + 1;
			if (page != 1){
				chooseLoadMethod(page);
			}
		}
	}
	
	private void chooseLoadMethod(int page){
		if (loadOnlyMyEvents) {
			// The callback keeps the mode that was current when the request was made, so switching
			// tabs mid-request still merges into the right set.
			getServiceHelper().getMyEvent(page, new GetEventCallback(true));
		} else {
			getServiceHelper().getAllEvent(page, new GetEventCallback(false));
		}
	}

	private class GetEventCallback implements AcquireResponceCallback<List<AportEvent>>{
		
		private final boolean startedloadOnlyMyEvents;
		
		public GetEventCallback(boolean startedloadOnlyMyEvents) {
			this.startedloadOnlyMyEvents = startedloadOnlyMyEvents; 
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			// Calls the base class's handler, not the fragment's own onError, so the animation is
			// stopped here as well.
			CalendarFragment.super.onError(errorCode, errorMessage);
			stopRequestAnimation();
		}

		@Override
		public void onSucceed(final List<AportEvent> result) {
			// If the fragment is no longer attached, the page is dropped and no further page is
			// chained.
			if (getActivity() != null){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(startedloadOnlyMyEvents){
							// Merging happens on the UI thread, so the shared sets and the adapter
							// are only changed from that one thread.
							addEvents(AportApplication.getInstance().getData().userEvents, result);
						}else{
							addEvents(AportApplication.getInstance().getData().allEvents, result);
						}
						setAdapter();
						stopRequestAnimation();
						// An empty page ends the chain of page requests.
						if(result != null && !result.isEmpty()){
							loadNewPageCallBack();
						}
					}
				});
			}
		}
		
		public void loadNewPageCallBack(){
			// The next page follows the set of this callback's mode, not the one shown now.
			HashSet<AportEvent> events = startedloadOnlyMyEvents ? AportApplication.getInstance().getData().userEvents
					: AportApplication.getInstance().getData().allEvents;
			if (events.size() > 0 && events.size() % EVENTS_PER_PAGE == 0) {
				int page = events.size() / EVENTS_PER_PAGE + 1;
				if (page != 1){
					chooseLoadMethodCallBack(page);
				}
			}
		}
		
		private void chooseLoadMethodCallBack(int page){
			if (startedloadOnlyMyEvents) {
				// Passing this same callback keeps every chained page in the mode the chain
				// started with.
				getServiceHelper().getMyEvent(page, this);
			} else {
				getServiceHelper().getAllEvent(page, this);
			}
		}
		
	}
	
	@Override
	public void runActionChangeStatusInternet(boolean connect) {
		// Hides the offline notice when connected and shows it otherwise.
		if (connect){
			connectTextView.setVisibility(View.GONE);
		}else{
			connectTextView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBind(Collection<Contact> items) {
	}
	
	private void setAdapter(){
		if (loadOnlyMyEvents){
			// The event reference is taken from the current mode again on each rebuild, so it
			// always follows the shared set for that mode.
			events = AportApplication.getInstance().getData().userEvents;
		}else{
			events = AportApplication.getInstance().getData().allEvents;
		}
		List<List<AportEvent>> allEvents = formEventList();
		adapter.setGroupNames(groupNames);
		adapter.setEvents(allEvents);
		adapter.notifyDataSetChanged();
		calendarList.setAdapter(adapter);
		calendarList.setOnChildClickListener(this);
		// Switches between the empty view and the list depending on whether any group exists, then
		// expands every group.
		checkCalendar();
	}
	
	private void checkCalendar(){
		if (adapter.getGroupCount() > 0){
			noCalendarLL.setVisibility(View.GONE);
			calendarList.setVisibility(View.VISIBLE);
		}else{
			noCalendarLL.setVisibility(View.VISIBLE);
			calendarList.setVisibility(View.GONE);
		}
		expandGroups();
	}
	
	private void expandGroups(){
		for (int i = 0; i < adapter.getGroupCount(); i++){
			calendarList.expandGroup(i);
		}
	}
	
	private void addEventList (List<List<AportEvent>> allEvents, List<AportEvent> events, int stringId){
		// Sorts the list in place by date, earliest first.
		Collections.sort(events, new Comparator<AportEvent>() {
			@Override
			public int compare(AportEvent lhs, AportEvent rhs) {
				return Long.compare(lhs.getDate(), rhs.getDate());
			}
		});
		// An empty list adds neither a group nor a name, which keeps groupNames and the event
		// lists aligned by index.
		if (events.size() > 0){
			allEvents.add(events);
			groupNames.add(getActivity().getString(stringId));
		}
	}
	
	private List<List<AportEvent>> formEventList(){
		Date now = new Date();
		List<List<AportEvent>> allEvents = new ArrayList<List<AportEvent>>();
		List<AportEvent> todayEvents = new ArrayList<AportEvent>();
		List<AportEvent> otherEvents = new ArrayList<AportEvent>();
		for (AportEvent event : events){
			// An event goes to today when its date formats to the same string as now. The
			// exactness of this match depends on the pattern of CalendarAdapter.format.
			if (CalendarAdapter.format.format(now).equals(CalendarAdapter.format.format(new Date(event.getDate())))){
				todayEvents.add(event);
			}else {
				otherEvents.add(event);
			}
		}
		// A new list is made on every call. setAdapter passes this new reference to the adapter
		// through setGroupNames.
		groupNames = new ArrayList<String>();
		addEventList(allEvents, todayEvents, R.string.text_today);
		addEventList(allEvents, otherEvents, R.string.text_nearest_events);
		return allEvents;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		AportEvent event = (AportEvent) adapter.getChild(groupPosition, childPosition);
		CongratulateDialogFragment f = new CongratulateDialogFragment();
		Bundle b = new Bundle();
		b.putSerializable("extraEvent", event);
		f.setArguments(b);
		// The event's date string is used as the fragment tag.
		f.show(getAportActivity().getSupportFragmentManager(), String.valueOf(event.getDate()));
		return false;
	}
	
	private void importEventAction() {
		// Set before the dialog opens so the onResume that follows does not trigger the auth
		// dialog.
		ignoreResume = true;
		getAportActivity().callBirthdayListDialog(new AbstractContactListDialog.ContactBinder() {
			
			@Override
			public void onBind(Collection<Contact> items) {
				ignoreResume = false;
				// Only the first contact's name and birthday set the title and date, but every
				// selected contact is attached and marked bound.
				if(items.iterator().hasNext()){
					Contact c = items.iterator().next();
					AportEvent event = new AportEvent();
					event.setName(String.format(getString(R.string.event_birthday_title), c.getName()));
					event.setDate(c.getBirthdayDate());
					// Birthday events are given a yearly repeat.
					event.setRepeat(AportEvent.Repeat.YEAR.getName());
					ContactList list = new ContactList();
					list.setCount(items.size());
					for (Contact contact : items) {
						contact.setBinding(true);
						list.addItem(contact);
					}
					event.setContacts(list);
					addNewEvents(event);
				}
			}
		}, null);
	}
	
	private void addNewEvents(AportEvent event) {
		Bundle args = new Bundle();
		args.putBoolean(AbstractFragment.EVENTS_BACKSTACK, true);
		// For a plain add the event is null, so EventsFragment gets a null EVENT argument.
		args.putSerializable(AbstractFragment.EVENT, event);
		EventsFragment fr = new EventsFragment();
		fr.setArguments(args);
		getAportActivity().replaceFragment(fr, true);
	}
	
}
