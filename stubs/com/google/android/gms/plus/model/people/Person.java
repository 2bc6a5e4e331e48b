/*
 * Returns the constructor's values; Play services declares Person and Person.Image as interfaces,
 * not classes.
 */
package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google Play services' com.google.android.gms.plus.model.people.Person. Gender is
 * 0 male, 1 female, 2 other; the birthday is yyyy-MM-dd.
 */
public class Person {

	private final String id;
	private final String displayName;
	private final String birthday;
	private final int gender;
	private final Image image;

	public Person(String id, String displayName, String birthday, int gender, String imageUrl) {
		this.id = id;
		this.displayName = displayName;
		this.birthday = birthday;
		this.gender = gender;
		this.image = new Image(imageUrl);
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getBirthday() {
		return birthday;
	}

	public int getGender() {
		return gender;
	}

	public Image getImage() {
		return image;
	}

	public static class Image {

		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
