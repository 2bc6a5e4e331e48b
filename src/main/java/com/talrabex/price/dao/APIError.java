package com.talrabex.price.dao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error reported by the server in an "error" object, or raised by a parser.
 */
public class APIError extends Exception {
	private final int code;

	public APIError(int code, String message) {
		super(message);
		this.code = code;
	}

	public static APIError fromJSON(JSONObject json) throws JSONException {
		return new APIError(json.optInt("code"), json.optString("message"));
	}

	public int getCode() {
		return code;
	}
}
