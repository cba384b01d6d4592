/*
 * Checks the user's feeds, channel lists, channel pages and single stories by running typed
 * requests through Requests and reading the result Bundle with MWNRequestFactory's extra keys.
 * setUp signs up one user and keeps its id, and feed() puts that id and a page number first in
 * each user-feed request. storyIds() turns an answer into its story ids in order, so most checks
 * compare exact id lists. The expected ids, counts and names are fixed values the answers must
 * match; nothing here computes them, so a change in the data the requests return means changing
 * these lists.
 */
package com.elviren.lib.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.elviren.host.HostedTest;
import com.elviren.host.Requests;
import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.models.Story;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The user feeds, channel lists and pages, and a story with its similar stories. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest extends HostedTest {

    private static final String STORIES = MWNRequestFactory.BUNDLE_EXTRA_STORIES_LIST;
    private static final String PROVIDERS = MWNRequestFactory.BUNDLE_EXTRA_PROVIDERS_LIST;

    /**
     * Set in setUp as a string because request pairs are strings; the local-headlines test
     * replaces it with a second user's id.
     */
    private String mUserId;

    @Before
    public void setUp() throws Exception {
        // The sign-up result carries the new user's id as an int under user_id.
        mUserId = String.valueOf(Requests.signUp("ann@example.com", "10001").result.getInt("user_id"));
    }


    /**
     * Keeps the answer's order; getParcelableArrayList gives null when the story-list key is
     * absent, so the loop would throw on an answer without that key.
     */
    private List<Integer> storyIds(Requests answer) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Story story : answer.result.<Story>getParcelableArrayList(STORIES)) {
            ids.add(story.id);
        }
        return ids;
    }

    private Requests feed(int type, String page, String... more) throws Exception {
        // Four fixed slots for id and page, then the caller's extra pairs copied from index 4; for
        // example feed(t, "2", "session_time", s) sends id, the user id, page, 2, session_time, s.
        String[] pairs = new String[4 + more.length];
        pairs[0] = "id";
        pairs[1] = mUserId;
        pairs[2] = "page";
        pairs[3] = page;
        System.arraycopy(more, 0, pairs, 4, more.length);
        return Requests.run(type, false, pairs);
    }

    @Test
    public void headlinesArePagedAndPageTwoFollowsPageOne() throws Exception {
        Requests first = feed(MWNRequestFactory.REQUEST_TYPE_USER_UNIVERSAL_HEADLINES, "1");
        // The page number comes back as a string, not an int.
        assertEquals("1", first.result.getString(MWNRequestFactory.BUNDLE_EXTRA_PAGE_NUMBER));
        assertFalse(first.result.getBoolean(MWNRequestFactory.BUNDLE_EXTRA_LAST_PAGE));
        String time = first.result.getString(MWNRequestFactory.BUNDLE_EXTRA_SESSION_TIME);
        assertNotNull(time);
        // Page two is requested with the session time that page one returned, and the checks below
        // expect the two pages to join without overlap.
        Requests second = feed(MWNRequestFactory.REQUEST_TYPE_USER_UNIVERSAL_HEADLINES, "2", "session_time", time);
        assertEquals("2", second.result.getString(MWNRequestFactory.BUNDLE_EXTRA_PAGE_NUMBER));
        List<Integer> all = storyIds(first);
        all.addAll(storyIds(second));
        // Twelve stories over the two pages, with story 1 first on page one.
        assertEquals(12, all.size());
        assertEquals(Integer.valueOf(1), all.get(0));
        // removeAll returns true only when it removed something, so false here means no id from
        // page two appears on page one.
        assertFalse(storyIds(first).removeAll(storyIds(second)));
    }

    @Test
    public void homeFollowsTheUsersChannelsAndTrendingFollowsViews() throws Exception {
        // A new user follows no channel, so the home feed starts empty.
        assertTrue(storyIds(feed(MWNRequestFactory.REQUEST_TYPE_USER_HOME, "1")).isEmpty());
        // Follows provider 4 in all its categories; after that the home feed holds exactly stories
        // 9, 10 and 11 in that order.
        Requests.run(MWNRequestFactory.REQUEST_TYPE_CREATE_USERTO_PROVIDER, true,
                "userto_provider[provider_id]", "4", "userto_provider[all_categories]", "true");
        assertEquals(List.of(9, 10, 11), storyIds(feed(MWNRequestFactory.REQUEST_TYPE_USER_HOME, "1")));

        // Records one view of story 14 with a duration of 0, which is enough to put it first in
        // trending.
        Requests.run(MWNRequestFactory.REQUEST_TYPE_NEW_STORY_VIEW, true, "story_id", "14", "duration", "0");
        assertEquals(Integer.valueOf(14), storyIds(feed(MWNRequestFactory.REQUEST_TYPE_TRENDING, "1")).get(0));
    }

    @Test
    public void localHeadlinesUseTheLocationOrElseTheZipCode() throws Exception {
        // A second user with another zip code replaces the one from setUp; with no location known
        // yet, the local list is 1, 2, 3, 13.
        mUserId = String.valueOf(Requests.signUp("bob@example.com", "94105").result.getInt("user_id"));
        assertEquals(List.of(1, 2, 3, 13), storyIds(feed(MWNRequestFactory.REQUEST_TYPE_USER_LOCAL_HEADLINES, "1")));

        Location boston = new Location(LocationManager.GPS_PROVIDER);
        boston.setLatitude(42.36);
        boston.setLongitude(-71.06);
        boston.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enables the GPS provider and sets its last known location on the Robolectric shadow, so
        // a last-known-location lookup returns this fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, boston);
        // With a location known, the list changes to 4, 5, 14, so the location takes the place of
        // the zip code.
        assertEquals(List.of(4, 5, 14), storyIds(feed(MWNRequestFactory.REQUEST_TYPE_USER_LOCAL_HEADLINES, "1")));
    }

    @Test
    public void channelListsByScopeAndAChannelPageWithItsStories() throws Exception {
        // No local channels come back on page one, while the national list starts with provider 3,
        // the channel opened below.
        assertTrue(Requests.run(MWNRequestFactory.REQUEST_TYPE_PROVIDERS_LOCAL, false, "page", "1")
                .result.<Provider>getParcelableArrayList(PROVIDERS).isEmpty());
        assertEquals(3, Requests.run(MWNRequestFactory.REQUEST_TYPE_PROVIDERS_NATIONAL, false, "page", "1")
                .result.<Provider>getParcelableArrayList(PROVIDERS).get(0).id);
        assertEquals("Gadget Hour", Requests.run(MWNRequestFactory.REQUEST_TYPE_PROVIDERS_SPECIAL_INTEREST, false, "page", "1")
                .result.<Provider>getParcelableArrayList(PROVIDERS).get(0).name);

        // One answer holds the provider under BUNDLE_EXTRA_PROVIDER and its stories under the
        // story-list key, in the order given rather than by id.
        Requests channel = Requests.run(MWNRequestFactory.REQUEST_TYPE_PROVIDER, false, "id", "3", "page", "1");
        Provider provider = channel.result.getParcelable(MWNRequestFactory.BUNDLE_EXTRA_PROVIDER);
        assertEquals("nationtoday.example", provider.website);
        assertEquals(List.of(6, 8, 12, 7), storyIds(channel));
        // provider_id names the channel and id names the category or group inside it: category 1
        // of provider 3, then group 2 of provider 4.
        assertEquals(List.of(6, 7), storyIds(Requests.run(MWNRequestFactory.REQUEST_TYPE_PROVIDER_CATEGORY, false,
                "provider_id", "3", "id", "1", "page", "1")));
        assertEquals(List.of(9, 10), storyIds(Requests.run(MWNRequestFactory.REQUEST_TYPE_PROVIDER_GROUP, false,
                "provider_id", "4", "id", "2", "page", "1")));
    }

    @Test
    public void aStoryComesWithItsSimilarStories() throws Exception {
        // The story sits under BUNDLE_EXTRA_STORY and its similar stories under the story-list key
        // that storyIds reads; story 9 itself is not in that list.
        Requests answer = Requests.run(MWNRequestFactory.REQUEST_TYPE_STORY, false, "id", "9");
        Story story = answer.result.getParcelable(MWNRequestFactory.BUNDLE_EXTRA_STORY);
        assertEquals("Phone review: the fold", story.title);
        assertEquals("dQw4w9WgXcQ", story.getYouTubeID());
        assertEquals(List.of(10, 13, 11), storyIds(answer));
    }
}
