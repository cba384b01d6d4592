/*
 * Merges the stories, providers and groups arrays of a JSON search response into one list of
 * SearchItem, each wrapping a Story, Provider or Group with an integer weight. The three arrays
 * are optional and are read in that order. The combined list is then sorted with
 * SearchItem.SearchItemComparator and put in a Bundle under the searchItemList key. A
 * JSONException anywhere stops parsing, but the partial list is still sorted and returned.
 */
package com.elviren.lib.android.models.factory;

import android.os.Bundle;

import com.elviren.lib.android.models.Group;
import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.models.SearchItem;
import com.elviren.lib.android.models.Story;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchItemListJsonFactory
{
    /**
     * Only JSONException is caught, so any other exception propagates to the caller; otherwise a
     * Bundle is always returned.
     */
    static public Bundle parseResult(String jsonResult)
    {
        Bundle dataBundle = new Bundle();

        ArrayList<SearchItem> searchResultList = new ArrayList<SearchItem>();

        try
        {
            JSONObject result = new JSONObject(jsonResult);
            JSONObject request_data = result.getJSONObject("request_data");

            // parse story results
            if (request_data.has("stories"))
            {
                JSONArray stories = request_data.getJSONArray("stories");

                int n = stories.length();
                for (int i = 0; i < n; ++i)
                {
                    JSONObject story = stories.getJSONObject(i);
                    Story newStory = new Story();

                    newStory.id = story.getInt("id");

                    // The provider, category and group keys act as flags. When one is present, its
                    // companion id and detail keys become required; when it is absent, those Story
                    // fields keep their defaults.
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

                    // Apart from the optional duration, the eleven string fields from title to
                    // publish_date are required. The first missing one throws and ends parsing of
                    // all remaining stories, providers and groups.
                    newStory.title = story.getString("title");
                    newStory.description = story.getString("description");
                    newStory.thumbnail_url = story.getString("thumbnail_url");
                    newStory.poster_url = story.getString("poster_url");
                    newStory.video_embed_url = story.getString("video_embed_url");
                    newStory.video_sd_url = story.getString("video_sd_url");
                    newStory.video_hd_url = story.getString("video_hd_url");
                    // Duration is kept as given, so an empty string stays empty here, while
                    // StoryListJsonFactory.parseResult turns it into null.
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

                    // optString returns "null" both when weight is absent and when it is JSON
                    // null, so either case leaves weight at 0. A value such as "7" or 7 parses to
                    // 7, but a non-integer such as 2.5 throws NumberFormatException, which the
                    // JSONException handler does not catch.
                    int weight = 0;
                    if (!story.optString("weight", "null").equals("null"))
                        weight = Integer.parseInt(story.getString("weight"));

                    SearchItem searchStory = new SearchItem(newStory, weight);
                    searchResultList.add(searchStory);
                }
            }

            // parse providers results
            if (request_data.has("providers"))
            {
                JSONArray providers = request_data.getJSONArray("providers");

                int n = providers.length();
                for (int i = 0; i < n; ++i)
                {
                    JSONObject provider = providers.getJSONObject(i);
                    // Each provider needs all ten keys, including story_views_count and
                    // followers_count, which are kept as strings. Weight is read the same way as
                    // for stories.
                    int id = provider.getInt("id");
                    String name = provider.getString("name");
                    String description = provider.getString("description");
                    String phone = provider.getString("phone");
                    String email = provider.getString("email");
                    String website = provider.getString("website");
                    String logo_url = provider.getString("logo_url");
                    String location = provider.getString("location");
                    String story_views = provider.getString("story_views_count");
                    String followers = provider.getString("followers_count");

                    Provider newProvider = new Provider(id, name, description, phone, email, website, logo_url, location,
                                                        story_views, followers);
                    int weight = 0;
                    if (!provider.optString("weight", "null").equals("null"))
                        weight = Integer.parseInt(provider.getString("weight"));
                    SearchItem searchProviderItem = new SearchItem(newProvider, weight);
                    searchResultList.add(searchProviderItem);
                }
            }

            // parse groups results
            if (request_data.has("groups"))
            {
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

                    // Groups are built exactly as in GroupsListJsonFactory, with the shared weight
                    // rule added.
                    Group newGroup = new Group(id, provider_id, provider, group_name, description, location, logo_url);
                    int weight = 0;
                    if (!group.optString("weight", "null").equals("null"))
                        weight = Integer.parseInt(group.getString("weight"));
                    SearchItem searchGroupItem = new SearchItem(newGroup, weight);

                    searchResultList.add(searchGroupItem);
                }
            }
        }
        catch (JSONException err)
        {
            err.printStackTrace();
        }

        // sort by weight
        Collections.sort(searchResultList, new SearchItem.SearchItemComparator());

        // The list was sorted just above even if a JSONException cut parsing short. Because
        // Collections.sort is stable, items the comparator ranks equal keep their
        // stories-then-providers-then-groups insertion order.
        dataBundle.putParcelableArrayList("com.elviren.android.extra.searchItemList", searchResultList);

        return dataBundle;
    }
}
