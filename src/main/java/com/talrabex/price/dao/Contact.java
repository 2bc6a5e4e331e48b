/*
 * A serializable contact bean filled field by field. It turns birthday text into milliseconds and
 * numeric gender codes into words, and flattens its set fields into a string map. Contacts compare
 * by every stored field.
 */
package com.talrabex.price.dao;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A person linked to an event: an address-book entry or a social-network friend.
 */
public class Contact implements Serializable {

	public enum Sources {
		facebook, google, book
	}

	/**
	 * Birthday forms: Facebook (with and without year), address book (ISO, no year, dotted).
	 */
	private static final String[] BIRTHDAY_FORMATS = {"MM/dd/yyyy", "MM/dd", "yyyy-MM-dd", "--MM-dd", "dd.MM.yyyy"};

	/**
	 * Google+ person gender codes, in code order.
	 */
	private static final String[] GENDERS = {"male", "female", "other"};

	private String id;
	private String name;
	private String email;
	private String phone;
	private String gender;
	private String source;
	private String socialNetworkId;
	private String profileImageUrl;
	/**
	 * Milliseconds; 0 means no birthday.
	 */
	private long birthdayDate;

	/**
	 * Transient, so it is not written when the contact is serialized and comes back false; equals
	 * and hashCode leave it out.
	 */
	private transient boolean binding;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * Codes 0, 1 and 2 become male, female and other; any other code, such as -1 or 3, stores null
	 * instead of throwing.
	 */
	public void setGender(int gender) {
		this.gender = gender >= 0 && gender < GENDERS.length ? GENDERS[gender] : null;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSocialNetworkId() {
		return socialNetworkId;
	}

	public void setSocialNetworkId(String socialNetworkId) {
		this.socialNetworkId = socialNetworkId;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public long getBirthdayDate() {
		return birthdayDate;
	}

	/**
	 * Reads the birthday in the first format that matches the whole text; a year-less date falls in
	 * 1970. Null or an unknown form clears it to 0.
	 */
	public void setBirthDayFromString(String birthday) {
		// Cleared first, so a failed parse leaves no earlier birthday behind.
		birthdayDate = 0;
		if (birthday == null) {
			return;
		}
		// Formats are tried in order: 12/31 fails MM/dd/yyyy and then matches MM/dd, while
		// 12/31/1990 is taken by MM/dd/yyyy first.
		for (String format : BIRTHDAY_FORMATS) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			// Strict parsing rejects a month of 13 instead of rolling it into the next year.
			dateFormat.setLenient(false);
			// With a ParsePosition, parse returns null instead of throwing and leaves the index
			// where reading stopped.
			ParsePosition position = new ParsePosition(0);
			Date date = dateFormat.parse(birthday, position);
			// The index check makes a format match the whole text; without it 1990-05-17x would be
			// read as 17 May 1990.
			if (date != null && position.getIndex() == birthday.length()) {
				// The parse uses the default time zone, so the stored milliseconds depend on the
				// device's zone.
				birthdayDate = date.getTime();
				return;
			}
		}
	}

	public boolean isBinding() {
		return binding;
	}

	public void setBinding(boolean binding) {
		this.binding = binding;
	}

	/**
	 * The set fields as text, keyed like the JSON fields; null fields are left out.
	 */
	public Map<String, String> getInfoMap() {
		Map<String, String> map = new HashMap<String, String>();
		putInfo(map, "id", id);
		putInfo(map, "name", name);
		putInfo(map, "email", email);
		putInfo(map, "phone", phone);
		putInfo(map, "gender", gender);
		putInfo(map, "source", source);
		putInfo(map, "socialNetworkId", socialNetworkId);
		putInfo(map, "profileImageUrl", profileImageUrl);
		// Always present, since a long never turns into null; a contact with no birthday gives
		// "0".
		putInfo(map, "birthdayDate", String.valueOf(birthdayDate));
		return map;
	}

	private static void putInfo(Map<String, String> map, String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Any Contact subclass passes, so an AdressBookContact can equal a plain Contact with the
		// same fields.
		if (!(o instanceof Contact)) {
			return false;
		}
		Contact c = (Contact) o;
		return birthdayDate == c.birthdayDate && Objects.equals(id, c.id) && Objects.equals(name, c.name)
				&& Objects.equals(email, c.email) && Objects.equals(phone, c.phone)
				&& Objects.equals(gender, c.gender) && Objects.equals(source, c.source)
				&& Objects.equals(socialNetworkId, c.socialNetworkId)
				&& Objects.equals(profileImageUrl, c.profileImageUrl);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal contacts hash alike; birthdayDate is boxed to a
		// Long.
		return Objects.hash(id, name, email, phone, gender, source, socialNetworkId, profileImageUrl, birthdayDate);
	}
}
