package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK 3.x com.facebook.model.GraphUser: a user as the Graph API returns it. */
public interface GraphUser {

	String getId();

	String getName();

	/** MM/dd/yyyy, or null when not shared. */
	String getBirthday();

	JSONObject getInnerJSONObject();
}
