package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;
import com.talrabex.price.stub.SignInSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x com.facebook.Request, for the one Graph call the app makes:
 * the signed-in user's friends (from SignInSettings), with the "fields" parameter choosing which
 * fields each friend carries. It needs an open session; the answer is posted to the main looper.
 */
public class Request {

	private static final String[] FRIEND_FIELDS = {"id", "name", "birthday", "gender", "email"};

	private final Session session;
	private final GraphUserListCallback callback;
	private Bundle parameters = new Bundle();

	private Request(Session session, GraphUserListCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public RequestAsyncTask executeAsync() {
		Session.post(new Runnable() {
			@Override
			public void run() {
				if (session == null || !session.isOpened()) {
					callback.onCompleted(null, new Response(new FacebookRequestError("An active access token must be used")));
				} else {
					callback.onCompleted(loadFriends(), new Response(null));
				}
			}
		});
		return new RequestAsyncTask();
	}

	private List<GraphUser> loadFriends() {
		String fields = parameters.getString("fields");
		List<String> asked = new ArrayList<String>();
		if (fields != null) {
			for (String field : fields.split(",")) {
				asked.add(field.trim());
			}
		}
		List<GraphUser> users = new ArrayList<GraphUser>();
		int count = SignInSettings.friendCount();
		for (int n = 1; n <= count; n++) {
			JSONObject json = new JSONObject();
			try {
				for (String field : FRIEND_FIELDS) {
					String value = SignInSettings.friend(n, field);
					// The id always comes; without "fields" only the id and the name do.
					boolean wanted = fields == null ? field.equals("id") || field.equals("name")
							: field.equals("id") || asked.contains(field);
					if (value != null && wanted) {
						json.put(field, value);
					}
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			users.add(new JsonGraphUser(json));
		}
		return users;
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private static class JsonGraphUser implements GraphUser {

		private final JSONObject json;

		JsonGraphUser(JSONObject json) {
			this.json = json;
		}

		@Override
		public String getId() {
			return json.optString("id", null);
		}

		@Override
		public String getName() {
			return json.optString("name", null);
		}

		@Override
		public String getBirthday() {
			return json.optString("birthday", null);
		}

		@Override
		public JSONObject getInnerJSONObject() {
			return json;
		}
	}
}
