/*
 * Converts each element of the response array into a ProposesPartyModel with its nested currency,
 * in reply order, after any "error" object is raised as APIError. Every key read is required, so
 * one missing field in any element throws JSONException and no list is returned. An empty array
 * returns an empty list.
 */
package com.talrabex.price.rest.parser;

import com.talrabex.price.dao.APIError;
import com.talrabex.price.dao.ProposesPartyModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProposesPartyResponceParser extends ResponseParser<List<ProposesPartyModel>> {

	@Override
	public List<ProposesPartyModel> parseResponseText(String responseText) throws JSONException, APIError {
		JSONObject jsonObjAll = new JSONObject(responseText);
		throwOnError(jsonObjAll);
		JSONArray jsonArr = jsonObjAll.getJSONArray("response");
		int length = jsonArr.length();
		List<ProposesPartyModel> dataParser = new ArrayList<ProposesPartyModel>(length);
		for (int i = 0; i < length; i++) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);
			
			ProposesPartyModel proposesPartyModel = new ProposesPartyModel();
			proposesPartyModel.setTitle(jsonObj.getString("title"));
			proposesPartyModel.setUrl(jsonObj.getString("url"));
			proposesPartyModel.setDescription(jsonObj.getString("description"));
			// min_price is read as a double and narrowed to float, so 1234567.89 becomes
			// 1234567.875.
			proposesPartyModel.setMinPrice((float) jsonObj.getDouble("min_price"));
			proposesPartyModel.setImageUrl(jsonObj.getString("image_url"));
			proposesPartyModel.setCountProposes(jsonObj.getInt("count_proposes"));
			
			// Currency is an inner class, so it is created from the model it belongs to and then
			// attached with setCurrency.
			ProposesPartyModel.Currency currency = proposesPartyModel.new Currency();
			JSONObject jsonCurrencyObj = jsonObj.getJSONObject("currency");
			currency.setCurrencyCode(jsonCurrencyObj.getString("currency_code"));
			currency.setCurrencyName(jsonCurrencyObj.getString("currency_name"));
			currency.setCurrencyNameShortcut(jsonCurrencyObj.getString("currency_name_shortcut"));
			
			proposesPartyModel.setCurrency(currency);
			
			dataParser.add(proposesPartyModel);
		}
		return dataParser;
	}

}
