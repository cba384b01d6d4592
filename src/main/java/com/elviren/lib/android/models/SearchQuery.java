/*
 * Holds the fields of a search form, turns them into request parameters and a request type, and
 * carries them in parcels. The query type only selects the request type, through getRequestType
 * and its inverse getQueryTypeFromRequestType. It is not sent as a parameter and plays no part in
 * equality.
 */
package com.elviren.lib.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elviren.lib.android.MWNRequestFactory;

import java.util.HashMap;

/**
 * The fields of a search. The query type picks what is searched: 1 everything, 2 channels,
 * 3 series, 4 stories. Two queries are equal when their fields are, whatever their type; an
 * empty field equals a missing one, and the category is compared by its id.
 */
public class SearchQuery implements Parcelable {

	public static final int QUERY_TYPE_ALL = 1;
	public static final int QUERY_TYPE_PROVIDER = 2;
	public static final int QUERY_TYPE_GROUP = 3;
	public static final int QUERY_TYPE_STORY = 4;

	/**
	 * Queries made with the empty or the search-only constructor search everything.
	 */
	private int queryType = QUERY_TYPE_ALL;
	private String search, country, state, city, zip, distance, network, categoryId, categoryName,
			provider, group;

	public SearchQuery() {
	}

	public SearchQuery(String search) {
		this.search = search;
	}

	public SearchQuery(int queryType, String search, String country, String state, String city,
			String zip, String distance, String network, String categoryId, String categoryName,
			String provider, String group) {
		this.queryType = queryType;
		this.search = search;
		this.country = country;
		this.state = state;
		this.city = city;
		this.zip = zip;
		this.distance = distance;
		this.network = network;
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.provider = provider;
		this.group = group;
	}

	private SearchQuery(Parcel in) {
		// Java evaluates arguments left to right, so the reads follow writeToParcel's order into
		// the constructor's parameters; adding a field means changing both places together.
		this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(),
				in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
				in.readString(), in.readString());
	}

	public SearchQuery copy() {
		// Returns a new object with the same field values; strings are immutable, so changing the
		// copy's search through setSearch leaves this query untouched.
		return new SearchQuery(queryType, search, country, state, city, zip, distance, network,
				categoryId, categoryName, provider, group);
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public String getCountry() {
		return country;
	}

	public String getState() {
		return state;
	}

	public String getCity() {
		return city;
	}

	public String getZip() {
		return zip;
	}

	public String getDistance() {
		return distance;
	}

	public String getNetwork() {
		return network;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getProvider() {
		return provider;
	}

	public String getGroup() {
		return group;
	}

	/**
	 * The search request type for this query's type.
	 */
	public int getRequestType() {
		// Any type other than 2, 3 or 4, including 1, maps to the search-everything request.
		switch (queryType) {
		case QUERY_TYPE_PROVIDER:
			return MWNRequestFactory.REQUEST_TYPE_SEARCH_PROVIDER;
		case QUERY_TYPE_GROUP:
			return MWNRequestFactory.REQUEST_TYPE_SEARCH_GROUP;
		case QUERY_TYPE_STORY:
			return MWNRequestFactory.REQUEST_TYPE_SEARCH_STORY;
		default:
			return MWNRequestFactory.REQUEST_TYPE_SEARCH_ALL;
		}
	}

	/**
	 * The query type for a search request type; anything else searches everything.
	 */
	public static int getQueryTypeFromRequestType(int requestType) {
		switch (requestType) {
		case MWNRequestFactory.REQUEST_TYPE_SEARCH_PROVIDER:
			return QUERY_TYPE_PROVIDER;
		case MWNRequestFactory.REQUEST_TYPE_SEARCH_GROUP:
			return QUERY_TYPE_GROUP;
		case MWNRequestFactory.REQUEST_TYPE_SEARCH_STORY:
			return QUERY_TYPE_STORY;
		default:
			return QUERY_TYPE_ALL;
		}
	}

	/**
	 * The request parameters: each field that is set, under its topic field name.
	 */
	public HashMap<String, String> getQueryParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		// "search" is always sent, as an empty string when unset, while every other field is sent
		// only when non-empty; e.g. search null, country "US", zip "" gives {search="",
		// country="US"}.
		params.put("search", search == null ? "" : search);
		putIfSet(params, "country", country);
		putIfSet(params, "state", state);
		putIfSet(params, "city", city);
		putIfSet(params, "zip", zip);
		putIfSet(params, "distance", distance);
		putIfSet(params, "network", network);
		putIfSet(params, "category_id", categoryId);
		// The category name is sent when set even though equals ignores it, so two equal queries
		// can produce different parameters.
		putIfSet(params, "category_name", categoryName);
		putIfSet(params, "provider", provider);
		putIfSet(params, "group", group);
		return params;
	}

	private static void putIfSet(HashMap<String, String> params, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			params.put(key, value);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SearchQuery)) {
			return false;
		}
		SearchQuery q = (SearchQuery) o;
		return same(search, q.search) && same(country, q.country) && same(state, q.state)
				&& same(city, q.city) && same(zip, q.zip) && same(distance, q.distance)
				&& same(network, q.network) && same(categoryId, q.categoryId)
				&& same(provider, q.provider) && same(group, q.group);
	}

	/** An empty field is the same as a missing one. */
	private static boolean same(String a, String b) {
		// Nulls become empty strings before comparing, so null and "" match, while " " matches
		// neither.
		return TextUtils.equals(a == null ? "" : a, b == null ? "" : b);
	}

	@Override
	public int hashCode() {
		// Only the search text is hashed. This stays consistent with equals because equal queries
		// have the same search text once null becomes empty, and "" hashes to 0 just as null does
		// here.
		return search == null ? 0 : search.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the parcel constructor's reads: queryType first as an int,
		// then the eleven strings in constructor order.
		dest.writeInt(queryType);
		dest.writeString(search);
		dest.writeString(country);
		dest.writeString(state);
		dest.writeString(city);
		dest.writeString(zip);
		dest.writeString(distance);
		dest.writeString(network);
		dest.writeString(categoryId);
		dest.writeString(categoryName);
		dest.writeString(provider);
		dest.writeString(group);
	}

	public static final Parcelable.Creator<SearchQuery> CREATOR = new Parcelable.Creator<SearchQuery>() {
		public SearchQuery createFromParcel(Parcel in) {
			return new SearchQuery(in);
		}

		public SearchQuery[] newArray(int size) {
			return new SearchQuery[size];
		}
	};
}
