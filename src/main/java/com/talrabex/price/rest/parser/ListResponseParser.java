/*
 * Generic parser that reads the array named by fieldName under response and converts each element
 * to type with Gson.
 */
package com.talrabex.price.rest.parser;

import com.talrabex.price.dao.APIError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListResponseParser<T> extends ResponseParser<List<T>> {
	
	private String fieldName;
	private Class<T> type;
	
	public ListResponseParser(Class<T> type, String fieldName) {
		this.type = type;
		this.fieldName = fieldName;
	}

	@Override
	public List<T> parseResponseText(String responseText) throws JSONException, APIError {
		JSONObject jsonObjAll = new JSONObject(responseText);
		// No error check runs here, so a reply without response, or without the named field,
		// returns an empty list instead of throwing.
		JSONObject response = getJSONOptional(jsonObjAll, "response");
		JSONArray array = response != null ? getJSONOArrayOptional(response, fieldName) : null;
		List<T> result = new ArrayList<T>();
		if (array != null) {

			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				// Each element is turned back into text and parsed on its own;
				// {"response":{"items":[{},{}]}} with fieldName "items" yields two objects.
				result.add(gson.fromJson(array.get(i).toString(), type));			
			}
		}
		return result;
	}

}
