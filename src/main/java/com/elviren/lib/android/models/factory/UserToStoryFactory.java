/*
 * Copies story_id and success from a response's request_data object into a new Bundle, using -1
 * and false when either is missing. It returns null instead when the text is not JSON or has no
 * request_data.
 */
package com.elviren.lib.android.models.factory;

import android.os.Bundle;
import android.util.Log;


import org.json.JSONException;
import org.json.JSONObject;

public class UserToStoryFactory {

	public static Bundle parseResult(String jsonString) {
		JSONObject jsonObject;
		Bundle bundle = null;
		try {

			jsonObject = new JSONObject(jsonString);
			JSONObject request_data_object = jsonObject
					.getJSONObject("request_data");
			bundle = new Bundle();
			bundle.putInt("story_id",
					request_data_object.optInt("story_id", -1));
			bundle.putBoolean("success",
					request_data_object.optBoolean("success", false));

		} catch (JSONException e) {
			Log.d("JSONException", e.getMessage());
		}
		return bundle;
	}
}
