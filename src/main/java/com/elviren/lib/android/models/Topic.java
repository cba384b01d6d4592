/*
 * Models a saved topic: an id, a title, a description, and the SearchQuery that decides which
 * stories it matches. A topic moves between a Topics database row (cursor in, getContentValues out
 * with the owning user id), a Parcel, and a map of request parameters built from its query. Two
 * topics count as equal by their queries alone, while TopicComparator orders them by title.
 */
package com.elviren.lib.android.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.elviren.lib.android.providers.MWNUsersContent;

import java.util.Comparator;
import java.util.HashMap;

public class Topic implements Parcelable{

	/**
	 * -1 marks a topic with no id yet, and the query-only constructor leaves it that way.
	 */
	public int id = -1;	
	public String title;
	public String description;
	public SearchQuery query;

	
	/**
	 * Default constructor. 
	 */
	public Topic() {
	}
	
	/**
	 * Constructor that accepts the fields of the topic. 
	 *  
	 * @param id
	 * @param title
	 * @param description
	 * @param query
	 */
	public Topic(int id, String title, String description, SearchQuery query) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.query = query;
	}
	
	/**
     * Constructor utilising a cursor to parse the topic properties.
     *
     * @param cursor
     */
	public Topic(Cursor cursor) {
		
		// Columns are read at their enum ordinal, so the cursor's projection must follow the
		// Topics.Columns order. Unlike Story, a null cursor is not checked and throws.
		id = cursor.getInt(MWNUsersContent.Topics.Columns.ID.ordinal());
		title = cursor.getString(MWNUsersContent.Topics.Columns.TITLE.ordinal());
		description = cursor.getString(MWNUsersContent.Topics.Columns.DESCRIPTION.ordinal());
		// The query values are passed by position, so their order must match the SearchQuery
		// constructor's parameters. The category name is read here even though getTopicParams
		// sends only the category id.
		query = new SearchQuery(
		1,
		cursor.getString(MWNUsersContent.Topics.Columns.SEARCH.ordinal()),
		cursor.getString(MWNUsersContent.Topics.Columns.COUNTRY.ordinal()),
		cursor.getString(MWNUsersContent.Topics.Columns.STATE.ordinal()),
		cursor.getString(MWNUsersContent.Topics.Columns.CITY.ordinal()),
		cursor.getString(MWNUsersContent.Topics.Columns.ZIP_CODE.ordinal()),
		cursor.getString(MWNUsersContent.Topics.Columns.DISTANCE.ordinal()),
		cursor.getString(MWNUsersContent.Topics.Columns.NETWORK.ordinal()),
		cursor.getString(MWNUsersContent.Topics.Columns.CATEGORY_ID.ordinal()),
		cursor.getString(MWNUsersContent.Topics.Columns.CATEGORY_NAME.ordinal()),
		cursor.getString(MWNUsersContent.Topics.Columns.PROVIDER.ordinal()),
		cursor.getString(MWNUsersContent.Topics.Columns.GROUP_NAME.ordinal())				
		);
	}
	
	 /**
     * Constructor utilising a parcel 
     *
     * @param dest
     */
	private Topic(Parcel dest) {

		// Reads in the same order writeToParcel writes. The query is read with SearchQuery's class
		// loader so that the nested Parcelable can be recreated.
		this.id = dest.readInt();
		this.title = dest.readString();
		this.description = dest.readString();
		this.query = dest.readParcelable(SearchQuery.class.getClassLoader());

	}
	
	/**
	 * Constructor that accepts a search query. 
	 * 
	 * @param query
	 */
	public Topic(SearchQuery query) {
		this.query = query;
	}
	
	public Topic copy(){
		// The copy shares the same SearchQuery instance, so a change made to the query through one
		// topic shows in the other.
		return new Topic(this.id, this.title, this.description, this.query);
	}

	@Override
	public int describeContents() {
		return 0;
	}	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeString(this.description);
		// The query is written as a nested Parcelable with flags 0. A null query is written and
		// read back as null.
		dest.writeParcelable(this.query, 0);
	}
	
	public static class TopicComparator implements Comparator<Topic> {
		@Override
		public int compare(Topic topic, Topic another) {

			// Uses case-sensitive natural String order. Both titles must be non-null, or compareTo
			// throws NullPointerException.
			return topic.title.compareTo(another.title);
		}
	}
	
	public static final Creator<Topic> CREATOR = new Creator<Topic>() {
		public Topic createFromParcel(Parcel dest) {
			return new Topic(dest);
		}

		public Topic[] newArray(int size) {
			return new Topic[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		// Only the query decides equality, and the id, title and description are ignored. An
		// argument whose query is null always gives false.
		if(o != null && o instanceof Topic){
			Topic t = (Topic) o;
			if(t.query != null)
				return t.query.equals(query);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The hash follows equals by using only the query, with 0 when the query is null.
		return query == null ? 0 : query.hashCode();
	}
	
	public HashMap<String, String> getTopicParams(){
		
		// query must be non-null here, or the first getter throws. All nine keys are always
		// present, and a null value is sent as an empty string. For example, a query with only
		// search "fire" gives topic[search]=fire and eight keys mapped to "".
		HashMap<String, String> params = new HashMap<String, String>();
				
		if(query.getSearch() != null)
			params.put("topic[search]", query.getSearch());
		else
			params.put("topic[search]", "");
		
		if(query.getCountry() != null)
			params.put("topic[country]", query.getCountry());
		else
			params.put("topic[country]", "");
		
		if(query.getState() != null)
			params.put("topic[state]", query.getState());
		else
			params.put("topic[state]", "");
		
		if(query.getCity() != null)
			params.put("topic[city]", query.getCity());
		else
			params.put("topic[city]", "");
		
		if(query.getZip() != null)
			params.put("topic[zip]", query.getZip());
		else
			params.put("topic[zip]", "");
		
		if(query.getDistance() != null)
			params.put("topic[distance]", query.getDistance());
		else
			params.put("topic[distance]", "");
		
		if(query.getNetwork() != null)
			params.put("topic[network]", query.getNetwork());
		else
			params.put("topic[network]", "");
		
		// The category is sent by id, and the category name held in the query is not part of the
		// parameters.
		if(query.getCategoryId() != null)
			params.put("topic[category]", query.getCategoryId());
		else
			params.put("topic[category]", "");
		
		if(query.getGroup() != null)
			params.put("topic[group]", query.getGroup());
		else
			params.put("topic[group]", "");
		
		if(query.getProvider() != null)
			params.put("topic[provider]", query.getProvider());
		else
			params.put("topic[provider]", "");

		return params;
	}
	
    /**
     * Converts the topic object to a contentValue for database insertion.
     *
     * @return contentValues
     * @see {@link ContentValues}
     */
	public ContentValues getContentValues(int userId) {
    	
        // userId fills the USER_ID column, which the topic itself doesn't hold. The id is written
        // as it is, including -1 for a topic without one.
        ContentValues values = new ContentValues();
        
        values.put(MWNUsersContent.Topics.Columns.ID.getName(), id);
        values.put(MWNUsersContent.Topics.Columns.USER_ID.getName(), userId);
        
        values.put(MWNUsersContent.Topics.Columns.TITLE.getName(), title);
        values.put(MWNUsersContent.Topics.Columns.DESCRIPTION.getName(), description);        
       
        // With a null query, only the id, user, title and description columns are filled, and the
        // query columns are left out of the values.
        if(query != null){
            values.put(MWNUsersContent.Topics.Columns.SEARCH.getName(), query.getSearch());
            values.put(MWNUsersContent.Topics.Columns.COUNTRY.getName(), query.getCountry());
            values.put(MWNUsersContent.Topics.Columns.STATE.getName(), query.getState());
            values.put(MWNUsersContent.Topics.Columns.CITY.getName(), query.getCity());
            values.put(MWNUsersContent.Topics.Columns.ZIP_CODE.getName(), query.getZip());
            values.put(MWNUsersContent.Topics.Columns.DISTANCE.getName(), query.getDistance());
            values.put(MWNUsersContent.Topics.Columns.NETWORK.getName(), query.getNetwork());
            values.put(MWNUsersContent.Topics.Columns.CATEGORY_ID.getName(), query.getCategoryId());
            values.put(MWNUsersContent.Topics.Columns.CATEGORY_NAME.getName(), query.getCategoryName());
            // ContentValues is keyed by column name, so the order of these puts, such as group
            // before provider, doesn't need to match the cursor constructor's order.
            values.put(MWNUsersContent.Topics.Columns.GROUP_NAME.getName(), query.getGroup());
            values.put(MWNUsersContent.Topics.Columns.PROVIDER.getName(), query.getProvider());
        }

        return values;
    }
}
