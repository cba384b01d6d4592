/*
 * Reads the success flag from a JSON response's request_data object.
 */
package com.elviren.lib.android.models.factory;

import android.util.Log;


import org.json.JSONException;
import org.json.JSONObject;

public class TopicFactory
{
    /**
     * Returns false when success is absent or cannot be converted to a boolean, and also when the
     * JSON cannot be parsed or lacks request_data.
     */
    public static boolean parseResult(String jsonResult)
    {
        boolean success = false;

        try
        {
            JSONObject json = new JSONObject(jsonResult);

            JSONObject request_data = json.getJSONObject("request_data");

            success = request_data.optBoolean("success", false);

        }
        catch (JSONException e)
        {
            Log.d("JSONException", e.getMessage());

            return false;
        }

        return success;
    }
}
