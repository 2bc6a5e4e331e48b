/*
 * Fills the AportUser given to the constructor with id, token, email and token expiry from the
 * reply's "response" object, and returns that same instance. When the response object comes back
 * null, the user is returned untouched.
 */
package com.talrabex.price.rest.parser;

import com.talrabex.price.dao.APIError;
import com.talrabex.price.dao.AportUser;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResponseParser extends ResponseParser<AportUser> {

	private final AportUser user;

	public AuthResponseParser(AportUser user) {
		super();
		this.user = user;
	}

	@Override
	public AportUser parseResponseText(String responseText)
			throws JSONException, APIError {
		JSONObject jsonObjAll = new JSONObject(responseText);
		JSONObject response = getJSONOptional(jsonObjAll, "response");
		if (response != null) {

			user.setAportId(getStringOptional(response, "id"));
			user.setAportToken(getStringOptional(response, "token"));
			user.setEmail(getStringOptional(response, "email"));
			// Expiry is the current wall-clock millisecond count plus "expired". At time 1000000
			// with expired 3600000, tokenLive becomes 4600000.
			user.setTokenLive(System.currentTimeMillis() + getLong(response, "expired"));
		}
		return user;
	}

}
