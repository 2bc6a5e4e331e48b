/*
 * Reads the Android contacts provider and turns its rows into app contact objects. Birthday events
 * come from the Data table, filtered by event MIME type and birthday type. Full contacts come from
 * the Contacts table and are joined in memory with three maps keyed by contact id (emails, phones,
 * birthdays), each built by its own query before the main loop. Each query method closes its own
 * cursor, and photos are decoded on demand from a contact URI.
 */
package com.talrabex.price.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.talrabex.price.dao.AdressBookContact;
import com.talrabex.price.dao.Contact;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdressBookUtil {

    public static final int ADRESS_BOOK_DISPLAY_NAME = 0;
    public static final int ADRESS_BOOK_PHOTO_ID = 1;


    /**
     * Returns one Contact per birthday event row rather than per person, so a contact with two
     * birthday rows appears twice; no sort order is passed, so rows come in the provider's order.
     */
    public static List<Contact> getBirthdayList(Context ctx){

        List<Contact> list = new ArrayList<>();

        Uri uri = ContactsContract.Data.CONTENT_URI;

        String[] columns = new String[]{ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Event.START_DATE};
        // Only the MIME type is bound through selectionArgs; the birthday type constant is written
        // into the SQL text, so only event rows of birthday type match.
        String where = ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
        String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
        String sortOrder = null; // sort order

        Cursor cursor = ctx.getContentResolver().query(uri, columns, where, selectionArgs, sortOrder);

        while (cursor.moveToNext()){
            Contact event = new Contact();
            String startDateDisplay = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
            long contatId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            // Rows whose start date text is exactly "01.01.1970" are skipped; any other value,
            // including null, is passed to setBirthDayFromString.
            if(!"01.01.1970".equals(startDateDisplay)){
                event.setBirthDayFromString(startDateDisplay);
                event.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)));

                // Stores the contact's URI rather than an image address: for contact id 42 this is
                // the Contacts URI with /42 appended, which getContactPhoto(Context, Uri) can
                // open.
                event.setProfileImageUrl(ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, contatId).toString());

                list.add(event);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Builds one AdressBookContact per row of the Contacts table, tags it with the book source,
     * and fills in email, phone and birthday from the maps below.
     */
    public static List<Contact> getContactList(Context ctx) {
        ContentResolver cr = ctx.getContentResolver();
        List<Contact> list = new ArrayList<>();
        Cursor cursorContacts = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID}, null, null, null);
        // All three lookups run before the loop, each as one full query, so the loop itself only
        // reads from maps keyed by contact id.
        Map<Long, String> emails = getAllEmailsFromPhoneBook(ctx);
        Map<Long, String> phones = getAllPhonesFromPhoneBook(ctx);
        Map<Long, AdressBookContact> events = getContactsBirthday(ctx);
        while (cursorContacts.moveToNext()) {
            String name = cursorContacts.getString(cursorContacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            long contactID = cursorContacts.getLong(cursorContacts.getColumnIndex(ContactsContract.Contacts._ID));
            AdressBookContact contact = new AdressBookContact();
            // When the contact has a birthday, the object from the birthday map is reused so its
            // birthday is kept; the setters below overwrite the other fields.
            Contact event = events.get(contactID);
            if(event!=null){
                contact = ((AdressBookContact)event);
            }

            contact.setId(String.valueOf(contactID));
            contact.setSource(Contact.Sources.book.name());
            contact.setProfileImageUrl(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID).toString());
            contact.setName(name);
            contact.setEmail(emails.get(contactID));
            contact.setPhone(phones.get(contactID));
            list.add(contact);
        }
        cursorContacts.close();
        return list;
    }

    public static Map<Long, String> getAllEmailsFromPhoneBook(Context context) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA}, null, null, null);
        return getContactPoints(cursor, ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.DATA);

    }


    public static Map<Long, String> getAllPhonesFromPhoneBook(Context context) {
        // Email.DATA is the shared generic data column, which holds the number in phone rows, so
        // the same getContactPoints call works for both kinds.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA}, null, null, null);
        return getContactPoints(cursor, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.DATA);

    }

    /**
     * Maps each contact id to a single non-empty value; a later row for the same id overwrites the
     * earlier one, so the last row read wins. It closes the cursor it is given, so callers must
     * not use that cursor afterwards.
     */
    public static Map<Long, String> getContactPoints(Cursor cursor, String idKey, String dataKey){
        Map<Long, String> cps = new HashMap<>();
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(idKey));
            String cp = cursor.getString(cursor.getColumnIndex(dataKey));
            if(cp!=null&&!TextUtils.isEmpty(cp)){
                cps.put(id, cp);
            }

        }
        cursor.close();
        return cps;
    }

    /**
     * Uses the same birthday filter as getBirthdayList, but keys the result by contact id and sets
     * only the birthday, so getContactList can merge it; a second birthday row for an id replaces
     * the first.
     */
    public static Map<Long, AdressBookContact> getContactsBirthday(Context ctx){

        Map<Long, AdressBookContact> list = new HashMap<>();

        Uri uri = ContactsContract.Data.CONTENT_URI;

        String[] columns = new String[]{ ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Event.START_DATE};
        String where = ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
        String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
        String sortOrder = null; // sort order

        Cursor cursor = ctx.getContentResolver().query(uri, columns, where, selectionArgs, sortOrder);

        while (cursor.moveToNext()){
            AdressBookContact event = new AdressBookContact();
            String startDateDisplay = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
            long contatId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            if(!"01.01.1970".equals(startDateDisplay)){
                event.setBirthDayFromString(startDateDisplay);
                list.put(contatId, event);
            }
        }
        cursor.close();
        return list;
    }

    @SuppressLint("UseValueOf")
    private static Bitmap getContactPhoto(Context ctx, long contactID) {
        return getContactPhoto(ctx,ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, new Long(contactID)));
    }



    /**
     * Returns null when the contact has no photo stream or when reading fails with IOException;
     * photoUri must be a contact URI like the one built from a contact id above.
     */
    public static Bitmap getContactPhoto(Context ctx, Uri photoUri) {
        Bitmap photo = null;
        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(), photoUri);
            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photo;
    }
}
