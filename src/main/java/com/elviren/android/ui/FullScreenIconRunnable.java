/*
 * Posted by PlaybackProgressRunnable when the full-screen state changes; on the handler's thread
 * it sets the button icon to match isFullscreen(): return-from-full-screen while in full screen,
 * full-screen otherwise.
 */
package com.elviren.android.ui;

import android.widget.ImageButton;

import com.elviren.android.R;

class FullScreenIconRunnable implements Runnable {
    final PlaybackProgressRunnable owner;
    private final ImageButton fullScreen;

    FullScreenIconRunnable(final PlaybackProgressRunnable owner, final ImageButton fullScreen) {
        this.owner = owner;
        this.fullScreen = fullScreen;
    }

    @Override
    public void run() {
        if (owner.activity.isFullscreen()) {
            fullScreen.setImageResource(R.drawable.ic_action_return_from_full_screen);
        } else {
            fullScreen.setImageResource(R.drawable.ic_action_full_screen);
        }
    }
}
