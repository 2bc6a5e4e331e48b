/*
 * Converts the reply's "response" array into CommentModel objects in the same order, after the
 * inherited error check on the whole body. Every field uses a strict org.json getter, so a single
 * comment missing a key throws JSONException and the whole list is lost.
 */
package com.talrabex.price.rest.parser;

import com.talrabex.price.dao.APIError;
import com.talrabex.price.dao.CommentModel;
import com.talrabex.price.typeclass.BOOL;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentCardResponceParser extends
		ResponseParser<List<CommentModel>> {
	@Override
	public List<CommentModel> parseResponseText(String responseText)
			throws JSONException, APIError {

		JSONObject jsonObjMain = new JSONObject(responseText);
		throwOnError(jsonObjMain);

		JSONArray jsonArr = jsonObjMain.getJSONArray("response");
		int length = jsonArr.length();
		// Grows as needed, and its order matches the JSON array.
		List<CommentModel> dataParser = new ArrayList<CommentModel>();

		for (int i = 0; i < length; i++) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);
			CommentModel commentModel = new CommentModel();
			commentModel.setCommentId(jsonObj.getInt("comment_id"));
			commentModel.setInReplayTo(jsonObj.getInt("in_reply_to"));
			commentModel.setNagativeReview(jsonObj.getString("negative_review"));
			commentModel.setPositiveReview(jsonObj.getString("positive_review"));
			commentModel.setName(jsonObj.getString("name"));
			commentModel.setRating(jsonObj.getInt("rating"));
			commentModel.setText(jsonObj.getString("text"));
			commentModel.setCommentType(jsonObj.getString("comment_type"));
			// created_at is in unix seconds; the Date constructor counts milliseconds.
			commentModel.setCreateAt(new Date(jsonObj.getInt("created_at") * 1000L));
			// The integer "recommend" value is passed unchanged to the BOOL constructor.
			commentModel.setRecommended(new BOOL(jsonObj.getInt("recommend")));
			dataParser.add(commentModel);

		}

		return dataParser;
	}
}
