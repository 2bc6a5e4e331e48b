/*
 * Turns a response body into one AportEvent with Gson. When deleteAction is set, the body is first
 * read as a bare CommonResponse, and an ok status returns null without looking for an event.
 * Otherwise the body is read again as an EventResponse. An ok status returns its event, and any
 * other status passes meta code and message to throwOnError.
 */
package com.talrabex.price.rest.parser;

import android.util.Log;

import com.talrabex.price.dao.APIError;
import com.talrabex.price.dao.AportEvent;
import com.google.gson.Gson;

import org.json.JSONException;

public class ActionEventResponseParser extends ResponseParser<AportEvent> {

	/**
	 * Set through setDeleteAction before parsing; it starts false, so the plain event path runs
	 * unless a caller switches it on.
	 */
	private boolean deleteAction;
	
	@Override
	public AportEvent parseResponseText(String responseText)
			throws JSONException, APIError {
		AportEvent event = null;
		Gson gson = new Gson();
		if (deleteAction) {
			try {
				CommonResponse response = gson.fromJson(responseText, ResponseParser.CommonResponse.class);
				if (response.isResponseOk()) {
					return null;
				}
			} catch (Exception e) {
				// A Gson failure is logged and reported to throwOnError with code 0 and the
				// exception message.
				Log.e(getClass().getSimpleName(), e.getMessage());
				throwOnError(0, e.getMessage());
			}
		}
		EventResponse response = null;
		try {
			response = gson.fromJson(responseText, EventResponse.class);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
			throwOnError(0, e.getMessage());
		}
		// Runs before response.isResponseOk() and response.meta are read below.
		throwOnMissingMeta(response, responseText);
		if (response.isResponseOk()) {
			event = response.response;
		} else {
			throwOnError(response.meta.code, response.meta.message);
		}
		return event;
	}

	/**
	 * Returns deleteAction
	 * 
	 * @return deleteAction
	 * 
	 **/
	public boolean isDeleteAction() {
		return deleteAction;
	}

	/**
	 * Sets deleteAction
	 * 
	 * @param deleteAction
	 * 
	 **/
	public void setDeleteAction(boolean deleteAction) {
		this.deleteAction = deleteAction;
	}

	/**
	 * Gson target: the inherited meta fields plus the event held in the "response" key.
	 */
	private class EventResponse extends CommonResponse {
		public AportEvent response;
	}
}
