/*
 * Maps the body onto EventsResponse with Gson and returns its event list when the status is ok.
 * Any other status passes meta code and message to throwOnError. Gson failures are logged and
 * reported with code 0, and throwOnMissingMeta runs before any meta field is read.
 */
package com.talrabex.price.rest.parser;

import android.util.Log;

import com.talrabex.price.dao.APIError;
import com.talrabex.price.dao.AportEvent;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;

public class EventResponseParser extends ResponseParser<List<AportEvent>> {

	@Override
	public List<AportEvent> parseResponseText(String responseText)
			throws JSONException, APIError {
		// Stays null unless the status is ok.
		List<AportEvent> events = null;
		Gson gson = new Gson();
		EventsResponse response = null;
		try {
			response = gson.fromJson(responseText, EventsResponse.class);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
			throwOnError(0, e.getMessage());
		}
		throwOnMissingMeta(response, responseText);
		if (response.isResponseOk()) {
			events = response.response;
		} else {
			throwOnError(response.meta.code, response.meta.message);
		}
		return events;
	}

	/**
	 * Gson target: the inherited meta fields plus the event list held in the "response" key.
	 */
	private class EventsResponse extends CommonResponse {
		public List<AportEvent> response;
	}

}
