/*
 * Extracts request_data.story_view_id from a JSON response into a Bundle under the plain key
 * story_view_id.
 */
package com.elviren.lib.android.models.factory;

import android.os.Bundle;
import android.util.Log;


import org.json.JSONException;
import org.json.JSONObject;

public class StoryViewJsonFactory
{
    /**
     * A missing id is stored as "-1". Malformed JSON or an absent request_data logs the message
     * and returns null instead of a Bundle.
     */
    public static Bundle parseResult(String jsonResult)
    {
        Bundle bundle = new Bundle();

        try
        {
            JSONObject json = new JSONObject(jsonResult);

            JSONObject request_data = json.getJSONObject("request_data");

            String story_view_id = request_data.optString("story_view_id", "-1");

            bundle.putString("story_view_id", story_view_id);

        }
        catch (JSONException e)
        {
            Log.d("JSONException", e.getMessage());

            return null;
        }

        return bundle;
    }
}
