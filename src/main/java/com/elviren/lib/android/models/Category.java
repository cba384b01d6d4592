/*
 * Models a category with an id, a priority and a name, and moves it between a database cursor row,
 * ContentValues for writing and a Parcel. The nested comparator orders categories by ascending
 * priority.
 */
package com.elviren.lib.android.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.elviren.lib.android.providers.MWNUsersContent;

import java.util.Comparator;

public class Category implements Parcelable {
	public int id;
	public int priority;
	public String category_name;
	
	public Category() {
		
	}
	
	public Category(int id, int priority, String category_name) {
		this.id = id;
		this.priority = priority;
		this.category_name = category_name;
	}
	
	/**
	 * Columns are read by enum ordinal, so the cursor must carry the category columns in the
	 * enum's declaration order.
	 */
	public Category(Cursor cursor) {
		id = cursor.getInt(MWNUsersContent.Categories.Columns.ID.ordinal());
		priority = cursor.getInt(MWNUsersContent.Categories.Columns.PRIORITY.ordinal());
		category_name = cursor.getString(MWNUsersContent.Categories.Columns.CATEGORY_NAME.ordinal());
	}
	
	/**
	 * Fields are read in exactly the order writeToParcel writes them, and changing one order
	 * without the other scrambles the fields.
	 */
	private Category(Parcel in) {
		id = in.readInt();
		priority = in.readInt();
		category_name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
        cv.put(MWNUsersContent.Categories.Columns.ID.getName(), id);
        cv.put(MWNUsersContent.Categories.Columns.PRIORITY.getName(), priority);
        cv.put(MWNUsersContent.Categories.Columns.CATEGORY_NAME.getName(), category_name);
        return cv;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(priority);
		dest.writeString(category_name);
	}
	
	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
	
	public static class CategoryComparator implements Comparator<Category> {

		@Override
		public int compare(Category lhs, Category rhs) {
			// The result is negative when lhs ranks first: priorities 2 and 5 give -3, so lower
			// priority values sort earlier.
			return lhs.priority - rhs.priority;
		}
		
	}
}
