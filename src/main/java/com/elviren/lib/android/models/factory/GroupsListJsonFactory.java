/*
 * Turns a JSON response whose request_data.groups array holds group objects into a Bundle that
 * carries an ArrayList of Group under the groupsList extra key.
 */
package com.elviren.lib.android.models.factory;

import android.os.Bundle;

import com.elviren.lib.android.models.Group;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GroupsListJsonFactory
{
    private GroupsListJsonFactory()
    {
    }

    /**
     * Returns null only for null input. Every group needs all seven keys. A missing or mistyped
     * key throws a JSONException, which is logged, and the bundle is still returned with the
     * groups parsed before it, so a failure on the third element leaves two.
     */
    static public Bundle parseResult(String jsonResult)
    {
        if (jsonResult == null) return null;

        Bundle dataBundle = new Bundle();

        ArrayList<Group> groupsList = new ArrayList<>();

        try
        {
            JSONObject result = new JSONObject(jsonResult);
            JSONObject request_data = result.getJSONObject("request_data");
            JSONArray groups = request_data.getJSONArray("groups");

            int n = groups.length();
            for (int i = 0; i < n; ++i)
            {
                JSONObject group = groups.getJSONObject(i);
                int id = group.getInt("id");
                int provider_id = group.getInt("provider_id");
                String provider = group.getString("provider");
                String group_name = group.getString("group_name");
                String description = group.getString("description");
                String location = group.getString("location");
                String logo_url = group.getString("logo_url");

                Group groupObj = new Group(id, provider_id, provider, group_name, description, location, logo_url);

                groupsList.add(groupObj);
            }
        }
        catch (JSONException err)
        {
            err.printStackTrace();
        }

        // This key is put even when parsing failed, so callers get an empty list rather than a
        // missing key when request_data or groups is absent.
        dataBundle.putParcelableArrayList("com.elviren.android.extra.groupsList", groupsList);

        return dataBundle;
    }
}
