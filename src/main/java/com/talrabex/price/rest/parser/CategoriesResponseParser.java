/*
 * Reads the category tree under response.categories. Each top-level entry becomes a Category. Any
 * entry whose isLeaf is false has its "children" array read by getChilds, which calls itself for
 * each deeper non-leaf level. Every field uses a strict org.json getter, so one missing key raises
 * JSONException and no list is returned.
 */
package com.talrabex.price.rest.parser;

import com.talrabex.price.dao.APIError;
import com.talrabex.price.dao.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesResponseParser extends ResponseParser<List<Category>> {

	@Override
	public List<Category> parseResponseText(String responseText)
			throws JSONException, APIError {
		JSONObject jsonObjAll = new JSONObject(responseText);
		// Runs before "response" is dereferenced.
		throwOnError(jsonObjAll);

		JSONArray jsonArrCategories = jsonObjAll.getJSONObject("response")
				.getJSONArray("categories");
		int length = jsonArrCategories.length();
		ArrayList<Category> dataParser = new ArrayList<Category>(length);

		for (int i = 0; i < length; i++) {
			JSONObject jsonObj = jsonArrCategories.getJSONObject(i);
			Category category = new Category();
			category.setCategoryID(jsonObj.getInt("category_id"));
			category.setName(jsonObj.getString("name"));
			category.setFilters(jsonObj.getBoolean("filters"));
			category.setLeaf(jsonObj.getBoolean("isLeaf"));
			category.setLevel(jsonObj.getInt("level"));
			category.setOrder(jsonObj.getInt("order"));
			// Leaf entries skip the child lookup, so they need not carry a "children" key, while
			// every non-leaf entry must.
			if (!category.isLeaf()) {
				category.setChildren(getChilds(jsonObj, category));
			}
			dataParser.add(category);
		}
		return dataParser;
	}

	/**
	 * Maps the same six keys as the top-level loop, so a key change must be made in both places.
	 * Children keep their array order, and an empty "children" array yields a zero-length array.
	 */
	private Category[] getChilds(JSONObject jsonObjAll, Category category)
			throws JSONException {
		JSONArray jsonArrChildren = jsonObjAll.getJSONArray("children");
		int length = jsonArrChildren.length();
		Category[] childs = new Category[length];

		for (int i = 0; i < length; i++) {

			JSONObject jsonObj = jsonArrChildren.getJSONObject(i);
			Category ctgr = new Category();
			ctgr.setCategoryID(jsonObj.getInt("category_id"));
			ctgr.setName(jsonObj.getString("name"));
			ctgr.setFilters(jsonObj.getBoolean("filters"));
			ctgr.setLeaf(jsonObj.getBoolean("isLeaf"));
			ctgr.setLevel(jsonObj.getInt("level"));
			ctgr.setOrder(jsonObj.getInt("order"));
			if (!ctgr.isLeaf()) {
				ctgr.setChildren(getChilds(jsonObj, ctgr));
			}
			childs[i] = ctgr;

		}
		return childs;
	}

}
