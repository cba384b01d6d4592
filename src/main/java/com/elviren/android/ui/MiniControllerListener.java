/*
 * Connects the cast mini controller's listener interface to StoryListActivity. Failures and
 * play/pause taps are forwarded unchanged to mCastManager, and a request to open the target
 * activity selects the current story again.
 */
package com.elviren.android.ui;

import android.content.Context;
import android.view.View;

import com.google.sample.castcompanionlibrary.a.c.a;
import com.google.sample.castcompanionlibrary.a.c.b;
import com.google.sample.castcompanionlibrary.a.c.d;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

class MiniControllerListener implements MiniController.a {
    final StoryListActivity activity;

    MiniControllerListener(final StoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
        activity.mCastManager.onFailed(resourceId, statusCode);
    }

    @Override
    public void onPlayPauseClicked(View v) throws a, d, b {
        activity.mCastManager.onPlayPauseClicked(v);
    }

    @Override
    public void onTargetActivityInvoked(Context context) throws d, b {
        // The given context is not used; the activity reopens its own mStory.
        activity.onItemSelected(activity.mStory);
    }
}
