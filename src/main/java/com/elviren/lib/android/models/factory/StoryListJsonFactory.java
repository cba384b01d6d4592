/*
 * Parses JSON responses about stories. parseProvider reads one Provider from
 * request_data.provider, parseResult reads the request_data.stories array into a Bundle of Story
 * objects, and parseStory reads a single Story from request_data.story. The two story parsers
 * apply the same field rules, except that parseResult maps an empty duration to null. Each method
 * handles a JSONException differently, and callers must account for that.
 */
package com.elviren.lib.android.models.factory;

import android.os.Bundle;

import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.models.Story;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StoryListJsonFactory
{
    private StoryListJsonFactory()
    {
    }

    /**
     * Returns null for null input and for any JSONException, so a non-null result always has all
     * ten provider fields read from the JSON.
     */
    static public Provider parseProvider(String jsonResult)
    {
        if (jsonResult == null) return null;

        Provider provider = null;

        try
        {
            JSONObject result = new JSONObject(jsonResult);
            JSONObject request_data = result.getJSONObject("request_data");
            // The provider object is required; a response without it gives null rather than a
            // partly filled Provider.
            JSONObject providerObj = request_data.getJSONObject("provider");

            int id = providerObj.getInt("id");
            String name = providerObj.getString("name");
            String description = providerObj.getString("description");
            String phone = providerObj.getString("phone");
            String email = providerObj.getString("email");
            String website = providerObj.getString("website");
            String logo_url = providerObj.getString("logo_url");
            String location = providerObj.getString("location");
            String story_views = providerObj.getString("story_views_count");
            String followers = providerObj.getString("followers_count");

            provider = new Provider(id, name, description, phone, email, website, logo_url, location,
                                    story_views, followers);
        }
        catch (JSONException err)
        {
            err.printStackTrace();
            provider = null;
        }

        return provider;
    }

    /**
     * Unlike the other two methods, this one has no null check. A JSONException is logged and the
     * stories parsed before it are still returned, for example two of five when the third lacks a
     * title.
     */
    static public Bundle parseResult(String jsonResult)
    {
        Bundle dataBundle = new Bundle();

        ArrayList<Story> storiesList = new ArrayList<Story>();

        try
        {
            JSONObject result = new JSONObject(jsonResult);
            JSONObject request_data = result.getJSONObject("request_data");
            JSONArray stories = request_data.getJSONArray("stories");

            int n = stories.length();
            for (int i = 0; i < n; ++i)
            {
                JSONObject story = stories.getJSONObject(i);
                Story newStory = new Story();

                newStory.id = story.getInt("id");

                // The provider, category and group keys gate their related fields. When a key is
                // present, its companion id and detail keys must exist too; when it is absent,
                // those Story fields keep whatever the no-argument Story constructor sets.
                if (story.has("provider"))
                {
                    newStory.provider_id = story.getInt("provider_id");
                    newStory.provider = story.getString("provider");
                    newStory.provider_logo_url = story.getString("provider_logo_url");
                    newStory.provider_followers = story.getString("provider_followers");
                }
                if (story.has("category"))
                {
                    newStory.category_id = story.getInt("category_id");
                    newStory.category = story.getString("category");
                }
                if (story.has("group"))
                {
                    newStory.group_id = story.getInt("group_id");
                    newStory.group = story.getString("group");
                }
                // Every story requires the eleven string fields from title to publish_date, other
                // than duration.
                newStory.title = story.getString("title");
                newStory.description = story.getString("description");
                newStory.thumbnail_url = story.getString("thumbnail_url");
                newStory.poster_url = story.getString("poster_url");
                newStory.video_embed_url = story.getString("video_embed_url");
                newStory.video_sd_url = story.getString("video_sd_url");
                newStory.video_hd_url = story.getString("video_hd_url");

                // An empty duration string is stored as null here, while a non-empty value such as
                // "3:25" is kept; parseStory keeps an empty string as it is.
                if (story.has("duration"))
                    newStory.duration = (story.getString("duration").isEmpty()) ? null : story.getString("duration");

                newStory.location = story.getString("location");
                newStory.more_info_url = story.getString("more_info_url");
                newStory.story_views = story.getString("story_views_count");
                newStory.publish_date = story.getString("publish_date");

                if (story.has("is_watch_later"))
                {
                    newStory.isWatchLater = story.getBoolean("is_watch_later");
                }

                storiesList.add(newStory);
            }
        }
        catch (JSONException err)
        {
            err.printStackTrace();
        }

        // The list key is set even when parsing failed, so an empty list means either no stories
        // or an early failure.
        dataBundle.putParcelableArrayList("com.elviren.android.extra.storiesList", storiesList);

        return dataBundle;
    }

    /**
     * Returns null only for null input. On a JSONException it still returns the Story, with the
     * fields read before the failure filled and the rest left at their defaults, so a non-null
     * result does not prove the JSON was complete.
     */
    static public Story parseStory(String jsonResult)
    {
        if (jsonResult == null) return null;

        Story newStory = new Story();

        try
        {
            JSONObject result = new JSONObject(jsonResult);
            JSONObject request_data = result.getJSONObject("request_data");
            // A response without request_data.story throws before any field is set, which returns
            // a Story holding only default values.
            JSONObject story = request_data.getJSONObject("story");


            newStory.id = story.getInt("id");

            if (story.has("provider"))
            {
                newStory.provider_id = story.getInt("provider_id");
                newStory.provider = story.getString("provider");
                newStory.provider_logo_url = story.getString("provider_logo_url");
                newStory.provider_followers = story.getString("provider_followers");
            }
            if (story.has("category"))
            {
                newStory.category_id = story.getInt("category_id");
                newStory.category = story.getString("category");
            }
            if (story.has("group"))
            {
                newStory.group_id = story.getInt("group_id");
                newStory.group = story.getString("group");
            }
            newStory.title = story.getString("title");
            newStory.description = story.getString("description");
            newStory.thumbnail_url = story.getString("thumbnail_url");
            newStory.poster_url = story.getString("poster_url");
            newStory.video_embed_url = story.getString("video_embed_url");
            newStory.video_sd_url = story.getString("video_sd_url");
            newStory.video_hd_url = story.getString("video_hd_url");

            // Duration is stored unchanged here, including an empty string, unlike in parseResult.
            if (story.has("duration"))
                newStory.duration = story.getString("duration");

            newStory.location = story.getString("location");
            newStory.more_info_url = story.getString("more_info_url");
            newStory.story_views = story.getString("story_views_count");
            newStory.publish_date = story.getString("publish_date");

            if (story.has("is_watch_later"))
            {
                newStory.isWatchLater = story.getBoolean("is_watch_later");
            }
        }
        catch (JSONException err)
        {
            err.printStackTrace();
        }

        return newStory;
    }
}
