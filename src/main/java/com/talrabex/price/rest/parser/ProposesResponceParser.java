/*
 * Converts each element of the response array into a ProposesModel carrying its price, currency
 * and firm, keeping reply order. Any "error" object is raised as APIError first.
 */
package com.talrabex.price.rest.parser;

import com.talrabex.price.dao.APIError;
import com.talrabex.price.dao.ProposesModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProposesResponceParser extends ResponseParser<List<ProposesModel>> {

	@Override
	public List<ProposesModel> parseResponseText(String responseText) throws JSONException, APIError {
		JSONObject jsonObjAll = new JSONObject(responseText);
		throwOnError(jsonObjAll);
		JSONArray jsonArr = jsonObjAll.getJSONArray("response");
		int length = jsonArr.length();
		List<ProposesModel> dataParser = new ArrayList<ProposesModel>(length);
		for (int i = 0; i < length; i++) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);
			
			ProposesModel proposesModel = new ProposesModel();
			proposesModel.setTitle(jsonObj.getString("title"));
			proposesModel.setUrl(jsonObj.getString("url"));
			proposesModel.setDescription(jsonObj.getString("description"));
			// The price is narrowed from double to float, which keeps about seven significant
			// digits.
			proposesModel.setPrice((float) jsonObj.getDouble("price"));
			
			// currency and firm are required nested objects. Each is built from its enclosing
			// model because both are inner classes, and a missing key in either throws
			// JSONException for the whole reply.
			ProposesModel.Currency currency = proposesModel.new Currency();
			JSONObject jsonCurrencyObj = jsonObj.getJSONObject("currency");
			currency.setCurrencyCode(jsonCurrencyObj.getString("currency_code"));
			currency.setCurrencyName(jsonCurrencyObj.getString("currency_name"));
			currency.setCurrencyNameShortcut(jsonCurrencyObj.getString("currency_name_shortcut"));
			
			proposesModel.setCurrency(currency);
			
			ProposesModel.Firm firm = proposesModel.new Firm();
			JSONObject jsonFirmObj = jsonObj.getJSONObject("firm");
			firm.setFirmId(jsonFirmObj.getInt("firm_id"));
			firm.setFirmName(jsonFirmObj.getString("firm_name"));
			
			proposesModel.setFirm(firm);
			
			// A model is added only after all its fields are read, so no half-filled model enters
			// the list.
			dataParser.add(proposesModel);
		}
		return dataParser;
	}

}
