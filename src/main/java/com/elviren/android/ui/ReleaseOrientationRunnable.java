/*
 * Run 5000 ms after leaving full screen, it replaces the sensor-portrait lock with full-sensor
 * orientation so the device can rotate freely.
 */
package com.elviren.android.ui;

import android.content.pm.ActivityInfo;

class ReleaseOrientationRunnable implements Runnable {
    final ControlClickListener owner;

    ReleaseOrientationRunnable(final ControlClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }
}
