/*
 * Posted every 100 ms by PlaybackProgressRunnable to push the current position into the overlay
 * and the story record. It reports the percentage viewed when a view id exists and resizes the
 * seek bar when the duration changes. Unless the user is dragging the bar, it also moves the bar
 * and the time text and saves a resume point one second behind the current position.
 */
package com.elviren.android.ui;

import android.widget.SeekBar;
import android.widget.TextView;

class ProgressUpdateRunnable implements Runnable {
    final PlaybackProgressRunnable owner;
    private final SeekBar seekBar;
    private final TextView timeTotalText;
    private final TextView timeCurrentText;

    ProgressUpdateRunnable(final PlaybackProgressRunnable owner, final SeekBar seekBar, final TextView timeTotalText, final TextView timeCurrentText) {
        this.owner = owner;
        this.seekBar = seekBar;
        this.timeTotalText = timeTotalText;
        this.timeCurrentText = timeCurrentText;
    }

    @Override
    public void run() {
        int currentTimeMillis = owner.activity.getCurrentTimeMillis();
        int durationMillis = owner.activity.getDurationMillis();
        if (!"-1".equals(owner.activity.mStoryViewId)) {
            owner.activity.reportStoryViewed(owner.activity.percentPlayed(currentTimeMillis, durationMillis));
        }
        if (seekBar.getMax() != owner.activity.getDurationMillis()) {
            seekBar.setMax(owner.activity.getDurationMillis());
            timeTotalText.setText(owner.activity.progressText(durationMillis));
        }
        if (!owner.activity.isUserSeeking()) {
            timeCurrentText.setText(owner.activity.progressText(currentTimeMillis));
            seekBar.setProgress(currentTimeMillis);
            // Example: at 5400 ms seek_to becomes 4400; at 1000 ms or less the previous seek_to is
            // kept.
            if (currentTimeMillis > 1000) {
                owner.activity.mStory.seek_to = currentTimeMillis - 1000;
            }
        }
    }
}
