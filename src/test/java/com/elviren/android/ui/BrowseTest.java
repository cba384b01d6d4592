/*
 * Checks browsing onward from the first story of the watch list that App.startToWatch opens. Each
 * test clicks, lets the hosted app settle, then reads the new content fragment's views and list
 * adapter.
 */
package com.elviren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elviren.android.R;
import com.elviren.host.App;
import com.elviren.host.Host;
import com.elviren.host.HostedTest;
import com.elviren.lib.android.models.Story;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** From a story to more stories: its category tag, and the similar-stories screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends HostedTest {

    private StoryListActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mActivity = App.startToWatch("ann@example.com");
    }


    @Test
    public void aCategoryTagOpensThatChannelsCategory() throws Exception {
        // The first row's category tag must read #News; clicking it switches the content to the
        // type reported as 47.
        TextView tag = (TextView) App.row(mActivity, 0).findViewById(R.id.story_category);
        assertEquals("#News", tag.getText().toString());
        tag.performClick();
        Host.settle();
        assertEquals(47, App.contentType(mActivity));
        ListView list = (ListView) App.content(mActivity).getView().findViewById(android.R.id.list);
        // The adapter's last item is left out of every count. Here a count of 2 leaves exactly one
        // story, and it must be story 1.
        assertEquals(1, list.getAdapter().getCount() - 1);
        assertEquals(1, ((Story) list.getAdapter().getItem(0)).id);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDetailsLinkOpensTheSimilarStoriesWithoutTheCurrentOne() throws Exception {
        App.tapRow(mActivity, 0);
        App.waitFor(500);
        View details = mActivity.getDetailFragment().getView();
        TextView more = (TextView) details.findViewById(R.id.show_similar_stories);
        assertEquals("MORE SIMILAR STORIES", more.getText().toString());
        more.performClick();
        Host.settle();

        // The link replaces the content with a SimilarStoriesListFragment, whose header and list
        // are then read from its view.
        assertTrue(App.content(mActivity) instanceof SimilarStoriesListFragment);
        View screen = App.content(mActivity).getView();
        // The header names what was just watched: the label, then the title of the tapped story.
        assertEquals("JUST WATCHED", ((TextView) screen.findViewById(R.id.header_title)).getText().toString());
        assertEquals("Fog closes the bridge for an hour", ((TextView) screen.findViewById(R.id.header_container).findViewById(R.id.story_title)).getText().toString());
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Walks all but the adapter's last item, counting Story items and noting whether story 1,
        // the one just watched, is among them. The list must hold six stories without it.
        boolean current = false;
        int stories = 0;
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Story) {
                stories++;
                current |= ((Story) item).id == 1;
            }
        }
        assertFalse(current);
        assertEquals(6, stories);
        // The header, measured with real text, leaves room for the rows: they are laid out under it.
        assertTrue(list.getLastVisiblePosition() >= 1);
    }
}
