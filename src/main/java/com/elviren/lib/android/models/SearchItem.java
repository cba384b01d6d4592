/*
 * Wraps one search result with an integer weight, lets callers test which kind it holds, sorts
 * results by weight, and carries them between components as a Parcelable.
 */
package com.elviren.lib.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * One search result: a story, a channel or a series, with its weight. Exactly one of the three is
 * set.
 */
public class SearchItem implements Parcelable {

	public Story story;
	public Provider provider;
	public Group group;
	public int weight;

	public SearchItem(Story story, int weight) {
		this.story = story;
		this.weight = weight;
	}

	public SearchItem(Provider provider, int weight) {
		this.provider = provider;
		this.weight = weight;
	}

	public SearchItem(Group group, int weight) {
		this.group = group;
		this.weight = weight;
	}

	/**
	 * Reads in the order writeToParcel writes: weight, then story, provider and group. The two
	 * unset ones were written as null and come back as null, so the kind survives the trip.
	 */
	private SearchItem(Parcel in) {
		weight = in.readInt();
		story = in.readParcelable(Story.class.getClassLoader());
		provider = in.readParcelable(Provider.class.getClassLoader());
		group = in.readParcelable(Group.class.getClassLoader());
	}

	public boolean isStory() {
		return story != null;
	}

	public boolean isProvider() {
		return provider != null;
	}

	public boolean isGroup() {
		return group != null;
	}

	/**
	 * Sorts by weight, the most relevant first.
	 */
	public static class SearchItemComparator implements Comparator<SearchItem> {
		@Override
		public int compare(SearchItem lhs, SearchItem rhs) {
			// Sorts in descending order: for weights 5 and 9, compare(item5, item9) returns 4, a
			// positive value, so the item weighing 9 sorts first.
			return rhs.weight - lhs.weight;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(weight);
		dest.writeParcelable(story, flags);
		dest.writeParcelable(provider, flags);
		dest.writeParcelable(group, flags);
	}

	public static final Parcelable.Creator<SearchItem> CREATOR = new Parcelable.Creator<SearchItem>() {
		public SearchItem createFromParcel(Parcel in) {
			return new SearchItem(in);
		}

		public SearchItem[] newArray(int size) {
			return new SearchItem[size];
		}
	};
}
