/*
 * Touch listener that claims every event on its view without doing anything with it.
 */
package com.elviren.android.ui;

import android.view.MotionEvent;
import android.view.View;

class TouchConsumer implements View.OnTouchListener {
    final StoryListActivity activity;

    TouchConsumer(StoryListActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        //consume the click to avoid click through
        return true;
    }
}
