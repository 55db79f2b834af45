// Stand-in for the Sina Weibo SDK (not available here): a Weibo user read from the JSON text of UsersAPI.show.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String id;

	/** Returns null when the text is not a JSON object with an "id". */
	public static User parse(String text) {
		if (text == null) {
			return null;
		}
		JSONObject json;
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
		if (!json.has("id") || json.isNull("id")) {
			return null;
		}
		User user = new User();
		user.id = json.optString("id");
		return user;
	}
}
