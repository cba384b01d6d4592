/*
 * Opens the app with VIEW intents whose data is a web address on the test server. It checks that
 * story, channel, category, series and search paths each lead to the expected story or list, and
 * that unknown or cut-short paths still leave a running activity. Each test starts from setUp with
 * a signed-up user and registered videos.
 */
package com.elviren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.elviren.android.R;
import com.elviren.host.App;
import com.elviren.host.Host;
import com.elviren.host.HostedTest;
import com.elviren.host.Requests;
import com.elviren.lib.android.models.SearchItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Links to the web site open the matching screen for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest extends HostedTest {

    @Before
    public void setUp() throws Exception {
        Requests.signUp("ann@example.com", "94105");
        App.registerVideos();
    }


    /**
     * Builds the link from the test server's base URL plus the path, launches the activity with
     * it, and waits half a second before the caller reads the activity's state.
     */
    private static StoryListActivity open(String path) throws Exception {
        StoryListActivity activity = App.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(Host.server().baseUrl() + path))).get();
        App.waitFor(500);
        return activity;
    }

    @Test
    public void eachLinkOpensItsScreen() throws Exception {
        // A plain story link and a story link under a channel both set mStory to the story whose
        // number leads the last path part, such as 4 for "4-harbor-tunnel".
        assertEquals(4, open("/Story/4-harbor-tunnel").mStory.id);
        assertEquals(2, open("/Channel/1-Bay-City-Eight/Story/2").mStory.id);

        // Channel, category and series links each open their own content type and pass a number
        // from the path into the fragment arguments. The category check reads provider id 3 from
        // the channel part, not the category's 1.
        StoryListActivity channel = open("/Channel/3-Nation-Today");
        assertEquals(46, App.contentType(channel));
        assertEquals(3, App.content(channel).getArguments().getInt("savedStateRequestTypeId"));
        StoryListActivity category = open("/Channel/3-Nation-Today/Category/1-News");
        assertEquals(47, App.contentType(category));
        assertEquals(3, App.content(category).getArguments().getInt("savedStateRequestTypeProviderId"));
        StoryListActivity series = open("/Channel/4-Gadget-Hour/Series/2-Phone-Friday");
        assertEquals(48, App.contentType(series));
        assertEquals(2, App.content(series).getArguments().getInt("savedStateRequestTypeId"));

        // A search link runs the query from its search parameter; the first result row is a
        // SearchItem holding story 14.
        StoryListActivity search = open("/search?search=snow");
        assertEquals(49, App.contentType(search));
        ListView list = (ListView) App.content(search).getView().findViewById(android.R.id.list);
        assertEquals(14, ((SearchItem) list.getAdapter().getItem(0)).story.id);
    }

    @Test
    public void aLinkToAnUnknownStoryOrMissingItsLastPartLeavesTheAppRunning() throws Exception {
        // An unknown story leaves mStory null. Share is then tapped to check that the activity
        // does not finish when there is no story.
        StoryListActivity activity = open("/Story/404-no-such-story");
        assertNull(activity.mStory);
        activity.findViewById(R.id.share).performClick();
        assertFalse(activity.isFinishing());
        assertNull(open("/Story").mStory);
        // A channel link missing its story or category part falls back to content type 46, the
        // type the plain channel link opened above.
        assertEquals(46, App.contentType(open("/Channel/1-Bay-City-Eight/Story")));
        assertEquals(46, App.contentType(open("/Channel/3-Nation-Today/Category")));
    }
}
