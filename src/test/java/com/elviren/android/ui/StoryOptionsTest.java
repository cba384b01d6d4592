/*
 * Drives the options dialog of the first row in the landing list. Watch later adds the story and
 * raises a toast, and in the Watch Later list, remove takes it out again.
 */
package com.elviren.android.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.elviren.android.R;
import com.elviren.host.App;
import com.elviren.host.Host;
import com.elviren.host.HostedTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A story's options: watch later, and remove from watch later. */
@RunWith(RobolectricTestRunner.class)
public class StoryOptionsTest extends HostedTest {



    @Test
    public void watchLaterAndRemoveFromWatchLater() throws Exception {
        StoryListActivity activity = App.startAsNewUser("ann@example.com").get();
        App.row(activity, 0).findViewById(R.id.story_options_overflow).performClick();
        App.tapOption(activity, R.id.watchLaterTextView);
        assertEquals("Added to Watch later", ShadowToast.getTextOfLatestToast());

        App.tapDrawer(activity, "Watch Later");
        ListView list = (ListView) App.content(activity).getView().findViewById(android.R.id.list);
        // One row past the saved story is counted here, so one story gives a count of two; after
        // removal the count is zero, with no such row.
        assertEquals(1, list.getAdapter().getCount() - 1);
        View row = App.row(activity, 0);
        row.findViewById(R.id.story_options_overflow).performClick();
        Host.settle();
        App.tapOption(activity, R.id.removeTextView);
        assertEquals("Removed from Watch later", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }
}
