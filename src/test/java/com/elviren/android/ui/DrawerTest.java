/*
 * Drives the story list activity through Robolectric to check its navigation drawer. One test taps
 * every row in turn and checks which fragment class and content type each row shows. The other
 * seeds the feed-count tables through the content resolver, then checks the badge counts and the
 * table rows before and after a list is opened. Both tests start a fresh signed-in user through
 * App. The count rows are inserted before the activity starts, and the first badge checks run
 * right after start-up with no drawer tap.
 */
package com.elviren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.elviren.host.App;
import com.elviren.host.HostedTest;
import com.elviren.host.Requests;
import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.providers.MWNUsersContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Each drawer row opens its list; the unread badges come from the count tables. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends HostedTest {



    /**
     * Taps the drawer row with this label, then checks both the class of the fragment now in the
     * content area and the content type App reports for it. The row label is passed as the
     * assertion message, so a failure names the row that went wrong.
     */
    private static void open(StoryListActivity activity, String row, Class<?> screen, int type) throws Exception {
        App.tapDrawer(activity, row);
        assertEquals(row, screen, App.content(activity).getClass());
        assertEquals(row, type, App.contentType(activity));
    }

    @Test
    public void eachRowOpensItsList() throws Exception {
        ActivityController<StoryListActivity> app = App.startAsNewUser("ann@example.com");
        // The topic is created on the server after sign-up but before the resume, which is
        // expected to bring it into the drawer; without it the later tap on the "snow" row would
        // find no row.
        Requests.run(MWNRequestFactory.REQUEST_TYPE_CREATE_TOPIC, true, "topic[search]", "snow");
        App.resume(app);
        StoryListActivity activity = app.get();

        // All rows are tapped one after another on the same activity, so each check also covers
        // leaving the previous list. The channel rows give ProviderListFragment, channel search
        // gives SearchListFragment, and the saved topic and New Topic give TopicFragment.
        open(activity, "Home", StoryListFragment.class, 39);
        open(activity, "Local Headlines", StoryListFragment.class, 40);
        open(activity, "Headlines", StoryListFragment.class, 42);
        open(activity, "Watch Later", StoryListFragment.class, 41);
        open(activity, "History", StoryListFragment.class, 43);
        open(activity, "Trending", StoryListFragment.class, 1);
        open(activity, "Local Channels", ProviderListFragment.class, 9);
        open(activity, "National Channels", ProviderListFragment.class, 8);
        open(activity, "Special Interest Channels", ProviderListFragment.class, 7);
        open(activity, "Search Channels", SearchListFragment.class, 50);
        open(activity, "Bay City Eight", StoryListFragment.class, 46);
        open(activity, "snow", TopicFragment.class, 15);
        open(activity, "New Topic", TopicFragment.class, 13);
    }

    @Test
    public void badgesComeFromTheCountTablesAndClearWhenOpened() throws Exception {
        // One ContentValues is reused for both tables. The second insert keeps ID 1 and only
        // replaces COUNT with 5, so the headlines table gets a row with count 2 and the home table
        // a row with count 5.
        ContentValues count = new ContentValues();
        count.put(MWNUsersContent.UsersHeadlinesFeedCount.Columns.ID.getName(), 1);
        count.put(MWNUsersContent.UsersHeadlinesFeedCount.Columns.COUNT.getName(), 2);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MWNUsersContent.UsersHeadlinesFeedCount.CONTENT_URI, count);
        count.put(MWNUsersContent.UsersHomeFeedCount.Columns.COUNT.getName(), 5);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MWNUsersContent.UsersHomeFeedCount.CONTENT_URI, count);

        StoryListActivity activity = App.startAsNewUser("ann@example.com").get();
        // Home is the landing page, so its badge was cleared by opening it.
        assertFalse(rows(MWNUsersContent.UsersHomeFeedCount.CONTENT_URI));
        // The Local Headlines badge shows the stored 2 while its table row still exists, so
        // opening the app alone does not clear badges of lists that were not shown.
        assertEquals(2, App.drawerItem(activity, "Local Headlines").count);
        assertTrue(rows(MWNUsersContent.UsersHeadlinesFeedCount.CONTENT_URI));

        // Opening the list is expected both to set the badge to 0 and to delete the row from its
        // count table; each is checked because either could change without the other.
        App.tapDrawer(activity, "Local Headlines");
        assertEquals(0, App.drawerItem(activity, "Local Headlines").count);
        assertFalse(rows(MWNUsersContent.UsersHeadlinesFeedCount.CONTENT_URI));
    }

    /**
     * Returns true when the query on the URI yields at least one row, since moveToFirst is false
     * on an empty cursor. The cursor is closed before the result is returned.
     */
    private static boolean rows(android.net.Uri uri) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        boolean any = cursor.moveToFirst();
        cursor.close();
        return any;
    }
}
