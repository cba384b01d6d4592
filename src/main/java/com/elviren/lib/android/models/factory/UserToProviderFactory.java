/*
 * Reads the success flag inside a response's request_data object; it returns false when the flag
 * is missing or not a boolean, when request_data is absent, or when the text is not JSON.
 */
package com.elviren.lib.android.models.factory;

import android.util.Log;


import org.json.JSONException;
import org.json.JSONObject;

public class UserToProviderFactory {
	public static boolean parseResult(String jsonString) {
		JSONObject jsonObject;
		boolean isFollowing = false;
		try {

			jsonObject = new JSONObject(jsonString);
			JSONObject request_data_object = jsonObject
					.getJSONObject("request_data");
			isFollowing = request_data_object.optBoolean("success", false);
		} catch (JSONException e) {
			Log.d("JSONException", e.getMessage());
		}
		return isFollowing;
	}
}
