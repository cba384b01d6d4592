/*
 * Builds back-end URLs by joining the base URL with a collection path and, for a single item, its
 * id.
 */
package com.elviren.lib.android.config;

/**
 * URLs of the back end. Every builder returns a URL, also for a null id. The base URL comes from
 * the system property "mwn.base_url" and points at this machine by default.
 */
public final class MWN {

	public static final String BASE_URL_PROPERTY = "mwn.base_url";
	public static final String DEFAULT_BASE_URL = "http://localhost:8089";

	private MWN() {
	}

	public static String baseUrl() {
		return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
	}

	public static String contactUrl() {
		return baseUrl() + "/contact";
	}

	public static String sessionUrl() {
		return baseUrl() + "/sessions";
	}

	public static String createUsersUrl() {
		return baseUrl() + "/users";
	}

	public static String userUrl(String id) {
		// userUrl(null) falls back to the collection URL, the same as createUsersUrl().
		return member("/users", id);
	}

	public static String storiesUrl() {
		return baseUrl() + "/stories";
	}

	public static String storyUrl(String id) {
		return member("/stories", id);
	}

	public static String searchUrl() {
		return baseUrl() + "/search";
	}

	public static String categoryUrl(String id) {
		return member("/categories", id);
	}

	public static String categoryUrl(String providerId, String id) {
		// The provider id is joined into the path as given: categoryUrl("3", "8") gives base +
		// "/providers/3/categories/8", and categoryUrl("3", null) gives base +
		// "/providers/3/categories".
		return member("/providers/" + providerId + "/categories", id);
	}

	public static String groupsUrl() {
		return baseUrl() + "/groups";
	}

	public static String groupUrl(String providerId, String id) {
		return member("/providers/" + providerId + "/groups", id);
	}

	public static String providersUrl() {
		return baseUrl() + "/providers";
	}

	public static String providerUrl(String id) {
		return member("/providers", id);
	}

	public static String userToProvidersUrl() {
		return baseUrl() + "/userto_providers";
	}

	public static String userToProvidersUrl(String id) {
		// With a null id this gives the same URL as the overload without an id.
		return member("/userto_providers", id);
	}

	public static String userToStoriesUrl() {
		return baseUrl() + "/userto_stories";
	}

	public static String userToStoriesUrl(String id) {
		return member("/userto_stories", id);
	}

	public static String topicsUrl() {
		return baseUrl() + "/topics";
	}

	public static String topicsUrl(String id) {
		return member("/topics", id);
	}

	public static String storyViewUrl() {
		return baseUrl() + "/story_views";
	}

	public static String storyViewUrl(String id) {
		return member("/story_views", id);
	}

	public static String storyShareUrl() {
		return baseUrl() + "/story_shares";
	}

	public static String adViewUrl(String id) {
		return member("/ad_views", id);
	}

	/** The collection's URL, followed by "/" and the id when there is one. */
	private static String member(String collection, String id) {
		// For example providerUrl("7") yields base + "/providers/7", while providerUrl(null)
		// yields base + "/providers", the same as providersUrl().
		return id == null ? baseUrl() + collection : baseUrl() + collection + "/" + id;
	}
}
