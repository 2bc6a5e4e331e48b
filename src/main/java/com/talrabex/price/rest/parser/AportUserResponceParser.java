/*
 * Builds a new AportUser from the reply's "response" object: id, email, names and gender, then
 * nested birthday, avatar and likes objects, each read through the inherited optional getters. The
 * whole body goes to throwOnError after the response object is fetched and before any field is
 * read.
 */
package com.talrabex.price.rest.parser;

import com.talrabex.price.dao.APIError;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dao.Likes;

import org.json.JSONException;
import org.json.JSONObject;

public class AportUserResponceParser extends ResponseParser<AportUser> {
	/**
	 * Replaced by a fresh AportUser on every call to parseResponseText.
	 */
	private AportUser user;

	@Override
	public AportUser parseResponseText(String responseText)
			throws JSONException, APIError {
		JSONObject jsonObjAll = new JSONObject(responseText);
		JSONObject response = getJSONOptional(jsonObjAll, "response");
		throwOnError(jsonObjAll);

		user = new AportUser();
		// The id is read as a number and stored as its decimal string, so an id of 42 becomes
		// "42".
		user.setAportId(String.valueOf(getInt(response, "id")));
		user.setEmail(getStringOptional(response, "email"));
		user.setUsername(getStringOptional(response, "username"));
		user.setFirstName(getStringOptional(response, "first_name"));
		user.setLastName(getStringOptional(response, "last_name"));
		user.setGender(getStringOptional(response, "gender"));
		
		// Birthday and Avatar are non-static inner classes of AportUser, so they must be created
		// through the user instance.
		AportUser.Birthday birthday = user.new Birthday();
		JSONObject birthdayObj = getJSONOptional(response, "birthday");
		birthday.setBirthDay(getStringOptional(birthdayObj, "birth_day"));
		birthday.setBirthMonth(getStringOptional(birthdayObj, "birth_month"));
		birthday.setBirthYear(getStringOptional(birthdayObj, "birth_year"));
		birthday.setFormatted(getStringOptional(birthdayObj, "formatted"));
		user.setBirthday(birthday);
		
		AportUser.Avatar avatar = user.new Avatar();
		JSONObject avatarObj = getJSONOptional(response, "avatar");
		avatar.setUrlSmall(getStringOptional(avatarObj, "small"));
		avatar.setUrlNormal(getStringOptional(avatarObj, "normal"));
		user.setAvatar(avatar);
		
		JSONObject likesObj = getJSONOptional(response, "likes");
		Likes likes = new Likes();
		// Unlike the text fields, the like count goes through getInt rather than an optional
		// getter.
		likes.setCount(getInt(likesObj, "count"));
		likes.setSummary(getStringOptional(likesObj, "summary"));
		user.setLikes(likes);

		return user;
	}
}
