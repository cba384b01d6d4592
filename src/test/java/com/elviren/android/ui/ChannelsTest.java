/*
 * Drives a new user's channel screens from the drawer's National Channels entry. One test follows
 * a channel from its grid box; the other opens a channel page and follows the channel per category
 * through the options dialog. After each change the test waits, then checks the drawer rows or the
 * User read back from the UserManager.
 */
package com.elviren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviren.android.R;
import com.elviren.host.App;
import com.elviren.host.Host;
import com.elviren.host.HostedTest;
import com.elviren.lib.android.models.Category;
import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The channel grid and its follow boxes, a channel's page with its header, and the follower options. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest extends HostedTest {

    private StoryListActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mActivity = App.startAsNewUser("ann@example.com").get();
    }


    /**
     * Looks the grid up in whatever fragment is the content at the time, so it follows screen
     * changes.
     */
    private GridView grid() {
        return (GridView) App.content(mActivity).getView().findViewById(R.id.grid);
    }

    @Test
    public void theFollowBoxFollowsAndUnfollowsAndTheDrawerFollows() throws Exception {
        App.tapDrawer(mActivity, "National Channels");
        View cell = grid().getAdapter().getView(0, null, grid());
        assertEquals("Nation Today", ((TextView) cell.findViewById(R.id.provider_name)).getText().toString());
        CheckBox follow = (CheckBox) cell.findViewById(R.id.follow_provider);
        assertFalse(follow.isChecked());

        follow.performClick();
        // Waits 1.1 s before checking that the channel was added to the drawer and that the stored
        // user follows it.
        App.waitFor(1100);
        assertTrue(App.drawerRows(mActivity).contains("Nation Today"));
        // Provider id 3 is the channel in the first cell.
        assertTrue(mActivity.getUserManager().getUser(true).following(find(3)));

        follow.performClick();
        App.waitFor(1100);
        assertFalse(App.drawerRows(mActivity).contains("Nation Today"));
    }

    /**
     * Builds a bare Provider with only its id set, to pass to User.following.
     */
    private static Provider find(int id) {
        Provider provider = new Provider();
        provider.id = id;
        return provider;
    }

    @Test
    public void aChannelPageShowsItsHeaderAndStoriesAndTheFollowerOptions() throws Exception {
        App.tapDrawer(mActivity, "National Channels");
        grid().performItemClick(grid().getAdapter().getView(0, null, grid()), 0, 0);
        Host.settle();
        // Clicking the first cell opens that channel's page, reported as content type 46, with a
        // visible header describing Nation Today.
        assertEquals(46, App.contentType(mActivity));
        View header = App.content(mActivity).getView().findViewById(R.id.header_container);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Nation Today", ((TextView) header.findViewById(R.id.header_provider_name)).getText().toString());
        assertEquals("New York, NY", ((TextView) header.findViewById(R.id.header_provider_location)).getText().toString());
        assertEquals("The day's national stories.", ((TextView) header.findViewById(R.id.header_provider_description)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.call_button).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.email_button).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.website_button).getVisibility());
        ListView list = (ListView) App.content(mActivity).getView().findViewById(android.R.id.list);
        // All but the adapter's last item are counted: four stories for this channel.
        assertEquals(4, list.getAdapter().getCount() - 1);

        // The overflow button opens the dialog fragment tagged optionsDialog. Its follower options
        // entry opens an AlertDialog whose first two rows are taken to match the first two of
        // user.categories.
        header.findViewById(R.id.overflow_button).performClick();
        Host.settle();
        DialogFragment options = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("optionsDialog");
        options.getDialog().findViewById(R.id.followerOptionsTextView).performClick();
        Host.settle();
        AlertDialog categories = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView items = categories.getListView();
        // Checking the first category follows channel 3 in that category only; checking it again
        // undoes it.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        App.waitFor(1100);
        User user = mActivity.getUserManager().getUser(true);
        Category news = user.categories.get(0);
        assertTrue(user.following(find(3), news));
        assertFalse(user.following(find(3), user.categories.get(1)));

        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        App.waitFor(1100);
        assertFalse(mActivity.getUserManager().getUser(true).following(find(3), news));

        // Checked and unchecked again before the account is synced.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 0);
        // Runs any services the first click started and pauses a second before unchecking; the end
        // state must still be unfollowed.
        Host.runStartedServices();
        Thread.sleep(1000);
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 0);
        App.waitFor(1100);
        // The user snapshot from before these clicks is used only to pick the second category.
        assertFalse(mActivity.getUserManager().getUser(true).following(find(3), user.categories.get(1)));
    }
}
