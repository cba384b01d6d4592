/*
 * Reads paging and topic metadata from a JSON response's request_data object into a Bundle:
 * session time, last-page flag, page number and, when present, a Topic with its SearchQuery. Each
 * of the four keys is optional and is checked with has() before it is read.
 */
package com.elviren.lib.android.models.factory;

import android.os.Bundle;

import com.elviren.lib.android.models.SearchQuery;
import com.elviren.lib.android.models.Topic;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestInfoJsonFactory
{
    private RequestInfoJsonFactory()
    {
    }

    /**
     * Null input gives null. Otherwise a Bundle is always returned, holding whatever keys were
     * stored before any JSONException; that exception is logged rather than thrown.
     */
    static public Bundle parseResult(String jsonResult)
    {
        if (jsonResult == null) return null;

        Bundle dataBundle = new Bundle();

        try
        {
            JSONObject result = new JSONObject(jsonResult);
            JSONObject request_data = result.getJSONObject("request_data");

            if (request_data.has("time"))
            {
                String request_time = request_data.getString("time");
                dataBundle.putString("com.elviren.android.extra.sessionTime", request_time);
            }

            if (request_data.has("last_page"))
            {
                boolean lastPage = request_data.getBoolean("last_page");
                dataBundle.putBoolean("com.elviren.android.extra.lastPage", lastPage);
            }

            if (request_data.has("page"))
            {
                // The page is read with getString, so a numeric page such as 3 is stored as the
                // string "3".
                String pageNumber = request_data.getString("page");
                dataBundle.putString("com.elviren.android.extra.pageNumber", pageNumber);
            }

            // Once topic is present, all fourteen of its fields are required. One missing key
            // drops the whole topic, while time, last_page and page, if already stored, stay in
            // the bundle.
            if (request_data.has("topic"))
            {
                JSONObject topic = request_data.getJSONObject("topic");
                int id = topic.getInt("id");
                String title = topic.getString("title");
                String description = topic.getString("description");
                String search_phrase = topic.getString("search");
                String country = topic.getString("country");
                String state = topic.getString("state");
                String city = topic.getString("city");
                String zipcode = topic.getString("zip");
                String distance = topic.getString("distance");
                String network = topic.getString("network");
                String category_id = topic.getString("category_id");
                String category = topic.getString("category_name");
                String provider = topic.getString("provider");
                String group = topic.getString("group");

                // The topic's stored filters are rebuilt as a SearchQuery of type QUERY_TYPE_ALL,
                // and category_id stays a string here.
                SearchQuery search = new SearchQuery(SearchQuery.QUERY_TYPE_ALL, search_phrase, country, state, city, zipcode,
                                                        distance, network, category_id, category, provider, group);

                Topic topicObject = new Topic(id, title, description, search);
                dataBundle.putParcelable("com.elviren.android.extra.topic", topicObject);
            }
        }
        catch (JSONException err)
        {
            err.printStackTrace();
        }

        return dataBundle;
    }
}
