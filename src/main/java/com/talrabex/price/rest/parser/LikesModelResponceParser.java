/*
 * Reads the like count at response.likes.count after turning any "error" object into an APIError;
 * a missing key on that path throws JSONException.
 */
package com.talrabex.price.rest.parser;

import android.annotation.SuppressLint;

import com.talrabex.price.dao.APIError;

import org.json.JSONException;
import org.json.JSONObject;

public class LikesModelResponceParser extends ResponseParser<Integer> {

	@Override
	@SuppressLint("UseValueOf")
	public Integer parseResponseText(String responseText) throws JSONException, APIError {
		JSONObject jsonObjMain = new JSONObject(responseText);
		throwOnError(jsonObjMain);		
		return new Integer(jsonObjMain.getJSONObject("response").getJSONObject("likes").getInt("count"));
	}

}
