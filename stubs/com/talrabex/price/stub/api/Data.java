// Stands in for the app's API server: the shape of its data set (data.json beside this file), read with Gson.
package com.talrabex.price.stub.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Data {
	Map<String, String> currency;
	List<Category> categories;
	List<Named> producers, gift_categories, gift_targets;
	List<Firm> firms;
	List<Product> products, price_lines;
	List<Review> reviews;
	List<Map<String, Object>> social;
	List<Map<String, String>> users;
	List<Event> events;

	static class Named {
		int id;
		String name;
	}

	static class Category extends Named {
		boolean filters;
		List<Category> children = new ArrayList<>();
		List<Prop> props = new ArrayList<>();
	}

	static class Prop extends Named {
		List<Named> values;
	}

	static class Firm extends Named {
		String url, delivery, address;
	}

	static class Offer {
		int firm;
		double price;
		String variant;
	}

	static class Gift {
		int gender;
		int[] age;
		List<Integer> cat, target;
	}

	/** A model (id > 0) or, in price_lines, a price line (id 0 with external_url). */
	static class Product extends Named {
		int cat, producer, images, likes;
		String barcode, description, external_url = "";
		double price;
		List<String> props = new ArrayList<>();
		List<Offer> offers = new ArrayList<>();
		List<Map<String, String>> spec = new ArrayList<>();
		Gift gift;
	}

	static class Review {
		int model, rating, days_ago, recommend;
		String name, text, positive_review, negative_review, comment_type;
	}

	static class Event {
		int id, in_days;
		String creator, name, repeat, notify, privacy;
		long start;
		List<Map<String, Object>> contacts = new ArrayList<>();
	}
}
