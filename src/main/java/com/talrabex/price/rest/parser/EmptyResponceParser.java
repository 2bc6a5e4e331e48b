/*
 * Returns only the reply's meta.code as an Integer, or 0 when the body is not valid JSON.
 */
package com.talrabex.price.rest.parser;

import android.annotation.SuppressLint;

import com.talrabex.price.dao.APIError;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyResponceParser extends ResponseParser<Integer> {

	/**
	 * The lint suppression covers the explicit new Integer call below.
	 */
	@SuppressLint("UseValueOf")
	@Override
	public Integer parseResponseText(String responseText) throws JSONException,
			APIError {

		JSONObject jsonObjMain = null; 
		Integer res = 0;
		try {
			jsonObjMain = new JSONObject(responseText);
		} catch (JSONException e) {
			// not a JSON body: report code 0
		}
		// A body that parses but lacks "meta" or its "code" still throws JSONException from the
		// strict getters.
		if (jsonObjMain != null)
			res = new Integer(jsonObjMain.getJSONObject("meta").getInt("code"));
		return res;
	}

}
