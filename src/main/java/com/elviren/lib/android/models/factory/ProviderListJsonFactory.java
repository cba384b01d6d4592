/*
 * Builds a Bundle holding an ArrayList of Provider from the request_data.providers array of a JSON
 * response, reading only the summary fields of each entry.
 */
package com.elviren.lib.android.models.factory;

import android.os.Bundle;

import com.elviren.lib.android.models.Provider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProviderListJsonFactory
{
    private ProviderListJsonFactory()
    {
    }

    /**
     * Null input yields null. A JSONException is logged, the providers read before it stay in the
     * list, and the list is still put under the providersList key.
     */
    static public Bundle parseResult(String jsonResult)
    {
        if (jsonResult == null) return null;

        Bundle dataBundle = new Bundle();

        ArrayList<Provider> providersList = new ArrayList<Provider>();

        try
        {
            JSONObject result = new JSONObject(jsonResult);
            JSONObject request_data = result.getJSONObject("request_data");
            JSONArray providers = request_data.getJSONArray("providers");

            int n = providers.length();
            for (int i = 0; i < n; ++i)
            {
                JSONObject factory = providers.getJSONObject(i);
                int id = factory.getInt("id");
                String name = factory.getString("name");
                String logo_url = factory.getString("logo_url");
                String location = factory.getString("location");

                // Only id, name, logo_url and location come from the JSON; the slots that
                // SearchItemListJsonFactory fills with description, phone, email, website, story
                // views and followers are null here.
                Provider provider = new Provider(id, name, null, null, null, null, logo_url, location, null, null);

                providersList.add(provider);
            }
        }
        catch (JSONException err)
        {
            err.printStackTrace();
        }

        dataBundle.putParcelableArrayList("com.elviren.android.extra.providersList", providersList);

        return dataBundle;
    }
}
