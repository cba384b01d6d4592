/*
 * Runs searches from the action bar's search view and from the advanced search form in the right
 * drawer, then saves and removes a searched topic with its follow checkbox. The search helper
 * rebuilds the options menu, submits the query in the SearchView and settles. results reads the
 * list rows as SearchItems, and indexOf finds the first row of a given kind, so the tests can tap
 * a group, a provider or a story.
 */
package com.elviren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.elviren.android.R;
import com.elviren.host.App;
import com.elviren.host.Host;
import com.elviren.host.HostedTest;
import com.elviren.lib.android.models.SearchItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Searching from the action bar and the advanced search, and topics saved from it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends HostedTest {

    private StoryListActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mActivity = App.startToWatch("ann@example.com");
    }


    private void search(String text) throws Exception {
        // The menu is invalidated and settled first so that the shadow's options menu holds the
        // search item before its action view is fetched. setQuery with submit set to true runs the
        // search as a submit would.
        mActivity.invalidateOptionsMenu();
        Host.settle();
        SearchView view = (SearchView) MenuItemCompat.getActionView(shadowOf(mActivity).getOptionsMenu().findItem(R.id.menu_search));
        view.setQuery(text, true);
        Host.settle();
    }

    /**
     * Collects every adapter item but the last, cast to SearchItem. An adapter with a single entry
     * gives an empty list.
     */
    private List<SearchItem> results() {
        ListView list = (ListView) App.content(mActivity).getView().findViewById(android.R.id.list);
        List<SearchItem> items = new ArrayList<SearchItem>();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            items.add((SearchItem) list.getAdapter().getItem(i));
        }
        return items;
    }

    /**
     * "story" checks isStory, "provider" checks isProvider, and any other word checks isGroup.
     * Returns the first matching index, or -1 when no row matches.
     */
    private int indexOf(List<SearchItem> items, String kind) {
        for (int i = 0; i < items.size(); i++) {
            if (kind.equals("story") ? items.get(i).isStory() : kind.equals("provider") ? items.get(i).isProvider() : items.get(i).isGroup()) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theActionBarSearchShowsStoriesChannelsAndSeriesThatOpenTheirTargets() throws Exception {
        // The query "phone harbor" must give six rows that mix stories, channels and series.
        search("phone harbor");
        assertEquals(49, App.contentType(mActivity));
        List<SearchItem> items = results();
        assertEquals(6, items.size());

        // After each back and settle, the next target's index comes from a fresh results() call on
        // the list shown again. A group row opens type 48, a provider row type 46, and a story row
        // the overlay.
        App.tapRow(mActivity, indexOf(items, "group"));
        assertEquals(48, App.contentType(mActivity));
        mActivity.onBackPressed();
        Host.settle();
        App.tapRow(mActivity, indexOf(results(), "provider"));
        assertEquals(46, App.contentType(mActivity));
        mActivity.onBackPressed();
        Host.settle();
        App.tapRow(mActivity, indexOf(results(), "story"));
        App.waitFor(300);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.story_overlay_container).getVisibility());
    }

    @Test
    public void theAdvancedSearchRunsItsQueryAndFollowsItAsATopic() throws Exception {
        search("rain");
        // The advanced search opens by itself on the first search.
        View form = mActivity.findViewById(R.id.right_drawer_container);
        // The form is filled from the action bar query. Replacing it with snow and category 3,
        // then pressing search, gives one result: story 14.
        assertEquals("rain", ((EditText) form.findViewById(R.id.topic_search)).getText().toString());
        ((EditText) form.findViewById(R.id.topic_search)).setText("snow");
        ((EditText) form.findViewById(R.id.topic_category)).setText("3");
        form.findViewById(R.id.topic_search_button).performClick();
        Host.settle();
        assertEquals(1, results().size());
        assertEquals(14, results().get(0).story.id);

        // The form is looked up again after the search instead of reusing the earlier view.
        form = mActivity.findViewById(R.id.right_drawer_container);
        CheckBox follow = (CheckBox) form.findViewById(R.id.topic_follow);
        assertFalse(follow.isChecked());
        // Ticking follow saves the topic, and after 1100 ms the drawer lists a snow row.
        follow.performClick();
        App.waitFor(1100);
        assertTrue(App.drawerRows(mActivity).contains("snow"));
        // After the sync the saved topic comes from the server; the same search still finds it.
        mActivity.findViewById(R.id.right_drawer_container).findViewById(R.id.topic_search_button).performClick();
        Host.settle();
        // Running the same search again shows the follow box checked, since the saved topic now
        // matches the query.
        assertTrue(((CheckBox) mActivity.findViewById(R.id.right_drawer_container).findViewById(R.id.topic_follow)).isChecked());

        // Opening the saved topic from the drawer fills its own form with the query and a checked
        // follow box. Unticking it removes the snow row from the drawer after the same wait.
        App.tapDrawer(mActivity, "snow");
        View topic = App.content(mActivity).getView();
        assertEquals("snow", ((EditText) topic.findViewById(R.id.topic_search)).getText().toString());
        assertTrue(((CheckBox) topic.findViewById(R.id.topic_follow)).isChecked());
        ((CheckBox) topic.findViewById(R.id.topic_follow)).performClick();
        App.waitFor(1100);
        assertFalse(App.drawerRows(mActivity).contains("snow"));
    }
}
