/*
 * Tests what a signed-up user does against the back end, with each action sent as a request
 * through Requests. setUp signs up a new user and keeps its id. sync() fetches the account info
 * and rereads the stored user, and feed() returns the ids of one feed's first page, so the checks
 * see the back end's state after each change. The last test takes the path of a notification
 * action, a started IntentHandlerService, which Host.settle runs.
 */
package com.elviren.lib.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.elviren.android.ElviRenApp;
import com.elviren.host.Host;
import com.elviren.host.HostedTest;
import com.elviren.host.Requests;
import com.elviren.lib.android.models.SearchItem;
import com.elviren.lib.android.models.Story;
import com.elviren.lib.android.models.Topic;
import com.elviren.lib.android.models.User;
import com.elviren.lib.android.providers.MWNUsersContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the user does to the back end: follows, watch later, topics and search, views and shares. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest extends HostedTest {

    /**
     * The sign-up's user_id as a string, sent as the id of account-info and feed requests.
     */
    private String mUserId;

    @Before
    public void setUp() throws Exception {
        mUserId = String.valueOf(Requests.signUp("ann@example.com", "10001").result.getInt("user_id"));
    }


    private User sync() throws Exception {
        Requests.run(MWNRequestFactory.REQUEST_TYPE_USER_ACCOUNT_INFO, false, "id", mUserId);
        return ElviRenApp.getUserManager(RuntimeEnvironment.getApplication()).getUser(true);
    }

    /**
     * Only page 1 is asked for, so a feed longer than one page would be cut short; the ids keep
     * the answer's order.
     */
    private List<Integer> feed(int type) throws Exception {
        List<Integer> ids = new ArrayList<Integer>();
        Requests answer = Requests.run(type, false, "id", mUserId, "page", "1");
        for (Story story : answer.result.<Story>getParcelableArrayList(MWNRequestFactory.BUNDLE_EXTRA_STORIES_LIST)) {
            ids.add(story.id);
        }
        return ids;
    }

    @Test
    public void followAWholeChannelOrOneCategoryAndUnfollow() throws Exception {
        assertTrue(Requests.run(MWNRequestFactory.REQUEST_TYPE_CREATE_USERTO_PROVIDER, true,
                "userto_provider[provider_id]", "1", "userto_provider[all_categories]", "true").result.getBoolean("success"));
        Requests.run(MWNRequestFactory.REQUEST_TYPE_CREATE_USERTO_PROVIDER, true,
                "userto_provider[provider_id]", "2", "userto_provider[category_id]", "3");
        // Following provider 1 with all_categories and one category of provider 2 gives five
        // follow rows but only two providers.
        User user = sync();
        assertEquals(5, user.userToProviders.size());
        assertEquals(2, user.providers.size());

        // Both deletes together must clear all five rows: one row by its id, and the rest by
        // provider 1 with all_categories.
        int rowId = user.userToProviders.get(4).id;
        Requests.run(MWNRequestFactory.REQUEST_TYPE_DELETE_USERTO_PROVIDER, false, "id", String.valueOf(rowId));
        Requests.run(MWNRequestFactory.REQUEST_TYPE_DELETE_USERTO_PROVIDER, false,
                "userto_provider[provider_id]", "1", "userto_provider[all_categories]", "true");
        user = sync();
        assertTrue(user.userToProviders.isEmpty());
        assertTrue(user.providers.isEmpty());
    }

    @Test
    public void watchLaterAddAndRemove() throws Exception {
        Requests added = Requests.run(MWNRequestFactory.REQUEST_TYPE_ADD_WATCH_LATER, true, "story_id", "5");
        assertTrue(added.result.getBoolean("success"));
        assertEquals(5, added.result.getInt("story_id"));
        assertEquals(List.of(5), feed(MWNRequestFactory.REQUEST_TYPE_USER_WATCH_LATER));

        // Removal needs user_id as well as story_id, unlike the add.
        assertTrue(Requests.run(MWNRequestFactory.REQUEST_TYPE_REMOVE_WATCH_LATER, false,
                "story_id", "5", "user_id", mUserId).result.getBoolean("success"));
        assertTrue(feed(MWNRequestFactory.REQUEST_TYPE_USER_WATCH_LATER).isEmpty());
    }

    @Test
    public void topicsAreSavedAndDeletedAndSearchRunsThemAndEachKind() throws Exception {
        Topic topic = new Topic(new com.elviren.lib.android.models.SearchQuery("phone"));
        // getTopicParams turns the topic built from the "phone" query into request fields, and the
        // saved topic's title is that search text.
        assertTrue(Requests.run(MWNRequestFactory.REQUEST_TYPE_CREATE_TOPIC, true,
                topic.getTopicParams()).result.getBoolean("success"));
        Topic saved = sync().topics.get(0);
        assertEquals("phone", saved.title);

        // Searching by a saved topic's id answers with that topic and three items. Each search
        // kind below then marks its first item as its own kind.
        Requests byTopic = Requests.run(MWNRequestFactory.REQUEST_TYPE_SEARCH_ALL, false, "id", String.valueOf(saved.id));
        assertEquals(saved, byTopic.result.getParcelable(MWNRequestFactory.BUNDLE_EXTRA_TOPIC));
        ArrayList<SearchItem> items = byTopic.result.getParcelableArrayList(MWNRequestFactory.BUNDLE_EXTRA_SEARCH_ITEM_LIST);
        assertEquals(3, items.size());

        assertTrue(Requests.run(MWNRequestFactory.REQUEST_TYPE_SEARCH_PROVIDER, false, "search", "gadget")
                .result.<SearchItem>getParcelableArrayList(MWNRequestFactory.BUNDLE_EXTRA_SEARCH_ITEM_LIST).get(0).isProvider());
        assertTrue(Requests.run(MWNRequestFactory.REQUEST_TYPE_SEARCH_GROUP, false, "search", "capitol")
                .result.<SearchItem>getParcelableArrayList(MWNRequestFactory.BUNDLE_EXTRA_SEARCH_ITEM_LIST).get(0).isGroup());
        ArrayList<SearchItem> stories = Requests.run(MWNRequestFactory.REQUEST_TYPE_SEARCH_STORY, false, "search", "snow rain")
                .result.getParcelableArrayList(MWNRequestFactory.BUNDLE_EXTRA_SEARCH_ITEM_LIST);
        assertEquals(2, stories.size());
        assertTrue(stories.get(0).isStory());

        Requests.run(MWNRequestFactory.REQUEST_TYPE_DELETE_TOPIC, false, "id", String.valueOf(saved.id));
        assertTrue(sync().topics.isEmpty());
    }

    @Test
    public void storyViewsAreCreatedAndUpdatedAndFillTheHistory() throws Exception {
        Requests created = Requests.run(MWNRequestFactory.REQUEST_TYPE_NEW_STORY_VIEW, true, "story_id", "7", "duration", "0");
        String viewId = created.result.getString("story_view_id");
        // "-1" in story_view_id would mean no view was made, and the update must answer with the
        // same id.
        assertFalse("-1".equals(viewId));
        Requests updated = Requests.run(MWNRequestFactory.REQUEST_TYPE_UPDATE_STORY_VIEW, true, "id", viewId, "duration", "50");
        assertEquals(viewId, updated.result.getString("story_view_id"));
        // The viewed story 7 is then the only entry in the history feed.
        assertEquals(List.of(7), feed(MWNRequestFactory.REQUEST_TYPE_USER_HISTORY));

        Requests.run(MWNRequestFactory.REQUEST_TYPE_STORY_SHARE, true, "story_id", "7", "social_network", "Android unknown");
        // The back end records each share, and its first holds the story id as the string "7".
        assertEquals("7", Host.server().shares().get(0).get("story_id"));
    }

    @Test
    public void notificationActionAddsToWatchLaterAndCachesTheStory() throws Exception {
        Story story = new Story();
        story.id = 3;
        story.title = "Rain returns this weekend";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntentHandlerService.class)
                .putExtra(IntentHandlerService.INTENT_TYPE, IntentHandlerService.WATCH_LATER_INTENT)
                .putExtra("story", story);
        // Under Robolectric, startService only queues the intent; Host.settle runs the service and
        // waits until no request is left in flight.
        RuntimeEnvironment.getApplication().startService(intent);
        Host.settle();
        assertEquals(List.of(3), feed(MWNRequestFactory.REQUEST_TYPE_USER_WATCH_LATER));
        // The story also lands in the local UsersHomeFeed table as its only row, read back through
        // Story's cursor constructor.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MWNUsersContent.UsersHomeFeed.CONTENT_URI, MWNUsersContent.UsersHomeFeed.PROJECTION, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(3, new Story(cursor).id);
        assertFalse(cursor.moveToNext());
        cursor.close();
    }
}
