/*
 * Checks the content provider's feed cache and users table only through the application's
 * ContentResolver, as Robolectric runs it. The first test stores a Story in the home-feed table
 * and reads it back by _id. It rebuilds the Story from the cursor and again from a Parcel, then
 * runs the same insert, read and delete-all cycle for one unread-count row. The second test writes
 * a version-1 users database file before it touches the provider, then reads through the provider
 * to show that opening it upgraded the schema and kept the old row. It also checks the MIME types
 * that getType gives for the table and for one row.
 */
package com.elviren.lib.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;

import com.elviren.lib.android.models.Story;
import com.elviren.lib.android.providers.MWNUsersContent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The unread count and top-story cache, through the provider as the drawer and lists use them, and the database's upgrade. */
@RunWith(RobolectricTestRunner.class)
public class FeedCacheTest {

    @Test
    public void topStoryAndUnreadCountGoThroughTheProvider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Story story = new Story();
        story.id = 42;
        story.title = "Fog closes the bridge";
        story.provider_logo_url = "http://example.com/logo.png";
        // The query below selects _id 42, so the test depends on toContentValues writing story.id
        // as the row's key.
        resolver.insert(MWNUsersContent.UsersHomeFeed.CONTENT_URI, story.toContentValues());

        Cursor cursor = resolver.query(MWNUsersContent.UsersHomeFeed.CONTENT_URI,
                MWNUsersContent.UsersHomeFeed.PROJECTION, "_id = ?", new String[] {"42"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Fog closes the bridge", new Story(cursor).title);
        // Moves back to the first row in case building the first Story moved the cursor, so both
        // Story objects come from row 42.
        cursor.moveToFirst();
        Story cached = new Story(cursor);
        assertEquals("http://example.com/logo.png", cached.provider_logo_url);
        cursor.close();
        Parcel parcel = Parcel.obtain();
        cached.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end of the data; without rewinding to 0 the
        // creator would start reading past what was written.
        parcel.setDataPosition(0);
        assertEquals("http://example.com/logo.png", Story.CREATOR.createFromParcel(parcel).provider_logo_url);
        parcel.recycle();
        // A null selection deletes every row of the home-feed table, so the query that follows
        // must find none.
        resolver.delete(MWNUsersContent.UsersHomeFeed.CONTENT_URI, null, null);
        cursor = resolver.query(MWNUsersContent.UsersHomeFeed.CONTENT_URI,
                MWNUsersContent.UsersHomeFeed.PROJECTION, null, null, null);
        assertFalse(cursor.moveToFirst());
        cursor.close();

        ContentValues count = new ContentValues();
        // Row id 1 holds a count of 3; the read below checks the 3, not the id.
        count.put(MWNUsersContent.UsersHomeFeedCount.Columns.ID.getName(), 1);
        count.put(MWNUsersContent.UsersHomeFeedCount.Columns.COUNT.getName(), 3);
        resolver.insert(MWNUsersContent.UsersHomeFeedCount.CONTENT_URI, count);
        cursor = resolver.query(MWNUsersContent.UsersHomeFeedCount.CONTENT_URI,
                MWNUsersContent.UsersHomeFeedCount.PROJECTION, null, new String[] {}, null);
        assertTrue(cursor.moveToNext());
        // Columns.COUNT.ordinal() is used as the cursor's column index, which holds only while
        // PROJECTION lists the columns in the enum's declaration order.
        assertEquals(3, cursor.getInt(MWNUsersContent.UsersHomeFeedCount.Columns.COUNT.ordinal()));
        cursor.close();
        resolver.delete(MWNUsersContent.UsersHomeFeedCount.CONTENT_URI, null, null);
        cursor = resolver.query(MWNUsersContent.UsersHomeFeedCount.CONTENT_URI,
                MWNUsersContent.UsersHomeFeedCount.PROJECTION, null, new String[] {}, null);
        assertFalse(cursor.moveToNext());
        cursor.close();
    }

    @Test
    public void anUpgradeFromVersionOneKeepsTheUsersTokenAndTypesTellRowsFromTables() {
        // The file name must match the database the provider opens, or the provider would not see
        // this old file and the upgrade would go untested.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("MWNUsers.db");
        // The databases folder may not exist yet in a fresh test application, and
        // openOrCreateDatabase cannot create a file in a missing folder.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Only the version-1 columns, with no zip-code column, so the zip-code read below passes
        // only if the upgrade added it.
        old.execSQL("CREATE TABLE users (_id integer PRIMARY KEY, name text, email text, token text)");
        old.execSQL("INSERT INTO users VALUES (7, 'Ann', 'ann@example.com', 'tok-7')");
        // setVersion stores 1 as the file's user_version, the number SQLiteOpenHelper compares
        // with its own version to decide whether to run onUpgrade.
        old.setVersion(1);
        // Closed before the provider opens the same file.
        old.close();

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor cursor = resolver.query(MWNUsersContent.Users.CONTENT_URI,
                MWNUsersContent.Users.PROJECTION, null, null, null);
        // Row 7 from the old table must still be there after the upgrade.
        assertTrue(cursor.moveToFirst());
        assertEquals("tok-7", cursor.getString(MWNUsersContent.Users.Columns.TOKEN.ordinal()));
        // The new zip-code column reads as an empty string rather than null for a row written
        // before the column existed.
        assertEquals("", cursor.getString(MWNUsersContent.Users.Columns.ZIP_CODE.ordinal()));
        cursor.close();

        // The table URI maps to the dir type, and the same URI with a row id appended maps to the
        // item type.
        assertEquals("vnd.android.cursor.dir/mwnusers-users", resolver.getType(MWNUsersContent.Users.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/mwnusers-users",
                resolver.getType(Uri.withAppendedPath(MWNUsersContent.Users.CONTENT_URI, "7")));
    }
}
