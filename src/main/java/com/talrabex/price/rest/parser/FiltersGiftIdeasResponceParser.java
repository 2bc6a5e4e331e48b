/*
 * Reads up to four optional filters, category, target, age and price, from response.filters into
 * one FilterGiftIdeas. Each filter that is present gets a title, a type and an items array. The
 * type is found by comparing the string with the formatterString of INPUT, MULTIPLE and RANGE,
 * with SELECT as the fallback. Category and target items are FilterItems1 with id, count and name.
 * Age and price items are FilterItems2 with float avail and current plus a name. A filter that is
 * absent is simply never set on the result.
 */
package com.talrabex.price.rest.parser;

import com.talrabex.price.dao.APIError;
import com.talrabex.price.dao.FilterGiftIdeas;
import com.talrabex.price.dao.FilterGiftIdeas.FilterAge;
import com.talrabex.price.dao.FilterGiftIdeas.FilterGiftIdeasType;
import com.talrabex.price.dao.FilterGiftIdeas.FilterItems1;
import com.talrabex.price.dao.FilterGiftIdeas.FilterItems2;
import com.talrabex.price.dao.FilterGiftIdeas.FilterPrice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiltersGiftIdeasResponceParser extends
		ResponseParser<FilterGiftIdeas> {

	@Override
	public FilterGiftIdeas parseResponseText(String responseText)
			throws JSONException, APIError {

		JSONObject jsonObjAll = new JSONObject(responseText);
		// Runs before "response" is dereferenced.
		throwOnError(jsonObjAll);

		// The strict getters require both "response" and "filters" to exist, even when none of the
		// four filters is present.
		JSONObject jsonFilters = jsonObjAll.getJSONObject("response")
				.getJSONObject("filters");
		FilterGiftIdeas dataParser = new FilterGiftIdeas();
		// Each filter key is optional and guarded by has(). Inside a present filter, title, type
		// and items are all required.
		if (jsonFilters.has("FilterCategory")) {
			JSONObject jsonObjFilterCategory = jsonFilters
					.getJSONObject("FilterCategory");
			FilterGiftIdeas.FilterCategory filterCategory = dataParser.new FilterCategory();
			filterCategory.setTitle(jsonObjFilterCategory.getString("title"));
			String type = jsonObjFilterCategory.getString("type");
			// Any type string that matches none of the three formatter strings, including an
			// unrecognized or misspelled one, becomes SELECT. The same chain is repeated in all
			// four blocks, so a new type must be added to each of them.
			if(type.equals(FilterGiftIdeasType.INPUT.formatterString()))
				filterCategory.setType(FilterGiftIdeasType.INPUT);
			else if(type.equals(FilterGiftIdeasType.MULTIPLE.formatterString()))
				filterCategory.setType(FilterGiftIdeasType.MULTIPLE);
			else if(type.equals(FilterGiftIdeasType.RANGE.formatterString()))
				filterCategory.setType(FilterGiftIdeasType.RANGE);
			else
				filterCategory.setType(FilterGiftIdeasType.SELECT);
			JSONArray jsonArrFilterItems = jsonObjFilterCategory
					.getJSONArray("items");
			int length = jsonArrFilterItems.length();
			FilterItems1[] items = new FilterItems1[length];
			for (int i = 0; i < length; i++) {
				items[i] = dataParser.new FilterItems1();
				// getJSONObject(i) is called once per field and returns the same element each
				// time, so the three reads stay consistent.
				items[i].setId(jsonArrFilterItems.getJSONObject(i).getInt("id"));
				items[i].setCount(jsonArrFilterItems.getJSONObject(i).getInt("count"));
				items[i].setName(jsonArrFilterItems.getJSONObject(i).getString("name"));
			}
			filterCategory.setItems(items);	
			dataParser.setFilterCategory(filterCategory);
		}
		// Same shape as the category block: a title, a type chain and FilterItems1 items with id,
		// count and name.
		if (jsonFilters.has("FilterTarget")) {
			JSONObject jsonObjFilterTarget = jsonFilters
					.getJSONObject("FilterTarget");
			FilterGiftIdeas.FilterTarget filterTarget = dataParser.new FilterTarget();
			filterTarget.setTitle(jsonObjFilterTarget.getString("title"));
			String type = jsonObjFilterTarget.getString("type");
			if(type.equals(FilterGiftIdeasType.INPUT.formatterString()))
				filterTarget.setType(FilterGiftIdeasType.INPUT);
			else if(type.equals(FilterGiftIdeasType.MULTIPLE.formatterString()))
				filterTarget.setType(FilterGiftIdeasType.MULTIPLE);
			else if(type.equals(FilterGiftIdeasType.RANGE.formatterString()))
				filterTarget.setType(FilterGiftIdeasType.RANGE);
			else
				filterTarget.setType(FilterGiftIdeasType.SELECT);
			JSONArray jsonArrFilterItems = jsonObjFilterTarget
					.getJSONArray("items");
			int length = jsonArrFilterItems.length();
			FilterItems1[] items = new FilterItems1[length];
			for (int i = 0; i < length; i++) {
				items[i] = dataParser.new FilterItems1();
				items[i].setId(jsonArrFilterItems.getJSONObject(i).getInt("id"));
				items[i].setCount(jsonArrFilterItems.getJSONObject(i).getInt("count"));
				items[i].setName(jsonArrFilterItems.getJSONObject(i).getString("name"));
			}
			filterTarget.setItems(items);	
			dataParser.setFilterTarget(filterTarget);
		}
		// Age items switch to FilterItems2, so their entries need "avail" and "current" instead of
		// "id" and "count".
		if (jsonFilters.has("FilterAge")) {
			JSONObject jsonObjFilterAge = jsonFilters.getJSONObject("FilterAge");
			FilterAge filterAge = dataParser.new FilterAge();
			filterAge.setTitle(jsonObjFilterAge.getString("title"));
			String type = jsonObjFilterAge.getString("type");
			if(type.equals(FilterGiftIdeasType.INPUT.formatterString()))
				filterAge.setType(FilterGiftIdeasType.INPUT);
			else if(type.equals(FilterGiftIdeasType.MULTIPLE.formatterString()))
				filterAge.setType(FilterGiftIdeasType.MULTIPLE);
			else if(type.equals(FilterGiftIdeasType.RANGE.formatterString()))
				filterAge.setType(FilterGiftIdeasType.RANGE);
			else
				filterAge.setType(FilterGiftIdeasType.SELECT);
			JSONArray jsonArrFilterItems = jsonObjFilterAge
					.getJSONArray("items");
			int length = jsonArrFilterItems.length();
			FilterItems2[] items = new FilterItems2[length];
			for (int i = 0; i < length; i++) {
				items[i] = dataParser.new FilterItems2();
				// Both numbers are read as double and narrowed to float, as in the price block.
				items[i].setAvail((float) jsonArrFilterItems.getJSONObject(i).getDouble("avail"));
				items[i].setCurrent((float) jsonArrFilterItems.getJSONObject(i).getDouble("current"));
				items[i].setName(jsonArrFilterItems.getJSONObject(i).getString("name"));
			}
			filterAge.setItems(items);	
			dataParser.setFilterAge(filterAge);
		}
		// Same shape as the age block, with FilterItems2 items.
		if (jsonFilters.has("FilterPrice")) {
			JSONObject jsonObjFilterPrice = jsonFilters
					.getJSONObject("FilterPrice");
			FilterPrice filterPrice = dataParser.new FilterPrice();
			filterPrice.setTitle(jsonObjFilterPrice.getString("title"));
			String type = jsonObjFilterPrice.getString("type");
			if(type.equals(FilterGiftIdeasType.INPUT.formatterString()))
				filterPrice.setType(FilterGiftIdeasType.INPUT);
			else if(type.equals(FilterGiftIdeasType.MULTIPLE.formatterString()))
				filterPrice.setType(FilterGiftIdeasType.MULTIPLE);
			else if(type.equals(FilterGiftIdeasType.RANGE.formatterString()))
				filterPrice.setType(FilterGiftIdeasType.RANGE);
			else
				filterPrice.setType(FilterGiftIdeasType.SELECT);
			JSONArray jsonArrFilterItems = jsonObjFilterPrice
					.getJSONArray("items");
			int length = jsonArrFilterItems.length();
			FilterItems2[] items = new FilterItems2[length];
			for (int i = 0; i < length; i++) {
				items[i] = dataParser.new FilterItems2();
				items[i].setAvail((float) jsonArrFilterItems.getJSONObject(i).getDouble("avail"));
				items[i].setCurrent((float) jsonArrFilterItems.getJSONObject(i).getDouble("current"));
				items[i].setName(jsonArrFilterItems.getJSONObject(i).getString("name"));
			}
			filterPrice.setItems(items);	
			dataParser.setFilterPrice(filterPrice);
		}

		// Contains only the filters whose keys were present; the others are left as the
		// FilterGiftIdeas constructor made them.
		return dataParser;
	}
}
