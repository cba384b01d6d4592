/*
 * Routes taps on the playback overlay's buttons, by view id, to StoryListActivity: play/pause,
 * next, previous, full screen and share. Play/pause goes to the cast listener while casting and to
 * local playback otherwise. The full-screen toggle locks the orientation and, after five seconds,
 * posts ReleaseOrientationRunnable or SensorOrientationRunnable to loosen the lock again.
 */
package com.elviren.android.ui;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;

import com.google.sample.castcompanionlibrary.a.c.b;
import com.google.sample.castcompanionlibrary.a.c.d;
import com.google.sample.castcompanionlibrary.b.a;
import com.elviren.android.R;
import com.elviren.lib.android.utilities.Utils;

class ControlClickListener implements View.OnClickListener {
    final StoryListActivity activity;

    ControlClickListener(StoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pause:
                // While casting, the toggle goes through mListener.a(v); each failure shows its
                // own error dialog and returns instead of falling through to local playback.
                if (activity.isCasting()) {
                    try {
                        activity.mListener.a(v);
                    } catch (d e) {
                        a.b(activity.TAG, "Failed to toggle playback due to temporary network issue", e);
                        Utils.showErrorDialog(activity, R.string.failed_no_connection_trans);
                        return;
                    } catch (b e) {
                        a.b(activity.TAG, "Failed to toggle playback due to network issues", e);
                        Utils.showErrorDialog(activity, R.string.failed_no_connection);
                        return;
                    } catch (Exception e) {
                        a.b(activity.TAG, "Failed to toggle playback due to other issues", e);
                        Utils.showErrorDialog(activity, R.string.failed_perform_action);
                        return;
                    }
                } else if (activity.isPlaying()) {
                    activity.pause();
                } else {
                    activity.play();
                }
                break;
            case R.id.next:
                activity.playNext();
                break;
            case R.id.prev:
                activity.playPrev();
                break;
            case R.id.full_screen:
                // Leaving full screen forces sensor portrait and entering forces sensor landscape;
                // after 5000 ms the posted runnable replaces that lock with a sensor-driven
                // orientation, full sensor after leaving and plain sensor after entering.
                if (activity.isFullscreen()) {
                    activity.onFullscreen(false);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    new Handler().postDelayed(new ReleaseOrientationRunnable(this), 5000);
                } else {
                    activity.onFullscreen(true);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    new Handler().postDelayed(new SensorOrientationRunnable(this), 5000);
                }
                break;
            case R.id.share:
                // Share reuses the story overflow action for the current story. A story link's
                // overlay has no story to share until it has loaded.
                if (activity.mStory == null) break;
                activity.onStoryOptionsOverflowItemClicked(R.id.shareTextView, activity.mStory.id);
                break;
        }
    }
}
