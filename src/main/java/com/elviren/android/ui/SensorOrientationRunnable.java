/*
 * Run 5000 ms after entering full screen, it replaces the sensor-landscape lock with plain sensor
 * orientation.
 */
package com.elviren.android.ui;

import android.content.pm.ActivityInfo;

class SensorOrientationRunnable implements Runnable {
    final ControlClickListener owner;

    SensorOrientationRunnable(final ControlClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
