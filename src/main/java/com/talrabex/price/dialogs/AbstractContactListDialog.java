/*
 * Shows a dialog with two tabs, address book contacts and social network friends, in one ListView
 * with a shared ContactAdapter, and collects checked rows in selectedContacts. onCreate registers
 * a content observer on the subclass's URI and then dispatches a change to it at once, so a
 * ContactAsyncTask reloads the address book through loadAddressBookData off the main thread and
 * refills the list if that tab is open. The adressBookOpen flag, set by the tab clicks, decides
 * which list onItemSelected, getBindKey and the import button act on. Bind dismisses the dialog
 * and then passes the selected contacts to the ContactBinder, and dismiss unregisters the
 * observer. Subclasses supply the lists, the observed URI and the contacts that start out
 * selected.
 */
package com.talrabex.price.dialogs;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.adapters.ContactAdapter;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.view.FontTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractContactListDialog extends Dialog implements AdapterView.OnItemClickListener {

  /**
   * Receives the values of selectedContacts when Bind is pressed, which happens after the dialog
   * is already dismissed.
   */
  public interface ContactBinder {
    void onBind(Collection<Contact> contacts);
  }

  protected ContactAdapter adapterContact;

  private FontTextView btnBind;

  private FontTextView btnCancel;

  protected TextView btnImportContact;

  private View contactView;

  private TextView dlgContactOnlyAdressBook, dlgContactOnlySocialNetwork;

  private ImageView imgFooterDivider;

  private ListView listContactView;

  /**
   * Subclasses may replace these references in setContactsLists or loadAddressBookData, so each
   * use reads the field again instead of keeping a copy.
   */
  protected List<Contact> listAddressBook = new ArrayList<Contact>(), listSocialNetwork = new ArrayList<Contact>();

  /**
   * Built with a Handler for the thread that constructs the dialog, so onChange is posted there;
   * it is registered in onCreate and unregistered in dismiss.
   */
  private final ContactChangeContentObserver contentObserver = new ContactChangeContentObserver(new Handler());

  private ImageView progressLoadContact;

  protected FontTextView progressTextErrorContact;

  /**
   * True while the address book tab is selected; row positions index into listAddressBook when
   * true and into listSocialNetwork when false.
   */
  protected boolean adressBookOpen = true;

  protected final AportMainActivity activity;
  private ContactBinder contactBinder;

  /**
   * Keys are a tab title followed by a row position, for example the address book title plus "3",
   * so the same row index in the two tabs gives different keys as long as the two titles differ.
   */
  protected Map<String, Contact> selectedContacts;

  public AbstractContactListDialog(Context context, ContactBinder contactBinder) {
    super(context);
    // The context must be an AportMainActivity, or this cast throws ClassCastException.
    this.activity = (AportMainActivity) context;
    this.contactBinder = contactBinder;
    selectedContacts = new HashMap<String, Contact>();
  }

  @Override
  public void dismiss() {
    super.dismiss();
    AportApplication.getInstance().getApplicationContext().getContentResolver()
        .unregisterContentObserver(contentObserver);
  }

  public abstract void loadAddressBookData();

  /**
   * Refills listSocialNetwork in place with what getSocialNetworkData returns, rather than
   * assigning a new list to the field.
   */
  public void addSocialNetworkData() {
    listSocialNetwork.clear();
    listSocialNetwork.addAll(getSocialNetworkData());
  }

  /**
   * Вызывает загрузку списка из соц сетей
   */
  public void notifySocialListGet() {
    addSocialNetworkData();
    // An empty list shows the empty message and the import button; otherwise both are hidden. In
    // either case the adapter switches to the social list, whichever tab is selected.
    if (listSocialNetwork.size() <= 0)
      setLayoutForEmpty(R.string.text_contact_import_social_network_list_empty);
    else {
      btnImportContact.setVisibility(View.GONE);
      progressTextErrorContact.setVisibility(View.GONE);
    }
    adapterContact.setItems(listSocialNetwork);
  }

  protected void onBindPressed() {
    contactBinder.onBind(selectedContacts.values());
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature must run before setContentView, or the window rejects it.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    setContentView(R.layout.dialog_contact_list);
    setCanceledOnTouchOutside(false);

    // Copies the current window attributes and then overrides only the size, so the dialog fills
    // the screen width and its height fits its content.
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(getWindow().getAttributes());
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    getWindow().setAttributes(lp);
    // Passing true also reports changes to URIs below the subclass's URI.
    AportApplication
        .getInstance()
        .getApplicationContext()
        .getContentResolver()
        .registerContentObserver(getUriForObserver(), true, contentObserver);

    contactView = findViewById(R.id.body_contact_people);
    listContactView = (ListView) contactView.findViewById(R.id.body_contact_list);
    listContactView.setOnItemClickListener(this);
    adapterContact = new ContactAdapter(getContext());
    // Checkbox toggles inside a row report through the same onItemSelected path as row clicks.
    adapterContact.setForceUpdateEventBindContact(new ContactAdapter.ForceUpdateEventBindContact() {
      @Override
      public void updateEventBindContact(int pos, boolean checked) {
        onItemSelected(pos, checked);
      }
    });
    listContactView.setAdapter(adapterContact);
    progressLoadContact = (ImageView) contactView.findViewById(R.id.body_contact_list_progress);
    progressTextErrorContact = (FontTextView) contactView.findViewById(R.id.body_contact_list_empty);

    View v = findViewById(R.id.dlg_contact_header_layout);
    dlgContactOnlyAdressBook = (TextView) v.findViewById(R.id.choose_element_only_first);
    dlgContactOnlyAdressBook.setText(R.string.text_adress_book_title);
    dlgContactOnlyAdressBook.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dlgContactOnlySocialNetwork.setSelected(false);
        dlgContactOnlyAdressBook.setSelected(true);
        adressBookOpen = true;

        progressTextErrorContact.setVisibility(listAddressBook.isEmpty() ? View.VISIBLE : View.GONE);
        btnImportContact.setVisibility(listAddressBook.isEmpty() ? View.VISIBLE : View.GONE);

        adapterContact.setItems(listAddressBook);
        adapterContact.setEventBindingContact(getEventBindContact());
      }
    });
    dlgContactOnlyAdressBook.setSelected(true);
    dlgContactOnlySocialNetwork = (TextView) v.findViewById(R.id.choose_element_only_second);

    dlgContactOnlySocialNetwork.setText(R.string.text_social_network_title);
    // Switching to the social tab also opens an AuthorizationDialog with REQUEST_CODE_GET_FRIENDS,
    // so choosing a network there starts its activity with the friends extra set.
    dlgContactOnlySocialNetwork.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dlgContactOnlySocialNetwork.setSelected(true);
        dlgContactOnlyAdressBook.setSelected(false);
        adressBookOpen = false;

        progressTextErrorContact.setVisibility(listSocialNetwork.isEmpty() ? View.VISIBLE : View.GONE);
        btnImportContact.setVisibility(listSocialNetwork.isEmpty() ? View.VISIBLE : View.GONE);

        AuthorizationDialog dlg = new AuthorizationDialog(activity, AportApplication.getInstance().getService());
        // request code for loading social network friends
        dlg.setSocialActivityResult(AportMainActivity.REQUEST_CODE_GET_FRIENDS);
        dlg.show();
        adapterContact.setItems(listSocialNetwork);
        adapterContact.setEventBindingContact(getEventBindContact());
      }
    });

    btnCancel = (FontTextView) findViewById(R.id.dlg_contact_cancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    btnBind = (FontTextView) findViewById(R.id.dlg_contact_bind);
    // Starts disabled; onItemSelected enables it whenever selectedContacts is not empty.
    btnBind.setEnabled(false);
    setBindColor();
    btnBind.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog is dismissed first, and the binder then gets the selection.
        dismiss();
        onBindPressed();
      }
    });
    btnCancel.setBackgroundResource(R.drawable.dialog_cancel_selector);

    imgFooterDivider = (ImageView) findViewById(R.id.dlg_contact_footer_divider);
    imgFooterDivider.setVisibility(View.GONE);

    btnImportContact = (TextView) contactView.findViewById(R.id.body_contact_list_import);
    // In the address book tab this reloads the device contacts through ContactAsyncTask; in the
    // social tab it opens the authorization dialog again.
    btnImportContact.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (adressBookOpen) {
          new ContactAsyncTask().execute(null, null, null);
        } else {
          AuthorizationDialog dlg = new AuthorizationDialog(activity, AportApplication.getInstance().getService());
          dlg.setSocialActivityResult(AportMainActivity.REQUEST_CODE_GET_FRIENDS);
          dlg.show();
        }
      }
    });
    // Fills both lists from the subclass; a non-empty address book is shown at once, before the
    // dispatched change below reloads it.
    setContactsLists();
    if (listAddressBook.size() > 0) {
      btnImportContact.setVisibility(View.GONE);
      adapterContact.setItems(listAddressBook);
    }

    // dispatchChange runs onChange on the observer's handler, which starts a ContactAsyncTask; the
    // overload that takes a Uri exists only from JELLY_BEAN, hence the version check and
    // @TargetApi.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
      contentObserver.dispatchChange(true);
    else
      contentObserver.dispatchChange(true, getUriForObserver());
  }

  protected abstract List<Contact> getEventBindContact();

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The row layout must contain this checkbox; a row click flips it and then records the new
    // state.
    CheckBox contactChecked = (CheckBox) view.findViewById(R.id.contact_book_checked);
    contactChecked.setChecked(!contactChecked.isChecked());
    onItemSelected(position, contactChecked.isChecked());
  }

  /**
   * A checked row stores the contact from the current tab's list under its key, and an unchecked
   * row removes that key. getBindKey also sets the contact's binding flag. Example: in the address
   * book tab, checking row 2 puts listAddressBook.get(2) under the title plus "2" and marks it
   * bound.
   */
  protected void onItemSelected(int position, boolean checked) {
    if ((checked))
      if (adressBookOpen)
        selectedContacts.put(getBindKey(position, checked, adressBookOpen), listAddressBook.get(position));
      else {
        selectedContacts.put(getBindKey(position, checked, adressBookOpen), listSocialNetwork.get(position));
      }
    else {
      selectedContacts.remove(getBindKey(position, checked, adressBookOpen));
    }
    btnBind.setEnabled(!selectedContacts.isEmpty());
    setBindColor();
  }

  /**
   * The text colour follows the enabled state: grey_price when enabled, grey_comment when
   * disabled.
   */
  private void setBindColor() {
    if (btnBind.isEnabled()) {
      btnBind.setTextColor(getContext().getResources().getColor(R.color.grey_price));
    } else {
      btnBind.setTextColor(getContext().getResources().getColor(R.color.grey_comment));
    }
  }

  /**
   * Besides building the key, sets the binding flag of the contact at this position in the chosen
   * list, so position must be a valid index into that list.
   */
  protected String getBindKey(int position, boolean checked, boolean adressBook) {
    String s;
    if (adressBook) {
      listAddressBook.get(position).setBinding(checked);
      s = getContext().getString(R.string.text_adress_book_title) + position;
    } else {
      listSocialNetwork.get(position).setBinding(checked);
      s = getContext().getString(R.string.text_social_network_title) + position;
    }
    return s;
  }

  /**
   * Clears only the binding flag of each given contact; selectedContacts is left unchanged.
   */
  public void unbindAllContact(List<Contact> contacts) {
    for (Contact contact : contacts) {
      contact.setBinding(false);
    }
  }

  /**
   * Отображение текста
   * 
   * @param id
   */
  protected void setLayoutForEmpty(int id) {
    // id is a string resource shown as the empty message, together with the import button.
    progressTextErrorContact.setText(id);
    progressTextErrorContact.setVisibility(View.VISIBLE);
    btnImportContact.setVisibility(View.VISIBLE);
  }

  private class ContactChangeContentObserver extends ContentObserver {

    public ContactChangeContentObserver() {
      super(null);
    }

    public ContactChangeContentObserver(Handler handler) {
      super(handler);
    }

    /**
     * Each change starts a new load task, so several quick changes can start several loads.
     */
    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      new ContactAsyncTask().execute(null, null, null);
    }
  }

  /**
   * doInBackground runs off the main thread. onPreExecute and onPostExecute run on it; onPreExecute
   * hides the list only while the address book tab is open, and onPostExecute always shows it again
   * but fills it with the address book only while that tab is open.
   */
  protected class ContactAsyncTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
      // Runs on a background thread, so loadAddressBookData must not touch views.
      loadAddressBookData();
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      progressLoadContact.clearAnimation();
      progressLoadContact.setVisibility(View.GONE);
      listContactView.setVisibility(View.VISIBLE);
      if (adressBookOpen) {
        // An empty result shows the address book empty message; otherwise the reloaded list goes
        // to the adapter along with the subclass's preselected contacts.
        if (listAddressBook.size() <= 0)
          setLayoutForEmpty(R.string.text_contact_import_adress_book_list_empty);
        else {
          adapterContact.setItems(listAddressBook);
          adapterContact.setEventBindingContact(getEventBindContact());
        }
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (adressBookOpen) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.repeat_rotate);
        btnImportContact.setVisibility(View.GONE);

        progressLoadContact.setVisibility(View.VISIBLE);
        contactView.setVisibility(View.VISIBLE);
        progressTextErrorContact.setVisibility(View.GONE);
        listContactView.setVisibility(View.GONE);
        progressLoadContact.startAnimation(animation);
      }
    }

  }

  /**
   * Список соц сетей
   * 
   * @return
   */
  protected abstract List<Contact> getSocialNetworkData();

  /**
   * URI watched for changes by the content observer, including changes to URIs below it.
   */
  protected abstract Uri getUriForObserver();

  /**
   * Общий список контактов адресной книги и соц. сетей
   */
  protected abstract void setContactsLists();

}
