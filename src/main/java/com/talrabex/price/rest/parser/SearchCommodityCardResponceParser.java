/*
 * Reads the models array under response and turns each entry into a SearchCommodityCard, in reply
 * order, after any "error" object is raised as APIError.
 */
package com.talrabex.price.rest.parser;

import com.talrabex.price.dao.APIError;
import com.talrabex.price.dao.SearchCommodityCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCommodityCardResponceParser extends ResponseParser<List<SearchCommodityCard>> {

	@Override
	public List<SearchCommodityCard> parseResponseText(String responseText) throws JSONException, APIError {
		JSONObject jsonObjAll = new JSONObject(responseText);
		throwOnError(jsonObjAll);
		// Both response and models are required; if either is absent, getJSONObject or
		// getJSONArray throws JSONException.
		JSONArray jsonArr = jsonObjAll.getJSONObject("response").getJSONArray("models");
		int length = jsonArr.length();
		ArrayList<SearchCommodityCard> dataParser = new ArrayList<SearchCommodityCard>(length);
		for (int i = 0; i < length; i++) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);			
			SearchCommodityCard searchCommodityCard = new SearchCommodityCard();
			// All six keys are required in each entry, and model_id must be numeric for getInt.
			// Any failure aborts the whole list rather than skipping that entry.
			searchCommodityCard.setModelID(jsonObj.getInt("model_id"));
			searchCommodityCard.setDescription(jsonObj.getString("description"));
			searchCommodityCard.setImageURL(jsonObj.getString("image_url"));
			searchCommodityCard.setModelName(jsonObj.getString("model_name"));
			searchCommodityCard.setProducerName(jsonObj.getString("producer_name"));
			searchCommodityCard.setExternalUrl(jsonObj.getString("external_url"));
			
			dataParser.add(searchCommodityCard);
		}
		return dataParser;
	}
}
