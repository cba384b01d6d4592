/*
 * Holds one video news story as public fields and converts it between the forms the app moves it
 * through: a home-feed database row (cursor in, ContentValues out), a Parcel, and the Cast
 * representations (MediaInfo, MediaMetadata, a JSON object and a Bundle). All the Cast forms draw
 * on getCastUrl, getContentType and getDurationInSeconds, so changing one of those changes every
 * form at once. Identity is the numeric id alone. Display helpers turn the stored publish date
 * text into a relative or full date and build the story's web link.
 */
package com.elviren.lib.android.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.elviren.lib.android.config.MWN;
import com.elviren.lib.android.providers.MWNUsersContent;
import com.elviren.lib.android.utilities.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Story implements Parcelable {
	
	/**
	 * Server id of the story. equals and hashCode use only this value, and it is also the stored
	 * row's ID column and the number in storyReference.
	 */
	public int id;

	/**
	 * -1 marks an unset provider id, as it does for category_id and group_id below. The cursor
	 * constructor overwrites all three.
	 */
	public int provider_id = -1;
	public String provider = null;
	public String provider_logo_url = null;
	/**
	 * Follower count kept as text and copied unchanged into Provider.followers_count by
	 * getProvider.
	 */
	public String provider_followers = null;

	public int category_id = -1;
	public String category = null;
	
	public int group_id = -1;
	public String group = null;

    public String title = null;
    public String description = null;
    public String location = null;
    public String thumbnail_url = null;
    public String poster_url = null;

    public String video_embed_url = null;
    public String video_sd_url = null;
    public String video_hd_url = null;
    /**
     * Duration as text in "s", "m:s" or "h:m:s" form, which getDurationInSeconds converts to a
     * number.
     */
    public String duration = null;

    public String more_info_url = null;
    /**
     * Must match inputFormat's "yyyy-MM-dd HH:mm:ss zzz" pattern, or locale_publish_date returns
     * null.
     */
    public String publish_date = null;       
    public String story_views = null;
    public boolean isWatchLater = false;
    
    /**
     * Playback position that travels only through the Parcel. The cursor constructor and
     * toContentValues leave it out, so a story read from the database starts at 0.
     */
    public int seek_to = 0;
    
    /**
     * Parser for publish_date, ending in a time zone name. Locale.US keeps month and zone names in
     * English whatever the device locale is.
     */
    private SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz", Locale.US); 
	private SimpleDateFormat todayFormat = new SimpleDateFormat("h:mm a", Locale.US);
	private SimpleDateFormat yesterdayFormat = new SimpleDateFormat("'Yesterday' h:mm a", Locale.US);
	/**
	 * Output for dates outside the recent window: month name, day and four-digit year.
	 */
	private SimpleDateFormat olderFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
	
	
	/**
	 * Bundle keys for the toMediaBundle values that have no MediaMetadata constant. Whatever reads
	 * the bundle must use the same strings.
	 */
	private static final String KEY_URL = "movie-urls"; 
	private static final String KEY_CONTENT_TYPE = "content-type";
	private static final String KEY_STREAM_TYPE = "stream-type";
	private static final String KEY_DURATION = "duration";
	private static final String KEY_IMAGES = "images";
	private static final String KEY_CUSTOM_DATA = "custom-data";
	
	
	/**
	 * Default constructor.
	 */
	public Story() {
    }
	
	/**
     * Constructor utilising a cursor to parse the story properties.
     *
     * @param cursor
     */	
    public Story(Cursor cursor){
		// A null cursor leaves every field at its default, which gives the same story as the
		// no-argument constructor.
		if(cursor != null){
			// Each column is read at its Columns enum ordinal, so the cursor's column order must
			// follow the enum's declaration order. A projection in any other order would put
			// values into the wrong fields.
			id = cursor.getInt(MWNUsersContent.UsersHomeFeed.Columns.ID.ordinal());
			provider_id = cursor.getInt(MWNUsersContent.UsersHomeFeed.Columns.PROVIDER_ID.ordinal());
			provider = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.PROVIDER.ordinal());
			provider_logo_url = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.PROVIDER_LOGO_URL.ordinal());
            provider_followers = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.PROVIDER_FOLLOWERS.ordinal());
            category_id = cursor.getInt(MWNUsersContent.UsersHomeFeed.Columns.CATEGORY_ID.ordinal());
            category = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.CATEGORY.ordinal());
            group_id = cursor.getInt(MWNUsersContent.UsersHomeFeed.Columns.GROUP_ID.ordinal());
            group = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.GROUP_NAME.ordinal());
            title = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.TITLE.ordinal());
            description = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.DESCRIPTION.ordinal());
            location = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.LOCATION.ordinal());
            thumbnail_url = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.THUMBNAIL_URL.ordinal());
            poster_url = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.POSTER_URL.ordinal());
            video_embed_url = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.VIDEO_EMBED_URL.ordinal());
            video_sd_url = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.VIDEO_SD_URL.ordinal());
            video_hd_url = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.VIDEO_HD_URL.ordinal());
            duration = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.DURATION.ordinal());
            more_info_url = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.MORE_INFO_URL.ordinal());
			publish_date = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.PUBLISH_DATE.ordinal());
			story_views = cursor.getString(MWNUsersContent.UsersHomeFeed.Columns.STORY_VIEWS.ordinal());
			// Any non-zero value counts as watch-later. toContentValues writes the value back as 1
			// or 0.
			isWatchLater = cursor.getInt(MWNUsersContent.UsersHomeFeed.Columns.WATCH_LATER.ordinal()) == 0 ? false : true;
		}		
	}

	@Override
	public int describeContents() {
		return 0;
	}	
	
    /**
     * Constructor utilising a parcel 
     *
     * @param dest
     */
	private Story(Parcel dest) {
		// Fields are read in exactly the order and types that writeToParcel writes them. Adding or
		// moving a field in one method without the other shifts every later value.
		this.id = dest.readInt();
		this.provider_id = dest.readInt();
		this.provider = dest.readString();
		this.provider_logo_url = dest.readString();
        this.provider_followers = dest.readString();
        this.category_id = dest.readInt();
        this.category = dest.readString();
        this.group_id = dest.readInt();
        this.group = dest.readString();
        this.title = dest.readString();
        this.description = dest.readString();
        this.location = dest.readString();
        this.thumbnail_url = dest.readString();
        this.poster_url = dest.readString();
        this.video_embed_url = dest.readString();
        this.video_sd_url = dest.readString();
        this.video_hd_url = dest.readString();
        this.duration = dest.readString();
        this.more_info_url = dest.readString();
		this.publish_date = dest.readString();
		this.story_views = dest.readString();
		// The boolean is written as a single byte. 0 reads back as false and anything else as
		// true.
		this.isWatchLater = (dest.readByte() != 0);
        this.seek_to = dest.readInt();
	}
		
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.provider_id);
		dest.writeString(this.provider);
		dest.writeString(this.provider_logo_url);
        dest.writeString(this.provider_followers);
        dest.writeInt(this.category_id);
        dest.writeString(this.category);
        dest.writeInt(this.group_id);
        dest.writeString(this.group);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.location);
        dest.writeString(this.thumbnail_url);
        dest.writeString(this.poster_url);
        dest.writeString(this.video_embed_url);
        dest.writeString(this.video_sd_url);
        dest.writeString(this.video_hd_url);
        dest.writeString(this.duration);
        dest.writeString(this.more_info_url);
        dest.writeString(this.publish_date);
        dest.writeString(this.story_views);
		dest.writeByte((byte) (this.isWatchLater ? 1 : 0));
        dest.writeInt(this.seek_to);
	}
	
	/**
	 * Required by Parcelable so stories can be recreated from a Parcel. It delegates to the
	 * private Parcel constructor.
	 */
	public static final Creator<Story> CREATOR = new Creator<Story>() {
		@Override
		public Story createFromParcel(Parcel dest) {
			return new Story(dest);
		}

		@Override
		public Story[] newArray(int size) {
			return new Story[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		// Only the id is compared, so two stories with the same id but different content are
		// equal.
		if(o != null && o instanceof Story && ((Story) o).id == this.id)
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		// Returns the id itself, which keeps hashCode consistent with equals.
		return id;
	}
	
    /**
     * Returns the story in a multimedia format.
     *
     * @return story
     * @see MediaInfo
     */
	
	public MediaInfo toMediaInfo(){
		
		MediaInfo mediaInfo = null;
		
		// Both catch branches build the same MediaInfo as the try block, minus the custom data, so
		// a failure there still yields playable media. A story with no cast url is built from its
		// SD video url, the one the local player uses.
		try {
			// The custom data carries the id as a string under "story_id", the same value that
			// toJSONObject and toMediaBundle send.
			mediaInfo = new MediaInfo.Builder(getCastUrl())
					.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
			        .setContentType(getContentType())
			        .setStreamDuration(getDurationInSeconds())
			        .setMetadata(getMetaData())
					.setCustomData(new JSONObject().put("story_id", String.valueOf(id)))
			        .build();					
		} catch (IllegalArgumentException e) {			
			e.printStackTrace();	
			mediaInfo = new MediaInfo.Builder(video_sd_url)
			        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
			        .setContentType(getContentType())
			        .setStreamDuration(getDurationInSeconds())
			        .setMetadata(getMetaData())
			        .build();		
		} catch (JSONException e) {			
			e.printStackTrace();
			mediaInfo = new MediaInfo.Builder(getCastUrl())
			        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
			        .setContentType(getContentType())
			        .setStreamDuration(getDurationInSeconds())
			        .setMetadata(getMetaData())
			        .build();			
		}
		
		return mediaInfo;
	}	
	
	public MediaMetadata getMetaData() {
		
		// A new MediaMetadata is built on each call, and toMediaInfo and toJSONObject each call
		// this method again.
		MediaMetadata metaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);	
		
		// The subtitle is "provider - location" when the location has text. For example, provider
		// "Metro News" with location "Austin" gives "Metro News - Austin". Otherwise the subtitle
		// is just the provider.
		if(location != null && !TextUtils.isEmpty(location))
			metaData.putString(MediaMetadata.KEY_SUBTITLE, provider + " - " + location);
		else
			metaData.putString(MediaMetadata.KEY_SUBTITLE, provider);	
		
		metaData.putString(MediaMetadata.KEY_TITLE, title);
		metaData.putString(MediaMetadata.KEY_STUDIO, provider);
		// Images are added in the order logo, poster, thumbnail, the same order toMediaBundle
		// uses. A missing URL is left out.
		if(provider_logo_url != null) metaData.addImage(new WebImage(Uri.parse(provider_logo_url)));
		if(poster_url != null) metaData.addImage(new WebImage(Uri.parse(poster_url)));
		if(thumbnail_url != null) metaData.addImage(new WebImage(Uri.parse(thumbnail_url)));

        return metaData;
    }
		
	/**
	 * JSON counterpart of toMediaInfo, built from the same helpers. A JSONException stops filling
	 * at the failing key, and the object is returned with whatever was put so far.
	 */
	public JSONObject toJSONObject(){

		JSONObject media = new JSONObject();

		try {

			media.put("streamType", "BUFFERED");
			// A malformed duration throws NumberFormatException here, and the JSONException
			// handler does not catch it.
			media.put("duration", getDurationInSeconds());
			media.put("contentType", getContentType());
			// The cast url may be null when both the embed url and the HD url are absent.
			// JSONObject.put with a null value removes the key instead of storing it.
			media.put("contentId", getCastUrl());

			media.put("metadata", getMetaData().dU());
			media.put("customData", new JSONObject().put("story_id", String.valueOf(id)));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return media;
	}
	
    /**
     * Returns the story in a bundle format.
     *
     * @return bundle
     */
	public Bundle toMediaBundle(){
		
		// Flattens the same values as toMediaInfo into plain bundle entries. It uses MediaMetadata
		// key names where one exists and the KEY_ constants otherwise.
		Bundle bundle = new Bundle();

		bundle.putString(MediaMetadata.KEY_TITLE, title);		
		if(location != null && !TextUtils.isEmpty(location))
			bundle.putString(MediaMetadata.KEY_SUBTITLE, provider + " - " + location);
		else
			bundle.putString(MediaMetadata.KEY_SUBTITLE, provider);		
		bundle.putString(KEY_URL, getCastUrl());		
		bundle.putString(MediaMetadata.KEY_STUDIO, provider);
		bundle.putString(KEY_CONTENT_TYPE, getContentType());
		bundle.putInt(KEY_STREAM_TYPE, MediaInfo.STREAM_TYPE_BUFFERED);
		bundle.putLong(KEY_DURATION, getDurationInSeconds());				
		
		// Unlike getMetaData, this keeps null urls. The list therefore always has three entries in
		// the order logo, poster, thumbnail, and a reader can pick an image by position.
		ArrayList<String> images = new ArrayList<String>();
		images.add(provider_logo_url);
		images.add(poster_url);
		images.add(thumbnail_url);
		
		bundle.putStringArrayList(KEY_IMAGES, images);
		
		JSONObject customData = null;
		try {
			// The id goes in as a string, so id 42 becomes {"story_id":"42"}. It is stored as text
			// because a Bundle has no put method for a JSONObject.
			customData = new JSONObject().put("story_id", String.valueOf(id));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// customData stays null only if the put failed, and in that case the key is left out.
		if(customData != null)
			bundle.putString(KEY_CUSTOM_DATA, customData.toString());		
		
		return bundle;
	}
	
	/**
	 * The story's link on the web site, the text a share sends.
	 */
	public String storyReference() {
		// For example, id 42 gives baseUrl() followed by "/Story/42".
		return MWN.baseUrl() + "/Story/" + id;
	}

    /**
     * Returns the story's cast url: the embed url if available, otherwise
     * the HD video url.
     *
     * @return string
     */	
	public String getCastUrl(){		
		// The literal string "null" counts the same as a missing embed url. The HD url is returned
		// as it is and may itself be null.
		return (video_embed_url != null && !video_embed_url.equals("null") ? video_embed_url : video_hd_url);
	}

    /**
     * Returns the story's content type.
     *
     * @return string
     */
	public String getContentType(){
		// Every story is reported as MP4 whatever its url points to, and every cast form uses this
		// value.
		return "video/mp4";
	}
	
    /**
     * Returns the youtube id of the story if available.
     *
     * @return string
     */
	public String getYouTubeID() {
		
		String videoID = null;
		
		//to get the id of different formats (watch?v= , /videos/, embed/)
		
		String link = video_embed_url;
		// Only embed urls that contain "youtube" are examined. Any other url, or a null one, gives
		// null.
		if(link != null && link.contains("youtube")){
			// The lookbehind requires "watch?v=", "/videos/" or "embed/" right before the id, and
			// the id runs up to the first "#", "&" or "?". For example, ".../embed/abc123?rel=0"
			// and ".../watch?v=abc123&t=5" both yield "abc123".
			Pattern compiledPattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
		    Matcher matcher = compiledPattern.matcher(link);
		    
		    // Only the first match is used. If none of the three markers is present, the result
		    // stays null.
		    if(matcher.find()){
		        videoID = matcher.group();
		    }
		}
		
		return videoID;
	}
		
    /**
     * Returns the number of seconds from a given duration in a time format.
     *
     * @return long
     */
    public long getDurationInSeconds(){
    	//always taken as seconds
    	long totalSeconds = 0;
    	
    	// A null duration, or the text "null", gives 0.
    	if(duration != null && !duration.equals("null")){
    		/*• : 02:45:01 : Hours : Minutes : Seconds or
		    • : 12:03 : Minutes : Seconds or
    	    • : 23 : Seconds
    		 */
    		
	    	String[] options = duration.split(":");
	    	if(options.length == 1){
	    		//assume seconds
	    		totalSeconds += (int) Long.parseLong(options[0]);
	    	}else if(options.length == 2){
	    		long minutes = Long.parseLong(options[0]);
	    		minutes *= 60;
	    		long seconds = Long.parseLong(options[1]);
	    		// For example, "12:03" gives 12*60 + 3 = 723.
	    		totalSeconds += (int) (minutes + seconds);
	    	}else if(options.length == 3){
	    		long hours = Long.parseLong(options[0]);
	    		hours *= 3600;
	    		long minutes = Long.parseLong(options[1]);
	    		minutes *= 60;
	    		long seconds = Long.parseLong(options[2]);
	    		// For example, "02:45:01" gives 2*3600 + 45*60 + 1 = 9901.
	    		totalSeconds += (int) (hours + minutes + seconds);
	    	}    		
    	}    	
    	    	
    	return totalSeconds;
    }
        
    /**
     * Returns the provider of the story.
     *
     * @see {@link Provider}
     */
	public Provider getProvider(){		
		// A new Provider is built on each call from the provider fields copied into this story, so
		// changes made to it don't reach the story.
		Provider provider = new Provider();
        provider.id = provider_id;
        // The local variable shadows the provider field, so the story's provider name has to be
        // read through this.
        provider.name = this.provider;
        provider.followers_count = provider_followers;
        provider.logo_url = this.provider_logo_url;		
		return provider;
	}
	
    /**
     * Returns the story's publish date as a "time ago" text if posted within
     * the last two days, otherwise as a full date. Returns null if the date
     * is missing or can't be parsed.
     *
     * @return string
     */
	public String locale_publish_date() {
		
		Date date = null;		
		String inputDate = publish_date;
		String outputDate = null;
		
		try {
			if(inputDate != null){
				// An unparseable string lands in the empty catch, and the method then returns
				// null.
				date = inputFormat.parse(inputDate);
				Calendar c = Calendar.getInstance();
				// The window is 1000*60*60*24*2 = 172,800,000 ms, which is 48 hours before now and
				// fits in an int. A date inside the window, or in the future, gets the relative
				// text. An older date gets "Posted " followed by olderFormat.
				if(date.getTime() > (c.getTimeInMillis() - (1000*60*60*24*2))){
					// StringUtils.timeAgoInWords receives both the publish time and the current
					// time in milliseconds, and its text is wrapped as "Posted ... ago".
					outputDate = "Posted " + StringUtils.timeAgoInWords(date.getTime(), c.getTimeInMillis()) + " ago";
				}else{
					outputDate = "Posted " + olderFormat.format(date);
				}					
			}
			
		} catch (ParseException e) {}

        return outputDate;
    }
	
    /**
     * Converts the story object to a contentValue for database insertion.
     *
     * @return contentValues
     * @see {@link ContentValues}
     */
    public ContentValues toContentValues() {
        // Mirrors the cursor constructor column for column, so a stored story reads back with the
        // same fields, except seek_to, which is not stored.
        ContentValues values = new ContentValues();    
        values.put(MWNUsersContent.UsersHomeFeed.Columns.ID.getName(), id);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.PROVIDER_ID.getName(), provider_id);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.PROVIDER.getName(), provider);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.PROVIDER_LOGO_URL.getName(), provider_logo_url);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.PROVIDER_FOLLOWERS.getName(), provider_followers);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.CATEGORY_ID.getName(), category_id);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.CATEGORY.getName(), category);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.GROUP_ID.getName(), group_id);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.GROUP_NAME.getName(), group);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.TITLE.getName(), title);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.DESCRIPTION.getName(), description);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.LOCATION.getName(), location);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.THUMBNAIL_URL.getName(), thumbnail_url);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.POSTER_URL.getName(), poster_url);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.VIDEO_EMBED_URL.getName(), video_embed_url);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.VIDEO_SD_URL.getName(), video_sd_url);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.VIDEO_HD_URL.getName(), video_hd_url);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.DURATION.getName(), duration);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.MORE_INFO_URL.getName(), more_info_url);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.PUBLISH_DATE.getName(), publish_date);
        values.put(MWNUsersContent.UsersHomeFeed.Columns.STORY_VIEWS.getName(), story_views);
        // Stored as 1 or 0. The cursor constructor treats any non-zero value as true.
        values.put(MWNUsersContent.UsersHomeFeed.Columns.WATCH_LATER.getName(), (isWatchLater ? 1 : 0));
        		
        return values;
    }
}
