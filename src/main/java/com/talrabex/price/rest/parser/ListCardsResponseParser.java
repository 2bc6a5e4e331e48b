/*
 * Maps the reply with Gson onto meta plus response.models and returns that model list. Parse
 * failures, a missing meta, and any meta code other than 200 all become APIError.
 */
package com.talrabex.price.rest.parser;

import android.util.Log;

import com.talrabex.price.dao.APIError;
import com.talrabex.price.dao.ProductCard;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;

public class ListCardsResponseParser extends ResponseParser<List<ProductCard>> {

	@Override
	public List<ProductCard> parseResponseText(String responseText) throws JSONException, APIError {
		Gson gson = new Gson();

		List<ProductCard> models;
		ListCardsResponse response = null;
		try {
			response = gson.fromJson(responseText, ListCardsResponse.class);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
			// throwOnError always throws, so a Gson failure ends here with code 0 and the
			// exception message.
			throwOnError(0, e.getMessage());
		}
		throwOnMissingMeta(response, responseText);
		if (response.isResponseOk()) {
			models = response.response.models;
		} else {
			throwOnError(response.meta.code, response.meta.message);
			return null;
		}
		return models;
	}

	/**
	 * Gson fills these by field name, so the reply keys must be meta, response and models.
	 */
	private class ListCardsResponse extends CommonResponse {
		public ListCardsModels response;
	}

	private class ListCardsModels {
		public List<ProductCard> models;
	}
}
