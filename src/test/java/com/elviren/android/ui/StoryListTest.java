/*
 * Checks a story list's paging, its reset on pull to refresh, and the status texts for empty
 * lists, an unreachable server and an HTTP error. Each test runs against a fresh back end from
 * HostedTest and a newly signed-up user, whose StoryListActivity is kept in mActivity. Drawer taps
 * swap the list being shown, so list() looks it up again on every call.
 */
package com.elviren.android.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.elviren.android.R;
import com.elviren.android.ui.adapters.StoryListAdapter;
import com.elviren.host.App;
import com.elviren.host.Host;
import com.elviren.host.HostedTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Story lists: pages, pull to refresh, and the empty and error texts. */
@RunWith(RobolectricTestRunner.class)
public class StoryListTest extends HostedTest {

    private StoryListActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mActivity = App.startAsNewUser("ann@example.com").get();
    }


    private ListView list() {
        return (ListView) App.content(mActivity).getView().findViewById(android.R.id.list);
    }

    @Test
    public void theNextPageLoadsAtTheEndAndPullToRefreshStartsOver() throws Exception {
        App.tapDrawer(mActivity, "Headlines");
        // Six stories and the loading row.
        assertEquals(7, list().getAdapter().getCount());
        // Position 6 is the loading row, the last of seven. Selecting it brings the list's end
        // into view, and the wait lets the next page arrive.
        list().setSelection(6);
        App.waitFor(100);
        // Twelve stories, two ad rows and the loading row; the seventh story follows the first ad.
        assertEquals(15, list().getAdapter().getCount());
        StoryListAdapter adapter = (StoryListAdapter) list().getAdapter();
        // getAllItems holds stories only, so its index 6 is the seventh story. In adapter
        // positions, 0 to 5 are stories and 6 is the first ad, so that story sits at 7.
        assertEquals(adapter.getAllItems().get(6), adapter.getItem(7));

        // Pull to refresh happens at the top of the list.
        list().setSelection(0);
        App.waitFor(100);
        ((StoryListFragment) App.content(mActivity)).onRefresh();
        Host.settle();
        // The count is back to seven because the refresh drops the second page and its ads.
        assertEquals(7, list().getAdapter().getCount());
    }

    @Test
    public void emptyListsAndFailuresShowTheirTexts() throws Exception {
        App.tapDrawer(mActivity, "Watch Later");
        assertEquals("You have no stories saved to watch later", App.status(mActivity, R.id.no_stories_status));
        App.tapDrawer(mActivity, "History");
        assertEquals("You have not watched any stories yet", App.status(mActivity, R.id.no_stories_status));

        Host.server().setDown(true);
        App.tapDrawer(mActivity, "Trending");
        assertEquals("Poor data connection, pull to retry", App.status(mActivity, R.id.no_stories_status));
        Host.server().setDown(false);

        Host.server().setFailureStatus(503);
        App.tapDrawer(mActivity, "Headlines");
        assertEquals("HTTP error 503. Please try again later.\n\nIf the problem persists, contact support.",
                App.status(mActivity, R.id.no_stories_status));
    }
}
