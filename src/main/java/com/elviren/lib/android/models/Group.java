/*
 * Models a provider's group, holding its provider id and name, description, location and logo URL,
 * and converts it from a cursor row, into ContentValues and through a Parcel. Equality and hashing
 * use only the id, so two Groups with the same id but different names count as one element in sets
 * and maps. Rows written by getContentValues also carry a user id that the object itself never
 * stores, so reading a row back drops it. GroupComparator sorts groups by group name.
 */
package com.elviren.lib.android.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.elviren.lib.android.providers.MWNUsersContent;

import java.util.Comparator;

public class Group implements Parcelable {
	public int id;
	public int provider_id;
	public String provider;
	public String group_name;
	public String description;
	public String location;
	public String logo_url;
	
	public Group() {
		
	}
	
	public Group(int _id, int _provider_id, String _provider, String _group_name, String _description, String 
			_location, String _logo_url) {
		id = _id;
		provider_id = _provider_id;
		provider = _provider;
		group_name = _group_name;
		description = _description;
		location = _location;
		logo_url = _logo_url;
	}
	
	/**
	 * Each column is read by its enum ordinal, so the cursor's columns must follow the enum's
	 * order, and USER_ID is not read back.
	 */
	public Group(Cursor cursor) {
		id = cursor.getInt(MWNUsersContent.Groups.Columns.ID.ordinal());
		provider_id = cursor.getInt(MWNUsersContent.Groups.Columns.PROVIDER_ID.ordinal());
		provider = cursor.getString(MWNUsersContent.Groups.Columns.PROVIDER.ordinal());
		group_name = cursor.getString(MWNUsersContent.Groups.Columns.GROUP_NAME.ordinal());
		description = cursor.getString(MWNUsersContent.Groups.Columns.DESCRIPTION.ordinal());
		location = cursor.getString(MWNUsersContent.Groups.Columns.LOCATION.ordinal());
		logo_url = cursor.getString(MWNUsersContent.Groups.Columns.LOGO_URL.ordinal());
	}
	
	/**
	 * The read order must match writeToParcel exactly: the two ints first, then the five strings.
	 */
	private Group(Parcel in) {
		id = in.readInt();
		provider_id = in.readInt();
		provider = in.readString();
		group_name = in.readString();
		description = in.readString();
		location = in.readString();
		logo_url = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public boolean equals(Object o) {
		// A subclass instance with the same id also compares equal, because the check uses
		// instanceof rather than an exact class match.
		return (o != null && o instanceof Group && ((Group)o).id == id);
	}

	@Override
	public int hashCode() {
		return id;
	}
	
	/**
	 * The caller supplies user_id, and it is stored next to the group fields to tie the row to one
	 * user.
	 */
	public ContentValues getContentValues(int user_id) {
		ContentValues cv = new ContentValues();
        cv.put(MWNUsersContent.Groups.Columns.ID.getName(), id);
        cv.put(MWNUsersContent.Groups.Columns.USER_ID.getName(), user_id);
        cv.put(MWNUsersContent.Groups.Columns.PROVIDER_ID.getName(), provider_id);
        cv.put(MWNUsersContent.Groups.Columns.PROVIDER.getName(), provider);
        cv.put(MWNUsersContent.Groups.Columns.GROUP_NAME.getName(), group_name);
        cv.put(MWNUsersContent.Groups.Columns.DESCRIPTION.getName(), description);
        cv.put(MWNUsersContent.Groups.Columns.LOCATION.getName(), location);
        cv.put(MWNUsersContent.Groups.Columns.LOGO_URL.getName(), logo_url);
        return cv;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(provider_id);
		dest.writeString(provider);
		dest.writeString(group_name);
		dest.writeString(description);
		dest.writeString(location);
		dest.writeString(logo_url);
	}
	
	public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
		public Group createFromParcel(Parcel in) {
			return new Group(in);
		}

		public Group[] newArray(int size) {
			return new Group[size];
		}
	};
	
	public static class GroupComparator implements Comparator<Group> {

		@Override
		public int compare(Group lhs, Group rhs) {
			// The order is case-sensitive and lexicographic, and a null group_name on either side
			// throws NullPointerException.
			return lhs.group_name.compareTo(rhs.group_name);
		}
		
	}
}
