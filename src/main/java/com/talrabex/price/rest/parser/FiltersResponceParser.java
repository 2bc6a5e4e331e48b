/*
 * Builds one FilterCategory from a filter reply by reading up to four optional sections under
 * response.filters: producer and firm lists (id, count, name), price entries (avail, current,
 * name), and a list of description groups whose items each hold their own values. Each section is
 * filled into inner-class instances and then set on the result, so the setter for an absent
 * section is never called. A required key missing inside a section that is present throws
 * JSONException, and no partial result is returned.
 */
package com.talrabex.price.rest.parser;

import com.talrabex.price.dao.APIError;
import com.talrabex.price.dao.FilterCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiltersResponceParser extends ResponseParser<FilterCategory> {

	@Override
	public FilterCategory parseResponseText(String responseText) throws JSONException, APIError {
		JSONObject jsonObjAll = new JSONObject(responseText);
		// An "error" object in the reply becomes an APIError here, before the filters path is
		// read, so server failures surface as API errors rather than as a missing-key
		// JSONException.
		throwOnError(jsonObjAll);
		// Both response and filters are required; if either is missing, getJSONObject throws.
		JSONObject jsonFilters = jsonObjAll.getJSONObject("response").getJSONObject("filters");
		FilterCategory dataParser = new FilterCategory();

		if (jsonFilters.has("FilterProducer")){
			// Because optJSONObject follows has, a key whose value is null or not an object (for
			// example an array) skips the section quietly instead of throwing.
			JSONObject jsonObjFilterProducer = jsonFilters.optJSONObject("FilterProducer");
			if(jsonObjFilterProducer != null){
				// Inner classes need an enclosing instance, so each object is created from the one
				// that will own it: dataParser for sections, filterProducer for its items.
				FilterCategory.FilterProducer filterProducer = dataParser.new FilterProducer();
				filterProducer.setTitle(jsonObjFilterProducer.getString("title"));
				JSONArray jsonArrFilterProducer = jsonObjFilterProducer.getJSONArray("items");
				int length = jsonArrFilterProducer.length();
				// The array is sized from the JSON array, so an empty items list gives a
				// zero-length array, not null.
				FilterCategory.FilterProducer.FilterItems[] producer = new FilterCategory.FilterProducer.FilterItems[length];
				for (int i = 0; i < length; i++) {
					producer[i] = filterProducer.new FilterItems();
					producer[i].setId(jsonArrFilterProducer.getJSONObject(i).getInt("id"));
					producer[i].setCount(jsonArrFilterProducer.getJSONObject(i).getInt("count"));
					producer[i].setName(jsonArrFilterProducer.getJSONObject(i).getString("name"));
				}
				filterProducer.setItems(producer);
				dataParser.setFilterProducer(filterProducer);
			}
			
		}
		
		if (jsonFilters.has("FilterPrice")){
			JSONObject jsonObjFilterPrice = jsonFilters.optJSONObject("FilterPrice");
			if(jsonObjFilterPrice != null){
				FilterCategory.FilterPrice filterPrice = dataParser.new FilterPrice();
				filterPrice.setTitle(jsonObjFilterPrice.getString("title"));
				JSONArray jsonArrFilterPrice = jsonObjFilterPrice.getJSONArray("items");
				int length = jsonArrFilterPrice.length();
				FilterCategory.FilterPrice.FilterItems[] prices = new FilterCategory.FilterPrice.FilterItems[length];
				for (int i = 0; i < length; i++) {
					prices[i] = filterPrice.new FilterItems();
					// Doubles are narrowed to float, so a value of 1234567.89 is stored as
					// 1234567.875.
					prices[i].setAvail((float) jsonArrFilterPrice.getJSONObject(i).getDouble("avail"));
					prices[i].setCurrent((float) jsonArrFilterPrice.getJSONObject(i).getDouble("current"));
					prices[i].setName(jsonArrFilterPrice.getJSONObject(i).getString("name"));
				}
				filterPrice.setItems(prices);
				dataParser.setFilterPrice(filterPrice);
			}
		}
		
		if (jsonFilters.has("FilterDescription")){
			// Unlike the other sections, this one is a JSON array of groups, and a non-array value
			// skips it.
			JSONArray jsonArrFilterDescription = jsonFilters.optJSONArray("FilterDescription");
			if(jsonArrFilterDescription != null){
				int length = jsonArrFilterDescription.length();				
				FilterCategory.FilterDescription[] filterDescription = new FilterCategory.FilterDescription[length];
				for (int i = 0; i < length; i++) {
					filterDescription[i] = dataParser.new FilterDescription();
					filterDescription[i].setTitle(jsonArrFilterDescription.getJSONObject(i).getString("title"));
					
					// There are three nesting levels: group i holds items j, and each item holds
					// values k, with each level built from its parent instance.
					JSONArray jsonArrFilterItems = jsonArrFilterDescription.getJSONObject(i).getJSONArray("items");
					int length2 = jsonArrFilterItems.length();
					FilterCategory.FilterDescription.FilterItems[] descriptions = new FilterCategory.FilterDescription.FilterItems[length2];
					
					for (int j = 0; j < length2; j++) {

					if(j == 3)
						j = 3;
					
						descriptions[j] = filterDescription[i].new FilterItems();
						descriptions[j].setId(jsonArrFilterItems.getJSONObject(j).getInt("id"));
						descriptions[j].setName(jsonArrFilterItems.getJSONObject(j).getString("name"));
						
						
						JSONArray jsonArrValues = jsonArrFilterItems.getJSONObject(j).getJSONArray("values");
						int length3 = jsonArrValues.length();
						FilterCategory.FilterDescription.FilterItems.FilterValues[] filterValues = new FilterCategory.FilterDescription.FilterItems.FilterValues[length3];
						
						for (int k = 0; k<length3; k++){
							filterValues[k] = descriptions[j].new FilterValues();
							filterValues[k].setId(jsonArrValues.getJSONObject(k).getInt("id"));
							filterValues[k].setCount(jsonArrValues.getJSONObject(k).getInt("count"));
							filterValues[k].setName(jsonArrValues.getJSONObject(k).getString("name"));
						}
						descriptions[j].setValues(filterValues);
						
					}
					filterDescription[i].setItems(descriptions);
				}
				dataParser.setFilterDescription(filterDescription);
			}
		}
		
		if (jsonFilters.has("FilterFirm")){
			JSONObject jsonObjFilterFirm = jsonFilters.optJSONObject("FilterFirm");
			if(jsonObjFilterFirm != null){
				FilterCategory.FilterFirm filterFirm = dataParser.new FilterFirm();
				filterFirm.setTitle(jsonObjFilterFirm.getString("title"));
				JSONArray jsonArrFilterFirm = jsonObjFilterFirm.getJSONArray("items");
				int length = jsonArrFilterFirm.length();
				// The array is declared with the producer's item type, while each element is
				// created from filterFirm.
				FilterCategory.FilterProducer.FilterItems[] firms = new FilterCategory.FilterProducer.FilterItems[length];
				for (int i = 0; i < length; i++) {
					firms[i] = filterFirm.new FilterItems();
					firms[i].setId(jsonArrFilterFirm.getJSONObject(i).getInt("id"));
					firms[i].setCount(jsonArrFilterFirm.getJSONObject(i).getInt("count"));
					firms[i].setName(jsonArrFilterFirm.getJSONObject(i).getString("name"));
				}
				filterFirm.setItems(firms);
				dataParser.setFilterFirm(filterFirm);
			}
		}

		// Sections missing from the reply keep whatever the FilterCategory constructor left in
		// them.
		return dataParser;
	}

}
