package com.talrabex.price.rest.parser;

import android.util.Log;

import com.talrabex.price.dao.APIError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for response parsers. Subclasses override parseResponseText, and the helpers here read
 * optional fields and turn server errors into APIError.
 */
public class ResponseParser<T> {
	private final String errorJsonField = "error";

	/** Override this method in your concrete subclass. */
	public T parseResponseText(String responseText) throws JSONException, APIError {
		// Only logs the text and returns null. The concatenation keeps the log message non-null
		// even when responseText is null.
		Log.e("responseText", responseText + " ");
		return null;
	}

	/** Returns string referenced by specified key, or null if optional field is absent. */
	public String getStringOptional(JSONObject obj, String name) throws JSONException {
		return obj.has(name) ? obj.getString(name) : null;
	}
	
	/**
	 * Returns null when the key is absent. A present key with a non-object value throws
	 * JSONException.
	 */
	public JSONObject getJSONOptional(JSONObject obj, String name) throws JSONException {
		return obj.has(name) ? obj.getJSONObject(name) : null;
	}
	
	public JSONArray  getJSONOArrayOptional(JSONObject obj, String name) throws JSONException {
		return obj.has(name) ? obj.getJSONArray(name) : null;
	}

	/** Throws an error if jsonObject represents failed response from server. */
	protected void throwOnError(JSONObject object) throws APIError, JSONException {
		// A server error is signalled by an "error" key, whose value must be an object.
		if (object.has(errorJsonField)) {
			throw APIError.fromJSON(object.getJSONObject(errorJsonField));
		}
	}

	/** Always throws an error with the given code and message. */
	protected void throwOnError(int code, String message) throws APIError {
		throw new APIError(code, message);
	}

	/**
	 * Throws an error with code 0 when Gson read no reply (an empty body gives null) or a reply
	 * without meta, which has no code.
	 */
	protected void throwOnMissingMeta(CommonResponse response, String responseText) throws APIError {
		if (response == null || response.meta == null) {
			throwOnError(0, responseText);
		}
	}

	/** Returns boolean referenced by specified key, or false if optional field is absent. */
	public boolean getBoolean(JSONObject data, String name) throws JSONException {
		return data.has(name) ? data.getBoolean(name) : false;
	}

	/** Returns long referenced by specified key, or 0 if optional field is absent. */
	public long getLong(JSONObject data, String name) throws JSONException {
		// An absent field reads as 0, so a real 0 cannot be told apart from a missing value.
		return data.has(name) ? data.getLong(name) : 0;
	}

	/** Returns int referenced by specified key, or 0 if optional field is absent. */
	public int getInt(JSONObject data, String name) throws JSONException {
		return data.has(name) ? data.getInt(name) : 0;
	}

	public class Meta {
		public int code;
		public String type;
		public String message;
	}

	/**
	 * Wrapper shape shared by the Gson-based parsers. isResponseOk treats only code 200 as success
	 * and requires meta to be non-null.
	 */
	public class CommonResponse {
		public Meta meta;

		public boolean isResponseOk() {
			return meta.code == 200;
		}
	}
}
