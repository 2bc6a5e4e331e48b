/*
 * Builds one CommodityCard from the reply's "response" object. It reads scalar model fields, a
 * currency, titled groups of name/value description items, image URLs, and small category and
 * producer records. Nested records are inner classes of CommodityCard, or of Descriptions for the
 * items, so each is created through its owner instance. Strict org.json getters are used
 * throughout, so every key read must exist, apart from the category and producer detail fields,
 * which are guarded by has().
 */
package com.talrabex.price.rest.parser;

import com.talrabex.price.dao.APIError;
import com.talrabex.price.dao.CommodityCard;
import com.talrabex.price.dao.CommodityCard.CategorySmall;
import com.talrabex.price.dao.CommodityCard.Descriptions;
import com.talrabex.price.dao.CommodityCard.ImagesUrl;
import com.talrabex.price.dao.CommodityCard.ProducerSmall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityCardResponceParser extends ResponseParser<CommodityCard> {
	@Override
	public CommodityCard parseResponseText(String responseText)
			throws JSONException, APIError {
		JSONObject jsonObjMain = new JSONObject(responseText);
		throwOnError(jsonObjMain);

		// From here on every read is relative to the inner "response" object, not the whole body.
		jsonObjMain = jsonObjMain.getJSONObject("response");
		CommodityCard dataParser = new CommodityCard();
		dataParser.setModelId(jsonObjMain.getInt("model_id"));
		dataParser.setModelBarcode(jsonObjMain.getString("model_barcode"));
		dataParser.setModelName(jsonObjMain.getString("model_name"));
		dataParser.setNumProposes(jsonObjMain.getInt("num_proposes"));
		// JSON numbers are narrowed from double to float, which keeps about seven significant
		// digits. For example, 1234.56789 becomes roughly 1234.5679.
		dataParser.setAverageRating((float) jsonObjMain
				.getDouble("average_rating"));
		dataParser.setMinPrice((float) jsonObjMain.getDouble("min_price"));
		dataParser.setMaxPrice((float) jsonObjMain.getDouble("max_price"));
		dataParser.setAveragePrice((float) jsonObjMain.getDouble("avg_price"));
		dataParser.setLikesCount(jsonObjMain.getInt("likes_count"));
		dataParser.setDislikesCount(jsonObjMain.getInt("dislikes_count"));
		JSONObject jsonObjCurrency = jsonObjMain.getJSONObject("currency");
		// Currency is an inner class, so it is created through dataParser.
		CommodityCard.Currency currency = dataParser.new Currency();
		currency.setCurrencyCode(jsonObjCurrency.getString("currency_code"));
		currency.setCurrencyName(jsonObjCurrency.getString("currency_name"));
		currency.setCurrencyNameShortcut(jsonObjCurrency
				.getString("currency_name_shortcut"));

		dataParser.setCurrency(currency);
		dataParser.setReviewsCount(jsonObjMain.getInt("reviews_count"));
		dataParser.setCommentsCount(jsonObjMain.getInt("comments_count"));

		JSONArray jsonDescriptionArray = jsonObjMain
				.getJSONArray("descriptions");
		// Sized from the JSON array and filled by index, so the result has exactly one entry per
		// description group.
		Descriptions[] descriptions = new Descriptions[jsonDescriptionArray
				.length()];
		Descriptions d;
		JSONObject jObject;
		JSONArray jArr;
		for (int i = 0; i < descriptions.length; i++) {
			d = dataParser.new Descriptions();
			jObject = jsonDescriptionArray.getJSONObject(i);
			d.setTitle(jObject.getString("title"));
			// Each group carries its own "items" array, which becomes a DescriptionItems array of
			// the same length.
			jArr = jObject.getJSONArray("items");
			Descriptions.DescriptionItems[] items = new Descriptions.DescriptionItems[jArr
					.length()];
			for (int j = 0; j < jArr.length(); j++) {
				JSONObject jObj = jArr.getJSONObject(j);
				// DescriptionItems belongs to the Descriptions instance d, not to the card
				// directly.
				Descriptions.DescriptionItems item = d.new DescriptionItems();
				item.setName(jObj.getString("name"));
				item.setValue(jObj.getString("value"));
				items[j] = item;
			}
			d.setItems(items);
			descriptions[i] = d;
		}
		dataParser.setDescriptions(descriptions);

		JSONArray jsonArray = jsonObjMain.getJSONArray("images");
		ImagesUrl[] imagesUrl = new ImagesUrl[jsonArray.length()];
		for (int i = 0; i < imagesUrl.length; i++) {
			imagesUrl[i] = dataParser.new ImagesUrl();

			// The cast requires every "images" entry to be a JSON object; any other entry type
			// raises ClassCastException.
			JSONObject jsonObjElement = (JSONObject) jsonArray.get(i);
			String imageSmall = jsonObjElement.getString("model_image_small");
			if(imageSmall != null)
				imagesUrl[i].setModelImageSmall(imageSmall);
			String imageOriginal = jsonObjElement
					.getString("model_image_original");
			if(imageOriginal != null)
				imagesUrl[i].setModelImageOriginal(imageOriginal);
		}
		dataParser.setImagesUrls(imagesUrl);
		JSONObject jsonObjCategory = jsonObjMain.getJSONObject("category");
		CategorySmall category = dataParser.new CategorySmall();
		// Category id and name are read only when "category_id" is present. Otherwise the
		// CategorySmall is kept as constructed, but the "category" object itself must still exist.
		if(jsonObjCategory.has("category_id")){
			category.setCategoryId(jsonObjCategory.getInt("category_id"));
			category.setCategoryName(jsonObjCategory.getString("category_name"));
		}
		dataParser.setCategory(category);
		JSONObject jsonObjProducer = jsonObjMain.getJSONObject("producer");
		ProducerSmall producer = dataParser.new ProducerSmall();
		// Same guard for the producer: an object without "producer_id" yields an unfilled
		// ProducerSmall.
		if(jsonObjProducer.has("producer_id")){
			producer.setProducerId(jsonObjProducer.getInt("producer_id"));
			producer.setProducerName(jsonObjProducer.getString("producer_name"));
		}
		dataParser.setProducer(producer);
		return dataParser;
	}
}
