/*
 * A serializable list of contacts with a separate count; count is set on its own and is not kept
 * in step with the size of items, which addItem appends to.
 */
package com.talrabex.price.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactList implements Serializable {
	private int count;
	private List<Contact> items = new ArrayList<Contact>();

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<Contact> getItems() {
		return items;
	}

	public void setItems(List<Contact> items) {
		this.items = items;
	}

	public void addItem(Contact contact) {
		items.add(contact);
	}

	/**
	 * The first contact's picture, or "" when the list is empty.
	 */
	public String getMainUrl() {
		// For a non-empty list the first contact's URL is returned as it is, which can be null.
		return !items.isEmpty() ? items.get(0).getProfileImageUrl() : "";
	}
}
