/*
 * Supplies the contact dialog's data from the application's shared data object, address book
 * contacts and social network friends, and watches ContactsContract.Data for changes.
 * eventContacts holds contacts already bound. setBindingContacts marks every list member found in
 * eventContacts and puts it into selectedContacts under the key a row click would use, so these
 * rows start checked and are passed to the binder unless unchecked.
 */
package com.talrabex.price.dialogs;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.AdapterView;

import com.talrabex.price.AportApplication;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.util.AdressBookUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactListDialog extends AbstractContactListDialog implements AdapterView.OnItemClickListener {
  /**
   * May be null, in which case setBindingContacts marks nothing.
   */
  protected List<Contact> eventContacts = new ArrayList<Contact>();

  public ContactListDialog(Context context, ContactBinder contactBinder, List<Contact> eventContacts) {
    super(context, contactBinder);
    this.eventContacts = eventContacts;
  }

  @Override
  protected List<Contact> getSocialNetworkData() {
    return ((AportApplication) activity.getApplication()).getData().socialNetworkFriends;
  }

  @Override
  protected Uri getUriForObserver() {
    return ContactsContract.Data.CONTENT_URI;
  }

  public void loadAddressBookData() {
    // Reads the device contacts again and stores the result in both the shared data and the field;
    // this runs on the ContactAsyncTask background thread.
    listAddressBook = AportApplication.getInstance().getData().contactAdressBook = AdressBookUtil
        .getContactList(getContext());
    setBindingContacts(listAddressBook, true);
  }

  /**
   * Общий список контактов адресной книги и соц. сетей
   */
  protected void setContactsLists() {
    // Uses the lists already held in shared data without reading the device again.
    listAddressBook = AportApplication.getInstance().getData().contactAdressBook;
    listSocialNetwork = AportApplication.getInstance().getData().socialNetworkFriends;
    setBindingContacts(listAddressBook, true);
    setBindingContacts(listSocialNetwork, false);
  }

  /**
   * Matching uses Contact.equals through contains, and position counts every contact so it equals
   * the row index; for example, a match at index 2 is stored under the tab title plus "2".
   */
  protected void setBindingContacts(List<Contact> contacts, boolean adreesBook) {
    int position = 0;
    if (eventContacts != null) {
      for (Contact contact : contacts) {
        if (eventContacts.contains(contact)) {
          contact.setBinding(true);
          selectedContacts.put(getBindKey(position, true, adreesBook), contact);
        }
        position++;
      }
    }
  }

  @Override
  protected List<Contact> getEventBindContact() {
    return eventContacts;
  }
}
