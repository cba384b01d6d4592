/*
 * Posted by PlaybackProgressRunnable when isPlaying() changes; on the handler's thread it shows
 * the pause icon while playing and the play icon otherwise, so the button offers the opposite
 * action.
 */
package com.elviren.android.ui;

import android.widget.ImageButton;

import com.elviren.android.R;

class PlayPauseIconRunnable implements Runnable {
    final PlaybackProgressRunnable owner;
    private final ImageButton playPause;

    PlayPauseIconRunnable(final PlaybackProgressRunnable owner, final ImageButton playPause) {
        this.owner = owner;
        this.playPause = playPause;
    }

    @Override
    public void run() {
        if (owner.activity.isPlaying()) {
            playPause.setImageResource(R.drawable.ic_action_pause);
        } else {
            playPause.setImageResource(R.drawable.ic_action_play);
        }
    }
}
