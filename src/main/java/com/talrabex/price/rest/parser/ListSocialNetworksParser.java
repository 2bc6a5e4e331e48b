/*
 * Turns a reply whose response is a JSON array into SocialNetworks objects, one per element in
 * order, after raising any "error" object as APIError.
 */
package com.talrabex.price.rest.parser;

import com.talrabex.price.dao.APIError;
import com.talrabex.price.dao.SocialNetworks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSocialNetworksParser extends ResponseParser<List<SocialNetworks>> {

	@Override
	public List<SocialNetworks> parseResponseText(String responseText) throws JSONException, APIError {
		JSONObject jsonObjAll = new JSONObject(responseText);
		throwOnError(jsonObjAll);
		JSONArray jsonArr = jsonObjAll.getJSONArray("response");
		int length = jsonArr.length();
		// The list is presized to the element count; an empty array yields an empty list.
		ArrayList<SocialNetworks> dataParser = new ArrayList<SocialNetworks>(length);
		for (int i = 0; i < length; i++) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);

			SocialNetworks socialNetworks = new SocialNetworks();
			// All four keys are required; one missing in any element throws JSONException and
			// discards the whole list.
			socialNetworks.setAppId(jsonObj.getString("app_id"));
			socialNetworks.setEnable(jsonObj.getBoolean("enable"));
			socialNetworks.setId(jsonObj.getInt("id"));
			socialNetworks.setName(jsonObj.getString("name"));
			
			dataParser.add(socialNetworks);
		}
		return dataParser;
	}
	
}
