/*
 * Plays stories in the overlay of the story list activity and checks the video fragment, the story
 * details, the playback controls, the story view saved to the user's history, sharing and closing.
 * A second test turns on play_continuously before tapping a row, so that completing one story
 * plays the next, and ends by closing the overlay with a touch. A third test checks the toast
 * shown when a YouTube story cannot start its player. Waits after taps come before the assertions
 * that read mStory and mediaPlayer.
 */
package com.elviren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elviren.android.R;
import com.elviren.host.App;
import com.elviren.host.Host;
import com.elviren.host.HostedTest;
import com.elviren.host.Requests;
import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.models.Story;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Playing a story in the overlay: the video, the details, the controls and the story views. */
@RunWith(RobolectricTestRunner.class)
public class PlayStoryTest extends HostedTest {

    private StoryListActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mActivity = App.startToWatch("ann@example.com");
    }


    /**
     * Finds the overlay container again on each call; its visibility shows whether the overlay is
     * open.
     */
    private View overlay() {
        return mActivity.findViewById(R.id.story_overlay_container);
    }

    @Test
    public void aStoryPlaysInTheOverlayWithItsDetailsAndControls() throws Exception {
        // Tapping the first row plays story 1 in the overlay with StoryVideoFragment. The
        // description starts hidden, and the expand button shows it.
        App.tapRow(mActivity, 0);
        App.waitFor(500);
        assertEquals(View.VISIBLE, overlay().getVisibility());
        assertTrue(mActivity.getVideoFragment() instanceof StoryVideoFragment);
        assertEquals(1, mActivity.mStory.id);
        View details = mActivity.getDetailFragment().getView();
        assertEquals("Fog closes the bridge for an hour", ((TextView) details.findViewById(R.id.story_title)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.story_description).getVisibility());
        details.findViewById(R.id.expand_colapse_button).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.story_description).getVisibility());
        assertEquals("Bay City Eight", ((TextView) details.findViewById(R.id.story_provider_name)).getText().toString());
        assertTrue(mActivity.isPlaying());

        // Play and pause.
        mActivity.findViewById(R.id.pause).performClick();
        // The same pause button toggles: the first click pauses and the second resumes.
        assertFalse(mActivity.isPlaying());
        mActivity.findViewById(R.id.pause).performClick();
        assertTrue(mActivity.isPlaying());

        // Seeking with the bar, in milliseconds.
        SeekBar bar = (SeekBar) mActivity.findViewById(R.id.mediacontroller_progress);
        // The listener is taken from the shadow and driven by hand: start tracking, a user change
        // to 30000, then stop. The check uses >= because playback may move on during the wait
        // after the seek.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        seek.onProgressChanged(bar, 30000, true);
        seek.onStopTrackingTouch(bar);
        App.waitFor(300);
        assertTrue(mActivity.mediaPlayer.getCurrentPosition() >= 30000);

        // The story view is created while it plays.
        App.waitFor(3000);
        // After three more seconds of play mStoryViewId is set. The user's first history page,
        // fetched straight from the server by user id, lists story 1 first.
        assertNotNull(mActivity.mStoryViewId);
        ArrayList<Story> history = Requests.run(MWNRequestFactory.REQUEST_TYPE_USER_HISTORY, false, "id",
                String.valueOf(mActivity.getUserManager().getUser(true).id), "page", "1")
                .result.getParcelableArrayList(MWNRequestFactory.BUNDLE_EXTRA_STORIES_LIST);
        assertEquals(1, history.get(0).id);

        // A touch on the bar that moves nothing leaves playback where it is.
        int before = bar.getProgress();
        // A start and stop with no change in between must not move playback back below the
        // progress read just before.
        seek.onStartTrackingTouch(bar);
        seek.onStopTrackingTouch(bar);
        App.waitFor(300);
        assertTrue(mActivity.mediaPlayer.getCurrentPosition() >= before);

        // Next and previous in the list.
        mActivity.findViewById(R.id.next).performClick();
        // Next moves to story 2 and previous returns to story 1, following the order of the list
        // rows.
        App.waitFor(500);
        assertEquals(2, mActivity.mStory.id);
        mActivity.findViewById(R.id.prev).performClick();
        App.waitFor(500);
        assertEquals(1, mActivity.mStory.id);

        // Full screen.
        mActivity.findViewById(R.id.full_screen).performClick();
        // Full screen is turned on by its button, then turned off directly through
        // onFullscreen(false) before the share check.
        assertTrue(mActivity.isFullscreen());
        mActivity.onFullscreen(false);

        // Share: the chooser with the story's link, and the share recorded.
        mActivity.findViewById(R.id.share).performClick();
        // Share opens a chooser whose wrapped intent carries the story link built from the
        // server's base URL. The server's first recorded share is for story 1.
        Host.settle();
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Host.server().baseUrl() + "/Story/1", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("1", Host.server().shares().get(0).get("story_id"));

        // Back closes the overlay.
        mActivity.onBackPressed();
        assertEquals(View.GONE, overlay().getVisibility());
    }

    @Test
    public void withPlayContinuouslyTheEndPlaysTheNextStoryAndATouchOutsideCloses() throws Exception {
        // commit writes the preference synchronously, so it is set before the row is tapped.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("play_continuously", true).commit();
        App.tapRow(mActivity, 0);
        App.waitFor(500);
        // Calling onCompletion directly ends story 1, and with the preference on, story 2 becomes
        // current.
        mActivity.onCompletion(mActivity.mediaPlayer);
        App.waitFor(500);
        assertEquals(2, mActivity.mStory.id);

        long now = SystemClock.uptimeMillis();
        // A DOWN event at (5, 5), with the same down and event time, is sent to the overlay; that
        // touch closes it.
        overlay().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, overlay().getVisibility());
    }

    @Test
    public void aYouTubeStoryShowsThePlayerError() throws Exception {
        App.tapDrawer(mActivity, "Headlines");
        // Story 9, with a YouTube video, is the sixth newest.
        App.tapRow(mActivity, 5);
        App.waitFor(500);
        // mStory still switches to story 9, while the player failure is reported in a toast naming
        // SERVICE_MISSING.
        assertEquals(9, mActivity.mStory.id);
        assertEquals("Error initializing the YouTube player (SERVICE_MISSING)", ShadowToast.getTextOfLatestToast());
    }
}
