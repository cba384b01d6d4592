/*
 * Turns JSON text from server responses into model lists and Android Bundles. Each list method
 * reads a JSON array string and builds one model per element from fixed keys. It returns null for
 * null input, and a JSONException stops the loop, leaving the list with the elements read before
 * it. parseResult reads a user response and its headers: on success it stores account and profile
 * fields and keeps the nested arrays as JSON text in the form the list methods accept, and on
 * error it copies the error messages. All methods are static and share no state.
 */
package com.elviren.lib.android.models.factory;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.util.Log;

import com.elviren.lib.android.models.Category;
import com.elviren.lib.android.models.Group;
import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.models.SearchQuery;
import com.elviren.lib.android.models.Topic;
import com.elviren.lib.android.models.UserToProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserJsonFactory {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private UserJsonFactory() {

	}

	/**
	 * Returns the first value listed under the auth_token header, or null when the map has no such
	 * key, so a response without that header gives a null token entry in the bundle.
	 */
	private static String authTokenHeader(Map<String, List<String>> headers) {
		if (headers.containsKey("auth_token")) {
			return headers.get("auth_token").get(0);
		}
		return null;
	}

	/**
	 * Each element must hold id and priority as ints and a category_name; a missing key or wrong
	 * type throws, the rest of the array is skipped and the raw text is logged. An empty array
	 * "[]" gives an empty list, which differs from the null returned for null input.
	 */
	public static ArrayList<Category> parseCategories(String jsonData) {
		ArrayList<Category> categories = null;
		if (jsonData != null) {
			categories = new ArrayList<Category>();
			try {
				JSONArray jsonArray = new JSONArray(jsonData);
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject category = jsonArray.getJSONObject(i);
					int id = category.getInt("id");
					int priority = category.getInt("priority");
					String name = category.getString("category_name");
					Category cat = new Category(id, priority, name);
					categories.add(cat);
				}
			} catch (JSONException js) {
				Log.d("JSONString", jsonData);
				js.printStackTrace();
			}
		}

		return categories;
	}

	/**
	 * A failure on any element keeps the groups already added and drops the rest; for example, if
	 * the third element lacks logo_url, the list holds two groups.
	 */
	public static ArrayList<Group> parseGroups(String jsonData) {
		ArrayList<Group> groups = null;
		if (jsonData != null) {
			groups = new ArrayList<Group>();
			try {
				JSONArray jsonArray = new JSONArray(jsonData);
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject category = jsonArray.getJSONObject(i);
					int id = category.getInt("id");
					int providerId = category.getInt("provider_id");
					String provider = category.getString("provider");
					String name = category.getString("group_name");
					String description = category.getString("description");
					String location = category.getString("location");
					String logoUrl = category.getString("logo_url");
					Group group = new Group(id, providerId, provider, name,
							description, location, logoUrl);
					groups.add(group);
				}
			} catch (JSONException js) {
				Log.d("JSONString", jsonData);
				js.printStackTrace();
			}
		}

		return groups;
	}

	/**
	 * Both counts are read as strings, not ints, and passed to Provider that way; on a failure
	 * only the stack trace is printed, not the input text.
	 */
	public static ArrayList<Provider> parseProviders(String jsonData) {
		ArrayList<Provider> providers = null;
		if (jsonData != null) {
			providers = new ArrayList<Provider>();
			try {
				JSONArray jsonArray = new JSONArray(jsonData);
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject provider = jsonArray.getJSONObject(i);
					int id = provider.getInt("id");
					String name = provider.getString("name");
					String description = provider.getString("description");
					String phone = provider.getString("phone");
					String email = provider.getString("email");
					String website = provider.getString("website");
					String logoUrl = provider.getString("logo_url");
					String location = provider.getString("location");
					String story_views_count = provider
							.getString("story_views_count");
					String followers_count = provider
							.getString("followers_count");
					Provider p = new Provider(id, name, description, phone,
							email, website, logoUrl, location,
							story_views_count, followers_count);
					providers.add(p);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return providers;
	}

	/**
	 * Returns an empty Bundle when the object has neither a user nor an errors key. It returns a
	 * partly filled one when a read inside a branch throws, since values put before the exception
	 * stay.
	 */
	public static Bundle parseResult(Map<String, List<String>> headers,
			String jsonString) {
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// The account name and the email entry both come from the same email field, and the
			// account type is fixed, so each successful result names an account of that one type.
			if (jsonObject.has("user")) {
				JSONObject user = jsonObject.getJSONObject("user");
				bundle.putString(AccountManager.KEY_ACCOUNT_NAME,
						user.getString("email"));
				bundle.putString(AccountManager.KEY_ACCOUNT_TYPE,
						"com.elviren.auth");
				bundle.putString(AccountManager.KEY_AUTHTOKEN,
						authTokenHeader(headers));
				bundle.putInt("user_id",
						user.getInt("user_id"));
				bundle.putString("name",
						user.getString("name"));
				bundle.putString("email",
						user.getString("email"));
				bundle.putString("zip",
						user.getString("zip"));
				bundle.putString("gender",
						user.getString("gender"));
				bundle.putString("birthday",
						user.getString("birthday"));
                // Each nested array is stored as its JSON text rather than parsed here, so the
                // providers string, say, can be handed to parseProviders. A missing array throws
                // and leaves every later array out of the bundle.
                JSONArray userToProvidersArray = jsonObject.getJSONArray("userto_providers");
                bundle.putString("userto_providers", userToProvidersArray.toString());

                JSONArray providersArray = jsonObject.getJSONArray("providers");
                bundle.putString("providers", providersArray.toString());

                JSONArray categoriesArray = jsonObject
						.getJSONArray("categories");
				bundle.putString("categories",
                        categoriesArray.toString());
				JSONArray groupArray = jsonObject.getJSONArray("groups");
				bundle.putString("groups",
                        groupArray.toString());

                JSONArray topicArray = jsonObject.getJSONArray("topics");
                bundle.putString("topics",
                        topicArray.toString());
			} else if (jsonObject.has("errors")) {
				JSONObject errorObject = jsonObject.getJSONObject("errors");
				Iterator<String> iterator = errorObject.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (errorObject.get(key) instanceof JSONArray) {
						JSONArray array = errorObject.getJSONArray(key);
						String[] errorArray = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							errorArray[i] = array.getString(i);
						}
						bundle.putStringArray(key, errorArray);
					}
				}
			}
		} catch (JSONException e) {
			Log.d("JSONException", e.getMessage());
		}
		return bundle;
	}

	/**
	 * Every field is read as a string, including distance and category_id, and handed to
	 * SearchQuery unchanged.
	 */
	public static ArrayList<Topic> parseTopics(String jsonString) {
		ArrayList<Topic> topics = null;
		if (jsonString != null) {
			topics = new ArrayList<Topic>();
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject topic = jsonArray.getJSONObject(i);
					int id = topic.getInt("id");
					String title = topic.getString("title");
					String description = topic.getString("description");
					String search = topic.getString("search");
					String country = topic.getString("country");
					String state = topic.getString("state");
					String city = topic.getString("city");
					String zip = topic.getString("zip");
					String distance = topic.getString("distance");
					String network = topic.getString("network");
					String categoryId = topic.getString("category_id");
					String categoryName = topic.getString("category_name");
					String provider = topic.getString("provider");
					String group = topic.getString("group");

					// Every topic's query searches everything.
					SearchQuery query = new SearchQuery(SearchQuery.QUERY_TYPE_ALL, search, country,
							state, city, zip, distance, network, categoryId,
							categoryName, provider, group);
					Topic t = new Topic(id, title, description, query);
					topics.add(t);
				}
			} catch (JSONException js) {
				Log.d("JSONString", jsonString);
				js.printStackTrace();
			}
		}

		return topics;
	}

	/**
	 * All four fields must be ints; [{"id":1,"user_id":2,"provider_id":3,"category_id":4}] gives
	 * one link carrying those four numbers.
	 */
	public static ArrayList<UserToProvider> parseUserToProviders(String jsonData) {
		ArrayList<UserToProvider> userToProviders = null;
		if (jsonData != null) {
			userToProviders = new ArrayList<UserToProvider>();
			try {
				JSONArray jsonArray = new JSONArray(jsonData);
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject utp = jsonArray.getJSONObject(i);
					int id = utp.getInt("id");
					int userId = utp.getInt("user_id");
					int providerId = utp.getInt("provider_id");
					int categoryId = utp.getInt("category_id");
					UserToProvider utpObject = new UserToProvider(id, userId,
							providerId, categoryId);
					userToProviders.add(utpObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return userToProviders;
	}
}
