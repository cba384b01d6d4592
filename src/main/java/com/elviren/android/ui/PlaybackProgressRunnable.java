/*
 * Polling loop that drives the playback overlay while youtubePlayer or mediaPlayer is set. Every
 * 100 ms it posts a ProgressUpdateRunnable, and when the playing or full-screen state differs from
 * the last value seen it posts an icon update, so the views are touched only through the handler.
 * Once both players are null it posts ResetPlaybackViewsRunnable to clear the overlay.
 */
package com.elviren.android.ui;

import android.os.Handler;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

class PlaybackProgressRunnable implements Runnable {
    final StoryListActivity activity;
    private final Handler handler;
    private final SeekBar seekBar;
    private final TextView timeTotalText;
    private final TextView timeCurrentText;
    private final ImageButton playPause;
    private final ImageButton fullScreen;

    PlaybackProgressRunnable(final StoryListActivity activity, final Handler handler, final SeekBar seekBar, final TextView timeTotalText, final TextView timeCurrentText, final ImageButton playPause, final ImageButton fullScreen) {
        this.activity = activity;
        this.handler = handler;
        this.seekBar = seekBar;
        this.timeTotalText = timeTotalText;
        this.timeCurrentText = timeCurrentText;
        this.playPause = playPause;
        this.fullScreen = fullScreen;
    }

    @Override
    public void run() {
        // Starting values; icons are posted only on a change after this point, so they are assumed
        // to match already.
        boolean playing = activity.isPlaying();
        boolean fullscreen = activity.isFullscreen();
        while ((activity.youtubePlayer != null) || (activity.mediaPlayer != null)) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // A newer loop has taken over the views.
                return;
            }
            // Progress is posted on every pass, whether or not it changed.
            handler.post(new ProgressUpdateRunnable(this, seekBar, timeTotalText, timeCurrentText));

            if (playing != activity.isPlaying()) {
                playing = activity.isPlaying();
                handler.post(new PlayPauseIconRunnable(this, playPause));
            }

            if (fullscreen != activity.isFullscreen()) {
                fullscreen = activity.isFullscreen();
                handler.post(new FullScreenIconRunnable(this, fullScreen));
            }
        }

        // Reached when the loop ends because both players became null, never after an interrupt,
        // which returns early.
        if ((activity.youtubePlayer == null) && (activity.mediaPlayer == null)) {
            handler.post(new ResetPlaybackViewsRunnable(this, seekBar, timeCurrentText, timeTotalText, playPause, fullScreen));
        }

    }
}
