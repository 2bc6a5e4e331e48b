/*
 * Parses with Gson a reply whose response is itself the card list, and returns that list. Gson
 * failures, a missing meta, or a meta code other than 200 are raised as APIError.
 */
package com.talrabex.price.rest.parser;

import android.util.Log;

import com.talrabex.price.dao.APIError;
import com.talrabex.price.dao.ProductCard;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;

public class ListSimilarCardsResponceParser extends ResponseParser<List<ProductCard>> {

	@Override
	public List<ProductCard> parseResponseText(String responseText) throws JSONException, APIError {
		Gson gson = new Gson();
		
		ListCardsModelsSimilar response = null;
		try {
			response = gson.fromJson(responseText, ListCardsModelsSimilar.class);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
			throwOnError(0, e.getMessage());
		}
		// This check runs before isResponseOk, which reads meta.code and would fail on a null
		// meta.
		throwOnMissingMeta(response, responseText);
		List<ProductCard> cards;
		if (response.isResponseOk()) {
			cards = response.response;
		} else {
			throwOnError(response.meta.code, response.meta.message);
			// Never reached because throwOnError always throws. The return keeps cards
			// definitely assigned.
			return null;
		}
		return cards;
	}
	
	/**
	 * Field names must match the reply keys meta and response for Gson to fill them.
	 */
	private class ListCardsModelsSimilar extends CommonResponse {
		public List<ProductCard> response;
	}
}
