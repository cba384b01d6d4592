package com.elviren.lib.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.elviren.lib.android.models.Story;
import com.elviren.lib.android.providers.MWNUsersContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The unread count and top-story cache, through the provider as the drawer and lists use them. */
@RunWith(RobolectricTestRunner.class)
public class FeedCacheTest {

    @Test
    public void topStoryAndUnreadCountGoThroughTheProvider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Story story = new Story();
        story.id = 42;
        story.title = "Fog closes the bridge";
        resolver.insert(MWNUsersContent.UsersHomeFeed.CONTENT_URI, story.toContentValues());

        Cursor cursor = resolver.query(MWNUsersContent.UsersHomeFeed.CONTENT_URI,
                MWNUsersContent.UsersHomeFeed.PROJECTION, "_id = ?", new String[] {"42"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Fog closes the bridge", new Story(cursor).title);
        cursor.close();
        resolver.delete(MWNUsersContent.UsersHomeFeed.CONTENT_URI, null, null);
        cursor = resolver.query(MWNUsersContent.UsersHomeFeed.CONTENT_URI,
                MWNUsersContent.UsersHomeFeed.PROJECTION, null, null, null);
        assertFalse(cursor.moveToFirst());
        cursor.close();

        ContentValues count = new ContentValues();
        count.put(MWNUsersContent.UsersHomeFeedCount.Columns.ID.getName(), 1);
        count.put(MWNUsersContent.UsersHomeFeedCount.Columns.COUNT.getName(), 3);
        resolver.insert(MWNUsersContent.UsersHomeFeedCount.CONTENT_URI, count);
        cursor = resolver.query(MWNUsersContent.UsersHomeFeedCount.CONTENT_URI,
                MWNUsersContent.UsersHomeFeedCount.PROJECTION, null, new String[] {}, null);
        assertTrue(cursor.moveToNext());
        assertEquals(3, cursor.getInt(MWNUsersContent.UsersHomeFeedCount.Columns.COUNT.ordinal()));
        cursor.close();
        resolver.delete(MWNUsersContent.UsersHomeFeedCount.CONTENT_URI, null, null);
        cursor = resolver.query(MWNUsersContent.UsersHomeFeedCount.CONTENT_URI,
                MWNUsersContent.UsersHomeFeedCount.PROJECTION, null, new String[] {}, null);
        assertFalse(cursor.moveToNext());
        cursor.close();
    }
}
