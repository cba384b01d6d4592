/*
 * Models a provider with contact details, a website, a logo URL, a location and two counts kept as
 * strings. It converts from a cursor row, into ContentValues tagged with a caller-given user id,
 * and to and from a Parcel, and all three use the same field list in the same order. Equality and
 * the hash code depend only on the id, so list or set lookups treat providers with matching ids as
 * one. ProviderComparator orders providers by name.
 */
package com.elviren.lib.android.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.elviren.lib.android.providers.MWNUsersContent;

import java.util.Comparator;

public class Provider implements Parcelable {
    public int id;
    public String name;
    public String description;
    public String phone;
    public String email;
    public String website;
    public String logo_url;
    public String location;
    /**
     * Both counts are held as Strings in every conversion here, so numeric sorting or arithmetic
     * on them needs parsing first.
     */
    public String story_views_count;
    public String followers_count;
    
    public Provider() {
    	
    }
    
    public Provider(int _id, String _name, String _description,
			String _phone, String _email, String _website,
			String _logo_url, String _location,
			String _story_views_count, String _followers_count) {
		super();
		id = _id;
		name = _name;
		description = _description;
		phone = _phone;
		email = _email;
		website = _website;
		logo_url = _logo_url;
		location = _location;
		story_views_count = _story_views_count;
		followers_count = _followers_count;
	}

	/**
	 * Columns are read by enum ordinal, so the cursor must list the provider columns in enum
	 * order, and USER_ID is not read back.
	 */
	public Provider(Cursor cursor) {
        id = cursor.getInt(MWNUsersContent.Providers.Columns.ID.ordinal());
        name = cursor.getString(MWNUsersContent.Providers.Columns.NAME.ordinal());
        description = cursor.getString(MWNUsersContent.Providers.Columns.DESCRIPTION.ordinal());
        phone = cursor.getString(MWNUsersContent.Providers.Columns.PHONE.ordinal());
        email = cursor.getString(MWNUsersContent.Providers.Columns.EMAIL.ordinal());
        website = cursor.getString(MWNUsersContent.Providers.Columns.WEBSITE.ordinal());
        logo_url = cursor.getString(MWNUsersContent.Providers.Columns.LOGO_URL.ordinal());
        location = cursor.getString(MWNUsersContent.Providers.Columns.LOCATION.ordinal());
        story_views_count = cursor.getString(MWNUsersContent.Providers.Columns.STORY_VIEWS_COUNT.ordinal());
        followers_count = cursor.getString(MWNUsersContent.Providers.Columns.FOLLOWERS_COUNT.ordinal());
    }
    
    /**
     * The read order must match what writeToParcel writes: the id first, then the nine strings
     * from name to followers_count.
     */
    private Provider(Parcel in) {
    	id = in.readInt();
        name = in.readString();
        description = in.readString();
        phone = in.readString();
        email = in.readString();
        website = in.readString();
        logo_url = in.readString();
        location = in.readString();
        story_views_count = in.readString();
        followers_count = in.readString();
    }

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public boolean equals(Object o) {
		// Only ids are compared, so an updated copy of a provider still equals the stale one.
		return (o != null && o instanceof Provider && ((Provider)o).id == this.id);
	}

	@Override
	public int hashCode() {
		// This is consistent with equals, because equal ids give equal hash codes.
		return id;
	}
	
	/**
	 * The user id is not a field, and the caller passes it to link the stored row to a user.
	 */
	public ContentValues getContentValues(int user_id) {
		ContentValues cv = new ContentValues();
        cv.put(MWNUsersContent.Providers.Columns.ID.getName(), id);
        cv.put(MWNUsersContent.Providers.Columns.USER_ID.getName(), user_id);
        cv.put(MWNUsersContent.Providers.Columns.NAME.getName(), name);
        cv.put(MWNUsersContent.Providers.Columns.DESCRIPTION.getName(), description);
        cv.put(MWNUsersContent.Providers.Columns.PHONE.getName(), phone);
        cv.put(MWNUsersContent.Providers.Columns.EMAIL.getName(), email);
        cv.put(MWNUsersContent.Providers.Columns.WEBSITE.getName(), website);
        cv.put(MWNUsersContent.Providers.Columns.LOGO_URL.getName(), logo_url);
        cv.put(MWNUsersContent.Providers.Columns.LOCATION.getName(), location);
        cv.put(MWNUsersContent.Providers.Columns.STORY_VIEWS_COUNT.getName(), story_views_count);
        cv.put(MWNUsersContent.Providers.Columns.FOLLOWERS_COUNT.getName(), followers_count);
        return cv;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(phone);
		dest.writeString(email);
		dest.writeString(website);
		dest.writeString(logo_url);
		dest.writeString(location);
		dest.writeString(story_views_count);
		dest.writeString(followers_count);
	}
	
    /**
     * Android uses this to rebuild Provider objects and arrays from a Parcel through the private
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Provider> CREATOR = new Parcelable.Creator<Provider>() {
        public Provider createFromParcel(Parcel in) {
            return new Provider(in);
        }

        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };
    
    public static class ProviderComparator implements Comparator<Provider> {

		@Override
		public int compare(Provider lhs, Provider rhs) {
			// The order is case-sensitive, so "Zeta" sorts before "alpha" because uppercase
			// letters come first, and a null name on either side throws NullPointerException.
			return lhs.name.compareTo(rhs.name);
		}
    	
    }
}
