package com.talrabex.price.dao;

/**
 * A contact read from the phone's address book.
 */
public class AdressBookContact extends Contact {
}
