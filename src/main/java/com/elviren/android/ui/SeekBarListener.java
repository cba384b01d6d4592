/*
 * Handles the overlay seek bar in two modes. While casting, each event is forwarded to mListener
 * and failures are only logged. For local playback, a drag sets the activity's userSeeking flag,
 * tracks the last position in seekTo and seeks the player once when the finger lifts, while
 * ProgressUpdateRunnable leaves the bar alone during the drag.
 */
package com.elviren.android.ui;

import android.widget.SeekBar;

import com.google.sample.castcompanionlibrary.b.a;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final StoryListActivity activity;
    /**
     * Target of a local drag, in the bar's units, which are milliseconds because
     * ProgressUpdateRunnable sets the max to the duration.
     */
    private int seekTo;

    SeekBarListener(StoryListActivity activity) {
        this.activity = activity;
        this.seekTo = 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The time text follows every change, whether from the user or from
        // ProgressUpdateRunnable.
        activity.timeCurrentText.setText(activity.progressText(progress));
        if (activity.isCasting()) {
            try {
                if (activity.mListener != null)
                    activity.mListener.a(seekBar, progress, fromUser);
            } catch (Exception ex) {
                a.b(activity.TAG, "Failed to set teh progress result", ex);
            }
        } else if (fromUser && activity.isUserSeeking()) {
            seekTo = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (activity.isCasting()) {
            try {
                if (activity.mListener != null)
                    activity.mListener.b(seekBar);
            } catch (Exception ex) {
                a.b(activity.TAG, "Failed to start seek", ex);
            }
        } else {
            activity.userSeeking = true;
            // A touch that moves nothing seeks to where the bar already is.
            seekTo = seekBar.getProgress();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.isCasting()) {
            try {
                if (activity.mListener != null)
                    activity.mListener.a(seekBar);
            } catch (Exception ex) {
                a.b(activity.TAG, "Failed to complete seek", ex);
            }
        } else {
            activity.userSeeking = false;
            activity.seekTo(seekTo);
        }
    }
}
