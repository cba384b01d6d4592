/*
 * Checks what a returning user meets. Resuming the activity pulls channels followed on the server
 * into the drawer, and pressing back at a launch count that is a multiple of five asks for a
 * rating. The last test checks that casting is off, that an ad view fills one list position, and
 * that screen names are recorded. setUp starts a new signed-in user, and launch counts are written
 * straight into the default preferences before back is pressed.
 */
package com.elviren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.elviren.android.ElviRenApp;
import com.elviren.android.R;
import com.elviren.host.App;
import com.elviren.host.Host;
import com.elviren.host.HostedTest;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Coming back: the account sync, the rating prompt; and what the stand-ins show. */
@RunWith(RobolectricTestRunner.class)
public class ReturningUserTest extends HostedTest {

    private ActivityController<StoryListActivity> mApp;

    @Before
    public void setUp() throws Exception {
        mApp = App.startAsNewUser("ann@example.com");
    }


    @Test
    public void onResumeTheSyncRebuildsTheDrawerFromTheServer() throws Exception {
        assertFalse(App.drawerRows(mApp.get()).contains("Nation Today"));
        // The follow is made only on the server, so Nation Today is missing from the drawer until
        // the resume.
        Host.server().followOnServer("ann@example.com", 3, 1);
        App.resume(mApp);
        assertTrue(App.drawerRows(mApp.get()).contains("Nation Today"));
    }

    /**
     * Writes the launched count with commit, so the value is stored before onBackPressed runs.
     */
    private static void launches(int count) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("launched", count).commit();
    }

    @Test
    public void backAtEveryFifthLaunchAsksForARating() throws Exception {
        StoryListActivity activity = mApp.get();
        // With launched at 5, back shows the rating dialog instead of closing at once. The
        // negative button declines, and the activity then finishes.
        launches(5);
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertTrue(activity.isFinishing());

        // A new activity with launched at 10 checks another multiple of five. The positive button
        // stores rated as true, starts the store page for the app's package, and finishes.
        StoryListActivity again = App.launch(null).get();
        launches(10);
        again.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("rated", false));
        Intent store = shadowOf(again).getNextStartedActivity();
        assertEquals("market://details?id=com.elviren.android", store.getData().toString());
        assertTrue(again.isFinishing());
    }

    @Test
    public void theStandInsKeepPlaybackLocalShowAdRowsAndTrackScreens() throws Exception {
        StoryListActivity activity = mApp.get();
        assertEquals(View.GONE, activity.findViewById(R.id.media_route_button).getVisibility());
        assertFalse(activity.isCasting());
        App.tapDrawer(activity, "Headlines");
        // The second page makes position 6 a row of the list rather than the loading row.
        android.widget.ListView list = (android.widget.ListView) App.content(activity).getView().findViewById(android.R.id.list);
        list.setSelection(6);
        App.waitFor(100);
        // getChildAt counts only views on screen, so the list position is turned into a child
        // index by subtracting the first visible position. Position 6 is an AdView, while row 5 is
        // an ordinary row.
        assertTrue(list.getChildAt(6 - list.getFirstVisiblePosition()) instanceof AdView);
        assertFalse(App.row(activity, 5) instanceof AdView);
        // The tracker must hold both screens shown in this test: Home at start and Headlines after
        // the tap.
        assertTrue(((ElviRenApp) RuntimeEnvironment.getApplication()).getTracker(ElviRenApp.TrackerName.APP_TRACKER)
                .getSentScreenNames().containsAll(java.util.List.of("Home", "Headlines")));
    }
}
