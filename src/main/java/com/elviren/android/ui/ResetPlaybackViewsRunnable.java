/*
 * Posted by PlaybackProgressRunnable once both players are gone, it returns the overlay to its
 * idle look: bar at zero, both time texts at their zero strings, the pause icon and the
 * enter-full-screen icon.
 */
package com.elviren.android.ui;

import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elviren.android.R;

class ResetPlaybackViewsRunnable implements Runnable {
    final PlaybackProgressRunnable owner;
    private final SeekBar seekBar;
    private final TextView timeCurrentText;
    private final TextView timeTotalText;
    private final ImageButton playPause;
    private final ImageButton fullScreen;

    ResetPlaybackViewsRunnable(final PlaybackProgressRunnable owner, final SeekBar seekBar, final TextView timeCurrentText, final TextView timeTotalText, final ImageButton playPause, final ImageButton fullScreen) {
        this.owner = owner;
        this.seekBar = seekBar;
        this.timeCurrentText = timeCurrentText;
        this.timeTotalText = timeTotalText;
        this.playPause = playPause;
        this.fullScreen = fullScreen;
    }

    @Override
    public void run() {
        // Only the progress is reset; the bar's max stays until ProgressUpdateRunnable sees a new
        // duration.
        seekBar.setProgress(0);
        timeCurrentText.setText(R.string._0_00);
        timeTotalText.setText(R.string._00_00);
        playPause.setImageResource(R.drawable.ic_action_pause);
        fullScreen.setImageResource(R.drawable.ic_action_full_screen);
    }
}
