/*
 * Shows a contact picker limited to contacts whose birthday value is not 0, drawn from the address
 * book and from social-network friends kept in the application's shared data. Opening reads the
 * address book again into that shared data, filters both sources and binds each list, with the
 * address-book list marked true and the social list marked false. Each pick first unbinds every
 * contact in both lists before the parent handles it. When nothing is available, the import button
 * opens the events screen instead and the dialog closes.
 */
package com.talrabex.price.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.fragments.EventsFragment;
import com.talrabex.price.util.AdressBookUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImportBirthdayListDialog extends ContactListDialog{


	public ImportBirthdayListDialog(Context context,ContactBinder binder, List<Contact> contacts) {
		super(context, binder, contacts);
	}
	
	@Override
	protected List<Contact> getSocialNetworkData(){
		return getListWithBirthday(AportApplication.getInstance().getData().socialNetworkFriends);
	}
	
	@Override
	public void loadAddressBookData(){
		// The fresh address book replaces the shared copy before filtering, so other screens
		// reading contactAdressBook get the new list too.
		AportApplication.getInstance().getData().contactAdressBook = AdressBookUtil.getContactList(getContext());
		listAddressBook = getListWithBirthday(AportApplication.getInstance().getData().contactAdressBook);
		setBindingContacts(listAddressBook, true);
	}
	
	@Override
	public void addSocialNetworkData() {
		List<Contact> contacts = getSocialNetworkData();
		// An empty filtered result leaves the current social list as it is instead of clearing it.
		if (contacts.size() > 0) {
			listSocialNetwork.clear();
			listSocialNetwork.addAll(contacts);
		}
	}
	
	protected List<Contact> getListWithBirthday(List<Contact> contacts){
		List<Contact> socialNetworkFriendsWithBirthday = new ArrayList<Contact>();
		for(Contact contact : contacts){
			// A birthday of 0 counts as no birthday: from three contacts with values 0, 0 and a
			// real date, only the third is kept.
			if(contact.getBirthdayDate() != 0){
				socialNetworkFriendsWithBirthday.add(contact);
			}
		}
		return socialNetworkFriendsWithBirthday;
	}
	
	@Override
	protected void setContactsLists(){
		listAddressBook = getListWithBirthday(AportApplication.getInstance().getData().contactAdressBook);
		listSocialNetwork = getListWithBirthday(AportApplication.getInstance().getData().socialNetworkFriends);
		setBindingContacts(listAddressBook, true);
		setBindingContacts(listSocialNetwork, false);
	}
	
	@Override
	protected void setLayoutForEmpty(int messageId) {
		super.setLayoutForEmpty(messageId);
		progressTextErrorContact.setText(R.string.text_birthday_list_empty);
		btnImportContact.setText(R.string.text_title_add_event);
		btnImportContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addNewEvents();
				
			}
		});
	}
	
	private void addNewEvents() {
		Bundle args = new Bundle();
		args.putBoolean(EventsFragment.EVENTS_BACKSTACK, true);
		EventsFragment fr = new EventsFragment();
		fr.setArguments(args);
		// The dismiss comes after the fragment swap so the dialog does not stay on top of the
		// events screen.
		activity.replaceFragment(fr, true);
		this.dismiss();
	}

	@Override
	public void onItemSelected(int position, boolean checked) {
		// clear the previous selection so that only one contact stays selected
		unbindAllContact(listAddressBook);
		unbindAllContact(listSocialNetwork);
		adapterContact.notifyDataSetChanged();
		// A new empty map replaces the selection, so the parent call starts from no earlier pick.
		selectedContacts = new HashMap<String,  Contact>();
		super.onItemSelected(position, checked);
	}

}
